/*
 * Holds one video's media-store columns as strings; only DATA has a public getter.
 */
package ir.belvivia.android.videobrowser;

public final class VideoItem {
    String ARTIST;
    String TITLE;
    String DATA;
    String DISPLAY_NAME;
    String DURATION;
    String _ID;

    public final String getDATA() {
        return DATA;
    }
}
