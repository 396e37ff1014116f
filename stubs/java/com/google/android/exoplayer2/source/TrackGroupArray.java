// Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2.source.TrackGroupArray): the track groups of a renderer.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    public final int length;

    public TrackGroupArray(int length) {
        this.length = length;
    }
}
