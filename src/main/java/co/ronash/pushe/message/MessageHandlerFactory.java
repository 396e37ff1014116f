/*
 * The base of the per-type parsers. create only forwards to parse, and subclasses share
 * fillCommonFields for the id, the response flag, the data and, for AppAwareMessage, the enabled
 * flag and minimum version.
 */
package co.ronash.pushe.message;

import co.ronash.pushe.Constants;
import co.ronash.pushe.notification.Pack;

/**
 * Parses a message's Pack into its Message type.
 */
public abstract class MessageHandlerFactory {
    public abstract Message parse(Pack pack);

    public final Message create(Pack pack) {
        return parse(pack);
    }

    protected static void fillCommonFields(Message message, Pack pack) {
        message.messageId = pack.getString(Constants.get(""), null);
        // A missing field defaults to "", which parses as false, as does any text other than
        // "true".
        message.needsResponse = Boolean.parseBoolean(pack.getString(Constants.get(""), ""));
        message.data = pack.getPack(Constants.get(""));
        if (message instanceof AppAwareMessage) {
            AppAwareMessage appAware = (AppAwareMessage) message;
            // A missing enabled field defaults to true.
            appAware.enabled = Boolean.parseBoolean(pack.getString(Constants.get(""), "true"));
            try {
                // A missing or non-numeric minimum version becomes 0.
                appAware.minVersion = Integer.parseInt(pack.getString(Constants.get(""), null));
            } catch (NumberFormatException nfe) {
                appAware.minVersion = 0;
            }
        }
    }
}
