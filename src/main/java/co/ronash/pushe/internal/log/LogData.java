package co.ronash.pushe.internal.log;

import java.util.LinkedHashMap;

/**
 * Key/value pairs attached to a log record, given as key, value, key, value...
 */
public final class LogData extends LinkedHashMap<String, String> {
    public LogData() {
    }

    public LogData(String... keyValues) {
        // An odd count drops the last key. A repeated key keeps its later value but its first
        // position.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            put(keyValues[i], keyValues[i + 1]);
        }
    }
}
