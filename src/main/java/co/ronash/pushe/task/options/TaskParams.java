/*
 * Holds a task's scheduling settings as nullable boxed fields, where null means the setting was
 * never given. The nested Builder writes each value straight into one TaskParams it owns and
 * returns itself, so calls can be chained. applyDefaults then fills only the fields still null, so
 * values set earlier survive. Readers such as the job scheduler unbox these fields directly, so a
 * field left null throws NullPointerException there unless defaults were applied first.
 */
package co.ronash.pushe.task.options;

/**
 * Params to adjust behaviour of task
 */
public final class TaskParams {
    public Long windowStartMs;
    public Long windowEndMs;
    public Long intervalMs;
    public Long delayMs;
    public Integer retryLimit;
    public Boolean networkRequired;
    public Boolean replaceExisting;
    public Boolean exact;

    public static final class Builder {

        /**
         * Exposed directly, so the caller reads the result from here; every setter mutates this
         * same object, and later setter calls change a TaskParams that was already read.
         */
        public TaskParams params;

        public Builder() {
            params = new TaskParams();
        }

        public final Builder setWindowStartMs(Long windowStartMs) {
            params.windowStartMs = windowStartMs;
            return this;
        }

        public final Builder setWindowEndMs(Long windowEndMs) {
            params.windowEndMs = windowEndMs;
            return this;
        }

        public final Builder setIntervalMs(Long intervalMs) {
            params.intervalMs = intervalMs;
            return this;
        }

        public final Builder setDelayMs(Long delayMs) {
            params.delayMs = delayMs;
            return this;
        }

        public final Builder setRetryLimit(Integer retryLimit) {
            params.retryLimit = retryLimit;
            return this;
        }

        public final Builder setNetworkRequired(Boolean networkRequired) {
            params.networkRequired = networkRequired;
            return this;
        }

        public final Builder setReplaceExisting(Boolean replaceExisting) {
            params.replaceExisting = replaceExisting;
            return this;
        }

        public final Builder setExact(Boolean exact) {
            params.exact = exact;
            return this;
        }

        /**
         * Worked case: a builder given only setIntervalMs(60000L) ends with windowStartMs 0,
         * windowEndMs 30, delayMs 0, retryLimit 3, exact false, networkRequired false and
         * replaceExisting true, and the interval stays 60000.
         */
        public final void applyDefaults() {
            if (params.windowEndMs == null)
                setWindowEndMs(30L);
            if (params.windowStartMs == null)
                setWindowStartMs(0L);
            if (params.intervalMs == null)
                setIntervalMs(0L);
            if (params.delayMs == null)
                setDelayMs(0L);
            if (params.retryLimit == null)
                setRetryLimit(3);
            if (params.exact == null)
                setExact(false);
            if (params.networkRequired == null)
                setNetworkRequired(false);
            if (params.replaceExisting == null)
                setReplaceExisting(true);
        }
    }
}
