/*
 * Saves a downstream message in PreferenceStore under "$message_" plus its id, as a Pack holding
 * the type code and the toJson output. load reverses this: it reads the Pack, finds the type by
 * code and lets that type's parser rebuild the message. Every failure in load surfaces as a
 * LoadException rather than a null.
 */
package co.ronash.pushe.message;

import android.content.Context;

import co.ronash.pushe.internal.storage.PreferenceStore;
import co.ronash.pushe.notification.Pack;

/**
 * Keeps downstream messages in the preferences until their task has handled them.
 */
public final class MessageStore {
    public static String getKey(Message message) {
        return getKey(message.messageId);
    }

    private static String getKey(String messageId) {
        // For example, id "42" gives "$message_42", and a null id gives "$message_null".
        return "$message_" + messageId;
    }

    public static void store(Context context, Message message) {
        Pack stored = new Pack();
        // The code is stored as text and parsed back in load.
        stored.put("type", String.valueOf(message.getType().code));
        stored.put("message", message.toJson());
        PreferenceStore.getInstance(context).putJson(getKey(message), stored);
    }

    public static Message load(Context context, String messageId) throws LoadException {
        Pack stored = PreferenceStore.getInstance(context).getJson(getKey(messageId));
        if (stored == null)
            throw new LoadException("No stored message " + messageId);
        Message.MessageType type;
        try {
            // Missing type text makes parseInt throw, which is caught below.
            type = Message.MessageType.parseType(Integer.parseInt(stored.getString("type", null)));
        } catch (NumberFormatException e) {
            throw new LoadException("Stored message " + messageId + " has no type");
        }
        Pack messagePack = stored.getPack("message");
        // An unknown code such as 12 gives a null type and fails here.
        if (type == null || messagePack == null)
            throw new LoadException("Stored message " + messageId + " is not readable");
        Message message = type.handlerFactory.create(messagePack);
        // The id is set from the key used to load, whatever id the parsed Pack held.
        message.messageId = messageId;
        return message;
    }

    public static final class LoadException extends Exception {
        public LoadException(String message) {
            super(message);
        }
    }
}
