/*
 * A checked exception that carries an optional message and no cause.
 */
package co.ronash.pushe.notification;

public final class PackException extends Exception {
    public PackException() {
    }

    public PackException(String message) {
        super(message);
    }
}
