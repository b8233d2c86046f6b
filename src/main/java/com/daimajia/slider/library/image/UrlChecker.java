/*
 * Classifies a string by its scheme prefix for the image helpers.
 */
package com.daimajia.slider.library.image;

public final class UrlChecker {
    public static boolean isNetworkUrl(String url) {
        boolean isNetwork = false;
        if(url == null || "".equals(url.trim()))isNetwork = false;
        else {
            String _url = url.trim();
            boolean isLocal = _url.startsWith("file://") | _url.startsWith("content://") | _url.startsWith("res://");
            isNetwork = isLocal || (url.trim().startsWith("http://") | url.trim().startsWith("https://") | url.trim().startsWith("asset://"));
        }
        return isNetwork;
    }
}
