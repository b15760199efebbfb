/*
 * When analytics is on, installs UrlHandlerFactory as the JVM-wide URL stream handler factory, so
 * http and https URL connections go through it.
 */
package com.galmeto.analytics.inject;

import com.galmeto.analytics.AnalyticsConfig;
import com.galmeto.analytics.http.UrlHandlerFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLStreamHandlerFactory;

public class HttpHookHelper {
    private static final String TAG = "----Hook----" + HttpHookHelper.class.getSimpleName();

    public static void hookHttp() {
        if (AnalyticsConfig.isAnalyticOn()) {
            try {
                Class<?> urlClass = Class.forName("java.net.URL");
                // Reflection finds the public static setter, and invoke gets null as its target
                // because the method is static.
                Method method =
                        urlClass.getDeclaredMethod("setURLStreamHandlerFactory", URLStreamHandlerFactory.class);
                method.invoke(null,
                        new UrlHandlerFactory());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                // The JDK allows this factory to be set only once per JVM; a second call throws an
                // Error, which reaches this catch wrapped and is only printed.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
