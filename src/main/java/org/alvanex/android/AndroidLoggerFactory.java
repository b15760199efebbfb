/*
 * Hands out AndroidLogger instances, cached by their shortened tag. getLogger shortens the name
 * with normalizeTag and returns the cached logger for that tag. Otherwise it creates one and races
 * other threads through putIfAbsent, so each tag ends up with a single logger. Two names that
 * shorten to the same tag share one logger.
 */
package org.alvanex.android;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.alvanex.Logger;
import org.alvanex.LoggerFactory;

class AndroidLoggerFactory implements LoggerFactory {
    private final ConcurrentMap<String, Logger> loggers = new ConcurrentHashMap<String, Logger>();

    @Override
    public Logger getLogger(String name) {
        String tag = normalizeTag(name);
        Logger logger = loggers.get(tag);
        // If another thread stores a logger first, putIfAbsent returns that one and the new
        // instance is thrown away.
        if (logger == null) {
            AndroidLogger newLogger = new AndroidLogger(tag);
            logger = loggers.putIfAbsent(tag, newLogger);
            if (logger == null) {
                logger = newLogger;
            }
        }
        return logger;
    }

    /**
     * Shortens a name to a log tag of at most 23 characters by abbreviating
     * its dot-separated segments, falling back to truncating the name.
     */
    static String normalizeTag(String name) {
        if (name == null) return "null";
        int length = name.length();
        if (length <= 23) return name;

        StringBuilder sb = new StringBuilder(26);

        int i = 0;
        while (true) {
            int indexOfDot = name.indexOf('.', i);
            if (indexOfDot == -1) {
                // For example, "org.alvanex.android.AndroidLoggerFactory" (40 chars) builds
                // "o*.a*.a*." plus 20 remaining chars, which is 29 and over 23, so it falls back
                // to truncateTag. "org.alvanex.android.Logger" instead gives "o*.a*.a*.Logger".
                return sb.length() == 0 || sb.length() + (length - i) > 23 ? truncateTag(name) : sb.append(name,
                        i, length).toString();
            }
            sb.append(name.charAt(i));
            // A segment of one character is kept as is, with no '*' added.
            if (indexOfDot - i > 1) sb.append('*');
            sb.append('.');
            i = indexOfDot + 1;
            if (sb.length() > 23) return truncateTag(name);
        }
    }

    private static String truncateTag(String name) {
        int length = name.length();
        int indexOfDot = name.lastIndexOf('.');
        // The example above gives "AndroidLoggerFactory", because the last segment fits. A name
        // with no dot keeps its last 22 characters behind a '*', 23 in all.
        if (indexOfDot != -1 && (length - (indexOfDot + 1)) <= 23) {
            return name.substring(indexOfDot + 1);
        } else {
            return '*' + name.substring((length - 23) + 1);
        }
    }
}
