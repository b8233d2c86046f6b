package com.iflytek.phoneshow.module.display.model;

import com.alibaba.fastjson.a_2;
import com.iflytek.framework.http.f;
import com.iflytek.phoneshow.model.BaseSmartCallPostRequest;

public class QNetCardRequest extends BaseSmartCallPostRequest{

	private q_netcard q_netcard;
	
	
	
	public QNetCardRequest(String keystring, String app, String post, String topic, f callBack, q_netcard q_netcard) {
		super(keystring, app, post, topic, callBack);
		this.q_netcard = q_netcard;
	}

	@Override
	protected String getContent() {
		String content = null;
		try {
			content = a_2.toJSONString(q_netcard);
		} catch (Exception e) {
		}
		return content;
	}

	@Override
	protected Class<?> getResultClass() {
		return QNetCardResult.class;
	}

}
