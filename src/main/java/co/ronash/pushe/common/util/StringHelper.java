/*
 * An emptiness check for strings that accepts null.
 */
package co.ronash.pushe.common.util;

public final class StringHelper {
    /**
     * Returns true for null as well as for a zero-length string.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
