/*
 * Submits jobs to one shared background thread, which runs them in order.
 */
package com.flashkit.core.base.lib.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs short jobs off the main thread, one after another.
 */
public class BackgroundRunner {
    /**
     * A single thread: a slow job delays every job queued after it. The thread lives for the whole
     * process.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
