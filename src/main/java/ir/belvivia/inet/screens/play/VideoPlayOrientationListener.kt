/*
 * Watches the device's physical orientation at normal sensor rate. Once that orientation matches
 * the one the screen is already laid out in, it releases the activity's forced orientation and
 * disables the activity's orientation listener.
 */
package ir.belvivia.inet.screens.play

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.hardware.SensorManager
import android.view.OrientationEventListener

class VideoPlayOrientationListener(private val activity: VideoPlayActivity, context: Context) :
    OrientationEventListener(context,
        SensorManager.SENSOR_DELAY_NORMAL) {
    override fun onOrientationChanged(orientation: Int) {
        // Once the device is held the way the screen already shows, hand the orientation back to the system
        if (VideoPlayActivity.isPortrait(orientation) && activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            activity.orientationChangeListener.disable()
        } else if (VideoPlayActivity.isLandscape(orientation) && activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            activity.orientationChangeListener.disable()
        }
    }
}
