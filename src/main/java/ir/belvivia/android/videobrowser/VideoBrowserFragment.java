/*
 * Shows a three-column grid of the device's videos under a strip that starts video capture.
 * onCreate sizes cells from the display width and creates the adapter and query holder.
 * onViewCreated wires the grid, its spacing decoration and the strip, and loads videos if
 * storage-read permission is held, otherwise requesting it. Permission and capture results return
 * through request codes 100 (storage), 101 (camera) and 200 (capture), and both a grid tap and a
 * finished recording go to the same VideoItemClickListener.
 */
package ir.belvivia.android.videobrowser;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class VideoBrowserFragment extends Fragment {

    private RecyclerView recyclerView;
    private VideoAdapter videoAdapter;
    private MediaQuery mediaQuery;

    private VideoItemClickListener videoItemClickListener;


    /**
     * May be called before or after onCreate: if the adapter doesn't exist yet, onCreate copies
     * the stored listener into it.
     */
    public final void setVideoItemClickListener(final VideoItemClickListener videoItemClickListener) {
        this.videoItemClickListener = videoItemClickListener;

        if (this.videoAdapter != null) {
            this.videoAdapter.videoItemClickListener = this.videoItemClickListener;
        }

    }

    private void loadVideoItems() {

        // The column order here fixes the cursor indexes 0 to 5 read below.
        final String[] projection = {"_id", "artist", "title", "_data", "_display_name", "duration"};
        mediaQuery.cursor = mediaQuery.context.getContentResolver()
                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        mediaQuery.videoItems = new ArrayList<>();
        // A fresh cursor sits before the first row, so moveToNext visits every row; the list is
        // rebuilt on each call.
        while (mediaQuery.cursor.moveToNext()) {
            final VideoItem item = new VideoItem();
            item._ID = mediaQuery.cursor.getString(0);
            item.ARTIST = mediaQuery.cursor.getString(1);
            item.TITLE = mediaQuery.cursor.getString(2);
            item.DATA = mediaQuery.cursor.getString(3);
            item.DISPLAY_NAME = mediaQuery.cursor.getString(4);
            item.DURATION = mediaQuery.cursor.getString(5);
            mediaQuery.videoItems.add(item);
        }
        mediaQuery.cursor.close();

        final List<VideoItem> videoItems = mediaQuery.videoItems;
        final List<VideoItem> filteredItems = new ArrayList<>();

        // Skip videos that report a zero or no duration
        for (final VideoItem mediaItem : videoItems) {
            // A null DURATION would fail the adapter's parse, so it is skipped like a zero one.
            if (mediaItem.DURATION != null && !mediaItem.DURATION.equals("0"))
                filteredItems.add(mediaItem);
        }

        // The adapter's own list is refilled in place and then notified, so the adapter keeps
        // reading the same list instance.
        if (videoAdapter != null) {
            videoAdapter.videoList.clear();
            videoAdapter.videoList.addAll(filteredItems);
            videoAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Three columns share the width left after four gaps of bsize; if dp4 resolved to 8 px,
        // bsize is 4 and a 1080 px width gives (1080 - 16) / 3 = 354 px.
        int width = getDisplayWidth();

        int bsize = getResources().getDimensionPixelSize(R.dimen.dp4) / 2;
        int itemSize = (width - (bsize * 4)) / 3;

        videoAdapter = new VideoAdapter(getContext(), itemSize);
        videoAdapter.videoItemClickListener = this.videoItemClickListener;

        mediaQuery = new MediaQuery(getContext());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_video_browser, container, false);
    }

    @Override
    public final void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);


        recyclerView = root.findViewById(R.id.recyclerView);
        // Three spans here must match the divisor used for itemSize in onCreate.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(videoAdapter);

        final int bsize = getResources().getDimensionPixelSize(R.dimen.dp4) / 2;


        final BrowserGridItemDecoration.Builder builder = new BrowserGridItemDecoration.Builder();

        // The right insets across a row add up to 0 + 2·bsize + 2·bsize = 4·bsize, the same total
        // subtracted when computing itemSize; the middle column has no map entry and uses the
        // default.
        builder.firstColumnSpace = new BrowserGridItemDecoration.SpaceHolder(bsize, 0, bsize);
        builder.lastColumnSpace = new BrowserGridItemDecoration.SpaceHolder(bsize, bsize * 2, bsize);
        builder.defaultSpace = new BrowserGridItemDecoration.SpaceHolder(bsize, bsize * 2, bsize);

        BrowserGridItemDecoration browserGridItemDecoration = new BrowserGridItemDecoration(builder);

        recyclerView.addItemDecoration(browserGridItemDecoration);

        // Without storage-read permission the list stays empty until a code-100 result grants it.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    100);

        } else {
            loadVideoItems();
        }

        int width = getDisplayWidth();

        // The strip gets a 16:9 height from the display width, e.g. 1080 px gives 607 px after
        // integer division.
        int vheight = width * 9 / 16;

        View stripLayout = root.findViewById(R.id.stripLayout);
        stripLayout.getLayoutParams().height = vheight;

        stripLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission is checked again on each tap because it can change while the fragment
                // is showing.
                final boolean hasCameraPermission =
                        ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

                if (hasCameraPermission) {
                    dispatchTakeVideoIntent();
                } else {
                    requestPermissions(
                            new String[]{Manifest.permission.CAMERA},
                            101);
                }

            }
        });

    }

    private void dispatchTakeVideoIntent() {

        final Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Capture starts only if some activity can handle the intent; otherwise the tap does
        // nothing.
        if (takeVideoIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(takeVideoIntent, 200);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // An empty grant array, as for an interrupted request, is treated like a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    loadVideoItems();
                }
                break;
            }

            case 101: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    dispatchTakeVideoIntent();
                }
                break;
            }

        }


    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any other request code or a cancelled capture goes to the superclass. A recording is
        // reported as a VideoItem whose only set field is DATA, holding the returned URI string.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            Uri videoUri = data.getData();
            if (videoItemClickListener != null) {

                final VideoItem videoItem = new VideoItem();
                videoItem.DATA = videoUri.toString();
                videoItemClickListener.onVideoItemClicked(videoItem);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns the default display's full width in pixels; it reads the activity's window manager,
     * so the fragment must be attached.
     */
    private int getDisplayWidth() {
        final DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }


}
