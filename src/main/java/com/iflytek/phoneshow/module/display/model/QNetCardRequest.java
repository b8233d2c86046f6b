/*
 * Sends a q_netcard object as a fastjson-serialized POST body and names QNetCardResult as the
 * class the response is read into.
 */
package com.iflytek.phoneshow.module.display.model;

import com.alibaba.fastjson.JSON;
import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.phoneshow.model.BaseSmartCallPostRequest;

public class QNetCardRequest extends BaseSmartCallPostRequest{

	private q_netcard q_netcard;
	
	
	
	public QNetCardRequest(String keystring, String app, String post, String topic, HttpRequestListener callBack, q_netcard q_netcard) {
		super(keystring, app, post, topic, callBack);
		this.q_netcard = q_netcard;
	}

	@Override
	protected String getContent() {
		String content = null;
		// Any serialization exception is swallowed, so content stays null and null is returned as
		// the body.
		try {
			content = JSON.toJSONString(q_netcard);
		} catch (Exception e) {
		}
		return content;
	}

	@Override
	protected Class<?> getResultClass() {
		return QNetCardResult.class;
	}

}
