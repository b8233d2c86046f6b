/*
 * Holds one theme's details in three roles: a fastjson-parsed bean, a row of the ThemeDetailTab
 * table through the column annotations, and a Parcelable for passing between components. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them. A field added to
 * one must therefore be added at the same place in the other.
 */
package com.iflytek.phoneshow.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.phoneshow.db.annotation.Column;
import com.iflytek.phoneshow.db.annotation.Id;
import com.iflytek.phoneshow.db.annotation.NoAutoIncrement;
import com.iflytek.phoneshow.db.annotation.Table;

@Table(name = "ThemeDetailTab" )
public class ThemeDetailInfo implements Parcelable {

	private static final long serialVersionUID = 1L;

	public static final String TAG_STATE_NULL = "NULL";
	public static final String TAG_STATE_LATEST = "LATEST";
	public static final String TAG_STATE_HOTEST = "HOTEST";
	public static int STATE_TRUE = 1;

	@Id(column = "_uuid" )
	@NoAutoIncrement
	public String uuid;
	@Column(column = "_name" )
	public String name;
	@Column(column = "_description" )
	public String description;
	@Column(column = "_zipUrl" )
	public String zipUrl;
	@Column(column = "_poster" )
	public String poster;
	@Column(column = "_useCount" )
	public long useCount;
	/**
	 * Fields marked deserialize = false are skipped when fastjson parses JSON, so they keep their
	 * initial values: 0 for the flags and the construction time for createTime.
	 */
	@JSONField(deserialize = false)
	@Column(column = "_use" )
	public int isUse = 0;
	@JSONField(deserialize = false)
	@Column(column = "_createTime" )
	public long createTime = System.currentTimeMillis();
	@JSONField(deserialize = false)
	@Column(column = "_isHistory" )
	public int isHistory = 0;
	@Column(column = "_cornerTag" )
	public String cornerTag;
	@Column(column = "_custom" )
	public int isCustom = 0;

	@Column(column = "_sourceType" )
	public String sourceType;
	@Column(column = "_contentType" )
	public String contentType;
	@JSONField(deserialize = false)
	public int fromWhere = 0;

	public ThemeDetailInfo() {

	}

	protected ThemeDetailInfo(Parcel in) {
		uuid = in.readString();
		name = in.readString();
		description = in.readString();
		zipUrl = in.readString();
		poster = in.readString();
		useCount = in.readLong();
		isUse = in.readInt();
		createTime = in.readLong();
		isHistory = in.readInt();
		cornerTag = in.readString();
		isCustom = in.readInt();
		// fromWhere is read between isCustom and sourceType, matching writeToParcel rather than
		// the declaration order.
		fromWhere = in.readInt();
		sourceType = in.readString();
		contentType = in.readString();
	}

	/**
	 * CREATOR is the static field Android looks up to rebuild instances from a Parcel and to size
	 * arrays of them.
	 */
	public static final Creator<ThemeDetailInfo> CREATOR = new Creator<ThemeDetailInfo>() {
		@Override
		public final ThemeDetailInfo createFromParcel(Parcel in) {
			return new ThemeDetailInfo(in);
		}

		@Override
		public final ThemeDetailInfo[] newArray(int size) {
			return new ThemeDetailInfo[size];
		}
	};

	@Override
	public String toString() {
		return "ThemeDetailInfo{" + "uuid='" + uuid + '\'' + ", name='" + name + '\'' + ", description='"
				+ description + '\'' + ", zipUrl='" + zipUrl + '\'' + ", poster='" + poster + '\'' + ", useCount="
				+ useCount + ", isUse=" + isUse + ", createTime=" + createTime + ", isHistory=" + isHistory
				+ ", cornerTag='" + cornerTag + '\'' + ", isCustom=" + isCustom + ", fromWhere=" + fromWhere
				+ ", sourceType='" + sourceType + '\'' + ", contentType='" + contentType + '\'' + '}';
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uuid);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(zipUrl);
		dest.writeString(poster);
		dest.writeLong(useCount);
		dest.writeInt(isUse);
		dest.writeLong(createTime);
		dest.writeInt(isHistory);
		dest.writeString(cornerTag);
		dest.writeInt(isCustom);
		dest.writeInt(fromWhere);
		dest.writeString(sourceType);
		dest.writeString(contentType);
	}
}
