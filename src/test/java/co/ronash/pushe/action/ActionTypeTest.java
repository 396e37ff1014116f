/*
 * Runs each ActionType's action against the Robolectric application and checks the activity intent
 * it starts, read from the shadow application's queue of started activities. build creates an
 * action from a Pack holding one value under the key Constants.get returns, and checks that the
 * factory kept the type. handledBy registers a resolving activity with the shadow package manager
 * so that an intent can be resolved. started takes the next started intent, or null when none was
 * started.
 */
package co.ronash.pushe.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import co.ronash.pushe.Constants;
import co.ronash.pushe.activities.PopupDialogActivity;
import co.ronash.pushe.activities.WebviewActivity;
import co.ronash.pushe.notification.Pack;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Each action type, built by its type's creator, run from a plain (non-activity) context as the
 * notification service runs it. Under the hidden keys every parameter an action reads is the one
 * value given here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActionTypeTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The active flag is static and outlives each test, so it is cleared before every test to
        // let the dialog test start from no popup.
        PopupDialogActivity.setActive(false);
    }

    private static Action build(ActionType type, String value) {
        Pack params = new Pack();
        params.put(Constants.get(""), value);
        Action action = type.factory.create(params);
        // Guards against a factory that builds an action of another type.
        assertEquals(type, action.getType());
        return action;
    }

    /**
     * Without a registration the shadow package manager resolves nothing for an intent; the URL
     * test relies on this to show that an unresolved intent starts nothing.
     */
    private void handledBy(Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private Intent started() {
        // getNextStartedActivity removes the intent it returns, so repeated calls move through the
        // queue and give null once it is empty.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void appStartsTheAppsLauncher() {
        // APP reads no parameter, so an empty value is passed.
        build(ActionType.APP, "").execute(app);
        assertEquals(Intent.ACTION_MAIN, started().getAction());
    }

    @Test
    public void urlAndIntentStartWhatHandlesThemAndNothingWhenNothingDoes() {
        String url = "https://example.org/news";
        build(ActionType.URL, url).execute(app);
        // No handler is registered yet, so the URL action starts nothing.
        assertNull(started());

        // Once an activity handles VIEW for this URL, the same action starts it with the URL as
        // its data.
        handledBy(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), "org.example.browser");
        build(ActionType.URL, url).execute(app);
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());

        String value = "android.intent.action.DIAL";
        // The handler is registered for an intent that uses the value as both action and data URI.
        handledBy(new Intent(value, Uri.parse(value)), "org.example.dialer");
        build(ActionType.INTENT, value).execute(app);
        Intent intent = started();
        assertEquals(value, intent.getAction());
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, so the INTENT action must set it.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void cafeBazaarRateOpensTheAppsPageInBazaar() {
        PackageInfo bazaar = new PackageInfo();
        bazaar.packageName = "com.farsitel.bazaar";
        // The store package is installed and given a handler for EDIT on the app's details URI.
        // The started intent must carry that same action, package and data.
        shadowOf(app.getPackageManager()).installPackage(bazaar);
        Intent rate = new Intent(Intent.ACTION_EDIT, Uri.parse("bazaar://details?id=" + app.getPackageName()))
                .setPackage("com.farsitel.bazaar");
        handledBy(rate, "com.farsitel.bazaar");

        build(ActionType.CAFE_BAZAAR_RATE, "").execute(app);
        Intent intent = started();
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        assertEquals("com.farsitel.bazaar", intent.getPackage());
        assertEquals(rate.getData(), intent.getData());
    }

    @Test
    public void dialogStartsOnePopupAtATime() {
        build(ActionType.DIALOG, "title").execute(app);
        Intent popup = started();
        assertEquals(PopupDialogActivity.class.getName(), popup.getComponent().getClassName());
        assertTrue(PopupDialogActivity.isActive());
        // While the first popup is marked active, a second DIALOG action starts nothing.
        build(ActionType.DIALOG, "title").execute(app);
        assertNull(started());

        // Setup runs the popup activity from the intent the action started, as the system would.
        ActivityController<PopupDialogActivity> shown = Robolectric.buildActivity(PopupDialogActivity.class, popup).setup();
        // shown, though not with its title: the Bundle's hidden key list overwrites it
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shown.destroy();
        // Destroying the popup clears the active flag, so a later dialog could start again.
        assertFalse(PopupDialogActivity.isActive());
    }

    @Test
    public void showInWebviewStartsTheWebview() {
        build(ActionType.SHOW_IN_WEBVIEW, "https://example.org/").execute(app);
        Intent intent = started();
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://example.org/", intent.getStringExtra(Constants.get("")));
        // The activity is built from the started intent, so the URL it loads must come from that
        // intent's extra.
        WebviewActivity webview = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        // The content view is cast to WebView to read, through its shadow, the last URL it was
        // asked to load.
        assertEquals("https://example.org/", shadowOf((WebView) shadowOf(webview).getContentView()).getLastLoadedUrl());
    }

    @Test
    public void userActivityStartsTheNamedActivityOfTheApp() {
        // the class name is the package name, a hidden separator and the name given
        ContextWrapper sdkPackage = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "co.ronash.pushe";
            }
        };
        build(ActionType.USER_ACTIVITY, ".activities.WebviewActivity").execute(sdkPackage);
        assertEquals(WebviewActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void downloadSavesTheApkAndAsksToInstallIt() throws Exception {
        File apk = new File(app.getCacheDir(), "offered.apk");
        FileOutputStream out = new FileOutputStream(apk);
        // Four bytes make a small file whose length can be checked after the copy.
        out.write(new byte[]{'P', 'K', 3, 4});
        out.close();

        // A file URI lets the download read a local file with no network.
        build(ActionType.DOWNLOAD, Uri.fromFile(apk).toString()).execute(app);
        Intent install = started();
        assertNotNull(install);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The install intent's data comes from a provider whose authority is the app's package
        // name plus a fixed suffix.
        assertEquals(app.getPackageName() + ".co.ronash.pushe.pusheprovider", install.getData().getAuthority());
        // The copy under the files directory has the same four-byte length as the source.
        assertEquals(4, new File(app.getFilesDir(), "temp.apk").length());
    }

    @Test
    public void failedDownloadWhoseStartedNotificationCantShowEndsQuietly() {
        ContextWrapper noNotifications = new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                // Only the notification service is taken away; every other service comes from the
                // application.
                return Context.NOTIFICATION_SERVICE.equals(name) ? null : super.getSystemService(name);
            }
        };
        File missing = new File(app.getCacheDir(), "missing.apk");
        // The missing file makes the download fail. With no notification manager to report it,
        // execute still returns without throwing, and no activity is started.
        build(ActionType.DOWNLOAD, Uri.fromFile(missing).toString()).execute(noNotifications);
        assertNull(started());
    }
}
