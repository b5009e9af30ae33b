/*
 * Runs a periodic publish loop. start gets a scheduled executor from SchedulerProvider when none
 * is held, then schedules publishOffset. publishOffset reads ParallaxController's current offset
 * and passes it to the state publisher of every visible listener in ListenerRegistry. The
 * lifecycle fields executor and task are only touched under the instance lock, so start, pause and
 * stop may be called from any thread in any order. publishOffset itself runs on executor threads
 * and takes no lock.
 */
package com.valratro.fivexdesigns.scheduler;

import android.os.Process;

import com.valratro.fivexdesigns.ipc.Defaults;
import com.valratro.fivexdesigns.ipc.SchedulerProvider;
import com.valratro.fivexdesigns.screenstate.ListenerRegistry;
import com.valratro.fivexdesigns.screenstate.ParallaxController;
import com.valratro.fivexdesigns.wallpaper.WallpaperListener;

import java.util.ArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton. While started it publishes the controller's offset to every visible
 * listener every UPDATE_INTERVAL_MS, on an executor from SchedulerProvider. pause keeps the
 * executor for the next start; stop shuts it down.
 */
public final class UpdateScheduler
{
	// About 60 updates a second, one per frame.
	private static final long		UPDATE_INTERVAL_MS = 16L;
	/**
	 * Thread priority handed to SchedulerProvider for the executor's threads.
	 */
	private static final int		PRIORITY = Process.THREAD_PRIORITY_DISPLAY;
	/**
	 * Null before the first start and after stop; kept across pause.
	 */
	private ScheduledExecutorService	executor;
	/**
	 * Non-null exactly while the periodic task is scheduled; both start and pause decide what to
	 * do from it.
	 */
	private ScheduledFuture<?>		task;
	private static UpdateScheduler	instance;

	static
	{
		// Created eagerly when the class loads, so getInstance needs no lock.
		UpdateScheduler.instance = new UpdateScheduler();
	}

	private UpdateScheduler()
	{
		super();
	}

	public static UpdateScheduler getInstance()
	{
		return UpdateScheduler.instance;
	}

	/**
	 * Does nothing while already running. Makes a new executor when there is none (first start, or
	 * after stop).
	 */
	public final synchronized void start()
	{
		if (this.task != null)
		{
			return;
		}
		if (this.executor == null)
		{
			// Made lazily, so a pause followed by start reuses the same executor and threads.
			this.executor = SchedulerProvider.getInstance().newScheduledExecutor(Defaults.DEFAULT_POOL_SIZE, UpdateScheduler.PRIORITY);
		}
		// A fixed delay rather than a fixed rate, so slow publishers do not cause a burst of
		// catch-up runs.
		this.task = this.executor.scheduleWithFixedDelay(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs on an executor thread. The first run comes at once (initial delay 0), and
				// each later run starts 16 ms after the previous one ends.
				UpdateScheduler.publishOffset();
			}
		}, 0L, UpdateScheduler.UPDATE_INTERVAL_MS, TimeUnit.MILLISECONDS);
	}

	// Cancels the periodic task and keeps the executor.
	public final synchronized void pause()
	{
		if (this.task != null)
		{
			// cancel(false) does not interrupt a run in progress, so one publish may still finish
			// after pause returns.
			this.task.cancel(false);
			this.task = null;
		}
	}

	// Cancels the periodic task and shuts the executor down.
	public final synchronized void stop()
	{
		// The task is cancelled first, so no periodic task is left on the executor being shut
		// down. Clearing the field makes the next start build a new executor.
		this.pause();
		if (this.executor != null)
		{
			this.executor.shutdown();
			this.executor = null;
		}
	}

	private static void publishOffset()
	{
		// The offset is read once per tick, so every listener gets the same value in that round.
		final float offset = ParallaxController.getInstance().getOffset();
		// A copy, as the registry is changed on the main thread; one taken during a change can hold
		// nulls.
		for (final WallpaperListener listener : new ArrayList<WallpaperListener>(ListenerRegistry.getInstance().getVisible()))
		{
			if (listener != null)
			{
				listener.getStatePublisher().publishOffset(offset);
			}
		}
	}
}
