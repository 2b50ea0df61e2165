/*
 * Defines the callback contract the service uses to report to clients. It has a Stub that unpacks
 * incoming transactions and a Proxy that packs outgoing calls, and both must agree on the
 * descriptor, the four transaction codes and the argument layout. Status and process messages are
 * two-way calls that wait for a reply and rethrow a remote exception. Traffic and live-info
 * updates are one-way, so the sender does not block and gets no reply. Parcelable arguments are
 * preceded by an int marker, 1 for present and 0 for null.
 */
package com.dralarex.shadowsocks;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralarex.shadowsocks.database.TrafficUploadInfo;
import com.dralarex.shadowsocks.database.VpnLiveInfo;

public interface IShadowsocksCallback extends IInterface {

    /**
     * Base for receivers of the callbacks; the constructor attaches the object under DESCRIPTOR so
     * that a local lookup finds it.
     */
    abstract class Stub extends Binder implements IShadowsocksCallback {
        private static final String DESCRIPTOR = "com.dralarex.shadowsocks.IShadowsocksCallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IShadowsocksCallback interface,
         * generating a proxy if needed.
         */
        public static IShadowsocksCallback asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            // In the same process the lookup returns the Stub itself, so calls skip parceling. A
            // binder from another process falls through to a new Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IShadowsocksCallback))) {
                return ((IShadowsocksCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            // Each case reads its arguments in exactly the order the matching Proxy method wrote
            // them.
            switch (code) {
                // Answers a descriptor query without any interface token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onStatusChanged: {
                    // Throws if the caller's interface token differs from DESCRIPTOR, before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    onStatusChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onProcessChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    onProcessChanged(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onLastTimeTraffic: {
                    data.enforceInterface(DESCRIPTOR);
                    TrafficUploadInfo _arg1 = null;
                    // Reads the presence marker; 0 means the sender passed null, so no object is
                    // built and null is delivered.
                    if ((0 != data.readInt())) {
                        _arg1 = TrafficUploadInfo.CREATOR.createFromParcel(data);
                    }
                    onLastTimeTraffic(_arg1);
                    // No writeNoException here, because one-way callers pass no reply parcel.
                    return true;
                }
                case TRANSACTION_onLastLiveInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    VpnLiveInfo _arg1 = null;
                    if ((0 != data.readInt())) {
                        _arg1 = VpnLiveInfo.CREATOR.createFromParcel(data);
                    }
                    onLastLiveInfo(_arg1);
                    return true;
                }
            }
            // Codes not listed here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, and both sides use these same constants,
         * so any renumbering changes Stub and Proxy together.
         */
        static final int TRANSACTION_onStatusChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onProcessChanged = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onLastTimeTraffic = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onLastLiveInfo = (IBinder.FIRST_CALL_TRANSACTION + 3);

        private static class Proxy implements IShadowsocksCallback {
            /**
             * Binder of the remote Stub; all calls go through it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onStatusChanged(int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(status);
                    mRemote.transact(TRANSACTION_onStatusChanged, _data, _reply, 0);
                    // Rethrows an exception the remote side wrote with writeException; the finally
                    // block recycles both parcels even then.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onProcessChanged(String processName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(processName);
                    mRemote.transact(TRANSACTION_onProcessChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onLastTimeTraffic(TrafficUploadInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((info != null)) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY returns without waiting for the receiver, so the reply is null
                    // and no remote exception reaches the caller.
                    mRemote.transact(TRANSACTION_onLastTimeTraffic, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onLastLiveInfo(VpnLiveInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((info != null)) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onLastLiveInfo, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

        }
    }

    void onStatusChanged(int status) throws RemoteException;

    void onProcessChanged(String processName) throws RemoteException;

    void onLastTimeTraffic(TrafficUploadInfo trafficInfo) throws RemoteException;

    void onLastLiveInfo(VpnLiveInfo info) throws RemoteException;

}
