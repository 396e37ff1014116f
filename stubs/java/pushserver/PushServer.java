package pushserver;

import android.content.Context;
import android.os.Bundle;

import co.ronash.pushe.messaging.GcmMessageReceiver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the push server (and its device channel) that the Pushe SDK registers with, sends
 * its upstream messages to and gets its downstream messages from. It runs in memory: it hands out
 * tokens, keeps what is sent and the topics each token follows, and hands a downstream Bundle to
 * the SDK's GcmMessageReceiver.
 */
public final class PushServer {
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, String> upstream = new HashMap<>();
    private static final Map<String, Set<String>> topics = new HashMap<>();

    /** Registers an app and returns its token; the same app keeps its token. */
    public static synchronized String register(String packageName) {
        String token = tokens.get(packageName);
        if (token == null) {
            token = UUID.randomUUID().toString();
            tokens.put(packageName, token);
        }
        return token;
    }

    /** The token of a registered app, or null. */
    public static synchronized String tokenOf(String packageName) {
        return tokens.get(packageName);
    }

    /** Receives an upstream message (JSON text) under its message id. */
    public static synchronized void send(String messageId, String json) {
        upstream.put(messageId, json);
    }

    /** What has been sent upstream, by message id. */
    public static synchronized Map<String, String> sent() {
        return new HashMap<>(upstream);
    }

    public static synchronized void subscribe(String token, String topic) {
        Set<String> set = topics.get(token);
        if (set == null) {
            set = new HashSet<>();
            topics.put(token, set);
        }
        set.add(topic);
    }

    public static synchronized void unsubscribe(String token, String topic) {
        Set<String> set = topics.get(token);
        if (set != null)
            set.remove(topic);
    }

    /** Delivers a downstream message to the app as its push channel would. */
    public static void deliver(Context context, Bundle data) {
        new GcmMessageReceiver(context).onMessageReceived(data);
    }
}
