/*
 * Uploads the files of a net show and then posts a record of it to the server, reporting progress
 * and the outcome to an OnUploadNetShowListener. submit clears any earlier run and starts the base
 * class's login check. Once logged in, doTaskWhenLogin splits the bean's file names and hands them
 * to a MultiFileUploader. Each uploaded file's URL is collected, and after the last file a
 * SmartCallPostRequest is built from the joined URLs. Its response is mapped to one of the ERROR_
 * codes, and clean stops the uploader and cancels the pending request.
 */
package com.iflytek.phoneshow.detail;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.iflytek.common.util.ArrayUtil;
import com.iflytek.utility.StringUtils;
import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.phoneshow.model.SmartCallPostRequest;
import com.iflytek.phoneshow.model.SmartCallReqParamsUtils;
import com.iflytek.phoneshow.module.upload.MultiFileUploader;
import com.iflytek.phoneshow.module.upload.UploadResult;
import com.iflytek.phoneshow.module.user.MSmartcallResult;
import com.iflytek.phoneshow.module.user.SIDManager;
import com.iflytek.phoneshow.module.user.m_smartcall;
import com.iflytek.phoneshow.netshow.NetShowBean;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UploadNetShowPresenter extends BaseNeedLoginPresenter implements HttpRequestListener,MultiFileUploader.OnUploadMultiFileListener{
	/**
	 * Codes sent to onUploadNetShowResult: zero means the record was posted and got an id, -1
	 * means a file upload failed, -2 means the post failed or returned no id.
	 */
	public final static int ERROR_NONE = 0;
	public final static int ERROR_UPLOAD=-1;
	public final static int ERROR_REQUEST=-2;
	private Context context;
	private NetShowBean showBean;
	private OnUploadNetShowListener listener;
	private MultiFileUploader fileUploader;
	private List<String> urls;
	private int percent;
	private SmartCallPostRequest<m_smartcall> request;

	public UploadNetShowPresenter(Context context, String tag) {
		super(tag);
		this.context = context;
	}
	
	@Override
	protected Context getContext() {
		return context;
	}

	/**
	 * 提交秀友
	 */
	public void submit(NetShowBean showBean,OnUploadNetShowListener listener){
		// Returns without any callback when there is no bean or its local file is missing.
		if( showBean==null || !showBean.isLocalShowExists()){
			return;
		}
		// Tears down an earlier upload before this presenter's fields are replaced.
		onDestroy();
		this.showBean=showBean;
		this.listener=listener;
		checkAndLogin();
	}
	
	
	@Override
	protected void doTaskWhenLogin(boolean isCanceled) {
		// A cancelled login ends the task silently, and the listener gets no result.
		if(isCanceled){
			return;
		}
		if(listener!=null){
			listener.onUploadFileLogin(this);
		}
		List<String> files = NetShowBean.splitFileName1(showBean.fileName);
		// With no file names, the listener has already had onUploadFileLogin but gets no start or
		// result.
		if(ArrayUtil.isEmpty(files)){
			return;
		}
		int size=files.size();
		urls  = new ArrayList<String>(size);
		// The percentage is reset so progress for this run is reported again from zero upward.
		percent=0;
		
		fileUploader = new MultiFileUploader(context);
		fileUploader.setOnUploadMultiFileListener(this);
		fileUploader.upload(files);
		if(listener!=null){
			// Start is signalled after upload() has been called on the new uploader.
			listener.onUploadFileStart(this);
		}
	}
	
	@Override
	protected void clean() {
		if(fileUploader!=null){
			fileUploader.stopUpload();
			fileUploader=null;
		}
		// The request exists only after the last file was uploaded; cancelling it prevents a
		// response reaching the listener after teardown.
		if(request!=null){
			request.cancel();
			request=null;
		}
	}
	
	public interface OnUploadNetShowListener{
		public void onUploadFileLogin(UploadNetShowPresenter presenter);
		public void onUploadFileStart(UploadNetShowPresenter presenter);
		public void onUploadFileProress(UploadNetShowPresenter presenter,int progress);
		public  void onUploadNetShowResult(UploadNetShowPresenter presenter,MSmartcallResult requestResult, int errorCode);
	}
	
	
	@Override
	public void onRequestResponse(HttpResult requestResult, int errorCode) {
		// Success needs a zero code, a non-null result and requestSuc(); even then, a result with
		// an empty id is reported as ERROR_REQUEST.
		if(errorCode==ERROR_NONE && requestResult!=null&&requestResult.requestSuc()){
			if(listener!=null){
				MSmartcallResult smartcallResult=(MSmartcallResult)requestResult;
				if(TextUtils.isEmpty(smartcallResult.id)){
					listener.onUploadNetShowResult(this, smartcallResult,ERROR_REQUEST);
				}else{
					listener.onUploadNetShowResult(this, smartcallResult,ERROR_NONE);
				}
			}
		}else{
			if(listener!=null){
				// The result may be null here, in which case the listener receives null with
				// ERROR_REQUEST.
				MSmartcallResult requestResult2=(MSmartcallResult)requestResult;
				listener.onUploadNetShowResult(this, requestResult2,ERROR_REQUEST);
			}
		}
	}
	
	@Override
	public void onUploadFileStart(MultiFileUploader uploader, int length) {
	}
	
	@Override
	public void onUploadFileResult(MultiFileUploader uploader, int index, UploadResult result, boolean isLastFile) {
		// A failed file, or one with no URL, is reported as ERROR_UPLOAD, and no request is built
		// for this callback.
		if(result==null||!result.requestSuc()||TextUtils.isEmpty(result.url)){
			if(listener!=null){
				listener.onUploadNetShowResult(this, null,ERROR_UPLOAD);
			}
			return;
		}
		urls.add(result.url);
		if(isLastFile){
			m_smartcall smartCall = new m_smartcall();
			SmartCallReqParamsUtils.setCommonParams(smartCall, context);
			smartCall.name=showBean.name;
			smartCall.type=showBean.resType;
			// URLs are joined in the order their results arrived, for example "a" and "b" become
			// "a|b".
			smartCall.rsurl=StringUtils.join(urls, "|");
			smartCall.ringno=null;
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Concatenating with "" turns a null identifier into the text "null", so hashCode
			// below cannot throw.
			String imei = ""+tm.getDeviceId();
			String imsi = ""+tm.getSimSerialNumber();
			// The high 64 bits are the current time in milliseconds; the low 64 bits are the imei
			// hash shifted into the upper half and the imsi hash in the lower half. The mask stops
			// a negative hash, such as -1, from being sign-extended to all ones and wiping out the
			// imei part.
			UUID uuid= new UUID(System.currentTimeMillis(), (long)imei.hashCode()<<32 | (imsi.hashCode() & 0xFFFFFFFFL));
			smartCall.token=uuid.toString();
			String sid = SIDManager.getSID(context);
			// The request is kept in a field so that clean() can cancel it.
			request = new SmartCallPostRequest<m_smartcall>(sid, this, smartCall);
		}
	}
	
	@Override
	public void onUploadFileProgress(MultiFileUploader uploader, int index, int index2, int totalCount, int totalSize, int curSize) {
		if(totalSize>0){
			// Multiplying by 100L avoids int overflow; a curSize of 30,000,000 bytes times 100
			// would exceed the int range. The result is rounded down, and only a larger value than
			// before is reported.
			int per = (int)(curSize*100L/totalSize);
			if(per>percent){
				percent=per;
				if(listener!=null){
					listener.onUploadFileProress(this, percent);
				}
			}
		}	
	}
}
