/*
 * Creates scheduled executors from a requested pool size and priority.
 */
package com.valratro.fivexdesigns.ipc;

import java.util.concurrent.ScheduledExecutorService;

public interface ScheduledExecutorFactory {
    ScheduledExecutorService newScheduledExecutor(int poolSize, int priority);
}
