/*
 * Declares the binder contract of the friends' show download service and the Stub/Proxy pair that
 * carries it between processes. A Proxy method builds its request with begin(), which writes the
 * interface token, then appends its arguments. It passes the request to call(), which transacts,
 * checks the reply for a reported exception and hands the reply back for the method to read and
 * recycle. Stub.onTransact checks the code range and enforces the token once for every method. It
 * then reads the arguments in the order the Proxy wrote them, calls the service's implementation,
 * and writes a no-exception header followed by any result.
 */
package com.iflytek.phoneshow.service;

import android.os.RemoteException;

import com.iflytek.phoneshow.module.update.PhoneShowUpdateItem;

import java.util.List;

/**
 * Binder interface of the friends' show update service (UpdatePhoneShowService): starts, stops and
 * reports the background and manual downloads of friends' shows.
 */
public interface IPhoneShowUpdater extends android.os.IInterface {

    /**
     * Binder of the service side; {@link #asInterface(android.os.IBinder)} gives callers the local
     * object in the same process and a proxy that transacts across processes otherwise.
     */
    public static abstract class Stub extends android.os.Binder implements com.iflytek.phoneshow.service.IPhoneShowUpdater {
        /**
         * Interface token that begin() writes into each request and onTransact checks once with
         * enforceInterface before dispatching; both sides must use the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.iflytek.phoneshow.service.IPhoneShowUpdater";
        /**
         * Codes 1 to 13 run without gaps, and onTransact uses the first and last as its range
         * bounds. A new code 14 would fall outside that range and go to Binder's default handling
         * unless the upper bound moves with it.
         */
        static final int TRANSACTION_setIsInFriendActivity = 1;
        static final int TRANSACTION_isInFriendActivity = 2;
        static final int TRANSACTION_forceDownloadManal = 3;
        static final int TRANSACTION_download = 4;
        static final int TRANSACTION_getCurDownloadItem = 5;
        static final int TRANSACTION_getDownloadItems = 6;
        static final int TRANSACTION_getManulDownloadItems = 7;
        static final int TRANSACTION_getListStatus = 8;
        static final int TRANSACTION_stopDownloadAndClear = 9;
        static final int TRANSACTION_isDownloading = 10;
        static final int TRANSACTION_setCheckNetworkForManualDownload = 11;
        static final int TRANSACTION_isCheckNetworkForManualDownload = 12;
        static final int TRANSACTION_startAllDownload = 13;

        private static class Proxy implements com.iflytek.phoneshow.service.IPhoneShowUpdater {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                this.mRemote = remote;
            }

            public android.os.IBinder asBinder() {
                return this.mRemote;
            }

            /** Sends one call; the caller has written the arguments and reads the reply. */
            private android.os.Parcel call(int code, android.os.Parcel _data) throws android.os.RemoteException {
                android.os.Parcel _reply = android.os.Parcel.obtain();
                // Records whether the reply is handed to the caller. Only on success does the
                // caller take ownership of _reply; on a throw it is recycled here.
                boolean ok = false;
                try {
                    this.mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    ok = true;
                    return _reply;
                } finally {
                    // The request parcel is recycled on every path, so a caller must not touch
                    // _data after call() returns or throws.
                    _data.recycle();
                    if (!ok) {
                        _reply.recycle();
                    }
                }
            }

            /**
             * Each request starts with the interface token, because onTransact enforces it before
             * reading any argument.
             */
            private static android.os.Parcel begin() {
                android.os.Parcel _data = android.os.Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                return _data;
            }

            /**
             * Writes a presence int, then the item's fields for a non-null item or nothing for
             * null, matching Stub.readItem on the receiving side.
             */
            private static void writeItem(android.os.Parcel _data, PhoneShowUpdateItem item) {
                if (item != null) {
                    _data.writeInt(1);
                    item.writeToParcel(_data, 0);
                } else {
                    _data.writeInt(0);
                }
            }

            public void setIsInFriendActivity(boolean isInFriend) throws android.os.RemoteException {
                android.os.Parcel _data = begin();
                _data.writeInt(isInFriend ? 1 : 0);
                // Calls without a result recycle the reply at once. With flags 0 the call still
                // waits for the reply, so an exception from the service is thrown here.
                call(TRANSACTION_setIsInFriendActivity, _data).recycle();
            }

            public boolean isInFriendActivity() throws android.os.RemoteException {
                // After call() the reply belongs to this method, and finally recycles it whether
                // or not the read succeeds.
                android.os.Parcel _reply = call(TRANSACTION_isInFriendActivity, begin());
                try {
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                }
            }

            public void forceDownloadManal(java.lang.String uuid, PhoneShowUpdateItem item) throws android.os.RemoteException {
                android.os.Parcel _data = begin();
                // The uuid goes first, then the item's presence marker and fields, and onTransact
                // reads them in that order.
                _data.writeString(uuid);
                writeItem(_data, item);
                call(TRANSACTION_forceDownloadManal, _data).recycle();
            }

            public void download(java.lang.String sid, int optType, int who, List<PhoneShowUpdateItem> items) throws android.os.RemoteException {
                android.os.Parcel _data = begin();
                _data.writeString(sid);
                _data.writeInt(optType);
                _data.writeInt(who);
                // writeTypedList writes the count and then each element with its own presence
                // marker, or -1 for a null list. createTypedArrayList on the service side turns -1
                // back into null and 0 into an empty list.
                _data.writeTypedList(items);
                call(TRANSACTION_download, _data).recycle();
            }

            public PhoneShowUpdateItem getCurDownloadItem() throws android.os.RemoteException {
                android.os.Parcel _reply = call(TRANSACTION_getCurDownloadItem, begin());
                try {
                    // A 0 marker means the service had no current item, so null is returned
                    // without reading further.
                    return _reply.readInt() != 0 ? PhoneShowUpdateItem.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                }
            }

            public List<PhoneShowUpdateItem> getDownloadItems() throws android.os.RemoteException {
                android.os.Parcel _reply = call(TRANSACTION_getDownloadItems, begin());
                try {
                    // Rebuilds the list that onTransact wrote with writeTypedList; a null list on
                    // the service side arrives here as null.
                    return _reply.createTypedArrayList(PhoneShowUpdateItem.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            public List<PhoneShowUpdateItem> getManulDownloadItems() throws android.os.RemoteException {
                android.os.Parcel _reply = call(TRANSACTION_getManulDownloadItems, begin());
                try {
                    return _reply.createTypedArrayList(PhoneShowUpdateItem.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            public int getListStatus() throws android.os.RemoteException {
                android.os.Parcel _reply = call(TRANSACTION_getListStatus, begin());
                try {
                    // The status int is passed through unchanged; its values are set by the
                    // service implementation.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            public void stopDownloadAndClear() throws android.os.RemoteException {
                // The request holds only the token, and the reply is only checked for an
                // exception.
                call(TRANSACTION_stopDownloadAndClear, begin()).recycle();
            }

            public boolean isDownloading() throws android.os.RemoteException {
                android.os.Parcel _reply = call(TRANSACTION_isDownloading, begin());
                try {
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                }
            }

            public void setCheckNetworkForManualDownload(boolean enable) throws android.os.RemoteException {
                android.os.Parcel _data = begin();
                _data.writeInt(enable ? 1 : 0);
                call(TRANSACTION_setCheckNetworkForManualDownload, _data).recycle();
            }

            public boolean isCheckNetworkForManualDownload() throws android.os.RemoteException {
                android.os.Parcel _reply = call(TRANSACTION_isCheckNetworkForManualDownload, begin());
                try {
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                }
            }

            public void startAllDownload(boolean isCheckNetworkFirst, List<PhoneShowUpdateItem> items) throws android.os.RemoteException {
                android.os.Parcel _data = begin();
                _data.writeInt(isCheckNetworkFirst ? 1 : 0);
                // The flag goes before the list, matching the read order in onTransact.
                _data.writeTypedList(items);
                call(TRANSACTION_startAllDownload, _data).recycle();
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the service's own object when it lives in this process, else a proxy to it.
         */
        public static com.iflytek.phoneshow.service.IPhoneShowUpdater asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // queryLocalInterface gives null for a binder from another process, which is then
            // wrapped in a Proxy. In the same process the Stub itself is returned and calls skip
            // parcelling entirely.
            if (iin == null || !(iin instanceof com.iflytek.phoneshow.service.IPhoneShowUpdater)) {
                return new com.iflytek.phoneshow.service.IPhoneShowUpdater.Stub.Proxy(obj);
            }
            return (com.iflytek.phoneshow.service.IPhoneShowUpdater) iin;
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        private static PhoneShowUpdateItem readItem(android.os.Parcel data) {
            // Reads the marker writeItem puts first: 0 gives null without reading further, and 1
            // rebuilds the item through its CREATOR.
            return data.readInt() != 0 ? PhoneShowUpdateItem.CREATOR.createFromParcel(data) : null;
        }

        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // The system's interface-name query is answered before the range and token checks,
            // because it carries no token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1 to 13 go to Binder's default handling, so the token check below runs
            // only for this interface's own methods; for example, code 14 is passed to super.
            if (code < TRANSACTION_setIsInFriendActivity || code > TRANSACTION_startAllDownload) {
                return super.onTransact(code, data, reply, flags);
            }
            // One token check covers every case in the switch, so a parcel written for another
            // interface is rejected before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_setIsInFriendActivity:
                    setIsInFriendActivity(data.readInt() != 0);
                    reply.writeNoException();
                    break;
                case TRANSACTION_isInFriendActivity: {
                    boolean _result = isInFriendActivity();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    break;
                }
                case TRANSACTION_forceDownloadManal: {
                    // Arguments are read in the Proxy's write order: uuid first, then the item
                    // marker and fields.
                    String _arg0 = data.readString();
                    forceDownloadManal(_arg0, readItem(data));
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_download: {
                    String _arg0 = data.readString();
                    // optType and who are both ints, read after sid in the order the Proxy wrote
                    // them. Swapping these two reads would not fail, it would quietly exchange the
                    // values.
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    download(_arg0, _arg1, _arg2, data.createTypedArrayList(PhoneShowUpdateItem.CREATOR));
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_getCurDownloadItem: {
                    PhoneShowUpdateItem _result = getCurDownloadItem();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE tells the item it is being written as a
                        // method's return value rather than as an argument.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                }
                case TRANSACTION_getDownloadItems: {
                    List<PhoneShowUpdateItem> _result = getDownloadItems();
                    reply.writeNoException();
                    // A null list is written as count -1 and reaches the Proxy as null.
                    reply.writeTypedList(_result);
                    break;
                }
                case TRANSACTION_getManulDownloadItems: {
                    List<PhoneShowUpdateItem> _result = getManulDownloadItems();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    break;
                }
                case TRANSACTION_getListStatus: {
                    int _result = getListStatus();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    break;
                }
                case TRANSACTION_stopDownloadAndClear:
                    stopDownloadAndClear();
                    reply.writeNoException();
                    break;
                case TRANSACTION_isDownloading: {
                    boolean _result = isDownloading();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    break;
                }
                case TRANSACTION_setCheckNetworkForManualDownload:
                    setCheckNetworkForManualDownload(data.readInt() != 0);
                    reply.writeNoException();
                    break;
                case TRANSACTION_isCheckNetworkForManualDownload: {
                    boolean _result = isCheckNetworkForManualDownload();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    break;
                }
                case TRANSACTION_startAllDownload: {
                    boolean _arg0 = data.readInt() != 0;
                    // The flag is read before the list, matching the order the Proxy wrote them.
                    startAllDownload(_arg0, data.createTypedArrayList(PhoneShowUpdateItem.CREATOR));
                    reply.writeNoException();
                    break;
                }
            }
            // Every code in range ends here after its case, telling Binder the transaction was
            // handled.
            return true;
        }
    }

    /** Tells the service whether the friends' screen is open. */
    void setIsInFriendActivity(boolean isInFriend) throws RemoteException;

    /** Whether the friends' screen is open. */
    boolean isInFriendActivity() throws RemoteException;

    /** Downloads one friend's show now, at the user's request. */
    void forceDownloadManal(String uuid, PhoneShowUpdateItem item) throws RemoteException;

    /** Queues the downloads of the given friends' shows. */
    void download(String sid, int optType, int who, List<PhoneShowUpdateItem> items) throws RemoteException;

    /** The item being downloaded now, or null. */
    PhoneShowUpdateItem getCurDownloadItem() throws RemoteException;

    /** The items queued for download. */
    List<PhoneShowUpdateItem> getDownloadItems() throws RemoteException;

    /** The items queued for download at the user's request. */
    List<PhoneShowUpdateItem> getManulDownloadItems() throws RemoteException;

    /** The state of the download list. */
    int getListStatus() throws RemoteException;

    /** Stops the downloads and empties the queue. */
    void stopDownloadAndClear() throws RemoteException;

    /** Whether a download is running. */
    boolean isDownloading() throws RemoteException;

    /** Sets whether manual downloads first check the network type. */
    void setCheckNetworkForManualDownload(boolean enable) throws RemoteException;

    /** Whether manual downloads first check the network type. */
    boolean isCheckNetworkForManualDownload() throws RemoteException;

    /** Starts downloading all the given items. */
    void startAllDownload(boolean isCheckNetworkFirst, List<PhoneShowUpdateItem> items) throws RemoteException;
}
