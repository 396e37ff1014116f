package co.ronash.pushe.action.handlers;

import android.content.Context;
import android.content.Intent;

import co.ronash.pushe.Constants;
import co.ronash.pushe.action.Action;
import co.ronash.pushe.action.ActionCreator;
import co.ronash.pushe.action.ActionType;
import co.ronash.pushe.internal.log.LogData;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.notification.Pack;

public final class UserActivityAction extends Action {

    public static final class Creator extends ActionCreator {
        @Override
        public Action create(Pack params) {
            UserActivityAction userActivityAction = new UserActivityAction();
            userActivityAction.activityName = params.getString(Constants.get(""), "");
            userActivityAction.extra = params.getString(Constants.get(""), "");
            return userActivityAction;
        }
    }

    String activityName;
    String extra;
    @Override
    public Pack toParams() {
        Pack params = super.toParams();
        params.put(Constants.get(""), activityName);
        params.put(Constants.get(""), extra);
        return params;
    }

    @Override
    public ActionType getType() {
        return ActionType.USER_ACTIVITY;
    }

    @Override
    public void execute(Context context) {
        try {
            Class<?> targetActivityClass = Class.forName(context.getPackageName() + "" + activityName);
            Intent intent = new Intent(context, targetActivityClass);
            intent.putExtra(Constants.get(""), extra);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogData logData = new LogData(
                    "error",
                    e.getMessage(),
                    "activity name",
                    activityName
            );
            Logger.warning("Failed to start user activity", logData);
        }
    }
}
