/*
 * Lets the user pick a ring to go with the screen, returns it to the caller, and can play a
 * preview of any entry first. On creation it builds a SelectMusicPresenter and asks for the first
 * page. The presenter reports back through SelectMusicView: a loading view, an empty or error
 * layout, the first page, or appended pages. Scrolling to the end calls requestNext. A play tap
 * starts playback through PSPlayerHelper and tells the adapter which row is playing, while the
 * base class's player callbacks rebind that row. A confirm tap puts the chosen item in the result
 * intent and finishes the screen.
 */
package com.iflytek.phoneshow.music;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.iflytek.common.util.ArrayUtil;
import com.iflytek.kystatistic.AnalyseEventPlatformManager;
import com.iflytek.phoneshow.PhoneShowMusicBaseActivity;
import com.iflytek.phoneshow.module.res.ring.SmartCallRingInfo;
import com.iflytek.phoneshow.player.helper.PSPlayerHelper;
import com.iflytek.phoneshow.player.helper.view.PhoneShowPlayButton;
import com.iflytek.phresanduser.R;
import com.jcodecraeer.xrecyclerview.DividerItemDecoration;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.sina.weibo.sdk.utils.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取音乐界面
 *
 */
public class SelectMusicActivity extends PhoneShowMusicBaseActivity implements View.OnClickListener,
        MusicAdapter.MusicItemClick, SelectMusicView, XRecyclerView.LoadingListener {
    private XRecyclerView mRecyclerView;
    private RecyclerView.ItemDecoration mDecoration;
    private MusicAdapter mAdapter;
    /**
     * The first setData hands this list to the adapter. appendData then adds to it in place.
     */
    private List<SmartCallRingInfo> mData = new ArrayList<>();
    /**
     * The row that last started playing. It is rebound on the next successful play so its button
     * goes back to the idle icon.
     */
    private int lastPlayindex = -1;
    private int curPlayIndex = -1;
    private View mEmptyLayout,loadingView,backBtn;
    private ViewStub mStub;
    private TextView mEmptyTip,mEmptyBtn,titleText;
    private SelectMusicPresenter mPresenter;
    /**
     * Used as the request code. The caller gets the picked item under RING_INFO with RESULT_OK.
     */
    public static final int SELECT_MUSIC_OK = 101;
    public static final String RING_INFO = "ring_info";
    public static void startActivityForResult(Activity activity) {
        Intent in = new Intent(activity, SelectMusicActivity.class);
        activity.startActivityForResult(in, SELECT_MUSIC_OK);
    }

    /**
     * A ViewStub can be inflated only once, so the layout is kept after the first call and later
     * calls only make it visible again. The loading view is hidden in both cases so the two never
     * overlap.
     */
    private void initStub() {
        if (mEmptyLayout == null) {
            mEmptyLayout = mStub.inflate();
            mEmptyLayout.setVisibility(View.VISIBLE);
            mEmptyBtn = (TextView) mEmptyLayout.findViewById(R.id.go_home);
            mEmptyTip = (TextView) mEmptyLayout.findViewById(R.id.empty_tip);

        } else {
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void invisibleStub() {
        if (mEmptyLayout != null && mEmptyLayout.getVisibility() == View.VISIBLE) {
            mEmptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels both presenter requests so no response reaches this finished screen. Then it
        // pauses any preview still playing, and any exception from the player is ignored.
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.destory();
        }
        try {
            PSPlayerHelper.getInstance();
            PSPlayerHelper.getPlayer().pause();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStreamPlayComplete() {
        PSPlayerHelper.getInstance().onStreamPlayComplete();
    }

    @Override
    public void onClick(View v) {
        // The empty layout gets this listener only on the failure path, where a tap retries the
        // first page. The no-data path sets its own listener, which finishes the screen.
        if (v == mEmptyLayout) {
            mPresenter.requestFisrt();
        } else if (v == backBtn){
            finish();
        }
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        mPresenter = new SelectMusicPresenter(this, this);
        // requestFisrt calls beforDownloadList at once, and that touches loadingView. The views
        // must already be looked up when this line runs.
        mPresenter.requestFisrt();
    }

    @Override
    protected String getCurLoc() {
        // mLocN is also passed to logEvent from playMusic and ensure.
        mLocN = "选择配乐";
        return "2011";
    }

    @Override
    protected int onGetLayoutId() {
        return R.layout.phoneshow_activity_select_music;
    }

    @Override
    protected void findViewById() {
        mRecyclerView = (XRecyclerView) findViewById(R.id.recyclerView);
        loadingView = findViewById(R.id.loadingView);
        mStub = (ViewStub) findViewById(R.id.empty_stub);
        backBtn = findViewById(R.id.back);
        titleText = (TextView) findViewById(R.id.title);
        backBtn.setOnClickListener(this);
        titleText.setText("选一首应景的铃声配乐");
    }

    @Override
    protected void onInitViews() {
        mDecoration = new DividerItemDecoration(this);
        mRecyclerView.addItemDecoration(mDecoration);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        // With loading more enabled, XRecyclerView calls onLoadMore when the list is scrolled to
        // its end.
        mRecyclerView.setLoadingMoreEnabled(true);
        mRecyclerView.setLoadingListener(this);
    }

    @Override
    public void onLoadMore() {
        // requestNext returns false when no page request was started. Only in that case is
        // setNoMore() called here.
        if (!mPresenter.requestNext()) {
            mRecyclerView.setNoMore();
        }
    }

    @Override
    public void setData(List<SmartCallRingInfo> data, boolean hasMore) {
        // The presenter passes null for the no-data result of the first request. That shows an
        // empty message whose button finishes the screen.
        if (data == null) {
            initStub();
            if (mEmptyLayout != null) {
                mEmptyTip.setText(R.string.no_music_list);
                mEmptyBtn.setText(R.string.ok);
                mEmptyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }
        } else {
            loadingView.setVisibility(View.GONE);
            mData = data;
            // The first page builds the adapter. A later refresh only tells the existing adapter
            // to rebind.
            if (mAdapter == null) {
                mAdapter = new MusicAdapter(this, mData, this);
                mRecyclerView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void beforDownloadList() {
        loadingView.setVisibility(View.VISIBLE);
        invisibleStub();
    }

    @Override
    public void finishActivity(SmartCallRingInfo info) {
        Intent in = new Intent();
        in.putExtra(RING_INFO, info);
        setResult(RESULT_OK, in);
        finish();
    }

    /**
     * With no rows, the error text and a retry layout replace the list, and a click re-runs the
     * first request. With rows already shown, only append failures reach the recycler:
     * loadMoreComplete(0) when the network is up, loadMoreComplete(-1) when it is not. A failed
     * refresh over existing rows changes nothing.
     */
    @Override
    public void onRequestFail(boolean isAppend, String errMsg) {
        if (ArrayUtil.isEmpty(mData)) {
            initStub();
            mEmptyLayout.setOnClickListener(this);
            mEmptyTip.setText(errMsg);
            mEmptyBtn.setText("重试一下");
        } else {
            if (isAppend) {
                if (NetworkHelper.isNetworkAvailable(this)) {
                    mRecyclerView.loadMoreComplete(0);
                } else {
                    mRecyclerView.loadMoreComplete(-1);
                }
            }
        }
    }

    @Override
    public void appendData(List<SmartCallRingInfo> data, boolean hasMore) {
        // mAdapter is already set here. Pages are requested only after a successful first page,
        // and that same response creates the adapter through setData. An empty or null page stops
        // paging through setNoMore.
        if (ArrayUtil.isNotEmpty(data)) {
            mData.addAll(data);
            mAdapter.notifyDataSetChanged();
            mRecyclerView.loadMoreComplete(1);
            if (!hasMore) {
                mRecyclerView.setNoMore();
            }
        } else {
            mRecyclerView.loadMoreComplete(1);
            mRecyclerView.setNoMore();
        }
    }

    @Override
    protected void onPlayerStarted() {
        super.onPlayerStarted();
        if (mAdapter != null) {
            // Rebinding the marked row lets updateUI switch its button between progress and the
            // play icon.
            curPlayIndex = mAdapter.getCurPlayIndex();
            mAdapter.notifyItemChanged(curPlayIndex);
        }
    }

    @Override
    protected void onPlayerStopped() {
        super.onPlayerStopped();
        if (mAdapter != null) {
            curPlayIndex = mAdapter.getCurPlayIndex();
            mAdapter.notifyItemChanged(curPlayIndex);
        }
    }

    @Override
    protected void onPlayerError(String errMsg) {
        super.onPlayerError(errMsg);
        if (mAdapter != null) {
            // The whole list is rebound because this class does not track which row failed.
            mAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void playMusic(View view, int position) {
        SmartCallRingInfo info = mData.get(position);
        // Only a return of 1 counts as started. Any other value leaves the playing index and the
        // previous row as they were.
        int success = PSPlayerHelper.getInstance().play(info, (PhoneShowPlayButton) view);
        if (success == 1) {
            if (info != null) {
                AnalyseEventPlatformManager.logEvent(view.getContext(), mLoc, null, mLocN, null,
                        info.id, "10", "48", 0, null);
                // notifyItemChanged only schedules the rebind, which runs after setPlayingIndex
                // below. For example, if row 2 was playing and row 5 is tapped, row 2 rebinds with
                // mPlayingIndex 5 and shows the play icon.
                if (lastPlayindex!= -1) {
                    mAdapter.notifyItemChanged(lastPlayindex);
                }
                lastPlayindex = position;
                mAdapter.setPlayItem(mData.get(position));
                // The new row is not rebound here. onPlayerStarted rebinds it once the player
                // reports a start.
                mAdapter.setPlayingIndex(position);
            }
        }
    }

    @Override
    public void ensure(View view, int position) {
        // Logs the pick and returns it. A null entry is ignored and the screen stays open.
        SmartCallRingInfo info = mData.get(position);
        if (info != null) {
            AnalyseEventPlatformManager.logEvent(view.getContext(), mLoc, null, mLocN, null,
                    info.id, "10", "49", 0, null);
            finishActivity(info);
        }
    }
}
