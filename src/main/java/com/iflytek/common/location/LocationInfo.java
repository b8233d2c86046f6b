/*
 * Wraps one Tencent location result together with an error code and exposes its coordinates,
 * address parts, motion data and extras through getters that read straight from the wrapped
 * TencentLocation. The package-private constructor converts the SDK's POI list into PoiInfo
 * wrappers once, so getmPoiList returns that snapshot instead of re-reading the SDK object. Every
 * getter except getmErrorCode and getmPoiList delegates to the wrapped location on each call.
 */
package com.iflytek.common.location;

import android.os.Bundle;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentPoi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 定位得到的用户位置经纬度数据及相关地理位置信息
 */
public class LocationInfo implements Serializable {

	/**
	 * These error code values are instance fields, so reading them needs a LocationInfo object.
	 */
	public int ERROR_OK = 0;

	//没有网络
	public int ERROR_NETWORK = 1;

	public int ERROR_BAD_JSON = 2;

	public int ERROR_WGS84 = 4;

	//未知错误
	public int ERROR_UNKNOWN = 404;

	private TencentLocation mLocation;
	private int mErrorCode;
	private ArrayList<PoiInfo> mPoiList;

	/**
	 * The location must not be null, because its POI list is read right away.
	 */
	LocationInfo(TencentLocation location, int error) {
		super();

		mLocation = location;


		List<TencentPoi> pois = mLocation.getPoiList();
		// A null or empty SDK list leaves mPoiList null, so getmPoiList can return null instead of
		// an empty list.
		if (pois != null && !pois.isEmpty()) {
			// Sized to the SDK list; the result is shorter when null entries are skipped below,
			// e.g. 3 POIs with one null give 2 entries.
			mPoiList = new ArrayList<>(pois.size());
			for(TencentPoi poi: pois) {
				if (poi != null) {
					mPoiList.add(new PoiInfo(poi));
				}
			}
		}
		// Stored as passed; the value is not checked against the ERROR_ constants.
		mErrorCode = error;
	}

	/**
	 * 获取错误码
	 */
	public int getmErrorCode() {
		return mErrorCode;
	}

	/**
	 * 用于获取当前数据提供源名称
	 */
	public String getProvider () { return mLocation.getProvider(); }


	/**
	 * 用于获取此次定位纬度信息
	 */
	public double getLatitude() {
		return mLocation.getLatitude();
	}
	/**
	 * 用于获取此次定位经度信息
	 */
	public double getLongitude() { return mLocation.getLongitude(); };
	/**
	 * 用于获取此次定位高度信息
	 */
	public double getAltitude() { return mLocation.getAltitude(); }
	/**
	 * 用于获取此次定位结果水平精度信息
	 */
	public float getAccuracy() { return mLocation.getAccuracy(); }
	/**
	 * 用于获取此次定位后POI名称
	 * @return POI名称
	 */
	public String getName() { return mLocation.getName(); }
	/**
	 * 用于获取此次定位反解析后的地址
	 * @return 地址信息
	 */
	public String getAddress() { return mLocation.getAddress(); }
	/**
	 * 用于获取此次定位后对应国家名称
	 * @return 国家名称
	 */
	public String getNation() { return mLocation.getNation(); }
	/**
	 * 用于获取此次定位后对应省份名称
	 * @return 省份名称
	 */
	public String getProvince() { return mLocation.getProvince(); }
	/**
	 * 用于获取此次定位后对应城市名称
	 * @return 城市名称
	 */
	public String getCity() { return mLocation.getCity(); }
	/**
	 * 用于获取此次定位后对应区县名称
	 * @return 区县名称
	 */
	public String getDistrict() { return mLocation.getDistrict(); }
	/**
	 * 用于获取此次定位后对应镇信息
	 * @return 镇信息
	 */
	public String getTown() { return mLocation.getTown(); }
	/**
	 * 用于获取此次定位后对应村信息
	 * @return 村信息
	 */
	public String getVillage() { return mLocation.getVillage(); }
	/**
	 * 用于获取此次定位后对应街道信息
	 * @return 街道信息
	 */
	public String getStreet() { return mLocation.getStreet(); }
	/**
	 * 用于获取此次定位后对应门牌号信息
	 * @return 门牌号信息
	 */
	public String getStreetNo() { return mLocation.getStreetNo(); }
	/**
	 * 用于获取此次定位后对应行政编码
	 * @return 区域编码
	 */
	public Integer getAreaStat() { return mLocation.getAreaStat(); }

	/**
	 * 获取周边POI列表，返回体为PoiInfo的列表
	 * @return poi列表
	 */
	public List<PoiInfo> getmPoiList() { return mPoiList; }

	/**
	 * 用于获取此次定位方向角信息
     */
	public float getBearing() { return mLocation.getBearing(); }

	/**
	 * 用于获取此次定位的速度信息
	 */
	public float getSpeed() { return mLocation.getSpeed(); }

	/**
	 * 用于返回定位时间
	 */
	public long getTime() { return mLocation.getTime(); }

	/**
	 * 手机开机到此次定位所经历时间
	 */
	public long getElapsedRealtime() { return mLocation.getElapsedRealtime(); }

	/**
	 * 信号强度
	 */
	public int getRssi() { return mLocation.getRssi(); }

	/**
	 * 设备方向角
	 */
	public double getDirection() { return mLocation.getDirection(); }

	/**
	 * 用于获取城市编码
     */
	public String getCityCode() { return mLocation.getCityCode(); }

	/**
	 * 用于获取此次定位所对应的附加包信息
	 */
	public Bundle getExtra() { return mLocation.getExtra(); }
}
