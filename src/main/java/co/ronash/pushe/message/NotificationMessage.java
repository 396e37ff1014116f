/*
 * Holds a displayable notification and converts it both ways: NotificationParser.parse reads a
 * Pack into the fields, and toJson writes most of them back, turning numbers and booleans into
 * strings. The click action and each button's action both go through parseAction. It picks an
 * ActionType, falling back to APP. For types that need notification data, it first copies content
 * from the whole message pack into the action's params, then hands them to that type's factory.
 * Buttons come from ButtonsParser and are sorted by order, highest first.
 */
package co.ronash.pushe.message;

import co.ronash.pushe.Constants;
import co.ronash.pushe.action.Action;
import co.ronash.pushe.action.ActionType;
import co.ronash.pushe.notification.JsonArray;
import co.ronash.pushe.notification.Pack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class NotificationMessage extends AppAwareMessage {
    public String title;
    public String message;
    public String summary;
    public String displayTitle;
    public String imageUrl;
    public String icon;
    public Action action;
    /**
     * Parsed from a string, and falls back to 2 when missing or not a number.
     */
    public int priority;
    public String channelId;
    public String sound;
    public String color;
    public boolean silent;
    public int delay;
    public int timeout;
    public int expiry;
    public boolean vibrate;
    public String category;
    /**
     * A nested pack taken as is by parse and written back unchanged by toJson.
     */
    public Pack extras;
    public boolean autoCancel;
    public String style;
    public boolean ongoing;
    public String layout;
    public String badge;
    public String group;
    public boolean showWhen;
    public boolean localOnly;

    /**
     * Null when the pack has no button list; otherwise it holds only buttons with a text or a key,
     * sorted highest order first.
     */
    public List<NotificationButton> buttons;

    @Override
    public final Pack toJson() {
        // Starts from the base class's pack so the common fields are kept, then adds the
        // notification fields. Style, ongoing, showWhen and group are not written here.
        Pack pack = super.toJson();
        pack.put(Constants.get(""), title);
        pack.put(Constants.get(""), message);
        pack.put(Constants.get(""), summary);
        pack.put(Constants.get(""), displayTitle);
        pack.put(Constants.get(""), imageUrl);

        // The action is written only when one exists, as its params pack.
        if (action != null) {
            pack.put(Constants.get(""), action.toParams());
        }

        // Numbers and booleans are written as strings, matching how parse reads priority, delay,
        // timeout, expiry, silent and vibrate with parseInt and parseBoolean.
        pack.put(Constants.get(""), String.valueOf(priority));
        pack.put(Constants.get(""), sound);
        pack.put(Constants.get(""), channelId);
        pack.put(Constants.get(""), color);
        pack.put(Constants.get(""), String.valueOf(delay));
        pack.put(Constants.get(""), String.valueOf(timeout));
        pack.put(Constants.get(""), String.valueOf(expiry));
        pack.put(Constants.get(""), String.valueOf(silent));
        pack.put(Constants.get(""), String.valueOf(vibrate));
        pack.put(Constants.get(""), category);
        pack.put(Constants.get(""), extras);
        pack.put(Constants.get(""), String.valueOf(autoCancel));
        pack.put(Constants.get(""), layout);
        pack.put(Constants.get(""), badge);

        // Buttons are written in list order, which after parse is highest order first. Each button
        // carries its own params only when it has an action.
        if (buttons != null) {
            JsonArray arr = new JsonArray();
            for (NotificationButton button : buttons) {
                Pack buttonPack = new Pack();
                buttonPack.putInt(Constants.get(""), button.iconId);
                buttonPack.putInt(Constants.get(""), button.order);
                buttonPack.put(Constants.get(""), button.key);
                buttonPack.put(Constants.get(""), button.text);
                if (button.action != null)
                    buttonPack.put(Constants.get(""), button.action.toParams());
                arr.add(buttonPack);
            }
            pack.put(Constants.get(""), arr);
        }

        return pack;
    }

    @Override
    public final MessageType getType() {
        return MessageType.NOTIFICATION;
    }

    public static final class NotificationParser extends MessageHandlerFactory {
        /**
         * Used when the params give no type name or a name that fromName doesn't recognise.
         */
        public static final ActionType defaultType = ActionType.APP;

        private static Action parseAction(Pack paramsPack, Pack messagePack) {
            // No params pack means the notification or button has no action at all.
            if (paramsPack == null)
                return null;
            ActionType type = ActionType.fromName(paramsPack.getString(Constants.get(""), null));
            type = type == null ? defaultType : type;

            // Actions of this type take their content from the notification itself
            if (type.requiresNotificationData) {
                // When both checked message strings are present, the first branch's eight copies
                // are made; otherwise the else branch's eight are made. Any value the message
                // lacks is copied as null.
                if (messagePack.getString(Constants.get(""), null) != null &&
                        messagePack.getString(Constants.get(""), null) != null) {
                    paramsPack.put(Constants.get(""), messagePack.getString(Constants.get(""), null));
                    paramsPack.put(Constants.get(""), messagePack.getString(Constants.get(""), null));
                    paramsPack.put(Constants.get(""), messagePack.getString(Constants.get(""), null));
                    paramsPack.put(Constants.get(""), messagePack.getString(Constants.get(""), null));
                    paramsPack.put(Constants.get(""), messagePack.getString(Constants.get(""), null));
                    paramsPack.put(Constants.get(""), messagePack.getString(Constants.get(""), null));
                    paramsPack.put(Constants.get(""), messagePack.getString(Constants.get(""), null));
                    paramsPack.put(Constants.get(""), messagePack.getString(Constants.get(""), null));
                } else {
                    paramsPack.put(Constants.get(""), messagePack.getString(Constants.get(""), null));
                    paramsPack.put(Constants.get(""), messagePack.getString(Constants.get(""), null));
                    paramsPack.put(Constants.get(""), messagePack.getString(Constants.get(""), null));
                    paramsPack.put(Constants.get(""), messagePack.getString(Constants.get(""), null));
                    paramsPack.put(Constants.get(""), messagePack.getString(Constants.get(""), null));
                    paramsPack.put(Constants.get(""), messagePack.getString(Constants.get(""), null));
                    paramsPack.put(Constants.get(""), messagePack.getString(Constants.get(""), null));
                    paramsPack.put(Constants.get(""), messagePack.getString(Constants.get(""), null));
                }
                // These three copies run in both branches and use an empty string instead of null
                // for missing values.
                paramsPack.put(Constants.get(""), messagePack.getString(Constants.get(""), ""));
                paramsPack.put(Constants.get(""), messagePack.getString(Constants.get(""), ""));
                paramsPack.put(Constants.get(""), messagePack.getString(Constants.get(""), ""));
                // A dialog action's list goes through filterDialogs so it can't hold further
                // dialog actions. The list is read from one key, or from a second key when the
                // first is absent. Other types get their list unfiltered.
                if (type == ActionType.DIALOG) {
                    if (messagePack.getListPack(Constants.get("")) != null)
                        paramsPack.put(Constants.get(""), filterDialogs(messagePack.getListPack(Constants.get(""))));
                    else
                        paramsPack.put(Constants.get(""), filterDialogs(messagePack.getListPack(Constants.get(""))));
                } else {
                    paramsPack.put(Constants.get(""), messagePack.getListPack(Constants.get("")));
                }
            }

            // The type's factory builds the concrete Action. paramsPack was changed in place, so
            // the caller's pack now also holds the copied fields.
            return type.factory.create(paramsPack);
        }

        // Drops entries whose action is itself a dialog
        private static JsonArray filterDialogs(JsonArray paramsArray) {
            // Null in gives null out. Entries whose action pack is missing, or whose type is
            // unknown or not a dialog, are kept.
            if (paramsArray == null)
                return null;
            JsonArray newArr = new JsonArray();
            for (int i = 0; i < paramsArray.size(); i++) {
                Pack param = paramsArray.getPack(i);
                Pack action = param.getPack(Constants.get(""));
                ActionType type = action == null ? null : ActionType.fromName(action.getString(Constants.get(""), null));
                if (type != ActionType.DIALOG)
                    newArr.add(param);
            }
            return newArr;
        }

        @Override
        public final Message parse(Pack pack) {
            NotificationMessage message = new NotificationMessage();
            // Base fields are filled first through the same helper the other parsers use.
            fillCommonFields(message, pack);

            message.title = pack.getString(Constants.get(""), null);
            message.message = pack.getString(Constants.get(""), null);
            message.summary = pack.getString(Constants.get(""), null);
            message.displayTitle = pack.getString(Constants.get(""), null);
            message.imageUrl = pack.getString(Constants.get(""), null);
            // Example: with a missing or empty display title and a body of "Hi", displayTitle
            // becomes "Hi".
            if (message.displayTitle == null || message.displayTitle.isEmpty())
                message.displayTitle = message.message;

            try {
                // Integer.parseInt throws NumberFormatException for null as well as for
                // non-numbers, so a missing priority also ends up as 2.
                message.priority = Integer.parseInt(pack.getString(Constants.get(""), null));
            } catch (NumberFormatException nfe) {
                message.priority = 2;
            }

            message.channelId = pack.getString(Constants.get(""), null);
            message.sound = pack.getString(Constants.get(""), null);
            message.color = pack.getString(Constants.get(""), null);
            // Boolean.parseBoolean is true only for "true", ignoring case. A missing value reads
            // as "" and so gives false; vibrate works the same way.
            message.silent = Boolean.parseBoolean(pack.getString(Constants.get(""), ""));

            // The whole message pack is passed along so parseAction can copy notification content
            // into the action's params.
            message.action = parseAction(pack.getPack(Constants.get("")), pack);

            try {
                // The same null-or-garbage rule applies here and to timeout and expiry below,
                // which fall back to 0, 1000 and 500 in turn.
                message.delay = Integer.parseInt(pack.getString(Constants.get(""), null));
            } catch (NumberFormatException nfe) {
                message.delay = 0;
            }

            try {
                message.timeout = Integer.parseInt(pack.getString(Constants.get(""), null));
            } catch (NumberFormatException nfe) {
                message.timeout = 1000;
            }

            try {
                message.expiry = Integer.parseInt(pack.getString(Constants.get(""), null));
            } catch (NumberFormatException nfe) {
                message.expiry = 500;
            }

            message.vibrate = Boolean.parseBoolean(pack.getString(Constants.get(""), ""));
            message.category = pack.getString(Constants.get(""), null);
            message.extras = pack.getPack(Constants.get(""));
            // Unlike silent and vibrate, these are read as real booleans: autoCancel defaults to
            // true, while ongoing and showWhen default to false.
            message.autoCancel = pack.getBoolean(Constants.get(""), true);
            message.style = pack.getString(Constants.get(""), null);
            message.ongoing = pack.getBoolean(Constants.get(""), false);
            message.layout = pack.getString(Constants.get(""), null);
            message.showWhen = pack.getBoolean(Constants.get(""), false);
            message.badge = pack.getString(Constants.get(""), null);

            JsonArray buttonsArray = pack.getListPack(Constants.get(""));
            if (buttonsArray != null) {
                List<NotificationButton> buttons = new ButtonsParser().parse(pack, buttonsArray);
                // Descending by order: orders 1, 3, 2 become 3, 2, 1. Collections.sort is stable,
                // so buttons with equal orders keep their array order.
                Collections.sort(buttons, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        NotificationButton b1 = (NotificationButton) o1;
                        NotificationButton b2 = (NotificationButton) o2;
                        return b1.order > b2.order ? -1 : (b1.order < b2.order ? 1 : 0);
                    }
                });
                message.buttons = buttons;
            }

            // Group defaults to an empty string rather than null.
            message.group = pack.getString(Constants.get(""), "");
            return message;
        }

        public static final class ButtonsParser {

            /**
             * Builds one button per array entry, skipping any with neither text nor key. Each
             * action is parsed against the whole notification pack, so actions needing
             * notification data get it.
             */
            public static List<NotificationButton> parse(Pack notificationPack, JsonArray buttonsJson) {
                List<NotificationButton> buttons = new ArrayList<>();
                for (int i = 0; i < buttonsJson.size(); i++) {
                    Pack buttonPack = buttonsJson.getPack(i);

                    NotificationButton button = new NotificationButton();
                    button.key = buttonPack.getString(Constants.get(""), null);
                    // Order and iconId default to 0 when absent.
                    button.order = buttonPack.getInt(Constants.get(""), 0);
                    button.iconId = buttonPack.getInt(Constants.get(""), 0);
                    button.text = buttonPack.getString(Constants.get(""), null);

                    Pack paramsPack = buttonPack.getPack(Constants.get(""));
                    button.action = NotificationParser.parseAction(paramsPack, notificationPack);

                    // A button needs at least a text or a key
                    if ((button.text == null || button.text.isEmpty()) &&
                            (button.key == null || button.key.isEmpty()))
                        continue;
                    buttons.add(button);
                }
                return buttons;
            }
        }
    }

    public static final class NotificationButton {
        /**
         * Package-private; used for sorting in parse and written out by toJson.
         */
        int order;
        public int iconId;
        public String key;
        public String text;
        public Action action;
    }
}
