// Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2.Format): the format of a rendered track.
package com.google.android.exoplayer2;

public final class Format {
    public final int height;

    public Format(int height) {
        this.height = height;
    }
}
