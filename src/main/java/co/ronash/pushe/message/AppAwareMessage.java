/*
 * Base for messages that depend on the installed app: it holds an enabled flag and a minimum app
 * version, compares that version with the package's versionCode, and offers a one-time first-run
 * check kept in the preference store.
 */
package co.ronash.pushe.message;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import co.ronash.pushe.Constants;
import co.ronash.pushe.internal.storage.PreferenceStore;
import co.ronash.pushe.notification.Pack;

public abstract class AppAwareMessage extends Message {
    public boolean enabled;
    /**
     * Zero or below means no minimum is set, which is what hasMinVersion tests.
     */
    int minVersion;

    // Returns true only the first time the flag is found unset, and records it
    public static boolean markFirstRun(Context context) {
        boolean isFirstRun;
        Pack preferences = PreferenceStore.getInstance(context).getJson(Constants.get(""));
        // A missing stored pack counts as a first run, as does a pack whose flag is false or
        // absent.
        isFirstRun = (preferences != null ? !preferences.getBoolean(Constants.get(""), false) : true);

        if (isFirstRun) {
            // The existing pack is read again and updated so its other values are kept; a new pack
            // is made only when none is stored.
            Pack installPack = PreferenceStore.getInstance(context).getJson(Constants.get(""));
            if (installPack == null) {
                installPack = new Pack();
            }
            installPack.putBoolean(Constants.get(""), true);
            PreferenceStore.getInstance(context).putJson(Constants.get(""), installPack);
        }

        return isFirstRun;
    }

    public final boolean isAppOutdated(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // Example: minVersion 12 against an installed versionCode of 10 gives true, meaning
            // the app is older than the message needs.
            return minVersion > info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package can't be found, the app is treated as up to date.
            return false;
        }
    }

    public final boolean hasMinVersion() {
        return minVersion > 0;
    }
}
