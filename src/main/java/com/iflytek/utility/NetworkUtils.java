/*
 * Classifies the current connection in two ways: a display name, taken from Wi-Fi state or the APN
 * name from APNMgr, and a coarse code. The code combines ConnectivityHelper's connected type with
 * the radio type from PhoneInfoMgr's TelephonyManager.
 */
package com.iflytek.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.iflytek.common.system.APNMgr;

public final class NetworkUtils {

	
	public static final String[] netApns = new String[] { "3gnet", "uninet" };
	public static final String[] wapApns = new String[] { "3gwap", "uniwap" };
	public static final String[] cmnetApns = new String[] { "cmnet" };
	public static final String[] cmwapApns = new String[] { "cmwap" };
	public static final String[] ctnetApns = new String[] { "ctnet" };
	public static final String[] ctwapApns = new String[] { "ctwap" };
	
	private static final String[] networkTypes = new String[]{ "wifi","2G", "3G"};
	
	public static final String getNetworkName(Context context){
		String networkName=null;
		
		// Wi-Fi wins whenever ConnectivityHelper reports it; otherwise the APN name is used, or an
		// empty string when APNMgr has no info or name.
		if(ConnectivityHelper.getInstance(context).getActiveNetworkType()==ConnectivityManager.TYPE_WIFI){
			networkName="Wifi";
		}else{
			APNMgr.ApnInfo info=APNMgr.getInstance(context).getApnInfo();
			networkName=(info==null||info.name==null)?"":info.name;
		}
		
		return networkName;
	}

	/**
	 * Case-insensitive, so the "Wifi" returned by getNetworkName matches.
	 */
	public static final boolean isWifi(String networkName) {
		return "wifi".equalsIgnoreCase(networkName);
	}

	/**
	 * 判断当前网络状态
	 * @param context
	 * @return WIFI=0, 2G=1, 3G=2
	 */
	public static int getNetworkType(Context context) {
		// Defaults to 1, which is also the result for a null context or any radio type not listed
		// below.
		int type = 1;
		if (context != null) {
			ConnectivityHelper ch = ConnectivityHelper.getInstance(context);
			
			PhoneInfoMgr phm = PhoneInfoMgr.getInstance(context);
			int value = ch.getActiveNetworkType();
			int data = -1 ;
			// -1 when there is no TelephonyManager, which falls to the default case.
			data = phm.telephonyManager == null ? -1
					: phm.telephonyManager.getNetworkType();
			if (value == ConnectivityManager.TYPE_WIFI) {
				System.out.println("CONNECTED VIA WIFI");
				type = 0;// WIFI网络
			} else {
				// Every listed type maps to 2; for example, NETWORK_TYPE_LTE gives 2, while GPRS
				// or EDGE keeps 1.
				switch (data) {
				case TelephonyManager.NETWORK_TYPE_UMTS:
					type = 2;// 3G网络
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					type = 2;// 3G网络
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					type = 2;// 3G网络
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					type = 2;// 3G网络
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					type = 2;// 3G网络
					break;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					type = 2;// 3G网络
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					type = 2;// 3G网络
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					type = 2;// 3G网络
					break;
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					type = 2;// 3G网络
					break;
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					type = 2;// 3G网络
					break;
				default:break;
				}
			}

		}
		return type;
	}

	
	

}
