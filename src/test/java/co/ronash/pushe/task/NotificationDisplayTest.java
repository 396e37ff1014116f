/*
 * Tests how notifications are stored and shown. A NOTIFICATION message built from a Pack is stored
 * by its type's collection handler, which schedules a job. Running that job's task through
 * TaskDispatcher posts the notification and removes the stored copy. A second test runs
 * MessageSendTask directly for a message that was never stored. A third drives
 * NotificationDisplayer and NotificationCompatBuilder with a message whose one button has no
 * action.
 */
package co.ronash.pushe.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import co.ronash.pushe.Constants;
import co.ronash.pushe.action.ActionType;
import co.ronash.pushe.core.handler.NotificationDisplayer;
import co.ronash.pushe.internal.storage.PreferenceStore;
import co.ronash.pushe.message.Message;
import co.ronash.pushe.message.MessageStore;
import co.ronash.pushe.message.NotificationMessage;
import co.ronash.pushe.notification.NotificationCompatBuilder;
import co.ronash.pushe.notification.Pack;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A notification message is stored by its type's handler and shown by the display task. Under the
 * hidden keys its fields can't be told apart, so it is shown with the empty value they share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationDisplayTest {

    @Test
    public void storedNotificationIsShownByTheDisplayTaskAndThenDropped() {
        Application app = RuntimeEnvironment.getApplication();
        Pack pack = new Pack();
        pack.put(Constants.get(""), "");
        Message message = Message.MessageType.NOTIFICATION.handlerFactory.create(pack);
        // Gives the message a known id before the collection handler stores it.
        message.messageId = "notif-1";
        Message.MessageType.NOTIFICATION.collectionHandlerFactory.get(app).handle(message);

        String displayTag = null;
        // Keeps the last job request whose tag begins with MessageSendTask's class name; if none
        // matches, displayTag stays null.
        for (JobRequest request : JobManager.instance().getAllJobRequests()) {
            if (request.getTag().startsWith(MessageSendTask.class.getName()))
                displayTag = request.getTag();
        }
        assertEquals(TaskResult.SUCCESS, TaskDispatcher.getInstance(app).runTask(displayTag));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted for the one stored message.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        // No JSON is left under the message's store key, which shows the stored copy was removed
        // after display.
        assertNull(PreferenceStore.getInstance(app).getJson(MessageStore.getKey(message)));
    }

    @Test
    public void displayTaskFailsForAMessageNeverStored() {
        Pack pack = new Pack();
        pack.put(Constants.get(""), "never-stored");
        // Nothing is stored under the value given, so the task reports FAIL instead of showing
        // anything.
        assertEquals(TaskResult.FAIL,
                new MessageSendTask().execute(RuntimeEnvironment.getApplication(), pack));
    }

    @Test
    public void buttonWithoutAnActionIsShownBesideTheMessagesAction() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationMessage message = new NotificationMessage();
        message.messageId = "notif-2";
        // APP needs no parameter, so an empty Pack is enough to give the message its action.
        message.action = ActionType.APP.factory.create(new Pack());
        NotificationMessage.NotificationButton button = new NotificationMessage.NotificationButton();
        // The button gets a key but no action of its own.
        button.key = "OK";
        message.buttons = Collections.singletonList(button);

        new NotificationDisplayer(app).process(message);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The posted notification carries one action entry, for the button.
        assertEquals(1, shadowOf(manager).getAllNotifications().get(0).actions.length);
        // the support-library builder, used below API 21, builds it the same
        assertEquals(1, new NotificationCompatBuilder(app, message, 1).build().actions.length);
    }
}
