/*
 * setImageUriAsync posts a decode that keeps the bitmap and sets cropRect to its full bounds.
 * saveCroppedImageAsync posts a copy of that rectangle saved as JPEG at quality 90, then passes
 * the saved Uri to the listener if one is set, or null on any failure. Both go through one
 * main-looper handler, so a save posted after a load runs after it.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for Android-Image-Cropper's CropImageView (not served on Maven Central): shows the image
 * loaded from a Uri and saves the crop window (the whole image; there is no crop handle) as a JPEG
 * to a Uri, then hands the result to its listener. Loading and saving run on the main looper
 * after the call returns.
 */
public class CropImageView extends FrameLayout {

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {

        private final Uri uri;

        CropResult(Uri uri) {
            this.uri = uri;
        }

        /** The saved image, or null when the crop failed. */
        public Uri getUri() {
            return uri;
        }
    }

    private static final String TAG = "CropImageView";

    private final ImageView imageView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Bitmap bitmap;
    private final Rect cropRect = new Rect();
    private OnCropImageCompleteListener onCropImageCompleteListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        onCropImageCompleteListener = listener;
    }

    public void setImageUriAsync(final Uri uri) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = openInput(uri)) {
                    // The stream is decoded at full size and not rotated, whereas the library
                    // samples large images down and rotates them by their EXIF orientation.
                    Bitmap loaded = BitmapFactory.decodeStream(in);
                    if (loaded == null) {
                        throw new IOException("not an image: " + uri);
                    }
                    bitmap = loaded;
                    cropRect.set(0, 0, loaded.getWidth(), loaded.getHeight());
                    imageView.setImageBitmap(loaded);
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, "failed to load " + uri, e);
                }
            }
        });
    }

    public void saveCroppedImageAsync(final Uri saveUri) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                CropResult result;
                try {
                    if (bitmap == null) {
                        throw new IOException("no image loaded");
                    }
                    Bitmap cropped = Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top,
                            cropRect.width(), cropRect.height());
                    try (OutputStream out = openOutput(saveUri)) {
                        if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                            throw new IOException("failed to write " + saveUri);
                        }
                    }
                    result = new CropResult(saveUri);
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, "failed to crop to " + saveUri, e);
                    result = new CropResult(null);
                }
                if (onCropImageCompleteListener != null) {
                    onCropImageCompleteListener.onCropImageComplete(CropImageView.this, result);
                }
            }
        });
    }

    private InputStream openInput(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(new File(uri.getPath()));
        }
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    private OutputStream openOutput(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new FileOutputStream(new File(uri.getPath()));
        }
        OutputStream out = getContext().getContentResolver().openOutputStream(uri);
        if (out == null) {
            throw new IOException("cannot open " + uri);
        }
        return out;
    }
}
