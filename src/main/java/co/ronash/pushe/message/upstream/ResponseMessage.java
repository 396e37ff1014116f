package co.ronash.pushe.message.upstream;

import co.ronash.pushe.Constants;
import co.ronash.pushe.notification.Pack;

/**
 * Tells the server that a message asking for a response has arrived.
 */
public final class ResponseMessage {
    public String messageId;
    public String respondTo;

    /**
     * Builds a new Pack on each call, so later changes to the fields don't alter a pack already
     * made.
     */
    public final Pack toPack() {
        Pack pack = new Pack();
        pack.put(Constants.get(""), messageId);
        pack.put(Constants.get(""), respondTo);
        return pack;
    }
}
