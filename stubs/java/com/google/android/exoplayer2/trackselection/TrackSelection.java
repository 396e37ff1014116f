// Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2.trackselection.TrackSelection) and its Factory.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
