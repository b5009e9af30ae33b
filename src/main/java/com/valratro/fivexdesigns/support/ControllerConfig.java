/*
 * Holds no fields or behavior; building one only allocates an object.
 */
package com.valratro.fivexdesigns.support;

/**
 * Configuration of ParallaxController. The controller builds one and does not keep it, so it has
 * no settings.
 */
public final class ControllerConfig
{
	public ControllerConfig()
	{
		super();
	}
}
