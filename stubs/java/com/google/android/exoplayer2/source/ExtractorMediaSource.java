// Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2.source.ExtractorMediaSource): a plain media file.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource implements MediaSource {
    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private final DefaultExtractorsFactory extractorsFactory;
    private final String customCacheKey;

    /**
     * Only the URI is ever read; the library would load and extract the file through these
     * factories.
     */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
                                DefaultExtractorsFactory extractorsFactory, String customCacheKey) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.extractorsFactory = extractorsFactory;
        this.customCacheKey = customCacheKey;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
