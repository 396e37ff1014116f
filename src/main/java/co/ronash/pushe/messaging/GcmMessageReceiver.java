/*
 * Turns GCM callbacks into work for the rest of the SDK. onMessageReceived converts the bundle to
 * a Pack, and handleMessage first applies an optional scheduling control pack. It then walks
 * messageKeys, takes each nested pack out of the message, and either dispatches it as a response
 * to an upstream message or passes it to processMessage. The outer message is processed by its own
 * type only if no nested pack cleared shouldNotify. processMessage saves ack state, sets
 * SendManager's immediate flag, queues responses, schedules or cancels alarms and hands the
 * Message to a collection handler. The upstream callbacks keep UpstreamMessageDatabase in step by
 * deleting sent rows and requeuing or splitting failed ones.
 */
package co.ronash.pushe.messaging;

import android.content.Context;
import android.os.Bundle;

import co.ronash.pushe.Constants;
import co.ronash.pushe.alarm.AlarmScheduler;
import co.ronash.pushe.alarm.AlarmType;
import co.ronash.pushe.handler.CollectionHandler;
import co.ronash.pushe.handler.UpstreamDispatcher;
import co.ronash.pushe.internal.log.LogData;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.internal.log.ReportCounter;
import co.ronash.pushe.internal.storage.PreferenceStore;
import co.ronash.pushe.internal.storage.UpstreamMessageDatabase;
import co.ronash.pushe.message.IncomingMessage;
import co.ronash.pushe.message.MessageStorage;
import co.ronash.pushe.message.Message;
import co.ronash.pushe.message.upstream.ResponseMessage;
import co.ronash.pushe.notification.IdGenerator;
import co.ronash.pushe.notification.Pack;
import co.ronash.pushe.notification.PackBundles;
import co.ronash.pushe.task.BaseTask;
import co.ronash.pushe.task.TaskDispatcher;
import co.ronash.pushe.task.options.TaskParams;
import co.ronash.pushe.task.tasks.MessageSendTask;
import co.ronash.pushe.task.tasks.ScheduleTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public final class GcmMessageReceiver {
    /**
     * Used by every callback for databases, counters, preferences and task dispatch; assigned by
     * the constructor.
     */
    Context context;
    /**
     * Instance state that handleMessage resets at the start of each call, so overlapping calls on
     * one instance share it.
     */
    private boolean shouldNotify = true;
    /**
     * Ordered top-level keys whose values are nested packs. handleMessage visits them in this
     * order, and the MessageTooBig path uses the same list to pick which keys of a failed pack may
     * be split. handleMessage parses each key after its first character as an integer pack ID.
     */
    private String[] messageKeys = {
            Constants.decode(""),
            Constants.decode(""),
            Constants.decode(""),
            Constants.decode(""),
            Constants.decode(""),
            Constants.decode(""),
            Constants.decode(""),
            Constants.decode(""),
            Constants.decode(""),
            Constants.decode(""),
            Constants.decode(""),
            Constants.decode(""),
            Constants.decode(""),
            Constants.decode(""),
            Constants.decode(""),
            Constants.decode(""),
            Constants.decode(""),
            Constants.decode(""),
            Constants.decode(""),
            Constants.decode(""),
            Constants.decode(""),
            Constants.decode(""),
            Constants.decode(""),
            Constants.decode(""),
            Constants.decode("")
    };

    /**
     * True when the type equals one of three Constants.decode values, or when its parsed integer
     * equals the NOTIFICATION code. A null type gives false, and a non-numeric type leaves type at
     * -1 instead of throwing.
     */
    private static boolean isAckType(String msgType){
        if(msgType == null)
            return false;
        int type = -1;
        try{
            type = Integer.parseInt(msgType.replace("", ""));
        }catch (Exception ex){
        }
        return  Constants.decode("").equals(msgType) ||
                Constants.decode("").equals(msgType) ||
                Constants.decode("").equals(msgType) ||
                type == Message.MessageType.NOTIFICATION.code;
    }

    /*
    Extracts data from the incoming GCM message.
    Processes data inside the message.
    */
    public final void onMessageReceived(Bundle bundle) {
        Pack message = PackBundles.fromBundle(bundle);
        Logger.debug("Message Received from GCM. msg=" + message.toJson().toString());
        handleMessage(message);
    }

    /*
    Resends or splits an upstream message that failed to be sent, or logs the failure.*/
    public final void onUpstreamMessageFailed(String messageId, String errorCode) {
        // Every failure is counted, including ones that are later requeued or dropped.
        ReportCounter.increment(context, "$stats_sent_errors");
        // Transient errors requeue the stored pack as it is, apart from a new ID. If no row exists
        // for messageId, the method returns without doing anything else.
        if (errorCode.contains("SERVICE_NOT_AVAILABLE") || errorCode.contains("TooManyMessages")) {
            Pack failedMessage = UpstreamMessageDatabase.getInstance(context).getMessage(messageId);
            if (failedMessage == null) return;

            // queueUpstreamMessage writes the new ID into failedMessage itself, so the requeued
            // pack carries newMessageId rather than the old one.
            final String newMessageId = queueUpstreamMessage(failedMessage, context);
            // The old row is removed only after the new copy has been passed to MessageStorage and
            // the send task dispatched.
            UpstreamMessageDatabase.getInstance(context).deleteMessage(messageId);
            Logger.debug("Failed upstream message dropped from DB and message rescheduled with a new msgId",
                    new LogData(
                            "Failed Message ID= ", messageId,
                            "New Message ID= ", newMessageId,
                            "Message Data=", failedMessage.toJson().toString()));
        } else if (errorCode.contains("MessageTooBig")) {
            // The original row is deleted before splitting, and only keys that also appear in
            // messageKeys are candidates.
            Pack failedMessage = UpstreamMessageDatabase.getInstance(context).getMessage(messageId);
            if (failedMessage == null) return;
            UpstreamMessageDatabase.getInstance(context).deleteMessage(messageId);
            Object[] keys = failedMessage.keySet().toArray();
            ArrayList<String> lenghtyKeys = new ArrayList<>();
            ArrayList<String> messageKeysList = new ArrayList<>(Arrays.asList(messageKeys));
            for (Object key : keys) {
                if (messageKeysList.contains(key)) {
                    lenghtyKeys.add((String) key);
                }
            }
            // With fewer than two candidate keys there is nothing to split, so the failure is only
            // logged and the pack is not requeued, since its row is already gone.
            if (lenghtyKeys.size() < 2) {
                Logger.error("MessageTooBig contains only one key and can not split it.",
                        new LogData("type", lenghtyKeys.size() > 0 ? lenghtyKeys.get(0) : "is empty"));
            } else {
                // Picks the key whose list pack has the longest JSON string. Ties keep the
                // earliest key, because only a strictly larger size replaces it: sizes 500, 900,
                // 900 pick the second key.
                int maxSize = 0;
                String maxKey = "";
                for (String key : lenghtyKeys) {
                    final int size = failedMessage.getListPack(key).toJsonString().length();
                    if (size > maxSize) {
                        maxSize = size;
                        maxKey = key;
                    }
                }
                // The largest list goes out alone and the other candidate lists go out together,
                // so each new pack is smaller than the original. Keys outside messageKeys are
                // copied into neither pack.
                Pack lenghtyPack = new Pack();
                lenghtyPack.put(maxKey, failedMessage.getListPack(maxKey));
                queueUpstreamMessage(lenghtyPack, context);
                Pack remainderPack = new Pack();
                for (String key : lenghtyKeys) {
                    if (!key.equals(maxKey) && messageKeysList.contains(key)) {
                        remainderPack.put(key, failedMessage.getListPack(key));
                    }
                }
                queueUpstreamMessage(remainderPack, context);
            }
        } else {
            // Any other error is only logged, and the row stays in UpstreamMessageDatabase.
            Logger.error("Upstream Message Failed with unexpected error- " + errorCode,
                    new LogData("Message ID", messageId, "Error", errorCode));
        }
    }

    /*
	Puts a new message ID into the pack and stores it.
	Then dispatches a task that sends the message upstream.*/
    public static String queueUpstreamMessage(Pack data, Context context) {
        // Modifies the caller's Pack by putting a 15-character ID under a Constants.decode key.
        // The pack is stored under that ID, a MessageSendTask is dispatched with it, and the ID is
        // returned.
        final String messageId = IdGenerator.generate(15);
        data.put(Constants.decode(""), messageId);
        MessageStorage.store(context, data, messageId);
        TaskDispatcher.getInstance(context).dispatch(MessageSendTask.class, data, null);
        return messageId;
    }

    /*
    Performs tasks that must be run for every incoming message.
    Looks for Pushe specific messages and processes them.
    Then looks for packId/actionType inside the msg and chooses a message handler
    , parses the pack inside msg and runs the message.
    */
    private void handleMessage(Pack msg) {
        // Reset for each message so that a suppression from an earlier message does not carry
        // over.
        shouldNotify = true;

        // Optional control pack. A true flag runs ScheduleTask directly with null params;
        // otherwise an interval is read and, if large enough, dispatched to ScheduleTask.
        final Pack pusheControl = msg.getPack(Constants.decode(""));
        if (pusheControl != null) {
            Logger.debug("Send schedule command received dict:" + pusheControl);
            Long syncInterval = 0L;
            final boolean deleteSchedule = pusheControl.getBoolean(Constants.decode(""), false);
            if (deleteSchedule) {
                new ScheduleTask().execute(context, null);
            } else {
                try {
                    // The interval may arrive as either number type. If getLong throws, it is read
                    // as an int with a default of 0.
                    syncInterval = pusheControl.getLong(Constants.decode(""));
                } catch (Exception partNotLong) {
                    syncInterval = Long.valueOf(pusheControl.getInt(Constants.decode(""), 0));
                }
                // Intervals below one minute, including the 0 default, are ignored. For example,
                // 30000 is dropped, while 120000 is dispatched as a 120000 ms interval.
                if (syncInterval >= 60000L) {
                    TaskDispatcher.getInstance(context).dispatch(
                            ScheduleTask.class,
                            null,
                            new TaskParams.Builder().setIntervalMs(syncInterval).params);
                }
            }
        }

        // The outer message ID, or null if absent, is copied into every nested pack and later into
        // each built Message.
        final String messageId = msg.getString(Constants.decode(""), null);

        //Process every pack key present in the message.
        int currentIndex = 0;
        // Visits each messageKeys entry once. The increment before continue keeps skipped keys
        // from looping.
        do {
            Pack currentPack = msg.getPack(messageKeys[currentIndex]);
            // Parsed before the null check, so each key's suffix is turned into an int even when
            // that key is absent from the message.
            final int packId = Integer.parseInt(messageKeys[currentIndex].substring(1));
            if (currentPack == null) {
                currentIndex++;
                continue;
            }
            if (messageKeys[currentIndex].equals(Constants.decode("")) && !currentPack.isEmpty()) {
                shouldNotify = false; //The message itself is not processed by its type afterwards
            }
            // Removing the nested pack keeps it out of msg, which may later be handed whole to
            // processMessage.
            msg.remove(messageKeys[currentIndex]);
            // Each nested pack receives the outer message ID and its own pack ID as a string
            // before it is parsed or built.
            currentPack.put(Constants.decode(""), messageId);
            currentPack.put(Constants.decode(""), String.valueOf(packId));
            // A particular string field marks the pack as a response to an upstream message. Such
            // packs go to their type's UpstreamDispatcher in a task and never reach
            // processMessage.
            boolean isMessageResponse = (currentPack.getString(Constants.decode(""), null) != null);
            if (isMessageResponse) {
                IncomingMessage receivedMessage = IncomingMessage.IncomingMessageParser.parse(currentPack);
                // A null parse result dispatches nothing, but the response is still counted below.
                if (receivedMessage != null) {
                    TaskDispatcher.getInstance(context).dispatch(new BaseTask() {
                        @Override
                        public void onExecute(Context context) {
                            UpstreamDispatcher dispatcher =
                                    receivedMessage.type.dispatcher;
                            if (dispatcher != null) {
                                // Uses the receiver's context rather than the task's context
                                // parameter.
                                dispatcher.forContext(GcmMessageReceiver.this.context)
                                        .dispatch(receivedMessage);
                            }
                        }
                    });
                    Logger.info("Message Response Received",
                            new LogData("Data", currentPack.toString(), "Message Type", receivedMessage.type.toString()));

                }
            }
            if (isMessageResponse) {
                ReportCounter.increment(context, "$stats_recv_response");
            } else {
                processMessage(messageId, currentPack, messageKeys[currentIndex]);
            }
            currentIndex++;
        }
        while (currentIndex < messageKeys.length);

        // The outer message is handled only when no nested pack suppressed it; a missing type
        // field is counted as a bad message.
        if (shouldNotify) {
            String msgType = msg.getString(Constants.decode(""), null);
            if (msgType == null) {
                ReportCounter.increment(context, "$stats_bad_recv_messages");
            } else {
                processMessage(messageId, msg, msgType);
            }
        }
    }

    /**
     * Handles one pack whose type is either a messageKeys key or the outer message's type field.
     */
    private void processMessage(String messageId, final Pack msg, String msgType) {
        final boolean isAck = isAckType(msgType);
        Message.MessageType messageType = null;
        try {
            // Unparseable or unknown types leave messageType null; they are logged and counted as
            // bad, and nothing else runs for them.
            messageType = Message.MessageType.parseType(Integer.parseInt(msgType.replace("", "")));
        } catch (Exception ex) {
        }
        if (messageType == null) {
            Logger.warning("Unsupported Message Received from GCM.",
                    new LogData("msg", msg.toString(), "Message Type", msgType));
            ReportCounter.increment(context, "$stats_bad_recv_messages");
        } else {
            String ackMode;
            boolean delayedAckSaved;
            // An ack type with a matching ack mode gets the current time and its type stamped into
            // the pack before it is saved as JSON in PreferenceStore. delayedAckSaved then holds
            // back collection handling unless a message arrived recently.
            if (isAck && !(ackMode = msg.getString(Constants.decode(""), "")).isEmpty()
                    && ackMode.equals(Constants.decode(""))) {
                msg.put(Constants.decode(""), String.valueOf(System.currentTimeMillis()));
                msg.put(Constants.decode(""), msgType.replace("", ""));
                PreferenceStore.getInstance(context)
                        .putJson(Constants.decode(""), msg);
                delayedAckSaved = true;
            } else {
                delayedAckSaved = false;
            }
            if (isAck) {
                // For ack types, a non-empty stop reason removes a stored preference entry.
                // Otherwise a positive last-ack value stamps the pack and saves it.
                String stopReason = msg.getString(Constants.decode(""), "");
                if (!stopReason.isEmpty()) {
                    PreferenceStore.getInstance(context).remove(Constants.decode(""));
                } else {
                    int lastAck = msg.getInt(Constants.decode(""), -1);
                    if (lastAck > 0) {
                        msg.put(Constants.decode(""), String.valueOf(System.currentTimeMillis()));
                        msg.put(Constants.decode(""), msgType.replace("", ""));
                        PreferenceStore.getInstance(context)
                                .putJson(Constants.decode(""), msg);

                    }
                }
            }

            // handlerFactory builds the Message from the pack; messageId may be null if the outer
            // message had none.
            final Message message = messageType
                    .handlerFactory.create(msg);
            message.messageId = messageId;

            boolean sendImmediate;
            // When the pack lacks the flag, the default is true for ack types and false for all
            // others.
            if (isAck) {
                sendImmediate = msg.getBoolean(Constants.decode(""), true);
            } else {
                sendImmediate = msg.getBoolean(Constants.decode(""), false);
            }

            final String ackType = msg.getString(Constants.decode(""), "");
            // Ack types store their flag under one shared type, other types under msgType.
            // SendManager.isImmediate reads these flags when data of that type is sent.
            if (isAck) {
                SendManager.getInstance(context).setImmediate(Constants.decode(""), sendImmediate);
            } else {
                SendManager.getInstance(context).setImmediate(msgType, sendImmediate);
            }
            // Queues a ResponseMessage with a fresh 15-character ID that points back at messageId.
            // SendManager uploads it or stores it according to that type's immediate flag.
            if (message.needsResponse) {
                String respondTo = message.messageId;
                ResponseMessage response = new ResponseMessage();
                response.messageId = IdGenerator.generate(15);
                response.respondTo = respondTo;
                SendManager.getInstance(context).sendMap(Constants.decode(""), response.toPack());
            }

            // When msgType maps to an AlarmType and ackType matches, the pack's value under the
            // same key drives the alarm. At least 60000 ms schedules it, exactly -1 cancels it,
            // and other values, including the 0 default, change nothing.
            final String stopAckType = Constants.decode("");
            final AlarmType ackAlarmType = AlarmType.parseType(msgType);
            if (ackAlarmType != null && stopAckType.equals(ackType)) {
                Long timeInMillis;
                try {
                    timeInMillis = msg.getLong(stopAckType);
                } catch (Exception partNotLong) {
                    timeInMillis = Long.valueOf(msg.getInt(stopAckType, 0));
                }
                if (timeInMillis >= 60000L) {
                    AlarmScheduler.schedule(context, ackAlarmType, timeInMillis.longValue());
                } else if (timeInMillis.longValue() == -1L) {
                    AlarmScheduler.cancel(context, ackAlarmType);
                }
            }

            // Collection handling runs when msgType has no AlarmType or ackType equals another
            // Constants.decode value.
            if (ackAlarmType == null || Constants.decode("").equals(ackType)) {
                ReportCounter.increment(context, "$stats_recv_messages");
                long lastReceivedMessageDate = PreferenceStore.getInstance(context)
                        .getLong(Constants.decode(""), -1L);
                // True when a stored timestamp exists and is at most 60000 ms old: a stamp 45 s
                // ago passes, one 61 s ago does not.
                boolean receivedRecently = lastReceivedMessageDate != -1L &&
                        (new Date().getTime()) - lastReceivedMessageDate <= 60000L;
                // Skipped when the pack was saved above, unless a message came within the last minute
                if (receivedRecently || !delayedAckSaved) {
                    // The handler is obtained on the calling thread and then used inside the
                    // dispatched task.
                    final CollectionHandler collectionHandler = messageType.collectionHandlerFactory.get(context);
                    TaskDispatcher.getInstance(context).dispatch(new BaseTask() {
                        @Override
                        public void onExecute(Context context) {
                            collectionHandler.handle(message);
                        }
                    });
                }
            }
        }
    }

    public GcmMessageReceiver(Context context) {
        this.context = context;
    }


    /**
     * Counts messages that GCM reports as deleted; no message ID is available here.
     */
    public final void onMessageDeleted() {
        Logger.error("message deleted from gcm.send");
        ReportCounter.increment(context, "$stats_deleted_messages");
    }

    /**
     * Removes an upstream message that was reported as sent from the database.
     */
    public final void onUpstreamMessageSent(String messageId) {
        Logger.info("Upstream Message Sent",
                new LogData("Message ID", messageId));

        // A row count other than one is only logged, for example 0 from a repeated callback; the
        // acked counter is incremented either way.
        final int deletedRows = UpstreamMessageDatabase.getInstance(context).deleteMessage(messageId);
        if (deletedRows != 1) {
            Logger.warning("Removing sent upstream message with msgId=" + messageId + " from DB affected " + deletedRows + " row instead of expected 1 row.");
        }

        ReportCounter.increment(context, "$stats_acked_messages");
    }
}
