package co.ronash.pushe.action.handlers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import co.ronash.pushe.action.ActionCreator;
import co.ronash.pushe.action.Action;
import co.ronash.pushe.action.ActionType;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.notification.Pack;

public final class AppAction extends Action {

    public static final class Creator extends ActionCreator {
        @Override
        public Action create(Pack params) {
            return new AppAction();
        }
    }

    @Override
    public ActionType getType() {
        return ActionType.APP;
    }

    @Override
    public void execute(Context context) {
        Logger.info("[Notif-Action] Running Application");
        Intent intent;
        PackageManager manager = context.getPackageManager();
        intent = manager.getLaunchIntentForPackage(context.getPackageName());
        context.startActivity(intent);
    }
}
