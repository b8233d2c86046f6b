/*
 * Compound play button that shows at most one of three indicators at a time: a status icon, an
 * indeterminate loading spinner, or a circular progress ring. Each constructor calls initView,
 * which inflates the layout once and registers the button as the ring's progress provider. The
 * ring then pulls current and total playback time back through getCurProgressInMilli and
 * getMaxProgressInMilli, which read the shared player from PSPlayerHelper. Callers switch states
 * with setPlayStatusIcon, showLoading, startProAnim and stopProAnim. Each hides the other
 * indicators, and every one except startProAnim also stops the ring's animator.
 */
package com.iflytek.phoneshow.player.helper.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.iflytek.phoneshow.player.helper.PSPlayerHelper;
import com.iflytek.phoneshow.player.helper.Service.PSPlayerService;
import com.iflytek.phresanduser.R;
import com.iflytek.views.PhoneShowCircleProgress;

/**
 * 播放按钮，
 * 支持显示播放状态图标、loading和圆形播放进度
 */
public class PhoneShowPlayButton extends RelativeLayout implements PhoneShowCircleProgress.ProgressProvider{

    /**
     * Indicator views taken from the inflated layout. They stay null if inflation throws, and
     * setPlayStatusIcon and showLoading tolerate that through their null checks.
     */
    private ImageView mIcon;
    private ProgressBar mBar;
    private PhoneShowCircleProgress mCircleProgress;

    /**
     * Kept for setLoadingRes, which loads the spinner drawable from its resources.
     */
    private Context mContext;
    public PhoneShowPlayButton(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public PhoneShowPlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PhoneShowPlayButton(Context context){
        super(context);
        initView(context);
    }
    
    /**
     * 初始化view
     */
    private void initView(Context context){
        mContext = context;
        try{
            LayoutInflater inflater = LayoutInflater.from(context);
            if(inflater != null){
                // Inflated without a root and then added as a single child, so the icon, spinner
                // and ring sit inside that inflated view rather than directly in this layout.
                View view = inflater.inflate(R.layout.phoneshow_res_playbutton, null , false);
                mIcon = (ImageView) view.findViewById(R.id.icon);
                mBar = (ProgressBar) view.findViewById(R.id.loadingbar);
                //初始时不显示loading
                mBar.setVisibility(View.INVISIBLE);
                //添加播放进度的roundBar
                mCircleProgress = (PhoneShowCircleProgress)view.findViewById(R.id.roundbar);
                // Registering this button as provider is what lets the ring read playback time
                // from the player; the ring stays hidden until startProAnim.
                mCircleProgress.setProvider(this);
                mCircleProgress.setVisibility(View.INVISIBLE);
                addView(view);
                
            }
        }catch(Exception e){
            // A failure while inflating is only logged, which leaves the fields null and the
            // button empty.
            e.printStackTrace();
        }
    }

    /**
     * 设置图标、进度圈和loading的大小
     */
    public void setContentSize(int wh){
        // Each cast requires the view's parent in the inflated layout to be a RelativeLayout, or
        // it throws ClassCastException. All three views get the same square size; for example 48
        // gives each a 48 by 48 box.
        RelativeLayout.LayoutParams param = (LayoutParams) mIcon.getLayoutParams();
        param.height = wh;
        param.width = wh;
        mIcon.setLayoutParams(param);

        RelativeLayout.LayoutParams param2 = (LayoutParams) mCircleProgress.getLayoutParams();
        
        param2.height = wh;
        param2.width = wh;
        mCircleProgress.setLayoutParams(param2);

        RelativeLayout.LayoutParams param3 = (LayoutParams) mBar.getLayoutParams();
        param3.height = wh;
        param3.width = wh;
        mBar.setLayoutParams(param3);
    }

    /**
     * 设置播放状态的默认图片
     */
    public void setPlayStatusIcon(int id){
        // A negative id leaves the icon as it was, but the spinner and ring are still hidden, so
        // setPlayStatusIcon(-1) only clears the other two states.
        if(mIcon != null && id >= 0){
            mIcon.setBackgroundResource(id);
            mIcon.setVisibility(View.VISIBLE);
        }
        if(mBar != null){
            mBar.setVisibility(View.INVISIBLE);
        }
        if(mCircleProgress != null){
            // The ring's animator is stopped as well as hidden, so leaving the progress state ends
            // its animation.
            mCircleProgress.animator.stopAnimation();
            mCircleProgress.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * 显示加载过程
     */
    public void showLoading(){
        if(mIcon != null)
            mIcon.setVisibility(View.INVISIBLE);
        if(mBar != null)
            mBar.setVisibility(View.VISIBLE);
        if(mCircleProgress != null){
            mCircleProgress.animator.stopAnimation();
            mCircleProgress.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Must be called after inflation succeeded, since mBar is used here without a null check.
     */
    public void setLoadingRes(int id){
        Drawable d = mContext.getResources().getDrawable(id);
        mBar.setIndeterminateDrawable(d);
    }
    
    /**
     * 设置暂停时的背景
     */
    public void setPauseBgImg(int resId){
        // Sets the ring view's own background, so it is only seen while the ring is visible, that
        // is, after startProAnim.
        if(null != mCircleProgress){
            mCircleProgress.setBackgroundResource(resId);
        }
    }
    /**
     * 停止动画，
     * 这里已经处理了播放，loading等一系列ui效果
     */
    public void stopProAnim(){
        // Returns to the icon state. mIcon and mBar are used without null checks, so this needs a
        // successful inflation.
        mIcon.setVisibility(View.VISIBLE);
        mBar.setVisibility(View.INVISIBLE);
        if(mCircleProgress != null){
            mCircleProgress.setVisibility(View.INVISIBLE);
            mCircleProgress.animator.stopAnimation();
        }
    }
    
    /**
     * 启动圆圈进度的动画
     * 这里已经处理了播放，loading等一系列ui效果
     */
    public void startProAnim(int totalTime){
        mIcon.setVisibility(View.INVISIBLE);
        mBar.setVisibility(View.INVISIBLE);
        if(mCircleProgress != null){
            mCircleProgress.setVisibility(View.VISIBLE);
            // The running check makes repeated calls harmless: a call during an animation only
            // makes the ring visible and does not restart it with the new totalTime.
            if(!mCircleProgress.animator.running)
                mCircleProgress.animator.startAnimation(totalTime);
        }
        
    }
    

    @Override
    public int getCurProgressInMilli() {
        //获取当前播放进度，以毫秒为单位
        int time = 0;
        // Called by the ring through the provider interface; when there is no player, the position
        // is reported as 0.
        PSPlayerService playerService = PSPlayerHelper.getPlayer();
        if(playerService != null){
            time = playerService.getCurrentTime();
        }
        return time;
    }

    @Override
    public int getMaxProgressInMilli() {
        int totalTime = 0;
        //获取当前播放进度的最大值
        PSPlayerService playerService = PSPlayerHelper.getPlayer();
        if(playerService != null){
            // Total length from the player; 0 when there is no player, and the ring receives that
            // as its maximum.
            totalTime = playerService.getDuration();
        }
        return totalTime;
    }

}
