/*
 * Persistent per-key counters kept as ints in PreferenceStore; a key never written reads 0, so the
 * first increment stores 1.
 */
package co.ronash.pushe.internal.log;

import android.content.Context;

import co.ronash.pushe.internal.storage.PreferenceStore;

public class ReportCounter {

    private static volatile ReportCounter instance;

    public static void increment(Context context, String key) {
        ensureInstance();

        int value = readCount(context, key);
        PreferenceStore.getInstance(context).putInt(key, value + 1);
    }

    /**
     * Lazily creates the singleton with double-checked locking; the counts live only in
     * preferences, not in the instance.
     */
    private static ReportCounter ensureInstance() {
        if (instance == null) {
            synchronized (ReportCounter.class) {
                if (instance == null) {
                    instance = new ReportCounter();
                }
            }
        }
        return instance;
    }

    public static int getCount(Context context, String key){
        ensureInstance();

        return readCount(context,key);
    }

    private static int readCount(Context context, String key) {
        return PreferenceStore.getInstance(context).getInt(key, 0);
    }

}
