package co.ronash.pushe.internal.retry;

/**
 * Thrown when a task should be rescheduled.
 */
public final class RescheduleException extends Exception {
    public RescheduleException() {
        super();
    }

    public RescheduleException(String msg) {
        super(msg);
    }
}
