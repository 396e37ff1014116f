/*
 * A message with no payload: its parser ignores the pack and never calls fillCommonFields,
 * returning a new SEND_PUSH_NOTIF_RECEIVERS message.
 */
package co.ronash.pushe.message;

import co.ronash.pushe.notification.Pack;

public final class SendPushNotifReceiversMessage extends Message {
    @Override
    public final MessageType getType() {
        return MessageType.SEND_PUSH_NOTIF_RECEIVERS;
    }

    public static final class SendPushNotifReceiversParser extends MessageHandlerFactory {
        @Override
        public final Message parse(Pack pack) {
            return new SendPushNotifReceiversMessage();
        }
    }
}
