/*
 * Walks a view tree depth first and strips each view of listeners, drawables, adapters and its
 * drawing cache, so objects still reachable from the views stop referencing the activity.
 * MemLeakGuardActivity calls it on the decor view after onDestroy.
 */
package com.iflytek.libframework.memleak;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

public final class ViewRecycler {

    /**
     * 递归回收view内存，最直接的效果是停止view的职能
     */
    static void recycleView(View v) {
        // Also covers a null child from getChildAt, which ends that branch with no effect.
        if (v == null) return;

        // remove all listeners
        try {
            // AdapterView rejects setOnClickListener with an exception, so adapter views such as
            // ListView are skipped here.
            try {
                if (!(v instanceof AdapterView)) v.setOnClickListener(null);
            } catch (Throwable t) {
                // Each failing reset is wrapped in an IncompatibleClassChangeError carrying the
                // original cause and rethrown. The outer catch swallows it, which stops work on
                // this view and skips its children. Siblings still run because each recursive call
                // has its own catch.
                IncompatibleClassChangeError error = new IncompatibleClassChangeError("May cause dvmFindCatchBlock crash!");
                error.initCause(t);
                throw error;
            }

            try {
                v.setOnCreateContextMenuListener(null);
            } catch (Throwable t) {
                IncompatibleClassChangeError error = new IncompatibleClassChangeError("May cause dvmFindCatchBlock crash!");
                error.initCause(t);
                throw error;
            }

            try {
                v.setOnFocusChangeListener(null);
            } catch (Throwable t) {
                IncompatibleClassChangeError error = new IncompatibleClassChangeError("May cause dvmFindCatchBlock crash!");
                error.initCause(t);
                throw error;
            }

            try {
                v.setOnKeyListener(null);
            } catch (Throwable t) {
                IncompatibleClassChangeError error = new IncompatibleClassChangeError("May cause dvmFindCatchBlock crash!");
                error.initCause(t);
                throw error;
            }

            try {
                v.setOnLongClickListener(null);
            } catch (Throwable t) {
                IncompatibleClassChangeError error = new IncompatibleClassChangeError("May cause dvmFindCatchBlock crash!");
                error.initCause(t);
                throw error;
            }

            try {
                if (!(v instanceof AdapterView)) v.setOnClickListener(null);
            } catch (Throwable t) {
                IncompatibleClassChangeError error = new IncompatibleClassChangeError("May cause dvmFindCatchBlock crash!");
                error.initCause(t);
                throw error;
            }

            try {
                v.setOnTouchListener(null);
            } catch (Throwable t) {
                IncompatibleClassChangeError error = new IncompatibleClassChangeError("May cause dvmFindCatchBlock crash!");
                error.initCause(t);
                throw error;
            }

            // Clearing the callback first unhooks the drawable from the view, so a drawable shared
            // elsewhere no longer references it once the background is removed.
            if (v.getBackground() != null) {
                v.getBackground().setCallback(null);
                v.setBackgroundDrawable(null);
            }

            // The drawable's callback is cleared before the image is removed, so the drawable no
            // longer points back at this view.
            if (v instanceof ImageView) {
                ImageView iv = (ImageView) v;
                Drawable d = iv.getDrawable();
                if (d != null) {
                    d.setCallback(null);
                }

                iv.setImageDrawable(null);
                iv.setImageBitmap(null);

            }

            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setCompoundDrawables(null, null, null, null);
            }

            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setCompoundDrawables(null, null, null, null);
                try {
                    // setCompoundDrawablesRelative exists from API 17. Any Exception or Error
                    // there is ignored so that cleanup of this view continues.
                    if (android.os.Build.VERSION.SDK_INT >= 17) {
                        tv.setCompoundDrawablesRelative(null, null, null, null);
                    }
                } catch (Exception ignored) {

                } catch (Error e) {

                }
            }

            if (v instanceof ImageButton) {
                ImageButton iv = (ImageButton) v;
                Drawable d = iv.getDrawable();
                if (d != null) {
                    d.setCallback(null);
                }

                iv.setImageDrawable(null);
                iv.setImageBitmap(null);

            }

            // Setting the adapter to null detaches the list from its adapter. Each reset follows
            // the same wrap-and-rethrow rule as the listener resets above.
            if (v instanceof ListView) {
                ListView listView = (ListView) v;
                try {
                    listView.setAdapter(null);
                } catch (Throwable t) {
                    IncompatibleClassChangeError error = new IncompatibleClassChangeError("May cause dvmFindCatchBlock crash!");
                    error.initCause(t);
                    throw error;
                }

                try {
                    listView.setOnScrollListener(null);
                } catch (Throwable t) {
                    IncompatibleClassChangeError error = new IncompatibleClassChangeError("May cause dvmFindCatchBlock crash!");
                    error.initCause(t);
                    throw error;
                }

                try {
                    listView.setOnItemClickListener(null);
                } catch (Throwable t) {
                    IncompatibleClassChangeError error = new IncompatibleClassChangeError("May cause dvmFindCatchBlock crash!");
                    error.initCause(t);
                    throw error;
                }

                try {
                    listView.setOnItemLongClickListener(null);
                } catch (Throwable t) {
                    IncompatibleClassChangeError error = new IncompatibleClassChangeError("May cause dvmFindCatchBlock crash!");
                    error.initCause(t);
                    throw error;
                }

                try {
                    listView.setOnItemSelectedListener(null);
                } catch (Throwable t) {
                    IncompatibleClassChangeError error = new IncompatibleClassChangeError("May cause dvmFindCatchBlock crash!");
                    error.initCause(t);
                    throw error;
                }

            }

            // RecyclerView keeps item touch listeners in private fields, so they are emptied by
            // reflection. Any Exception here, such as NoSuchFieldException when a field does not
            // exist, is swallowed locally and the rest of the cleanup still runs.
            if (v instanceof android.support.v7.widget.RecyclerView){

                try {
                    android.support.v7.widget.RecyclerView recyclerView = (android.support.v7.widget.RecyclerView) v;
                    recyclerView.clearOnScrollListeners();
                    recyclerView.setOnClickListener(null);
                    Field itemTouchListener = RecyclerView.class.getDeclaredField("mOnItemTouchListeners");
                    if (null != itemTouchListener) {
                        itemTouchListener.setAccessible(true);
                        ArrayList list = (ArrayList) itemTouchListener.get(recyclerView);
                        if (null != list) {
                            list.clear();
                        }
                    }
                    Field activeItemTouchListener = RecyclerView.class.getDeclaredField("mActiveOnItemTouchListener");
                    if (null != activeItemTouchListener) {
                        activeItemTouchListener.setAccessible(true);
                        activeItemTouchListener.set(recyclerView, null);
                    }
                    recyclerView.clearAnimation();

                }catch (Exception e){

                }

            }

            // Frees any cached drawing bitmap before descending into the children.
            v.destroyDrawingCache();

            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                // The child count is read once before the loop, and the recursion goes as deep as
                // the view tree.
                for (int i = 0, size = g.getChildCount(); i < size; i++) {
                    recycleView(((ViewGroup) v).getChildAt(i));
                }
            }

        } catch (Throwable e) {

        }

    }
}
