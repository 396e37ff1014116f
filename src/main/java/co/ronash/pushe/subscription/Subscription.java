/*
 * Immutable holder of one topic string; any value, null included, is accepted.
 */
package co.ronash.pushe.subscription;

public final class Subscription {
    public final String topic;

    public Subscription(String topic) {
        this.topic = topic;
    }
}
