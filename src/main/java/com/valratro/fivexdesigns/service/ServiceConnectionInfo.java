/*
 * Declares package-private accessors for a component name and a binder; as written, calling either
 * one throws a NullPointerException instead of returning a value.
 */
package com.valratro.fivexdesigns.service;

import android.content.ComponentName;
import android.os.IBinder;

public final class ServiceConnectionInfo
{
	ComponentName getComponentName()
    {
        throw null;
    }

    IBinder getBinder()
    {
        throw null;
    }
}
