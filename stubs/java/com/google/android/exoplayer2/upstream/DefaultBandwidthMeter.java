// Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2.upstream.DefaultBandwidthMeter).
package com.google.android.exoplayer2.upstream;

/**
 * This estimates nothing, while ExoPlayer's meter measures transfers to estimate bitrate.
 */
public final class DefaultBandwidthMeter implements BandwidthMeter {
}
