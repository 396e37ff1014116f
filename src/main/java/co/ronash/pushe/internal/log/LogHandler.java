package co.ronash.pushe.internal.log;

/**
 * A sink for log records; the classes named in raw/log_handlers implement it and take a Context.
 */
public interface LogHandler {
    void onLog(LogRecord record);
}
