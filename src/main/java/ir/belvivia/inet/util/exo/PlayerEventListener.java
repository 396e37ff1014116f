/*
 * Gives ExoPlayer's Player.EventListener a local name and adds no methods.
 */
package ir.belvivia.inet.util.exo;

import com.google.android.exoplayer2.Player;

public interface PlayerEventListener extends Player.EventListener {
}
