/*
 * Base for notification builders; build may throw RescheduleException instead of returning a
 * Notification.
 */
package co.ronash.pushe.notification;

import android.app.Notification;

import co.ronash.pushe.internal.retry.RescheduleException;

public abstract class NotificationBuilderBase {
    public abstract Notification build() throws RescheduleException;
}
