/*
 * Drives the login dialog. bindView wires the views of the layout that a BaseDialog inflates, and
 * clicks start either a code request or a login request, each built from the common request
 * fields, the entered digits and the session id from SIDManager. Both requests report to
 * onRequestResponse, which tells them apart by comparing the result's request with the stored
 * fields. Closing the dialog by any route cancels the countdown and any request still pending.
 */
package com.iflytek.phoneshow.dialog.login;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.kystatistic.AnalyseEventPlatformManager;
import com.iflytek.libdaemonprocess.CoreService;
import com.iflytek.phoneshow.dialog.BaseDialog;
import com.iflytek.phoneshow.dialog.IDialogLogic;
import com.iflytek.phoneshow.model.BaseSmartCallResult;
import com.iflytek.phoneshow.model.SmartCallPostRequest;
import com.iflytek.phoneshow.model.SmartCallReqParamsUtils;
import com.iflytek.phoneshow.module.user.MatrixUser;
import com.iflytek.phoneshow.module.user.MatrixUserResult;
import com.iflytek.phoneshow.module.user.SIDManager;
import com.iflytek.phoneshow.module.user.SyncUserCfgPresenter;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phoneshow.module.user.login;
import com.iflytek.phoneshow.module.user.s_vcode;
import com.iflytek.phoneshow.utils.ToastMaker;
import com.iflytek.phresanduser.R;
import com.sina.weibo.sdk.utils.NetworkHelper;

/**
 * The login dialog (layout psres_dialog_login): the user enters a phone number, has a code sent to
 * it (user s_vcode) and signs in with number and code (user login). On success the user is stored
 * in UserManager, which sends the "loginsuc" broadcast, the listener's onLoginSuc is called and the
 * dialog closes.
 */
public class DialogLoginLogic implements IDialogLogic, HttpRequestListener, View.OnClickListener,
        DialogInterface.OnDismissListener {

    /**
     * Told when a login through the dialog succeeds.
     */
    public interface OnLoginListener {
        /**
         * user has logged in; isNewer is true when the user has no network show yet.
         */
        void onLoginSuc(MatrixUser user, boolean isNewer);
    }

    /** Seconds before another code may be asked for. */
    private static final int CODE_INTERVAL_SECONDS = 60;

    private Context mContext;
    private OnLoginListener mListener;
    private String mLoc;

    private BaseDialog mDialog;
    private EditText mPhoneEdit;
    private EditText mCodeEdit;
    private TextView mGetCodeBtn;
    private View mLoginBtn;

    /**
     * Each holds the request in flight, or null. A response whose request matches neither field is
     * dropped by onRequestResponse.
     */
    private SmartCallPostRequest<s_vcode> mCodeRequest;
    private SmartCallPostRequest<login> mLoginRequest;
    /**
     * Non-null only while the get-code countdown is running.
     */
    private CountDownTimer mCodeTimer;

    /**
     * loc: the statistics location of the screen that opened the dialog.
     */
    public DialogLoginLogic(Context context, OnLoginListener listener, String loc) {
        mContext = context;
        mListener = listener;
        mLoc = loc;
    }

    @Override
    public void bindView(View view, BaseDialog dialog) {
        // Kept so the close button and a successful login can dismiss the dialog.
        mDialog = dialog;
        mPhoneEdit = (EditText) view.findViewById(R.id.login_phone);
        mCodeEdit = (EditText) view.findViewById(R.id.login_code);
        mGetCodeBtn = (TextView) view.findViewById(R.id.login_get_code);
        mLoginBtn = view.findViewById(R.id.login_ok);
        mGetCodeBtn.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        view.findViewById(R.id.login_close).setOnClickListener(this);
        // Routes every way of closing, including the back key, through the cleanup in onDismiss.
        dialog.setOnDismissListener(this);
        AnalyseEventPlatformManager.logEvent(mContext, mLoc, null, "登录", null, null, null, "1", 0, null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_get_code) {
            requestCode();
        } else if (id == R.id.login_ok) {
            requestLogin();
        } else if (id == R.id.login_close) {
            mDialog.dismiss();
        }
    }

    /**
     * The phone number entered, digits only.
     */
    private String getPhone() {
        // Strips every non-digit, so "123 4567-8901" becomes "12345678901", which passes the
        // 11-digit check.
        return mPhoneEdit.getText().toString().replaceAll("\\D", "");
    }

    private void requestCode() {
        String phone = getPhone();
        // An invalid number sends no request and leaves the button and timer untouched.
        if (phone.length() != 11) {
            ToastMaker.showShortToast("请输入正确的手机号");
            return;
        }
        s_vcode params = new s_vcode();
        SmartCallReqParamsUtils.setCommonParams(params, mContext);
        params.phone = phone;
        mCodeRequest = new SmartCallPostRequest<s_vcode>(SIDManager.getSID(mContext), this, params);
        mCodeRequest.startRequest(mContext);
        // The countdown starts when the request is sent, not when it succeeds. A failed response
        // undoes it through resetCodeButton.
        startCodeTimer();
    }

    private void requestLogin() {
        String phone = getPhone();
        String code = mCodeEdit.getText().toString().trim();
        if (phone.length() != 11) {
            ToastMaker.showShortToast("请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastMaker.showShortToast("请输入验证码");
            return;
        }
        login params = new login();
        SmartCallReqParamsUtils.setCommonParams(params, mContext);
        params.phone = phone;
        params.code = code;
        mLoginRequest = new SmartCallPostRequest<login>(SIDManager.getSID(mContext), this, params);
        mLoginRequest.startRequest(mContext);
        // Blocks repeat logins until the response arrives. onRequestResponse re-enables the button
        // on success and failure alike.
        mLoginBtn.setEnabled(false);
    }

    /**
     * Disables "get code" and counts down until another code may be asked for.
     */
    private void startCodeTimer() {
        mGetCodeBtn.setEnabled(false);
        // Runs 60000 ms in all, ticking every second. A tick at 42500 ms left shows 42500 / 1000 =
        // 42, as "42秒后重发".
        mCodeTimer = new CountDownTimer(CODE_INTERVAL_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                mGetCodeBtn.setText((millisUntilFinished / 1000) + "秒后重发");
            }

            @Override
            public void onFinish() {
                resetCodeButton();
            }
        };
        mCodeTimer.start();
    }

    private void resetCodeButton() {
        // A failed code response calls this while the timer may still be running, so the timer is
        // cancelled before the button is restored.
        if (mCodeTimer != null) {
            mCodeTimer.cancel();
            mCodeTimer = null;
        }
        mGetCodeBtn.setEnabled(true);
        mGetCodeBtn.setText("获取验证码");
    }

    @Override
    public void onRequestResponse(HttpResult result, int errorType) {
        if (result == null) {
            return;
        }
        // Requests are matched by identity, so a response can only be handled if its request is
        // still the one stored.
        if (result.getHttpRequest() == mCodeRequest) {
            mCodeRequest = null;
            if (errorType == 0 && result.requestSuc()) {
                ToastMaker.showShortToast("验证码已发送");
            } else {
                resetCodeButton();
                showError(result, errorType);
            }
        } else if (result.getHttpRequest() == mLoginRequest) {
            mLoginRequest = null;
            mLoginBtn.setEnabled(true);
            // A user is taken only when there is no transport error and the server reports
            // success. The cast relies on the login response being a MatrixUserResult.
            MatrixUser user = errorType == 0 && result.requestSuc() ? ((MatrixUserResult) result).data : null;
            if (user == null) {
                showError(result, errorType);
                return;
            }
            UserManager userManager = UserManager.getInstance(mContext);
            userManager.saveUserInfoAndNotify(user, false);
            // The user's counts and "show my network show" switch, as the splash fetches them.
            CoreService.startTask(mContext, SyncUserCfgPresenter.class);
            // Checked after saving: the user counts as new when UserManager holds no network show
            // for this user id.
            boolean isNewer = userManager.getNetShow(user.userid) == null;
            ToastMaker.showShortToast("登录成功");
            // Dismissing first runs onDismiss, which stops the countdown and cancels any pending
            // code request. mLoginRequest is already null, so the finished login is not cancelled.
            // Only then is the listener told.
            mDialog.dismiss();
            if (mListener != null) {
                mListener.onLoginSuc(user, isNewer);
            }
        }
    }

    /**
     * Shows the server's description of a refused request, else a network error.
     */
    private void showError(HttpResult result, int errorType) {
        // errorType 0 means a response arrived, so the server's retdesc is shown if present. Type
        // 2 is reported as a timeout. Anything else gets a retry or check-connection message,
        // depending on whether a network is available.
        if (errorType == 0 && !TextUtils.isEmpty(((BaseSmartCallResult) result).retdesc)) {
            ToastMaker.showShortToast(((BaseSmartCallResult) result).retdesc);
        } else if (errorType == 2) {
            ToastMaker.showShortToast(R.string.network_time_out);
        } else if (NetworkHelper.isNetworkAvailable(mContext)) {
            ToastMaker.showShortToast(R.string.network_err_please_retry);
        } else {
            ToastMaker.showShortToast(R.string.check_internet_and_reload);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Without these cancels, a later tick or response would touch the views of a closed
        // dialog.
        if (mCodeTimer != null) {
            mCodeTimer.cancel();
            mCodeTimer = null;
        }
        if (mCodeRequest != null) {
            mCodeRequest.cancelReq();
            mCodeRequest = null;
        }
        if (mLoginRequest != null) {
            mLoginRequest.cancelReq();
            mLoginRequest = null;
        }
    }
}
