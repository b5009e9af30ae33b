/*
 * Callback contract for pushing the current scroll offset and the screen's unlocked state to
 * whatever draws the wallpaper.
 */
package com.valratro.fivexdesigns.wallpaper;

/**
 * Receives the state a wallpaper engine draws from. Supplied by the host together with its
 * WallpaperListener. Calls may come from a background thread.
 */
public interface StatePublisher
{
	void publishOffset(final float offset);

	// unlocked is true when the screen is on and unlocked.
	void publishScreenState(final boolean unlocked);
}
