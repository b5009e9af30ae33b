/*
 * Base for server-side Binder stubs. It registers itself under a descriptor and routes incoming
 * calls. onTransact leaves system codes to Binder, checks the caller's interface token on user
 * codes, and passes calls to dispatchTransaction.
 */
package com.valratro.fivexdesigns.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class InterfaceStub extends Binder implements IInterface
{
    protected InterfaceStub(String descriptor)
    {
        // attachInterface makes queryLocalInterface return this object for the descriptor, so
        // callers in the same process can use it directly.
        attachInterface(this, descriptor);
    }

    // Subclasses handle their interface's calls here.
    protected boolean dispatchTransaction(int method, Parcel request, Parcel response, int flags) throws RemoteException
    {
        throw null;
    }

    @Override
    public boolean onTransact(int method, Parcel in, Parcel out, int flags) throws RemoteException
    {
        boolean processed = false;

        // System transaction codes go to Binder; user calls must carry this interface's token.
        if (method > IBinder.LAST_CALL_TRANSACTION)
        {
            processed = super.onTransact(method, in, out, flags);
        } else
        {
            in.enforceInterface(getInterfaceDescriptor());
        }
        // A system code that Binder does not handle falls through to dispatchTransaction as well.
        return processed ? true : dispatchTransaction(method, in, out, flags);
    }

    @Override
    public IBinder asBinder()
    {
        return this;
    }
}
