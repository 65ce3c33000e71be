package net.brabevel.oitalk;

import net.brabevel.common.Debug;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Made once by App: logs every uncaught exception with its thread and stack trace, then hands it
 * on to the handler that was installed before (which ends the process as usual).
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previousHandler;

    public ErrorReporter() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw));
        Debug.error("Uncaught exception in " + thread.getName() + ": " + sw);

        if (previousHandler != null && previousHandler != this) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
