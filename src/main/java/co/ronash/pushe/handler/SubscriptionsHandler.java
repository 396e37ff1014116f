/*
 * Handles UPDATE_SUBSCRIPTIONS by first fetching the device's id from UserIdentity. It then
 * subscribes it to each topic in the subscribe list, and afterwards unsubscribes it from each
 * topic in the unsubscribe list. Without an id nothing changes, and only a warning is logged.
 */
package co.ronash.pushe.handler;

import android.content.Context;

import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.message.Message;
import co.ronash.pushe.message.UpdateSubscriptionsMessage;
import co.ronash.pushe.notification.IdentityException;
import co.ronash.pushe.notification.UserIdentity;
import co.ronash.pushe.subscription.Subscription;

import pushserver.PushServer;

/**
 * Subscribes to and unsubscribes from the topics the server names, through the push transport.
 */
public final class SubscriptionsHandler implements CollectionHandler {
    public static final Factory FACTORY = new Factory() {
        @Override
        public CollectionHandler get(Context context) {
            return new SubscriptionsHandler(context);
        }
    };

    private final Context context;

    SubscriptionsHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handle(Message message) {
        UpdateSubscriptionsMessage update = (UpdateSubscriptionsMessage) message;
        String token;
        try {
            token = UserIdentity.getId(context);
        } catch (IdentityException e) {
            Logger.warning("Updating subscriptions failed: " + e.getMessage());
            return;
        }
        // Subscribes run before unsubscribes. An empty list skips its loop, while a null list
        // throws NullPointerException.
        for (Subscription subscription : update.subscribeList)
            PushServer.subscribe(token, subscription.topic);
        for (Subscription subscription : update.unsubscribeList)
            PushServer.unsubscribe(token, subscription.topic);
    }
}
