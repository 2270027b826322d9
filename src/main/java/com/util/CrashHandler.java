/*
 * Logs an uncaught exception with the thread name and the installing component's class name,
 * records it, then delegates to the earlier default handler so the usual crash handling still
 * follows.
 */
package com.util;

import android.content.Context;

/**
 * Installed as the default handler by each component (again on every call): it records the crash
 * through Logger and then hands it on to the handler that was there before the first CrashHandler,
 * so re-installing does not chain one CrashHandler behind another.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // The handler is resolved once, at construction, so a default handler installed later is
        // never called by this instance.
        this.previousHandler = current instanceof CrashHandler ? ((CrashHandler) current).previousHandler : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Logger.logDebug("CrashHandler", "Uncaught exception in " + thread.getName() + " (" + (context == null ? "" : context.getClass().getSimpleName()) + "): " + ex);
        Logger.recordException(ex);
        // With no earlier handler the exception is only logged and recorded here.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }
}
