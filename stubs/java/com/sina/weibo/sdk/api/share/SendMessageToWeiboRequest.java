/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, not served by any registry): a share to
 * Weibo, the text of the post with an optional link card.
 */
package com.sina.weibo.sdk.api.share;

/**
 * One Weibo post to share.
 */
public class SendMessageToWeiboRequest {
    /** The text of the post. */
    public String text;
    /** The title of the link card. */
    public String title;
    /** The text of the link card. */
    public String description;
    /** The page the card links to. */
    public String actionUrl;
    /** The audio stream, for a music card. */
    public String dataUrl;
    /** The card's thumbnail, JPEG bytes. */
    public byte[] thumbData;
}
