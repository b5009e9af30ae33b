/*
 * Holds the process-wide executor factory, which starts as the default one-thread factory.
 */
package com.valratro.fivexdesigns.ipc;

public final class SchedulerProvider {
    private static volatile ScheduledExecutorFactory instance = new DefaultScheduledExecutorFactory();

    public static ScheduledExecutorFactory getInstance() {
        return instance;
    }
}
