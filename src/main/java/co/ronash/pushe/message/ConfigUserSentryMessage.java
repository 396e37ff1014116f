/*
 * Parses a config message holding an error-reporting DSN and a sample rate, and reports it as the
 * CONFIG_USER_SENTRY type.
 */
package co.ronash.pushe.message;

import co.ronash.pushe.Constants;
import co.ronash.pushe.notification.Pack;

public final class ConfigUserSentryMessage extends Message {
    public String sentryDsn;
    public int sentrySampleRate;

    @Override
    public final MessageType getType() {
        return MessageType.CONFIG_USER_SENTRY;
    }

    public static final class ConfigUserSentryParser extends MessageHandlerFactory {
        @Override
        public final Message parse(Pack pack) {
            ConfigUserSentryMessage message = new ConfigUserSentryMessage();
            message.sentryDsn = pack.getString(Constants.get(""), "");
            // The rate defaults to 100 when absent, and any value outside 0 to 100, such as 150 or
            // -5, is reset to 100.
            message.sentrySampleRate = pack.getInt(Constants.get(""), 100);
            if (message.sentrySampleRate > 100 || message.sentrySampleRate < 0)
                message.sentrySampleRate = 100;
            return message;
        }
    }
}
