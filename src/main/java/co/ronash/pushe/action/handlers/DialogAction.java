package co.ronash.pushe.action.handlers;

import android.content.Context;
import android.content.Intent;

import co.ronash.pushe.Constants;
import co.ronash.pushe.action.Action;
import co.ronash.pushe.action.ActionCreator;
import co.ronash.pushe.action.ActionType;
import co.ronash.pushe.activities.PopupDialogActivity;
import co.ronash.pushe.notification.Pack;
import co.ronash.pushe.notification.PackBundles;

/**
 * Opens PopupDialogActivity with the action's parameters. At most one dialog is open at a time.
 */
public final class DialogAction extends Action {

    public static final class Creator extends ActionCreator {
        @Override
        public Action create(Pack params) {
            DialogAction dialogAction = new DialogAction();
            // Every parameter is kept, to be handed to the dialog as intent extras.
            dialogAction.extras = new Pack(params);
            return dialogAction;
        }
    }


    Pack extras;

    @Override
    public ActionType getType() {
        return ActionType.DIALOG;
    }

    @Override
    public void execute(Context context) {
        //if popupdialog is already launched return.
        if (PopupDialogActivity.isActive()) {
            return;
        }
        // Set before the activity starts, so a second execute in between returns above.
        // PopupDialogActivity clears the flag in onDestroy.
        PopupDialogActivity.setActive(true);
        Intent dialogIntent = new Intent(context, PopupDialogActivity.class);
        // Starting an activity from a context that is not an activity needs a new task.
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NO_HISTORY drops the dialog from the back stack once the user leaves it.
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        dialogIntent.putExtras(PackBundles.toBundle(extras));
        dialogIntent.setAction(Constants.get(""));
        context.startActivity(dialogIntent);
    }

    @Override

    public Pack toParams() {
        Pack params = super.toParams();
        // The dialog's parameters go next to the type, so the result carries everything create
        // needs.
        params.putAll(extras);
        return params;
    }
}
