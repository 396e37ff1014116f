/*
 * Handles every message type mapped to it in Message.MessageType, but acts only on SYNC_APPS. For
 * that type it lists the package names of all installed apps and hands them upstream as one list.
 * Any other type only logs a warning.
 */
package co.ronash.pushe.handler;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import co.ronash.pushe.Constants;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.message.Message;
import co.ronash.pushe.messaging.SendManager;
import co.ronash.pushe.notification.JsonArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the device data a message asks for upstream; only the installed apps are collected.
 */
public final class DataCollectionHandler implements CollectionHandler {
    /**
     * Each get call makes a new handler bound to the given context.
     */
    public static final Factory FACTORY = new Factory() {
        @Override
        public CollectionHandler get(Context context) {
            return new DataCollectionHandler(context);
        }
    };

    private final Context context;

    DataCollectionHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handle(Message message) {
        if (message.getType() != Message.MessageType.SYNC_APPS) {
            Logger.warning("No data is collected for " + message.getType());
            return;
        }
        List<String> packages = new ArrayList<>();
        // Flag 0 asks for no extra metadata, since only the package names are kept.
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0))
            packages.add(info.packageName);
        // Hands the whole list to SendManager under the key from Constants.
        SendManager.getInstance(context).sendList(Constants.get(""), new JsonArray(packages));
    }
}
