/*
 * Parses a message carrying a url and an html string, both null when absent. Common fields come
 * from fillCommonFields, and as an AppAwareMessage it also has the version checks.
 */
package co.ronash.pushe.message;

import co.ronash.pushe.Constants;
import co.ronash.pushe.notification.Pack;

public final class WebNotShowNotificationMessage extends AppAwareMessage {
    public String url;
    public String html;

    @Override
    public final MessageType getType() {
        return MessageType.WEBVIEW_NOT_SHOW_NOTIFICATION;
    }

    public static final class WebNotShowNotificationParser extends MessageHandlerFactory {
        @Override
        public final Message parse(Pack pack) {
            WebNotShowNotificationMessage msg = new WebNotShowNotificationMessage();
            fillCommonFields(msg, pack);
            msg.url = pack.getString(Constants.get(""), null);
            msg.html = pack.getString(Constants.get(""),  null);
            return msg;
        }
    }
}
