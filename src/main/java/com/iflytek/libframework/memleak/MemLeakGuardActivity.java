/*
 * Base activity that removes the title bar and ignores the system font size setting. On destroy it
 * strips this activity's view tree and clears input method manager fields that still point at its
 * views, so those references no longer hold the destroyed activity.
 */
package com.iflytek.libframework.memleak;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.iflytek.reflect.ReflectUtils;

import java.lang.reflect.Field;

/**
 * 具有内存泄露保护的Activity基类
 */
public class MemLeakGuardActivity extends FragmentActivity {

    /**
     * requestFeature has to run before any content is added to the window, so it comes before
     * super.onCreate and any setContentView in subclasses.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 所有继承该基类的页面都去掉了标题栏
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 手动清理view内存
        ViewRecycler.recycleView(this.getWindow().getDecorView());
        // 清除滞留在输入法的view
        if (this != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // 清除 mCurRootView、mServedView、mNextServedView 滞留的View的reference
                String[] fieldNames = {"mCurRootView", "mServedView", "mNextServedView"};
                // The fields are not public and are reached by reflection. A Throwable, such as a
                // field missing on a given platform, is swallowed and the loop moves on. A field
                // holding a view from another context ends the whole cleanup through return, which
                // leaves any later fields untouched.
                for (int i = 0; i < 3; i++) {
                    try {
                        Field field = ReflectUtils.findField(imm.getClass(), fieldNames[i]);

                        // 反射获取当前值
                        Object fieldValue = ReflectUtils.getFieldValue(field, imm);

                        if (fieldValue != null && fieldValue instanceof View) {
                            // 不属于注销的Activity，则停止处理
                            if (((View) fieldValue).getContext() != this) {
                                return;
                            }
                            // 清空引用
                            ReflectUtils.clearFieldValue(field, imm);
                        }
                    } catch (Throwable t) {

                    }
                }
            }
        }
    }

    /**去掉字体设置的影响 */
    @Override
    public Resources getResources() {
        // Runs on every call: resetting the configuration to defaults sets fontScale back to 1, so
        // text sizes ignore the user's font setting.
        Resources res = super.getResources();
        Configuration config=new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics() );
        return res;
    }
}
