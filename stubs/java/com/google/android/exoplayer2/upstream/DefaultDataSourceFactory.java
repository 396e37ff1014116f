// Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2.upstream.DefaultDataSourceFactory).
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final String userAgent;

    /**
     * Stores both; opens no data.
     */
    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }
}
