package com.mobile.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image data to the size of its image type.
 */
public class ImageWorker {

    /**
     * Called with the bitmap once an image has been loaded.
     */
    public interface ImageLoadListener {
        void onImageLoaded(String url, Bitmap bitmap);
    }

    /**
     * What to load: the image URL, its type and an optional listener.
     */
    public static class BitmapDownloadParameter {
        final String url;
        final ImageType type;
        final ImageLoadListener listener;

        public BitmapDownloadParameter(String url, ImageType type, ImageLoadListener listener) {
            this.url = url;
            this.type = type;
            this.listener = listener;
        }
    }

    protected final Context context;

    protected ImageWorker(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Decodes the data, halving the size until it fits the type's largest size.
     *
     * @return null when the data is not an image
     */
    protected final Bitmap decodeBitmap(byte[] data, ImageType type) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int maxSize = (int) (type.getMaxSizeDp() * context.getResources().getDisplayMetrics().density);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= maxSize
                || options.outHeight / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
