/*
 * Names the active network in two ways: getActiveNetworkName returns "Wifi" or the current APN
 * name, and getNetworkTypeName maps the connection to wifi, 2G or 3G. Both first ask
 * ConnectivityHelper whether Wi-Fi is the connected type, and only otherwise fall back to APN or
 * telephony data.
 */
package com.iflytek.common.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

/**
 * 提供网络数据
 */
public final class NetworkUtils {
	public static final String[] APN_NET_3G = new String[] { "3gnet", "uninet" };

	public static final String[] APN_WAP_3G = new String[] { "3gwap", "uniwap" };

	public static final String[] APN_NET_CMCC = new String[] { "cmnet" };

	public static final String[] APN_WAP_CMCC = new String[] { "cmwap" };

	public static final String[] APN_NET_CTCC = new String[] { "ctnet" };

	public static final String[] APN_WAP_CTCC = new String[] { "ctwap" };

	/**
	 * 获得当前网络的名字，wifi返回Wifi，否则返回APN名称
	 */
	public static final String getActiveNetworkName(Context context) {
		String activeNetwork;
		
		ConnectivityHelper connectHelper = ConnectivityHelper.getInstance(context);
		if (connectHelper.getConnectedNetworkType() == ConnectivityManager.TYPE_WIFI) {
			activeNetwork = "Wifi";
		} else {
			APNMgr apnMgr = APNMgr.getInstance(context);
			APNMgr.ApnInfo apn = apnMgr.getApnInfo();
			// An empty string, not null, when no APN or APN name is available.
			activeNetwork = "";
			
			if (apn != null && apn.name != null) {
				activeNetwork = apn.name;
			}
		}
		
		return activeNetwork;
	}

	public static final boolean isWifiType(String networkType) {
		return "wifi".equalsIgnoreCase(networkType);
	}

	public static final boolean isWifiConnected(Context context) {
		// Matches because isWifiType ignores case, so "Wifi" equals "wifi".
		return isWifiType(NetworkUtils.getActiveNetworkName(context));
	}
	
	
	/**
	 * Indexed by idx below: 0 is wifi, 1 is 2G, 2 is 3G.
	 */
	private static final String[] NETWORK_TYPE_NAMES={"wifi","2G","3G"};
	/**
	 * @param context 上下文
	 * @return 网络类型名称
	 */
	public static String getNetworkTypeName(Context context) {
		// Starts at 1, so a null context yields "2G".
		int idx=1;
		if(context!=null){
			ConnectivityHelper connectivityHelper = ConnectivityHelper.getInstance(context);
			PhoneInfoMgr phoneInfoMgr = PhoneInfoMgr.getInstance(context);
			int networkType = connectivityHelper.getConnectedNetworkType();
			// Set to -1 when there is no TelephonyManager, which reaches the default case and
			// gives 2G.
			int phoneNetType = phoneInfoMgr.telephonyManager==null?-1:phoneInfoMgr.telephonyManager.getNetworkType();
			if (networkType == ConnectivityManager.TYPE_WIFI) {
				System.out.println("CONNECTED VIA WIFI");
				idx=0;
			} else {
	
				switch (phoneNetType) {
				case TelephonyManager.NETWORK_TYPE_HSPAP:
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				// LTE is grouped with these and reported as 3G.
				case TelephonyManager.NETWORK_TYPE_LTE:// API level 11
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					idx=2;
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_CDMA:
					idx=1;
					break;
				// Any type not listed, including unknown, falls back to 2G.
				default:
					idx=1;
					break;
				}
			}
		}
        return NETWORK_TYPE_NAMES[idx];
	}
}
