/*
 * Empty exception whose stack trace marks where a warning or error was logged.
 */
package co.ronash.pushe.internal.log;

public final class LogCallSiteException extends Exception {

    public LogCallSiteException() {

    }
}
