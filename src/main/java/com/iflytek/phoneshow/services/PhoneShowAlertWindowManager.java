/*
 * Shows one call-show overlay window above other apps through WindowManager. showTopWindow first
 * removes any previous overlay. It then wraps the ThemeShowView in a DraggableFrameLayout, picks a
 * window type from the overlay permission result or the device brand, and places the window at the
 * top centre. On a Gionee phone that is not locked, the window is shifted down. The static
 * currentShowView holds that wrapper, so clearCurrentTopWindow and getCurrentShowView can reach it
 * later. The WindowManager is fetched lazily from the application context and cached.
 */
package com.iflytek.phoneshow.services;

import android.app.KeyguardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;

import com.iflytek.common.util.AppUtil;
import com.iflytek.common.util.PermissionUtil;
import com.iflytek.common.util.PhoneType;
import com.iflytek.common.util.PhoneTypeHelper;
import com.iflytek.common.util.log.Logger;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phoneshow.views.DraggableFrameLayout;
import com.iflytek.phoneshow.views.ThemeShowView;

import java.util.HashMap;
import java.util.Map;

/**
 * 高层局覆盖管理
 */
public class PhoneShowAlertWindowManager {
    private static WindowManager mWindowManager;
    private static View currentShowView = null;

    private static void initWindowManager(Context context) {
        if (null == mWindowManager) {
            mWindowManager = (WindowManager) context.getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE);
        }
    }

    /**
     * 显示通话秀界面
     *
     * @param context         上下文
     * @param view            界面
     * @param draggable       是否可拖动
     * @param animationObject 显示时播放的动画，可为空
     */
    public static void showTopWindow(Context context, ThemeShowView view, boolean draggable, Animation animationObject) {

        if (view == null) {
            return;
        }

        //金立手机显示位置不同单独处理
        boolean isGiONEEWithoutLock = isGiONEEPhone();
        boolean isPhoneLocked = isPhoneLocked(context);

        initWindowManager(context);
        // Clearing first keeps at most one overlay; null skips the statistics event.
        clearCurrentTopWindow(context, null);

        DraggableFrameLayout layout = new DraggableFrameLayout(context);
        layout.setDraggable(draggable);
        boolean isDragScreenLimit = PhoneShowAPIImpl.isPhoneShowWindowDragScreenLimit();
        layout.setDragScreenLimit(isDragScreenLimit);
        layout.addView(view, new AbsoluteLayout.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, 0, 0));
        // The wrapper, not the ThemeShowView, is stored; getCurrentShowView unwraps child 0.
        currentShowView = layout;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

        //需要检查权限时，未获得权限则改用其他窗口类型
        if (PermissionUtil.isAppOpsSupported()) {
            PermissionUtil.CheckPermissionResultType result = PermissionUtil.checkOpPermission(context);
            if (result != PermissionUtil.CheckPermissionResultType.RESULT_TYPE_ALLOW) {
                lp.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        } else if (PhoneTypeHelper.getPhoneType() == PhoneType.PHONE_TYPE_HUAWEI) {
            lp.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }

        lp.format = 1;
        lp.flags = android.R.drawable.ic_dialog_dialer;

        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        lp.x = 0;

        // This reduces to y = 0 unless the phone is Gionee and unlocked. Example: Gionee unlocked
        // gives false || false || false, so y is 85 dp converted to pixels.
        if ((isGiONEEWithoutLock && isPhoneLocked) || !(isGiONEEWithoutLock) || isPhoneLocked) {
            lp.y = 0;
        } else {
            lp.y = AppUtil.dipToPx(context, 85.0F);
        }

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        try {
            // If adding fails, the error is only logged and currentShowView still points at the
            // unattached layout; clearTopWindow then returns early because that view is not shown.
            mWindowManager.addView(currentShowView, lp);
        } catch (Exception e) {
            Logger.getDefaultLogger().error("devwatch", e.toString());
        }

        if (animationObject != null) {
            view.startAnimation(animationObject);
        }
    }


    /**
     * 清除（移除）显示窗口
     *
     * @param context 上下文
     * @param view    要移除的窗口
     */
    public static void clearTopWindow(Context context, View view) {
        // A null or unshown view is skipped, so it is never passed to removeView.
        if (view == null || !view.isShown()) {
            return;
        }
        initWindowManager(context);
        try {
            mWindowManager.removeView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A non-null is_initiative is sent as the "window_disappear" event property. currentShowView
     * is reset even when nothing was showing.
     */
    public static void clearCurrentTopWindow(Context context, String is_initiative) {
        if (currentShowView != null) {

            clearTopWindow(context, currentShowView);
            if (is_initiative != null) {
                Map<String, Object> properties = new HashMap<String, Object>();
                properties.put("is_initiative", is_initiative);
                PhoneShowAPIImpl.sendBuryData(context, new PhoneShowAPIImpl.EventStatistics("window_disappear", properties));
            }

        }

        currentShowView = null;
    }

    public static ThemeShowView getCurrentShowView() {
        // Child 0 is the ThemeShowView that showTopWindow added to the wrapper.
        if (currentShowView == null || !(currentShowView instanceof ViewGroup)) {
            return null;
        }

        ThemeShowView themeShowView = (ThemeShowView)(((ViewGroup) currentShowView).getChildAt(0));

        return themeShowView;
    }


    /**
     * 是否是金立手机
     *
     * @return 是金立手机时为 true
     */
    public static boolean isGiONEEPhone() {
        PhoneType phoneType = PhoneTypeHelper.getPhoneType();
        return phoneType == PhoneType.PHONE_TYPE_GIONEE;
    }

    /**
     * 手机是否锁屏
     *
     * @param context 上下文
     * @return 锁屏时为 true
     */
    public static boolean isPhoneLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean inKeyguardRestrictedInputMode = keyguardManager.inKeyguardRestrictedInputMode();
        return inKeyguardRestrictedInputMode;
    }
}
