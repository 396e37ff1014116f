package co.ronash.pushe.action.handlers;

import android.content.Context;

import co.ronash.pushe.action.Action;
import co.ronash.pushe.action.ActionCreator;
import co.ronash.pushe.action.ActionType;
import co.ronash.pushe.notification.Pack;

public final class DismissAction extends Action {

    public static final class Creator extends ActionCreator {
        @Override
        public Action create(Pack params) {
            return new DismissAction();
        }
    }

    @Override
    public ActionType getType() {
        return ActionType.DISMISS;
    }

    @Override
    public void execute(Context context) {
    }
}
