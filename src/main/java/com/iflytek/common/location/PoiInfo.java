/*
 * Holds one TencentPoi taken from a location result, and can only be created within this package.
 */
package com.iflytek.common.location;

import com.tencent.map.geolocation.TencentPoi;

/**
 * POI信息功能类
 */
public final class PoiInfo {
	private TencentPoi poi;
	PoiInfo(TencentPoi poi) {
		super();
		this.poi = poi;
	}
}
