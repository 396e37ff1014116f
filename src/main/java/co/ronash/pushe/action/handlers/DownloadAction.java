package co.ronash.pushe.action.handlers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import co.ronash.pushe.Constants;
import co.ronash.pushe.R;
import co.ronash.pushe.action.Action;
import co.ronash.pushe.action.ActionCreator;
import co.ronash.pushe.action.ActionType;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.notification.IdGenerator;
import co.ronash.pushe.notification.Pack;
import co.ronash.pushe.provider.PusheProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public final class DownloadAction extends Action {

    public static final class Downloader {
        private NotificationManager mNotificationManager;
        private int notificationId;

        public void download(Context context, String url) {
            File file = new File(context.getFilesDir().getAbsolutePath() + "/" + "temp.apk");
            try {
                if (file.exists()) {
                    file.delete();
                } else {
                    file.createNewFile();
                }

                try {
                    NotificationCompat.Builder nb = new NotificationCompat.Builder(context);
                    nb.setSmallIcon(R.drawable.ic_file_download);
                    nb.setContentTitle(context.getString(R.string.pushe_starting_apk_download_title));
                    nb.setContentText(context.getString(R.string.pushe_starting_apk_download));

                    PendingIntent action;
                    action = PendingIntent.getActivity(context, 0, new Intent(), 0);

                    nb.setContentIntent(action);
                    nb.setAutoCancel(false);
                    nb.setProgress(100, 10, true);
                    nb.setOngoing(true);

                    mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationId = IdGenerator.nextId();
                    mNotificationManager.notify(notificationId, nb.build());
                } catch (Exception e) {
                    Logger.warning("Can't show download started notification. " + e.getLocalizedMessage());
                }
                URL uUrl;
                InputStream is;
                uUrl = new URL(url);
                URLConnection conn = uUrl.openConnection();
                conn.setUseCaches(false);
                conn.connect();

                is = new BufferedInputStream(conn.getInputStream());

                byte[] buffer = new byte[1024];
                int len;
                FileOutputStream fos;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fos = context.openFileOutput("temp.apk", Context.MODE_PRIVATE);
                    while ((len = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                    is.close();

                    if (mNotificationManager != null)
                        mNotificationManager.cancel(notificationId);

                    File updateFile = new File(context.getFilesDir().getAbsolutePath());
                    File updatePath = new File(updateFile, "temp.apk");
                    Uri contentUri = PusheProvider.getUriForFile(context, context.getPackageName() + ".co.ronash.pushe.pusheprovider", updatePath);
                    Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    install.setData(contentUri)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(install);
                } else {
                    fos = context.openFileOutput("temp.apk", Context.MODE_WORLD_READABLE);
                    while ((len = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                    is.close();

                    if (mNotificationManager != null)
                        mNotificationManager.cancel(notificationId);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    context.startActivity(intent);
                }

            } catch (Exception e) {
                Logger.error("Error in executing download action", e);
                if (mNotificationManager != null)
                    mNotificationManager.cancel(notificationId);
            }
        }

    }

    public static final class Creator extends ActionCreator {
        @Override
        public Action create(Pack params) {
            DownloadAction downloadAction = new DownloadAction();
            downloadAction.url = params.getString(Constants.get(""), "");
            return downloadAction;
        }
    }


    String url;

    @Override
    public Pack toParams() {
        Pack params = super.toParams();
        params.put(Constants.get(""), url);
        return params;
    }

    @Override
    public ActionType getType() {
        return ActionType.DOWNLOAD;
    }

    @Override
    public void execute(Context context) {
        new Downloader().download(context, url);

    }
}
