/*
 * Loads the ring list page by page and turns each HTTP response into SelectMusicView calls.
 * requestFisrt starts from page zero, and requestNext asks for the page after the last one stored
 * in mResult. Both send the same parameter object. onRequestResponse uses the request object to
 * tell a refresh from a page load, then reports either data or a message that depends on the error
 * kind.
 */
package com.iflytek.phoneshow.music;

import android.content.Context;

import com.iflytek.framework.http.BaseHttpRequest;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.phoneshow.model.SmartCallGetRequest;
import com.iflytek.phoneshow.model.SmartCallReqParamsUtils;
import com.iflytek.phoneshow.module.res.model.QRingListResult;
import com.iflytek.phoneshow.module.res.model.q_ringlist;
import com.iflytek.phoneshow.module.user.SIDManager;
import com.iflytek.phresanduser.R;
import com.sina.weibo.sdk.utils.NetworkHelper;

public class SelectMusicPresenter implements HttpRequestListener {
    private SelectMusicView musicView;
    private Context mContext;
    private QRingListResult mResult;
    private q_ringlist mParams;
    /**
     * Kept so that a response can be matched to the call that started it.
     */
    private SmartCallGetRequest mRefreshReq,mPageReq;
    public SelectMusicPresenter(Context context,SelectMusicView musicView) {
        this.musicView = musicView;
        mContext = context;
        mParams = new q_ringlist();
    }

    public void requestFisrt() {
        musicView.beforDownloadList();
        SmartCallReqParamsUtils.setCommonParams(mParams, mContext);
        // Resetting px makes this a first-page request even after paging has moved it forward.
        mParams.px = 0;
        mRefreshReq = new SmartCallGetRequest<>(SIDManager.getSID(mContext), this, mParams);
        mRefreshReq.startRequest(mContext);
    }

    public boolean requestNext() {
        boolean hasNext = false;
        // mResult is set only by a successful refresh, so before that this returns false and the
        // screen shows no more.
        if (mResult != null && mResult.hasMore()) {
            mParams.px = mResult.pindex + 1;
            mPageReq = new SmartCallGetRequest<>(SIDManager.getSID(mContext), this, mParams);
            mPageReq.startRequest(mContext);
            hasNext = true;
        }
        return hasNext;
    }

    @Override
    public void onRequestResponse(HttpResult hrst, int errorCode) {
        // A response that matches neither stored request, such as one that arrives after destory,
        // is dropped without a callback.
        BaseHttpRequest req = hrst.getHttpRequest();
        QRingListResult result = (QRingListResult) hrst;
        if (result != null) {
            if (req == mRefreshReq) {
                if (errorCode == 0) {
                    if (result.requestSuc()) {
                        musicView.setData(result.data, result.hasMore());
                        // Stored only after a successful refresh. requestNext reads its pindex and
                        // hasMore.
                        mResult = result;
                    } else if (result.retcode.equals("2000")) {
                        // A null list makes the screen show its no-data layout.
                        musicView.setData(null,false);
                    } else {
                        musicView.onRequestFail(false, result.retdesc);
                    }

                } else if (2 == errorCode) {
                    // Error code 2 gets a timeout message. Code 1 gets a retry message, or a
                    // check-the-network message when there is no connection. Any other non-zero
                    // code sends nothing.
                    musicView.onRequestFail(false, mContext.getString(R.string.network_time_out));
                } else if (1 == errorCode) {
                    if (NetworkHelper.isNetworkAvailable(mContext)) {
                        musicView.onRequestFail(false, mContext.getString(R.string.network_err_please_retry));
                    } else {
                        musicView.onRequestFail(false, mContext.getString(R.string.check_internet_and_reload));
                    }
                }
            } else if (req == mPageReq){
                if (errorCode == 0) {
                    if (result.requestSuc()) {
                        // Merging keeps mResult's page index and hasMore up to date for the next
                        // requestNext.
                        mResult.merge(result);
                        musicView.appendData(result.data, result.hasMore());
                    } else if (result.retcode.equals("2000")) {
                        musicView.appendData(null,false);
                    } else {
                        musicView.onRequestFail(true, result.retdesc);
                    }
                } else if (2 == errorCode) {
                    musicView.onRequestFail(true, mContext.getString(R.string.network_time_out));
                } else if (1 == errorCode) {
                    if (NetworkHelper.isNetworkAvailable(mContext)) {
                        musicView.onRequestFail(true, mContext.getString(R.string.network_err_please_retry));
                    } else {
                        musicView.onRequestFail(true, mContext.getString(R.string.check_internet_and_reload));
                    }
                }
            }
        }
    }

    /**
     * Cancels both requests and clears them, so a late response matches neither and is ignored.
     */
    public void destory() {
        if (mRefreshReq != null) {
            mRefreshReq.cancelReq();
            mRefreshReq = null;
        }

        if (mPageReq != null) {
            mPageReq.cancelReq();
            mPageReq = null;
        }
    }
}
