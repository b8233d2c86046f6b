/*
 * Runs a sequential upload queue of works behind a binder interface. Clients add or remove
 * NetShowUploadItem tasks, and the item at the head of uploadList is the one being processed.
 * startUpload() takes index 0, hands its split file paths to a MultiFileUploader and collects the
 * URL returned for each file. After the last file, queryAddWork() registers the work with the
 * server, and onRequestResponse() marks it complete or failed, removes it and starts the next.
 * Each change is broadcast inside this package, and synchronized methods share uploadList,
 * currentUploadItem and currentUploadUrls.
 */
package com.iflytek.phoneshow.module.upload;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.common.util.ArrayUtil;
import com.iflytek.utility.StringUtils;
import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.kystatistic.AnalyseEventPlatformManager;
import com.iflytek.phoneshow.model.SmartCallPostRequest;
import com.iflytek.phoneshow.model.SmartCallReqParamsUtils;
import com.iflytek.phoneshow.module.user.MSmartcallResult;
import com.iflytek.phoneshow.module.user.SIDManager;
import com.iflytek.phoneshow.module.user.SmartCallSysCfg;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phoneshow.module.user.m_smartcall;
import com.iflytek.phoneshow.netshow.NetShowBean;
import com.iflytek.phoneshow.service.IPhoneShowWorkUploadService;
import com.iflytek.phoneshow.upload.DiyManager;
import com.iflytek.common.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class PSWUploadService extends Service implements HttpRequestListener, MultiFileUploader.OnUploadMultiFileListener
{
	//==========================================================
	// 常量
	//==========================================================
	/**结果正常*/
	public static final int RET_OK = 0;
	/**参数错误*/
	public static final int RET_PARAMS_ERROR = -1;
	/**存在或者不存在(例如当任务已经存在时添加同样的任务，任务已经不存在时又删除)*/
	public static final int RET_EXISTS_OR_NOT_EXISTS = -2;
	/**状态不正确*/
	public static final int RET_INVALID_STATE = -3;
	public static String[] ERRORS = {"OK", "参数错误", "存在或者不存在", "状态错误"};
	/**
	 * Maps a RET_ code to its text by absolute value, so RET_INVALID_STATE (-3) reads index 3; any
	 * other code gives an empty string, including Integer.MIN_VALUE, whose absolute value stays
	 * negative.
	 */
	public static final String parseError(int resultcode)
	{
		resultcode = Math.abs(resultcode);
		if(resultcode >= 0 && resultcode < 4)
			return ERRORS[resultcode];
		return "";
	}

	//==========================================================
	// 变量
	//==========================================================
	private Handler handler = new Handler();

	/**
	 * Pending tasks in arrival order; index 0 is the task being uploaded.
	 */
	private List<NetShowUploadItem> uploadList = new ArrayList<NetShowUploadItem>();	// 当前的上传列表
	private MultiFileUploader uploader = new MultiFileUploader(this);
	private NetShowUploadItem currentUploadItem = null;
	private SmartCallPostRequest<m_smartcall> request;
	private String usid;
	/**
	 * Server URLs for the current task's files, appended in upload order and joined by
	 * queryAddWork().
	 */
	private List<String> currentUploadUrls = new ArrayList<String>();

	// 业务处理
	private IPhoneShowWorkUploadService.Stub binder = new IPhoneShowWorkUploadService.Stub()
	{

		@Override
		public int addUploadTask(NetShowUploadItem param) throws RemoteException
		{
			// Rejects items with no uuid or file name, or whose file name yields nothing from
			// splitFileName2.
			return (param == null || TextUtils.isEmpty(param.uuid) || TextUtils.isEmpty(param.fileName) || ArrayUtil.isEmpty(NetShowBean.splitFileName2(param.fileName))) ? RET_PARAMS_ERROR : addUploadTaskImpl(param);
		}

		@Override
		public int removeUploadTaskById(String uuid) throws RemoteException
		{
			return (TextUtils.isEmpty(uuid)) ? RET_PARAMS_ERROR : removeUploadTaskByIdImpl(uuid);
		}

		@Override
		public int removeUploadTask(NetShowUploadItem param) throws RemoteException
		{
			return (param == null || TextUtils.isEmpty(param.uuid)) ? RET_PARAMS_ERROR : removeUploadTaskByIdImpl(param.uuid);
		}

		@Override
		public List<NetShowUploadItem> getUploadList() throws RemoteException
		{
			return getUploadListImpl();
		}

		@Override
		public NetShowUploadItem getCurrentUploadTask() throws RemoteException
		{
			return getCurrentUploadTaskImpl();
		}

		@Override
		public boolean isTaskUploadingById(String uuid) throws RemoteException
		{
			return TextUtils.isEmpty(uuid) ? false : isTaskUploadingByIdImpl(uuid);
		}

		@Override
		public boolean isTaskUploading(NetShowUploadItem param) throws RemoteException
		{
			return (param == null) ? false : isTaskUploadingById(param.uuid);
		}

		@Override
		public int getTaskStatus(String uuid) throws RemoteException
		{
			return StringUtils.isEmpty(uuid) ? RET_PARAMS_ERROR : getTaskStatusImpl(uuid);
		}

	};

	@Override
	public IBinder onBind(Intent arg0)
	{
		return binder;
	}

	/**
	 * 添加一个上传
	 * @description 首先遍历列表，检测该任务是否已经存在，如果不存在，添加；如果已存在，设置错误码
	 * @return 错误码
	 */
	private synchronized int addUploadTaskImpl(NetShowUploadItem param)
	{
		int ret = RET_OK;
		for(NetShowUploadItem item : uploadList)
		{
			if(param.uuid.equals(item.uuid))
			{
				return RET_EXISTS_OR_NOT_EXISTS;
			}
		}

		param.uploadStatus = NetShowUploadItem.UPLOAD_STATUS_WAITING;
		uploadList.add(param);
		notifyUploadListChanged(uploadList);

		// 判断是否需要开始上传
		if(uploadList.size() == 1)
		{
			startUpload();
		}

		return ret;
	}

	/**
	 * 根据id删除一个上传任务
	 * @param uuid - 作品uuid
	 * @return 删除结果
	 */
	private synchronized int removeUploadTaskByIdImpl(String uuid)
	{
		int ret = RET_OK;
		boolean removedSuc = false;
		// 遍历列表，判断任务是否存在
		for(NetShowUploadItem master : uploadList)
		{
			if(master != null && uuid.equals(master.uuid))
			{
				// 如果任务存在，判断如果是等待中的任务，则删除
				if(master.uploadStatus == NetShowUploadItem.UPLOAD_STATUS_WAITING)
				{
					uploadList.remove(master);
					notifyUploadListChanged(uploadList);
				}
				else
				{
					ret = RET_INVALID_STATE;
				}
				removedSuc = true;
				// Breaking right after remove() keeps the for-each loop from touching the changed
				// list again.
				break;
			}
		}
		if(!removedSuc)
		{
			ret = RET_EXISTS_OR_NOT_EXISTS;
		}
		return ret;
	}

	/**
	 * 获取当前的上传列表
	 * @return 当前的上传列表
	 */
	private synchronized List<NetShowUploadItem> getUploadListImpl()
	{
		// 返回一个新的列表，保证列表一致
		return new ArrayList<NetShowUploadItem>(uploadList);
	}

	/**
	 * 获取当前的上传任务
	 * @return 当前的上传任务
	 */
	private synchronized NetShowUploadItem getCurrentUploadTaskImpl()
	{
		return currentUploadItem;
	}

	/**
	 * 根据id判断当前任务是否正在上传
	 * @param uuid - 作品uuid
	 * @return 是否正在上传
	 */
	private synchronized boolean isTaskUploadingByIdImpl(String uuid)
	{
		return (currentUploadItem == null) ? false : uuid.equals(currentUploadItem.uuid);
	}

	/**
	 * 根据id判断当前任务的状态
	 * @param uuid - 作品uuid
	 * @return 不存在时返回RET_EXISTS_OR_NOT_EXISTS，存在时返回当前任务的状态
	 */
	public synchronized int getTaskStatusImpl(String uuid)
	{
		// Returns the item's status or RET_EXISTS_OR_NOT_EXISTS; these cannot be confused, because
		// statuses are non-negative and the not-found code is -2.
		for(NetShowUploadItem item : uploadList)
		{
			if(item != null && TextUtils.equals(uuid, item.uuid))
			{
				// 找到相关任务，返回结果
				return item.uploadStatus;
			}
		}
		// 未找到任务，返回NotExist
		return RET_EXISTS_OR_NOT_EXISTS;
	}

	private synchronized void startUpload()
	{
		if(uploader != null)
		{
			// Stops any earlier batch so its callbacks and retries cannot reach the new task.
			uploader.stopUpload();
		}
		currentUploadItem = null;
		currentUploadUrls.clear();

		NetShowUploadItem uploadTask = ArrayUtil.get(uploadList, 0); // 获取列表中第一个任务作为上传任务

		if(uploadTask != null)
		{
			// Without a login every queued task is dropped at once, with one list-changed
			// broadcast and no per-task error.
			if(!UserManager.getInstance(PSWUploadService.this).isLogin())
			{
				uploadList.clear();
				notifyUploadListChanged(uploadList);
			}
			else
			{

				// 获取usid
				usid = UserManager.getInstance(PSWUploadService.this).getUsid();

				// 获取要上传的任务
				currentUploadItem = uploadTask;

				// 拆分文件名
				List<String> uploadFilePaths = NetShowBean.splitFileName1(currentUploadItem.fileName);
				// 判断要上传的文件不能为空
				boolean isParamsOK = !ArrayUtil.isEmpty(uploadFilePaths);

				// 任务准备完毕，设置上传任务，准备开始上传
				uploader.setOnUploadMultiFileListener(this);
				// upload() also returns false when a listed file does not exist, and that case is
				// handled like an empty path list.
				if(isParamsOK && uploader.upload(uploadFilePaths))
				{
					Log.d("UPLOAD", "正在上传:[" + currentUploadItem.name + "]");
					currentUploadItem.uploadStatus = NetShowUploadItem.UPLOAD_STATUS_UPLOADING;
					notifyUploadStart(currentUploadItem);
				}
				else
				{
					// 上传失败，从列表中删除任务，然后开始下一个
					currentUploadItem.uploadStatus = NetShowUploadItem.UPLOAD_STATUS_ERROR;
					uploadList.remove(currentUploadItem);
					notifyUploadListChanged(uploadList);
					notifyUploadError(currentUploadItem);
					// Posting instead of recursing lets this call return and release the lock
					// before the next task is tried; the failed task was removed first, so the
					// loop ends when the list empties.
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							startUpload();
						}
					});

				}
			}
		}
	}

	// 发送upload.start广播
	private void notifyUploadStart(NetShowUploadItem item)
	{
		Intent intent = new Intent("upload.start");
		intent.setPackage(getPackageName());
		// The cast selects the Parcelable overload of putExtra.
		intent.putExtra("item", (Parcelable) item);
		sendBroadcast(intent);
	}

	// 发送upload.error广播
	private void notifyUploadError(NetShowUploadItem item)
	{
		Intent intent = new Intent("upload.error");
		intent.setPackage(getPackageName());
		intent.putExtra("item", (Parcelable) item);
		sendBroadcast(intent);
	}

	// 发送upload.finish广播
	private void notifyUploadOK(NetShowUploadItem item)
	{

		// 删除对应的DIY作品
		DiyManager.getInstance(this).delDiyItemByUUID(item.uuid);

		setUploadDiyCount();

		// 上传作品统计
		AnalyseEventPlatformManager.logEvent(this, "1008", null, "上传作品到云端", null, null, "6", "60", 0, null);

		Intent intent = new Intent("upload.finish");
		intent.setPackage(getPackageName());
		intent.putExtra("item", (Parcelable) item);
		sendBroadcast(intent);

	}

	private void setUploadDiyCount()
	{
		SmartCallSysCfg sysCfg = UserManager.getInstance(this).getCurUserSysCfg();
		if(sysCfg != null)
		{
			// The stored count is a string; it is parsed, incremented and saved back, so 4 becomes
			// 5.
			int diyCnt = NumberUtils.parseInt(sysCfg.diycnt);
			diyCnt++;
			sysCfg.diycnt = String.valueOf(diyCnt);
			UserManager.getInstance(this).saveCurUserSysCfg(sysCfg);
		}
	}

	private void notifyUploadProgress(NetShowUploadItem item, int total, int current)
	{
		Intent intent = new Intent("upload.progress");
		intent.setPackage(getPackageName());
		// Multiplying as a long keeps current * 100 from overflowing; for example 150 of 400 gives
		// 37, and a total of 0 or less reports 0.
		item.proggress = total > 0 ? (int) (((long) current * 100) / total) : 0;
		intent.putExtra("item", (Parcelable) item);
		sendBroadcast(intent);
	}

	private void notifyUploadListChanged(List<NetShowUploadItem> uploadList)
	{
		Intent intent = new Intent("upload.list.changed");
		intent.setPackage(getPackageName());
		// The cast holds because uploadList is created as an ArrayList.
		intent.putParcelableArrayListExtra("key.upload.list.info", (ArrayList<? extends Parcelable>) uploadList);
		sendBroadcast(intent);
	}

	@Override
	public void onUploadFileStart(MultiFileUploader uploader, int index)
	{

	}

	@Override
	public synchronized void onUploadFileResult(MultiFileUploader uploader, int index, UploadResult result, boolean isLast)
	{
		// A failure arrives here only after the uploader's retries are used up; the uploader
		// starts no further file, so this task ends and the queue moves on.
		if(result == null || !result.requestSuc())
		{
			// 上传失败，从列表中删除任务，然后开始下一个
			currentUploadItem.uploadStatus = NetShowUploadItem.UPLOAD_STATUS_ERROR;
			uploadList.remove(currentUploadItem);
			notifyUploadListChanged(uploadList);
			notifyUploadError(currentUploadItem);

			if(ArrayUtil.isNotEmpty(uploadList))
			{
				startUpload();
			}
			else
			{
				currentUploadItem = null;
				currentUploadUrls.clear();
			}
		}
		else
		{
			// Files are sent one at a time, so the URLs line up with the order of the split file
			// paths.
			currentUploadUrls.add(result.url);

			// isLast is true only for the final file, so server registration runs once per task.
			if(isLast)
			{
				queryAddWork();
			}
		}
	}

	/**
	 * 注册服务器作品
	 */
	private synchronized void queryAddWork()
	{
		m_smartcall m_smartcall = new m_smartcall();
		SmartCallReqParamsUtils.setCommonParams(m_smartcall, this);
		m_smartcall.usid = usid;
		m_smartcall.name = currentUploadItem.name;
		m_smartcall.type = currentUploadItem.resType;
		// All file URLs go in one field, separated by |.
		m_smartcall.rsurl = StringUtils.join(currentUploadUrls, "|");
		m_smartcall.ringno = currentUploadItem.ringNo;
		// The work's uuid is sent as the token.
		m_smartcall.token = currentUploadItem.uuid;
		String sid = SIDManager.getSID(PSWUploadService.this);

		request = new SmartCallPostRequest<m_smartcall>(sid, PSWUploadService.this, m_smartcall);
		request.startRequest(PSWUploadService.this);
	}

	@Override
	public synchronized void onUploadFileProgress(MultiFileUploader uploader, int arg1, int arg2, int arg3, int total, int current)
	{
		notifyUploadProgress(currentUploadItem, total, current);
	}

	@Override
	public synchronized void onRequestResponse(HttpResult result, int resultCode)
	{
		// A non-zero result code, a null result or a failed body all mark the task as an error.
		if(resultCode != 0 || result == null || !result.requestSuc())
		{
			// 上传失败，从列表中删除任务，然后开始下一个
			currentUploadItem.uploadStatus = NetShowUploadItem.UPLOAD_STATUS_ERROR;
			uploadList.remove(currentUploadItem);
			notifyUploadListChanged(uploadList);
			notifyUploadError(currentUploadItem);
		}
		else
		{
			// The cast relies on the request parsing its response into MSmartcallResult.
			MSmartcallResult resultItem = (MSmartcallResult) result;

			// 上传成功
			currentUploadItem.uploadStatus = NetShowUploadItem.UPLOAD_STATUS_COMPLETE;
			// The item's url list is replaced with the uploaded URLs, and scid takes the server
			// id, before the finish broadcast carries the item.
			currentUploadItem.url = new ArrayList<String>();
			currentUploadItem.url.addAll(currentUploadUrls);
			currentUploadItem.scid = resultItem.id;
			uploadList.remove(currentUploadItem);

			notifyUploadOK(currentUploadItem);
			notifyUploadListChanged(uploadList);
		}
		// Both branches meet here: either start the new head task, or clear the current state so
		// the queue is idle.
		if(ArrayUtil.isNotEmpty(uploadList))
		{
			startUpload();
		}
		else
		{
			currentUploadItem = null;
			currentUploadUrls.clear();
		}
	}

	//=================================================
	// 调用接口封装的帮助方法
	//=================================================
	/**
	 * 添加一个上传任务的辅助方法
	 * @param cartoon 要添加上传任务的作品
	 */
	public static int addUploadItem(IPhoneShowWorkUploadService uploadService, NetShowBean cartoon) throws RemoteException
	{

		// Builds a new item from the bean's fields, with scid cleared and the url list copied,
		// then queues it through the binder and returns its RET_ code.
		NetShowUploadItem item = new NetShowUploadItem();

		item.name = cartoon.name;
		item.scid = null;
		item.phoneNumber = cartoon.phoneNumber;
		item.version = cartoon.version;
		item.poster = cartoon.poster;
		item.url = ArrayUtil.copy(cartoon.url);
		item.fileName = cartoon.fileName;
		item.resType = cartoon.resType;
		item.ringurl = cartoon.ringurl;
		item.ringPath = cartoon.ringPath;
		item.createTime = cartoon.createTime;
		item.ringNo = cartoon.ringNo;
		item.uuid = cartoon.uuid;

		int ret = uploadService.addUploadTask(item);
		return ret;
	}

	//=================================================
	// 工具方法
	//=================================================
	public static void registerReceiver(Context context, BroadcastReceiver receiver, String... actions)
	{
		if(context == null || ArrayUtil.isEmpty(actions) || receiver == null)
		{
			return;
		}

		IntentFilter intentFilter = new IntentFilter();
		int validNum = 0;

		for(String action : actions)
		{
			if(!TextUtils.isEmpty(action))
			{
				intentFilter.addAction(action);
				validNum++;
			}
		}

		// Nothing is registered when every action is empty, so a receiver is never registered with
		// an empty filter.
		if(validNum != 0)
		{
			context.registerReceiver(receiver, intentFilter);
		}
	}

}
