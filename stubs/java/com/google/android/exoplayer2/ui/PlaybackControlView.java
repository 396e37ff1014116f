// Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2.ui.PlaybackControlView): its visibility listener.
package com.google.android.exoplayer2.ui;

/**
 * A plain holder of constants here, not the library's FrameLayout view.
 */
public final class PlaybackControlView {
    public static final int DEFAULT_SHOW_TIMEOUT_MS = 5000;

    private PlaybackControlView() {
    }

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }
}
