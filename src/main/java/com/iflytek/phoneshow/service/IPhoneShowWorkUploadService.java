/*
 * Exposes a queue of NetShowUploadItem uploads across processes through a Binder. Callers can add
 * a task, remove one by item or by id, list the tasks, get the current one, ask whether a task is
 * uploading and read a task's status. In the client process, Proxy writes the descriptor token and
 * the arguments into a parcel, calls transact, then reads the exception header and the result. In
 * the service process, Stub.onTransact reads the same values in the same order, calls the
 * implementing method and writes the reply back. Parcelable values on both sides are preceded by a
 * 1/0 presence flag, so the write order and read order must stay identical.
 */
package com.iflytek.phoneshow.service;

import android.os.RemoteException;

import com.iflytek.phoneshow.module.upload.NetShowUploadItem;

import java.util.List;

public interface IPhoneShowWorkUploadService extends android.os.IInterface {
    public static abstract class Stub extends android.os.Binder implements com.iflytek.phoneshow.service.IPhoneShowWorkUploadService {
        /**
         * Each proxy call writes this token first, and each onTransact case checks it with
         * enforceInterface before reading arguments. asInterface also uses it to find an object in
         * the same process.
         */
        private static final java.lang.String DESCRIPTOR = "com.iflytek.phoneshow.service.IPhoneShowWorkUploadService";
        /**
         * Transaction codes identify the method on the wire. Proxy and onTransact must use the
         * same number for each method, or a call will run the wrong handler on the other side.
         */
        static final int TRANSACTION_addUploadTask = 1;
        static final int TRANSACTION_getCurrentUploadTask = 5;
        static final int TRANSACTION_getTaskStatus = 8;
        static final int TRANSACTION_getUploadList = 4;
        static final int TRANSACTION_isTaskUploading = 7;
        static final int TRANSACTION_isTaskUploadingById = 6;
        static final int TRANSACTION_removeUploadTask = 3;
        static final int TRANSACTION_removeUploadTaskById = 2;

        /**
         * Client-side implementation that wraps a remote binder. Every call takes two parcels from
         * the pool and recycles both in finally, so they are returned even when transact or
         * readException throws.
         */
        private static class Proxy implements com.iflytek.phoneshow.service.IPhoneShowWorkUploadService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                this.mRemote = remote;
            }

            public android.os.IBinder asBinder() {
                return this.mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return com.iflytek.phoneshow.service.IPhoneShowWorkUploadService.Stub.DESCRIPTOR;
            }

            /**
             * The item is sent as flag 1 followed by its own fields, or as a lone 0 for null,
             * which onTransact turns back into a null argument. The int the service returned is
             * passed through unchanged.
             */
            public int addUploadTask(com.iflytek.phoneshow.module.upload.NetShowUploadItem item) throws android.os.RemoteException {
                int i = 0;
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(com.iflytek.phoneshow.service.IPhoneShowWorkUploadService.Stub.DESCRIPTOR);
                    if (item != null) {
                        _data.writeInt(1);
                        item.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(com.iflytek.phoneshow.service.IPhoneShowWorkUploadService.Stub.TRANSACTION_addUploadTask, _data, _reply, 0);
                    // The reply begins with the header written by writeNoException or by an
                    // exception. It must be consumed before readInt, and any exception the service
                    // reported is rethrown here.
                    _reply.readException();
                    i = _reply.readInt();
                    return i;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The id goes over as a plain string, and the service reads it with readString in the
             * same position.
             */
            public int removeUploadTaskById(java.lang.String taskId) throws android.os.RemoteException {
                int _result = 0;
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(com.iflytek.phoneshow.service.IPhoneShowWorkUploadService.Stub.DESCRIPTOR);
                    _data.writeString(taskId);
                    this.mRemote.transact(com.iflytek.phoneshow.service.IPhoneShowWorkUploadService.Stub.TRANSACTION_removeUploadTaskById, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Uses the same null-flag encoding as addUploadTask. The result int comes from the
             * service's removeUploadTask.
             */
            public int removeUploadTask(com.iflytek.phoneshow.module.upload.NetShowUploadItem item) throws android.os.RemoteException {
                int _result = 0;
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(com.iflytek.phoneshow.service.IPhoneShowWorkUploadService.Stub.DESCRIPTOR);
                    if (item != null) {
                        _data.writeInt(1);
                        item.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(com.iflytek.phoneshow.service.IPhoneShowWorkUploadService.Stub.TRANSACTION_removeUploadTask, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * There is no argument besides the token. createTypedArrayList rebuilds each element
             * with NetShowUploadItem.CREATOR, and it yields null when the service wrote a null
             * list.
             */
            public java.util.List<com.iflytek.phoneshow.module.upload.NetShowUploadItem> getUploadList() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(com.iflytek.phoneshow.service.IPhoneShowWorkUploadService.Stub.DESCRIPTOR);
                    this.mRemote.transact(com.iflytek.phoneshow.service.IPhoneShowWorkUploadService.Stub.TRANSACTION_getUploadList, _data, _reply, 0);
                    _reply.readException();
                    java.util.List<com.iflytek.phoneshow.module.upload.NetShowUploadItem> _result = _reply.createTypedArrayList(com.iflytek.phoneshow.module.upload.NetShowUploadItem.CREATOR);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The service writes 1 plus the item, or 0 when it has no current task. _result
             * therefore stays null in the 0 case.
             */
            public com.iflytek.phoneshow.module.upload.NetShowUploadItem getCurrentUploadTask() throws android.os.RemoteException {
                com.iflytek.phoneshow.module.upload.NetShowUploadItem _result = null;
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(com.iflytek.phoneshow.service.IPhoneShowWorkUploadService.Stub.DESCRIPTOR);
                    this.mRemote.transact(com.iflytek.phoneshow.service.IPhoneShowWorkUploadService.Stub.TRANSACTION_getCurrentUploadTask, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = (com.iflytek.phoneshow.module.upload.NetShowUploadItem) com.iflytek.phoneshow.module.upload.NetShowUploadItem.CREATOR.createFromParcel(_reply);
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Any nonzero int in the reply counts as true. The service sends 1 or 0.
             */
            public boolean isTaskUploadingById(java.lang.String taskId) throws android.os.RemoteException {
                boolean _result = false;
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(com.iflytek.phoneshow.service.IPhoneShowWorkUploadService.Stub.DESCRIPTOR);
                    _data.writeString(taskId);
                    this.mRemote.transact(com.iflytek.phoneshow.service.IPhoneShowWorkUploadService.Stub.TRANSACTION_isTaskUploadingById, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean isTaskUploading(com.iflytek.phoneshow.module.upload.NetShowUploadItem item) throws android.os.RemoteException {
                // Starts at true and is cleared only when the reply int is 0. This gives the same
                // mapping as isTaskUploadingById: for example 1 gives true and 0 gives false.
                boolean _result = true;
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(com.iflytek.phoneshow.service.IPhoneShowWorkUploadService.Stub.DESCRIPTOR);
                    if (item != null) {
                        _data.writeInt(1);
                        item.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(com.iflytek.phoneshow.service.IPhoneShowWorkUploadService.Stub.TRANSACTION_isTaskUploading, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() == 0) {
                        _result = false;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The status int is returned exactly as the service wrote it. Its meaning is defined
             * by the implementing service.
             */
            public int getTaskStatus(java.lang.String taskId) throws android.os.RemoteException {
                int i = 0;
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(com.iflytek.phoneshow.service.IPhoneShowWorkUploadService.Stub.DESCRIPTOR);
                    _data.writeString(taskId);
                    this.mRemote.transact(com.iflytek.phoneshow.service.IPhoneShowWorkUploadService.Stub.TRANSACTION_getTaskStatus, _data, _reply, 0);
                    _reply.readException();
                    i = _reply.readInt();
                    return i;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * attachInterface records this object under DESCRIPTOR. That lets queryLocalInterface in
         * asInterface find it when the caller runs in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder that holds a local implementation is cast and called
         * directly, with no parcels involved. Any other binder is wrapped in a new Proxy, so calls
         * go through transact.
         */
        public static com.iflytek.phoneshow.service.IPhoneShowWorkUploadService asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof com.iflytek.phoneshow.service.IPhoneShowWorkUploadService)) {
                return new com.iflytek.phoneshow.service.IPhoneShowWorkUploadService.Stub.Proxy(obj);
            }
            return (com.iflytek.phoneshow.service.IPhoneShowWorkUploadService) iin;
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches an incoming transaction by code. Each handled case checks the token, reads
         * arguments in the order the Proxy wrote them, calls the abstract method and writes a
         * no-exception header before the result. Returning true marks the call as handled.
         */
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            boolean z = true;
            int _result;
            switch (code) {
                case TRANSACTION_addUploadTask /*1*/:
                    data.enforceInterface(DESCRIPTOR);
                    com.iflytek.phoneshow.module.upload.NetShowUploadItem _arg0;
                    // The presence flag is read before the item. A 0 flag means the Proxy sent
                    // null and no item fields follow.
                    if (data.readInt() != 0) {
                        _arg0 = (com.iflytek.phoneshow.module.upload.NetShowUploadItem) com.iflytek.phoneshow.module.upload.NetShowUploadItem.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    _result = addUploadTask(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_removeUploadTaskById /*2*/:
                    data.enforceInterface(DESCRIPTOR);
                    _result = removeUploadTaskById(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_removeUploadTask /*3*/:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = (com.iflytek.phoneshow.module.upload.NetShowUploadItem) com.iflytek.phoneshow.module.upload.NetShowUploadItem.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    _result = removeUploadTask(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_getUploadList /*4*/:
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<com.iflytek.phoneshow.module.upload.NetShowUploadItem> _result2 = getUploadList();
                    reply.writeNoException();
                    // writeTypedList writes the element count and then each element, matching
                    // createTypedArrayList in the Proxy. A null list is written as a negative
                    // count.
                    reply.writeTypedList(_result2);
                    return true;
                case TRANSACTION_getCurrentUploadTask /*5*/:
                    data.enforceInterface(DESCRIPTOR);
                    com.iflytek.phoneshow.module.upload.NetShowUploadItem _result3 = getCurrentUploadTask();
                    reply.writeNoException();
                    // Mirrors the Proxy's read: flag 1 followed by the item, or a lone 0 when
                    // there is no current task.
                    if (_result3 != null) {
                        reply.writeInt(1);
                        // The flag value 1 marks this write as a return value, as opposed to the 0
                        // used when the Proxy sends arguments.
                        _result3.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_isTaskUploadingById /*6*/:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result4 = isTaskUploadingById(data.readString());
                    reply.writeNoException();
                    // The boolean is encoded as 1 or 0, matching the nonzero test in the Proxy.
                    reply.writeInt(_result4 ? 1 : 0);
                    return true;
                case TRANSACTION_isTaskUploading /*7*/:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = (com.iflytek.phoneshow.module.upload.NetShowUploadItem) com.iflytek.phoneshow.module.upload.NetShowUploadItem.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    boolean _result5 = isTaskUploading(_arg0);
                    reply.writeNoException();
                    // Reuses the int _result to carry the boolean as 1 or 0.
                    if (_result5) {
                        _result = 1;
                    } else {
                        _result = 0;
                    }
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_getTaskStatus /*8*/:
                    data.enforceInterface(DESCRIPTOR);
                    _result = getTaskStatus(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                // Answers this code with the descriptor string only. No enforceInterface call is
                // made and no method is invoked.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Codes not listed above are handed to Binder.onTransact, and its return value
                    // becomes this method's result.
                    z = super.onTransact(code, data, reply, flags);
                    break;
            }
            return z;
        }
    }

    int addUploadTask(NetShowUploadItem netShowUploadItem) throws RemoteException;

    /**
     * May return null. The null travels to the caller as the 0 flag written in onTransact.
     */
    NetShowUploadItem getCurrentUploadTask() throws RemoteException;

    int getTaskStatus(String str) throws RemoteException;

    /**
     * The list may be null, in which case the Proxy's createTypedArrayList also yields null.
     */
    List<NetShowUploadItem> getUploadList() throws RemoteException;

    boolean isTaskUploading(NetShowUploadItem netShowUploadItem) throws RemoteException;

    boolean isTaskUploadingById(String str) throws RemoteException;

    int removeUploadTask(NetShowUploadItem netShowUploadItem) throws RemoteException;

    int removeUploadTaskById(String str) throws RemoteException;
}
