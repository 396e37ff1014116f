/*
 * Accepts a NOTIFICATION message and drops it when its minimum-version rule excludes this app.
 * Otherwise it saves the message with MessageStore and dispatches a MessageSendTask whose Pack
 * carries only the message id. MessageStore.load can read the full message back from that id.
 */
package co.ronash.pushe.handler;

import android.content.Context;

import co.ronash.pushe.Constants;
import co.ronash.pushe.message.Message;
import co.ronash.pushe.message.MessageStore;
import co.ronash.pushe.message.NotificationMessage;
import co.ronash.pushe.notification.Pack;
import co.ronash.pushe.task.MessageSendTask;
import co.ronash.pushe.task.TaskDispatcher;

/**
 * Stores a notification message and dispatches the task that shows it.
 */
public final class NotificationHandler implements CollectionHandler {
    public static final Factory FACTORY = new Factory() {
        @Override
        public CollectionHandler get(Context context) {
            return new NotificationHandler(context);
        }
    };

    private final Context context;

    NotificationHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handle(Message message) {
        // The cast holds only for NOTIFICATION messages; any other type throws ClassCastException
        // here.
        NotificationMessage notification = (NotificationMessage) message;
        // A message with a minimum version is meant only for apps older than it
        if (notification.hasMinVersion() && !notification.isAppOutdated(context))
            return;
        // The message is stored before the task is dispatched, so it is already in the store when
        // the task runs.
        MessageStore.store(context, notification);
        Pack pack = new Pack();
        pack.put(Constants.get(""), notification.messageId);
        // No TaskParams are passed, only the Pack with the id.
        TaskDispatcher.getInstance(context).dispatch(MessageSendTask.class, pack, null);
    }
}
