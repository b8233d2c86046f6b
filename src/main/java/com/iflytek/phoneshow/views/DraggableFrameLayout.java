/*
 * Hosts a floating window that the user drags up and down: touch events on this layout move the
 * whole window through WindowManager, kept between the top of the screen and the bottom edge less
 * the status bar. The first child is the drag target, and when the screen limit is off a drag past
 * the top shifts that child inside the layout instead. The last position is saved to preferences
 * on detach and put back on attach, so the view must be added through WindowManager.
 */
package com.iflytek.phoneshow.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.iflytek.common.util.AppUtil;
import com.iflytek.phoneshow.utils.AppPreferences;

/**
 * @ClassName: DraggableFrameLayout
 * @Description: 可拖动的窗口， 小窗口会响应onTouch事件
 */
@SuppressLint("ClickableViewAccessibility")
public class DraggableFrameLayout extends AbsoluteLayout {
    /**
     * Touch offset from the window's origin taken at ACTION_DOWN; the vertical part has the
     * child's current shift taken out.
     */
    private float xInView;
    private float yInView;
    /**
     * Latest raw touch point, with y measured from below the status bar.
     */
    private float xInScreen;
    private float yInScreen;
    private float xDownInScreen;
    private float yDownInScreen;
    /**
     * Shared by all instances and read once; -1 means it has not been read yet.
     */
    private static int statusBarHeight = -1; // 状态栏高度
    WindowManager mWindowManager;
    private View targetChild;
    private boolean isDraggable = true;

    private int currentX;
    private int currentY;
    /**
     * Vertical bounds for the window, -1 until the first move sets them; maxY is then kept even if
     * the display or layout size changes.
     */
    private int minY = -1;
    private int maxY = -1;

    /**
     * Share of the child's height by which the child may be shifted past the top edge.
     */
    private static final float LIMIT_MIN_Y_PERCENT = 0.7f;

    public boolean isDraggable() {
        return isDraggable;
    }

    public void setDraggable(boolean isDraggable) {
        this.isDraggable = isDraggable;
    }

    public DraggableFrameLayout(Context context) {
        super(context);
    }

    public DraggableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DraggableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While draggable, every event is consumed and never reaches super; only DOWN and MOVE
        // change state, and a first child must already exist or the cast of its params fails.
        if (this.isDraggable) {
            if (targetChild == null) {
                targetChild = getChildAt(0);
                childLayoutParams = (AbsoluteLayout.LayoutParams) targetChild.getLayoutParams();
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 手指按下时记录必要数据,纵坐标的值都需要减去状态栏高度
                    xInView = event.getX();
                    // Taking out the child's current shift means it is not counted a second time
                    // in y = yInScreen - yInView.
                    yInView = event.getY() - childLayoutParams.y;
                    xDownInScreen = event.getRawX();
                    yDownInScreen = event.getRawY() - getStatusBarHeight();
                    xInScreen = event.getRawX();
                    yInScreen = event.getRawY() - getStatusBarHeight();
                    break;
                case MotionEvent.ACTION_MOVE:
                    xInScreen = event.getRawX();
                    yInScreen = event.getRawY() - getStatusBarHeight();
                    updateViewPosition();
                    break;
                default:
                    break;
            }
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * When false, a drag above the top lets the child slide up inside the window rather than
     * stopping at the edge.
     */
    private boolean isDragScreenLimit = true;

    public void setDragScreenLimit(boolean isDragScreenLimit) {
        this.isDragScreenLimit = isDragScreenLimit;
    }

    /**
     * Counts position updates so that the child's layout changes on every other update only.
     */
    int updateCount = 0;
    AbsoluteLayout.LayoutParams childLayoutParams;

    // 更新小悬浮窗在屏幕中的位置
    private void updateViewPosition() {
        if (minY == -1) {
            minY = 0;
        }

        if (maxY == -1) {
            // Example: a 1920 display, a 300 layout and a 60 status bar give maxY 1560.
            maxY = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight()
                    - getHeight() - getStatusBarHeight();
        }

        if (targetChild == null) {
            targetChild = getChildAt(0);
            childLayoutParams = (AbsoluteLayout.LayoutParams) targetChild.getLayoutParams();
        }
        // x is only recorded for saving; the window's horizontal position is never changed here.
        int x = (int) (xInScreen - xInView);
        int y = (int) (yInScreen - yInView);

        // Example: raw y 200 less a 60 status bar is 140; with yInView 180 the result is -40,
        // clamped to minY 0.
        if (y <= minY) {
            y = minY;
        } else if (y >= maxY) {
            y = maxY;
        }

        if (mWindowManager == null) {
            mWindowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        params.y = y;

        mWindowManager.updateViewLayout(this, params);
        currentX = x;
        currentY = y;
        // At the top, the unclamped y (zero or negative) becomes the child's offset, capped at 70%
        // of its height: a child 200 tall gives a cap of 140, so -300 becomes -140.
        if (y == minY) {
            if (!isDragScreenLimit) {
                int childPaddingY = (int) (yInScreen - yInView);
                int limitChildHeight = (int) (targetChild.getHeight() * LIMIT_MIN_Y_PERCENT);
                if (Math.abs(childPaddingY) > limitChildHeight) {
                    childPaddingY = childPaddingY > 0 ? limitChildHeight : -limitChildHeight;
                }

                if (updateCount % 2 == 0) {
                    childLayoutParams.y = (childPaddingY);
                    targetChild.setLayoutParams(childLayoutParams);
                }
                updateCount++;
            }

        } else if (y != maxY) {
            if ((updateCount % 2 == 0) && (childLayoutParams.y != 0)) {
                childLayoutParams.y = 0;
                targetChild.setLayoutParams(childLayoutParams);
            }
            updateCount++;
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Written on every detach, even with no drag, so restored values are simply written back.
        AppPreferences.instance(getContext()).putInt("phone_show_window_position_x", currentX);
        AppPreferences.instance(getContext()).putInt("phone_show_window_position_y", currentY);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Defaults to 0, the top, on first attach; the cast below needs the view to have been
        // added through WindowManager.
        currentX = AppPreferences.instance(getContext()).getInt("phone_show_window_position_x", 0);
        currentY = AppPreferences.instance(getContext()).getInt("phone_show_window_position_y", 0);

        if (mWindowManager == null) {
            mWindowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        params.y = currentY;
        mWindowManager.updateViewLayout(this, params);

    }

    // 返回状态栏高度
    private int getStatusBarHeight() {
        // One status bar height serves every instance once any of them has read it.
        if (statusBarHeight == -1) {
            statusBarHeight = AppUtil.getStatusBarHeight(getContext());
        }
        return statusBarHeight;
    }
}
