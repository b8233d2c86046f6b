package com.iflytek.phoneshow.ipc.floatview;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.iflytek.common.util.log.Logger;

/**
 * Caller side of {@link FloatViewService}, used by the call-show service: binds the float-view
 * service (in its own process) when a call starts, asks it to show the call show for the number,
 * and asks it to take the show down and unbinds when the call is answered or ends.
 */
public class FloatViewLocalManager {

    private static final String TAG = "FloatViewLocalManager";

    private static FloatViewLocalManager _instance;

    private IFloatAidlInterface mInterface;

    /**
     * Context the service was bound with; unbinding needs the same one.
     */
    private Context mContext;

    private boolean mBound;

    /**
     * Number to show once the service is connected, or null when nothing waits to be shown.
     */
    private String mPendingNumber;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mInterface = IFloatAidlInterface.Stub.asInterface(service);
            if (mPendingNumber != null) {
                String number = mPendingNumber;
                mPendingNumber = null;
                show(number);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mInterface = null;
        }
    };

    private FloatViewLocalManager() {
    }

    /**
     * Returns the one manager of this process.
     */
    public static synchronized FloatViewLocalManager getInstance() {
        if (_instance == null) {
            _instance = new FloatViewLocalManager();
        }
        return _instance;
    }

    /**
     * Shows the call show for a number: binds the float-view service if it is not bound yet and
     * shows the show once it is connected.
     *
     * @param context     context to bind with
     * @param phoneNumber the other party's number
     * @param type        1 for an incoming call, 0 for an outgoing one
     */
    public void startFloatViewService(Context context, String phoneNumber, int type) {
        Logger.getDefaultLogger().error(TAG, "startFloatViewService type=" + type);
        if (mInterface != null) {
            show(phoneNumber);
            return;
        }
        mPendingNumber = phoneNumber;
        if (!mBound && context != null) {
            mContext = context.getApplicationContext();
            mBound = mContext.bindService(new Intent(mContext, FloatViewService.class), mConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Takes down the call show and unbinds the float-view service, which then ends.
     *
     * @param reason 0 when the call ended or the show was closed, 2 when the call was answered
     */
    public void dismissFloatView(int reason) {
        Logger.getDefaultLogger().error(TAG, "dismissFloatView reason=" + reason);
        mPendingNumber = null;
        if (mInterface != null) {
            try {
                mInterface.dismissFloatView();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mInterface = null;
        }
        if (mBound) {
            mBound = false;
            mContext.unbindService(mConnection);
        }
    }

    private void show(String phoneNumber) {
        try {
            mInterface.showFloatView(phoneNumber);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
