package co.ronash.pushe.notification;

import android.content.Context;

import pushserver.PushServer;

/**
 * The id the push transport knows this app by: the token it got at registration.
 */
public final class UserIdentity {
    public static String getId(Context context) throws IdentityException {
        // Looked up by this app's package name on each call; nothing is cached here.
        String token = PushServer.tokenOf(context.getPackageName());
        // A missing token becomes a checked exception rather than a null id.
        if (token == null)
            throw new IdentityException("Not registered with the push server");
        return token;
    }
}
