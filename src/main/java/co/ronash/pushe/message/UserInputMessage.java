/*
 * A message with no payload: its parser ignores the pack and skips fillCommonFields, returning a
 * fresh USER_INPUT message.
 */
package co.ronash.pushe.message;

import co.ronash.pushe.notification.Pack;

public final class UserInputMessage extends Message {
    @Override
    public final MessageType getType() {
        return MessageType.USER_INPUT;
    }

    public static final class UserInputParser extends MessageHandlerFactory {
        @Override
        public final Message parse(Pack pack) {
            return new UserInputMessage();
        }
    }
}
