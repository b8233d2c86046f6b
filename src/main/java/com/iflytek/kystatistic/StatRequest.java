/*
 * HTTP POST of a batch of statistics events through BaseHttpRequest. The body is whatever the
 * configured LogBodyBuilder makes from statsList, encoded as UTF-8 and gzip-compressed. A 200
 * reply counts as success without reading its body, and other replies go to the base class.
 */
package com.iflytek.kystatistic;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.iflytek.common.gzip.GzipUtils;
import com.iflytek.utility.StringUtils;
import com.iflytek.common.util.log.Logger;
import com.iflytek.framework.http.BaseHttpRequest;
import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.framework.http.bean.ResultBean;
import com.iflytek.http.ResultParser;
import com.iflytek.kystatistic.domain.BaseStat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public final class StatRequest extends BaseHttpRequest {
	private String bodyText = null;
	private String bodyCache = null;
	private String errorText = null;
	/**
	 * Filled by the caller after construction and before the request is started.
	 */
	ArrayList<BaseStat> statsList;
	private String deviceId;
	private String userId;

	public StatRequest(String url, HttpRequestListener listener, String deviceId, String userId) {
		super(Method.POST, url, listener, "statplatform");
		this.deviceId = deviceId;
		this.userId = userId;
		statsList = new ArrayList<BaseStat>();
	}


	@Override
	public final byte[] getBody() throws AuthFailureError {
		// Stays null when no builder is set, when the builder returns an empty string, or when
		// encoding or compression fails.
		byte[] bodyPart = null;
		String mbody = null;
		if (StatConfig.getInstance().logBodyBuilder != null){
			// The builder is read from StatConfig at send time, so one set after this request was
			// created is still used.
			mbody = StatConfig.getInstance().logBodyBuilder.buildLogBody(statsList);
		}
		if (!StringUtils.isEmpty(mbody)) {
			Logger.getDefaultLogger().error("Stat", "mbody" + mbody);
			try {
				byte[] mbodyBytes = mbody.getBytes("utf-8");
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bos.write(mbodyBytes);
				// compress takes the stream of plain bytes and returns a new stream holding the
				// compressed bytes.
				ByteArrayOutputStream gzipOs = GzipUtils.compress(bos);
				bodyPart = gzipOs.toByteArray();
				bos.close();
				gzipOs.close();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bodyPart;
	}

	@Override
	public final HttpResult newErrorResult() {
		return new ResultBean();
	}

	@Override
	public final ResultParser<? extends HttpResult> getResultParser() {
		return null;
	}

	@Override
	public final Response<HttpResult> parseNetworkResponse(NetworkResponse response) {
		// When response.statusCode equals 200, the body is ignored and a success ResultBean is returned.
		// Otherwise, including a null response, the base class handles it.
		if (response == null || 200 != response.statusCode) {
			return super.parseNetworkResponse(response);
		}
		Logger.getDefaultLogger().error("Stat", "stat suc: 200");
		ResultBean rtBean = new ResultBean();
		rtBean.status = "success";
		return Response.success(rtBean, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
	}
}
