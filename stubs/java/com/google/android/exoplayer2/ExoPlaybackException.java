// Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2.ExoPlaybackException): an error the player reports.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
