/*
 * Wraps android.util.Log so each call also reaches crash reporting. Every level mirrors the tag
 * and message into the Crashlytics log, and info and warning also add a Sentry breadcrumb. The
 * overloads that take a Throwable log it, call the two-argument form of the same level, then
 * record the throwable with both Crashlytics and Sentry. Each wrapper returns the int from the
 * matching Log call.
 */
package com.dorrenex.dorrenex.modules.jutbolapp;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.sentry.Breadcrumb;
import io.sentry.Sentry;
import io.sentry.SentryLevel;

public class DorrenexDiagnostics {

    private static final String TAG = DorrenexDiagnostics.class.getName();

    public static int v(String tag, String message) {
        int logResult = android.util.Log.v(tag, message);

        log(android.util.Log.VERBOSE, tag, message);

        return logResult;
    }
    /**
     * As in the other overloads taking a message and a Throwable, logcat gets the message twice:
     * with the stack trace above, and without it via v(tag, message).
     */
    public static int v(String tag, String message, Throwable throwable) {
        int logResult = android.util.Log.v(tag, message, throwable);

        v(tag, message);
        logException(throwable);

        return logResult;
    }

    public static int d(String tag, String message) {
        int logResult = android.util.Log.d(tag, message);

        log(android.util.Log.DEBUG, tag, message);

        return logResult;
    }

    public static int d(String tag, String message, Throwable throwable) {
        int logResult = android.util.Log.d(tag, message, throwable);

        d(tag, message);
        logException(throwable);

        return logResult;
    }

    /**
     * Only info and warning add a Sentry breadcrumb; verbose, debug and error text from this class
     * reaches Sentry only through recorded exceptions.
     */
    public static int i(String tag, String message) {
        int logResult = android.util.Log.i(tag, message);

        log(android.util.Log.INFO, tag, message);
        AddBreadcrumb(message, "info", SentryLevel.INFO);
        return logResult;
    }

    public static int i(String tag, String message, Throwable throwable) {
        int logResult = android.util.Log.i(tag, message, throwable);

        i(tag, message);
        logException(throwable);

        return logResult;
    }

    public static int w(String tag, String message) {
        int logResult = android.util.Log.w(tag, message);

        log(android.util.Log.WARN, tag, message);
        AddBreadcrumb(message, "warning", SentryLevel.WARNING);
        return logResult;
    }
    public static int w(String tag, String message, Throwable throwable) {
        int logResult = android.util.Log.w(tag, message, throwable);

        w(tag, message);
        logException(throwable);

        return logResult;
    }
    /**
     * The mirrored and breadcrumb text is the fixed word Warning.
     */
    public static int w(String tag, Throwable throwable) {
        int logResult = android.util.Log.w(tag, throwable);

        w(tag, "Warning");
        logException(throwable);

        return logResult;
    }

    public static int e(String tag, String message, Throwable throwable) {
        int logResult = android.util.Log.e(tag, message, throwable);

        e(tag, message);
        logException(throwable);

        return logResult;
    }

    public static int e(String tag, Throwable throwable) {
        // Logcat gets the throwable's own message; the Crashlytics line gets the fixed word
        // Exception.
        int logResult = android.util.Log.e(tag, throwable.getMessage(), throwable);

        e(tag, "Exception");
        logException(throwable);

        return logResult;
    }

    public static int e(String tag, String message) {
        int logResult = android.util.Log.e(tag, message);

        log(android.util.Log.ERROR, tag, message);

        return logResult;
    }

    private static void log(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    private static void log(int priority, String tag, String msg) {
        // For example, tag Ads with message failed is logged as "Ads failed".
        FirebaseCrashlytics.getInstance().log(tag + " " + msg);
    }

    private static void logException(Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
        // Both services receive the same throwable, and each keeps its own report.
        Sentry.captureException(throwable);
    }

    public static void AddBreadcrumb(String message, String category, SentryLevel level){
        Breadcrumb breadcrumb = new Breadcrumb();
        breadcrumb.setCategory(category);
        breadcrumb.setMessage(message);
        breadcrumb.setLevel(level);

        Sentry.addBreadcrumb(breadcrumb);
    }

    /**
     * Adds a "tag Exception" line to the Crashlytics log and records ex with both services,
     * writing nothing to logcat.
     */
    public static void LogException(String tag, Exception ex) {
        FirebaseCrashlytics.getInstance().log(tag + " " + "Exception");
        FirebaseCrashlytics.getInstance().recordException(ex);
        Sentry.captureException(ex);
    }
}
