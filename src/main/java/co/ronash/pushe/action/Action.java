package co.ronash.pushe.action;

import android.content.Context;

import co.ronash.pushe.Constants;
import co.ronash.pushe.notification.Pack;

/**
 * An action run from a notification or a dialog button. toParams writes its type so
 * ActionType.fromName can find its creator again.
 */
public abstract class Action {

    public Pack toParams() {
        Pack params = new Pack();
        params.put(Constants.get(""), getType().value);
        return params;
    }

    public abstract ActionType getType();

    public abstract void execute(Context context);
}
