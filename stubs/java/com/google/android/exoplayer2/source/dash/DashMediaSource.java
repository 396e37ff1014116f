// Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2.source.dash.DashMediaSource): a DASH stream.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DashMediaSource implements MediaSource {
    private final Uri manifestUri;
    private final DataSource.Factory manifestDataSourceFactory;
    private final DefaultDashChunkSource.Factory chunkSourceFactory;
    private final long livePresentationDelayMs;

    /**
     * Only the manifest URI is read; the library would fetch the manifest and chunks through these
     * factories.
     */
    public DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
                           DefaultDashChunkSource.Factory chunkSourceFactory, long livePresentationDelayMs) {
        this.manifestUri = manifestUri;
        this.manifestDataSourceFactory = manifestDataSourceFactory;
        this.chunkSourceFactory = chunkSourceFactory;
        this.livePresentationDelayMs = livePresentationDelayMs;
    }

    @Override
    public Uri getUri() {
        return manifestUri;
    }
}
