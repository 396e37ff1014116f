package co.ronash.pushe.internal.log;

import android.content.Context;

/**
 * Takes the crash-report DSN Logger reads at start. No crash-report server is reachable from here,
 * so reports are not sent whatever the DSN; the built-in one is blank (Logger).
 */
public final class CrashReporter {
    private static String dsn = "";

    public static void init(Context context, String crashReporterDsn) {
        // A null DSN is kept as the empty string, so the field is never null.
        dsn = crashReporterDsn == null ? "" : crashReporterDsn;
    }
}
