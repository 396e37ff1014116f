/*
 * Binds a list of video items to grid cells, each showing a thumbnail and a formatted duration.
 * Thumbnails go through a Picasso instance built with a custom request handler. Binding loads a
 * "video:"-prefixed path, and the handler claims that scheme and builds a bitmap from the file
 * with ThumbnailUtils. The list and click listener are package-visible fields that the fragment
 * fills and replaces before notifying the adapter.
 */
package ir.belvivia.android.videobrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.annotation.Px;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<VideoItem> videoList = new ArrayList<>();
    VideoItemClickListener videoItemClickListener;

    private final VideoRequestHandler videoRequestHandler;
    private final Picasso picassoInstance;

    private final int itemSize;


    /**
     * itemSize, in pixels, becomes the height of each inflated cell.
     */
    public VideoAdapter(Context context, @Px int itemSize) {
        this.itemSize = itemSize;
        videoRequestHandler = new VideoRequestHandler();
        picassoInstance = new Picasso.Builder(context.getApplicationContext()).addRequestHandler(videoRequestHandler).build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item, parent, false);
        VideoViewHolder viewHolder = new VideoViewHolder(view);
        view.setTag(viewHolder);

        view.getLayoutParams().height = itemSize;

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final VideoItem mediaObject = videoList.get(position);

        picassoInstance.load("video:" + mediaObject.DATA).into(((VideoViewHolder) holder).vImage, null);

        TextView vDuration = ((VideoViewHolder) holder).vDuration;
        // DURATION is milliseconds as text; the fragment filters out null values before they reach
        // this parse.
        long time = Long.parseLong(mediaObject.DURATION);

        // Hours, then minutes, then seconds are peeled off in turn: 3725000 ms gives 1 h, 2 min, 5
        // s, shown as "1:2:5" because the format adds no zero padding.
        long hours = TimeUnit.MILLISECONDS.toHours(time);
        time -= TimeUnit.HOURS.toMillis(hours);

        long min = TimeUnit.MILLISECONDS.toMinutes(time);
        time -= TimeUnit.MINUTES.toMillis(min);

        long sec = TimeUnit.MILLISECONDS.toSeconds(time);

        if (hours > 0)
            vDuration.setText(String.format("%d:%d:%d", hours, min, sec));
        else
            vDuration.setText(String.format("%d:%d", min, sec));


        // Set on every bind so a recycled view reports the item it now shows; the listener field
        // is read at click time, so a later replacement takes effect.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (videoItemClickListener != null) {
                    videoItemClickListener.onVideoItemClicked(mediaObject);
                }
            }
        });
    }

    @Override
    public final int getItemCount() {
        return videoList.size();
    }

    public final class VideoViewHolder extends RecyclerView.ViewHolder {
        protected TextView vDuration;
        protected ImageView vImage;

        public VideoViewHolder(View v) {
            super(v);
            vDuration = v.findViewById(R.id.media_time);
            vImage = v.findViewById(R.id.media_img_bck);
        }
    }

    public final class VideoRequestHandler extends RequestHandler {

        @Override
        public final boolean canHandleRequest(Request data) {
            final String scheme = data.uri.getScheme();
            // Only URIs with the "video" scheme reach load; other requests go to Picasso's own
            // handlers.
            return "video".equals(scheme);
        }

        @Override
        public final Result load(Request data, int networkPolicy) throws IOException {
            // The URI path is the file path taken from DATA; MINI_KIND asks for a reduced-size
            // frame.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(data.uri.getPath(),
                    MediaStore.Images.Thumbnails.MINI_KIND);

            return new Result(bitmap, Picasso.LoadedFrom.DISK);
        }
    }
}
