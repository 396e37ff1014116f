// Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2.ui.SimpleExoPlayerView): a plain
// FrameLayout that holds its player and a controller. The controller is the layout named by the
// attribute controller_layout_id, by default the app's layout exo_playback_control_view; it is
// shown and hidden on call, hides itself after the show timeout (a negative timeout keeps it
// shown), shows itself for good while its player is idle, ended or paused, and reports its
// visibility.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * No touch handling is overridden, so the controller changes only through these methods and player
 * states, unlike the library's view, which toggles it on touch. setPlayer also gives the player no
 * video surface.
 */
public class SimpleExoPlayerView extends FrameLayout {
    private final FrameLayout controller;
    private final Runnable hideAction = new Runnable() {
        @Override
        public void run() {
            hideController();
        }
    };
    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED || !playWhenReady) {
                removeCallbacks(hideAction);
                setControllerVisibility(VISIBLE);
            }
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }

        @Override
        public void onPositionDiscontinuity() {
        }
    };
    private SimpleExoPlayer player;
    private int controllerShowTimeoutMs = PlaybackControlView.DEFAULT_SHOW_TIMEOUT_MS;
    private PlaybackControlView.VisibilityListener controllerVisibilityListener;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The controller is a plain FrameLayout holding the inflated layout rather than a
        // PlaybackControlView, so it has no playback buttons or time bar beyond what that layout
        // brings.
        controller = new FrameLayout(context);
        controller.setVisibility(GONE);
        addView(controller, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int controllerLayoutId = getResources().getIdentifier("exo_playback_control_view", "layout", context.getPackageName());
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("controller_layout_id".equals(attrs.getAttributeName(i))) {
                controllerLayoutId = attrs.getAttributeResourceValue(i, 0);
            }
        }
        if (controllerLayoutId != 0) {
            LayoutInflater.from(context).inflate(controllerLayoutId, controller);
        }
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public void setPlayer(SimpleExoPlayer player) {
        if (this.player != null) {
            this.player.removeListener(playerListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(playerListener);
        }
    }

    public void showController() {
        setControllerVisibility(VISIBLE);
        removeCallbacks(hideAction);
        if (controllerShowTimeoutMs > 0) {
            postDelayed(hideAction, controllerShowTimeoutMs);
        }
    }

    public void hideController() {
        removeCallbacks(hideAction);
        setControllerVisibility(GONE);
    }

    public int getControllerShowTimeoutMs() {
        return controllerShowTimeoutMs;
    }

    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        this.controllerShowTimeoutMs = controllerShowTimeoutMs;
        if (controller.getVisibility() == VISIBLE) {
            showController();
        }
    }

    public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener listener) {
        this.controllerVisibilityListener = listener;
    }

    private void setControllerVisibility(int visibility) {
        if (controller.getVisibility() != visibility) {
            controller.setVisibility(visibility);
            if (controllerVisibilityListener != null) {
                controllerVisibilityListener.onVisibilityChange(visibility);
            }
        }
    }
}
