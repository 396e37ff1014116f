// Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2.upstream.DataSource): its Factory, which media sources are given.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    /**
     * ExoPlayer's Factory declares createDataSource(); this one declares none.
     */
    interface Factory {
    }
}
