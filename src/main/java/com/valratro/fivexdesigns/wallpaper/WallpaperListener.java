/*
 * Gives the host access to one engine's StatePublisher, its only member.
 */
package com.valratro.fivexdesigns.wallpaper;

/**
 * A wallpaper engine taking part in the parallax effect. The host hands it in through
 * ListenerRegistry; this code only reads its publisher.
 */
public interface WallpaperListener
{
	StatePublisher getStatePublisher();
}
