/*
 * Checks runtime permissions and, when one is missing, asks the system for it. Each request method
 * returns true only when the checked permissions are already granted. False means the system
 * request was started, and its result arrives later in the activity's onRequestPermissionsResult
 * with the request code used: 1 for storage or call phone, 2 for camera, 3 for contacts, 4 for
 * phone state, and 5 for storage and phone state together.
 */
package com.iflytek.common.system;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public final class PermissionUtils {

	/**
	 * Public, non-final arrays passed straight to requestPermissions; changing them changes what
	 * later requests ask for.
	 */
	public static String[] STORAGE_PERMISSIONS = {
			Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
	public static String[] STORAGE_PHONE_PERMISSIONS = {
			Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE};
	public static String[] CAMERA_PERMISSIONS = {
			Manifest.permission.CAMERA};
	public static String[] CONTACTS_PERMISSIONS = {
			Manifest.permission.READ_CONTACTS};
	public static String[] PHONE_PERMISSIONS = {
			Manifest.permission.READ_PHONE_STATE};

	public static boolean requestStoragePermission(Activity activity) {
		boolean isPass = true;
		// Only write access is checked, but both read and write storage are requested when it is
		// missing.
		int permissionCheck = ActivityCompat.checkSelfPermission(activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity,
					STORAGE_PERMISSIONS, 1);
			isPass =  false;
		}
		return isPass;
	}

	public static boolean requestCameraPermission(Activity activity) {
		boolean isPass = true;
		int permissionCheck = ActivityCompat.checkSelfPermission(activity,
				Manifest.permission.CAMERA);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity,
					CAMERA_PERMISSIONS, 2);
			isPass =  false;
		}
		return isPass;
	}
	
	public static boolean requestContactsPermission(Activity activity) {
		boolean isPass = true;
		int permissionCheck = ActivityCompat.checkSelfPermission(activity,
				Manifest.permission.READ_CONTACTS);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity,
					CONTACTS_PERMISSIONS, 3);
			isPass =  false;
		}
		return isPass;
	}
	
    
    public static boolean requestCallPhonePermission(Activity activity) {
    	boolean isPass = true;
        int permissionCheck = ActivityCompat.checkSelfPermission(activity,
            Manifest.permission.CALL_PHONE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			// Uses request code 1, the same as the storage request.
			ActivityCompat.requestPermissions(activity,
                new String[] { Manifest.permission.CALL_PHONE },
                1);
			isPass =  false;
		}
		return isPass;
    }

	/**
	 * Only checks; it never opens a request.
	 */
	public static boolean hasPhoneStatePermission(Context context) {
		int permissionCheck = ActivityCompat.checkSelfPermission(context,
				Manifest.permission.READ_PHONE_STATE);
		return permissionCheck == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean requestStorageAndPhonePermissions(Activity activity) {
		boolean isPass = true;
		int permissionStorageCheck = ActivityCompat.checkSelfPermission(activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int permissionPhoneCheck = ActivityCompat.checkSelfPermission(activity,
				Manifest.permission.READ_PHONE_STATE);

		// If both are missing, all three permissions are asked for in one request with code 5. If
		// only one is missing, just that group is asked for: code 1 for storage or code 4 for
		// phone state. E.g. storage granted and phone state denied requests PHONE_PERMISSIONS with
		// code 4.
		if (permissionStorageCheck != PackageManager.PERMISSION_GRANTED
				&& permissionPhoneCheck != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity,
					STORAGE_PHONE_PERMISSIONS, 5);
			isPass = false;
		} else if (permissionStorageCheck != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity,
					STORAGE_PERMISSIONS, 1);
			isPass = false;
		} else if (permissionPhoneCheck != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity,
					PHONE_PERMISSIONS, 4);
			isPass =  false;
		}
		// True only when both checks passed.
		return isPass;
	}
    
	
}
