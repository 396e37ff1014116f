package co.ronash.pushe.action.handlers;

import android.content.Intent;

import co.ronash.pushe.Constants;
import co.ronash.pushe.action.Action;
import co.ronash.pushe.action.ActionCreator;
import co.ronash.pushe.action.ActionType;
import co.ronash.pushe.notification.Pack;

public final class UrlAction extends IntentAction {

    public static final class Creator extends ActionCreator {
        @Override
        public Action create(Pack params) {
            UrlAction urlAction = new UrlAction();
            urlAction.dataUri = params.getString(Constants.get(""), "");
            urlAction.action = Intent.ACTION_VIEW;
            String packageName = params.getString(Constants.get(""), null);
            if(packageName != null && !packageName.isEmpty()) {
                urlAction.packageName = packageName;
            }
            return urlAction;
        }
    }

    @Override
    public Pack toParams() {
        Pack params = super.toParams();
        params.put(Constants.get(""), dataUri);
        return params;
    }

    @Override
    public ActionType getType() {
        return ActionType.URL;
    }

}
