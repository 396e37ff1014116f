package co.ronash.pushe.internal.log;

import android.content.Context;

/**
 * Holds the crash-report DSN Logger reads at start; an empty DSN leaves reporting off.
 */
public final class CrashReporter {
    private static String dsn = "";

    public static void init(Context context, String crashReporterDsn) {
        dsn = crashReporterDsn == null ? "" : crashReporterDsn;
    }

    public static boolean isEnabled() {
        return !dsn.isEmpty();
    }
}
