/*
 * Defines a Binder interface with one method, onResult(String), in the AIDL pattern. Stub is the
 * base for the receiving side. asInterface returns the local object when the binder lives in the
 * same process, and otherwise a Proxy that marshals the call. Proxy and Stub must share the
 * descriptor string, because onTransact checks it.
 */
package com.netease.bugo.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBugoCallback extends IInterface {
    abstract class Stub extends Binder implements IBugoCallback {

        private static class Proxy implements IBugoCallback {

            private IBinder remote;

            Proxy(IBinder iBinder) {
                remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void onResult(String extra) throws RemoteException {
                // The proxy writes the interface token, then the string, and makes a blocking call
                // (flags 0). readException rethrows any exception sent back from the remote side,
                // and both parcels are recycled in finally.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.netease.bugo.sdk.IAIDLBugoCallback");
                    _data.writeString(extra);
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, "com.netease.bugo.sdk.IAIDLBugoCallback");
        }

        public static IBugoCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.netease.bugo.sdk.IAIDLBugoCallback");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IBugoCallback)) {
                return new Proxy(iBinder);
            }
            return (IBugoCallback) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * The first-call code checks the token, unpacks the string and runs onResult.
         * INTERFACE_TRANSACTION replies with the descriptor, and all other codes go to Binder.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case FIRST_CALL_TRANSACTION:
                    data.enforceInterface("com.netease.bugo.sdk.IAIDLBugoCallback");
                    onResult(data.readString());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.netease.bugo.sdk.IAIDLBugoCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void onResult(String str) throws RemoteException;
}
