/*
 * Uploads a list of local files one after another through a Volley request queue, and acts as the
 * callback for its own upload requests. upload() checks the files and sums their sizes, then
 * uploadCurFile() builds one request for the file at curFileIndex. Each successful result moves
 * the index on and starts the next file, while a failure re-posts the same file on the main
 * looper, up to MAX_RETRY_TIMES times. Starts, progress and per-file results go to a single
 * listener, and stopUpload() drops pending retries and the active request.
 */
package com.iflytek.phoneshow.module.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.iflytek.common.util.ArrayUtil;
import com.iflytek.common.util.DateUtil;
import com.iflytek.http.upload.BaseUploadRequest;
import com.iflytek.http.upload.FileUploadRequest;
import com.iflytek.http.upload.UploadCallback;
import com.iflytek.phoneshow.model.HttpResultParser;
import com.iflytek.phoneshow.model.UploadSmallDataRequest;
import com.iflytek.phoneshow.module.user.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传多个文件
 */
public class MultiFileUploader implements UploadCallback<UploadResult>
{
	/**最大重试次数*/
	private static final int MAX_RETRY_TIMES = 5;
	
	private Context context;
	private List<File> files;
	/**
	 * Index into files of the file being sent; it only moves after a successful result, so retries
	 * reuse it.
	 */
	private int curFileIndex = 0;
	/**
	 * Sum of all file lengths for the batch; each long length is narrowed into this int by the
	 * compound assignment in upload().
	 */
	private int totalSize;
	/**
	 * Bytes of the files already uploaded successfully; onHttpUploadProgress adds it to the
	 * current file's progress.
	 */
	private int progress;
	/**
	 * Failures in a row for the current file; reset by upload() and after each success.
	 */
	private int retryTimes = 0;
	private FileUploadRequest<UploadResult> fileUploader;
	private OnUploadMultiFileListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());
	
	public MultiFileUploader(Context context) {
		this.context = context;
	}
	
	/**
	 * 上传
	 * @param filePaths
	 * @return 成功or失败
	 */
	public boolean upload(List<String> filePaths)
	{
		// A null or empty list starts nothing and returns false.
		if(!ArrayUtil.isEmpty(filePaths))
		{
			retryTimes = 0;
			totalSize = 0;
			progress = 0;
			files = new ArrayList<File>(filePaths.size());
			for(String filePath : filePaths)
			{
				File f = new File(filePath);
				// One missing path aborts the whole batch before any request is made, and files is
				// left empty.
				if(!f.exists())
				{
					files.clear();
					return false;
				}
				files.add(f);
				totalSize += f.length();
			}
			curFileIndex = 0;
			uploadCurFile();
			return true;
		}
		return false;
	}
	
	/**
	 * 上传当前需要上传的文件
	 */
	public void uploadCurFile()
	{
		if(curFileIndex < files.size())
		{
			File file = files.get(curFileIndex);

			// Every file gets its own request with fmt jpg and index and total fixed at 1,
			// whatever its position in the list.
			u_wk requestParams = new u_wk();
			requestParams.t = DateUtil.getCurrentTime();
			requestParams.usid = UserManager.getInstance(context).getUsid();
			requestParams.url = "";
			requestParams.fmt = "jpg";
			requestParams.index = "1";
			requestParams.total = "1";
			
			String url = UploadSmallDataRequest.buildUrl(requestParams);
			Log.d("UPLOAD", "正在上传文件"+curFileIndex+", url="+url);
			// Passing this as the callback routes start, progress and result back into the methods
			// below.
			fileUploader = new FileUploadRequest<UploadResult>(file, url, this, new HttpResultParser<UploadResult>(UploadResult.class));

			// 添加gzip请求头
			BaseUploadRequest request = fileUploader;
			Map headers = null;
			try
			{
				headers = request.getHeaders();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// Collections.emptyMap() returns one shared immutable instance, so the identity check
			// finds a request still holding it and swaps in a mutable map that can take the gzip
			// header.
			Map emptyHeaders = Collections.emptyMap();
			if(headers == emptyHeaders || emptyHeaders == null)
			{
				headers = new HashMap<String, String>();
				request.setHeaders(headers);
			}
			headers.put("Accept-Encoding", "gzip,*");

			// 加入请求队列，开始上传
			RequestQueue queue = BaseUploadRequest.getRequestQueue(context.getApplicationContext());
			// The tag is the request itself, which lets stopUpload() cancel it with
			// cancelAll(fileUploader).
			request.setTag(request);
			request.handler.post(new Runnable(){
				@Override
				public void run() {
					onHttpUploadStart();
				}});
			queue.add(request);
		}
	}
	
	/**
	 * 设置上传文件的监听器
	 */
	public void setOnUploadMultiFileListener(OnUploadMultiFileListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * 上传多文件的监听器
	 */
	public static interface OnUploadMultiFileListener
	{
		/**上传单个文件开始*/
		public void onUploadFileStart(MultiFileUploader uploader, int index);
		/**上传单个文件结果, isComplete表示是否已经上传了所有文件*/
		public void onUploadFileResult(MultiFileUploader uploader, int index, UploadResult result, boolean isComplete);
		/**上传单个文件的进度*/
		public void onUploadFileProgress(MultiFileUploader uploader, int progressInCurrentFile, int totalForCurrentFile, int progressForFileList, int totalForFiles, int totalProgress);
	}
	
	@Override
	public void onHttpUploadStart()
	{
		if(listener != null)
			listener.onUploadFileStart(this, curFileIndex);
	}

	@Override
	public void onHttpUploadProgress(int progress, int max)
	{
		if(listener != null)
		{
			// Example: files of 100 and 300 bytes; after the first succeeds, progress is 100, so a
			// report of 150 on the second gives 250 against totalSize 400.
			int totalProgress = this.progress + progress;
			listener.onUploadFileProgress(this, progress, max, progress, totalSize, totalProgress);
		}
	}

	@Override
	public void onHttpUploadResult(UploadResult result, boolean cache)
	{
		// Computed before the index moves: with three files, index 2 gives true.
		boolean isComplete = curFileIndex >= files.size() - 1;
		// A cached response counts as a failure and goes to the retry path.
		if(!cache && result != null && result.requestSuc())
		{
			retryTimes = 0;
			Log.d("UPLOAD", "上传文件"+curFileIndex+"成功");
			progress += files.get(curFileIndex).length();
			if(listener != null)
				listener.onUploadFileResult(this, curFileIndex, result, isComplete);
			if(!isComplete)
			{
				curFileIndex++;
				uploadCurFile();
			}
		}
		else
		{
			Log.d("UPLOAD", "上传文件"+curFileIndex+"失败");
			// With MAX_RETRY_TIMES at 5, a file gets at most six attempts, 200 ms apart; after
			// that the listener gets the failed, possibly null, result and no further file is
			// started.
			if(retryTimes < MAX_RETRY_TIMES)
			{
				//重试
				retryTimes ++;
				handler.postDelayed(new Runnable(){
					@Override
					public void run() {
						uploadCurFile();
					}}, 200);
			}
			else if(listener != null)
				listener.onUploadFileResult(this, curFileIndex, result, isComplete);
		}
	}
	
	/**
	 * 停止上传
	 */
	public void stopUpload()
	{
		// Removing every pending message also drops a scheduled retry, and clearing files makes
		// any later uploadCurFile() do nothing.
		handler.removeCallbacksAndMessages(null);
		if(fileUploader != null)
		{
			BaseUploadRequest.requestQueue.cancelAll(fileUploader);
			fileUploader = null;
		}
		if(files != null)
			files.clear();
	}
}
