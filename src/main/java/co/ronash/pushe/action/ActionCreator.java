/*
 * Builds an Action from a Pack of parameters; each ActionType holds one.
 */
package co.ronash.pushe.action;

import co.ronash.pushe.notification.Pack;

public abstract class ActionCreator {
    public abstract Action create(Pack params);
}
