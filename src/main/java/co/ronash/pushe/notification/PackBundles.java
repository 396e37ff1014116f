/*
 * Converts a Pack to and from an Android Bundle whose extras are all strings. toBundle writes
 * nested Packs and JsonArrays as JSON text and everything else through String.valueOf, so null
 * becomes "null" and numbers come back as strings. It also stores one JSON array listing
 * qualifying keys. fromBundle may parse each string into a Pack or JsonArray, and keeps the plain
 * string when that throws JsonException.
 */
package co.ronash.pushe.notification;

import android.os.Bundle;

import co.ronash.pushe.Constants;

import java.util.ArrayList;
import java.util.List;

public final class PackBundles {
    public static Bundle toBundle(Pack pack) {
        Bundle bundle = new Bundle();
        List<String> packArgs = new ArrayList<>();
        Object obj;
        for (String key : pack.keySet()) {
            obj = pack.get(key);

            if (obj instanceof Pack) {
                bundle.putString(key, ((Pack) obj).toJson().toString());
            } else if (obj instanceof JsonArray) {
                bundle.putString(key, ((JsonArray) obj).toJsonString());
            } else {
                bundle.putString(key, String.valueOf(obj));
            }

            try {
                if (key != null && !key.isEmpty()) {
                    // Example: "a12" yields "12", which parses, so the key is listed. "abc" throws
                    // and is skipped, and a one-character key yields "", which also throws.
                    Integer.parseInt(key.substring(1));
                    packArgs.add(key);
                }
            } catch (NumberFormatException e) { }
        }
        JsonArray arr = new JsonArray(packArgs);
        bundle.putString(Constants.decode(""), arr.toJsonString());

        return bundle;
    }

    public static Pack fromBundle(Bundle extras) {
        Pack pack = new Pack();
        String value;
        for (String key : extras.keySet()) {
            value = String.valueOf(extras.get(key));
            try {
                if (value.trim().startsWith("")
                        && value.trim().endsWith("")) {
                    pack.put(key, Pack.fromJson(value));
                } else if (value.trim().startsWith("")
                        && value.trim().endsWith("")) {
                    pack.put(key, JsonArray.fromJson(value));
                } else {
                    pack.put(key, value);
                }
            } catch (JsonException e) {
                pack.put(key, value);
            }
        }
        return pack;
    }
}
