package com.iflytek.phoneshow.module.upload;

import com.iflytek.phoneshow.model.BaseSmartCallResult;

/**
 * 上传结果
 */
public class UploadResult extends BaseSmartCallResult
{
	/**返回的url*/
	public String url;
}
