package co.ronash.pushe.action.handlers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import co.ronash.pushe.Constants;
import co.ronash.pushe.action.Action;
import co.ronash.pushe.action.ActionCreator;
import co.ronash.pushe.action.ActionType;
import co.ronash.pushe.internal.log.LogData;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.notification.JsonArray;
import co.ronash.pushe.notification.Pack;

import java.util.ArrayList;
import java.util.List;

public class IntentAction extends Action {

    public static final class Creator extends ActionCreator {
        @Override
        public Action create(Pack params) {
            IntentAction intentAction = new IntentAction();
            intentAction.action = params.getString(Constants.get(""), null);
            intentAction.dataUri = params.getString(Constants.get(""), null);
            JsonArray listPack = params.getListPack(Constants.get(""));
            if(listPack != null) {
                intentAction.categories = new ArrayList<>();
                for (int i = 0; i < listPack.size(); i++) {
                    intentAction.categories.add(listPack.getString(i));
                }
            }
            try {
                JsonArray listPackages = params.getListPack(Constants.get(""));
                if(listPackages != null) {
                    intentAction.preferredPackages = new ArrayList<>();
                    for (int i = 0; i < listPackages.size(); i++) {
                        intentAction.preferredPackages.add(listPackages.getString(i));
                    }
                }
            } catch (ClassCastException e) {
                // a single package may be given as a plain string
                String packageName = params.getString(Constants.get(""), null);
                if(packageName != null) {
                    intentAction.preferredPackages = new ArrayList<>();
                    intentAction.preferredPackages.add(packageName);
                }
            }
            return intentAction;
        }
    }

    protected String action;
    protected String packageName;
    protected String dataUri;
    protected List<String> categories;
    protected List<String> preferredPackages;

    @Override
    public Pack toParams() {
        Pack params = super.toParams();
        if (action != null) {
            params.put(Constants.get(""), action);
        }
        if (dataUri != null) {
            params.put(Constants.get(""), dataUri);
        }
        if (categories != null) {
            JsonArray listPack = new JsonArray(categories);
            params.put(Constants.get(""), listPack);
        }
        if(preferredPackages != null) {
            JsonArray listPack = new JsonArray(preferredPackages);
            params.put(Constants.get(""), listPack);
        }
        if (packageName != null && !packageName.isEmpty()) {
            params.put(Constants.get(""), packageName);
        }
        return params;
    }

    private void setPreferredComponent(Context context, Intent intent) {
        if (preferredPackages != null && !preferredPackages.isEmpty()) {
            for (String pkg : preferredPackages) {
                List<ResolveInfo> activities = context.getPackageManager()
                        .queryIntentActivities(intent, 0);
                for (ResolveInfo resolveInfo : activities) {
                    if (resolveInfo.activityInfo.applicationInfo.packageName.equals(pkg)) {
                        ComponentName componentName = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
                        intent.setComponent(componentName);
                        return;
                    }
                }
            }
        }
    }

    private static boolean isPackageInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public IntentAction() {

    }

    @Override
    public ActionType getType() {
        return ActionType.INTENT;
    }

    @Override
    public void execute(Context context) {
        Intent intent = new Intent();

        if (action != null && !action.isEmpty()) {
            intent.setAction(action);
        }
        if (categories != null && categories.size() > 0) {
            for (int i = 0; i < categories.size(); i++) {
                String cat = categories.get(i);
                intent.addCategory(cat);
            }
        }
        if (dataUri != null) {
            intent.setData(Uri.parse(dataUri));
        }
        if (packageName != null && isPackageInstalled(packageName, context)) {
            intent.setPackage(packageName);
        }

        setPreferredComponent(context, intent);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            LogData logData = new LogData(
                    "",
                    action,
                    "",
                    dataUri,
                    "",
                    String.valueOf(categories)
            );
            Logger.warning("", logData);
        }
    }
}
