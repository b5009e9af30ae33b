/*
 * A stateless conversion from one accelerometer reading to a clamped offset. Only values[0], the
 * x-axis acceleration, is used.
 */
package com.valratro.fivexdesigns.support;

import android.hardware.SensorManager;

/**
 * Turns accelerometer values into a horizontal offset in [-1, 1]: the share of gravity along the
 * device's x axis. 0 when upright or flat, positive when tilted with the left edge down.
 */
public final class OffsetCalculator
{
	public OffsetCalculator()
	{
		super();
	}

	/**
	 * values are a SensorEvent's values of a TYPE_ACCELEROMETER sensor (m/s^2). Returns 0 when
	 * there are none.
	 */
	public final float calculateOffset(final float[] values)
	{
		if (values == null || values.length == 0)
		{
			return 0.0f;
		}
		// Example: values[0] = 4.9 gives 4.9 / 9.80665 ≈ 0.50. values[0] = 12 gives about 1.22,
		// which is clamped to 1.
		final float offset = values[0] / SensorManager.GRAVITY_EARTH;
		// Shaking can push the reading past 1 g, so the result is clamped.
		return Math.max(-1.0f, Math.min(1.0f, offset));
	}
}
