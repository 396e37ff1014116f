// Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2.Timeline): the media structure a listener is told of.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
