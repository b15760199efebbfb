/*
 * Sends log messages for one tag to the Android system log, with one logger per tag name. Each
 * public method passes an Android priority level to one of two helpers: logThrowable for a plain
 * message and optional throwable, and logFormatted for a pattern with arguments. Both check the
 * level first and only then build the text. printLog appends any stack trace and writes the entry.
 */
package org.alvanex.android;

import android.util.Log;

import org.alvanex.helpers.AbstractLogger;
import org.alvanex.helpers.FormattedMessage;
import org.alvanex.helpers.MessageFormatter;

class AndroidLogger extends AbstractLogger {
    private static final long serialVersionUID = -1227274521521287937L;

    AndroidLogger(String tag) {
        name = tag;
    }

    @Override
    public void debug(String msg) {
        logThrowable(Log.DEBUG, msg, null);
    }

    @Override
    public void info(String msg) {
        logThrowable(Log.INFO, msg, null);
    }

    @Override
    public void warn(String msg) {
        logThrowable(Log.WARN, msg, null);
    }

    @Override
    public void warn(String format, Object arg1) {
        logFormatted(Log.WARN, format, new Object[]{arg1});
    }

    @Override
    public void warn(String format, Object arg1, Object arg2) {
        logFormatted(Log.WARN, format, arg1, arg2);
    }

    @Override
    public void warn(String msg, Throwable t) {
        logThrowable(Log.WARN, msg, t);
    }

    @Override
    public void error(String msg) {
        logThrowable(Log.ERROR, msg, null);
    }

    @Override
    public void error(String msg, Throwable t) {
        logThrowable(Log.ERROR, msg, t);
    }

    /**
     * The level is checked before formatting, so a disabled level skips the formatting work. The
     * throwable comes from the formatter's result, not from a separate parameter.
     */
    private void logFormatted(int level, String format, Object... args) {
        if (isLoggable(level)) {
            FormattedMessage formattedMessage = MessageFormatter.format(format, args);
            printLog(level, formattedMessage.getMessage(), formattedMessage.getThrowable());
        }
    }

    private void logThrowable(int level, String msg, Throwable t) {
        if (isLoggable(level)) {
            printLog(level, msg, t);
        }
    }

    private boolean isLoggable(int level) {
        // Depends on name being the tag given to the constructor; the factory keeps it within 23
        // characters.
        return Log.isLoggable(name, level);
    }

    private void printLog(int level, String msg, Throwable t) {
        // The trace goes after a newline in the same entry, so message and trace are written
        // together in one call.
        if (t != null) {
            msg += "\n" + Log.getStackTraceString(t);
        }

        Log.println(level, name, msg);
    }
}
