package com.valdevex.bettersleep.bigimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bitmaps by key: a memory cache sized as a share of the app's memory, and a disk cache of PNG
 * files in the app's cache folder. New bitmaps wait in memory until flush() writes them to disk.
 */
public class ImageCache {
    private final LruCache<String, Bitmap> memCache;
    private final File diskCacheDir;
    /**
     * Insertion order keeps disk writes in the order added; a key added twice keeps one entry
     * holding the latest bitmap.
     */
    private final Map<String, Bitmap> unflushed = new LinkedHashMap<String, Bitmap>();
    private boolean diskCacheClosed;

    public ImageCache(ImageCacheParams params) {
        memCache = new LruCache<String, Bitmap>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counted in KB to match memCacheSize; e.g. a 1000 x 1000 ARGB_8888 bitmap counts
                // 3906.
                return bitmap.getByteCount() / 1024;
            }
        };
        diskCacheDir = params.diskCacheDir;
    }

    public synchronized void addBitmapToCache(String key, Bitmap bitmap) {
        memCache.put(key, bitmap);
        // Only bitmaps not yet on disk wait for flush; once closed, nothing more is queued.
        if (!diskCacheClosed && !getDiskCacheFile(key).exists()) {
            unflushed.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return memCache.get(key);
    }

    public synchronized Bitmap getBitmapFromDiskCache(String key) {
        File file = getDiskCacheFile(key);
        // Null when closed, when no file exists, or when the file does not decode.
        return !diskCacheClosed && file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /**
     * Writes the bitmaps added since the last flush to the disk cache.
     */
    public synchronized void flush() {
        if (diskCacheClosed) {
            return;
        }
        diskCacheDir.mkdirs();
        for (Map.Entry<String, Bitmap> entry : unflushed.entrySet()) {
            try {
                // The key becomes the file name, so it must be valid as one.
                FileOutputStream out = new FileOutputStream(getDiskCacheFile(entry.getKey()));
                entry.getValue().compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        unflushed.clear();
    }

    /**
     * Flushes, then stops all use of the disk cache; the memory cache stays.
     */
    public synchronized void close() {
        flush();
        diskCacheClosed = true;
    }

    private File getDiskCacheFile(String key) {
        return new File(diskCacheDir, key + ".png");
    }

    public static class ImageCacheParams {
        private final File diskCacheDir;
        /**
         * Default used when setMemCacheSizePercent is not called.
         */
        private int memCacheSize = 4 * 1024; // KB

        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
            diskCacheDir = new File(context.getCacheDir(), diskCacheDirectoryName);
        }

        /**
         * Sizes the memory cache as this share of the app's maximum memory.
         */
        public void setMemCacheSizePercent(float percent) {
            // E.g. 0.25 of a 256 MB heap gives 65536 KB.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }
}
