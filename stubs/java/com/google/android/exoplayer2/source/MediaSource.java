// Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2.source.MediaSource): media a player prepares; the stand-in
// sources only hold what they are given.
package com.google.android.exoplayer2.source;

import android.net.Uri;

/**
 * getUri is not part of the library's MediaSource.
 */
public interface MediaSource {
    Uri getUri();
}
