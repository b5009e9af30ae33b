/*
 * Singleton that tracks whether the device is locked using screen broadcasts. It publishes that
 * state to every registered wallpaper listener and to one ScreenStateListener. setAppContext must
 * be called before register, which uses the stored context to add the receiver and read the
 * keyguard. The receiver changes the state only on real transitions, and publishes only while
 * registered. unregister removes the receiver and resets the state to unlocked with no listener.
 */
package com.valratro.fivexdesigns.screenstate;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.valratro.fivexdesigns.wallpaper.WallpaperListener;

import java.util.Collection;
import java.util.Iterator;

public final class ScreenStateMonitor
{
	/**
	 * Package-private, as are locked and listener, so the inner receiver reads and writes them
	 * directly.
	 */
	boolean registered;
	boolean locked;
	ScreenStateListener listener;
	@SuppressLint("StaticFieldLeak")
	private static ScreenStateMonitor instance;
	private Context appContext;
	private BroadcastReceiver receiver;

	static
	{
		ScreenStateMonitor.instance = new ScreenStateMonitor();
	}

	private ScreenStateMonitor()
	{
		super();
	}

	public static ScreenStateMonitor getInstance()
    {
        return instance;
    }

    public final void setAppContext(final Context appContext)
    {
        // Only the application context is kept, so the singleton does not hold on to an activity.
        this.appContext = appContext.getApplicationContext();
    }

    public final void setListener(final ScreenStateListener listener)
    {
        this.listener = listener;
    }

    public final void register()
    {
        this.receiver = new ScreenReceiver(this);
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        intentFilter.addAction("android.intent.action.USER_PRESENT");
        this.appContext.registerReceiver(this.receiver, intentFilter);
        this.registered = true;
        // No broadcast arrived while unregistered, so the lock state is read from the keyguard.
        final KeyguardManager keyguardManager = (KeyguardManager)this.appContext.getSystemService(Context.KEYGUARD_SERVICE);
        this.locked = keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode();
        // Publishes only to the wallpaper listeners. The ScreenStateListener is not called here,
        // so start reads isUnlocked itself.
        this.dispatchLockState();
    }

    // Publishes the current screen state to every registered listener.
    final void dispatchLockState()
    {
        // For example, locked false publishes true to each registered listener.
        final boolean unlocked = !this.locked;
        final Collection<WallpaperListener> registered = ListenerRegistry.getInstance().getRegistered();
        final Iterator<WallpaperListener> iterator = registered.iterator();
        while (iterator.hasNext())
        {
        	iterator.next().getStatePublisher().publishScreenState(unlocked);
        }
    }

    public final void unregister()
    {
        // The guard lets unregister run safely when register was never called.
        if (this.appContext != null && this.receiver != null)
        {
            this.appContext.unregisterReceiver(this.receiver);
            this.receiver = null;
        }
        this.registered = false;
        // Reset to unlocked; the next register reads the state from the keyguard.
        this.locked = false;
        this.listener = null;
    }

    /**
     * Also true before the first register and after unregister, because locked is then false.
     */
    public final boolean isUnlocked()
    {
        return !this.locked;
    }

    public interface ScreenStateListener
    {
        void onScreenStateChanged(final boolean unlocked);
    }

    final class ScreenReceiver extends BroadcastReceiver
    {
        private ScreenStateMonitor	monitor;

    	ScreenReceiver(final ScreenStateMonitor monitor)
        {
            super();
            this.monitor = monitor;
        }

        @Override
        public final void onReceive(final Context context, final Intent intent)
        {
            // A null intent is ignored.
            if (intent == null)
            {
                return;
            }
            if ("android.intent.action.SCREEN_OFF".equals(intent.getAction()))
            {
                // Acts only on a change, so repeated SCREEN_OFF broadcasts do not publish again.
                if (!this.monitor.locked)
                {
                    this.monitor.locked = true;
                    if (this.monitor.registered)
                    {
                        this.monitor.dispatchLockState();
                        if (this.monitor.listener != null)
                        {
                            this.monitor.listener.onScreenStateChanged(this.monitor.isUnlocked());
                        }
                    }
                }
            }
            else if ("android.intent.action.USER_PRESENT".equals(intent.getAction()))
            {
                // USER_PRESENT is sent after the user gets past the keyguard, so it unlocks
                // without checking the keyguard again.
                if (this.monitor.locked)
                {
                    this.monitor.locked = false;
                    if (this.monitor.registered)
                    {
                        this.monitor.dispatchLockState();
                        if (this.monitor.listener != null)
                        {
                            this.monitor.listener.onScreenStateChanged(this.monitor.isUnlocked());
                        }
                    }
                }
            }
            else if ("android.intent.action.SCREEN_ON".equals(intent.getAction()))
            {
                // Screen on only counts as unlocked when no keyguard is shown.
                final KeyguardManager keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
                // Example: the screen turns on while the keyguard is shown, so locked stays true
                // until USER_PRESENT arrives.
                if (keyguardManager != null && !keyguardManager.inKeyguardRestrictedInputMode() && this.monitor.locked)
                {
                    this.monitor.locked = false;
                    if (this.monitor.registered)
                    {
                        this.monitor.dispatchLockState();
                        if (this.monitor.listener != null)
                        {
                            this.monitor.listener.onScreenStateChanged(this.monitor.isUnlocked());
                        }
                    }
                }
            }
        }
    }
}
