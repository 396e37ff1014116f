// Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2.trackselection.TrackSelector): what a player selects with.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
