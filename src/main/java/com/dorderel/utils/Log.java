/*
 * Wraps android.util.Log behind level flags computed once from LOGLEVEL when the class loads. Each
 * method logs only when its flag is on and its message or exception is non-null. Error calls that
 * carry an exception also pass it to ACRA's ErrorReporter before writing to logcat.
 */
package com.dorderel.utils;

import org.acra.ErrorReporter;

public class Log {

    public static int LOGLEVEL = android.util.Log.ERROR;
    /**
     * The flags are static initialisers, so assigning LOGLEVEL later does not update them. With
     * LOGLEVEL at ERROR (6), VERBOSE (2) through WARN (5) are false and only ERROR is true.
     */
    public static boolean VERBOSE = LOGLEVEL <= android.util.Log.VERBOSE;
    public static boolean DEBUG = LOGLEVEL <= android.util.Log.DEBUG;
    public static boolean INFO = LOGLEVEL <= android.util.Log.INFO;
    public static boolean WARN = LOGLEVEL <= android.util.Log.WARN;
    public static boolean ERROR = LOGLEVEL <= android.util.Log.ERROR;

    public static void v(String tag, String msg) {
        if (VERBOSE && msg != null)
            android.util.Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (DEBUG && msg != null)
            android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (INFO && msg != null)
            android.util.Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (WARN && msg != null)
            android.util.Log.w(tag, msg);
    }

    public static void w(String tag, Exception ex) {
        if (WARN && ex != null)
            android.util.Log.w(tag, ex);
    }

    public static void e(String tag, String msg) {
        if (ERROR && msg != null)
            android.util.Log.e(tag, msg);
    }

    public static void e(String tag, Exception ex) {
        if (ERROR && ex != null) {
            // Reported to ACRA first, then logged with the exception message as text.
            ErrorReporter.getInstance().handleException(ex);
            android.util.Log.e(tag, ex.getMessage(), ex);
        }
    }

    public static void e(String tag, String msg, Exception ex) {
        if (ERROR && msg != null) {
            ErrorReporter.getInstance().handleException(ex);
            android.util.Log.e(tag, msg, ex);
        }
    }
}
