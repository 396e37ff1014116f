package ir.cymetec.sdk;

import android.util.Log;

/**
 * Stand-in for the Cymetec tracker's entry point (an analytics SDK that no registry serves): it
 * keeps the config it is started with and whether a session is in the foreground, and logs at the
 * configured level; nothing is sent anywhere.
 */
public final class Cymetec {

    private static final String TAG = "Cymetec";

    private static CymetecConfig config;
    private static boolean resumed;
    private static int sessionCount;

    private Cymetec() {
    }

    public static synchronized void onCreate(CymetecConfig cymetecConfig) {
        config = cymetecConfig;
        resumed = false;
        sessionCount = 0;
        log(LogLevel.INFO, "initialized for " + config.environment + " with tracker " + config.defaultTracker);
    }

    public static synchronized void onResume() {
        if (config == null) {
            Log.e(TAG, "onResume before onCreate");
            return;
        }
        if (!resumed) {
            resumed = true;
            sessionCount++;
            log(LogLevel.VERBOSE, "session " + sessionCount + " resumed");
        }
    }

    public static synchronized void onPause() {
        if (config == null) {
            Log.e(TAG, "onPause before onCreate");
            return;
        }
        resumed = false;
        log(LogLevel.VERBOSE, "session " + sessionCount + " paused");
    }

    public static synchronized CymetecConfig getConfig() {
        return config;
    }

    public static synchronized boolean isResumed() {
        return resumed;
    }

    private static void log(LogLevel level, String message) {
        if (config != null && level.priority >= config.logLevel.priority) {
            Log.println(level.priority, TAG, message);
        }
    }
}
