// Stand-in for the org.alvanex logging API's LoggerFactory: hands out named loggers.
package org.alvanex;

public interface LoggerFactory {
    Logger getLogger(String name);
}
