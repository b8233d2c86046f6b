/*
 * Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry): its view injection. The
 * project declares none of xUtils' injection annotations, so there is nothing to inject and
 * inject() leaves the handler as it is.
 */
package com.lidroid.xutils;

import android.view.View;

/**
 * Injects views and listeners into annotated fields and methods of a handler.
 */
public class ViewUtils {

    /**
     * Injects the views of root into handler's annotated members. No class of the app carries
     * such annotations, so no member is set.
     */
    public static void inject(Object handler, View root) {
    }
}
