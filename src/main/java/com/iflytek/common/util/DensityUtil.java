/*
 * Converts dp to pixels rounded to the nearest whole pixel. It uses the default display's density
 * from the window manager, or the system resources' density when the context is null.
 */
package com.iflytek.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public final class DensityUtil
{
	public static int dpToPx(float dp, Context context)
	{
		float density = 0;

		if (null == context)
		{
			// 没有context时使用系统的显示参数
			density = Resources.getSystem().getDisplayMetrics().density;
		}
		else
		{
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) context
			        .getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			density = dm.density;
		}
		// At density 1.5, 7dp gives 10.5 + 0.5 = 11.
		return (int) (dp * density + 0.5f);
	}

}
