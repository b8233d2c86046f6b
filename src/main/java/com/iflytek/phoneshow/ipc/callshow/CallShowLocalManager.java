/*
 * Keeps one lazily created connection to the call-show service and forwards theme updates to it
 * over AIDL. Binding happens in the constructor, and again when the remote binder dies or a rebind
 * is forced. The connection callback stores the interface and links a death recipient; the
 * recipient clears the interface and binds again. Calls made before the asynchronous bind
 * completes, or while unbound, return false.
 */
package com.iflytek.phoneshow.ipc.callshow;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.phoneshow.domain.ThemeDetailInfo;
import com.iflytek.phoneshow.service.IPhoneShowAidlInterface;

public class CallShowLocalManager {

    private static CallShowLocalManager         _instance;

    public static final String CALL_SHOW_REMOTE_SERVICE = "com.iflytek.phoneshow.ipc.callshow.CallShowService2";

    private IPhoneShowAidlInterface             mInterface;

    /**
     * The stale interface is unlinked and dropped first, because checkAndBindService only binds
     * while mInterface is null.
     */
    private IBinder.DeathRecipient              recipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {

            if (mInterface != null) {

                mInterface.asBinder().unlinkToDeath(recipient, 0);
                mInterface = null;
            }
            checkAndBindService();
        }
    };

    private ServiceConnection         connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName comp, IBinder binder) {

            mInterface = IPhoneShowAidlInterface.Stub.asInterface(binder);
            try {

                // Links the recipient so that a later death triggers a rebind. If the binder is
                // already dead, linkToDeath throws RemoteException, which is only printed.
                mInterface.asBinder().linkToDeath(recipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName comp) {

        }
    };

    private CallShowLocalManager() {

        checkAndBindService();
    }

    /**
     * Binds only when no interface is held and the application context is known; otherwise nothing
     * happens until a later rebind call. The class is loaded by name, so a missing class ends the
     * attempt without binding.
     */
    private void checkAndBindService() {

        if (mInterface == null && PhoneShowAPIImpl.getApplicationContext() != null) {

            Class serviceClass = null;
            try {
                serviceClass = Class.forName(CALL_SHOW_REMOTE_SERVICE);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return ;
            }
            Intent intent = new Intent(PhoneShowAPIImpl.getApplicationContext(), serviceClass);
            PhoneShowAPIImpl.getApplicationContext().bindService(intent,
                    connection, android.content.Context.BIND_AUTO_CREATE);
        }

    }

    /**
     * The first call creates the instance and starts the bind. The interface stays null until
     * onServiceConnected runs.
     */
    public static CallShowLocalManager getInstance() {

        if (_instance == null) {
            _instance = new CallShowLocalManager();
        }

        return _instance;
    }

    /**
     * Same reset as on binder death: drops the current interface so that checkAndBindService binds
     * again.
     */
    public void forceReBindRemoteService() {

        if (mInterface != null) {

            mInterface.asBinder().unlinkToDeath(recipient, 0);
            mInterface = null;
        }
        checkAndBindService();
    }

    /**
     * Returns the remote result, or false when no interface is held or the call throws
     * RemoteException.
     */
    public boolean updateCurPhoneShowTheme(ThemeDetailInfo info) {

        if (mInterface != null) {

            try {
                return mInterface.updatePhoneShow(info);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }
}
