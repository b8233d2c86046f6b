/*
 * Sticky background service on AbstractLoopService that drives periodic update tasks and exposes
 * the theme download manager through an AIDL binder. The constructor builds the loop tasks, and
 * onCreate initializes each with the service and one shared Random, then registers a receiver for
 * connectivity changes and a contact-permission broadcast. Each onLoop passes its type first to
 * every entry of loopTasks, then to the phone-show update task. getLoopInterval maps loop types to
 * periods. Every binder call delegates to the DownloadPhoneShowResManager singleton, and download
 * requests are posted to its handler.
 */
package com.iflytek.phoneshow.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.iflytek.common.system.NetworkUtils;
import com.iflytek.libframework.periodic.AbstractLoopService;
import com.iflytek.libframework.periodic.LoopTask;
import com.iflytek.phoneshow.module.update.PhoneShowUpdateItem;
import com.iflytek.phoneshow.service.IPhoneShowUpdater;
import com.iflytek.phoneshow.services.task.UpdateContactTask;
import com.iflytek.phoneshow.services.task.UpdatePhoneShowTask;

import java.util.List;
import java.util.Random;

public class UpdatePhoneShowService extends AbstractLoopService {

	private static final String SERVICE_NAME = UpdatePhoneShowService.class
			.getName();
	/**
	 * Start commands with this action run startUpdateLoop(0); ACTION_UPDATE runs
	 * startUpdateLoop(1).
	 */
	private static final String ACTION_START_UPDATE_LOOP = "start_loop";
	public static final String ACTION_UPDATE = "update";

	// 若要扩展loop，只需要往loopLask里面加实现就行了
	private LoopTask[] loopTasks;
	private UpdatePhoneShowTask updatePhoneShowTask;
	private Random random;

	public static final void startUpdateLoop(Context context) {
		Intent intent = new Intent(context, UpdatePhoneShowService.class);
		intent.setAction(ACTION_START_UPDATE_LOOP);
		context.startService(intent);
	}

	/**
	 * Tasks are only constructed here; init waits for onCreate, when the service is usable as a
	 * Context.
	 */
	public UpdatePhoneShowService() {
		loopTasks = new LoopTask[] { new UpdateContactTask() };
		updatePhoneShowTask = new UpdatePhoneShowTask(this);
		random = new Random();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		for (LoopTask loopTask : loopTasks) {
			loopTask.init(this, random);
		}
		registerNetworkMonitor();

		updatePhoneShowTask.init(this, random);
	}

	/**
	 * The restart intent carries no action, so onStartCommand matches neither action and starts no
	 * update loop for it.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterNetworkMonitor();
		Intent localIntent = new Intent(this, UpdatePhoneShowService.class);
		startService(localIntent);
	}

	/**
	 * A connectivity change passes the active network name to the download manager. The permission
	 * broadcast runs the contact task immediately with type 0. The cast relies on loopTasks[0]
	 * being an UpdateContactTask, so reordering that array breaks it.
	 */
	private BroadcastReceiver networkMonitorReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				final String action = intent.getAction();
				if (action != null) {
					if (action
							.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
						String networkType = NetworkUtils
								.getActiveNetworkName(UpdatePhoneShowService.this);
						DownloadPhoneShowResManager.getInstance(
								UpdatePhoneShowService.this).onNetworkChanged(
								networkType);
					} else if ("action.verify.contact.permission.success"
							.equals(action)) {

						// 收到广播之后，唤醒
						UpdateContactTask task = (UpdateContactTask) loopTasks[0];
						Log.d("fgtian", "\u6536\u5230ACTION_VERIFY_CONTACT_PERMISSION_SUCCESS\u5e7f\u64ad");
						task.onLoop(0);
					}
				}
			}
		}
	};

	/**
	 * Must stay paired with unRegisterNetworkMonitor in onDestroy; Android throws
	 * IllegalArgumentException when unregistering a receiver that is not registered.
	 */
	private void registerNetworkMonitor() {
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("action.verify.contact.permission.success");
		registerReceiver(networkMonitorReceiver, filter);
	}

	private void unRegisterNetworkMonitor() {
		unregisterReceiver(networkMonitorReceiver);
	}

	private com.iflytek.phoneshow.service.IPhoneShowUpdater.Stub binder = new IPhoneShowUpdater.Stub() {

		private Object lock = new Object();

		@Override
		public void setIsInFriendActivity(boolean isInFriend)
				throws RemoteException {
			DownloadPhoneShowResManager.getInstance(UpdatePhoneShowService.this)
					.setInFriendActivity(isInFriend);
		}

		@Override
		public boolean isInFriendActivity() throws RemoteException {
			return DownloadPhoneShowResManager
					.getInstance(UpdatePhoneShowService.this)
					.isInFriendActivity();
		}

		@Override
		public void forceDownloadManal(String uuid, PhoneShowUpdateItem item)
				throws RemoteException {
			DownloadPhoneShowResManager
					.getInstance(UpdatePhoneShowService.this)
					.forceDownloadManal(uuid, item);
		}

		@Override
		public void download(final String sid, final int optType,
				final int who, final List<PhoneShowUpdateItem> downloadItems)
				throws RemoteException {

			// The lock serializes only the posting. The downloads themselves run on the manager
			// handler's thread, in the order they were posted.
			synchronized (lock) {
				DownloadPhoneShowResManager mgr = DownloadPhoneShowResManager
						.getInstance(UpdatePhoneShowService.this);
				mgr.handler.post(new Runnable() {
					@Override
					public void run() {
						DownloadPhoneShowResManager.getInstance(
								UpdatePhoneShowService.this).download(sid,
								optType, who, downloadItems);
					}
				});
			}
		}

		@Override
		public PhoneShowUpdateItem getCurDownloadItem() throws RemoteException {
			return DownloadPhoneShowResManager
					.getInstance(UpdatePhoneShowService.this)
					.getCurrentUpdateItem();
		}

		@Override
		public List<PhoneShowUpdateItem> getDownloadItems()
				throws RemoteException {
			return DownloadPhoneShowResManager
					.getInstance(UpdatePhoneShowService.this).getDownloadList();
		}

		@Override
		public List<PhoneShowUpdateItem> getManulDownloadItems()
				throws RemoteException {
			return DownloadPhoneShowResManager
					.getInstance(UpdatePhoneShowService.this)
					.getManulDownloadList();
		}

		@Override
		public int getListStatus() throws RemoteException {
			return DownloadPhoneShowResManager
					.getInstance(UpdatePhoneShowService.this).getListStatus();
		}

		@Override
		public void stopDownloadAndClear() throws RemoteException {
			DownloadPhoneShowResManager
					.getInstance(UpdatePhoneShowService.this).stopAndClear();
		}

		@Override
		public boolean isDownloading() throws RemoteException {
			return DownloadPhoneShowResManager
					.getInstance(UpdatePhoneShowService.this).isDownloading();
		}

		@Override
		public void setCheckNetworkForManualDownload(boolean enable)
				throws RemoteException {
			DownloadPhoneShowResManager
					.getInstance(UpdatePhoneShowService.this)
					.setCheckNetworkForManualDownload(enable);
		}

		@Override
		public boolean isCheckNetworkForManualDownload()
				throws RemoteException {
			return DownloadPhoneShowResManager
					.getInstance(UpdatePhoneShowService.this)
					.isCheckNetworkForManualDownload();
		}

		@Override
		public void startAllDownload(boolean isCheckNetworkFirst,
				List<PhoneShowUpdateItem> items) throws RemoteException {
			DownloadPhoneShowResManager
					.getInstance(UpdatePhoneShowService.this).startAllDownload(
							isCheckNetworkFirst, items);

		}
	};

	/**
	 * With START_STICKY the system may restart the service with a null intent, which the null
	 * check below absorbs.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_START_UPDATE_LOOP.equals(action)) {
				updatePhoneShowTask
						.startUpdateLoop(0);
			} else if (ACTION_UPDATE.equals(action)) {
				updatePhoneShowTask
						.startUpdateLoop(1);
			}
		}

		return Service.START_STICKY;
	}

	@Override
	protected String getServiceName() {
		return SERVICE_NAME;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * loopNames is inherited; the bounds check keeps an unexpected type from indexing past it.
	 */
	@Override
	protected void onLoop(int type) {
		Log.d("LOOP", "UpdatePhoneShowService is runnning");
		if (type >= 0 && type < loopNames.length) {
			Log.d("LOOP", "onLoop: " + loopNames[type]);
		} else {
			Log.d("LOOP", "onLoop: \u672a\u77e5\u7c7b\u578b");
		}

		for (LoopTask loopTask : loopTasks) {
			loopTask.onLoop(type);
		}

		updatePhoneShowTask.onLoop(type);
	}

	/**
	 * Worked example: type 5 gives 30 × 60 × 1000 = 1,800,000 ms. Any type other than 2, 4 or 5
	 * throws IllegalArgumentException.
	 */
	@Override
	protected long getLoopInterval(int type) {
		final long SECOND = 1000;
		final long MINUTE = 60 * SECOND;
		final long HOUR = 60 * MINUTE;

		switch (type) {
		case 2:
			return HOUR;
		case 5:
			return 30 * MINUTE;
		case 4:
			return 5 * MINUTE;
		default:
			throw new IllegalArgumentException("\u4e0d\u5408\u6cd5\u7684\u53c2\u6570");
		}
	}

}
