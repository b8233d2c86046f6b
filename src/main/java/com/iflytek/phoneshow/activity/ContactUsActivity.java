/*
 * Shows a contact screen whose back button closes it and whose two entries hand off to
 * JumpThirdTools, one opening a WX search and one joining a QQ group by key. findViewById must run
 * before onInitViews, because onInitViews reads every field it fills. onInitViews then hides the
 * right button, sets the title and registers this activity as the one click listener for all three
 * views.
 */
package com.iflytek.phoneshow.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.iflytek.phoneshow.PhoneShowBaseActivity;
import com.iflytek.phoneshow.app.R;
import com.iflytek.phoneshow.utils.JumpThirdTools;

/**
 * 联系我们
 */

public class ContactUsActivity extends PhoneShowBaseActivity implements View.OnClickListener {

    private View jumpWX;
    private View jumpQQ;
    private View backBtn;
    private TextView titleView;
    private View rightBtn;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this launch work from a Context that is not an Activity, such as
     * an application or service context.
     */
    public static void startActivity(Context ctx) {
        Intent intent = new Intent();
        intent.setClass(ctx, ContactUsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    @Override
    protected String getCurLoc() {
        return null;
    }

    @Override
    protected int onGetLayoutId() {
        return R.layout.phoneshow_activity_contact_us;
    }

    @Override
    protected void findViewById() {
        // Sets the same layout that onGetLayoutId returns, before the lookups below, so they
        // resolve views inside it.
        setContentView(R.layout.phoneshow_activity_contact_us);

        jumpWX = findViewById(R.id.jumpWX);
        jumpQQ = findViewById(R.id.jumpQQ);
        backBtn = findViewById(R.id.backBtn);
        titleView = (TextView) findViewById(R.id.titleView);
        rightBtn = findViewById(R.id.rightBtn);

    }

    @Override
    protected void onInitViews() {
        rightBtn.setVisibility(View.GONE);
        titleView.setText(R.string.contact_us);
        backBtn.setOnClickListener(this);
        jumpQQ.setOnClickListener(this);
        jumpWX.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves all three views, so the action is chosen by view id.
        int i = v.getId();
        if (i == R.id.backBtn) {
            finish();

        } else if (i == R.id.jumpWX) {
            JumpThirdTools.jumpToWxSearch(ContactUsActivity.this);

        } else if (i == R.id.jumpQQ) {
            JumpThirdTools.joinQQGroup("YOUR_QQ_GROUP_KEY", this);

        }
    }

}
