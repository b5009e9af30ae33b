/*
 * Holds a shared pool size constant of two for this package.
 */
package com.valratro.fivexdesigns.ipc;

public final class Defaults {
    public static final int DEFAULT_POOL_SIZE = 2;
}
