/*
 * Links each alarm to the message type whose handlers run when it fires.
 */
package co.ronash.pushe.alarm;

import co.ronash.pushe.message.Message;

/**
 * The message types whose work the server can have repeated on an interval.
 */
public enum AlarmType {
    SYNC_APPS(Message.MessageType.SYNC_APPS),
    WIFI_LIST(Message.MessageType.WIFI_LIST),
    VARIABLE_DEVICE_DATA(Message.MessageType.VARIABLE_DEVICE_DATA);

    public final Message.MessageType messageType;

    AlarmType(Message.MessageType messageType) {
        this.messageType = messageType;
    }

    /**
     * Takes the message type code as text. For example, "4" gives SYNC_APPS and "7" gives
     * VARIABLE_DEVICE_DATA. Non-numeric text gives null, as does null, since parseInt throws for
     * both. A code with no alarm, such as "1", also gives null.
     */
    public static AlarmType parseType(String msgType) {
        int code;
        try {
            code = Integer.parseInt(msgType);
        } catch (NumberFormatException e) {
            return null;
        }
        for (AlarmType type : values()) {
            if (type.messageType.code == code)
                return type;
        }
        return null;
    }
}
