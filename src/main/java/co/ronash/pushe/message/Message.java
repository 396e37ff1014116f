/*
 * Holds the base of all downstream messages and their type table. Each MessageType pairs a numeric
 * code with two things: a parser that builds the Message from a Pack, and a factory for the
 * CollectionHandler that carries it out. toJson writes the common fields back to a Pack.
 * MessageStore saves that Pack and later feeds it to the type's parser again.
 */
package co.ronash.pushe.message;

import co.ronash.pushe.Constants;
import co.ronash.pushe.handler.CollectionHandler;
import co.ronash.pushe.handler.DataCollectionHandler;
import co.ronash.pushe.handler.NotificationHandler;
import co.ronash.pushe.handler.SentryConfigHandler;
import co.ronash.pushe.handler.SubscriptionsHandler;
import co.ronash.pushe.handler.WebviewHandler;
import co.ronash.pushe.notification.Pack;

public abstract class Message {
    public String messageId;
    /**
     * Read by Boolean.parseBoolean, so only the text "true", in any case, sets it.
     */
    public boolean needsResponse;
    public boolean flagged;
    public Pack data;

    /**
     * needsResponse is written as the text "true" or "false", the form fillCommonFields parses
     * back. data is left out when it is null.
     */
    public Pack toJson() {
        Pack pack = new Pack();
        pack.put(Constants.get(""), messageId);
        pack.put(Constants.get(""), String.valueOf(needsResponse));
        if (data != null)
            pack.put(Constants.get(""), data);
        return pack;
    }

    public abstract MessageType getType();

    /**
     * Codes run from 1 to 9 and must stay unique and unchanged, because MessageStore and AlarmType
     * look types up by number. Several types share DataCollectionHandler, which acts only on
     * SYNC_APPS.
     */
    public enum MessageType {
        NOTIFICATION(1, new NotificationMessage.NotificationParser(), NotificationHandler.FACTORY),
        CONFIG_USER_SENTRY(2, new ConfigUserSentryMessage.ConfigUserSentryParser(), SentryConfigHandler.FACTORY),
        SEND_PUSH_NOTIF_RECEIVERS(3, new SendPushNotifReceiversMessage.SendPushNotifReceiversParser(), DataCollectionHandler.FACTORY),
        SYNC_APPS(4, new SyncAppsMessage.SyncAppsParser(), DataCollectionHandler.FACTORY),
        UPDATE_SUBSCRIPTIONS(5, new UpdateSubscriptionsMessage.UpdateSubscriptionsParser(), SubscriptionsHandler.FACTORY),
        USER_INPUT(6, new UserInputMessage.UserInputParser(), DataCollectionHandler.FACTORY),
        VARIABLE_DEVICE_DATA(7, new VariableDeviceDataMessage.VariableDeviceDataParser(), DataCollectionHandler.FACTORY),
        WEBVIEW_NOT_SHOW_NOTIFICATION(8, new WebNotShowNotificationMessage.WebNotShowNotificationParser(), WebviewHandler.FACTORY),
        WIFI_LIST(9, new WifiListMessage.WifiListParser(), DataCollectionHandler.FACTORY);

        public final int code;
        public final MessageHandlerFactory handlerFactory;
        public final CollectionHandler.Factory collectionHandlerFactory;

        MessageType(int code, MessageHandlerFactory handlerFactory, CollectionHandler.Factory collectionHandlerFactory) {
            this.code = code;
            this.handlerFactory = handlerFactory;
            this.collectionHandlerFactory = collectionHandlerFactory;
        }

        /**
         * Scans the values for the code and returns null when none matches, for example for 0 or
         * 10.
         */
        public static MessageType parseType(int code) {
            for (MessageType type : values()) {
                if (type.code == code)
                    return type;
            }
            return null;
        }
    }
}
