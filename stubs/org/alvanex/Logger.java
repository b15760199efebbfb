// Stand-in for the org.alvanex logging API's Logger: the calls its Android binding implements.
package org.alvanex;

public interface Logger {
    String getName();

    void debug(String msg);

    void info(String msg);

    void warn(String msg);

    void warn(String format, Object arg1);

    void warn(String format, Object arg1, Object arg2);

    void warn(String msg, Throwable t);

    void error(String msg);

    void error(String msg, Throwable t);
}
