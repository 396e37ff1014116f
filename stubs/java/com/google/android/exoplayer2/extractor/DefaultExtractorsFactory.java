// Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2.extractor.DefaultExtractorsFactory): the container formats.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
