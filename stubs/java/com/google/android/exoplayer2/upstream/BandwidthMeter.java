// Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2.upstream.BandwidthMeter).
package com.google.android.exoplayer2.upstream;

/**
 * ExoPlayer's BandwidthMeter declares getBitrateEstimate(); this one declares nothing.
 */
public interface BandwidthMeter {
}
