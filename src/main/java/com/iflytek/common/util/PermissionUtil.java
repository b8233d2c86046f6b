/*
 * Reports the app-ops state of one fixed operation for this app as one of four result types. On
 * Android 4.4 (KITKAT) and later it calls AppOpsManager's checkOpNoThrow by reflection with the
 * operation, the calling uid and the package name, and maps the returned mode; on older versions,
 * or on any failure, it returns RESULT_TYPE_UNKNOW.
 */
package com.iflytek.common.util;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;

import java.lang.reflect.Method;

public final class PermissionUtil 
{
	public static enum CheckPermissionResultType
	{
		RESULT_TYPE_UNKNOW,   //未知结果
		RESULT_TYPE_ALLOW,   //有权限
		RESULT_TYPE_REFUSE,  //拒绝
		RESULT_TYPE_ASK  //需要询问
	}
	
    public static boolean isAppOpsSupported()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
    
    
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static CheckPermissionResultType checkOpPermission(Context context)
    {
    	int checkResult = -1;
    	CheckPermissionResultType result = CheckPermissionResultType.RESULT_TYPE_UNKNOW;
    	
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    	{
   		
	        AppOpsManager appOsMgr = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
	        
	        try
	        {	   
	        	 final int FYAPPOP_SMS_READ = 24;
	        	
	        	final Class<?>[] arrayParamTypes = {int.class, int.class,String.class};
	    		// Outside a binder call Binder.getCallingUid returns this process's own uid, so
	    		// the check applies to the app itself.
	    		final Object[] arrayArgs = {FYAPPOP_SMS_READ, Binder.getCallingUid(),context.getPackageName()};

	    		// checkOpNoThrow 为隐藏接口，通过反射调用
	    		Method methodCheckOpNoThrow = ReflectUtil.getMethod(appOsMgr.getClass(), "checkOpNoThrow", arrayParamTypes);
	    		// If ReflectUtil finds no method, the null here raises an exception that the catch
	    		// turns into RESULT_TYPE_UNKNOW.
	    		methodCheckOpNoThrow.setAccessible(true);
	    		checkResult = (Integer) methodCheckOpNoThrow.invoke(appOsMgr, arrayArgs);    		  		

	            // Mode 0 maps to allow, 1 to refuse, 3 and 4 to ask, and any other value, such as
	            // 2, to unknown.
	            switch (checkResult)
	            {
	            case 0: {
	            	result = CheckPermissionResultType.RESULT_TYPE_ALLOW;
	                break;
	            }
	            case 3:
	            case 4: {
	            	result = CheckPermissionResultType.RESULT_TYPE_ASK;
	            	break;
	            }
	            case 1: {
	            	result = CheckPermissionResultType.RESULT_TYPE_REFUSE;
	            	break;
	            }
	            default: {
	            	result = CheckPermissionResultType.RESULT_TYPE_UNKNOW;
	            	break;
	            }
	               
	            }

	        } 
	        catch (Exception ex)
	        {
	        	result = CheckPermissionResultType.RESULT_TYPE_UNKNOW;  
	        }
    	}
    	
        return result;
    }
    

}
