/*
 * Static logging gate: nothing is written until configure enables it. After that, only messages at
 * or above minLevel reach Android's log under the tag AppMessages3G. A message goes through
 * String.format only when arguments are given, so text containing % is printed literally when
 * there are no arguments. configure also installs a bolts handler that prints failed tasks whose
 * errors nobody observed.
 */
package com.brivirel.am3.util;

public class Logger {

    private static boolean enabled;
    /**
     * INFO until configure changes it.
     */
    private static int minLevel = android.util.Log.INFO;

    public static void configure(boolean enabled, int minLevel) {
        Logger.enabled = enabled;
        Logger.minLevel = minLevel;
        // The handler is installed only when enabling. Disabling later leaves it installed, but
        // logException then prints nothing.
        if (enabled) {
            bolts.Task.setUnobservedExceptionHandler(new bolts.Task.UnobservedExceptionHandler() {
                @Override
                public void unobservedException(bolts.Task<?> task, bolts.UnobservedTaskException error) {
                    logException(error);
                }
            });
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void verbose(String format, Object... args) {
        log(android.util.Log.VERBOSE, format, args);
    }

    public static void debug(String format, Object... args) {
        log(android.util.Log.DEBUG, format, args);
    }

    public static void info(String format, Object... args) {
        log(android.util.Log.INFO, format, args);
    }

    public static void warn(String format, Object... args) {
        log(android.util.Log.WARN, format, args);
    }

    public static void error(String format, Object... args) {
        log(android.util.Log.ERROR, format, args);
    }

    public static void error(Throwable throwable) {
        logException(throwable);
    }

    public static void logWarning(String message) {
        warn(message);
    }

    public static void logException(Throwable throwable) {
        if (enabled && throwable != null) {
            // Prints to standard error and ignores minLevel.
            throwable.printStackTrace();
        }
    }

    private static void log(int level, String format, Object... args) {
        if (enabled && level >= minLevel) {
            if (format == null) {
                format = "null";
            } else if (args != null && args.length > 0) {
                format = String.format(format, args);
            }
            if (level == android.util.Log.ASSERT) {
                // ASSERT goes through wtf; every other level is printed with println.
                android.util.Log.wtf("AppMessages3G", format);
            } else {
                android.util.Log.println(level, "AppMessages3G", format);
            }
        }
    }

}
