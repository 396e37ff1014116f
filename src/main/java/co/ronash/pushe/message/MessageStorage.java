package co.ronash.pushe.message;

import android.content.Context;

import co.ronash.pushe.internal.storage.UpstreamMessageDatabase;
import co.ronash.pushe.notification.Pack;

/**
 * Keeps upstream messages in the database until they are reported sent.
 */
public final class MessageStorage {
    private static volatile MessageStorage instance;

    public static MessageStorage prepare() {
        if (instance == null) {
            synchronized (MessageStorage.class) {
                if (instance == null) {
                    instance = new MessageStorage();
                }
            }
        }
        return instance;
    }

    public static long store(Context context, Pack pack, String messageId) {
        return UpstreamMessageDatabase.getInstance(context).insertMessageById(pack, messageId);
    }
}
