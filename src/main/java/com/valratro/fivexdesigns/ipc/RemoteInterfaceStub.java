/*
 * Receiving side of a Binder interface: it registers itself under a descriptor, checks that
 * descriptor on each user call, and lets subclasses answer calls.
 */
package com.valratro.fivexdesigns.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteInterfaceStub extends Binder implements IInterface {
    protected RemoteInterfaceStub(String descriptor) {
        // Lets queryLocalInterface return this object for the same descriptor, so callers in the
        // same process skip parceling.
        attachInterface(this, descriptor);
    }

    /**
     * Subclasses override this to handle a code and return true.
     */
    protected boolean handleCustomTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return false;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean handled;
        // Codes above the last user transaction code are handled by Binder itself
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            handled = super.onTransact(code, data, reply, flags);
        } else {
            // Throws SecurityException unless the caller first wrote the matching token, as
            // RemoteProxy.newRequestParcel does.
            data.enforceInterface(getInterfaceDescriptor());
            handled = false;
        }
        if (handled || handleCustomTransaction(code, data, reply, flags)) {
            return true;
        }
        return false;
    }
}
