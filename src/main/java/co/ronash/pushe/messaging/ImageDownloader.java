/*
 * Opens a connection to the URL, decodes the response body straight into a Bitmap, and disconnects
 * in the finally block whether decoding succeeded or not.
 */
package co.ronash.pushe.messaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import co.ronash.pushe.internal.log.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a notification image on the calling thread; null when it fails.
 */
public final class ImageDownloader {
    public static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and each read give up after 15 seconds; a slow but steady stream can
            // still take longer in total.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream is = connection.getInputStream();
            // decodeStream returns null rather than throwing for data it cannot decode, so that
            // case is not logged.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (Exception e) {
            Logger.warning("Downloading image failed: " + url);
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
