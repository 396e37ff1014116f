package co.ronash.pushe.messaging;

import android.content.Context;

import co.ronash.pushe.notification.Pack;

/**
 * Hands an upstream pack to the queue that stores it and sends it.
 */
final class CollectionUploader {
    private final Context context;

    CollectionUploader(Context context) {
        this.context = context;
    }

    /**
     * Each call queues the pack through GcmMessageReceiver with the context given at construction.
     */
    final void upload(Pack pack) {
        GcmMessageReceiver.queueUpstreamMessage(pack, context);
    }
}
