/*
 * Runs a stored notification message: it takes a message id from the pack, loads the message from
 * MessageStore, displays it with NotificationDisplayer, then deletes its stored copy. Load
 * failures are reported to the server through reportFailure and end in FAIL. A RescheduleException
 * from display yields RESCHEDULE and keeps the stored copy, so a later run can load it again.
 */
package co.ronash.pushe.task;

import android.content.Context;

import co.ronash.pushe.Constants;
import co.ronash.pushe.core.handler.NotificationDisplayer;
import co.ronash.pushe.internal.log.LogData;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.internal.retry.RescheduleException;
import co.ronash.pushe.internal.storage.PreferenceStore;
import co.ronash.pushe.job.scheduler.SendScheduler;
import co.ronash.pushe.message.MessageStore;
import co.ronash.pushe.message.NotificationMessage;
import co.ronash.pushe.messaging.SendManager;
import co.ronash.pushe.notification.IdentityException;
import co.ronash.pushe.notification.Pack;
import co.ronash.pushe.notification.UserIdentity;
import co.ronash.pushe.task.options.TaskAnnotation;

@TaskAnnotation
public class MessageSendTask implements Task {

    @Override
    public final TaskResult execute(Context context, Pack pack) {
        if (pack == null) {
            Logger.warning("");
            return TaskResult.FAIL;
        }

        String id = pack.getString(Constants.get(""), null);
        if (id == null) {
            Logger.error("");
            return TaskResult.FAIL;
        }

        NotificationMessage msg;
        try {
            msg = (NotificationMessage) MessageStore.load(context, id);

            // Any value under this second key marks the message as flagged before it is displayed.
            if (pack.getString(Constants.get(""), null) != null)
                msg.flagged = true;
        } catch (MessageStore.LoadException e) {
            Logger.error("", new LogData("", id));
            MessageSendTask.reportFailure(context, id, 2);
            return TaskResult.FAIL;
        } catch (ClassCastException e) {
            Logger.error("", new LogData("", id));
            MessageSendTask.reportFailure(context, id, 2);
            return TaskResult.FAIL;
        }
        NotificationDisplayer displayer = new NotificationDisplayer(context);
        try {
            displayer.process(msg);
        } catch (RescheduleException e) {
            return TaskResult.RESCHEDULE;
        }
        // Missing data only logs a warning, because the message has already been processed.
        if (msg.data == null) {
            Logger.warning("");
        }

        // Removal happens only after a successful display.
        PreferenceStore.getInstance(context).remove(MessageStore.getKey(msg));
        return TaskResult.SUCCESS;
    }

    /**
     * Schedules a send job, then builds a report with the id, a reason field for codes 1 to 4
     * (other codes add none), identity fields and the current time, and sends it through
     * SendManager; every exception is swallowed, so callers never fail here.
     */
    public static void reportFailure(Context context, String id, int reason) {
        try {
            new SendScheduler().schedule(context, true, 1000L, 5000L);
            Pack map = new Pack();
            map.put(Constants.get(""), id);
            switch (reason) {
                case 1:
                    map.put(Constants.get(""), Constants.get(""));
                    break;
                case 2:
                    map.put(Constants.get(""), Constants.get(""));
                    break;
                case 3:
                    map.put(Constants.get(""), Constants.get(""));
                    break;
                case 4:
                    map.put(Constants.get(""), Constants.get(""));
                    break;
            }
            String bundleId = "";
            try {
                // An IdentityException leaves bundleId at its initial value, and the report is
                // still sent.
                bundleId = UserIdentity.getId(context);
            } catch (IdentityException e) {
            }
            if (Constants.get("").equals(bundleId)) {
                map.put(Constants.get(""), Constants.get(""));
            } else if (!Constants.get("").equals(bundleId)) {
                map.put(Constants.get(""), Constants.get(""));
                map.put(Constants.get(""), bundleId);
            } else {
                map.put(Constants.get(""), bundleId);
            }
            map.put(Constants.get(""), String.valueOf(System.currentTimeMillis()));
            SendManager.getInstance(context).sendMap(Constants.get(""), map);
        } catch (Exception e) {
            //ignored
        }
    }

}
