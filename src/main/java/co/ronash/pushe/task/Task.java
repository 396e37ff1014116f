/*
 * One unit of work, run with a context and a possibly null pack.
 */
package co.ronash.pushe.task;

import android.content.Context;

import co.ronash.pushe.notification.Pack;

public interface Task {
    TaskResult execute(Context context, Pack pack);
}
