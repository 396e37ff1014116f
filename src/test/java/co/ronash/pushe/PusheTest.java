/*
 * Tests SDK start-up and the upstream message path under Robolectric. storedUpstreamIds reads
 * message ids straight from the upstream table. sendJobTags lists pending job requests whose tag
 * begins with MessageSendTask's class name. sendScheduledUpstream runs each of those tags through
 * TaskDispatcher and then cancels it. Each test first drains pending send jobs so its counts start
 * from a known state, then queues work and checks the stored rows and PushServer's record of what
 * was sent.
 */
package co.ronash.pushe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;

import co.ronash.pushe.internal.log.ExceptionCatcher;
import co.ronash.pushe.internal.storage.DbHelper;
import co.ronash.pushe.internal.storage.UpstreamMessageDatabase;
import co.ronash.pushe.messaging.SendManager;
import co.ronash.pushe.notification.Pack;
import co.ronash.pushe.task.TaskDispatcher;
import co.ronash.pushe.task.TaskResult;
import co.ronash.pushe.task.tasks.MessageSendTask;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pushserver.PushServer;

/** Start-up and the upstream path: queued, stored, handed to the push server, dropped once sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PusheTest {

    /**
     * Collects the gcm_msg_id column of each row in the upstream table, in cursor order; an empty
     * table gives an empty list.
     */
    private static List<String> storedUpstreamIds() {
        List<String> ids = new ArrayList<>();
        Cursor cursor = DbHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .rawQuery("SELECT gcm_msg_id FROM _upstream_n_notif_table", null);
        // A fresh cursor sits before the first row, so moveToNext visits each row once and returns
        // false after the last.
        while (cursor.moveToNext())
            ids.add(cursor.getString(0));
        cursor.close();
        return ids;
    }

    private static List<String> sendJobTags() {
        List<String> tags = new ArrayList<>();
        for (JobRequest request : JobManager.create(RuntimeEnvironment.getApplication()).getAllJobRequests()) {
            // The match is on the prefix, so a tag that carries more text after the class name
            // still counts as a send job.
            if (request.getTag().startsWith(MessageSendTask.class.getName()))
                tags.add(request.getTag());
        }
        return tags;
    }

    private static void sendScheduledUpstream() {
        // runs each send job as TaskJob does; the job library then drops the one-off request
        for (String tag : sendJobTags()) {
            // Any result but SUCCESS fails the calling test here, so a broken send shows up where
            // the queue is drained.
            assertEquals(TaskResult.SUCCESS,
                    TaskDispatcher.getInstance(RuntimeEnvironment.getApplication()).runTask(tag));
            // Cancelling after the run keeps the next sendJobTags call from returning the same
            // tag, which would send it twice.
            JobManager.instance().cancelAllForTag(tag);
        }
    }

    @Test
    public void initializeOnAnActivityRegistersAndSchedulesItsWork() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Drains any send jobs already pending, so the single queued row checked below comes from
        // this initialization.
        sendScheduledUpstream();
        Pushe.initialize(activity, true);

        // initialize replaces the process-wide default handler with ExceptionCatcher.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionCatcher);
        String token = PushServer.tokenOf(activity.getPackageName());
        assertNotNull(token);
        // the registration is queued upstream and a job sends it (the token itself is lost under
        // the hidden keys: the message id overwrites it)
        assertFalse(sendJobTags().isEmpty());
        List<String> queued = storedUpstreamIds();
        // Exactly one stored row: the registration message.
        assertEquals(1, queued.size());
        sendScheduledUpstream();
        assertTrue(PushServer.sent().containsKey(queued.get(0)));
        // Once the server has the message, its row is deleted and the table is empty again.
        assertTrue(storedUpstreamIds().isEmpty());
    }

    @Test
    public void outdatedUpstreamMessageIsQueuedAgainOnlyOnce() {
        Application app = RuntimeEnvironment.getApplication();
        sendScheduledUpstream();
        Pack data = new Pack();
        data.put("answer", "42");
        UpstreamMessageDatabase database = UpstreamMessageDatabase.getInstance(app);
        database.insertMessageById(data, "old-message");

        // A cutoff one millisecond past now makes the row just inserted count as outdated. It is
        // stored again under a new id, so one row remains but "old-message" is gone.
        database.retryOutdatedMessages(System.currentTimeMillis() + 1);
        List<String> stored = storedUpstreamIds();
        assertEquals(1, stored.size());
        assertFalse(stored.contains("old-message"));
        sendScheduledUpstream();
        // Sending the re-queued copy empties the table, so no further copy of the outdated message
        // is left behind.
        assertTrue(storedUpstreamIds().isEmpty());
    }

    @Test
    public void upstreamSendIsStoredHandedToTheServerAndDeletedOnceSent() {
        Application app = RuntimeEnvironment.getApplication();
        sendScheduledUpstream();
        Pack data = new Pack();
        data.put("answer", "42");
        // the server sets which types go at once; the others wait in the collection table
        SendManager.getInstance(app).setImmediate("t1", true);
        SendManager.getInstance(app).sendMap("t1", data);

        // With t1 marked immediate, the message is written to the upstream table at once.
        List<String> stored = storedUpstreamIds();
        assertEquals(1, stored.size());
        String messageId = stored.get(0);
        // Storing alone does not reach the server; that happens only when its send job runs.
        assertFalse(PushServer.sent().containsKey(messageId));
        sendScheduledUpstream();
        assertTrue(PushServer.sent().get(messageId).contains("42"));
        // hasMessage checks the same id the table held, confirming the row was removed after the
        // send.
        assertFalse(UpstreamMessageDatabase.getInstance(app).hasMessage(messageId));
    }
}
