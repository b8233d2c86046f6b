/*
 * Runnable that sends the owning sender's statistics, passing along its force flag, but only when
 * the network is available; after a send it clears the owner's isSending flag.
 */
package com.baidu.android.pushservice.stats;

import com.baidu.frontia.base.net.NetworkUtils;
import com.baidu.frontia.base.util.log.Logger;

class NetworkSendTask implements Runnable {
	final BaseSender owner;
	final boolean forceSend;

	NetworkSendTask(BaseSender sender, boolean isForceSend) {
		this.owner = sender;
		this.forceSend = isForceSend;
	}

	@Override
	public void run() {

		boolean hasConnect = NetworkUtils.isNetworkAvailable(owner.context);

		if (!hasConnect) {
			Logger.d("Statistics-BaseSender",
					"Network is not reachable!");
			return;
		}

		owner.sendStatistics(forceSend);

		owner.isSending = false;
	}

}
