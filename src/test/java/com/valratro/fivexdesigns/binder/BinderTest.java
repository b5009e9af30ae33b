/*
 * Checks two binder base pairs, InterfaceStub with InterfaceProxy and the ipc package's
 * RemoteInterfaceStub with RemoteProxy, by wrapping each stub directly in a proxy in the same
 * process. Each stub records code:string for every transaction that reaches its subclass hook, so
 * the lists show which calls passed the interface-token check. INTERFACE_TRANSACTION must be
 * answered with the descriptor without reaching subclass code, and an unknown code must return
 * false after being recorded. SchedulerProvider's scheduled executor must also run a delayed task.
 */
package com.valratro.fivexdesigns.binder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.valratro.fivexdesigns.ipc.RemoteInterfaceStub;
import com.valratro.fivexdesigns.ipc.RemoteProxy;
import com.valratro.fivexdesigns.ipc.SchedulerProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BinderTest {

    /**
     * Descriptor shared by stub and proxy; a proxy built with any other string fails the token
     * check.
     */
    static final String D = "test.IEcho";

    static final class Stub extends InterfaceStub {
        final List<String> got = new ArrayList<>();
        Stub() { super(D); }
        /**
         * Reads the single string the proxy wrote after the token and reports success by writing
         * an empty exception header.
         */
        @Override protected boolean dispatchTransaction(int code, Parcel in, Parcel out, int flags) {
            got.add(code + ":" + in.readString());
            out.writeNoException();
            return true;
        }
    }

    static final class Proxy extends InterfaceProxy {
        Proxy(IBinder b, String d) { super(b, d); }
        void send(String s) throws RemoteException {
            // The parcel from createRequestParcel already carries the token, which the base stub
            // checks and consumes before dispatchTransaction reads the string.
            Parcel p = createRequestParcel();
            p.writeString(s);
            transact(1, p);
        }
    }

    static final class RStub extends RemoteInterfaceStub {
        final List<String> got = new ArrayList<>();
        RStub() { super(D); }
        @Override protected boolean handleCustomTransaction(int code, Parcel data, Parcel reply, int flags) {
            String s = data.readString();
            got.add(code + ":" + s);
            // Every code is recorded before others are refused, so an unknown code still shows up
            // in got.
            if (code != 1) return false;
            reply.writeNoException();
            reply.writeString("re " + s);
            return true;
        }
    }

    static final class RProxy extends RemoteProxy {
        RProxy(IBinder b, String d) { super(b, d); }
        String call(String s) throws RemoteException {
            Parcel p = newRequestParcel();
            p.writeString(s);
            Parcel r = transact(1, p);
            // The reply is recycled here, so transact hands ownership of it to the caller, already
            // past the exception header that handleCustomTransaction wrote.
            try { return r.readString(); } finally { r.recycle(); }
        }
    }

    @Test
    public void proxyCallsReachStubWithTokenCheckedAndExecutorRuns() throws Exception {
        Stub stub = new Stub();
        assertSame(stub, stub.queryLocalInterface(D));
        new Proxy(stub, D).send("hi");
        assertEquals(List.of("1:hi"), stub.got);
        // A wrong descriptor is rejected with SecurityException before dispatch, leaving got at
        // one entry.
        assertThrows(SecurityException.class, () -> new Proxy(stub, "other").send("no"));
        assertEquals(1, stub.got.size());

        RStub rstub = new RStub();
        assertSame(rstub, rstub.queryLocalInterface(D));
        assertEquals("re hi", new RProxy(rstub, D).call("hi"));
        assertThrows(SecurityException.class, () -> new RProxy(rstub, "other").call("no"));
        assertEquals(List.of("1:hi"), rstub.got);

        ScheduledExecutorService ex = SchedulerProvider.getInstance().newScheduledExecutor(2, 0);
        try {
            assertEquals("ran", ex.schedule(() -> "ran", 10, TimeUnit.MILLISECONDS).get(2, TimeUnit.SECONDS));
        } finally {
            ex.shutdown();
        }
    }

    @Test
    public void systemCodesSkipTokenAndSubclassAndUnknownCodesAreRefused() throws Exception {
        Stub stub = new Stub();
        RStub rstub = new RStub();
        for (IBinder b : new IBinder[] {stub, rstub}) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            // The base answers INTERFACE_TRANSACTION with the descriptor and never reaches
            // dispatch, as the empty got lists below show.
            assertTrue(b.transact(IBinder.INTERFACE_TRANSACTION, data, reply, 0));
            assertEquals(D, reply.readString());
            data.recycle();
            reply.recycle();
        }
        assertTrue(stub.got.isEmpty() && rstub.got.isEmpty());

        Parcel data = Parcel.obtain();
        // A direct transact must write the token itself. Code 2 passes the check and is recorded,
        // and handleCustomTransaction returns false for it.
        data.writeInterfaceToken(D);
        data.writeString("x");
        assertFalse("unknown code", rstub.transact(2, data, Parcel.obtain(), 0));
        assertEquals(List.of("2:x"), rstub.got);
    }
}
