package browser;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for a browser's custom-tabs service, which is not here: answers setFlags (2) and
 * registerCallback (3) from what it was sent.
 */
public class CustomTabsService extends Binder {
    private static final String DESCRIPTOR = "android.support.customtabs.ICustomTabsService";
    private long flagsTime = Long.MIN_VALUE;
    private IBinder callback;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean answer;
        if (code == 2) {
            data.enforceInterface(DESCRIPTOR);
            long time = data.readLong();
            answer = time > flagsTime; //only a later setting is taken
            if (answer) flagsTime = time;
        } else if (code == 3) {
            data.enforceInterface(DESCRIPTOR);
            callback = data.readStrongBinder();
            answer = callback != null;
        } else {
            return super.onTransact(code, data, reply, flags);
        }
        reply.writeNoException();
        reply.writeInt(answer ? 1 : 0);
        return true;
    }
}
