/*
 * Puts drawable resources into ImageViews. The string key is the resource id, which also names the
 * cache entry. A memory hit is set at once. Otherwise an AsyncTask on the thread pool tries the
 * disk cache, then decodes the resource downsampled toward imageSize, adds the bitmap to the cache
 * and sets it on the main thread, with an optional fade. The exitTasksEarly flag, which the host
 * sets in its lifecycle, drops work while the host is paused. addImageCache must run before
 * loadImage or either cache call, or imageCache is null.
 */
package com.valdevex.bettersleep.bigimage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

/**
 * Loads drawable resources, named by their id as a string, into ImageViews: decoded off the main
 * thread, scaled down to fit imageSize, and kept in an ImageCache.
 */
public class ImageFetcher {
    private static final int FADE_IN_TIME = 200;
    private final Resources resources;
    private final int imageSize;
    private ImageCache imageCache;
    private boolean fadeInBitmap = true;
    /**
     * Volatile because the main thread writes it while pool threads read it in doInBackground.
     */
    private volatile boolean exitTasksEarly = false;

    public ImageFetcher(Context context, int imageSize) {
        resources = context.getResources();
        this.imageSize = imageSize;
    }

    /**
     * The cache lives as long as this fetcher, which needs no fragment of the host's to keep it.
     */
    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        imageCache = new ImageCache(cacheParams);
    }

    public void setImageFadeIn(boolean fadeIn) {
        fadeInBitmap = fadeIn;
    }

    /**
     * While true, loads that have not finished are dropped.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
    }

    public void flushCache() {
        imageCache.flush();
    }

    public void closeCache() {
        imageCache.close();
    }

    public void loadImage(final String data, final ImageView imageView) {
        // A memory hit is set straight away, with no fade and no background task.
        Bitmap bitmap = imageCache.getBitmapFromMemCache(data);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // A task that starts while the host is paused does nothing and returns null, so
                // nothing is cached or shown.
                if (exitTasksEarly) {
                    return null;
                }
                // Disk comes first; only a miss falls back to decoding the resource, which needs
                // data to parse as an int, or parseInt throws.
                Bitmap bitmap = imageCache.getBitmapFromDiskCache(data);
                if (bitmap == null) {
                    bitmap = decodeResource(Integer.parseInt(data));
                }
                if (bitmap != null) {
                    // Caching here also queues the bitmap for the next flush to disk, unless its
                    // file already exists.
                    imageCache.addBitmapToCache(data, bitmap);
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Checked again on the main thread, because a pause may arrive during decoding;
                // the bitmap is still cached for the next load.
                if (bitmap != null && !exitTasksEarly) {
                    setImageBitmap(imageView, bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private Bitmap decodeResource(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the width and height into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        options.inSampleSize = 1;
        // Doubles the sample size while halving once more would still leave either side at least
        // imageSize. For a 4000 by 3000 image and imageSize 960, 4000/2=2000 gives 2, 4000/4=1000
        // gives 4, then 500 and 375 both fall below 960, so it stops at 4 and decodes 1000 by 750.
        while (options.outWidth / (options.inSampleSize * 2) >= imageSize
                || options.outHeight / (options.inSampleSize * 2) >= imageSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
        Drawable drawable = new BitmapDrawable(resources, bitmap);
        if (fadeInBitmap) {
            // The transition fades the bitmap in over FADE_IN_TIME milliseconds from a transparent
            // first layer.
            TransitionDrawable transition = new TransitionDrawable(new Drawable[] {
                    new ColorDrawable(Color.TRANSPARENT), drawable });
            imageView.setImageDrawable(transition);
            transition.startTransition(FADE_IN_TIME);
        } else {
            imageView.setImageDrawable(drawable);
        }
    }
}
