/*
 * Query parameters for one file upload request: UploadSmallDataRequest.buildUrl turns these fields
 * into the URL, and the response parses as UploadResult under module uploadfile and request name
 * u_wk.
 */
package com.iflytek.phoneshow.module.upload;

import com.iflytek.framework.http.HttpResult;
import com.iflytek.phoneshow.model.AbstractNoneCacheRequestParams;

public class u_wk extends AbstractNoneCacheRequestParams{

	public String an;
	public String usid;
	public String url;
	public String fmt;
	public String index;
	public String total;
	public String t;

	@Override
	public Class<? extends HttpResult> getResultType() {
		return UploadResult.class;
	}

	@Override
	public String getModule() {
		return "uploadfile";
	}

	@Override
	public String getRequestName() {
		return "u_wk";
	}
}
