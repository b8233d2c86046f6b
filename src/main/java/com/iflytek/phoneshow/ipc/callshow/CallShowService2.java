/*
 * Service that hosts the call-state handler and gives clients an AIDL binder. onCreate builds the
 * handler, which starts listening to call state, and registers a receiver that closes the float
 * view on the dismiss action. onDestroy undoes both. The static starter launches this service
 * together with two companion services.
 */
package com.iflytek.phoneshow.ipc.callshow;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.iflytek.phoneshow.domain.ThemeDetailInfo;
import com.iflytek.phoneshow.ipc.floatview.FloatViewLocalManager;
import com.iflytek.phoneshow.module.upload.PSWUploadService;
import com.iflytek.phoneshow.service.IPhoneShowAidlInterface;
import com.iflytek.phoneshow.services.UpdatePhoneShowService;
import com.iflytek.sunflower.FlowerCollector;

public class CallShowService2 extends Service {

    private CallShowEvHandler   mEvHandler;

    /**
     * Bound to the main thread's Looper, since the service is created there; the receiver posts
     * its dismissal through it.
     */
    private Handler             handler = new Handler();

    private BroadcastReceiver   mDismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Checks the action before posting, so any other intent delivered to the receiver is
            // ignored.
            if ("com.iflytek.floatview.dismiss".equals(intent.getAction())) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        FloatViewLocalManager.getInstance().dismissFloatView(0);
                    }
                });
            }
        }
    };

    /**
     * setPhoneShowEnable is passed to the event handler only once onCreate has created it.
     */
    private IPhoneShowAidlInterface.Stub mBinder = new IPhoneShowAidlInterface.Stub() {
        @Override
        public void setPhoneShowEnable(boolean enable) throws RemoteException {
            if (mEvHandler != null) {
                mEvHandler.setCallShowEnable(enable);
            }
        }

        @Override
        public boolean updatePhoneShow(ThemeDetailInfo info) throws RemoteException {
            return false;
        }
    };

    /**
     * Starts the three services in order. An exception from any start stops the remaining ones and
     * is swallowed.
     */
    public static synchronized void startService(Context ctx) {

        try {
            Intent service = new Intent(ctx, CallShowService2.class);
            ctx.startService(service);

            Intent pswUpload = new Intent(ctx, UpdatePhoneShowService.class);
            ctx.startService(pswUpload);

            ctx.startService(new Intent(ctx, PSWUploadService.class));
        } catch (Exception e) {
            return;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // Page tracking for statistics; a failure is only printed, so it cannot stop service
            // creation.
            FlowerCollector.onPageStart(CallShowService2.class.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Creating the handler registers its call-state listener right away.
        mEvHandler = new CallShowEvHandler(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iflytek.floatview.dismiss");
        registerReceiver(mDismissReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {

        return mBinder;
    }

    @Override
    public void onDestroy() {

        // Stops call-state listening, then removes the receiver, before the service is torn down.
        mEvHandler.onDestroy(this);
        unregisterReceiver(mDismissReceiver);
        super.onDestroy();
    }
}
