/*
 * Checked exception with only a message; UserIdentity throws it when no token exists.
 */
package co.ronash.pushe.notification;

public final class IdentityException extends Exception {
    public IdentityException(String message) {
        super(message);
    }
}
