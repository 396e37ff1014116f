/*
 * Gives Player.EventListener a local type name and declares no methods of its own.
 */
package com.github.landetra.mushtudroid.fragment.player;

import com.google.android.exoplayer2.Player;

public interface PlayerEventListener extends Player.EventListener {
} // PlayerEventListener
