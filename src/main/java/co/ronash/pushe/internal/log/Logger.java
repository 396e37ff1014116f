/*
 * Central logger that fans LogRecords out to handlers configured in a raw JSON resource, each with
 * its own threshold. init, given a context, wires crash handling in order: it creates the
 * ExceptionCatcher, saves the current default handler as its fallback, resolves a crash-reporter
 * DSN from stored preferences or manifest meta-data, installs the catcher, then loads handlers.
 * Until handlers are loaded, log and dispatch drop every record, so calls made before
 * init(context) are lost. The level helpers build records through log, which filters by minLevel,
 * while the LogRecord overloads and ExceptionCatcher call dispatch directly.
 */
package co.ronash.pushe.internal.log;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import co.ronash.pushe.internal.storage.PreferenceStore;
import co.ronash.pushe.notification.CodecUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Logger {
    private static Logger instance;
    /**
     * Set at the start of loadLogHandlers even if reading then fails; it gates both log and
     * dispatch.
     */
    private boolean handlersLoaded;
    private boolean initialized = false;
    /**
     * Maps each handler to its threshold; ExceptionCatcher also reads its size for a debug line.
     */
    Map<LogHandler, LogLevel> handlers = new HashMap<>();
    /**
     * Lowest threshold ordinal among the handlers; it is only ever lowered, so with no handler
     * asking for more, log skips anything below ERROR.
     */
    private LogLevel minLevel = LogLevel.ERROR;

    public static synchronized void init(Context context) {
        if (instance == null)
            instance = new Logger();

        // getInstance passes null, which only creates a bare instance; the wiring below runs once,
        // on the first call with a context.
        if (instance.initialized || context == null) {
            return;
        }

        ExceptionCatcher.getInstance(context);
        // Must follow getInstance, which creates the instance this setter writes to, and precede
        // install, so the fallback is the handler that was default before this one.
        ExceptionCatcher.setFallbackHandler(Thread.getDefaultUncaughtExceptionHandler());
        String sentryDsn;
        sentryDsn = PreferenceStore.getInstance(context).getString("user_sentry_report_dsn", null);
        // Lookup order: the stored user DSN, then the cached manifest DSN, then the manifest
        // meta-data itself.
        if (sentryDsn == null || sentryDsn.isEmpty()) {
            sentryDsn = PreferenceStore.getInstance(context).getString("user_sentry_report_manifest_dsn", null);
            if (sentryDsn == null || sentryDsn.isEmpty()) {
                sentryDsn = readCrashReporterDsn(context);
            }
        }
        CrashReporter.init(context, sentryDsn);
        ExceptionCatcher.install(context);
        instance.loadLogHandlers(context);
        // Set last, so if a step above throws, the next init call runs the wiring again.
        instance.initialized = true;
    }

    public static void debug(String title, LogData data) {
        Logger.getInstance().log(LogLevel.DEBUG, data, title);
    }

    public static void debug(String msg, Object... args) {
        Logger.getInstance().log(LogLevel.DEBUG, null, msg, args);
    }

    public static void info(String title, LogData data) {
        Logger.getInstance().log(LogLevel.INFO, data, title);
    }

    public static void info(String msg, Object... args) {
        Logger.getInstance().log(LogLevel.INFO, null, msg, args);
    }

    /**
     * Sets the level and dispatches directly, skipping the minLevel check and the call-site
     * exception that log adds.
     */
    public static void warning(LogRecord record) {
        Logger logger = Logger.getInstance();
        record.level = LogLevel.WARNING;
        logger.dispatch(record);
    }

    public static void warning(String title, LogData data) {
        Logger.getInstance().log(LogLevel.WARNING, data, title);
    }

    public static void warning(String msg, Object... args) {
        Logger.getInstance().log(LogLevel.WARNING, null, msg, args);
    }

    public static void error(LogRecord record) {
        Logger logger = Logger.getInstance();
        record.level = LogLevel.ERROR;
        logger.dispatch(record);
    }

    public static void error(String title, LogData data) {
        Logger.getInstance().log(LogLevel.ERROR, data, title);
    }

    public static void error(String msg, Object... args) {
        Logger.getInstance().log(LogLevel.ERROR, null, msg, args);
    }

    private synchronized void loadLogHandlers(Context context) {
        handlersLoaded = true;
        StringBuilder logHandlersString = new StringBuilder();
        try {
            // Reads res/raw/log_handlers, expected as {"logHandlers":[{"logHandlerClass":...,
            // "logLevel":...}]}.
            int resourceId = context.getResources().getIdentifier("log_handlers", "raw", context.getPackageName());
            InputStream is = context.getResources().openRawResource(resourceId);
            BufferedReader bufReader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
            String line;

            while ((line = bufReader.readLine()) != null) {
                logHandlersString.append(line);
                logHandlersString.append('\n');
            }
            String handlersVal = logHandlersString.toString();
            // An empty resource loads no handlers, but handlersLoaded is already true, so records
            // still pass through to the empty map.
            if (handlersVal.isEmpty())
                return;

            JSONObject jsonHandlers = new JSONObject(handlersVal);
            JSONArray handlersArr = jsonHandlers.getJSONArray("logHandlers");
            if (handlersArr != null && handlersArr.length() > 0) {
                for (int i = 0; i < handlersArr.length(); i++) {
                    JSONObject handler = handlersArr.getJSONObject(i);
                    String handlerClass = handler.getString("logHandlerClass");
                    String handlerLevel = handler.getString("logLevel");
                    Class<?> cls = Class.forName(handlerClass);
                    // Each handler class needs a public constructor taking a Context.
                    Object handlerInstance = cls.getConstructor(Context.class).newInstance(context);
                    if (handlerInstance instanceof LogHandler) {
                        addHandler((LogHandler) handlerInstance, handlerLevel);
                    } else {
                        Log.e("Pushe", handlerClass + ", used in log_handlers.json as a handler, is not a subClass of LogHandler");
                    }
                }
            }

        } catch (FileNotFoundException | UnsupportedEncodingException | JSONException | ClassNotFoundException | InstantiationException | IllegalAccessException | ClassCastException | NoSuchMethodException | InvocationTargetException e) {
            // The catch sits outside the loop, so one bad entry stops registration of every entry
            // after it, while handlers already added stay registered.
            Log.e("Pushe", "Exception in readAndInitHandlers() ", e);
        } catch (IOException e) {
            Log.e("Pushe", "IOException in readAndInitHandlers() ", e);
        }
    }

    private void log(LogLevel level, LogData data, String msg, Object... args) {
        // A null level skips the minLevel check and is later read as INFO by getLevel.
        if (!handlersLoaded || (level != null && level.ordinal() < this.minLevel.ordinal())) {
            return;
        }

        LogRecord record = new LogRecord();
        record.level = level;
        record.message = msg;
        record.args = args;
        record.tag = data;
        record.timestamp = new Date().getTime();

        // Warnings and errors carry a fresh LogCallSiteException so handlers get the stack of the
        // logging call.
        if (level == LogLevel.ERROR || level == LogLevel.WARNING) {
            record.throwable = new LogCallSiteException();
        }

        dispatch(record);
    }

    private Logger() {
    }

    public static Logger getInstance() {
        if (instance == null)
            init(null);
        return instance;
    }

    private synchronized void addHandler(LogHandler handler, LogLevel level) {
        // A null level falls back to ERROR.
        if (level == null)
            level = LogLevel.ERROR;

        // Keeps minLevel at the lowest threshold seen, so handlers at ordinals 3 and 1 leave it at
        // 1.
        if (level.ordinal() < minLevel.ordinal())
            minLevel = level;

        // Adding an equal handler again replaces its threshold.
        this.handlers.put(handler, level);
    }

    private synchronized void addHandler(LogHandler handler, String level) {
        LogLevel crLevel;
        // Case-insensitive and trimmed, so " Warning " maps to WARNING, and unknown names such as
        // "verbose" map to DEBUG.
        switch (level.toLowerCase().trim()) {
            case "debug":
                crLevel = LogLevel.DEBUG;
                break;
            case "info":
                crLevel = LogLevel.INFO;
                break;
            case "warning":
                crLevel = LogLevel.WARNING;
                break;
            case "error":
                crLevel = LogLevel.ERROR;
                break;
            case "fatal":
                crLevel = LogLevel.FATAL;
                break;
            default:
                crLevel = LogLevel.DEBUG;
                break;
        }
        addHandler(handler, crLevel);
    }

    //Reads the crash reporter dsn from the manifest meta-data and stores it in the preferences
    private static String readCrashReporterDsn(Context context) {

        String crashReporterDsn = "";
        try {
            PackageManager pm = context.getPackageManager();
            // A missing meta-data bundle throws here; the catch logs it and leaves the value
            // empty.
            Bundle apiBundle = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            crashReporterDsn = apiBundle.getString("co.ronash.pushe.cr");
        } catch (Exception e) {
            Log.e("Pushe", "Initializing Crash-Reporter failed.", e);
        }
        if (crashReporterDsn == null || crashReporterDsn.isEmpty()) {
            crashReporterDsn = "";
            crashReporterDsn = CodecUtils.decodeBase64(crashReporterDsn);
            PreferenceStore.getInstance(context).putString("user_sentry_report_manifest_dsn", crashReporterDsn);
        } else {
            // The manifest value is base64-decoded before caching, so the stored preference holds
            // the decoded DSN and init reads it back without decoding.
            crashReporterDsn = CodecUtils.decodeBase64(crashReporterDsn);
            PreferenceStore.getInstance(context).putString("user_sentry_report_manifest_dsn", crashReporterDsn);
        }

        return crashReporterDsn;
    }

    final synchronized void dispatch(LogRecord record) {
        if (!handlersLoaded)
            return;

        for (LogHandler handler : handlers.keySet()) {
            LogLevel level = handlers.get(handler);
            // A handler receives a record when its threshold ordinal is at or below the record's,
            // so a threshold of ordinal 1 gets records of ordinal 1 and up; a null record level
            // counts as INFO.
            if (level != null && level.ordinal() <= record.getLevel().ordinal()) {
                handler.onLog(record);
            }
        }
    }
}
