/*
 * Holds a serializable record of one contact, with a name, a number, an id and a checked flag, as
 * a nested class.
 */
package com.iflytek.common.system;

import java.io.Serializable;

/**
 * 通信记录工具类
 */
public final class CommunicateRecordHelper {
	
	public static class CommunicateRecord implements Serializable {
		private static final long serialVersionUID = 1L;
		private String mId;
		/**
		 * Name, number and flag are public as well as reachable through getters; mId is only
		 * reached through setId and getId.
		 */
		public String mContactName;
		public String mUserNumber;
		/**
		 * A boxed Boolean, so it stays null until setIsChecked is called.
		 */
		public Boolean mIsChecked;
		


		public String getContactName() {
			return mContactName;
		}
		public void setContactName(String contactName) {
			this.mContactName = contactName;
		}
		public String getUserNumber() {
			return mUserNumber;
		}
		public void setUserNumber(String userNumber) {
			this.mUserNumber = userNumber;
		}
		public Boolean getIsChecked() {
			return mIsChecked;
		}
		public void setIsChecked(Boolean isChecked) {
			this.mIsChecked = isChecked;
		}
		
		public void setId(String id) {
			mId = id;
		}
		public String getId() {
			return mId;
		}
		
		
	}
}
