/*
 * Parses a server response Pack. The type code must be a number that matches an
 * UpstreamMessage.Type, or parse returns null. respondTo and the whole Pack are kept for the
 * dispatcher of that type.
 */
package co.ronash.pushe.message;

import co.ronash.pushe.Constants;
import co.ronash.pushe.messaging.UpstreamMessage;
import co.ronash.pushe.notification.Pack;

/**
 * A server response to an upstream message sent earlier.
 */
public final class IncomingMessage {
    public UpstreamMessage.Type type;
    public String respondTo;
    public Pack data;

    public static final class IncomingMessageParser {
        public static IncomingMessage parse(Pack pack) {
            int typeValue;
            try {
                // A missing or non-numeric code, such as null or "abc", throws
                // NumberFormatException, and parse returns null. A numeric code goes on to the
                // Type lookup.
                typeValue = Integer.parseInt(pack.getString(Constants.get(""), null));
            } catch (NumberFormatException nfe) {
                return null;
            }
            UpstreamMessage.Type type = UpstreamMessage.Type.fromValue(typeValue);
            if (type == null)
                return null;
            IncomingMessage message = new IncomingMessage();
            message.type = type;
            message.respondTo = pack.getString(Constants.get(""), null);
            // The full Pack, type field included, is kept as the data.
            message.data = pack;
            return message;
        }
    }
}
