/*
 * Holds the context, cursor and video list that the fragment's loader fills and reads.
 */
package ir.belvivia.android.videobrowser;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

public final class MediaQuery {
    Context context;
    Cursor cursor;
    List<VideoItem> videoItems;
    private int count = 0;

    public MediaQuery(Context ct) {
        this.context = ct;
    }
}
