package com.iflytek.phoneshow.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iflytek.libphoneshowcore.R;
import com.iflytek.phoneshow.BizBaseFragment;

/**
 * First and last page of the permission guide (PermissionActivity1). The first page tells the
 * user to go through the steps below it; the last one closes the guide and has a button that
 * takes the user back to the first page.
 */
public class PermissionFragmentTip extends BizBaseFragment {

    private int position;

    private int pagerCount;

    private View.OnClickListener mOnClickListener;

    private TextView mTitle;

    private TextView mDes;

    private TextView mBtn;

    /**
     * Sets the page's place in the guide and the listener of the last page's button. Call it
     * before the fragment is attached.
     *
     * @param position   index of this page in the pager
     * @param listener   run when the user taps the last page's button
     * @param pagerCount number of pages in the pager
     */
    public PermissionFragmentTip setData(int position, View.OnClickListener listener, int pagerCount) {
        this.position = position;
        this.mOnClickListener = listener;
        this.pagerCount = pagerCount;
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putInt("pagerCount", pagerCount);
        setArguments(bundle);
        return this;
    }

    /**
     * A page that the system re-creates (the phone turned) gets its place back from the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt("position");
        pagerCount = getArguments().getInt("pagerCount");
    }

    @Override
    protected int onGetLayoutId() {
        return R.layout.phoneshow_permission_fragment_tip;
    }

    @Override
    protected void onInit1Views() {
        mTitle = findViewById(R.id.permissionTipTitle);
        mDes = findViewById(R.id.permissionTipDes);
        mBtn = findViewById(R.id.permissionTipBtn);
    }

    @Override
    protected void onInit2Params() {
        if (position == pagerCount - 1) {
            mTitle.setText("设置完成");
            mDes.setText("开启以上权限后，来电时就能正常显示来电秀了");
            mBtn.setText("再看一遍");
            mBtn.setVisibility(View.VISIBLE);
        } else {
            mTitle.setText("来电秀显示助手");
            mDes.setText("部分手机需要开启以下权限，来电秀才能正常显示\n向上滑动，一步步开启");
            mBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onInit3Listeners() {
        mBtn.setOnClickListener(mOnClickListener);
    }
}
