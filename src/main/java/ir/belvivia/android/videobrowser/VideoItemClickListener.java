/*
 * Callback that receives the video a user tapped or just recorded.
 */
package ir.belvivia.android.videobrowser;

public interface VideoItemClickListener {
    void onVideoItemClicked(final VideoItem videoItem);
}
