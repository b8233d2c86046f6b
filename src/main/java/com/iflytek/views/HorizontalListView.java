/*
 * Lays adapter items out side by side and scrolls them as one strip. Touches go to a
 * GestureDetector whose scroll and fling callbacks move the target offset mNextX and request a
 * layout. Each onLayout pass takes the offset from the Scroller or mNextX and clamps it to
 * 0..mMaxX. It then moves children that the shift dx would push off screen into a recycle queue,
 * adds adapter views on both sides to cover the width, and places them. The children hold the
 * adapter positions strictly between mLeftViewIndex and mRightViewIndex, and mMaxX becomes known
 * once the last item has been placed.
 */
package com.iflytek.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.iflytek.common.ResourceIds;

import java.util.LinkedList;
import java.util.Queue;

/**
 * An AdapterView that lays its items out in one horizontal row and scrolls and flings them
 * sideways. Items are created from the adapter only while they are on screen; views that leave
 * the screen are handed back to the adapter for reuse. A divider drawable
 * (android:divider, phone_show_dividerWidth) may separate the items, and android:fadingEdgeLength
 * with android:requiresFadingEdge="horizontal" fades the edges.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    /** Value of the horizontal flag of android:requiresFadingEdge. */
    private static final int FADING_EDGE_HORIZONTAL = 0x1000;

    private ListAdapter mAdapter;
    /** Adapter position of the item just left of the first child shown. */
    private int mLeftViewIndex = -1;
    /** Adapter position of the item just right of the last child shown. */
    private int mRightViewIndex = 0;
    /** Scroll offset of the content, in pixels from its left edge. */
    private int mCurrentX;
    /** Scroll offset to reach in the next layout pass. */
    private int mNextX;
    /** Largest scroll offset; unknown (MAX_VALUE) until the last item has been laid out. */
    private int mMaxX = Integer.MAX_VALUE;
    /** Left edge, relative to this view, of the first child shown. */
    private int mDisplayOffset = 0;
    private Scroller mScroller;
    private GestureDetector mGesture;
    /**
     * Views taken off screen, passed back to mAdapter.getView as convertView; onMeasure also
     * borrows one and returns it.
     */
    private Queue<View> mRemovedViewQueue = new LinkedList<View>();
    /**
     * Set by the data observer under the view's lock and read and cleared by the synchronized
     * onLayout.
     */
    private boolean mDataChanged = false;
    private Drawable mDivider;
    /**
     * Gap in pixels between neighbouring items, used alike for placing, removing and adding
     * children so their sums agree; zero without a divider.
     */
    private int mDividerWidth;
    private final Rect mDividerBounds = new Rect();

    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A content change keeps the scroll offset (onLayout rebuilds in place), while
            // onInvalidated below goes back to the left start.
            synchronized (HorizontalListView.this) {
                mDataChanged = true;
            }
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            invalidate();
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, mOnGesture);
        // ViewGroups skip View.draw by default; clearing the flag lets the fading edges be
        // painted.
        setWillNotDraw(false);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    ResourceIds.Styleable.HorizontalListView);
            Drawable divider = a.getDrawable(ResourceIds.Styleable.HorizontalListView_android_divider);
            int dividerWidth = a.getDimensionPixelSize(
                    ResourceIds.Styleable.HorizontalListView_phone_show_dividerWidth, 0);
            if (divider != null) {
                // setDivider must come before the width check, because it overwrites mDividerWidth
                // with the drawable's intrinsic width; a nonzero phone_show_dividerWidth then
                // wins.
                setDivider(divider);
            }
            if (dividerWidth != 0) {
                mDividerWidth = dividerWidth;
            }
            int fadingEdgeLength = a.getDimensionPixelSize(
                    ResourceIds.Styleable.HorizontalListView_android_fadingEdgeLength, -1);
            if (fadingEdgeLength >= 0) {
                setFadingEdgeLength(fadingEdgeLength);
            }
            int requiresFadingEdge = a.getInt(
                    ResourceIds.Styleable.HorizontalListView_android_requiresFadingEdge, 0);
            setHorizontalFadingEdgeEnabled((requiresFadingEdge & FADING_EDGE_HORIZONTAL) != 0);
            a.recycle();
        }
    }

    /**
     * Resets only the scroll state; callers remove the children themselves.
     */
    private synchronized void initView() {
        mLeftViewIndex = -1;
        mRightViewIndex = 0;
        mDisplayOffset = 0;
        mCurrentX = 0;
        mNextX = 0;
        mMaxX = Integer.MAX_VALUE;
    }

    /**
     * Sets the drawable drawn between items; its intrinsic width is the gap unless a divider
     * width was given.
     */
    private void setDivider(Drawable divider) {
        mDivider = divider;
        // A drawable without intrinsic width (negative value) counts as a zero gap.
        mDividerWidth = divider.getIntrinsicWidth() > 0 ? divider.getIntrinsicWidth() : 0;
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Shows the adapter's items, starting again at the left edge.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // Unregistering first stops the old adapter from flagging changes on this view.
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        reset();
    }

    private synchronized void reset() {
        initView();
        removeAllViewsInLayout();
        // Queued views came from the previous adapter and must not reach the new one as
        // convertView.
        mRemovedViewQueue.clear();
        requestLayout();
    }

    /**
     * This list keeps no selection, so there is no selected view.
     */
    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * This list keeps no selection; the call does nothing.
     */
    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without a fixed height the row is as tall as its first item.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null
                && mAdapter.getCount() > 0) {
            // Borrows a recycled view and offers it back at 341, so fillListRight can reuse it.
            View child = mAdapter.getView(0, mRemovedViewQueue.poll(), this);
            measureChild(child, heightMeasureSpec);
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            mRemovedViewQueue.offer(child);
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    private void measureChild(View child, int parentHeightSpec) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            child.setLayoutParams(params);
        }
        // An explicit width such as 120 is kept exactly; WRAP_CONTENT and MATCH_PARENT are
        // negative, so the item takes its natural width, and MATCH_PARENT does not fill the row.
        int widthSpec = params.width > 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = ViewGroup.getChildMeasureSpec(parentHeightSpec,
                getPaddingTop() + getPaddingBottom(), params.height);
        child.measure(widthSpec, heightSpec);
    }

    private void addAndMeasureChild(final View child, int viewPos) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Passing true keeps this add from requesting another layout, since it runs inside
        // onLayout.
        addViewInLayout(child, viewPos, params, true);
        // Measured against this view's exact height, less padding, so MATCH_PARENT items fill the
        // row's height.
        measureChild(child, MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        if (mDataChanged) {
            // Rebuild every child from the adapter, keeping the scroll offset.
            int oldCurrentX = mCurrentX;
            // initView sets mCurrentX to 0; restoring the old offset as mNextX makes dx equal
            // minus that offset, so the rebuild from position 0 lands at the same scroll position.
            initView();
            removeAllViewsInLayout();
            mNextX = oldCurrentX;
            mDataChanged = false;
        }
        if (mScroller.computeScrollOffset()) {
            mNextX = mScroller.getCurrX();
        }
        // Clamping stops a fling at either end; while mMaxX is still MAX_VALUE only the left bound
        // applies.
        if (mNextX <= 0) {
            mNextX = 0;
            mScroller.forceFinished(true);
        }
        if (mNextX >= mMaxX) {
            mNextX = mMaxX;
            mScroller.forceFinished(true);
        }
        // Example: mCurrentX 100 and mNextX 130 give dx -30, so every child moves 30 px left.
        int dx = mCurrentX - mNextX;
        // Removal runs before filling so the freed views can be reused at once, and positioning
        // comes last because it applies dx to mDisplayOffset.
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        mCurrentX = mNextX;
        // Keep laying out while a fling is running or the offset lies past the scroll range.
        if (!mScroller.isFinished() || mCurrentX > mMaxX) {
            // mMaxX can shrink during this pass when fillListRight reaches the last item, leaving
            // mCurrentX past it; the posted pass clamps it. Posting avoids requesting layout from
            // inside layout.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    private void fillList(final int dx) {
        int edge = 0;
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            edge = child.getRight() + mDividerWidth;
        } else {
            // With no children the row starts at the left padding; otherwise the next item goes
            // one divider right of the last child.
            edge = getPaddingLeft();
        }
        fillListRight(edge, dx);
        edge = 0;
        child = getChildAt(0);
        if (child != null) {
            edge = child.getLeft() - mDividerWidth;
        }
        // The edge stays 0 with no child, so nothing is added on the left unless dx is positive.
        fillListLeft(edge, dx);
    }

    private void fillListRight(int rightEdge, final int dx) {
        // Edges are tested after the shift dx: items are added until the next one would begin at
        // or past the right border, or the adapter ends.
        while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
            View child = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);
            addAndMeasureChild(child, -1);
            rightEdge += child.getMeasuredWidth();
            if (mRightViewIndex == mAdapter.getCount() - 1) {
                // The last item is placed: now the scroll range is known.
                mMaxX = mCurrentX + rightEdge + getPaddingRight() - getWidth();
            } else {
                // No divider follows the last item, so it is not counted into the range.
                rightEdge += mDividerWidth;
            }
            if (mMaxX < 0) {
                mMaxX = 0;
            }
            mRightViewIndex++;
        }
    }

    private void fillListLeft(int leftEdge, final int dx) {
        // Adds items until the shifted left edge reaches 0 or position 0 has been added.
        while (leftEdge + dx > 0 && mLeftViewIndex >= 0) {
            View child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth() + mDividerWidth;
            mLeftViewIndex--;
            // The new first child sits width plus divider further left: width 80 and divider 4
            // move the offset from 0 to -84.
            mDisplayOffset -= child.getMeasuredWidth() + mDividerWidth;
        }
    }

    private void removeNonVisibleItems(final int dx) {
        View child = getChildAt(0);
        // A child goes when its right edge after the shift is at or left of 0; mDisplayOffset
        // grows by the same step positionItems uses, so the remaining children keep their places.
        while (child != null && child.getRight() + dx <= 0) {
            mDisplayOffset += child.getMeasuredWidth() + mDividerWidth;
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            mLeftViewIndex++;
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        while (child != null && child.getLeft() + dx >= getWidth()) {
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            // Decrementing lets fillListRight create this position again when it scrolls back into
            // view.
            mRightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(final int dx) {
        if (getChildCount() > 0) {
            // The shift is applied to the stored offset, then children are laid left to right from
            // the top padding, one divider apart, at their measured sizes.
            mDisplayOffset += dx;
            int left = mDisplayOffset + getPaddingLeft();
            int top = getPaddingTop();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, top, left + childWidth, top + child.getMeasuredHeight());
                left += childWidth + mDividerWidth;
            }
        }
    }

    /**
     * Draws the divider in the gap right of every child but the last item.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDivider == null || mDividerWidth <= 0) {
            return;
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Children are positions mLeftViewIndex + 1 + i; with 5 items and mLeftViewIndex 1, i
            // = 2 is position 4, the last item, so no divider follows it.
            if (mLeftViewIndex + 1 + i >= mAdapter.getCount() - 1) {
                break;
            }
            View child = getChildAt(i);
            mDividerBounds.set(child.getRight(), getPaddingTop(), child.getRight() + mDividerWidth,
                    getHeight() - getPaddingBottom());
            mDivider.setBounds(mDividerBounds);
            mDivider.draw(canvas);
        }
    }

    @Override
    protected float getLeftFadingEdgeStrength() {
        // Full left fade once scrolled away from the start; the right edge fades while mCurrentX <
        // mMaxX, including while mMaxX is still unknown.
        return mCurrentX > 0 ? 1.0f : 0.0f;
    }

    @Override
    protected float getRightFadingEdgeStrength() {
        return mCurrentX < mMaxX ? 1.0f : 0.0f;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first, so item clicks work, and the gesture detector still sees
        // every event.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= mGesture.onTouchEvent(ev);
        return handled;
    }

    private boolean onFling(float velocityX) {
        synchronized (HorizontalListView.this) {
            // Velocity is negated because a leftward swipe, with negative velocity, must raise the
            // offset; the fling runs within 0..mMaxX from mNextX.
            mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
        }
        requestLayout();
        return true;
    }

    private boolean onDown() {
        // A touch stops a running fling; returning true marks the down event handled so the later
        // move events arrive.
        mScroller.forceFinished(true);
        return true;
    }

    private final GestureDetector.OnGestureListener mOnGesture =
            new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return HorizontalListView.this.onDown();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return HorizontalListView.this.onFling(velocityX);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            synchronized (HorizontalListView.this) {
                // distanceX is positive when the finger moves left, so the offset grows; onLayout
                // clamps it.
                mNextX += (int) distanceX;
            }
            requestLayout();
            return true;
        }

        /**
         * A tap on an item reports it to the item click listener.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Rect viewRect = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.getHitRect(viewRect);
                if (viewRect.contains((int) e.getX(), (int) e.getY())) {
                    // Example: mLeftViewIndex 4 and the third child (i = 2) give adapter position
                    // 7.
                    int position = mLeftViewIndex + 1 + i;
                    performItemClick(child, position, mAdapter.getItemId(position));
                    break;
                }
            }
            return true;
        }
    };
}
