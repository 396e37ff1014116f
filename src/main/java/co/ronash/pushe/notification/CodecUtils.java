/*
 * Two static helpers. decodeBase64 turns Base64 text into a String using the platform default
 * charset, and returns an empty string when decoding throws. formatDate renders a Date through
 * Android's DateFormat pattern syntax.
 */
package co.ronash.pushe.notification;

import android.text.format.DateFormat;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Date;

public final class CodecUtils {
    public static String decodeBase64(String input) {
        byte[] data = new byte[0];
        try {
            data = Base64.decode(input.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {

        } catch (Exception e) {

        }
        return new String(data);
    }

    public static String formatDate(Date date, String format) {
        return DateFormat.format(format, date).toString();
    }
}
