package org.alvanex.android;

import org.alvanex.LoggerFactory;

public class LoggerManager {
    private static final LoggerManager INSTANCE = new LoggerManager();

    public static LoggerManager getInstance() {
        return INSTANCE;
    }

    /**
     * Declared API version of this logging implementation.
     */
    public static String VERSION = "1.6.99";

    /**
     * The unique instance of AndroidLoggerFactory. */
    private final LoggerFactory loggerFactory = new AndroidLoggerFactory();

    /**
     * Returns the logger factory of this binding.
     */
    public LoggerFactory getLoggerFactory() {
        return loggerFactory;
    }

    static private final String factoryClassName = AndroidLoggerFactory.class.getName();

    /**
     * @return The class name of the logger factory returned by {@link #getLoggerFactory()}
     */
    public String getFactoryClassName() {
        return factoryClassName;
    }

    private LoggerManager() {

    }


}
