/*
 * Prefixes each message with a component name and writes it to Android's Log under one shared tag,
 * the application name read from the application singleton. Callers create one instance per
 * component and call the level method they need. The static tag getter exposes the same name so
 * other code can filter log output on it.
 */
package com.veltanix.controlesperiodicos.georgia.util.logging;

import android.util.Log;

import com.veltanix.controlesperiodicos.georgia.ControlesPeriodicosApplication;

import java.util.Locale;

public class Logger {
    public static String getAppLogTag() {
        return ControlesPeriodicosApplication.instance()
                .getAppName();
    }

    private String mComponentName;
    /**
     * Captured once at construction and used as the Log tag for every call on this instance, so a
     * later change to the application name does not reach existing loggers.
     */
    private String mAppName;

    public Logger(String componentName) {
        mComponentName = componentName;
        mAppName = ControlesPeriodicosApplication.instance()
                .getAppName();
    }

    /**
     * Each level method formats the text as component, colon, space, message: a component "Sync"
     * with message "done" yields "Sync: done", and a null message prints as "null".
     */
    public void logError(String message) {
        Log.e(
                mAppName,
                String.format(
                        Locale.getDefault(),
                        "%s: %s",
                        mComponentName,
                        message
                )
        );
    }

    /**
     * The Throwable overloads hand the exception to Log so its stack trace follows the formatted
     * line.
     */
    public void logError(String message, Throwable exception) {
        Log.e(
                mAppName,
                String.format(
                        Locale.getDefault(),
                        "%s: %s",
                        mComponentName,
                        message
                ),
                exception);
    }

    public void logWarning(String message) {
        Log.w(
                mAppName,
                String.format(
                        Locale.getDefault(),
                        "%s: %s",
                        mComponentName,
                        message
                )
        );
    }

    public void logWarning(String message, Throwable exception) {
        Log.w(
                mAppName,
                String.format(
                        Locale.getDefault(),
                        "%s: %s",
                        mComponentName,
                        message
                ),
                exception);
    }

    public void logInformation(String message) {
        Log.i(
                mAppName,
                String.format(
                        Locale.getDefault(),
                        "%s: %s",
                        mComponentName,
                        message
                )
        );
    }

    public void logDebug(String message) {
        Log.d(
                mAppName,
                String.format(
                        Locale.getDefault(),
                        "%s: %s",
                        mComponentName,
                        message
                )
        );
    }

    public void logVerbose(String message) {
        Log.v(
                mAppName,
                String.format(
                        Locale.getDefault(),
                        "%s: %s",
                        mComponentName,
                        message
                )
        );
    }
}
