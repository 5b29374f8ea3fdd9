/*
 * Keeps downloaded bitmaps in a static list keyed by url, shared by all callers for the life of
 * the process. Download fills the list, while GetBitmap and Resize look entries up through Find.
 * Every access to the list itself is synchronized on it.
 */
package com.landetor.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Ad images by url. Download blocks, so it runs off the main thread.
 */
public class CacheManager {

    private static final List<BitmapData> cache = new ArrayList<>();

    /**
     * Returns true when the image is cached.
     */
    public static boolean Download(String url) {
        // A url that is already cached is not fetched again.
        if (GetBitmap(url) != null)
            return true;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            connection.disconnect();
            // decodeStream returns null for data that is not an image, which is then not cached;
            // an HTTP error status makes getInputStream throw, and that ends in the catch.
            if (bitmap == null)
                return false;

            BitmapData data = new BitmapData();
            data.url = url;
            data.bitmap = bitmap;
            synchronized (cache) {
                cache.add(data);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static Bitmap GetBitmap(String url) {
        BitmapData data = Find(url);
        return data == null ? null : data.bitmap;
    }

    /**
     * Replaces the cached bitmap with a half-size copy.
     */
    public static void Resize(String url) {
        BitmapData data = Find(url);
        if (data == null)
            return;
        Bitmap bitmap = data.bitmap;
        // Each side is halved with integer division and never drops below 1: 90x160 becomes 45x80,
        // and 1x3 becomes 1x1.
        data.bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 2), Math.max(1, bitmap.getHeight() / 2), true);
    }

    private static BitmapData Find(String url) {
        synchronized (cache) {
            // Linear scan; the first entry with an equal url wins.
            for (BitmapData data : cache)
                if (data.url.equals(url))
                    return data;
        }
        return null;
    }
}
