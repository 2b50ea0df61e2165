/*
 * Defines the Binder contract between clients and a Shadowsocks service. Callers hold an
 * IShadowsocksService that is either the local Stub subclass itself or a Proxy, which packs each
 * call into a Parcel and sends it through an IBinder. On the service side, Stub.onTransact reads
 * the same Parcel layout back, dispatches to the abstract methods and writes any result into the
 * reply. Proxy and onTransact must agree on every transaction code, the interface token and the
 * field order. The start, stop and callback calls are one-way, so callers never wait for them and
 * receive no service-side exception.
 */
package com.dralarex.shadowsocks;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralarex.shadowsocks.database.SsConfig;

public interface IShadowsocksService extends IInterface {

    void registerCallback(IShadowsocksCallback cb) throws RemoteException;

    void unregisterCallback(IShadowsocksCallback cb) throws RemoteException;

    int getState() throws RemoteException;

    void start(SsConfig config) throws RemoteException;

    void stop() throws RemoteException;

    int changeModel(String model) throws RemoteException;

    String getModel() throws RemoteException;

    abstract class Stub extends Binder implements IShadowsocksService {

        /**
         * The token each Proxy call writes first and each onTransact branch checks; both sides
         * must use the identical string, or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.dralarex.shadowsocks.IShadowsocksService";
        /**
         * Transaction codes identify methods on the wire; each must stay unique and hold the same
         * value in Proxy and Stub.
         */
        static final int TRANSACTION_changeModel = 2;
        static final int TRANSACTION_getModel = 3;
        static final int TRANSACTION_getState = 1;
        static final int TRANSACTION_registerCallback = 4;
        static final int TRANSACTION_start = 6;
        static final int TRANSACTION_stop = 7;
        static final int TRANSACTION_unregisterCallback = 5;

        public Stub() {
            // attachInterface registers this object under DESCRIPTOR so that queryLocalInterface
            // in asInterface can find it when the binder lives in the caller's process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the object itself when the binder belongs to this
         * process; otherwise it wraps the binder in a new Proxy so calls cross the process
         * boundary.
         */
        public static IShadowsocksService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
                if (iInterface != null && iInterface instanceof IShadowsocksService) {
                    return (IShadowsocksService) iInterface;
                } else {
                    return new Proxy(obj);
                }
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without an interface check, since that
                // request carries no token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getState: {
                    // enforceInterface consumes the token written by writeInterfaceToken and
                    // throws if it differs, so it must run before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getState();
                    // writeNoException comes before the result because the Proxy calls
                    // readException first and then reads the int, in that order.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_changeModel: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    int _result = changeModel(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getModel: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getModel();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IShadowsocksCallback _arg0;
                    // The callback arrives as a raw binder; asInterface turns it into a usable
                    // object, or yields null if the client sent null.
                    _arg0 = IShadowsocksCallback.Stub.asInterface(data.readStrongBinder());
                    registerCallback(_arg0);
                    // No reply is written because the Proxy sends this call one-way with a null
                    // reply Parcel.
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    unregisterCallback(IShadowsocksCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
                case TRANSACTION_start: {
                    data.enforceInterface(DESCRIPTOR);
                    SsConfig _arg0;
                    // A leading int flags whether a config follows: zero means the Proxy sent
                    // null, and any other value means an SsConfig is parceled right after it.
                    if (0 != data.readInt()) {
                        _arg0 = SsConfig.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    start(_arg0);
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    stop();
                    return true;
                }
            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IShadowsocksService {

            /**
             * The remote binder that every call is sent through; it is also what asBinder hands
             * back.
             */
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int changeModel(String format) throws RemoteException {
                // Both Parcels come from the pool and are recycled in finally, so they are
                // returned even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(format);
                    mRemote.transact(Stub.TRANSACTION_changeModel, data, reply, 0);
                    // readException rethrows an exception that the service reported through the
                    // reply, before the result is read.
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public String getModel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getModel, data, reply, 0);
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int getState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getState, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public void registerCallback(IShadowsocksCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is written as a null binder, which the Stub side turns back
                    // into null.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // FLAG_ONEWAY makes transact return without waiting, so no reply Parcel is
                    // obtained and nothing is read back.
                    mRemote.transact(Stub.TRANSACTION_registerCallback, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void start(SsConfig config) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (config != null) {
                        // Writes the presence marker that onTransact checks, then the config's own
                        // fields; for a null config only the zero marker is sent.
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_start, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // stop carries only the token; because it is one-way, it returns before the
                    // service has necessarily stopped.
                    mRemote.transact(Stub.TRANSACTION_stop, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void unregisterCallback(IShadowsocksCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Sends the callback the same way as registerCallback: its binder, or null,
                    // one-way.
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
