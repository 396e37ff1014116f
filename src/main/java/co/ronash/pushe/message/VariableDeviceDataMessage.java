/*
 * A message with no payload: its parser ignores the pack and never calls fillCommonFields,
 * returning a fresh VARIABLE_DEVICE_DATA message.
 */
package co.ronash.pushe.message;

import co.ronash.pushe.notification.Pack;

public final class VariableDeviceDataMessage extends Message {
    @Override
    public final MessageType getType() {
        return MessageType.VARIABLE_DEVICE_DATA;
    }

    public static final class VariableDeviceDataParser extends MessageHandlerFactory {
        @Override
        public final Message parse(Pack pack) {
            return new VariableDeviceDataMessage();
        }
    }
}
