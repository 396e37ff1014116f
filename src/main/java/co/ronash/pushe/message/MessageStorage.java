package co.ronash.pushe.message;

import android.content.Context;

import co.ronash.pushe.internal.storage.UpstreamMessageDatabase;
import co.ronash.pushe.notification.Pack;

/**
 * Keeps upstream messages in the database until they are reported sent.
 */
public final class MessageStorage {
    public static long store(Context context, Pack pack, String messageId) {
        return UpstreamMessageDatabase.getInstance(context).insertMessageById(pack, messageId);
    }
}
