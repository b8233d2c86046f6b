/*
 * Picks device-specific permission guidance. getPhonePermissionInfo loads a gzip-compressed JSON
 * list of PermissionInfo records, preferring a downloaded copy over the one bundled in assets, and
 * returns the first record whose phonemodel text mentions this device's brand, build user or
 * model. getPermissionOpenByPhoneType separately maps the phone type reported by PhoneTypeHelper
 * to a new IPermissionOpen implementation. Neither method keeps state between calls, so the file
 * is read and parsed again on every call.
 */
package com.iflytek.phoneshow.permission.utils;

import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.iflytek.common.system.CacheDirManager;
import com.iflytek.common.util.PhoneType;
import com.iflytek.common.util.PhoneTypeHelper;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phoneshow.domain.PermissionInfo;
import com.iflytek.phoneshow.permission.ChuiZiPermissionOpen;
import com.iflytek.phoneshow.permission.CoolpadPermissionOpen;
import com.iflytek.phoneshow.permission.GioNEEPermissionOpen;
import com.iflytek.phoneshow.permission.HuaWeiPermissionOpen;
import com.iflytek.phoneshow.permission.IPermissionOpen;
import com.iflytek.phoneshow.permission.LenovoPermissionOpen;
import com.iflytek.phoneshow.permission.LetvPermissionOpen;
import com.iflytek.phoneshow.permission.MeiZuPermissionOpen;
import com.iflytek.phoneshow.permission.OppoPermissionOpen;
import com.iflytek.phoneshow.permission.SumsungPermissionOpen;
import com.iflytek.phoneshow.permission.VivoPermissionOpen;
import com.iflytek.phoneshow.permission.XiaoMiPermissionOpen;
import com.iflytek.phoneshow.utils.FileUtils;
import com.iflytek.common.gzip.GzipUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

public class PermissionTools {

	/**
	 * 获取所有权限的控制逻辑
	 */
	public static PermissionInfo getPhonePermissionInfo(){
		// Reads the gzip-compressed permission list from the download dir, else from the app's
		// assets; it is decoded with the platform default charset. An IOException only leaves the
		// string null, so the method returns null.
		String brand = Build.BRAND;
		String buildUser = Build.USER;
		String model = Build.MODEL;
		
		// The returned instance is discarded; only the static getDownloadDir result is used to
		// build the path.
		CacheDirManager.getInstance();
		String permissionFile = CacheDirManager.getDownloadDir()
		+ File.separator + "permission.txt";
		String permissinStr = null;								
		List<PermissionInfo> permissinInfos = null;
		ByteArrayOutputStream originStream = FileUtils.file2Stream(new File(permissionFile));
		try {
			if (originStream.size() == 0) { // not downloaded yet: the copy that ships with the app
				FileUtils.copy(PhoneShowAPIImpl.getApplicationContext().getAssets().open("permission.txt"), originStream);
			}
			// Whether the bytes came from disk or from assets, they must be gzip data; decompress
			// yields the raw JSON text.
			byte[] zipStream = GzipUtils.decompress(originStream).toByteArray();
			permissinStr = new String(zipStream);

		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(null != permissinStr){
			try {
				 // Any parse failure is caught and leaves the list null, so the method returns
				 // null instead of throwing.
				 permissinInfos = JSON.parseArray(permissinStr, PermissionInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
				
		if(null != permissinInfos){
			//先按品牌、用户和型号去找
			for(PermissionInfo info:permissinInfos){
				// Matching is a case-insensitive substring test on phonemodel, and list order
				// settles ties. For example, with brand HUAWEI a record whose phonemodel is
				// "Huawei,Honor" matches because "huawei,honor" contains "huawei", and the first
				// such record wins. Records with a null phonemodel are skipped.
				if(null != info.phonemodel && 
				(info.phonemodel.toLowerCase().contains(brand.toLowerCase())
				|| info.phonemodel.toLowerCase().contains(buildUser.toLowerCase())
				|| info.phonemodel.toLowerCase().contains(model.toLowerCase()))
				){
					return info;
				}
			}
			//如果上面的没对上，只按品牌和用户去找
			for(PermissionInfo info:permissinInfos){
				if(null != info.phonemodel && 
						(info.phonemodel.toLowerCase().contains(brand.toLowerCase())
								|| info.phonemodel.toLowerCase().contains(buildUser.toLowerCase())
								)
						){
					return info;
				}
			}
			
		}
		// Null here covers a missing or unreadable file, bad JSON and no matching record, so
		// callers must handle it.
		return null;
	}
	
	/**
	 * 针对不同的品牌返回不同的授权接口
	 * 
	 * @return 未适配的品牌返回null
	 */
	public static IPermissionOpen getPermissionOpenByPhoneType() {
		PhoneType phoneType = PhoneTypeHelper.getPhoneType();
		IPermissionOpen permissionOpen = null;

		// Each call builds a new handler, and phone types without a case fall to default and yield
		// null.
		switch (phoneType) {
		case PHONE_TYPE_OPPO:
			permissionOpen = new OppoPermissionOpen();
			break;
		case PHONE_TYPE_HUAWEI:
			permissionOpen = new HuaWeiPermissionOpen();
			break;
		case PHONE_TYPE_MEIZU:
			permissionOpen = new MeiZuPermissionOpen();
			break;
		case PHONE_TYPE_SUMSUNG:
			permissionOpen = new SumsungPermissionOpen();
			break;
		case PHONE_TYPE_VIVO:
			permissionOpen = new VivoPermissionOpen();
			break;
		case PHONE_TYPE_XIAOMI:
			permissionOpen = new XiaoMiPermissionOpen();
			break;
		case PHONE_TYPE_COOLPAD:
			permissionOpen = new CoolpadPermissionOpen();
			break;
		case PHONE_TYPE_LENOVO:
			permissionOpen = new LenovoPermissionOpen();
			break;
		case PHONE_TYPE_CHUIZI:
			permissionOpen = new ChuiZiPermissionOpen();
			break;
		case PHONE_TYPE_GIONEE:
			permissionOpen = new GioNEEPermissionOpen();
			break;
		case PHONE_TYPE_LETV:
			permissionOpen = new LetvPermissionOpen();
			break;
		default:
			break;
		}

		return permissionOpen;
	}


}
