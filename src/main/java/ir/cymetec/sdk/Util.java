/*
 * Null-tolerant equality and hashing: two nulls are equal, a null never equals a non-null, and
 * null hashes to 0.
 */
package ir.cymetec.sdk;

public class Util {
    public static boolean equalObject(Object first, Object second) {
        if (first == null || second == null) {
            return first == null && second == null;
        }
        return first.equals(second);
    }

    public static int hashObject(Object value) {
        if (value == null) {
            return 0;
        }
        return value.hashCode();
    }
}
