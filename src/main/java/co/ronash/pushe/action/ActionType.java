/*
 * Maps each action name carried in a message to two things: whether the action needs notification
 * data, and the creator that builds its Action. PopupDialogActivity looks up a button's type with
 * fromName and runs the Action its factory creates.
 */
package co.ronash.pushe.action;

import co.ronash.pushe.action.handlers.AppAction;
import co.ronash.pushe.action.handlers.BazaarRateAction;
import co.ronash.pushe.action.handlers.DialogAction;
import co.ronash.pushe.action.handlers.DismissAction;
import co.ronash.pushe.action.handlers.DownloadAction;
import co.ronash.pushe.action.handlers.DownloadAndWebviewAction;
import co.ronash.pushe.action.handlers.IntentAction;
import co.ronash.pushe.action.handlers.ShowInWebviewAction;
import co.ronash.pushe.action.handlers.UrlAction;
import co.ronash.pushe.action.handlers.UserActivityAction;

public enum ActionType {
    APP("APP", false, new AppAction.Creator()),
    URL("URL", false, new UrlAction.Creator()),
    INTENT("INTENT", false, new IntentAction.Creator()),
    DIALOG("DIALOG", true, new DialogAction.Creator()),
    DOWNLOAD("DOWNLOAD", false, new DownloadAction.Creator()),
    DOWNLOAD_AND_WEBVIEW("DOWNLOAD_AND_WEBVIEW", false, new DownloadAndWebviewAction.Creator()),
    SHOW_IN_WEBVIEW("SHOW_IN_WEBVIEW", false, new ShowInWebviewAction.Creator()),
    USER_ACTIVITY("USER_ACTIVITY", false, new UserActivityAction.Creator()),
    CAFE_BAZAAR_RATE("CAFE_BAZAAR_RATE", false, new BazaarRateAction.Creator()),
    DISMISS("DISMISS", false, new DismissAction.Creator());

    /**
     * This is the name fromName matches, and for every entry it equals the constant's own name.
     */
    public final String value;
    /**
     * Only DIALOG sets this to true.
     */
    public final boolean requiresNotificationData;
    /**
     * There is one creator instance per type, shared by every lookup.
     */
    public final ActionCreator factory;

    ActionType(String value, boolean requiresNotificationData, ActionCreator factory) {
        this.value = value;
        this.requiresNotificationData = requiresNotificationData;
        this.factory = factory;
    }

    /**
     * Scans the values in order with an exact, case-sensitive match. For example, "app" finds
     * nothing. An unknown name or null gives null, so callers must check the result.
     */
    public static ActionType fromName(String name) {
        for (ActionType type : values()) {
            if (type.value.equals(name))
                return type;
        }
        return null;
    }
}
