/*
 * Process-wide uncaught-exception handler that samples crashes by a stored report rate and turns
 * them into FATAL log records for the Logger handlers. Crashes whose stack has no frame from the
 * library's own packages or the job package are passed on to the previous default handler.
 * Logger.init creates the singleton, records the current default handler as the fallback, then
 * installs this object, so getInstance must run before setFallbackHandler.
 */
package co.ronash.pushe.internal.log;

import android.content.Context;
import android.util.Log;

import co.ronash.pushe.Constants;
import co.ronash.pushe.internal.storage.PreferenceStore;

import java.util.Date;
import java.util.Random;

public class ExceptionCatcher implements Thread.UncaughtExceptionHandler {
    /**
     * Handler that was the default before install; it receives the crashes not claimed here.
     */
    private Thread.UncaughtExceptionHandler fallbackHandler;
    private static volatile ExceptionCatcher instance;
    private Context appContext;

    private ExceptionCatcher(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Double-checked locking on the volatile field; the first caller's application context is kept
     * and later arguments are ignored.
     */
    public static ExceptionCatcher getInstance(Context appContext) {
        if (instance == null) {
            synchronized (ExceptionCatcher.class) {
                if (instance == null) {
                    instance = new ExceptionCatcher(appContext.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public static void setFallbackHandler(Thread.UncaughtExceptionHandler fallbackHandler) {
        //Make sure fallback exception handler is not this object itself
        if (!(fallbackHandler instanceof ExceptionCatcher)) {
            instance.fallbackHandler = fallbackHandler;
        }
    }

    /**
     * True when any frame's class name starts with one of the two prefixes, so a crash thrown in
     * platform code but reached from a library callback still counts.
     */
    private static boolean isPusheRelated(StackTraceElement[] stackTrace) {
        boolean hit = false;
        for (int i = 0; i < stackTrace.length; i++) {
            String pkg = stackTrace[i].getClassName();
            if (pkg.startsWith("co.ronash.pushe.") || pkg.startsWith("com.evernote.android.job.")) {
                hit = true;
                break;
            }
        }
        return hit;
    }

    /**
     * Picks the first frame outside platform, JDK, Dalvik and this logging package; if every frame
     * matches those, it falls back to the top frame, and it returns null for an empty trace.
     */
    private static StackTraceElement findOriginFrame(StackTraceElement[] stackTrace) {
        StackTraceElement log_src_frame = null;
        for (int i = 0; i < stackTrace.length; i++) {
            String pkg = stackTrace[i].getClassName();
            if (!(pkg.startsWith("android.") || pkg.startsWith("java.") || pkg.startsWith("dalvik.") || pkg.startsWith("com.android.") || pkg.startsWith("co.ronash.pushe.internal.log."))) {
                log_src_frame = stackTrace[i];
                break;
            }
        }
        if (log_src_frame == null && stackTrace.length > 0) {
            log_src_frame = stackTrace[0];
        }
        return log_src_frame;
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {

        int report_rate = PreferenceStore.getInstance(appContext).getInt(Constants.get(""), 100);
        // Rates of 0 or below never report and exactly 100 always reports; otherwise a draw of 0
        // to 99 reports when it is at most the rate, so 30 reports on draws 0 through 30, and any
        // rate above 100 always reports.
        boolean should_report = ((report_rate <= 0 || report_rate == 100) ? (report_rate == 100) : (new Random(System.currentTimeMillis()).nextInt(100) <= report_rate));
        if (!should_report) {
            Logger.debug("Report rate is set to " + report_rate + " . This error log will not send to server.");
            // Unsampled library crashes are swallowed here; all other crashes still reach the
            // previous handler.
            if (!isPusheRelated(ex.getStackTrace()))
                fallbackHandler.uncaughtException(t, ex);
            return;
        }

        boolean isPusheRelated = isPusheRelated(ex.getStackTrace());
        // Library crashes are reported as unhandled and are not forwarded, so the previous handler
        // never sees them.
        if (isPusheRelated) {
            reportException(ex, true);
            Logger.debug("exception is related to pushe, sending it with pushe tag");
        } else {
            // The report is dispatched before forwarding because the previous handler may end the
            // process.
            reportException(ex, false);
            Logger.debug("exception is NOT related to pushe.");
            fallbackHandler.uncaughtException(t, ex);
        }
    }

    public final void reportException(Throwable exception, boolean isUnhandled) {
        Log.d("Pushe", "Exception caught " + Logger.getInstance().handlers.keySet().size());
        Log.wtf("Pushe", "Exception caught ", exception);
        // Ensures handlers are loaded, since dispatch drops records until they are.
        Logger.init(appContext);

        StackTraceElement log_src_frame = findOriginFrame(exception.getStackTrace());

        String title = exception.getClass().getSimpleName();
        if (exception.getStackTrace().length > 0) {
            title += String.format("", log_src_frame.getFileName(), log_src_frame.getLineNumber());
        }

        String message;
        if (exception.getMessage() != null) {
            message = exception.getMessage();
        } else {
            message = exception.getClass().getName();
            if (log_src_frame != null) {
                message += String.format("", log_src_frame.getClassName(), log_src_frame.getMethodName());
            }
        }

        LogRecord record = new LogRecord();
        record.title = title;
        record.message = message + " -- Pushe ExceptionCatcher -- ";
        record.throwable = exception;
        record.timestamp = new Date().getTime();
        record.isUnhandled = isUnhandled;

        Logger logger = Logger.getInstance();
        // FATAL is set here and dispatch is called directly, so the minLevel filter in Logger.log
        // is skipped and each handler whose threshold is at or below FATAL receives the record.
        record.level = LogLevel.FATAL;
        logger.dispatch(record);
    }

    public static void install(Context appContext) {
        // Skips installing when this object is already the default, so repeated init calls never
        // make it its own fallback.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionCatcher)) {
            Thread.setDefaultUncaughtExceptionHandler(getInstance(appContext));
        }
    }

}
