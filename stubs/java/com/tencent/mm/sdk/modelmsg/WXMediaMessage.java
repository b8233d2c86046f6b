/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served by any registry): a shared message
 * with its title, text, thumbnail and media object.
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * A message shared to WeChat.
 */
public class WXMediaMessage {
    /** The title. */
    public String title;
    /** The text under the title. */
    public String description;
    /** The thumbnail, JPEG bytes. */
    public byte[] thumbData;
    /** What the message links to: a web page or a piece of music. */
    public IMediaObject mediaObject;

    /**
     * Makes a message around the given media object.
     */
    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /**
     * The content a message carries.
     */
    public interface IMediaObject {
        /** Returns true when the object has what WeChat needs to show it. */
        boolean checkArgs();
    }
}
