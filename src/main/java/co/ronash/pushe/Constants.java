package co.ronash.pushe;

/**
 * The SDK's hidden strings pass through here; they stay hidden, so each name returns its argument
 * unchanged.
 */
public final class Constants {
    /**
     * Each of the three methods returns its argument unchanged, so callers may use any of them.
     */
    public static String get(String value) {
        return value;
    }

    public static String a(String value) {
        return value;
    }

    public static String decode(String value) {
        return value;
    }
}
