/*
 * Helpers that open app screens and outside apps through intents. The screen launchers pack model
 * objects into a Bundle under fixed string keys and do nothing when given a null context or
 * fragment. The browser and store launchers return true only when startActivity returned without
 * throwing, and they swallow any exception. The store launchers first scan the installed
 * applications and return false without trying when the target package is missing.
 */
package ir.belvivia.inet.launcher

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment

import io.belvivia.inet.model.Channel
import io.belvivia.inet.model.Video

import ir.belvivia.inet.screens.channel.ChannelActivity
import ir.belvivia.inet.screens.main.upload.VideoEditActivity
import ir.belvivia.inet.screens.play.VideoPlayActivity
import ir.belvivia.inet.screens.profile.ProfileActivity

import java.io.File

fun launchVideoPlayActivity(context: Context?, video: Video) {
    val bundle = Bundle().apply {
        // The whole Video goes in as a Serializable under "video_object", the same key the edit
        // launcher uses.
        putSerializable("video_object", video)
    }
    context?.let {
        Intent(context, VideoPlayActivity::class.java).also {
            it.putExtras(bundle)
            context.startActivity(it)
        }
    }
}

fun launchChannelActivity(context: Context?, channel: Channel) {
    val bundle = Bundle().apply {
        // Only the id and name strings are passed, not the Channel object itself.
        putString("channel_id", channel.id)
        putString("channel_name", channel.name)
    }
    context?.let {
        Intent(context, ChannelActivity::class.java).also {
            it.putExtras(bundle)
            context.startActivity(it)
        }
    }
}

fun launchProfileActivity(context: Context?) {
    context?.let {
        context.startActivity(Intent(context, ProfileActivity::class.java))
    }
}

/**
 * A null fragment, or one not attached to an activity, makes this a no-op. The result comes back
 * to the fragment with request code 8.
 */
fun launchVideoEditActivity(fragment: Fragment?, video: Video) {
    val bundle = Bundle().apply {
        putSerializable("video_object", video)
    }
    // The intent is built from the host activity but started through the fragment, so request code
    // 8 is tied to that fragment.
    fragment?.activity?.let { activity ->
        Intent(activity, VideoEditActivity::class.java).also {
            it.putExtras(bundle)
            fragment.startActivityForResult(it, 8)
        }
    }
}

fun launchInstallIntent(context: Context?, apk: File) {
    val intent = Intent(Intent.ACTION_VIEW).apply {
        // Uri.fromFile produces a file scheme URI, and the MIME type marks the file as an
        // installable package.
        setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
        // Assigning flags replaces any flags already set; NEW_TASK lets a non-activity context
        // start the installer.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK
    }
    context?.startActivity(intent)
}

fun launchWebBrowser(context: Context, url: String): Boolean {
    var isStarted = false
    try {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        context.startActivity(intent)
        isStarted = true
    } catch (e: Exception) {
    }
    // This is false when startActivity throws, for example when no app handles the parsed URL.
    return isStarted
}

fun launchCafeBazaar(context: Context, uri: Uri): Boolean {
    var isStarted = false
    val bazaarPackageName = "com.farsitel.bazaar"
    // Passing 0 as the flags asks for the plain application list; only an exact package name match
    // counts.
    val installed = context.packageManager
            .getInstalledApplications(0)
            .any {
                it.packageName == bazaarPackageName
            }
    if (installed) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                // setPackage limits the intent to this one store app, so nothing else can take the
                // VIEW request.
                setPackage(bazaarPackageName)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
            isStarted = true
        } catch (e: Exception) {
        }
    }
    return isStarted
}

fun launchPlayStore(context: Context, uri: Uri): Boolean {
    var isStarted = false
    // Same flow as launchCafeBazaar, aimed at the Play Store package instead.
    val playStorePackageName = "com.android.vending"
    val installed = context.packageManager
            .getInstalledApplications(0)
            .any {
                it.packageName == playStorePackageName
            }
    if (installed) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                setPackage(playStorePackageName)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
            isStarted = true
        } catch (e: Exception) {
        }
    }
    return isStarted
}
