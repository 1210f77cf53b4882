/*
 * Binder interface for sending trace log strings and upload requests to a service, possibly in
 * another process. The calling side gets a Proxy from Stub.asInterface, which writes the interface
 * token and arguments into a Parcel and transacts. The serving side extends Stub, whose onTransact
 * checks the token, reads the arguments and calls the matching abstract method. Both sides rely on
 * the same transaction codes and descriptor string, so these must change together.
 */
package com.briretec.client.monitor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the trace log service.
 */
public interface ITraceLogService extends IInterface {
    /**
     * Hands a log entry to the service.
     *
     * @param data  The log entry as a string.
     */
    public void addLog(String data) throws RemoteException;

    /**
     * Takes no arguments; the stub dispatches it through TRANSACTION_triggerUpload, and
     * triggerUploadAll likewise through its own code.
     */
    public void triggerUpload() throws RemoteException;
    
    public void triggerUploadAll() throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public abstract static class Stub extends Binder implements ITraceLogService {
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and identify each method on the wire;
         * renumbering one side alone makes its calls reach the wrong method.
         */
        static final int TRANSACTION_addLog=(android.os.IBinder.FIRST_CALL_TRANSACTION+0);
        static final int TRANSACTION_triggerUpload=(android.os.IBinder.FIRST_CALL_TRANSACTION+1);
        static final int TRANSACTION_triggerUploadAll=(android.os.IBinder.FIRST_CALL_TRANSACTION+2);
        /**
         * Written as the token by Proxy and checked by enforceInterface in onTransact; it is also
         * the key asInterface uses to find an in-process implementation.
         */
        private static final String DESCRIPTOR = "com.briretec.client.monitor.ITraceLogService";
        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.briretec.client.monitor.ITraceLogService
         * interface, generating a proxy if needed.
         */
        public static ITraceLogService asInterface(IBinder obj) {
            // A null binder yields null; a binder from the same process returns the Stub itself,
            // so calls skip parceling; any other binder is wrapped in a Proxy.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ITraceLogService))) {
                return ((ITraceLogService) iin);
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor query, and it is answered
                // without enforcing the token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_addLog: {
                    data.enforceInterface(DESCRIPTOR);
                    String event;
                    event = data.readString();
                    this.addLog(event);
                    // writeNoException marks success; readException on the Proxy side checks this
                    // header.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_triggerUpload: {
                    data.enforceInterface(DESCRIPTOR);
                    this.triggerUpload();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_triggerUploadAll: {
                    data.enforceInterface(DESCRIPTOR);
                    this.triggerUploadAll();
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements ITraceLogService {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override 
            public void addLog(String data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(data);
                    // Flags 0 makes the call synchronous: transact waits for the reply before
                    // readException runs.
                    mRemote.transact(Stub.TRANSACTION_addLog, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels are recycled in finally, so they go back to the pool even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
            @Override
            public void triggerUpload() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_triggerUpload, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void triggerUploadAll() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_triggerUploadAll, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
