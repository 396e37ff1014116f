/*
 * Sets up process-wide services once at app start. It builds the dependency graph that other
 * classes read through the companion field, sets the default font, starts the download manager and
 * subscribes to the global push topic. OneSignal and Cymetec are set up only when their Settings
 * flags are on. Cymetec then gets activity resume and pause events through a lifecycle callback
 * that is registered after Cymetec is configured.
 */
package ir.belvivia.inet.application

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.support.multidex.MultiDexApplication
import android.util.Log

import com.google.firebase.messaging.FirebaseMessaging
import com.liulishuo.filedownloader.FileDownloader
import com.onesignal.OneSignal

import ir.cymetec.sdk.Cymetec
import ir.cymetec.sdk.CymetecConfig
import ir.cymetec.sdk.LogLevel
import ir.belvivia.inet.R
import ir.belvivia.inet.Settings
import ir.belvivia.inet.di.AndroidModule
import ir.belvivia.inet.di.ApplicationComponent
import ir.belvivia.inet.di.DaggerApplicationComponent
import ir.belvivia.inet.downloads.DownloadManager

import uk.co.chrisjenx.calligraphy.CalligraphyConfig

class InetApplication : MultiDexApplication() {

    companion object {
        /**
         * Assigned in onCreate. Reading it before that throws
         * UninitializedPropertyAccessException, so every injection target relies on onCreate
         * having already run.
         */
        lateinit var graph: ApplicationComponent
    }


    override fun onCreate() {
        super.onCreate()
        graph = DaggerApplicationComponent.builder().androidModule(AndroidModule(this)).build()
        CalligraphyConfig.initDefault(CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/iran_sans_fanum.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build())
        DownloadManager.init(this)
        FirebaseMessaging.getInstance().subscribeToTopic("global")

        Log.d(javaClass.simpleName, "application created.")

        if (Settings.hasOneSignal) {
            OneSignal.startInit(this)
                    .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                    .unsubscribeWhenNotificationsAreDisabled(true)
                    .init()
            // The version tags are literals written here, not read from the build, so they keep
            // these values until edited.
            OneSignal.sendTag("app_version_code", "9")
            OneSignal.sendTag("app_version_name", "1.0.8.gp")
        }

        if (Settings.hasCymetec) {
            val appToken = "CYMETEC_APP_TOKEN"
            val environment = "production"
            val config = CymetecConfig(this, appToken, environment)
            // These settings apply to every build type: verbose logging, reading the equipment
            // identity and sending in the background are all switched on.
            config.setDefaultTracker("2910")
            config.setLogLevel(LogLevel.VERBOSE)
            config.setReadMobileEquipmentIdentity(true)
            config.setSendInBackground(true)
            Cymetec.onCreate(config)
            // Registered after Cymetec.onCreate so that resume and pause events only reach an
            // already configured tracker.
            registerActivityLifecycleCallbacks(CymetecLifecycleCallbacks())
        }
    }

    /**
     * Forwards only resume and pause to Cymetec; every other lifecycle event is deliberately
     * ignored.
     */
    private class CymetecLifecycleCallbacks : ActivityLifecycleCallbacks {

        /**
         * Each activity resume is reported. When moving between activities, Android pauses the old
         * one before resuming the new one, so Cymetec sees a pause followed by a resume.
         */
        override fun onActivityResumed(activity: Activity) {
            Cymetec.onResume()
        }

        override fun onActivityPaused(activity: Activity) {
            Cymetec.onPause()
        }

        override fun onActivityStarted(activity: Activity) {
            // ignore
        }

        override fun onActivityDestroyed(activity: Activity) {
            // ignore
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
            // ignore
        }

        override fun onActivityStopped(activity: Activity) {
            // ignore
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // ignore
        }
    }
}
