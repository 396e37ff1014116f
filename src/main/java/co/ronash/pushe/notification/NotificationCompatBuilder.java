/*
 * Builds a Notification from a NotificationMessage with the support library's
 * NotificationCompat.Builder, making the same choices as NotificationBuilder from the same message
 * fields. The builder is created without a channel on every API level, and the channel is attached
 * afterwards by setChannelId on O and above. Priority is handed through unmapped, and the result
 * comes from getNotification. Any remote image that returns null from ImageDownloader aborts the
 * build with RescheduleException.
 */
package co.ronash.pushe.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import co.ronash.pushe.Constants;
import co.ronash.pushe.R;
import co.ronash.pushe.action.Action;
import co.ronash.pushe.common.util.StringHelper;
import co.ronash.pushe.internal.retry.RescheduleException;
import co.ronash.pushe.message.NotificationMessage;
import co.ronash.pushe.messaging.ImageDownloader;
import co.ronash.pushe.task.TaskDispatcher;
import co.ronash.pushe.task.tasks.ShowNotificationTask;

public final class NotificationCompatBuilder extends NotificationBuilderBase {
    private Context context;
    private NotificationMessage data;
    /**
     * Put as a string into the delete Pack and every createIntent Pack, linking clicks, dismissals
     * and button presses to this notification.
     */
    private int pushId;

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public final Notification build() throws RescheduleException {
        // The single-argument constructor is used on every API level, so the channel depends
        // entirely on the setChannelId call further down.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // The tap intent carries the message action and a null button id. Request codes from
        // IdGenerator keep FLAG_UPDATE_CURRENT from merging different PendingIntents.
        PendingIntent contentIntent = PendingIntent.getService(context, IdGenerator.generate(), createIntent(data.action, null), PendingIntent.FLAG_UPDATE_CURRENT);
        // The dismissal Pack carries only the push id, the message id and a constant value, with
        // no action and no button id.
        Pack deletePack = new Pack();
        deletePack.put(Constants.decode(""), String.valueOf(pushId));
        deletePack.put(Constants.decode(""), data.messageId);
        deletePack.put(Constants.decode(""), Constants.decode(""));
        PendingIntent deleteIntent = PendingIntent.getService(
                context,
                IdGenerator.generate(),
                TaskDispatcher.getInstance(context).createIntent(
                        ShowNotificationTask.class,
                        deletePack
                ), PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent).setDeleteIntent(deleteIntent);

        // set layout of notification
        boolean customLayout = data.layout != null && !data.layout.isEmpty();

        // A non-empty data.layout is a URL whose image becomes the custom layout background in
        // place of title and text. A null download aborts the build.
        if (customLayout) {
            // inflate custom layout
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.pushe_custom_notification);
            Bitmap notificationImage = ImageDownloader.download(data.layout);
            if (notificationImage == null)
                throw new RescheduleException("Downloading pushe_custom_notification big icon failed");
            remoteViews.setImageViewBitmap(R.id.pushe_notif_bkgrnd_image, notificationImage);
            builder.setContent(remoteViews);
        } else {
            // default layout of notification
            builder.setContentTitle(data.title);
            builder.setContentText(data.message);
        }

        // set ticker text
        if (data.category != null && !data.category.isEmpty())
            builder.setTicker(data.category);

        NotificationCompat.Style notificationStyle = null;

        // A non-empty data.channelId is downloaded as the big picture. Otherwise summary or
        // displayTitle selects BigTextStyle, and with neither no style is applied.
        if (data.channelId != null && !data.channelId.isEmpty()) {
            // set big picture
            NotificationCompat.BigPictureStyle notificationImageStyle = new NotificationCompat.BigPictureStyle();
            notificationStyle = notificationImageStyle;
            if (data.summary != null && !data.summary.isEmpty())
                notificationImageStyle.setBigContentTitle(data.summary);
            if (data.imageUrl != null && !data.imageUrl.isEmpty())
                notificationImageStyle.setSummaryText(data.imageUrl);
            // When present, data.color is downloaded as the expanded view's large icon, while
            // data.imageUrl is only used as summary text.
            if (data.color != null && !data.color.isEmpty()) {
                Bitmap notificationImage = ImageDownloader.download(data.color);
                if (notificationImage == null)
                    throw new RescheduleException("Downloading pushe_custom_notification big icon failed");
                notificationImageStyle.bigLargeIcon(notificationImage);
            }
            if (data.channelId != null && !data.channelId.isEmpty()) {
                Bitmap notificationImage = ImageDownloader.download(data.channelId);
                if (notificationImage == null)
                    throw new RescheduleException("Downloading pushe_custom_notification image failed");
                notificationImageStyle.bigPicture(notificationImage);
            }
        } else if ((data.summary != null && !data.summary.isEmpty()) || (data.displayTitle != null && !data.displayTitle.isEmpty())) {
            // set big string style
            NotificationCompat.BigTextStyle notificationTextStyle = new NotificationCompat.BigTextStyle();
            notificationStyle = notificationTextStyle;
            // Example: summary "Sale" with displayTitle empty gives the expanded title "Sale" and
            // the big text data.message.
            if (data.summary != null && !data.summary.isEmpty())
                notificationTextStyle.setBigContentTitle(data.summary);
            else
                notificationTextStyle.setBigContentTitle(data.title);
            if (data.displayTitle != null && !data.displayTitle.isEmpty())
                notificationTextStyle.bigText(data.displayTitle);
            else
                notificationTextStyle.bigText(data.message);
            if (data.imageUrl != null && !data.imageUrl.isEmpty())
                notificationTextStyle.setSummaryText(data.imageUrl);
        }

        // set big picture or big string style
        if (notificationStyle != null)
            builder.setStyle(notificationStyle);

        // download bitmap image if needed
        boolean hasLargeImage = data.sound != null && !data.sound.isEmpty();

        // Silent messages always get ic_pushe. Otherwise the drawable named by data.icon is used
        // when it resolves to a non-zero id; if it does not, no small icon is set. Without
        // data.icon, ic_silhouette is used on Lollipop and above, else the application icon.
        if (data.silent) {
            builder.setSmallIcon(R.drawable.ic_pushe);
        } else if (data.icon != null && !data.icon.isEmpty()) {
            String iconName = data.icon;
            iconName = iconName.replaceAll("", "");
            String notificationIconName = "" + iconName;
            int notifIconRId = context.getResources().getIdentifier(notificationIconName, "drawable", context.getPackageName());
            if (notifIconRId > 0) {
                builder.setSmallIcon(notifIconRId);
            }
        } else {
            // set default small icon
            boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
            int silhouette_resource = context.getResources().getIdentifier("ic_silhouette", "drawable", context.getPackageName());
            if (isLollipop && silhouette_resource > 0) {
                builder.setSmallIcon(silhouette_resource);
            } else {
                builder.setSmallIcon(context.getApplicationInfo().icon);
            }
        }

        // download bitmap image if needed
        if (hasLargeImage) {
            // set image of notification
            Bitmap notifBitmapIcon = ImageDownloader.download(data.sound);
            if (notifBitmapIcon == null) {
                // download failed
                throw new RescheduleException("Downloading pushe_custom_notification large image icon failed");
            }
            builder.setLargeIcon(notifBitmapIcon);
        }

        // set LED lights
        if (data.delay != 0) {
            // Called only when data.delay is non-zero, with data.delay, data.timeout and
            // data.expiry as colour, on-milliseconds and off-milliseconds.
            builder.setLights(data.delay, data.timeout, data.expiry);
        }

        addActions(builder);

        // The default system sound is set only for a non-empty data.group.
        if (!StringHelper.isEmpty(data.group))
            builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

        // data.badge is the channel id, with a constant fallback when it is null or empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (data.badge == null || data.badge.isEmpty())
                builder.setChannelId(Constants.decode(""));
            else
                builder.setChannelId(data.badge);
        }

        builder.setOngoing(data.ongoing);

        // data.priority is passed unchanged. NotificationCompat's PRIORITY constants are -2 to 2,
        // so in-range values match NotificationBuilder, but values such as 5 are not turned into
        // PRIORITY_MAX here.
        builder.setPriority(data.priority);

        // getNotification returns the same Notification as build on the compat builder.
        return builder.getNotification();
    }

    /**
     * Adds one action per button and none when data.buttons is null. IconResolver maps button.text
     * to an icon, falling back to ic_empty when it returns 0, and button.key is the label.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private void addActions(NotificationCompat.Builder builder) {
        if (data.buttons != null) {
            // Add buttons
            for (NotificationMessage.NotificationButton button : data.buttons) {
                int res = IconResolver.resolve(context, button.text);
                if (res == 0)
                    res = context.getResources().getIdentifier("ic_empty", "drawable", context.getPackageName());
                PendingIntent btnIntent = PendingIntent.getService(
                        context,
                        IdGenerator.generate(),
                        createIntent(button.action, String.valueOf(button.iconId)),
                        0
                );
                // Add each button as action
                builder.addAction(res, button.key, btnIntent);
            }
        }
    }

    /**
     * Packs the action params, but only when action is non-null. It then adds the push id, the
     * message id, a constant value and the button id, and TaskDispatcher turns the Pack into a
     * ShowNotificationTask Intent.
     */
    private Intent createIntent(Action action, String btnIconId) {

        Pack pack = new Pack();
        if (action != null) {
            pack.put(Constants.decode(""), action.toParams());
        }

        pack.put(Constants.decode(""), String.valueOf(pushId));
        pack.put(Constants.decode(""), data.messageId);
        pack.put(Constants.decode(""), Constants.decode(""));
        pack.put(Constants.decode(""), btnIconId);

        return TaskDispatcher.getInstance(context).createIntent(ShowNotificationTask.class, pack);
    }

    public NotificationCompatBuilder(Context context, NotificationMessage data, int pushId) {
        this.context = context;
        this.data = data;
        this.pushId = pushId;
    }
}
