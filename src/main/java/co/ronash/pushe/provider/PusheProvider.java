package co.ronash.pushe.provider;

import android.support.v4.content.FileProvider;

/**
 * Shares the APK a download action saves in the app's files with the package installer.
 */
public class PusheProvider extends FileProvider {
}
