package net.brabevel.oitalk;

import net.brabevel.common.Debug;

/**
 * Writes an uncaught exception to the log before the handler that was installed before it (the
 * system one) takes over. Created once with App.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previousHandler;

    public ErrorReporter() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second App in the same process (tests) replaces the earlier reporter, not wraps it.
        previousHandler = current instanceof ErrorReporter ? ((ErrorReporter) current).previousHandler : current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Debug.error("#### uncaught exception in " + thread.getName() + " : " + throwable);
        if (throwable instanceof Exception) {
            Debug.exception((Exception) throwable);
        }

        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
