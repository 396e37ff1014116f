/*
 * Adds the device's Android SDK level and the current time in milliseconds, both as strings, to
 * the given pack in place and returns that same pack.
 */
package co.ronash.pushe.message.upstream;

import android.os.Build;

import co.ronash.pushe.Constants;
import co.ronash.pushe.notification.Pack;

/**
 * The envelope every upstream pack carries.
 */
public final class UpstreamPack {
    public static final class PackBuilder {
        public static Pack toPushePack(Pack pack) {
            pack.put(Constants.get(""), String.valueOf(Build.VERSION.SDK_INT));
            pack.put(Constants.get(""), String.valueOf(System.currentTimeMillis()));
            return pack;
        }
    }
}
