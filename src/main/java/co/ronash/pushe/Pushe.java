package co.ronash.pushe;

import android.content.Context;

import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.internal.storage.UpstreamMessageDatabase;
import co.ronash.pushe.message.AppAwareMessage;
import co.ronash.pushe.messaging.SendManager;
import co.ronash.pushe.notification.IdentityException;
import co.ronash.pushe.notification.Pack;
import co.ronash.pushe.notification.UserIdentity;
import co.ronash.pushe.task.TaskDispatcher;

import pushserver.PushServer;

/**
 * The SDK's entry: the app calls initialize when it starts.
 */
public final class Pushe {
    /**
     * One day is 24 * 60 * 60 * 1000 = 86,400,000 ms. Upstream messages older than that are
     * retried at start.
     */
    private static final long OUTDATED_MESSAGE_AGE_MS = 24 * 60 * 60 * 1000L;

    /**
     * Sets the SDK going: logging and the exception catcher, the task dispatcher with the job
     * scheduler and its job creator, the first-run mark, another try for upstream messages left
     * unsent for a day, and on the first run the registration with the push server, whose token
     * is sent upstream. What the second argument sets is not told by any caller; it is taken as
     * the app passes it and changes nothing.
     */
    public static void initialize(Context context, boolean option) {
        // Work from the application context so nothing set up here keeps an activity alive.
        Context appContext = context.getApplicationContext();
        Logger.init(appContext);
        TaskDispatcher.getInstance(appContext);
        // Registration below runs only when this call reports the first run. Later starts skip it.
        boolean firstRun = AppAwareMessage.markFirstRun(appContext);
        UpstreamMessageDatabase.getInstance(appContext)
                .retryOutdatedMessages(System.currentTimeMillis() - OUTDATED_MESSAGE_AGE_MS);
        if (firstRun) {
            PushServer.register(appContext.getPackageName());
            Pack registration = new Pack();
            // Without a user id nothing is sent upstream and the call returns, but the push-server
            // registration above has already happened.
            try {
                registration.put(Constants.decode(""), UserIdentity.getId(appContext));
            } catch (IdentityException e) {
                Logger.warning("Registration failed: " + e.getMessage());
                return;
            }
            SendManager.getInstance(appContext).sendMap(Constants.decode(""), registration);
        }
    }
}
