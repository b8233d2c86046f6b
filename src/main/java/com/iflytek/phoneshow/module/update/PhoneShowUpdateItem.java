/*
 * Tracks the download of one friend's phone show: which show and version, its play addresses, a
 * status code and byte progress. It is built from a SmartCallFriend and can be passed as a
 * Parcelable. The Parcel constructor must read the fields in exactly the order writeToParcel
 * writes them.
 */
package com.iflytek.phoneshow.module.update;

import android.os.Parcel;
import android.os.Parcelable;

import com.iflytek.common.util.ArrayUtil;
import com.iflytek.http.downloader.DownloadGroup;
import com.iflytek.http.downloader.DownloadItem;
import com.iflytek.phoneshow.module.display.model.SmartCallFriend;

import java.util.ArrayList;
import java.util.List;

public class PhoneShowUpdateItem implements Parcelable, DownloadGroup {

    /**
     * Status codes stored in downloadStatus; new items start at DOWNLOAD_STATUS_WAITING.
     */
    public static final int DOWNLOAD_STATUS_WAITING = 0;
    public static final int DOWNLOAD_STATUS_DOWNLOADING = 1;
    public static final int DOWNLOAD_STATUS_COMPLETE = 2;
    public static final int DOWNLOAD_STATUS_ERROR = 3;
    public static final int DOWNLOAD_STATUS_ABORT = 4;
    public static final int DOWNLOAD_STATUS_WAIT_WIFT = 5;

    /**
     * Required by Parcelable to rebuild items and arrays from a Parcel.
     */
    public static final Parcelable.Creator<PhoneShowUpdateItem> CREATOR = new Parcelable.Creator<PhoneShowUpdateItem>() {
        @Override
        public final PhoneShowUpdateItem createFromParcel(Parcel in) {
            return new PhoneShowUpdateItem(in);
        }

        @Override
        public final PhoneShowUpdateItem[] newArray(int size) {
            return new PhoneShowUpdateItem[size];
        }
    };

    /**
     * 电话号码
     */
    public String phone;

    /**
     * 秀秀ID
     */
    public String scid;

    /**
     * 秀秀版本号
     */
    public String scversion;

    /**
     * 秀秀播放地址列表
     */
    public List<String> rsurl;

    /**
     * 秀秀播放类型.
     */
    public String sctype;

    /**
     * 下载状态: 0 - 等待下载 , 1 - 正在下载 , 2 - 下载完成 , 3 - 下载失败 , 4 - 下载取消,  5 - 等待WF网络
     */
    public int downloadStatus = DOWNLOAD_STATUS_WAITING;

    /**
     * 下载总大小
     */
    public long total;

    /**
     * 当前已下载的大小
     */
    public long current;
    
	/**
	 * 根据好友信息创建更新对象
	 */
	public PhoneShowUpdateItem(SmartCallFriend friend) {
		this.phone = friend.phone;
		this.scid = friend.scid;
		this.scversion = friend.scversion;
		this.sctype = friend.sctype;
		// rsurl is never left null here: an empty source gives an empty list with capacity 1, and
		// otherwise the friend's urls are copied into a new list.
		final int size = ArrayUtil.size(friend.scurls);
		if (0 == size) {
			this.rsurl = new ArrayList<String>(1);
		} else {
			this.rsurl = new ArrayList<String>(size);
			this.rsurl.addAll(friend.scurls);
		}
	}

    protected PhoneShowUpdateItem(Parcel in) {
        phone = in.readString();
        scid = in.readString();
        scversion = in.readString();
        // The url count comes before the urls, so a count of 3 reads three strings before sctype.
        final int size = in.readInt();
        rsurl = new ArrayList<String>(size);
        for (int i = 0; i < size; ++i) {
            rsurl.add(in.readString());
        }
        sctype = in.readString();
        downloadStatus = in.readInt();
        total = in.readLong();
        current = in.readLong();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phone);
        dest.writeString(scid);
        dest.writeString(scversion);
        // Write order is phone, scid, scversion, url count, each url, sctype, status, total,
        // current; any change must be mirrored in the Parcel constructor.
        int size = ArrayUtil.size(rsurl);
        dest.writeInt(size);
        for (int i = 0; i < size; ++i) {
            dest.writeString(rsurl.get(i));
        }
        dest.writeString(sctype);
        dest.writeInt(downloadStatus);
        dest.writeLong(total);
        dest.writeLong(current);
    }

	@Override
	public List<DownloadItem> getDownloadItemList() {
		return null;
	}
}
