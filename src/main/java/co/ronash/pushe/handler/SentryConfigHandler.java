/*
 * Receives CONFIG_USER_SENTRY messages and writes their DSN and sample rate into PreferenceStore.
 * Each call overwrites the values from the previous one.
 */
package co.ronash.pushe.handler;

import android.content.Context;

import co.ronash.pushe.Constants;
import co.ronash.pushe.internal.storage.PreferenceStore;
import co.ronash.pushe.message.ConfigUserSentryMessage;
import co.ronash.pushe.message.Message;

/**
 * Keeps the crash-report DSN and sample rate the server sets; Logger and ExceptionCatcher read them.
 */
public final class SentryConfigHandler implements CollectionHandler {
    public static final Factory FACTORY = new Factory() {
        @Override
        public CollectionHandler get(Context context) {
            return new SentryConfigHandler(context);
        }
    };

    private final Context context;

    SentryConfigHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handle(Message message) {
        // The cast holds only for CONFIG_USER_SENTRY messages.
        ConfigUserSentryMessage config = (ConfigUserSentryMessage) message;
        // The DSN key is a literal, while the sample-rate key comes from Constants. Whatever reads
        // these must use the same keys.
        PreferenceStore.getInstance(context).putString("user_sentry_report_dsn", config.sentryDsn);
        PreferenceStore.getInstance(context).putInt(Constants.get(""), config.sentrySampleRate);
    }
}
