package com.iflytek.player;

import android.content.Context;

import com.iflytek.common.system.APNMgr;
import com.iflytek.utility.NetworkUtils;

/**
 * Routes http URLs through the local proxy port when the active network is a WAP APN.
 */
public final class WapUrlRewriter {
	public static int proxyPort = 8041;

	public static final String rewriteUrl(Context context, String url) {
		if(!url.startsWith("http")){
			return url;
		}
		String networkName = NetworkUtils.getNetworkName(context);
		
		// Both checks must pass: the network name contains "wap" in any case, and the APN type is
		// WAP or _3GWAP.
		if (networkName != null && networkName.trim().toLowerCase().contains("wap")) {
			// Rebuild new URL if we're proxying.
			if (APNMgr.getInstance(context).getNetworkType() == APNMgr.NetworkType.WAP || APNMgr.getInstance(context).getNetworkType() == APNMgr.NetworkType._3GWAP) {
				// Get relative URL
				int relEnd = url.indexOf("//") + 2;
				relEnd += url.substring(relEnd).indexOf("/");
				String relativeUrl = url.substring(relEnd);
				url.substring(0, relEnd);

				// Rebuild new URL
				url = "http://127.0.0.1:" + proxyPort + relativeUrl;
			}
		}
		return url;
	}
}
