package co.ronash.pushe.handler;

import android.content.Context;

import co.ronash.pushe.message.Message;

/**
 * Carries out a downstream message of one type.
 */
public interface CollectionHandler {
    void handle(Message message);

    /**
     * Each MessageType holds one factory. A handler is made per use with the caller's Context.
     */
    interface Factory {
        CollectionHandler get(Context context);
    }
}
