/*
 * Binder interface with two calls, registerCallback and setFlags, each returning a boolean.
 * Stub.asInterface returns the in-process implementation when the binder provides one. Otherwise
 * it returns a Proxy that marshals each call into a Parcel, sends it through transact and reads
 * the reply.
 */
package customtabs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICustomTabsService extends IInterface {
    abstract class Stub extends Binder implements ICustomTabsService {
        private static class Proxy implements ICustomTabsService {
            private IBinder mRemote;

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            Proxy(IBinder asBinder) {
                this.mRemote = asBinder;
            }

            @Override
            public boolean setFlags(long timestamp) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    _data.writeLong(timestamp);
                    // Transaction code 2 identifies setFlags; the remote side must dispatch on
                    // this same code and on the interface token written above.
                    this.mRemote.transact(2, _data, _reply, 0);
                    // readException rethrows any exception reported by the remote side before the
                    // result is read, and a nonzero int means true.
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    // Both parcels are recycled in finally, including when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean registerCallback(CustomTabsCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IBinder iBinder = null;
                try {
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // A null callback is sent as a null binder instead of failing locally.
                    if (callback != null) {
                        iBinder = callback.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public static ICustomTabsService asInterface(IBinder obj) {
            // A null binder yields null. A local object that implements this interface is returned
            // directly, skipping parcel marshalling, and anything else is wrapped in a Proxy.
            if (obj == null) {
                return null;
            }
            IInterface queryLocalInterface = obj.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ICustomTabsService)) {
                return new Proxy(obj);
            }
            return (ICustomTabsService) queryLocalInterface;
        }
    }

    boolean registerCallback(CustomTabsCallback customTabsCallback) throws RemoteException;

    boolean setFlags(long timestamp) throws RemoteException;
}
