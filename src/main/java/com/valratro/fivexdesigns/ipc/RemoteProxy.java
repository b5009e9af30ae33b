/*
 * Calling side of a Binder interface: subclasses build a request with newRequestParcel, send it
 * with transact, and read the returned reply.
 */
package com.valratro.fivexdesigns.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {
    private final String descriptor;
    private final IBinder remote;

    protected RemoteProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    /**
     * The data parcel is always recycled here. The reply is recycled on failure; otherwise the
     * caller owns it and must recycle it.
     */
    protected final Parcel transact(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(code, data, reply, 0);
            // Rethrows any exception the remote side wrote into the reply.
            reply.readException();
            return reply;
        } catch (RuntimeException | RemoteException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    protected final Parcel newRequestParcel() {
        Parcel request = Parcel.obtain();
        // This token is what RemoteInterfaceStub checks with enforceInterface.
        request.writeInterfaceToken(this.descriptor);
        return request;
    }
}
