/*
 * Bound service that exposes the float view through an AIDL binder. Binder calls arrive off the
 * main thread, so each one is posted to a main-looper handler before FloatViewEvHandler shows or
 * dismisses the window. A dismiss also stops the service, and destroying the service kills its own
 * process.
 */
package com.iflytek.phoneshow.ipc.floatview;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.iflytek.common.util.log.Logger;
import com.iflytek.phoneshow.api.PhoneShowAPIImpl;
import com.iflytek.sunflower.FlowerCollector;

public class FloatViewService extends Service {
	private FloatViewEvHandler mEvHandler ;
    private Handler handler = null;
	
	private IFloatAidlInterface.Stub mBinder = new IFloatAidlInterface.Stub(){

		@Override
		public void showFloatView(final String phoneNumber) throws RemoteException {
			// mEvHandler and handler are set in onCreate; a call that arrives before that is
			// dropped.
			if(mEvHandler!=null) {
				handler.post(new Runnable(){

					@Override
					public void run() {
						mEvHandler.showFloatView(
								PhoneShowAPIImpl.getApplicationContext(), phoneNumber);
					}
				});
			}
		}

		@Override
		public void dismissFloatView() throws RemoteException {
			if(mEvHandler!=null) {
				handler.post(new Runnable(){

					@Override
					public void run() {
						mEvHandler.dismissFloatView(
								PhoneShowAPIImpl.getApplicationContext(), "非主动取消");
						// Stops the service once the window is dismissed, which leads to
						// onDestroy.
						stopSelf();
					}
				});
			}
		}
		
	};
	
	@Override

	public IBinder onBind(Intent intent) {
		return mBinder ;
	}

	@Override
	public void onCreate() {
		super.onCreate();

        // All window work runs on the main looper, because views must be touched on that thread.
        handler = new Handler(Looper.getMainLooper());
		FlowerCollector.onPageStart(FloatViewService.class.getName());
		Logger.getDefaultLogger().error("tracer10", "FloatViewService onCreate" + android.os.Process.myPid()
				);
		mEvHandler = new FloatViewEvHandler( this, handler);
	}

	@Override
	public void onDestroy() {
		// The kill is posted, so it runs after onDestroy returns and after any messages already
		// queued, such as a pending dismiss.
		handler.post(new Runnable() {

            @Override
            public void run() {
                int pId = android.os.Process.myPid();
                android.os.Process.killProcess(pId);
            }
        });
		super.onDestroy();
	}

}
