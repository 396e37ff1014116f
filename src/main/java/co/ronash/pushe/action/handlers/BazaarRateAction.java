package co.ronash.pushe.action.handlers;

import android.content.Context;
import android.content.Intent;

import co.ronash.pushe.action.Action;
import co.ronash.pushe.action.ActionCreator;
import co.ronash.pushe.action.ActionType;
import co.ronash.pushe.notification.Pack;

public final class BazaarRateAction extends IntentAction {

    public static final class Creator extends ActionCreator {
        @Override
        public Action create(Pack params) {
            BazaarRateAction bazaarRateAction = new BazaarRateAction();
            bazaarRateAction.action = Intent.ACTION_EDIT;
            bazaarRateAction.packageName = "com.farsitel.bazaar";
            return bazaarRateAction;
        }
    }

    @Override
    public ActionType getType() {
        return ActionType.CAFE_BAZAAR_RATE;
    }

    @Override
    public void execute(Context context) {
        dataUri = "bazaar://details?id=" + context.getPackageName();
        super.execute(context);
    }


}
