// Stand-in for the org.alvanex logging API's FormattedMessage: a formatted text and the throwable that came with its arguments.
package org.alvanex.helpers;

public class FormattedMessage {
    private final String message;
    private final Throwable throwable;

    public FormattedMessage(String message, Throwable throwable) {
        this.message = message;
        this.throwable = throwable;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
