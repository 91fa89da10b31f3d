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
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.netease.bugo.sdk.IAIDLBugoCallback");
                    _data.writeString(extra);
                    this.remote.transact(1, _data, _reply, 0);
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

        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            switch (i) {
                case 1:
                    parcel.enforceInterface("com.netease.bugo.sdk.IAIDLBugoCallback");
                    onResult(parcel.readString());
                    parcel2.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    parcel2.writeString("com.netease.bugo.sdk.IAIDLBugoCallback");
                    return true;
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }
    }

    void onResult(String str) throws RemoteException;
}
