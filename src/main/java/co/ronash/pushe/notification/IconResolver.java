package co.ronash.pushe.notification;

import android.content.Context;

/**
 * Maps a button's icon name to a drawable of the app, or 0 when it has none.
 */
final class IconResolver {
    static int resolve(Context context, String name) {
        if (name == null || name.isEmpty())
            return 0;
        // getIdentifier also returns 0 when no drawable has that name, so 0 always means no icon.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
