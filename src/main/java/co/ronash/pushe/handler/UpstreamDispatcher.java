package co.ronash.pushe.handler;

import android.content.Context;

import co.ronash.pushe.message.IncomingMessage;

/**
 * Delivers the server's response to the part that sent an upstream message of its type.
 */
public abstract class UpstreamDispatcher {
    protected Context context;

    /**
     * Returns itself so a context can be set and dispatch called in one expression. Each call
     * overwrites the previous context.
     */
    public UpstreamDispatcher forContext(Context context) {
        this.context = context;
        return this;
    }

    public abstract void dispatch(IncomingMessage message);
}
