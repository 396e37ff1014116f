// Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2.trackselection.TrackSelectionArray): the selected tracks.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
