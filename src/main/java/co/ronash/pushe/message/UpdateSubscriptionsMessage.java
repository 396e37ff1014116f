/*
 * Parses a message carrying two string lists, one of names to subscribe to and one to unsubscribe
 * from, turning each string into a Subscription object.
 */
package co.ronash.pushe.message;

import co.ronash.pushe.Constants;
import co.ronash.pushe.subscription.Subscription;
import co.ronash.pushe.notification.JsonArray;
import co.ronash.pushe.notification.Pack;

import java.util.ArrayList;
import java.util.List;

public final class UpdateSubscriptionsMessage extends Message {
    /**
     * Never null after parse; empty when the pack has no such list.
     */
    public List<Subscription> subscribeList;
    public List<Subscription> unsubscribeList;

    @Override
    public final MessageType getType() {
        return MessageType.UPDATE_SUBSCRIPTIONS;
    }

    public static final class UpdateSubscriptionsParser extends MessageHandlerFactory {
        @Override
        public final Message parse(Pack pack) {
            UpdateSubscriptionsMessage message = new UpdateSubscriptionsMessage();
            // Base fields are filled before the lists are read.
            fillCommonFields(message, pack);

            JsonArray subscribeArray = pack.getListPack(Constants.get(""));
            JsonArray unsubscribeArray = pack.getListPack(Constants.get(""));

            // Both lists are made up front so a missing array gives an empty list rather than
            // null, letting callers iterate without checks.
            List<Subscription> subscribeList = new ArrayList<>();
            List<Subscription> unsubscribeList = new ArrayList<>();

            if (subscribeArray != null) {
                for (int i = 0; i < subscribeArray.size(); i++) {
                    // Each string becomes one Subscription in array order, and duplicates are kept
                    // as separate entries; the loop below works the same way.
                    subscribeList.add(new Subscription(subscribeArray.getString(i)));
                }
            }

            if (unsubscribeArray != null) {
                for (int i = 0; i < unsubscribeArray.size(); i++) {
                    unsubscribeList.add(new Subscription(unsubscribeArray.getString(i)));
                }
            }

            message.subscribeList = subscribeList;
            message.unsubscribeList = unsubscribeList;

            return message;
        }
    }
}
