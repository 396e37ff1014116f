package co.ronash.pushe.task.tasks;

import android.app.NotificationManager;
import android.content.Context;

import co.ronash.pushe.Constants;
import co.ronash.pushe.action.ActionType;
import co.ronash.pushe.notification.Pack;
import co.ronash.pushe.task.Task;
import co.ronash.pushe.task.TaskResult;

/**
 * Runs when a notification is tapped, dismissed or one of its buttons is pressed: runs the action
 * the pack carries and takes the notification away.
 */
public class ShowNotificationTask implements Task {

    @Override
    public final TaskResult execute(Context context, Pack pack) {
        if (pack == null)
            return TaskResult.FAIL;
        // The action is optional. A missing action pack or an unknown action name skips it, but
        // the notification is still cancelled.
        Pack actionParams = pack.getPack(Constants.decode(""));
        if (actionParams != null) {
            ActionType type = ActionType.fromName(actionParams.getString(Constants.get(""), null));
            if (type != null)
                type.factory.create(actionParams).execute(context);
        }
        try {
            // The push id must parse as an int. parseInt also throws NumberFormatException on
            // null, so a missing id returns FAIL after the action has already run and leaves the
            // notification shown.
            int pushId = Integer.parseInt(pack.getString(Constants.decode(""), null));
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(pushId);
        } catch (NumberFormatException e) {
            return TaskResult.FAIL;
        }
        return TaskResult.SUCCESS;
    }
}
