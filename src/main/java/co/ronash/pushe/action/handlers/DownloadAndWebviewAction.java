package co.ronash.pushe.action.handlers;

import android.content.Context;
import android.content.Intent;

import co.ronash.pushe.Constants;
import co.ronash.pushe.action.Action;
import co.ronash.pushe.action.ActionCreator;
import co.ronash.pushe.action.ActionType;
import co.ronash.pushe.activities.WebviewActivity;
import co.ronash.pushe.notification.Pack;

public final class DownloadAndWebviewAction extends Action {

    public static final class Creator extends ActionCreator {
        @Override
        public Action create(Pack params) {
            DownloadAndWebviewAction downloadAndWebviewAction = new DownloadAndWebviewAction();
            downloadAndWebviewAction.webviewUrl = params.getString(Constants.get(""), "");
            downloadAndWebviewAction.downloadUrl = params.getString(Constants.get(""), "");
            return downloadAndWebviewAction;
        }
    }

    String webviewUrl;
    String downloadUrl;

    @Override
    public Pack toParams() {
        Pack params = super.toParams();
        params.put(Constants.get(""), webviewUrl);
        params.put(Constants.get(""), downloadUrl);
        return params;
    }

    @Override
    public ActionType getType() {
        return ActionType.DOWNLOAD_AND_WEBVIEW;
    }

    @Override
    public void execute(Context context) {
        Intent activity = new Intent(context, WebviewActivity.class);
        activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        activity.putExtra(Constants.get(""), webviewUrl);
        activity.setAction(Constants.get(""));

        context.startActivity(activity);

        //execute download action
        new DownloadAction.Downloader().download(context, downloadUrl);
    }
}
