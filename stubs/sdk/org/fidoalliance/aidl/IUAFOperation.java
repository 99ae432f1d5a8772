/*
 * Stand-in for the FIDO Alliance AIDL interface org.fidoalliance.aidl.IUAFOperation (normally generated
 * from IUAFOperation.aidl), the interface of a UAF client service bound with the action
 * org.fidoalliance.aidl.FIDO_OPERATION.
 */
package org.fidoalliance.aidl;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUAFOperation extends IInterface {

    String DESCRIPTOR = "org.fidoalliance.aidl.IUAFOperation";

    void process(Intent uafRequest, IUAFResponseListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IUAFOperation {

        static final int TRANSACTION_process = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUAFOperation asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IUAFOperation) {
                return (IUAFOperation) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_process) {
                data.enforceInterface(DESCRIPTOR);
                Intent uafRequest = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                process(uafRequest, IUAFResponseListener.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IUAFOperation {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void process(Intent uafRequest, IUAFResponseListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (uafRequest != null) {
                        data.writeInt(1);
                        uafRequest.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_process, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
