/*
 * Builds an AlertDialog from the Pack unpacked from the starting intent's extras. It attaches up
 * to three buttons, each running the action it carries, and finishes the activity when the dialog
 * is dismissed. The static active flag is shared by all instances; this class only clears it, in
 * onDestroy.
 */
package co.ronash.pushe.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import co.ronash.pushe.Constants;
import co.ronash.pushe.action.ActionType;
import co.ronash.pushe.notification.JsonArray;
import co.ronash.pushe.notification.Pack;
import co.ronash.pushe.notification.PackBundles;

/**
 * Shows a DIALOG action as a dialog: the notification's title and text, and its buttons, each
 * running its own action. Only one is shown at a time.
 */
public class PopupDialogActivity extends Activity {
    /**
     * The field is volatile, so a read on another thread sees the latest value set.
     */
    private static volatile boolean active;

    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean isActive) {
        active = isActive;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Missing extras become an empty Bundle, so a Pack can still be built and a dialog shown.
        Pack params = PackBundles.fromBundle(extras == null ? new Bundle() : extras);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(params.getString(Constants.get(""), null))
                .setMessage(params.getString(Constants.get(""), null))
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
        JsonArray buttons = params.getListPack(Constants.get(""));
        // AlertDialog has only three button slots: index 0 is positive, 1 is negative and 2 is
        // neutral. With five entries only the first three show, and a null list adds no buttons.
        for (int i = 0; buttons != null && i < buttons.size() && i < 3; i++) {
            Pack button = buttons.getPack(i);
            // Each button carries its own nested action Pack, which is captured by its listener.
            DialogInterface.OnClickListener listener = actionListener(button.getPack(Constants.get("")));
            String text = button.getString(Constants.get(""), null);
            if (i == 0)
                builder.setPositiveButton(text, listener);
            else if (i == 1)
                builder.setNegativeButton(text, listener);
            else
                builder.setNeutralButton(text, listener);
        }
        builder.show();
    }

    private DialogInterface.OnClickListener actionListener(final Pack actionParams) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A button with no action Pack, or with a type name fromName does not know, does
                // nothing on click. Otherwise the type's creator builds the Action, and it runs
                // with this activity as its context.
                ActionType type = actionParams == null ? null
                        : ActionType.fromName(actionParams.getString(Constants.get(""), null));
                if (type != null)
                    type.factory.create(actionParams).execute(PopupDialogActivity.this);
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Clears the shared flag whenever this activity is destroyed, whatever ended it.
        setActive(false);
        super.onDestroy();
    }
}
