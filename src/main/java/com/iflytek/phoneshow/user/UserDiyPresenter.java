/*
 * Drives a paged DIY theme list for an IThemeView. requestFisrt loads page 0 behind a cancelable
 * progress dialog, and requestNext loads the following page while the last result reports more.
 * onRequestResponse routes each reply by comparing its request with the two held requests. Both
 * requests share one q_diylist whose px is rewritten before each start. A successful first page
 * becomes mResult: later pages merge into it, its pindex tracks the page last asked for, and its
 * total is written back to the user's SmartCallSysCfg. destory cancels both requests and closes
 * the dialog.
 */
package com.iflytek.phoneshow.user;

import android.content.Context;
import android.content.DialogInterface;

import com.iflytek.framework.http.BaseHttpRequest;
import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.phoneshow.model.SmartCallGetRequest;
import com.iflytek.phoneshow.model.SmartCallReqParamsUtils;
import com.iflytek.phoneshow.module.res.model.SmartCallResListResult;
import com.iflytek.phoneshow.module.user.SIDManager;
import com.iflytek.phoneshow.module.user.SmartCallSysCfg;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phoneshow.module.user.q_diylist;
import com.iflytek.phoneshow.user.mvp.IThemeView;
import com.iflytek.phresanduser.R;
import com.iflytek.views.CustomProgressDialog;
import com.sina.weibo.sdk.utils.NetworkHelper;

public class UserDiyPresenter implements DialogInterface.OnCancelListener, HttpRequestListener {

    private SmartCallGetRequest mRefreshReq;
    private SmartCallGetRequest mPageReq;
    private q_diylist mParams;
    private IThemeView mThemeView;
    private Context mContext;
    private CustomProgressDialog mWaitDlg;
    /**
     * Set only by a successful first-page reply, so requestNext returns false until a refresh has
     * succeeded.
     */
    private SmartCallResListResult mResult;

    public UserDiyPresenter(IThemeView listener, Context context) {
        mThemeView = listener;
        mContext = context;
        mParams = new q_diylist();
        SmartCallReqParamsUtils.setCommonParams(mParams,mContext);
    }

    /**
     * 获取第一页数据
     */
    public void requestFisrt() {
        mParams.px = 0;
        // With mPageReq cleared, a late page reply matches neither field in onRequestResponse and
        // is ignored.
        if (mPageReq != null) {
            mPageReq.cancelReq();
            mPageReq = null;
        }

        mRefreshReq = new SmartCallGetRequest<>(SIDManager.getSID(mContext), this, mParams);
        mRefreshReq.startRequest(mContext);
        showWaitDlg();
    }

    public void destory() {
        if (mRefreshReq !=null)
        {
            mRefreshReq.cancelReq();
            mRefreshReq = null;
        }
        if (mPageReq !=null)
        {
            mPageReq.cancelReq();
            mPageReq = null;
        }
        dismissWaitDlg();
    }

    /**
     * 如果还有下一页数据,请求下一页
     *
     * @return 是否有下一页数据的标志
     */
    public boolean requestNext() {
        boolean hasNext = false;
        // pindex is raised before sending: with pindex 2 the request goes out with px 3 and pindex
        // becomes 3. A failed reply lowers it back to 2, so the next call asks for page 3 again.
        if (mResult != null && mResult.hasMore()) {
            mParams.px = ++mResult.pindex;

            mPageReq = new SmartCallGetRequest<>(SIDManager.getSID(mContext), this, mParams);
            mPageReq.startRequest(mContext);
            hasNext = true;
        }

        return hasNext;
    }

    private void showWaitDlg() {
        // A new dialog is created only when none is showing, so repeated refreshes do not stack
        // dialogs.
        if (mWaitDlg == null || (mWaitDlg != null && !mWaitDlg.isShowing())) {
            mWaitDlg = new CustomProgressDialog(mContext, -1);
            mWaitDlg.setCancelable(true);
            mWaitDlg.setOnCancelListener(this);
            mWaitDlg.show();
        }
    }

    private void dismissWaitDlg() {
        if (mWaitDlg != null) {
            mWaitDlg.dismiss();
            mWaitDlg = null;
        }
    }

    @Override
    public void onRequestResponse(HttpResult response, int errType) {
        // The dialog is closed for every reply, page replies included.
        dismissWaitDlg();
        BaseHttpRequest req = response.getHttpRequest();
        SmartCallResListResult result = (SmartCallResListResult) response;
        // errType: 0 成功, 1 网络错误, 2 超时
        if (req == mRefreshReq) {
            if (errType == 0) {
                if (result.requestSuc()) {
                    mThemeView.setData(result.data, result.hasMore());
                    // Each successful refresh replaces mResult, dropping pages merged into the
                    // previous one.
                    mResult = result;
                    //更新DIY的相关结果
                    SmartCallSysCfg sysCfg = UserManager.getInstance(mContext).getCurUserSysCfg();
                    if (sysCfg != null) {
                        sysCfg.diycnt = String.valueOf(result.total);
                        UserManager.getInstance(mContext).saveCurUserSysCfg(sysCfg);
                    }
                } else {
                    // A retcode of "2000" is shown as an empty list with no more pages, not as an
                    // error.
                    if (result.retcode.equals("2000")) {
                        mThemeView.setData(null, false);
                    } else
                        mThemeView.onRequestFail(false, result.retdesc);
                }
            } else if (2 == errType) {
                mThemeView.onRequestFail(false, mContext.getString(R.string.network_time_out));
            } else if (1 == errType) {
                if (NetworkHelper.isNetworkAvailable(mContext))
                    mThemeView.onRequestFail(false, mContext.getString(R.string.network_err_please_retry));
                else {
                    mThemeView.onRequestFail(false, mContext.getString(R.string.check_internet_and_reload));
                }
            }
        } else if (req == mPageReq) {
            // Any failure, network or business, undoes the increment made in requestNext, so
            // pindex stays on the last page actually loaded.
            if (errType != 0 || !result.requestSuc()) {
                mResult.pindex--;
            }
            if (errType == 0) {
                if (result.requestSuc()) {
                    mResult.merge(result);
                    mThemeView.appendData(result.data, result.hasMore());
                } else {
                    if (result.retcode.equals("2000")) {
                        mThemeView.appendData(null, false);
                    } else
                        mThemeView.onRequestFail(true, result.retdesc);
                }
            } else if (2 == errType) {
                mThemeView.onRequestFail(true, mContext.getString(R.string.network_time_out));
            } else if (1 == errType) {
                if (NetworkHelper.isNetworkAvailable(mContext))
                    mThemeView.onRequestFail(true, mContext.getString(R.string.network_err_please_retry));
                else {
                    mThemeView.onRequestFail(true, mContext.getString(R.string.check_internet_and_reload));
                }
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog stops only the first-page request; a running page request is left
        // alone.
        if (mRefreshReq != null) {
            mRefreshReq.cancel();
            mRefreshReq = null;
        }
    }
}
