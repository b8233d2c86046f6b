/*
 * Response type holding a SmartCallFriend list and four string fields, alongside those inherited
 * from BaseSmartCallResult.
 */
package com.iflytek.phoneshow.module.display.model;

import com.iflytek.phoneshow.model.BaseSmartCallResult;

import java.util.List;

public class QNetCardResult extends BaseSmartCallResult{

	public List<SmartCallFriend> data;
	public String pindex;
	public String total;
	public String pcount;
	public String hsmore;
	    
	public QNetCardResult() {
	}
	
}
