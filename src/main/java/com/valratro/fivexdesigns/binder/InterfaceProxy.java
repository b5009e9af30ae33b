/*
 * Base for client-side Binder proxies. Subclasses get a request from createRequestParcel, write
 * their arguments, then call transact with a method code. Each request starts with the descriptor
 * token for the stub to check. transact recycles both parcels, so a request must not be used after
 * it is sent.
 */
package com.valratro.fivexdesigns.binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class InterfaceProxy implements IInterface
{
    private final IBinder binder;
    private final String descriptor;

    protected InterfaceProxy(IBinder binder, String descriptor)
    {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    protected final Parcel createRequestParcel()
    {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    @Override
    public IBinder asBinder()
    {
        return this.binder;
    }

    protected final void transact(int method, Parcel parcel) throws RemoteException
    {
        Parcel response = Parcel.obtain();
        try
        {
            this.binder.transact(method, parcel, response, 0);
            // Rethrows any exception the remote side wrote into the reply, so a failure on that
            // side surfaces here as a thrown exception.
            response.readException();
        } finally
        {
            parcel.recycle();
            response.recycle();
        }
    }
}
