package co.ronash.pushe.action.handlers;

import android.content.Context;
import android.content.Intent;

import co.ronash.pushe.Constants;
import co.ronash.pushe.action.Action;
import co.ronash.pushe.action.ActionCreator;
import co.ronash.pushe.action.ActionType;
import co.ronash.pushe.activities.WebviewActivity;
import co.ronash.pushe.notification.Pack;

public final class ShowInWebviewAction extends Action {

    public static final class Creator extends ActionCreator {
        @Override
        public Action create(Pack params) {
            ShowInWebviewAction showInWebviewAction = new ShowInWebviewAction();
            showInWebviewAction.url = params.getString(Constants.get(""), "");
            showInWebviewAction.title = params.getString(Constants.get(""), "");
            return showInWebviewAction;
        }
    }

    String url;
    String title;

    @Override
    public Pack toParams() {
        Pack params = super.toParams();
        params.put(Constants.get(""), url);
        params.put(Constants.get(""), title);
        return params;
    }

    @Override
    public ActionType getType() {
        return ActionType.SHOW_IN_WEBVIEW;
    }

    @Override
    public void execute(Context context) {
        Intent activity = new Intent(context, WebviewActivity.class);
        activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        activity.putExtra(Constants.get(""), url);
        activity.putExtra(Constants.get(""), title);
        activity.setAction(Constants.get(""));

        context.startActivity(activity);
    }
}
