/*
 * Base page transformer that resets every view property on each pager callback, pins the page in
 * place, and then lets a subclass apply its own effect through transformView. When a listener is
 * set, it records the first two positions a page reports while on screen to infer the swipe
 * direction and fire the prepare callbacks. It then reports disappear and appear events at
 * positions ±1 and 0, and clears its history once both have occurred.
 */
package com.daimajia.slider.library.transform;

import android.view.View;

import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.daimajia.slider.library.Animations.BaseAnimationInterface;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.animation.AnimatorProxy;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseTransformer implements ViewPagerEx.PageTransformer {

    /**
     * Per view, the first two positions seen while the page is partly on screen; a list already
     * holding two entries blocks further recording.
     */
    private HashMap<View,ArrayList<Float>> positionHistory = new HashMap<>();
    public BaseAnimationInterface listener;
    /**
     * Together with nextAppeared, marks the end of one transition so the history can be cleared
     * for the next swipe.
     */
    boolean currentGone;
    boolean nextAppeared;

    @Override
    public final void transformPage(View view, float position) {

        // Resets all transforms first so each subclass starts from a neutral view no matter what
        // the previous frame set.
        float width = view.getWidth();

        if(AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(view).setRotationX(0);
        } else {
            view.setRotationX(0);
        }
        ViewHelper.setRotationY(view,0);
        ViewHelper.setRotation(view,0);
        ViewHelper.setScaleX(view,1);
        ViewHelper.setScaleY(view,1);
        ViewHelper.setPivotX(view,0);
        ViewHelper.setPivotY(view,0);
        if(AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(view).setTranslationY(0);
        } else {
            view.setTranslationY(0);
        }

        // Cancels the pager's own scroll offset, so the page stays put: width 400 at position 0.5
        // gives translationX -200. Reversed transformers leave it at 0.
        ViewHelper.setTranslationX(view,isReversed() ? 0 : (-width * position));
        // Hides pages that are fully off screen, at position -1 or below and 1 or above.
        ViewHelper.setAlpha(view, position <= -1f || position >= 1f ? 0 : 1);

        if (listener != null && (!positionHistory.containsKey(view) || positionHistory.get(view).size() == 1)) {
            if (position > -1f && position < 1f) {
                if (positionHistory.get(view) == null) {
                    positionHistory.put(view, new ArrayList<Float>());
                }
                positionHistory.get(view).add(position);
                // Direction comes from the first position and the step to the second. For example,
                // 0.3 then 0.2 gives first 0.3 and step -0.1, which lies in (-1, 0), so the next
                // item is about to show.
                if (positionHistory.get(view).size() == 2) {
                    float first = positionHistory.get(view).get(0);
                    float second = positionHistory.get(view).get(1) - positionHistory.get(view).get(0);
                    if (first > 0) {
                        if (second > -1 && second < 0) {
                            listener.onPrepareNextItemShowInScreen(view);
                        } else {
                            listener.onPrepareCurrentItemLeaveScreen(view);
                        }
                    } else {
                        if (second > -1 && second < 0) {

                            listener.onPrepareCurrentItemLeaveScreen(view);
                        } else {
                            listener.onPrepareNextItemShowInScreen(view);
                        }
                    }
                }
            }
        }
        transformView(view,position);
        if(listener != null) {
            // These are exact float comparisons, so the events fire only when the pager reports
            // exactly ±1 or 0.
            if (position == -1 || position == 1) {
                listener.onCurrentItemDisappear(view);
                currentGone = true;
            } else if (position == 0) {
                listener.onNextItemAppear(view);
                nextAppeared = true;
            }
            if(currentGone && nextAppeared) {
                positionHistory.clear();
                currentGone = false;
                nextAppeared = false;
            }
        }

    }

    protected abstract void transformView(View view, float position);

    protected boolean isReversed(){
        return false;
    }

}
