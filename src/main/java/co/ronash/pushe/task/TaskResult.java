/*
 * Outcome of a task; on RESCHEDULE TaskDispatcher keeps the stored record and
 * FallbackGcmTaskRunner backs off.
 */
package co.ronash.pushe.task;

public enum TaskResult {
    SUCCESS, FAIL, RESCHEDULE
}
