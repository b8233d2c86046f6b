/*
 * Upload queue entry: a NetShowBean that also carries an upload status and a percentage. It is
 * Parcelable, so the service can pass it across its binder and put it in broadcast extras.
 */
package com.iflytek.phoneshow.module.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.iflytek.common.util.ArrayUtil;
import com.iflytek.phoneshow.netshow.NetShowBean;

import java.util.ArrayList;

public class NetShowUploadItem extends NetShowBean implements Parcelable
{

	// 未加入上传列表
	public final static int UPLOAD_STATUS_NOTINQUEUE = 0;
	// 已加入上传列表，等待上传
	public final static int UPLOAD_STATUS_WAITING = 1;
	// 正在上传
	public final static int UPLOAD_STATUS_UPLOADING = 2;
	// 上传完成
	public final static int UPLOAD_STATUS_COMPLETE = 3;
	// 上传失败
	public final static int UPLOAD_STATUS_ERROR = 4;

	/**
	 * Holds one of the UPLOAD_STATUS_ constants; PSWUploadService sets it as the task moves
	 * through the queue.
	 */
	public int uploadStatus = UPLOAD_STATUS_NOTINQUEUE;
	/**
	 * Stays -1 until the first progress broadcast, then holds a percentage from 0 to 100.
	 */
	public int proggress = -1;
	
	public NetShowUploadItem()
	{
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side without the
	 * other shifts every later field.
	 */
	protected NetShowUploadItem(Parcel in)
	{
		name = in.readString();
		scid = in.readString();
		uuid = in.readString();
		phoneNumber = in.readString();
		version = in.readString();
		poster = in.readString();
		// The url list travels as a count followed by that many strings.
		int urlCount = in.readInt();
		url = new ArrayList<String>(urlCount);
		for(int i = 0; i < urlCount; i ++)
			url.add(in.readString());
		fileName = in.readString();
		resType = in.readString();
		ringurl = in.readString();
		ringPath = in.readString();
		ringNo = in.readString();
		
		uploadStatus = in.readInt();
		proggress = in.readInt();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(name);
		dest.writeString(scid);
		dest.writeString(uuid);
		
		dest.writeString(phoneNumber);
		dest.writeString(version);
		dest.writeString(poster);
		// ArrayUtil.size supplies the count that the reading constructor uses to size and fill the
		// list.
		int urlCount = ArrayUtil.size(url);
		dest.writeInt(urlCount);
		for(int i = 0; i < urlCount; i++)
			dest.writeString(url.get(i));
		dest.writeString(fileName);
		dest.writeString(resType);
		dest.writeString(ringurl);
		dest.writeString(ringPath);
		dest.writeString(ringNo);
		
		dest.writeInt(uploadStatus);
		dest.writeInt(proggress);
	}

	public static final Parcelable.Creator<NetShowUploadItem> CREATOR = new Parcelable.Creator<NetShowUploadItem>()
	{
		public final NetShowUploadItem createFromParcel(Parcel in)
		{
			return new NetShowUploadItem(in);
		}

		public final NetShowUploadItem[] newArray(int size)
		{
			return new NetShowUploadItem[size];
		}
	};
}
