/*
 * Handles WEBVIEW_NOT_SHOW_NOTIFICATION by starting WebviewActivity at once, with the message's
 * url and html as extras, and no notification is shown.
 */
package co.ronash.pushe.handler;

import android.content.Context;
import android.content.Intent;

import co.ronash.pushe.Constants;
import co.ronash.pushe.activities.WebviewActivity;
import co.ronash.pushe.message.Message;
import co.ronash.pushe.message.WebNotShowNotificationMessage;

/**
 * Opens the page of a web-view message directly, without a notification.
 */
public final class WebviewHandler implements CollectionHandler {
    public static final Factory FACTORY = new Factory() {
        @Override
        public CollectionHandler get(Context context) {
            return new WebviewHandler(context);
        }
    };

    private final Context context;

    WebviewHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handle(Message message) {
        WebNotShowNotificationMessage web = (WebNotShowNotificationMessage) message;
        Intent activity = new Intent(context, WebviewActivity.class);
        // The flag is needed because the context may not be an Activity. Starting an activity from
        // a non-activity context without it fails.
        activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Both extras go under keys from Constants, and WebviewActivity reads them back through
        // the same helper.
        activity.putExtra(Constants.get(""), web.url);
        activity.putExtra(Constants.get(""), web.html);
        context.startActivity(activity);
    }
}
