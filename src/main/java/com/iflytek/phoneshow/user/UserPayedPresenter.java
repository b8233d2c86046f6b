/*
 * Runs the paged list requests for an IThemeView and turns each response into setData, appendData
 * or onRequestFail. requestFisrt resets the shared params to page 0 and shows a cancelable wait
 * dialog; requestNext asks for the page after the last result's pindex. Responses are told apart
 * by comparing the request object with the latest refresh and page requests. A failed page rolls
 * pindex back so the next load-more asks for the same page, and the wait dialog is dismissed after
 * every response.
 */
package com.iflytek.phoneshow.user;

import android.content.Context;
import android.content.DialogInterface;

import com.iflytek.framework.http.BaseHttpRequest;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.phoneshow.model.BasePageRequestParams;
import com.iflytek.phoneshow.model.SmartCallGetRequest;
import com.iflytek.phoneshow.model.SmartCallReqParamsUtils;
import com.iflytek.phoneshow.module.res.model.SmartCallResListResult;
import com.iflytek.phoneshow.module.user.SIDManager;
import com.iflytek.phoneshow.user.mvp.IThemeView;
import com.iflytek.phresanduser.R;
import com.iflytek.views.CustomProgressDialog;
import com.sina.weibo.sdk.utils.NetworkHelper;

public class UserPayedPresenter implements DialogInterface.OnCancelListener,HttpRequestListener{

    private IThemeView mThemeView;
    private Context mContext;
    private CustomProgressDialog mWaitDlg;
    /**
     * One params object is reused for every request; among these calls only px changes between
     * them.
     */
    private BasePageRequestParams mParams;
    //上一次刷新请求
    private SmartCallGetRequest mRefreshReq;
    //上一次分页请求
    private SmartCallGetRequest mPageReq;

    /**
     * Result of the last successful first-page load, merged with each later page. It is null until
     * then, which makes requestNext report no more pages.
     */
    private SmartCallResListResult mResult;

    public UserPayedPresenter(IThemeView view,Context context,BasePageRequestParams params) {
        mThemeView = view;
        mContext = context;
        mParams = params;
    }

    public void requestFisrt() {
        // Common params are refreshed before each first-page load.
        SmartCallReqParamsUtils.setCommonParams(mParams,mContext);
        mParams.px = 0;
        mRefreshReq = new SmartCallGetRequest(SIDManager.getSID(mContext), this, mParams);
        mRefreshReq.startRequest(mContext);
        showWaitDlg();
    }

    public void destory() {

        if(mRefreshReq != null) {
            mRefreshReq.cancelReq();
            mRefreshReq = null;
        }
        if(mPageReq != null) {
            mPageReq.cancelReq();
            mPageReq = null;
        }
    }

    private void showWaitDlg() {

        // Created lazily. When the user cancels it, onCancel cancels the running refresh request.
        if(mWaitDlg == null) {
            mWaitDlg = new CustomProgressDialog(mContext, -1);
            mWaitDlg.setCancelable(true);
            mWaitDlg.setOnCancelListener(this);
        }
        mWaitDlg.show();
    }

    private void dismissWaitDlg() {

        if(mWaitDlg != null) {
            mWaitDlg.dismiss();
            // Dropped after dismissal, so the next showWaitDlg builds a new dialog.
            mWaitDlg = null;
        }
    }

    public boolean requestNext() {

        boolean hasNext = false;
        if(mResult != null && mResult.hasMore()){
            // Pre-increments the stored page index: pindex 0 sends px 1 and leaves pindex at 1
            // before the response, and each failure branch below steps it back to 0.
            mParams.px = ++mResult.pindex;
            mPageReq = new SmartCallGetRequest(SIDManager.getSID(mContext), this, mParams);
            mPageReq.startRequest(mContext);
            hasNext = true;
        }
        return hasNext;
    }

    @Override
    public void onRequestResponse(HttpResult arg0, int errCode) {

        BaseHttpRequest req = arg0.getHttpRequest();
        SmartCallResListResult result = (SmartCallResListResult) arg0;

        // A response from a request that has since been replaced or cancelled matches neither
        // branch and only dismisses the dialog.
        if(req == mRefreshReq) {

            if(errCode == 0) {

                if(result.requestSuc()) {
                    mThemeView.setData(result.data,result.hasMore());
                    mResult = result;
                }else if(result.retcode.equals("2000")){

                    // Retcode "2000" is passed on as a null list, which the fragment shows as its
                    // no-items state.
                    mThemeView.setData(null,false);
                }else{
                    mThemeView.onRequestFail(false,result.retdesc);
                }

            }else if(2 == errCode) {

				mThemeView.onRequestFail(false,mContext.getString(R.string.network_time_out));

            }else if(1 == errCode) {

                if (NetworkHelper.isNetworkAvailable(mContext)) {

                    mThemeView.onRequestFail(false,mContext.getString(R.string.network_err_please_retry));
                } else {

                    mThemeView.onRequestFail(false,mContext.getString(R.string.check_internet_and_reload));
                }
            }
        }else if(req == mPageReq){

            if(errCode == 0) {

                if(result.requestSuc()) {
                    // The page is merged into mResult before the view appends it, so later
                    // requestNext calls work from the merged result.
                    mResult.merge(result);
                    mThemeView.appendData(result.data,result.hasMore());
                }else if(result.retcode.equals("2000")){

                    mThemeView.appendData(null, false);
                }else{
                    // Undoes the advance made in requestNext.
                    mResult.pindex--;
                    mThemeView.onRequestFail(true,result.retdesc);
                }

            }else if(2 == errCode) {

                mResult.pindex--;
                mThemeView.onRequestFail(true,mContext.getString(R.string.network_time_out));


            }else if(1 == errCode) {

                mResult.pindex--;
                if (NetworkHelper.isNetworkAvailable(mContext)) {
                    mThemeView.onRequestFail(true,mContext.getString(R.string.network_err_please_retry));
                } else {
                    mThemeView.onRequestFail(true,mContext.getString(R.string.check_internet_and_reload));
                }
            }
        }
        dismissWaitDlg();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Dropping the reference makes any late response match neither request, so the view is not
        // updated.
        if(mRefreshReq != null)
        {
            mRefreshReq.cancel();
            mRefreshReq = null;
        }
    }
}
