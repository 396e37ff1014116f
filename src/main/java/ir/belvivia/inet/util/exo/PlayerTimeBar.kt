/*
 * ExoPlayer DefaultTimeBar subclass that can hold a position listener. Its setPosition override
 * passes the position straight to the base class.
 */
package ir.belvivia.inet.util.exo

import android.content.Context
import android.util.AttributeSet

import com.google.android.exoplayer2.ui.DefaultTimeBar

class PlayerTimeBar(context: Context, attributeSet: AttributeSet) : DefaultTimeBar(context, attributeSet) {

    var positionUpdateListener: PlayerTimeBar.PositionUpdateListener? = null

    override fun setPosition(position: Long) {
        super.setPosition(position)
    }

    public interface PositionUpdateListener {

    }

}
