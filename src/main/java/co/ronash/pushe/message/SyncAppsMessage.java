/*
 * A message with no payload: its parser ignores the pack and skips fillCommonFields, returning a
 * fresh SYNC_APPS message.
 */
package co.ronash.pushe.message;

import co.ronash.pushe.notification.Pack;

public final class SyncAppsMessage extends Message {
    @Override
    public final MessageType getType() {
        return MessageType.SYNC_APPS;
    }

    public static final class SyncAppsParser extends MessageHandlerFactory {
        @Override
        public final Message parse(Pack pack) {
            return new SyncAppsMessage();
        }
    }
}
