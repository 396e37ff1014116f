/*
 * Severity levels for log records, from least to most severe.
 */
package co.ronash.pushe.internal.log;

public enum LogLevel {
    DEBUG, INFO, WARNING, ERROR, FATAL
}
