/*
 * Holds a list of Pack, nested JsonArray and String items and converts it to and from org.json.
 * fromJson turns JSONObjects into Packs, JSONArrays recursively into JsonArrays, and every other
 * value into its string form; toJson reverses this item by item. Parse errors from org.json reach
 * callers only as the checked JsonException.
 */
package co.ronash.pushe.notification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list counterpart of Pack: its items are Packs or Strings.
 */
public final class JsonArray {
    private final List<Object> items = new ArrayList<>();

    public JsonArray() {
    }

    /**
     * The strings are added as they stand; a null collection makes addAll throw.
     */
    public JsonArray(Collection<String> strings) {
        items.addAll(strings);
    }

    /**
     * NullPointerException is caught alongside JSONException, so a parse that throws either
     * reaches callers as JsonException.
     */
    public static JsonArray fromJson(String json) throws JsonException {
        try {
            return fromJson(new JSONArray(json));
        } catch (JSONException | NullPointerException e) {
            throw new JsonException(e);
        }
    }

    public static JsonArray fromJson(JSONArray jsonArray) throws JsonException {
        try {
            JsonArray array = new JsonArray();
            for (int i = 0; i < jsonArray.length(); i++) {
                Object value = jsonArray.get(i);
                if (value instanceof JSONObject) {
                    array.add(Pack.fromJson((JSONObject) value));
                } else if (value instanceof JSONArray) {
                    array.add(fromJson((JSONArray) value));
                } else {
                    // Numbers, booleans and JSON null become strings here, e.g. 5 becomes "5",
                    // true "true" and null "null", so their JSON type is lost on a round trip.
                    array.add(String.valueOf(value));
                }
            }
            return array;
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public final int size() {
        return items.size();
    }

    public final void add(Object item) {
        items.add(item);
    }

    /** The Pack at index; a String item throws ClassCastException. */
    public final Pack get(int index) {
        return (Pack) items.get(index);
    }

    public final Pack getPack(int index) {
        return (Pack) items.get(index);
    }

    public final String getString(int index) {
        Object item = items.get(index);
        // A Pack item comes back as its JSON text, a String item as itself.
        return item instanceof Pack ? ((Pack) item).toJson().toString() : String.valueOf(item);
    }

    public final JSONArray toJson() {
        JSONArray array = new JSONArray();
        for (Object item : items) {
            if (item instanceof Pack) {
                // Packs and nested arrays are converted recursively so the result holds only
                // org.json types.
                array.put(((Pack) item).toJson());
            } else if (item instanceof JsonArray) {
                array.put(((JsonArray) item).toJson());
            } else {
                // Anything else, Strings in particular, is put into the JSONArray as is.
                array.put(item);
            }
        }
        return array;
    }

    public final String toJsonString() {
        return toJson().toString();
    }
}
