// Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2.SimpleExoPlayer), a media renderer: it
// decodes nothing. It keeps playWhenReady, the repeat mode and the position (which runs on the clock
// while ready and playing), moves IDLE -> BUFFERING -> READY on prepare, reaches ENDED at the end of
// the media (its duration as MediaMetadataRetriever reads it; unknown means it never ends), and tells
// its listeners on the main looper.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements Player {
    /** The renderers a simple player holds, by index: video, audio, text, metadata. */
    private static final int[] RENDERER_TYPES =
            {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT, C.TRACK_TYPE_METADATA};

    private final Context context;
    private final TrackSelector trackSelector;
    /**
     * Listeners are always called on the main looper, while the library's player calls them on the
     * looper of the thread that built it, if that thread has one.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<Player.EventListener> listeners = new CopyOnWriteArraySet<>();
    private final Runnable endOfMedia = new Runnable() {
        @Override
        public void run() {
            clockStartMs = -1;
            positionMs = repeatMode == REPEAT_MODE_OFF ? durationMs : 0;
            update(repeatMode == REPEAT_MODE_OFF ? STATE_ENDED : STATE_READY);
        }
    };

    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private int repeatMode = REPEAT_MODE_OFF;
    private long positionMs;
    private long durationMs = -1;
    private long clockStartMs = -1;

    SimpleExoPlayer(Context context, TrackSelector trackSelector) {
        this.context = context;
        this.trackSelector = trackSelector;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void prepare(MediaSource mediaSource) {
        durationMs = readDurationMs(mediaSource.getUri());
        clockStartMs = -1;
        positionMs = 0;
        update(STATE_BUFFERING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                update(STATE_READY);
            }
        });
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            update(playbackState);
        }
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(final int repeatMode) {
        if (this.repeatMode != repeatMode) {
            this.repeatMode = repeatMode;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (Player.EventListener listener : listeners) {
                        listener.onRepeatModeChanged(repeatMode);
                    }
                }
            });
        }
    }

    public long getCurrentPosition() {
        return clockStartMs < 0 ? positionMs : positionMs + SystemClock.elapsedRealtime() - clockStartMs;
    }

    /**
     * A seek keeps the current state, turning ENDED into READY, without the BUFFERING state that
     * the library's player passes through while it reloads.
     */
    public void seekTo(long positionMs) {
        clockStartMs = -1;
        this.positionMs = positionMs;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Player.EventListener listener : listeners) {
                    listener.onPositionDiscontinuity();
                }
            }
        });
        update(playbackState == STATE_ENDED ? STATE_READY : playbackState);
    }

    public int getRendererType(int index) {
        return RENDERER_TYPES[index];
    }

    /** Nothing is decoded, so no video format is known. */
    public Format getVideoFormat() {
        return null;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        clockStartMs = -1;
        playbackState = STATE_IDLE;
    }

    /** Moves to the given state, runs the clock while ready and playing, and tells the listeners. */
    private void update(final int state) {
        positionMs = getCurrentPosition();
        clockStartMs = -1;
        handler.removeCallbacks(endOfMedia);
        playbackState = state;
        if (state == STATE_READY && playWhenReady) {
            clockStartMs = SystemClock.elapsedRealtime();
            if (durationMs >= 0) {
                handler.postDelayed(endOfMedia, Math.max(0, durationMs - positionMs));
            }
        }
        final boolean ready = playWhenReady;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Player.EventListener listener : listeners) {
                    listener.onPlayerStateChanged(ready, state);
                }
            }
        });
    }

    private long readDurationMs(Uri uri) {
        if (context == null) {
            return -1;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            return duration == null ? -1 : Long.parseLong(duration);
        } catch (Exception e) {
            return -1;
        }
    }
}
