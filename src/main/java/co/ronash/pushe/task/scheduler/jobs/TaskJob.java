/*
 * Runs one scheduled job by passing its tag to TaskDispatcher and mapping the returned TaskResult
 * onto the job library's Result.
 */
package co.ronash.pushe.task.scheduler.jobs;

import co.ronash.pushe.internal.log.ExceptionCatcher;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.task.TaskDispatcher;
import co.ronash.pushe.task.TaskResult;

import com.evernote.android.job.Job;

final class TaskJob extends Job {

    private String tag;

    /**
     * The tag is the only state; the job creator supplies it, and it selects which task the
     * dispatcher runs.
     */
    public TaskJob(String tag) {
        this.tag = tag;
    }

    @Override
    protected final Result onRunJob(Params params) {

        // Logging and exception catching are set up before dispatching, so the task run is covered
        // by both.
        Logger.init(getContext());
        ExceptionCatcher.install(getContext());
        TaskResult res = TaskDispatcher.getInstance(getContext()).runTask(tag);
        Result result;
        switch (res) {
            case RESCHEDULE:
                result = Result.RESCHEDULE;
                break;
            case SUCCESS:
                result = Result.SUCCESS;
                break;
            case FAIL:
                result = Result.FAILURE;
                break;
            // Any TaskResult other than the three above is reported as a failure.
            default:
                result = Result.FAILURE;
        }

        return result;
    }
}
