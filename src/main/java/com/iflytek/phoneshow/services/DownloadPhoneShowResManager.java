/*
 * Queues phone-show resource downloads for the app process and hands them to DownloadManager one
 * item at a time, reporting each step with broadcasts limited to this package. Callers hand in
 * items through download, forceDownloadManal or startAllDownload, and these are folded into a
 * manual list, which goes first, and an auto list, both indexed by phone in downloadMap.
 * startDownload(boolean) picks the next waiting item and checks free storage and the network. It
 * then starts the item, asks the user, or waits behind a 5-minute main-thread timer, moving
 * through the IDLE/DOWNLOADING/WAITING/ASK_WAITING states. The downloader callbacks save finished
 * items through NetShowDao, retry a failing item for about a minute and loop back into
 * startDownload(false) until nothing is left, at which point notifyDownloadComplete reports the
 * counts and returns to IDLE.
 */
package com.iflytek.phoneshow.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.common.StorageUtil;
import com.iflytek.common.system.NetworkUtils;
import com.iflytek.common.util.ArrayUtil;
import com.iflytek.common.util.log.Logger;
import com.iflytek.http.downloader.DownloadCallback;
import com.iflytek.http.downloader.DownloadExtra;
import com.iflytek.http.downloader.DownloadGroup;
import com.iflytek.http.downloader.DownloadItem;
import com.iflytek.http.downloader.DownloadManager;
import com.iflytek.ipc.ProcessUtils;
import com.iflytek.kystatistic.AnalyseEventPlatformManager;
import com.iflytek.kystatistic.domain.DownLoadRetExt;
import com.iflytek.kystatistic.domain.PnumExt;
import com.iflytek.phoneshow.module.update.PhoneShowUpdateItem;
import com.iflytek.phoneshow.netshow.NetShowBean;
import com.iflytek.phoneshow.netshow.NetShowDao;
import com.iflytek.phoneshow.services.download.PhoneShowDownAble;
import com.iflytek.phoneshow.settings.PhoneShowSettings;
import com.iflytek.phoneshow.upload.UpdataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadPhoneShowResManager implements DownloadCallback {

	private static volatile DownloadPhoneShowResManager instance;
	private Context appContext;
	/**
	 * Reacts to in-app broadcasts that steer the queue: network settings, the show switch, the
	 * user's answer to the mobile-network prompt, and the client UI starting or exiting.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			// 网络设置的改变
			if ("ps.netw.set.changed".equals(intent.getAction())) {
				onNetworkSettingsChanged();
			} else if ("ps.showswitch.changed".equals(intent
					.getAction())) {
				// 彩秀开关的改变
				String status = intent.getStringExtra("switch");
				// Only the value "1" means open. A missing extra is ignored, while any other value
				// closes the show and ends the current run.
				boolean isOpen = "1".equals(status);
				if (status != null) {
					onShowSwitchChanged(isOpen);
				}

				// 用户选择取消操作
			} else if ("download.user.select.cancel".equals(intent.getAction())) {
				Log.d("LOOP", "删除所有任务");
				// Cancel drops both lists and returns to IDLE, which also closes any open prompt
				// through switchState.
				stopAndClear();

				// 用户选择OK操作
			} else if ("download.user.select.ok".equals(intent.getAction())) {
				Log.d("LOOP", "用户选择了OK, 当前状态: " + STATUS[state]);
				// The OK answer only counts while the prompt is open. pendingUpdateItem is the
				// item startDownload asked about, and forcing it turns off the network check and
				// starts it on any network.
				if (state == STATE_ASK_WAITING) {
					if (pendingUpdateItem == null) {
						Log.d("LOOP", "pendingUpdateItem==null, 什么都不做");
					} else {
						forceDownloadManal("USER OK", pendingUpdateItem);
					}
				} else {
					Log.d("LOOP", "当前不是" + STATUS[STATE_ASK_WAITING] + ", 什么都不做");
				}
				// 依据用户的退出动作来判断, UI是否被销毁了
			} else if ("client.exit".equals(intent.getAction())) {
				synchronized (DownloadPhoneShowResManager.this) {
					// When the UI exits, manual items are dropped and the network check is
					// switched back on without restarting. If a download was running, it is
					// restarted from what is left, which is the auto list.
					isClientRunning = false;
					boolean flag1 = (currentUpdateItem != null && manulDownloadList
							.contains(currentUpdateItem));
					boolean flag2 = isDownloading();
					if (flag1 && flag2) {
						// Clears the reference to the manual item being fetched, since that item
						// leaves the lists below.
						currentUpdateItem = null;
					}
					for (PhoneShowUpdateItem item : manulDownloadList) {
						if (item != null) {
							downloadMap.remove(buildMapKey(item));
						}
					}
					manulDownloadList.clear();
					setCheckNetworkForManualDownload(true, false);
					if (flag2) {
						startDownload(false);
					}
				}
				Log.d("dlmgr", "isClientRunning = false");
				// 恢复正常
			} else if ("client.start.up".equals(intent.getAction())) {
				synchronized (DownloadPhoneShowResManager.this) {
					// Only the flag and the network check are reset here; nothing is started.
					isClientRunning = true;
					setCheckNetworkForManualDownload(true, false);
				}
				Log.d("dlmgr", "isClientRunning = true");
			}
		}
	};

	/**
	 * Registers the receiver once on the application context. On API 33 and above the not-exported
	 * flag keeps other apps from delivering these actions, matching sendBroadcastInApp, which
	 * targets this package.
	 */
	private DownloadPhoneShowResManager(Context context) {
		this.appContext = context.getApplicationContext();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ps.netw.set.changed");
		filter.addAction("ps.showswitch.changed");
		filter.addAction("download.user.select.cancel");
		filter.addAction("download.user.select.ok");
		filter.addAction("client.start.up");
		filter.addAction("client.exit");
		if (Build.VERSION.SDK_INT >= 33) {
			appContext.registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			appContext.registerReceiver(myReceiver, filter);
		}
	}

	/**
	 * Double-checked locking on the volatile field. Only the first caller's context is used, and
	 * only its application context is kept.
	 */
	public static DownloadPhoneShowResManager getInstance(final Context context) {
		if (instance == null) {
			synchronized (DownloadPhoneShowResManager.class) {
				if (instance == null) {
					instance = new DownloadPhoneShowResManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Wait before a WAITING or ASK_WAITING run gives up: 5 * 60 * 1000 = 300000 ms.
	 */
	public static final long TIMER_TIME = 5 * 60 * 1000L;
	/**
	 * These values double as indexes into STATUS for logging, so the two must stay in step.
	 */
	public static final int STATE_IDLE = 0, STATE_DOWNLOADING = 1, STATE_WAITING = 2,
			STATE_ASK_WAITING = 3;
	private static final String[] STATUS = { "[ IDLE ]", "[ DOWNLOADING ]", "[ WAITING ]",
			"[ ASK_WAITING ]" };

	/**
	 * Items queued in the background; they are consulted only when the manual list has no waiting
	 * item.
	 */
	private List<PhoneShowUpdateItem> autoDownloadList = new ArrayList<PhoneShowUpdateItem>();
	/**
	 * Items the user asked for. They take priority and are dropped whenever the client UI or the
	 * process is not running.
	 */
	private List<PhoneShowUpdateItem> manulDownloadList = new ArrayList<PhoneShowUpdateItem>();
	/**
	 * Maps the phone key to the object last merged for it, across both lists;
	 * startDownload(PhoneShowUpdateItem) starts nothing for an item whose key is absent.
	 */
	private Map<String, PhoneShowUpdateItem> downloadMap = new HashMap<String, PhoneShowUpdateItem>();
	/**
	 * When true, a manual item on a non-wifi network triggers the ask-user prompt instead of
	 * starting.
	 */
	private boolean checkNetworkForManulList = true;
	/** 状态机 */
	private int state = STATE_IDLE;
	/** 当前是否在Friend界面 */
	private boolean isInFriendActivity = false;

	/**
	 * Start time of the current error streak in ms, or 0 when there is none. Progress past the
	 * previous high and notifyDownloadComplete reset it.
	 */
	private long downloadErrorTime = 0;
	/**
	 * Highest byte count reported for the item being fetched; it is reset to 0 only when a
	 * different item starts.
	 */
	private long lastDownloadCurrent = 0;

	/**
	 * Group of the latest started download; onComDownloadError compares against it to recognise
	 * errors from older groups.
	 */
	private DownloadGroup currentDownloadable = null;
	private PhoneShowUpdateItem currentUpdateItem = null;
	/**
	 * Item shown in the ask-user prompt. The receiver's OK branch consumes it, and it is cleared
	 * when any download starts.
	 */
	private PhoneShowUpdateItem pendingUpdateItem = null;

	private DownloadManager downloadManager;
	/**
	 * All timers run on the main thread, and every removeCallbacksAndMessages(null) cancels all
	 * pending timers and retries at once.
	 */
	public Handler handler = new Handler(Looper.getMainLooper());
	private boolean isClientRunning = true;
	/**
	 * Items are identified by phone only, so a new item for the same phone replaces the old one
	 * whatever its scid or version.
	 */
	private static final String buildMapKey(PhoneShowUpdateItem item) {
		return item.phone;
	}

	/**
	 * Setting the package keeps delivery to receivers inside this app.
	 */
	private void sendBroadcastInApp(Intent intent) {
		intent.setPackage(appContext.getPackageName());
		appContext.sendBroadcast(intent);
	}

	/** 用户强行执行一个项 */
	public synchronized void forceDownloadManal(String from, PhoneShowUpdateItem pendingUpdateItem) {
		setCheckNetworkForManualDownload(false, false);
		List<PhoneShowUpdateItem> list = new ArrayList<PhoneShowUpdateItem>(1);
		list.add(pendingUpdateItem);
		download(from, 3, 1, list);
	}

	/**
	 * Merges incoming items into the queue and restarts the picker. opt 1 replaces everything with
	 * a new auto list, opt 2 refreshes the auto list, and opt 3 forces items into the manual list.
	 */
	public void download(String tag, int opt, int listType, List<PhoneShowUpdateItem> data) {
		// Only an auto refresh passes true to startDownload. On that path the picker logs the
		// auto-start event and, on an unsuitable network, ends the run at once instead of waiting.
		boolean isAutoListItem = (opt == 2);
		Looper orgLooper = Looper.myLooper();
		Looper mainLooper = Looper.getMainLooper();

		// Items without a version, URLs or scid are removed from the caller's list in place, so
		// data must be mutable. An empty result is only logged, and the merge still runs.
		List<PhoneShowUpdateItem> illegalList = new ArrayList<PhoneShowUpdateItem>();
		for (PhoneShowUpdateItem p : data) {
			if (p == null || TextUtils.isEmpty(p.scversion) || ArrayUtil.isEmpty(p.rsurl)
					|| TextUtils.isEmpty(p.scid)) {
				illegalList.add(p);
				continue;
			}
		}
		if (ArrayUtil.isNotEmpty(illegalList)) {
			Logger.getDefaultLogger().error(
					"LOOP",
					tag + ": 有[" + ArrayUtil.size(illegalList) + "]项下载项非法,请检查输入参数");
			for (PhoneShowUpdateItem p : illegalList) {
				data.remove(p);
			}
		}
		if (ArrayUtil.isEmpty(data)) {
			Logger.getDefaultLogger().error("LOOP", tag + ": 传入的数据为空,请检查参数,这里不返回");
		}

		// Captured before stopDownload, which clears currentUpdateItem.
		PhoneShowUpdateItem interruptedItem = currentUpdateItem;
		// opt 1 cancels timers and goes IDLE, and opt 3 cancels timers but keeps the state. Any
		// other opt ends the run through notifyDownloadComplete(false), which keeps only
		// unfinished manual items.
		if (opt == 1) {
			// 清空所有
			handler.removeCallbacksAndMessages(null);
			stopDownload();
			switchState(STATE_IDLE, "optType == UpdateConstats.OPT_TYPE_CLEAR_ALL");
		} else if (opt == 3) {
			// 强执行一项
			handler.removeCallbacksAndMessages(null);
			stopDownload();
		} else {
			// 取消现有下载项,发送完成广播
			stopDownload();
			notifyDownloadComplete(false);
		}
		mergeDownloadList(opt, data);
		// 当前正在下载的项移到手动列表最前
		if (manulDownloadList.remove(interruptedItem)) {
			manulDownloadList.add(0, interruptedItem);
		}
		Log.d("LOOP", "当前下载状态: [ " + STATUS[state] + " ], 开始下载,或者提示");
		startDownload(isAutoListItem);
		Intent listStatusChangeIntent = new Intent("download.status.changed");
		listStatusChangeIntent.putExtra("list.status", getListStatus());
		sendBroadcastInApp(listStatusChangeIntent);

	}

	/**
	 * Returns 1 when both lists are empty, 3 while waiting on the network or the user, and 2
	 * otherwise, including IDLE with items still queued.
	 */
	public synchronized int getListStatus() {
		int status = 2;
		if (ArrayUtil.isEmpty(manulDownloadList) && ArrayUtil.isEmpty(autoDownloadList)) {
			status = 1;
		} else if (state == STATE_ASK_WAITING || state == STATE_WAITING) {
			status = 3;
		}
		return status;
	}

	private synchronized void mergeDownloadList(int opt, List<PhoneShowUpdateItem> incomings) {
		// opt 1 keys every incoming item. Items sharing a phone all stay in the auto list, while
		// the map keeps only the last of them.
		if (opt == 1) {
			// 干掉所有的列表,并把新的项 放在自动下载列表里
			autoDownloadList.clear();
			manulDownloadList.clear();
			downloadMap.clear();
			autoDownloadList.addAll(incomings);
			for (PhoneShowUpdateItem item : incomings) {
				downloadMap.put(buildMapKey(item), item);
			}

		} else if (opt == 2) {
			// 清空自动列表;老项版本相同不变,版本不同则替换(在手动列表中则原位替换)
			for (PhoneShowUpdateItem item : this.autoDownloadList) {
				String key = buildMapKey(item);
				downloadMap.remove(key);
			}
			autoDownloadList.clear();
			for (PhoneShowUpdateItem item : incomings) {
				String key = buildMapKey(item);
				PhoneShowUpdateItem old = downloadMap.get(key);
				if (old == null) {
					autoDownloadList.add(item);
					downloadMap.put(key, item);
					continue;
				}
				if (item.scversion != null && item.scversion.equals(old.scversion)) {
					continue;
				}
				this.autoDownloadList.remove(old);
				// A manual item keeps its queue position but takes the new object; otherwise the
				// new object joins the auto list.
				int indexOfManulVal = this.manulDownloadList.indexOf(old);
				if (indexOfManulVal >= 0) {
					this.manulDownloadList.remove(indexOfManulVal);
					this.manulDownloadList.add(indexOfManulVal, item);
				} else {
					autoDownloadList.add(item);
				}
				downloadMap.put(key, item);
			}
		} else if (opt == 3) {
			// 干掉在手动列表中的,把自动列表中的相同的项拿来放到手动列表中
			for (PhoneShowUpdateItem item : incomings) {
				String key = buildMapKey(item);
				PhoneShowUpdateItem old = downloadMap.get(key);
				if (old == null) {
					manulDownloadList.add(item);
					downloadMap.put(key, item);
					continue;
				}
				if (item.scversion != null && item.scversion.equals(old.scversion)) {
					// 把属于自动下载的,如果版本一致,直接放入手动列表中
					if (autoDownloadList.remove(old)) {
						manulDownloadList.add(item);
						downloadMap.put(key, item);
					}
					continue;
				}
				autoDownloadList.remove(old);
				manulDownloadList.remove(old);
				manulDownloadList.add(item);
				downloadMap.put(key, item);
			}
		}

	}

	/** 每次下载前,总检查空间是否被干掉,总检查网络是否变化 */
	private synchronized void startDownload(boolean isCareAutoList) {
		// Cancels anything still running so the pick starts with no group active.
		if (downloadManager != null) {
			downloadManager.cancelAll();
			downloadManager = null;
			currentUpdateItem = null;
		}

		boolean isProcessRunning = ProcessUtils.isProcessRunning(appContext,
				appContext.getPackageName());
		Log.d("dlmgr", "进程是否存在:" + isProcessRunning + ", isClientRunning: " + isClientRunning);
		// Manual items survive only while both the app process and the client UI are running.
		if (!isProcessRunning || !isClientRunning) {
			// 手动列表全部删掉
			for (PhoneShowUpdateItem item : manulDownloadList) {
				if (item != null) {
					downloadMap.remove(buildMapKey(item));
				}
			}
			manulDownloadList.clear();
		}

		// 找到第一个等待下载的项,正在下载的重置为等待
		PhoneShowUpdateItem waitingItemManul = null;
		boolean hasManulItem = false;
		for (PhoneShowUpdateItem item : manulDownloadList) {
			if (item.downloadStatus == 1) {
				item.downloadStatus = 0;
			}
			if (item.downloadStatus == 0) {
				waitingItemManul = item;
				hasManulItem = true;
				break;
			}
		}

		PhoneShowUpdateItem waitingItemAuto = null;
		if (waitingItemManul == null) {
			for (PhoneShowUpdateItem item : autoDownloadList) {
				if (item.downloadStatus == 1) {
					item.downloadStatus = 0;
				}
				if (item.downloadStatus == 0) {
					waitingItemAuto = item;
					break;
				}
			}
		}
		PhoneShowUpdateItem waitingItem = (waitingItemManul != null ? waitingItemManul
				: waitingItemAuto);
		if (waitingItem != null) {
			// Thresholds are in bytes: 10485760 is 10 MiB and 31457280 is 30 MiB. At or below 10
			// MiB the whole queue is dropped and the UI is told how many manual items were still
			// pending.
			long sdSize = StorageUtil.getAvailableStorageBytes();
			if (sdSize <= 10485760L) {
				// 空间不足,停止并清空所有列表
				int waitingCount = 0;
				for (PhoneShowUpdateItem item : manulDownloadList) {
					if (item.downloadStatus == 1
							|| item.downloadStatus == 0) {
						waitingCount++;
					}
				}
				stopAndClear();
				notifySDCardAvailableSizeToSmall(sdSize, waitingCount);
				Log.d("LOOP", "SD卡空间不足100M,停止下载,并清空列表");
			} else {
				// 找到等待项,SD卡空间不足30M,通知,否则不通知
				if (sdSize <= 31457280L) {
					notifySDCardWarnning(sdSize);
					Log.d("LOOP", "SD卡空间不足30M,发送提示广播");
				} else {
					Log.d("LOOP", "SD卡空间充足");
				}
				// A manual item starts at once when the check is off or the network is wifi.
				// Otherwise the user is asked, and a 5-minute timer ends the run if no answer
				// arrives. Auto items depend on the update setting for the current network type.
				if (hasManulItem && !isCheckNetworkForManualDownload()) {
					// 不用检查网络
					startDownload(waitingItem);
				} else if (hasManulItem) {
					// 手动队列,如果是手机网络,提示,不下载,
					String netName = NetworkUtils.getActiveNetworkName(appContext);
					if ("wifi".equalsIgnoreCase(netName)) {
						Log.d("LOOP", "下载手动列表");
						startDownload(waitingItem);
					} else {
						Log.d("LOOP", "网络是手机网络,发送询问用户是否下载的广播,设置定时器");
						Intent intent = new Intent("download.ask.user");
						intent.putExtra("item", waitingItem);
						intent.putExtra("list.status", getListStatus());
						// Remembered for the receiver's OK branch;
						// startDownload(PhoneShowUpdateItem) clears it.
						this.pendingUpdateItem = waitingItem;
						sendBroadcastInApp(intent);
						// state: . -> DOWNLOADING -> ASK_WAITING
						switchState(STATE_ASK_WAITING, "手动下载时网络是手机网络,询问用户");
						// Clearing first leaves at most one timer pending.
						handler.removeCallbacksAndMessages(null);
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								Log.d("LOOP", "定时器到了1: 清空列表,发送完成广播");
								notifyDownloadComplete(true);
							}
						}, TIMER_TIME);
					}
				} else {
					// 检查自动下载是否满足条件
					if (isCanDownloadForAutoList()) {
						// 走到这一步,说明是符合条件的
						Logger.getDefaultLogger().error("LOOP", "开始下载自动列表");
						startDownload(waitingItem);
						if (isCareAutoList) {
							AnalyseEventPlatformManager.logEvent(appContext, "1010", null, null, null,
									null, null, "38", 0, null);
						}
					} else {
						// 不满足条件,停止下载,在这里设置定时器检查
						// state: . -> DOWNLOADING -> WAITING
						switchState(STATE_WAITING, "自动下载时网络不符合,停止,并设置定时器");
						Logger.getDefaultLogger().error("LOOP", "停止等待");
						handler.removeCallbacksAndMessages(null);
						// An auto refresh that cannot run now ends the run immediately. Other
						// callers keep the lists and wait up to 5 minutes for a network or
						// settings change, marking auto items with status 5.
						if (isCareAutoList) {
							notifyDownloadComplete(true);
							Intent intent = new Intent("action_updata_info");
							sendBroadcastInApp(intent);
						} else {
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									Log.d("LOOP", "定时器到了2: 清空列表,发送完成广播");
									notifyDownloadComplete(true);
								}
							}, TIMER_TIME);
							// Status 5 items are passed over by the picker until
							// notifyDownloadComplete clears the auto list.
							for (PhoneShowUpdateItem item : autoDownloadList) {
								if (item.downloadStatus != 1) {
									// 等待网络设置
									item.downloadStatus = 5;
								}
							}
							Intent intent = new Intent("download.status.changed");
							intent.putExtra("list.status", getListStatus());
							sendBroadcastInApp(intent);
						}

					}
				}
			}
		} else {
			// 未找到等待项,发送完成广播
			Logger.getDefaultLogger().error("LOOP", "未找到下载项,停止,发送下载完成广播");
			// Nothing is left to fetch, so the run ends, both lists are cleared and the counts are
			// reported.
			handler.removeCallbacksAndMessages(null);
			notifyDownloadComplete(true);
		}
	}

	// 依据配置+网络情况判断
	private boolean isCanDownloadForAutoList() {
		String netName = NetworkUtils.getActiveNetworkName(appContext);
		boolean isWifi = NetworkUtils.isWifiType(netName);
		boolean isCanUpdate = PhoneShowSettings.getInstance(appContext).isCanUpdate(isWifi);

		// 增加当前网络情况
		netName = (isWifi ? "WIFI" : "手机网络");
		Log.d("LOOP", "当前网络:" + netName + "\n是否能够下载: " + (isCanUpdate ? "是" : "否"));
		return isCanUpdate;
	}

	/**
	 * Starts one item. Timers and the pending prompt are cancelled and the state switches to
	 * DOWNLOADING before checking that the item's key is still in downloadMap; if it is not,
	 * nothing is started.
	 */
	public synchronized void startDownload(PhoneShowUpdateItem item) {
		handler.removeCallbacksAndMessages(null);
		this.pendingUpdateItem = null;
		switchState(STATE_DOWNLOADING, "开始下载");
		if (downloadMap.containsKey(buildMapKey(item))) {
			downloadManager = DownloadManager.getInstance();
			currentDownloadable = new PhoneShowDownAble(item);
			// A retry of the same object keeps the byte high mark, so only new progress clears the
			// error streak; a different item starts from 0.
			if (currentUpdateItem != item) {
				lastDownloadCurrent = 0;
			}
			currentUpdateItem = item;
			currentUpdateItem.downloadStatus = 1;
			currentUpdateItem.current = 0;
			currentUpdateItem.total = 0;
			// This manager is the callback, so progress, completion and errors come back through
			// the synchronized onCom methods.
			downloadManager.startDownload(appContext, currentDownloadable, this);
			notifyStarted(currentUpdateItem);
		}
	}

	/**
	 * Cancels the running group without touching state, lists or timers.
	 */
	public synchronized void stopDownload() {
		if (downloadManager != null) {
			downloadManager.cancelAll();
			downloadManager = null;
			currentUpdateItem = null;
		}
	}

	/** 清空队列后,处于空闲状态,通知UI,列表发生状态改变 */
	public synchronized void stopAndClear() {
		stopDownload();
		autoDownloadList.clear();
		manulDownloadList.clear();
		downloadMap.clear();// 快速判斷
		// state: * -> .
		switchState(STATE_IDLE, "停止下载,并清空列表");
		// Cancelling timers here stops a pending WAITING or ASK_WAITING timeout from firing on the
		// emptied queue.
		handler.removeCallbacksAndMessages(null);
		Intent intent = new Intent("download.status.changed");
		intent.putExtra("list.status", getListStatus());
		sendBroadcastInApp(intent);
	}

	@Override
	public synchronized void onComDownloadStart(DownloadGroup downloadGroup, DownloadExtra downloadExtr) {
		Log.d("XXXXXX", "onComDownloadStart");
	}

	@Override
	public synchronized void onComDownloadProgress(DownloadGroup downloadGroup, long current, long total,
			DownloadExtra downloadExtra) {
		Log.d("XXXXXX", "onComDownloadProgress");
		// Only bytes beyond the previous high count as progress; equal or lower values leave the
		// error streak running.
		if (current > lastDownloadCurrent) {
			downloadErrorTime = 0;
			lastDownloadCurrent = current;
		}
		if (currentUpdateItem != null) {
			currentUpdateItem.current = current;
			currentUpdateItem.total = total;
		}
		// The cast assumes the group was created by startDownload(PhoneShowUpdateItem).
		notifyProgress((PhoneShowDownAble) downloadGroup, current, total);
	}

	@Override
	public synchronized void onComDownloadComplete(DownloadGroup downloadGroup, DownloadExtra downloadExtra) {
		Log.d("XXXXXX", "onComDownloadComplete");
		// Cleared first so the following startDownload(false) finds nothing to cancel.
		downloadManager = null;
		currentUpdateItem = null;
		PhoneShowDownAble downloadable = (PhoneShowDownAble) downloadGroup;
		PhoneShowUpdateItem item = downloadable.getPhoneShowUpdateItem();
		int sourceStatus = item.downloadStatus;
		item.downloadStatus = 2;
		// 下载完成后,保存到本地数据库
		NetShowBean poBean = new NetShowBean();
		List<DownloadItem> downloadItems = downloadGroup.getDownloadItemList();
		poBean.resType = item.sctype;
		poBean.scid = item.scid;
		poBean.phoneNumber = item.phone;
		poBean.version = item.scversion;
		poBean.poster = null;
		poBean.url = new ArrayList<String>();
		poBean.downloadCompleteTime = System.currentTimeMillis();
		if (ArrayUtil.isNotEmpty(item.rsurl)) {
			poBean.url.addAll(item.rsurl);
		}
		List<String> filepath = new ArrayList<String>();
		for (DownloadItem item2 : downloadItems) {
			String fileName = item2.getFilePath();
			if (!TextUtils.isEmpty(fileName)) {
				filepath.add(fileName);
			}
		}
		poBean.fileName = NetShowBean.buildFileName(filepath);
		NetShowDao netShowDao = new NetShowDao(appContext);
		netShowDao.updateOrInsert(poBean);
		notifyDownloadItemSucc(item, poBean);
		// 这项下载完后,继续执行其它的动作
		startDownload(false);

		// 统计: 彩秀下载完成
		PnumExt pnumExt = new PnumExt();
		pnumExt.pno = item.phone;
		AnalyseEventPlatformManager.logEvent(appContext, "1010", null, null, null, item.scid,
				"3", "104", 0, pnumExt);

	}

	@Override
	public synchronized void onComDownloadError(DownloadGroup downloadGroup, int error,
			DownloadExtra downloadExtra) {

		Log.d("XXXXXX", "onComDownloadError");
		PhoneShowDownAble cur = (PhoneShowDownAble) downloadGroup;
		// An error from a group that is no longer current only schedules a fresh pick in 1 s when
		// nothing is running; it does not touch the current item's retry clock or status.
		if (currentDownloadable != cur) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					synchronized (DownloadPhoneShowResManager.this) {
						if (downloadManager == null) {
							startDownload(false);
						}
					}
				}
			}, 1000);
			return;
		}
		// No manager is running for the current item from here on, so the next start creates a
		// fresh one.
		downloadManager = null;

		// Only the first error in a streak sets the clock. Example: a first error at t = 0
		// schedules a retry after 1000 ms, and an error at t = 59000 retries again. An error at t
		// = 60000 or later marks the item 3, broadcasts the failure and moves on; the clock is not
		// cleared on giving up.
		if (downloadErrorTime <= 0) {
			downloadErrorTime = System.currentTimeMillis();
		}
		final PhoneShowUpdateItem info = cur.getPhoneShowUpdateItem();
		int sourceStatus = info.downloadStatus;
		if (sourceStatus != 1) {
			Logger.getDefaultLogger()
					.error("LOOP", "有BUG, 正在下载项的标志不正确");
			currentUpdateItem = null;
		}
		// 一分钟之内一直重试
		if (System.currentTimeMillis() - downloadErrorTime < 60 * 1000) {
			Logger.getDefaultLogger().debug("XXXXXX", "下载失败,一分钟之内一直重试, 下载的是静态文件,走CDN,不会对后台造成压力");
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Runs on the main thread and re-enters the synchronized
					// startDownload(PhoneShowUpdateItem), which starts nothing if the item's key
					// left downloadMap in the meantime.
					startDownload(info);
				}
			}, 1000);
		} else {
			// 下载失败1分钟之后,放弃当前下载项
			Logger.getDefaultLogger().debug("XXXXXX", "超出了1分钟,下载下一个");
			currentUpdateItem = null;
			info.downloadStatus = 3;
			notifyDownloadItemFail(info, error);
			startDownload(false);
		}

		// Logged for every error of the current group, whether it is retried or given up.
		AnalyseEventPlatformManager.logEvent(appContext, "1010", null, null, null, info.phone,
				"7", "61", 0, null);
	}

	/**
	 * Each notify method attaches getListStatus as computed at send time, after the caller has
	 * already changed state.
	 */
	private void notifyStarted(PhoneShowUpdateItem currentDownload) {
		Intent intent = new Intent("download.start");
		intent.putExtra("item", currentDownload);
		intent.putExtra("list.status", getListStatus());
		sendBroadcastInApp(intent);
	}

	private void notifyProgress(PhoneShowDownAble downloadable, long completeSize, long totalSize) {
		Intent intent = new Intent("download.progress");
		intent.putExtra("item", downloadable.getPhoneShowUpdateItem());
		intent.putExtra("prog.cur", completeSize);
		intent.putExtra("prog.total", totalSize);
		Log.d("dlmgr", "下载进度: " + completeSize + "/" + totalSize);
		intent.putExtra("list.status", getListStatus());
		sendBroadcastInApp(intent);
	}

	private void notifyDownloadItemSucc(PhoneShowUpdateItem i, NetShowBean d) {
		Intent intent = new Intent("down.item.succ");
		intent.putExtra("item.showbean", d);
		intent.putExtra("item", i);
		intent.putExtra("list.status", getListStatus());
		sendBroadcastInApp(intent);
	}

	/**
	 * count is the number of manual items that were waiting or downloading when space ran out. The
	 * list status is read after stopAndClear, so it is 1.
	 */
	private void notifySDCardAvailableSizeToSmall(long sdSize, int leftCount) {
		Intent intent = new Intent("sdcard.small");
		intent.putExtra("sdcard.size", sdSize);
		intent.putExtra("count", leftCount);
		intent.putExtra("list.status", getListStatus());
		sendBroadcastInApp(intent);
	}

	private void notifySDCardWarnning(long sdSize) {
		Intent intent = new Intent("sdcard.warning");
		intent.putExtra("sdcard.size", sdSize);
		intent.putExtra("list.status", getListStatus());
		sendBroadcastInApp(intent);
	}

	/**
	 * True only in DOWNLOADING, which startDownload(PhoneShowUpdateItem) sets even when it starts
	 * nothing.
	 */
	public synchronized boolean isDownloading() {
		return state == STATE_DOWNLOADING;
	}

	private void notifyDownloadItemFail(PhoneShowUpdateItem item, int errorCode) {
		Intent intent = new Intent("down.item.fail");
		intent.putExtra("item", item);
		intent.putExtra("error.code", errorCode);
		intent.putExtra("list.status", getListStatus());
		sendBroadcastInApp(intent);
	}

	/** 统计成功/失败项数,清理列表,回到空闲状态并通知 */
	private synchronized void notifyDownloadComplete(boolean isClearAll) {
		// Every item not marked done (2) counts as a failure, including ones never tried. Example:
		// auto [2, 0] and manual [2, 5] give succ 2 and fail 2.
		int index = 0;
		downloadErrorTime = 0;
		int failCount = 0;
		int succCount = 0;
		for (PhoneShowUpdateItem item : autoDownloadList) {
			if (item.downloadStatus == 2) {
				succCount++;
				continue;
			}
			failCount++;
		}
		for (PhoneShowUpdateItem item : manulDownloadList) {
			if (item.downloadStatus == 2) {
				succCount++;
				continue;
			}
			failCount++;
		}
		// With isClearAll false, only unfinished manual items survive; they are reset to waiting
		// and re-keyed in a rebuilt downloadMap. Auto items are dropped either way.
		if (isClearAll) {
			autoDownloadList.clear();
			manulDownloadList.clear();
			downloadMap.clear();
		} else {
			// 只保留手动列表中未完成的项,并重置为等待
			autoDownloadList.clear();
			downloadMap.clear();
			int size = manulDownloadList.size();
			// The index advances only when an item is kept, since remove shifts the rest left.
			while (index < size) {
				PhoneShowUpdateItem item = manulDownloadList.get(index);
				if (item.downloadStatus == 2) {
					manulDownloadList.remove(index);
					size--;
					continue;
				}
				String key = buildMapKey(item);
				downloadMap.put(key, item);
				item.downloadStatus = 0;
				index++;
			}
		}
		switchState(STATE_IDLE, "全部下载完成,或者等待超时");
		if (succCount > 0 || failCount > 0) {
			// Analytics failures are swallowed so they cannot stop the finish broadcast.
			try {
				DownLoadRetExt ext = new DownLoadRetExt();
				ext.suc = String.valueOf(succCount);
				ext.fail = String.valueOf(failCount);
				AnalyseEventPlatformManager.logEvent(appContext, "1010", null, null, null, null,
						null, "39", 0, ext);
			} catch (Exception e) {
			}
		}
		// The saved counts and the finish broadcast happen only when at least one item succeeded.
		if (succCount > 0) {
			UpdataManager.getInstance(appContext).savaUpdataSucNum(succCount);
			UpdataManager.getInstance(appContext).savaUpdataFailNum(failCount);
			Intent intent = new Intent("download.finish");
			intent.putExtra("succ", succCount);
			intent.putExtra("fail", failCount);
			intent.putExtra("list.status", getListStatus());
			sendBroadcastInApp(intent);
		}
	}

	public synchronized void onNetworkChanged(String netWorkInfo) {
		// Only a waiting or asking state restarts the picker, which then applies its own storage
		// and network rules again; a running download or an idle queue is left alone.
		if (state == STATE_ASK_WAITING || state == STATE_WAITING) {
			// state: ASK_WAITING -> * (不管网络是否合适? 直接开始下载)
			// state: WAITING -> DOWNLOADING (不管网络是否合适? 直接开始下载)
			handler.removeCallbacksAndMessages(null);
			startDownload(false);
		}
	}

	public synchronized void onNetworkSettingsChanged() {
		// Same rule as onNetworkChanged, triggered here by the network-settings broadcast.
		if (state == STATE_ASK_WAITING || state == STATE_WAITING) {
			// state: ASK_WAITING -> * (不管网络是否合适? 直接开始下载)
			// state: WAITING -> DOWNLOADING (不管网络是否合适? 直接开始下载)
			handler.removeCallbacksAndMessages(null);
			startDownload(false);
		}
	}

	public synchronized void onShowSwitchChanged(boolean isOpen) {
		// Closing ends the run and clears both lists. Opening has no effect until new items are
		// queued.
		if (!isOpen) {
			// state: * -> .
			notifyDownloadComplete(true);
		} else {
			// state: . 状态下,不管当前是否是开启状态? 什么都不用作
		}
	}

	public PhoneShowUpdateItem getCurrentUpdateItem() {
		return currentUpdateItem;
	}

	public synchronized List<PhoneShowUpdateItem> getDownloadList() {
		// Returns a new list with manual items first; the items are the same objects whose status
		// the manager keeps changing.
		List<PhoneShowUpdateItem> results = new ArrayList<PhoneShowUpdateItem>(
				(ArrayUtil.size(autoDownloadList) + ArrayUtil.size(manulDownloadList)));
		results.addAll(manulDownloadList);
		results.addAll(autoDownloadList);
		// 返回结果
		if (currentUpdateItem == null) {
			Log.d("dlmgr", "当前正在下载的为空");
		} else {
			Log.d("dlmgr", "当前正在下载的状态:" + currentUpdateItem.downloadStatus);
		}
		for (PhoneShowUpdateItem item : results) {
			Log.d("dlmgr", "XXX状态:" + item.downloadStatus);
		}
		return results;
	}

	public synchronized List<PhoneShowUpdateItem> getManulDownloadList() {
		return new ArrayList<PhoneShowUpdateItem>(manulDownloadList);
	}

	public synchronized void setInFriendActivity(boolean isInFriendActivity) {
		this.isInFriendActivity = isInFriendActivity;
		// Only leaving the friend screen is broadcast.
		if (!this.isInFriendActivity) {
			Intent intent = new Intent("leave.friend");
			sendBroadcastInApp(intent);
		}
	}

	public synchronized boolean isInFriendActivity() {
		return isInFriendActivity;
	}

	public synchronized void setCheckNetworkForManualDownload(boolean val) {
		// The public form restarts the picker when the check is turned off while waiting or
		// asking.
		setCheckNetworkForManualDownload(val, true);
	}

	private synchronized void setCheckNetworkForManualDownload(boolean val, boolean isDownload) {
		this.checkNetworkForManulList = val;
		if (!val && isDownload) {
			if (state == STATE_WAITING || state == STATE_ASK_WAITING) {
				startDownload(false);
			}
		}
	}

	public synchronized boolean isCheckNetworkForManualDownload() {
		return checkNetworkForManulList;
	}

	public synchronized void startAllDownload(boolean isNeedSetCheckFlag,
			List<PhoneShowUpdateItem> adds) {
		Log.d("dlmgr", "startAllDownload: 规整数据");
		// Promotes every auto item into the manual list, so all of them now follow the manual
		// network rule. adds are then merged by phone: new keys are appended, same versions
		// skipped, and different versions replace the old object in place or are appended.
		manulDownloadList.addAll(autoDownloadList);
		autoDownloadList.clear();
		for (PhoneShowUpdateItem item : adds) {
			String key = buildMapKey(item);
			PhoneShowUpdateItem old = downloadMap.get(key);
			if (old == null) {
				manulDownloadList.add(item);
				downloadMap.put(key, item);
				continue;
			}
			if (old.scversion != null && old.scversion.equals(item.scversion)) {
				continue;
			}
			int index = manulDownloadList.indexOf(old);
			if (index >= 0) {
				manulDownloadList.remove(index);
				manulDownloadList.add(index, item);
				downloadMap.put(key, item);
			} else {
				manulDownloadList.add(item);
				downloadMap.put(key, item);
			}
		}
		// state: * -> (DOWNLOADING)
		if (isNeedSetCheckFlag) {
			setCheckNetworkForManualDownload(false, false);
		}
		// A running download is left alone; the merged items are picked after it completes.
		if (state != STATE_DOWNLOADING) {
			Log.d("dlmgr", "startAllDownload: 当前没有在下载,直接开始下载");
			startDownload(false);
		} else {
			Log.d("dlmgr", "startAllDownload: 当前正在下载,不做处理");
		}
		Intent intent = new Intent("download.status.changed");
		intent.putExtra("list.status", getListStatus());
		sendBroadcastInApp(intent);
	}

	private void switchState(int newState, String from) {
		if (newState != state) {
			Log.d("LOOP", "状态切换(" + from + "): [" + STATUS[state] + "] -> [" + STATUS[newState]
					+ "]");
			// Leaving ASK_WAITING tells the UI to close the prompt; the status sent is read before
			// state changes.
			if (state == STATE_ASK_WAITING) {
				// 发送取消对话框
				Intent intent = new Intent("download.cancel.ask.user");
				intent.putExtra("list.status", getListStatus());
				sendBroadcastInApp(intent);
			}
			state = newState;
		}
	}

	/**
	 * Dumps the state, both flags and the phone keys of both queues to the log.
	 */
	public synchronized void printDownloadInfo() {
		StringBuilder sBuilder = new StringBuilder();
		// state
		String statusDesc = STATUS[state];
		sBuilder.append("状态: ").append(statusDesc).append("\n");
		// 是否在friend界面
		sBuilder.append("是否在Friend界面:").append((isInFriendActivity ? "是" : "否")).append("\n");
		sBuilder.append("对于手动队列,是否要检查: ").append((checkNetworkForManulList ? "是" : "否"))
				.append("\n");
		// 其它列表,手动在前
		sBuilder.append("手动队列: ");
		for (PhoneShowUpdateItem item : manulDownloadList) {
			sBuilder.append(item.phone).append("-");
		}
		sBuilder.append("\n自动队列: ");
		for (PhoneShowUpdateItem item : autoDownloadList) {
			sBuilder.append(item.phone).append("-");
		}
		Log.d("LOOP", sBuilder.toString());
	}
}
