/*
 * Turns a NotificationMessage into a posted Android notification. It picks a builder by API level
 * and builds the notification. On Android 8 and later it creates the channel when the message has
 * no badge, then it posts.
 */
package co.ronash.pushe.core.handler;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import co.ronash.pushe.Constants;
import co.ronash.pushe.internal.retry.RescheduleException;
import co.ronash.pushe.message.NotificationMessage;
import co.ronash.pushe.notification.IdGenerator;
import co.ronash.pushe.notification.NotificationBuilder;
import co.ronash.pushe.notification.NotificationBuilderBase;
import co.ronash.pushe.notification.NotificationCompatBuilder;

/**
 * Shows a notification message: builds it with the framework builder from API 21 on (the
 * support-library one before), makes sure its channel exists and posts it under a new id.
 */
public final class NotificationDisplayer {
    private final Context context;

    public NotificationDisplayer(Context context) {
        this.context = context;
    }

    public final void process(NotificationMessage message) throws RescheduleException {
        // The same id goes to the builder and to notify.
        int pushId = IdGenerator.nextId();
        NotificationBuilderBase builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? new NotificationBuilder(context, message, pushId)
                : new NotificationCompatBuilder(context, message, pushId);
        Notification notification = builder.build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating one that already exists is allowed by the
        // platform, which then only updates its name, so this runs on every call. It is skipped
        // when the message carries a non-empty badge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (message.badge == null || message.badge.isEmpty())) {
            // The channel is named after the app's label.
            CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
            manager.createNotificationChannel(new NotificationChannel(
                    Constants.decode(""), name, NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(pushId, notification);
    }
}
