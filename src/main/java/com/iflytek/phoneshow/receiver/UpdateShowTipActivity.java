/*
 * Shows a small dialog-style screen with a message and one or two buttons, configured entirely
 * from intent extras that startTipActivity writes under the KEY_ constants. onInitViews reads
 * those extras and chooses a layout: one button for the storage tips, two otherwise. For the
 * network-switch type it also registers MyBR, so an outside broadcast can close the screen. Clicks
 * are routed by actType: the network-switch type answers with a cancel or ok broadcast, while the
 * space-related types simply close. The receiver registered in onInitViews is released again in
 * onDestroy.
 */
package com.iflytek.phoneshow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.iflytek.helper.BroadcastUtils;
import com.iflytek.phoneshow.PhoneShowBaseActivity;
import com.iflytek.phresanduser.R;

public class UpdateShowTipActivity extends PhoneShowBaseActivity implements View.OnClickListener
{
    /** 无操作*/
    public final static int ACT_TYPE_NONE = 0;
    /** 空间不足提示*/
    public final static int ACT_TYPE_WARNNING_SPACE = 1;
    /** 空间不够更新用户的秀表情*/
    public final static int ACT_TYPE_SPACE_TOOSMALL = 2;
    /** 网络类型切换,询问用户*/
    public final static int ACT_TYPE_NETWORK_SWITCH = 3;
    /** 客户端处于运行状态时的空间警告*/
    public final static int ACT_TYPE_SPACE_WARNING_WHEN_CLIENT_RUNNING = 4;
    
    /** 操作类型 标记*/
    private static final String KEY_ACT_TYPE = "type";
    /** 提示消息标记*/
    private static final String KEY_MESSAGE = "msg";
    /** 左按钮标记*/
    private static final String KEY_LEFT_TEXT = "l.txt";
    /** 右按钮标记*/
    private static final String KEY_RIGHT_TEXT = "r.txt";
    
    /**
     * Only created for the network-switch type and null otherwise, which unRegisterReceiver relies
     * on to skip unregistering.
     */
    private MyBR myBR;
    private TextView msgTextView;
    private TextView leftView;
    private View sepView;
    private TextView rightView;
    /**
     * Read once from the launching intent in onInitViews, then used to pick the click handler and
     * to decide whether MyBR is registered.
     */
    private int actType;
    @Override
    protected int onGetLayoutId()
    {
        return R.layout.two_selection_dialog;
    }

    @Override
    protected void findViewById()
    {
        // onInitViews writes into these view fields, so they must already be bound when it runs.
        msgTextView = (TextView)findViewById(R.id.msg_text);
        leftView = (TextView)findViewById(R.id.left_btn);
        sepView = findViewById(R.id.sep);
        rightView = (TextView)findViewById(R.id.right_btn);
        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
    }

    @Override
    protected void onInitViews()
    {
        Intent intent = getIntent();
        // A missing extra falls back to ACT_TYPE_NONE. Three of the types set the inherited mLoc
        // to their own code; any other type leaves it unchanged.
        actType = intent.getIntExtra(KEY_ACT_TYPE, ACT_TYPE_NONE);
        if(actType == ACT_TYPE_NETWORK_SWITCH)
            mLoc = "4007";
        else if(actType == ACT_TYPE_WARNNING_SPACE)
            mLoc = "4008";
        else if(actType == ACT_TYPE_SPACE_TOOSMALL)
            mLoc = "4009";
        
        // Texts are applied as given, even when null; for one-button types the right text is set
        // but never visible.
        String msg = intent.getStringExtra(KEY_MESSAGE);
        String l = intent.getStringExtra(KEY_LEFT_TEXT);
        String r = intent.getStringExtra(KEY_RIGHT_TEXT);
        msgTextView.setText(msg);
        leftView.setText(l);
        rightView.setText(r);
        boolean oneTip = false;
        // These are the types that get a single button. The int actType widens for the comparison
        // with the long entries. For example, actType 2 matches and oneTip becomes true, while 3
        // (network switch) or any unlisted value falls through to the two-button layout.
        long[] types = new long[] {ACT_TYPE_SPACE_TOOSMALL, ACT_TYPE_WARNNING_SPACE, ACT_TYPE_SPACE_WARNING_WHEN_CLIENT_RUNNING};
        for(long type : types)
        {
            if(actType == type)
            {
                oneTip = true;
                break;
            }
        }
        
        if(oneTip)
        {
            // With the separator and right button gone, the left button takes the background
            // rounded on both corners instead of the left-only one used in the else branch.
            leftView.setBackgroundResource(R.drawable.psres_twosel_dlg_conor_4dp);
            sepView.setVisibility(View.GONE);
            rightView.setVisibility(View.GONE);
        }
        else
        {
            leftView.setBackgroundResource(R.drawable.psres_twosel_dlg_conor_4dp_left);
            sepView.setVisibility(View.VISIBLE);
            rightView.setVisibility(View.VISIBLE);
        }
        // Runs after actType is set, since registration depends on it.
        registerReceiver();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases the network-switch listener so it does not outlive the screen.
        unRegisterReceiver();
    }

    private void registerReceiver()
    {
        if(actType == ACT_TYPE_NETWORK_SWITCH)
        {
            myBR = new MyBR(this);
            BroadcastUtils.registerReceiver(this,
                    myBR, "download.cancel.ask.user");
        }
    }
    
    private void unRegisterReceiver()
    {
        if(myBR != null)
        {
            unregisterReceiver(myBR);
            // Cleared so that a repeated call does nothing.
            myBR = null;
        }
    }
    
    @Override
    public void onClick(View v)
    {
        // Types without a branch here, such as ACT_TYPE_NONE, ignore clicks.
        if(actType == ACT_TYPE_WARNNING_SPACE)
            onClickSpaceWarning(v);
        else if(actType == ACT_TYPE_SPACE_TOOSMALL)
            onClickSpaceTooSmall(v);
        else if(actType == ACT_TYPE_NETWORK_SWITCH)
            onClickNetworkSwitch(v);
        else if(actType == ACT_TYPE_SPACE_WARNING_WHEN_CLIENT_RUNNING)
            onClickSpaceWhenRunning(v);
    }
    
    /**
     * 点击内存不足的回调
     */
    private void onClickSpaceWarning(View v)
    {
        finish();
    }
    
    private void onClickSpaceTooSmall(View v)
    {
        finish();
    }
    
    /**
     * 网络切换
     */
    public void onClickNetworkSwitch(View v)
    {
        // The left button means cancel and the right means ok; each sends its choice as a
        // broadcast and then closes.
        if(v == leftView)
        {
            BroadcastUtils.sendBroadcast(this,
                    "download.user.select.cancel");
            finish();
        }
        else if(v == rightView)
        {
            BroadcastUtils.sendBroadcast(this,
                    "download.user.select.ok");
            finish();
        }
    }
    
    @Override
    public void finish()
    {
        super.finish();
        // Replaces the default closing animation with ani_none on every close path, including the
        // one triggered by MyBR.
        this.overridePendingTransition(R.anim.ani_none, R.anim.ani_none);
    }
    public void onClickSpaceWhenRunning(View v)
    {
        finish();
    }
    
    public static void startTipActivity(Context context, int actType, String message, String left, String right)
    {
        // A null context or a type outside the four listed, such as ACT_TYPE_NONE, is ignored
        // silently, so no screen is started.
        if(context != null)
        {
            boolean validType = false;
            long[] types = new long[] {ACT_TYPE_SPACE_TOOSMALL, ACT_TYPE_WARNNING_SPACE, ACT_TYPE_SPACE_WARNING_WHEN_CLIENT_RUNNING, ACT_TYPE_NETWORK_SWITCH};
            for(long type : types)
            {
                if(actType == type)
                {
                    validType = true;
                    break;
                }
            }
            
            if(validType)
            {
                Intent intent = new Intent(context, UpdateShowTipActivity.class);
                intent.putExtra(KEY_ACT_TYPE, actType);
                intent.putExtra(KEY_MESSAGE, message);
                intent.putExtra(KEY_LEFT_TEXT, left);
                intent.putExtra(KEY_RIGHT_TEXT, right);
                // NEW_TASK is required because callers may pass an application context rather than
                // an activity; SINGLE_TOP keeps a second copy from stacking when this screen is
                // already on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            }
        }
    }
    
    /**
     * Static nested class holding an explicit activity reference instead of an implicit outer one;
     * it closes the tip when the cancel-ask action arrives.
     */
    private static class MyBR extends BroadcastReceiver
    {
        public UpdateShowTipActivity activity;
        public MyBR(UpdateShowTipActivity activity)
        {
            this.activity = activity;
        }
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Checks that the intent carries an action before comparing it; any other action is
            // ignored.
            if(BroadcastUtils.hasAction(intent))
            {
                if("download.cancel.ask.user".equals(intent.getAction()))
                {
                    if(activity != null)
                        activity.finish();
                }
            }
        }
        
    }
}
