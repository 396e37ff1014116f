/*
 * A message with no payload: its parser ignores the pack and skips fillCommonFields, returning a
 * fresh WIFI_LIST message.
 */
package co.ronash.pushe.message;

import co.ronash.pushe.notification.Pack;

public final class WifiListMessage extends Message {
    @Override
    public final MessageType getType() {
        return MessageType.WIFI_LIST;
    }

    public static final class WifiListParser extends MessageHandlerFactory {
        @Override
        public final Message parse(Pack pack) {
            return new WifiListMessage();
        }
    }
}
