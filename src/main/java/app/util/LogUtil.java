/*
 * Static facade over Logger. Each call applies the tag and logs at debug, info, warning, verbose
 * or trace level, picking the error-carrying variant when a Throwable is given. The error-named
 * entry points all log as warnings. initLogging may run only once and plants a single tree, chosen
 * from a boolean resource, the feature toggle and debug mode.
 */
package app.util;

import android.annotation.SuppressLint;
import android.util.Log;

import com.pritelor.core.model.DebugSettings;
import com.selbero.azimov.Controller;

import diagnostics.DebugLogTree;
import logging.Logger;
import res.BoolRes;

import java.util.concurrent.atomic.AtomicBoolean;

public class LogUtil {

    /**
     * Makes a second initLogging call fail, even when the first one hit an exception.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    public static void logDebug(String tag, String message) {
        logDebugOrError(tag, message, null);
    }

    /**
     * A null tag skips Logger.tag; the warning path has no such check.
     */
    public static void logDebugOrError(String tag, String message, Throwable error) {
        if (tag != null) {
            Logger.tag(tag);
        }
        if (error == null) {
            Logger.debug(message);
        } else {
            Logger.debugWithError(error, message);
        }
    }

    public static void logWarning(String tag, String message) {
        logWarningOrError(tag, message, null);
    }

    public static void logWarningOrError(String tag, String message, Throwable error) {
        Logger.tag(tag);
        if (error == null) {
            Logger.warn(message);
        } else {
            Logger.warnWithError(error, message);
        }
    }

    // Logger has no level above warn, so errors are logged as warnings.
    public static void logError(String tag, String message) {
        logWarningOrError(tag, message, null);
    }

    public static void logError(String tag, String message, Throwable error) {
        logWarningOrError(tag, message, error);
    }

    public static void logException(String tag, String message, Throwable error) {
        logWarningOrError(tag, message, error);
    }

    public static void error(String tag, String message) {
        logWarningOrError(tag, message, null);
    }

    public static void log(String tag, String message) {
        logDebugOrError(tag, message, null);
    }

    public static void logInfo(String tag, String message) {
        logInfoOrError(tag, message, null);
    }

    public static void logInfoOrError(String tag, String message, Throwable error) {
        if (tag != null) {
            Logger.tag(tag);
        }
        if (error == null) {
            Logger.info(message);
        } else {
            Logger.infoWithError(error, message);
        }
    }

    /* Initialize the Logger if the resource is present in the current environment. */
    @SuppressLint("LogNotTimber")
    public static void initLogging(Controller controller) {
        // getAndSet marks logging as initialized atomically, so only the first caller across
        // threads goes on.
        if (initialized.getAndSet(true)) {
            throw new AssertionError("Logging already initialized");
        }
        try {
            // If the bool res is not present an exception will occur
            final boolean useLogging = controller.getResources().getBoolean(BoolRes.loggingEnabled);
            if (useLogging) {
                // If the logging feature toggle is enabled
                if (FeatureToggle.isEnabled()) {
                    Logger.plant(new Logger.ConsoleTree());

                    // If in debug mode
                } else if (DebugSettings.getInstance().isDebugMode()) {
                    Logger.plant(new DebugLogTree());
                    // Release mode
                } else {
                    Logger.plantDefault();
                }
            }
        } catch (Exception e) {
            // Writes to the platform log directly, then still plants the default tree so logging
            // works.
            Log.e("Log", "Failed to initialize logging: " + e.getMessage());
            Logger.plantDefault();
        }
    }

    /**
     * The tag is passed unchecked and verbose is called on the value Logger.tag returns.
     */
    public static void logVerbose(String tag, String message) {
        Logger.tag(tag).verbose(message);
    }

    public static void logTrace(String tag, String message) {
        logTraceOrError(tag, message, null);
    }

    /**
     * A null error selects plain trace; otherwise the throwable is logged with the message.
     */
    public static void logTraceOrError(String tag, String message, Throwable error) {
        if (error == null) {
            Logger.tag(tag).trace(message);
        } else {
            Logger.tag(tag).traceWithError(error, message);
        }
    }
}
