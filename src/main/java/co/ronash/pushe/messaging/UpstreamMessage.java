/*
 * Pairs a message id and its pack with a Type; each Type constant holds a numeric code and a
 * dispatcher, and fromValue maps a code back to its constant.
 */
package co.ronash.pushe.messaging;

import co.ronash.pushe.handler.UpstreamDispatcher;
import co.ronash.pushe.notification.Pack;

/**
 * An upstream message of a known type, with the dispatcher that takes the server's response to it.
 */
public class UpstreamMessage {
    /**
     * The only mutable field; type and pack are fixed at construction.
     */
    public String messageId;
    private final Type type;
    private final Pack pack;

    public UpstreamMessage(String messageId, Type type, Pack pack) {
        this.messageId = messageId;
        this.type = type;
        this.pack = pack;
    }

    public Type getType() {
        return type;
    }

    public Pack getPack() {
        return pack;
    }

    public enum Type {
        /**
         * The single constant has code 1 and a null dispatcher, so code reading dispatcher from it
         * gets null.
         */
        REFACTORED_UPSTREAM(1, null);

        public final int value;
        public final UpstreamDispatcher dispatcher;

        Type(int value, UpstreamDispatcher dispatcher) {
            this.value = value;
            this.dispatcher = dispatcher;
        }

        /**
         * Linear scan over the constants; an unknown code such as 2 yields null rather than an
         * exception.
         */
        public static Type fromValue(int value) {
            for (Type type : values()) {
                if (type.value == value)
                    return type;
            }
            return null;
        }
    }
}
