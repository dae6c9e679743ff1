/*
 * Downloads an image URL on the calling thread, reads the whole body into memory and passes the
 * bytes to ImageWorker.decodeBitmap, which scales them to the image type. A listener in the
 * parameter receives the bitmap when decoding succeeds.
 */
package com.mobile.images;

import android.content.Context;
import android.graphics.Bitmap;

import com.mobile.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads images over HTTP.
 */
public final class ImageFetcher extends ImageWorker {
    private static final String TAG = "ImageFetcher";
    private static ImageFetcher instance;

    private ImageFetcher(Context context) {
        super(context);
    }

    /**
     * Only the context of the first call is used; ImageWorker keeps its application context.
     */
    public static synchronized ImageFetcher getInstance(Context context) {
        if (instance == null) {
            instance = new ImageFetcher(context);
        }
        return instance;
    }

    /**
     * Downloads and decodes the image on the calling thread, which must not be the main thread.
     *
     * @return the bitmap, or null when the download or the decoding fails
     */
    public Bitmap getBitmapFromNetworkDirectly(BitmapDownloadParameter parameter) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(parameter.url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any other status, such as 404, skips the read and leaves the result null without an
            // exception.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                // The bytes are collected in memory because decodeBitmap reads the same array
                // twice, once for bounds and once for pixels.
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                in.close();
                bitmap = decodeBitmap(out.toByteArray(), parameter.type);
            }
        } catch (IOException e) {
            Logger.debug(TAG, "download failed: " + parameter.url + " " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // The listener is called on the calling thread, and only when a bitmap was decoded.
        if (bitmap != null && parameter.listener != null) {
            parameter.listener.onImageLoaded(parameter.url, bitmap);
        }
        return bitmap;
    }
}
