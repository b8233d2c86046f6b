/*
 * Declares the binder contract for turning the call show on or off and handing it a theme. It
 * pairs a Stub, which the service subclasses, with a Proxy that callers in other processes get. A
 * Proxy call writes the interface token and its arguments into a Parcel, transacts with a fixed
 * code, then reads back an exception header and any result. Stub.onTransact reads the same fields
 * in the same order and calls the service's implementation. DESCRIPTOR, the codes and the field
 * order must match on both sides, so a change to any of them has to be made on both at once.
 */
package com.iflytek.phoneshow.service;

import android.os.RemoteException;

import com.iflytek.phoneshow.domain.ThemeDetailInfo;

/**
 * Binder interface of the call-show service (CallShowService2): switches the call show on or off
 * and hands it the theme to show.
 */
public interface IPhoneShowAidlInterface extends android.os.IInterface {

    /**
     * Binder of the service side; {@link #asInterface(android.os.IBinder)} gives callers the local
     * object in the same process and a proxy that transacts across processes otherwise.
     */
    public static abstract class Stub extends android.os.Binder implements com.iflytek.phoneshow.service.IPhoneShowAidlInterface {
        /**
         * Interface token that each Proxy call writes first and onTransact checks with
         * enforceInterface. A parcel carrying a different token is rejected before any argument is
         * read.
         */
        private static final java.lang.String DESCRIPTOR = "com.iflytek.phoneshow.service.IPhoneShowAidlInterface";
        /**
         * Transaction codes shared by Proxy and onTransact; renumbering one side only would route
         * a call to the wrong method.
         */
        static final int TRANSACTION_setPhoneShowEnable = 1;
        static final int TRANSACTION_updatePhoneShow = 2;

        private static class Proxy implements com.iflytek.phoneshow.service.IPhoneShowAidlInterface {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                this.mRemote = remote;
            }

            public android.os.IBinder asBinder() {
                return this.mRemote;
            }

            public void setPhoneShowEnable(boolean enable) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Booleans travel as ints, 1 for true and 0 for false, and the other side
                    // reads them back as readInt() != 0.
                    _data.writeInt(enable ? 1 : 0);
                    this.mRemote.transact(TRANSACTION_setPhoneShowEnable, _data, _reply, 0);
                    // Rethrows here any exception the service side recorded in the reply, so a
                    // failure inside the service reaches the caller; it has to be read before any
                    // result.
                    _reply.readException();
                } finally {
                    // Both parcels come from a pool through obtain, so they are recycled in
                    // finally even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean updatePhoneShow(com.iflytek.phoneshow.domain.ThemeDetailInfo info) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A leading int marks presence: 0 means null and nothing follows, 1 means the
                    // theme's own fields follow. onTransact reads the same marker before building
                    // the object.
                    if (info != null) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_updatePhoneShow, _data, _reply, 0);
                    _reply.readException();
                    // The boolean result sits right after the exception header in the reply.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface finds it in the same
            // process and asInterface hands it out without a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the service's own object when it lives in this process, else a proxy to it.
         */
        public static com.iflytek.phoneshow.service.IPhoneShowAidlInterface asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof com.iflytek.phoneshow.service.IPhoneShowAidlInterface)) {
                return new com.iflytek.phoneshow.service.IPhoneShowAidlInterface.Stub.Proxy(obj);
            }
            return (com.iflytek.phoneshow.service.IPhoneShowAidlInterface) iin;
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case TRANSACTION_setPhoneShowEnable:
                    data.enforceInterface(DESCRIPTOR);
                    setPhoneShowEnable(data.readInt() != 0);
                    // The no-exception header must come before any result, because the Proxy's
                    // readException expects it first.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_updatePhoneShow:
                    data.enforceInterface(DESCRIPTOR);
                    com.iflytek.phoneshow.domain.ThemeDetailInfo _arg0 = null;
                    if (data.readInt() != 0) {
                        // Marker 1 means the theme is rebuilt from the following fields by its
                        // CREATOR; marker 0 leaves the argument null.
                        _arg0 = com.iflytek.phoneshow.domain.ThemeDetailInfo.CREATOR.createFromParcel(data);
                    }
                    boolean _result = updatePhoneShow(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                // The system's query for the interface name is answered with DESCRIPTOR and
                // carries no token to check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Switches the call show on or off.
     */
    void setPhoneShowEnable(boolean enable) throws RemoteException;

    /**
     * Hands the service the theme to show; returns whether it took it.
     */
    boolean updatePhoneShow(ThemeDetailInfo info) throws RemoteException;
}
