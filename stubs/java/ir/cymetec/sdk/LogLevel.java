package ir.cymetec.sdk;

import android.util.Log;

/**
 * Stand-in for the Cymetec tracker's log levels (an analytics SDK that no registry serves): the
 * lowest android.util.Log priority the tracker writes.
 */
public enum LogLevel {
    VERBOSE(Log.VERBOSE), DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR);

    final int priority;

    LogLevel(int priority) {
        this.priority = priority;
    }
}
