/*
 * Static Android helpers that need a Context or a file path. They convert dp to pixels, read and
 * cache the status bar height, hash text to MD5 hex, query contacts, test a file through
 * StreamValidator, and ask PackageManager or ActivityManager about activities. The only shared
 * state is the cached status bar height. Most methods catch their exceptions, print them and
 * return a default value.
 */
package com.iflytek.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public final class AppUtil {
	
    
	/**
	 * Rounds to the nearest pixel: at density 2.75, 5dp gives 13.75 + 0.5 = 14.25, which is cast
	 * to 14.
	 */
	public static int dipToPx(Context context, float dipValue)
    {
    	float scale = context.getResources().getDisplayMetrics().density;
    	return (int) (dipValue * scale + 0.5f);
    }
	
	/**
	 * applyDimension returns a float that the cast truncates, so at density 2.75 the same 5dp
	 * gives 13 here, not the 14 that dipToPx gives.
	 */
	public static int dpToPxTyped(float dp, Context activity) {
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				activity.getResources().getDisplayMetrics());
		return px;
	}
	
	
	//获取通知栏的高度,只用获取一次。
	private static int statusBarHeight ;
	public static int getStatusBarHeight(Context context){
	    int result = 0;
	    
	    if(statusBarHeight == 0){
	    	try {
		        // Reads the internal dimen resource id by reflection and converts it to pixels for
		        // the given context.
		        Class<?> aClass = Class.forName("com.android.internal.R$dimen");
		        Object obj = aClass.newInstance();
		        Field field = aClass.getField("status_bar_height");
		        int id = (Integer) field.get(obj);
		        result = context.getResources().getDimensionPixelSize(id);
		        statusBarHeight = result;
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
	    }else{
	    	result = statusBarHeight;
	    }

	    return result;
	}
	
	   /**
     * 实现文本的MD5加密
     * @param str
     * @return
     */
    public static String md5Hex(String str) {
        StringBuffer md5StrBuff = new StringBuffer("");
        try {
            if (null != str) {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(str.getBytes());
                byte[] byteArray = md5.digest();
                int tmp = 0;
                int lengthi = byteArray.length;
                for (int i = 0; i < lengthi; i++) {
                    tmp = byteArray[i];
                    // Maps the signed byte to 0..255, e.g. -1 becomes 255 and prints as "ff".
                    if (tmp < 0) {
                        tmp += 256;
                    }
                    // Pads values below 16 so each byte takes two digits, e.g. 10 becomes "0a".
                    if (tmp < 16) {
                        md5StrBuff.append("0");
                    }
                    md5StrBuff.append(Integer.toHexString(tmp));
                }//end for
            }//end if
        } catch (NoSuchAlgorithmException no) {
            no.printStackTrace();
        }//end try      
        return md5StrBuff.toString();
    }
    
    /**
     * 用一个号码查询联系人数据
     * @param context
     */
    public static void probeContacts(Context context) {
        Cursor cursor = null;
        try   
        {   
            // Runs the phone filter query with a fixed number and closes the cursor without
            // reading any row; any exception is only printed.
            cursor = context.getContentResolver().query(Uri.parse("content://com.android.contacts/data/phones/filter/12345678901"),new String[]{ "display_name"}, null, null, null); 
            if (cursor != null)  {
            	cursor.close();
            }
        }  
        catch(Exception ex)   
        {   
            ex.printStackTrace();  
        } 
    }

	public static boolean isGifImageFile(String fileName) {
		boolean result = false;
		try {
			StreamValidator streamValidator = new StreamValidator();
			// Returns false when the file cannot be opened; otherwise the result is whatever
			// StreamValidator reports for the stream.
			result = streamValidator.isGifStream(new FileInputStream(new File(fileName)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}
    
    /**
	 * 判断intent是否可用
	 */
	public static boolean isIntentResolvable(Context context, Intent intent)
    {
        if (intent != null)
        {
            PackageManager packageManager = context.getPackageManager();
            // True when at least one activity matches the intent; a null intent gives false.
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                    PackageManager.GET_ACTIVITIES);
            int size = list.size();
            return (size > 0);
        }
        return false;
    }
	
	/**
	 * 判断某intent对应的activity是否导出
	 * @param context
	 * @param intent
	 * @return
	 */
	public static boolean isActivityExported(Context context, Intent intent)
	{
		boolean result = false;
		if (intent != null)
		{
			PackageManager packageManager = context.getPackageManager();
			// Flags 0 asks for the best single match; with no match, or with a null intent, the
			// result stays false.
			ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
			if (resolveInfo != null && resolveInfo.activityInfo != null)
			{
				result = resolveInfo.activityInfo.exported;
			}
		}
		return result;
	}
	
	/**
	 * 判断当前运行的是否是指定的activity
	 * 使用该接口需要GET_TASKS权限，否则调用无效
	 * @param className 指定activity的类名
	 * @return true表示当前activity是指定的activity，false表示非指定的activity
	 */

	public static boolean isTopActivity(Context context, String className){
		boolean result = false;
		if(context == null || TextUtils.isEmpty(className)){
			return result;
		}
		
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Requests at most one task, the one in front, and compares the full class name of its top
		// activity with className.
		List<ActivityManager.RunningTaskInfo> runningTask = am.getRunningTasks(1);
		if(runningTask != null && runningTask.size() > 0){
			result = className.equals(runningTask.get(0).topActivity.getClassName());
		}
		return result;
	}

}
