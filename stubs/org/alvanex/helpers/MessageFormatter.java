// Stand-in for the org.alvanex logging API's MessageFormatter: fills "{}" anchors with the arguments in order.
package org.alvanex.helpers;

public final class MessageFormatter {
    private static final String ANCHOR = "{}";

    private MessageFormatter() {
    }

    /**
     * Replaces each "{}" with the next argument; "\{}" stays a literal "{}". A Throwable left as
     * the last argument after all anchors are filled is handed back as the message's throwable.
     */
    public static FormattedMessage format(String pattern, Object[] args) {
        if (pattern == null || args == null || args.length == 0) {
            return new FormattedMessage(pattern, null);
        }
        StringBuilder sb = new StringBuilder(pattern.length() + 50);
        int from = 0;
        int used = 0;
        while (used < args.length) {
            int at = pattern.indexOf(ANCHOR, from);
            if (at == -1) {
                break;
            }
            if (at > 0 && pattern.charAt(at - 1) == '\\') {
                sb.append(pattern, from, at - 1).append(ANCHOR);
            } else {
                sb.append(pattern, from, at).append(String.valueOf(args[used++]));
            }
            from = at + ANCHOR.length();
        }
        sb.append(pattern, from, pattern.length());
        Throwable t = null;
        Object last = args[args.length - 1];
        if (used < args.length && last instanceof Throwable) {
            t = (Throwable) last;
        }
        return new FormattedMessage(sb.toString(), t);
    }
}
