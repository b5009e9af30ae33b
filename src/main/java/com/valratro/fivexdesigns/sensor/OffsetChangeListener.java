/*
 * Callback through which OffsetObserver delivers each offset that differs from the previous one.
 */
package com.valratro.fivexdesigns.sensor;

/**
 * Told by OffsetObserver when the offset computed from the sensor changes.
 */
public interface OffsetChangeListener
{
	void onOffsetChanged(final float offset);
}
