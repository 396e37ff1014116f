/*
 * Checked wrapper for a parse failure, keeping the original exception as its cause.
 */
package co.ronash.pushe.notification;

public final class JsonException extends Exception {
    public JsonException(Throwable cause) {
        super(cause);
    }
}
