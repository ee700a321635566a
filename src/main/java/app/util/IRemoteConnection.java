/*
 * The keep-alive Binder interface between MainService and RemoteService, written by hand as AIDL
 * would generate it: keepAlive asks the other side to make sure it still runs.
 */
package app.util;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteConnection extends IInterface {

    void keepAlive(String key, String name, int value) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteConnection {
        /**
         * Proxy writes this string as the interface token and onTransact checks it, so both
         * processes must use the same descriptor.
         */
        private static final String DESCRIPTOR = "app.util.IRemoteConnection";
        /**
         * The only transaction this interface defines; codes below FIRST_CALL_TRANSACTION belong
         * to the system.
         */
        static final int TRANSACTION_keepAlive = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it when
            // caller and stub share a process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteConnection asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // In the same process the stub itself is returned and calls are direct; otherwise a
            // Proxy marshals each call across the binder.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IRemoteConnection) {
                return (IRemoteConnection) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_keepAlive) {
                // enforceInterface throws SecurityException when the incoming token does not match
                // the descriptor.
                data.enforceInterface(DESCRIPTOR);
                // Arguments are read in the order Proxy writes them: key, name, then value.
                keepAlive(data.readString(), data.readString(), data.readInt());
                // Writes the no-exception header that the Proxy's reply.readException consumes.
                reply.writeNoException();
                return true;
            }
            // Any other code, including the system's own transactions, goes to Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IRemoteConnection {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void keepAlive(String key, String name, int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    data.writeString(name);
                    data.writeInt(value);
                    // Flags 0 makes a blocking call that waits for the remote keepAlive to return.
                    remote.transact(TRANSACTION_keepAlive, data, reply, 0);
                    // Rethrows on the calling side an exception the remote side wrote into the
                    // reply.
                    reply.readException();
                } finally {
                    // Parcels taken with obtain go back to the pool in finally, even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
