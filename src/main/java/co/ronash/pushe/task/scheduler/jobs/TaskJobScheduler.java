/*
 * Schedules and cancels tasks through the Evernote job library, and also acts as that library's
 * job creator, which turns each tag back into a TaskJob. schedule builds either a one-off request
 * or a periodic request from TaskParams. It then saves the returned job id in PreferenceStore
 * under the task tag, and cancel reads that id back. The constructor registers this instance with
 * JobManager.
 */
package co.ronash.pushe.task.scheduler.jobs;

import android.content.Context;

import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.internal.storage.PreferenceStore;
import co.ronash.pushe.task.options.TaskParams;
import co.ronash.pushe.task.scheduler.TaskScheduler;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobApi;
import com.evernote.android.job.JobConfig;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

public class TaskJobScheduler implements TaskScheduler, JobCreator {

    /**
     * Creates the JobManager, turns off its logcat output and the GCM backend, and forces the API
     * 14 path on before registering this object as a creator.
     */
    public TaskJobScheduler(Context context) {
        JobManager.create(context);
        JobConfig.setLogcatEnabled(false);
        JobConfig.setForceAllowApi14(true);
        JobConfig.setApiEnabled(JobApi.GCM, false);
        JobManager.instance().addJobCreator(this);
    }

    @Override
    public final void schedule(Context context, String tag, TaskParams params) {
        // This checks only intervalMs, and only when assertions are enabled; windowStartMs,
        // windowEndMs, replaceExisting and networkRequired are unboxed too, so defaults must
        // already be applied.
        assert params.intervalMs != null;

        JobRequest request;
        if (params.intervalMs <= 0) {
            JobRequest.Builder builder = new JobRequest.Builder(tag);
            applyOptions(builder, params);
            // One-off case: the window starts one past windowStartMs, so the defaults of 0 and 30
            // give a window from 1 to 30.
            builder.setExecutionWindow(params.windowStartMs + 1, params.windowEndMs);
            request = builder.build();
        } else {
            final long interval = params.intervalMs;
            // random extra of up to a quarter of the interval
            final long flex = (long) (int) (interval / 4 * Math.random());
            final long newInterval = interval + flex;
            JobRequest.Builder builder = new JobRequest.Builder(tag);
            applyOptions(builder, params);
            // The jittered value serves as both the period and the flex.
            builder.setPeriodic(newInterval, newInterval);
            request = builder.build();
        }

        int id = request.schedule();
        // Storing the id under the tag lets cancel find the job; scheduling the same tag again
        // overwrites the saved id.
        PreferenceStore.getInstance(context).putInt(tag, id);
    }

    private static void applyOptions(JobRequest.Builder builder, TaskParams params) {
        builder.setUpdateCurrent(params.replaceExisting);
        if (params.networkRequired)
            builder.setRequiredNetworkType(JobRequest.NetworkType.CONNECTED);
        else
            builder.setRequiredNetworkType(JobRequest.NetworkType.ANY);
    }

    @Override
    public final void cancel(Context context, String tag) {
        PreferenceStore prefs = PreferenceStore.getInstance(context);
        // Tags never scheduled are ignored, and stored ids of 0 or less are skipped.
        if (prefs.prefs.contains(tag)) {
            int id = prefs.getInt(tag, 0);
            if (id > 0) {
                JobManager.create(context).cancel(id);
                Logger.debug("Cancel job :" + id);
            }
        }
    }

    @Override
    public final Job create(String tag) {
        return new TaskJob(tag);
    }
}
