/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served by any registry): a web page shared
 * in a message.
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * A link to a web page.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    /** The page address. */
    public String webpageUrl;

    @Override
    public boolean checkArgs() {
        return webpageUrl != null && webpageUrl.length() > 0;
    }
}
