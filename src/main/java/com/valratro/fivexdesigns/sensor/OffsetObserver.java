/*
 * Connects the accelerometer to an OffsetChangeListener. start registers this object with the
 * SensorManager. Each onSensorChanged runs the event values through OffsetCalculator, and the
 * listener is called only when the result differs from the last value sent. The started, hasOffset
 * and lastOffset fields are not synchronized and are read in sensor callbacks on the handler's
 * thread.
 */
package com.valratro.fivexdesigns.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import com.valratro.fivexdesigns.support.OffsetCalculator;

/**
 * Listens to the accelerometer while started, with events delivered on the given handler, and
 * reports the calculator's offset to the listener whenever it differs from the last one reported.
 */
public final class OffsetObserver implements SensorEventListener
{
	private final Handler				handler;
	private final SensorManager			sensorManager;
	private final OffsetCalculator		calculator;
	private final OffsetChangeListener	listener;
	/**
	 * True only after registerListener has succeeded; stop unregisters only then.
	 */
	private boolean						started;
	/**
	 * False means lastOffset holds no reported value yet. start resets it, so the first reading
	 * after each start is sent.
	 */
	private boolean						hasOffset;
	private float						lastOffset;

	/**
	 * Only the SensorManager is kept from the context.
	 */
	public OffsetObserver(final Handler handler, final Context context, final OffsetCalculator calculator, final OffsetChangeListener listener)
	{
		super();
		this.handler = handler;
		// getSystemService can return null; start then returns without doing anything.
		this.sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		this.calculator = calculator;
		this.listener = listener;
	}

	/**
	 * Does nothing when already started, or when the device has no accelerometer (no offsets are
	 * reported then). The first offset after a start is always reported.
	 */
	public final void start()
	{
		if (this.started || this.sensorManager == null)
		{
			return;
		}
		final Sensor sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor == null)
		{
			return;
		}
		this.hasOffset = false;
		// registerListener returns false when registration fails. started then stays false, and
		// stop will not try to unregister.
		this.started = this.sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME, this.handler);
	}

	public final void stop()
	{
		if (!this.started)
		{
			return;
		}
		this.sensorManager.unregisterListener(this);
		this.started = false;
	}

	@Override
	public final void onSensorChanged(final SensorEvent event)
	{
		// An event already queued on the handler can arrive after stop.
		if (!this.started || event == null)
		{
			return;
		}
		final float offset = this.calculator.calculateOffset(event.values);
		// Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, so a change
		// from -0.0 to 0.0 is still reported.
		if (this.hasOffset && Float.compare(offset, this.lastOffset) == 0)
		{
			return;
		}
		this.hasOffset = true;
		this.lastOffset = offset;
		// The listener is called synchronously on the handler's thread, after lastOffset has been
		// updated.
		this.listener.onOffsetChanged(offset);
	}

	@Override
	public final void onAccuracyChanged(final Sensor sensor, final int accuracy)
	{
	}
}
