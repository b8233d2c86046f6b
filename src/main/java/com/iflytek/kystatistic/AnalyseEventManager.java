/*
 * Service base that queues statistics events and hands them in batches to a subclass's
 * uploadStats. On Wi-Fi, events are buffered and a flush fires at once at five pending or after a
 * random 5–34 s quiet delay. On other networks each event is queued through the handler and a
 * batch starts once five are pending. A batch of at most 100 moves from pendingStats to
 * uploadingStats. responseListener clears it on success, or sends message 2 to put it back at the
 * queue head and retry a minute later.
 */
package com.iflytek.kystatistic;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.iflytek.common.system.APNMgr;
import com.iflytek.common.util.log.Logger;
import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.framework.http.bean.ResultBean;
import com.iflytek.kystatistic.domain.BaseStat;

import java.util.ArrayList;
import java.util.Random;

public abstract class AnalyseEventManager extends Service {

	protected Context context;
	protected ArrayList<BaseStat> pendingStats;
	/**
	 * Batch in flight; while it is non-null, flushStats and postStat start no other batch.
	 */
	protected ArrayList<BaseStat> uploadingStats;
	private Random random = new Random();
	protected boolean enabled = true;

	public AnalyseEventManager() {
		enabled = true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public final void trimPendingStats() {
		enabled = true;
		// Called once over 500 are pending but trims only above 1000, keeping the newest 1000:
		// with 1200 pending, the oldest 200 are dropped.
		if (pendingStats != null && pendingStats.size() > 1000) {
			int start = pendingStats.size() - 1000;
			int end = pendingStats.size();
			pendingStats = new ArrayList<BaseStat>(pendingStats.subList(start,
					end));
		}
	}


	public final void recordEvent(BaseStat stat) {
		if (StatConfig.getInstance().enabled) {
			if ("wifi".equalsIgnoreCase(APNMgr.getInstance(context).getApnInfo().apnType)) {
				saveStat(stat);
			} else {
				postStat(stat);
			}
		}
	}

	/**
	 * 在wifi下不实时上传, 缓存区积累5条, 或5~34秒无新的打点, 则上传缓存的数据.
	 * 如果在上传过程中, 有新的打点信息, 先将新的打点信息加入处理队列(pendingStats).
	 *
	 * @param stat 打点信息
	 */
	private synchronized void saveStat(BaseStat stat) {
		if (pendingStats == null) {
			pendingStats = new ArrayList<BaseStat>();
		}
		pendingStats.add(stat);
		// Each new event restarts the timer, so a steady trickle of under five events keeps
		// postponing the flush.
		handler.removeMessages(1);

		if (pendingStats.size() >= 5) {
			handler.sendEmptyMessage(1);
		} else {
			// nextInt(30) gives 0 to 29, so the delay is 5000 to 34000 ms.
			int delay = random.nextInt(30) * 1000 + 5000;
			handler.sendEmptyMessageDelayed(1, delay);
		}
	}

	private synchronized void flushStats() {
		if (pendingStats != null) {
			Logger.getDefaultLogger().error(
					"addEventV2 size = " + pendingStats.size());
		}
		if (uploadingStats == null) {
			prepareBatch();
			if (uploadingStats != null && !uploadingStats.isEmpty()) {
				uploadStats();
			}
		}
	}

	/**
	 * Built with the default constructor, so it runs on the looper of the thread that constructs
	 * the service. Message 1 flushes a batch; message 2 returns a failed batch to the queue.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					handler.removeMessages(1);
					flushStats();
					break;
				case 2:
					if (uploadingStats != null && !uploadingStats.isEmpty()) {
						if (pendingStats == null) {
							pendingStats = uploadingStats;
						} else {
							// Failed events go ahead of newer ones, so order is kept on retry.
							pendingStats.addAll(0, uploadingStats);
						}
						uploadingStats = null;
						if (pendingStats != null && pendingStats.size() > 500) {
							trimPendingStats();
						}

						// 1 分钟重试
						sendEmptyMessageDelayed(1, 60 * 1000L);
					}
					break;
				default:
					break;
			}
		}
	};

	public HttpRequestListener responseListener = new HttpRequestListener() {
		public void onRequestResponse(HttpResult result, int errorCode) {
			// Error codes 1 and 2, and a reply whose ResultBean is null or not successful, all
			// requeue the batch through message 2.
			if (1 == errorCode || 2 == errorCode) {
				// 1 分钟重试
				handler.sendEmptyMessage(2);
			} else if (errorCode == 0) {
				ResultBean resultbean = (ResultBean) result;
				if (resultbean != null && resultbean.requestSuc()) {
					uploadingStats = null;
					if (pendingStats != null && pendingStats.size() >= 5) {
						// 还有数据则立刻上传
						handler.sendEmptyMessage(1);
					} else {
						// 一定延时后寻找新的缓存进行上传
						int delay = 5000;
						delay += random.nextInt(30) * 1000;
						handler.sendEmptyMessageDelayed(1, delay);
					}
				} else {
					// 1分钟重试
					handler.sendEmptyMessage(2);
				}
			}
		}
	};

	/**
	 * 实现类必须实现的打点数据上传
	 */
	public abstract void uploadStats();

	private void prepareBatch() {
		try {
			// With 250 pending, the first 100 are sent and 150 stay pending; with 80 pending, all
			// 80 are sent and pendingStats becomes null.
			if (pendingStats != null && pendingStats.size() > 100) {
				// 超过100条数据
				ArrayList<BaseStat> head = new ArrayList<BaseStat>(100);
				head.addAll(pendingStats.subList(0, 100));

				uploadingStats = head;

				ArrayList<BaseStat> tail = new ArrayList<BaseStat>();
				tail.addAll(pendingStats.subList(100, pendingStats.size()));

				pendingStats.clear();
				pendingStats = null;
				pendingStats = tail;
			} else {
				// 不超过100条数据
				uploadingStats = pendingStats;
				pendingStats = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized void postStat(final BaseStat stat) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (pendingStats == null) {
					pendingStats = new ArrayList<BaseStat>();
				}
				pendingStats.add(stat);
				Logger.getDefaultLogger().error(
						"addEventV1 size = " + pendingStats.size());

				// A batch starts only when none is in flight; otherwise the event waits for a
				// later flush.
				if (uploadingStats == null
						&& pendingStats != null
						&& pendingStats.size() >= 5) {
					prepareBatch();
					uploadStats();
				}
			}
		});
	}
}
