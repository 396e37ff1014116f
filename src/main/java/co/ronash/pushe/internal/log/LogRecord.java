/*
 * Mutable log entry whose getters replace a null level, message or args with INFO, an empty string
 * or an empty array, and write that default back into the field.
 */
package co.ronash.pushe.internal.log;

import java.util.MissingFormatArgumentException;

public final class LogRecord {
    LogLevel level;
    public String title;
    public String message;
    Object[] args;
    public LogData tag;
    public long timestamp;
    public Throwable throwable;

    public boolean isUnhandled;

    public LogRecord() {

    }

    public final LogLevel getLevel() {
        if (level == null)
            level = LogLevel.INFO;

        return level;
    }

    public final String getMessage() {
        if (message == null)
            message = "";

        return message;
    }

    public final Object[] getArgs() {
        if (args == null)
            args = new Object[]{};

        return args;
    }

    /**
     * Formats the message with args; a message like "sent %s" with no args throws
     * MissingFormatArgumentException and comes back unformatted as "sent %s".
     */
    public final String formatMessage() {
        String ret;
        try {
            ret = String.format(getMessage(), getArgs());
        } catch (MissingFormatArgumentException e) {
            ret = getMessage();
        }
        return ret;
    }

}
