/*
 * Defines a Binder IPC contract with one call that takes an int port and returns an int HDMI
 * state. A caller passes an IBinder to Stub.asInterface and gets either the in-process
 * implementation or a Proxy. The Proxy writes the interface token and the port into a Parcel and
 * sends transaction code 1. On the service side, a Stub subclass receives it in onTransact, which
 * checks the token, calls the subclass's GetHDMIState and writes back a no-exception marker and
 * the result. Both sides must write and read these values in the same order.
 */
package com.cydelix.hdmicaminfo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICecInfoInterface extends IInterface {
    int GetHDMIState(int i) throws RemoteException;

    public static abstract class Stub extends Binder implements ICecInfoInterface {
        /**
         * The Proxy writes this token first and enforceInterface checks it, so both ends must use
         * the same string; asInterface also uses it to find a local implementation.
         */
        private static final String DESCRIPTOR = "com.cydelix.hdmicaminfo.ICecInfoInterface";
        static final int TRANSACTION_GetHDMIState = 1;

        private static class Proxy implements ICecInfoInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * This is a blocking call: flag 0 is not oneway, so transact waits for the reply.
             * readException rethrows any exception the service reported before the int is read.
             * The finally block recycles both parcels on success and on failure.
             */
            public int GetHDMIState(int port) throws RemoteException {
                int _result = 0;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(port);
                    // Code 1 has the same value as TRANSACTION_GetHDMIState, and it is the case
                    // onTransact handles.
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * attachInterface registers this object under DESCRIPTOR, so queryLocalInterface returns
         * it in the same process and calls skip parceling.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, and a binder with no matching local interface is wrapped in a
         * new Proxy.
         */
        public static ICecInfoInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ICecInfoInterface)) {
                return new Proxy(obj);
            }
            return (ICecInfoInterface) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    int _result = GetHDMIState(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                // This is Binder's interface-descriptor query code, answered with the descriptor
                // string alone.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Any other code goes to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
