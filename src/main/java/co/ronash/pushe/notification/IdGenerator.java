package co.ronash.pushe.notification;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicInteger;

public final class IdGenerator {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom random = new SecureRandom();
    /**
     * Counters start at a random value below 100000, so ids are unlikely to repeat those of an
     * earlier process.
     */
    private static final AtomicInteger requestCode = new AtomicInteger(random.nextInt(100000));
    private static final AtomicInteger notificationId = new AtomicInteger(random.nextInt(100000));

    /** A request code for a PendingIntent, different on every call. */
    public static int generate() {
        // Unique across threads. Past Integer.MAX_VALUE it wraps to negative values.
        return requestCode.incrementAndGet();
    }

    /** A random id of the given length, used for upstream message ids. */
    public static String generate(int length) {
        StringBuilder id = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // There are 62 characters, so a 10-character id has 62^10 possible values.
            id.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return id.toString();
    }

    /** A new notification id. */
    public static int nextId() {
        return notificationId.incrementAndGet();
    }
}
