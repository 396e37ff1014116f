package co.ronash.pushe.notification;

import co.ronash.pushe.Constants;
import co.ronash.pushe.internal.log.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Pack extends HashMap<String, Object> {
    public Pack() {
    }

    public Pack(Map<String, Object> map) {
        super(map);
    }

    public static Pack fromJson(String json) throws JsonException {
        try {
            return fromJson(new JSONObject(json));
        } catch (JSONException | NullPointerException jsonException) {
            throw new JsonException(jsonException);
        }
    }

    public static Pack fromJson(JSONObject jsonObject) throws JsonException {
        try {
            Pack pack = new Pack();
            Iterator<String> keys = jsonObject.keys();
            String key;
            while (keys.hasNext()) {
                key = keys.next();
                Object value = jsonObject.get(key);
                if (value instanceof JSONObject) {
                    pack.put(key, Pack.fromJson((JSONObject) value));
                } else if (value instanceof JSONArray) {
                    pack.put(key, JsonArray.fromJson((JSONArray) value));
                } else {
                    pack.put(key, value);
                }
            }
            return pack;
        } catch (JSONException | NullPointerException jsonException) {
            throw new JsonException(jsonException);
        }
    }

    /**
     * Get an int value from the pack
     * @param key is the name of this value under the pack
     * @param def is the default value if key isn't found in the pack
     */
    public final int getInt(String key, int def) {
        Object obj = get(key);
        if (obj != null) {
            if (obj instanceof  String) {
                def = Integer.parseInt((String) obj);
            } else {
                def = (Integer) obj;
            }
        }
        return def;
    }

    /**
     * Get a string value from the pack
     * @param key is the name of this value under the pack
     * @param def is the default value which is returned if key isn't found inside the pack
     */
    public final String getString(String key, String def) {
        Object obj = get(key);
        if (obj != null) {
            if (!(obj instanceof String)) {
                if (!key.equals(Constants.decode("")) || !obj.toString().equals("0")) {
                    Logger.warning("attempt to use getString on non-string value. key=" + key + " string.valueOf(value): " + obj);
                }
            }
            def = String.valueOf(obj);
        }
        return def;
    }

    /**
     * Get a boolean value from the pack
     * @param key is the name of this value under the pack
     * @param def is the default value if key isn't found in the pack
     */
    public final boolean getBoolean(String key, boolean def) {
        Object obj = get(key);
        if (obj != null) {
            if (obj instanceof String) {
                def = Boolean.parseBoolean((String) obj);
            } else {
                def = (Boolean) obj;
            }
        }
        return def;
    }

    /**
     * Get a sub pack saved under a specific key
     * @param key is the name of this value under the pack
     */
    public final Pack getPack(String key) {
        Object obj = get(key);
        if (obj == null) {
            return null;
        }
        if (obj instanceof String && ((String)obj).length() == 0) {
            return null;
        }
        try {
            return (Pack) obj;
        } catch (Exception e) {
            Logger.error("getPack raised ClassCastException. key is " + key + " value is " + obj);
            return null;
        }
    }

    /**
     * Get a List of values saved under a specific key
     * @param key is the name of this value under the pack
     */
    public final JsonArray getListPack(String key) {
        Object obj = get(key);
        if (obj == null) {
            return null;
        }
        try {
            return (JsonArray) obj;
        } catch (Exception e) {
            Logger.error("getListPack raised ClassCastException. key is " + key + " value is " + obj);
            return null;
        }
    }

    /**
     * Get a long value from the pack
     * @param key is the name of this value under the pack
     */
    public final long getLong(String key) {
        Object obj = get(key);
        if (obj == null) {
            return 0L;
        } else if (obj instanceof String) {
            return Long.parseLong((String) obj);
        }
        return ((Number) obj).longValue();
    }

    public final JSONObject toJson() {
        Object obj;
        JSONObject object = new JSONObject();
        for (String key : keySet()) {
            obj = get(key);
            try {
                if (obj instanceof Pack) {
                    object.put(key, ((Pack) obj).toJson());
                } else if (obj instanceof JsonArray) {
                    object.put(key, ((JsonArray) obj).toJson());
                } else {
                    object.put(key, obj);
                }
            } catch (JSONException e) {
                Logger.warning(null, "Error rendering json string from pack");
            }
        }
        return object;
    }

    /**
     * Add an integer entry to pack
     * @param key is the name of field to save to
     * @param i integer to be saved
     */
    public final void putInt(String key, int i) {
        put(key, i);
    }

    /**
     * Add a long integer entry to pack
     * @param key is the name of field to save to
     * @param l long integer to be saved
     */
    public final void putLong(String key, long l) {
        put(key, l);
    }

    /**
     * Add a boolean entry to pack
     * @param key is the name of field to save to
     * @param b boolean to be saved
     */
    public final void putBoolean(String key, boolean b) {
        put(key, b);
    }
}
