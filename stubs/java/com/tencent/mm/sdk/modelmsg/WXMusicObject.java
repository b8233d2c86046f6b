/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served by any registry): a piece of music
 * shared in a message.
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * A piece of music: its web page and its audio stream.
 */
public class WXMusicObject implements WXMediaMessage.IMediaObject {
    /** The page that plays the music. */
    public String musicUrl;
    /** The audio stream. */
    public String musicDataUrl;

    @Override
    public boolean checkArgs() {
        return (musicUrl != null && musicUrl.length() > 0) || (musicDataUrl != null && musicDataUrl.length() > 0);
    }
}
