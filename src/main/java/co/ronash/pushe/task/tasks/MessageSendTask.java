package co.ronash.pushe.task.tasks;

import android.content.Context;

import co.ronash.pushe.Constants;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.messaging.GcmMessageReceiver;
import co.ronash.pushe.notification.Pack;
import co.ronash.pushe.task.Task;
import co.ronash.pushe.task.TaskResult;

import pushserver.PushServer;

/**
 * Sends a queued upstream message through the push transport; once it is sent the receiver drops
 * it from the database.
 */
public class MessageSendTask implements Task {

    @Override
    public final TaskResult execute(Context context, Pack pack) {
        // A null pack, or one without the message id, fails at once and isn't retried, since FAIL
        // isn't RESCHEDULE.
        String messageId = pack == null ? null : pack.getString(Constants.decode(""), null);
        if (messageId == null) {
            Logger.error("Upstream message without a message id");
            return TaskResult.FAIL;
        }
        // The whole pack, including the id, is sent as JSON text.
        PushServer.send(messageId, pack.toJson().toString());
        // Marked sent only after send returns. If send throws, this step is skipped.
        new GcmMessageReceiver(context).onUpstreamMessageSent(messageId);
        return TaskResult.SUCCESS;
    }
}
