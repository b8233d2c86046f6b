package com.iflytek.phoneshow.ipc.floatview;

import android.os.RemoteException;

/**
 * Binder interface of {@link FloatViewService}: asks the float-view process to show the call show
 * for a phone number, or to take it down.
 */
public interface IFloatAidlInterface extends android.os.IInterface {

    /**
     * Binder of the service side; {@link #asInterface(android.os.IBinder)} gives callers the local
     * object in the same process and a proxy that transacts across processes otherwise.
     */
    public static abstract class Stub extends android.os.Binder implements com.iflytek.phoneshow.ipc.floatview.IFloatAidlInterface {
        private static final java.lang.String DESCRIPTOR = "com.iflytek.phoneshow.ipc.floatview.IFloatAidlInterface";
        static final int TRANSACTION_showFloatView = 1;
        static final int TRANSACTION_dismissFloatView = 2;

        private static class Proxy implements com.iflytek.phoneshow.ipc.floatview.IFloatAidlInterface {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                this.mRemote = remote;
            }

            public android.os.IBinder asBinder() {
                return this.mRemote;
            }

            public void showFloatView(java.lang.String phoneNumber) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(phoneNumber);
                    this.mRemote.transact(TRANSACTION_showFloatView, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void dismissFloatView() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_dismissFloatView, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the service's own object when it lives in this process, else a proxy to it.
         */
        public static com.iflytek.phoneshow.ipc.floatview.IFloatAidlInterface asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof com.iflytek.phoneshow.ipc.floatview.IFloatAidlInterface)) {
                return new com.iflytek.phoneshow.ipc.floatview.IFloatAidlInterface.Stub.Proxy(obj);
            }
            return (com.iflytek.phoneshow.ipc.floatview.IFloatAidlInterface) iin;
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case TRANSACTION_showFloatView:
                    data.enforceInterface(DESCRIPTOR);
                    showFloatView(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_dismissFloatView:
                    data.enforceInterface(DESCRIPTOR);
                    dismissFloatView();
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Shows the call show for the given phone number over the screen.
     */
    void showFloatView(String phoneNumber) throws RemoteException;

    /**
     * Takes down the call show now on screen.
     */
    void dismissFloatView() throws RemoteException;
}
