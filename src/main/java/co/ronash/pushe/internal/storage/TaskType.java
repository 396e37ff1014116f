/*
 * Fixed numeric codes 1 to 3 for task kinds, kept as values rather than ordinals.
 */
package co.ronash.pushe.internal.storage;

public enum TaskType {
    DB_TASK_TYPE_NETWORK(1),
    DB_TASK_TYPE_NONE_NETWORK(2),
    DB_TASK_TYPE_PENDING(3);

    public final int value;

    TaskType(int value) {
        this.value = value;
    }
}
