/*
 * Lazily created singleton that links an offset sensor, the screen-state monitor and the update
 * scheduler. initialize must run before start, because start and stop call the sensor it creates.
 * start registers for screen broadcasts, starts the scheduler only if the device is unlocked, and
 * starts the sensor; stop undoes all three. Each offset change is stored and pushed to every
 * visible listener. Lock changes pause the scheduler and unlock changes restart it.
 */
package com.valratro.fivexdesigns.screenstate;

import android.content.Context;
import android.os.Handler;

import com.valratro.fivexdesigns.scheduler.UpdateScheduler;
import com.valratro.fivexdesigns.sensor.OffsetChangeListener;
import com.valratro.fivexdesigns.sensor.OffsetObserver;
import com.valratro.fivexdesigns.support.ControllerConfig;
import com.valratro.fivexdesigns.support.OffsetCalculator;
import com.valratro.fivexdesigns.wallpaper.WallpaperListener;
import com.startapp.android.publish.ads.banner.banner3d.Banner3DSize;

import java.util.Collection;
import java.util.Iterator;

public final class ParallaxController implements OffsetChangeListener, ScreenStateMonitor.ScreenStateListener
{
	private OffsetObserver		sensor;
	private ListenerRegistry	registry;
	/**
	 * The last offset received, 0 until the first change arrives.
	 */
	private float				offset;
	private static ParallaxController	instance;

	static
	{
		ParallaxController.instance = null;
	}

	private ParallaxController(final Banner3DSize banner3DSize, final ControllerConfig config)
	{
		super();
		this.offset = 0.0f;
	}

	public static ParallaxController getInstance()
	{
		if (ParallaxController.instance == null)
		{
			final ControllerConfig config = new ControllerConfig();
			final Banner3DSize banner3DSize = new Banner3DSize();
			ParallaxController.instance = new ParallaxController(banner3DSize, config);
		}
		return ParallaxController.instance;
	}

	public final void initialize(final Context context)
	{
		final OffsetCalculator calculator = new OffsetCalculator();
		// A Handler built without a Looper binds to the calling thread's looper, so initialize
		// must run on a thread that has one.
		final Handler handler = new Handler();
		this.sensor = new OffsetObserver(handler, context, calculator, this);
	}

	public final void start()
	{
		ScreenStateMonitor.getInstance().setListener(this);
		ScreenStateMonitor.getInstance().register();
		// Read right after register, which has just set the lock state from the keyguard. While
		// locked, the scheduler waits for the unlock callback.
		if (ScreenStateMonitor.getInstance().isUnlocked())
		{
			UpdateScheduler.getInstance().start();
		}
		this.sensor.start();
	}

	public final void stop()
	{
		UpdateScheduler.getInstance().stop();
		ScreenStateMonitor.getInstance().unregister();
		this.sensor.stop();
	}

	// Forwards the new offset to every visible listener.
	@Override
	public final void onOffsetChanged(final float offset)
	{
		this.offset = offset;
		// The registry is fetched on the first offset change rather than in the constructor.
		if (this.registry == null)
		{
			this.registry = ListenerRegistry.getInstance();
		}
		final Collection<WallpaperListener> visible = this.registry.getVisible();
		final Iterator<WallpaperListener> iterator = visible.iterator();
		while (iterator.hasNext())
		{
		    iterator.next().getStatePublisher().publishOffset(offset);
		}
	}

	@Override
	public final void onScreenStateChanged(final boolean unlocked)
	{
		// Locking pauses the scheduler rather than stopping it.
		if (unlocked)
		{
			UpdateScheduler.getInstance().start();
		}
		else
		{
			UpdateScheduler.getInstance().pause();
		}
	}

	public final float getOffset()
	{
		return this.offset;
	}
}
