/*
 * Singleton that keeps two lists of wallpaper listeners: all registered ones, and those currently
 * visible. Changes in the visible list drive ParallaxController: the first visible listener starts
 * it, and removing the last visible one stops it. Read-only views of both lists are used by the
 * controller and the screen monitor to publish state.
 */
package com.valratro.fivexdesigns.screenstate;

import com.valratro.fivexdesigns.wallpaper.WallpaperListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public final class ListenerRegistry
{
	private final ArrayList<WallpaperListener>	registered;
	/**
	 * An ArrayList, so marking the same listener visible twice stores it twice. One unregister
	 * then removes only one entry, and the controller keeps running.
	 */
	private final ArrayList<WallpaperListener>	visible;
	private static ListenerRegistry		instance;

	static
	{
		ListenerRegistry.instance = new ListenerRegistry();
	}

	private ListenerRegistry()
	{
		super();
		this.registered = new ArrayList<WallpaperListener>();
		this.visible = new ArrayList<WallpaperListener>();
	}

	public static ListenerRegistry getInstance()
	{
		return ListenerRegistry.instance;
	}

	public final Collection<WallpaperListener> getRegistered()
	{
		// A live read-only view, so later register and unregister calls show through it.
		return Collections.unmodifiableCollection(this.registered);
	}

	public final Collection<WallpaperListener> getVisible()
	{
		return Collections.unmodifiableCollection(this.visible);
	}

	public final void register(final WallpaperListener listener)
	{
		this.registered.add(listener);
	}

	// Starts the controller when the first listener becomes visible.
	public final void markVisible(final WallpaperListener listener)
	{
		final boolean hasVisible = this.hasVisible();
		this.visible.add(listener);
		if (!hasVisible)
		{
			ParallaxController.getInstance().start();
		}
	}

	// Stops the controller once the last visible listener is gone.
	public final void unregister(final WallpaperListener listener)
	{
		// The state is captured before removal, so stop runs only on the transition from some
		// visible listeners to none.
		final boolean hasVisible = this.hasVisible();
		this.registered.remove(listener);
		this.visible.remove(listener);
		if (hasVisible && !this.hasVisible())
		{
			ParallaxController.getInstance().stop();
		}
	}

	private boolean hasVisible()
	{
		return this.visible.size() > 0;
	}
}
