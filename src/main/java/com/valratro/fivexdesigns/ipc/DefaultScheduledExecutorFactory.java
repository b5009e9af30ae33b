/*
 * Supplies the default scheduled executor: a one-thread scheduled pool, wrapped so the returned
 * service cannot be cast back and reconfigured.
 */
package com.valratro.fivexdesigns.ipc;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

final class DefaultScheduledExecutorFactory implements ScheduledExecutorFactory {
    @Override
    public final ScheduledExecutorService newScheduledExecutor(int poolSize, int priority) {
        return Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(1));
    }
}
