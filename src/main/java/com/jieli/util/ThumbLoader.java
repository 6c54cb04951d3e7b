/*
 * Process-wide singleton with one in-memory LruCache of Bitmaps. loadLocalThumbnail fills it from
 * picture files on the calling thread. loadLocalVideoThumb starts a new thread that first tries
 * the file as a picture, then as a video through MediaMetadataRetriever, caches what it gets, and
 * reports to its listener. getBitmap and addBitmap read and write the same cache, so a thumbnail
 * added from anywhere is reused by later loads of the same path.
 */
package com.jieli.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.util.LruCache;

/**
 * Thumbnails in memory (keyed by their file path) and loaded from local files.
 */
public class ThumbLoader {
    private static ThumbLoader instance;
    /**
     * The budget is an eighth of the maximum heap, counted in bytes because sizeOf returns
     * getByteCount: a 256 MB heap gives 32 MB, and the least recently used bitmaps are evicted
     * beyond that.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public interface OnLoadVideoThumbListener {
        /** duration in seconds, 0 when the file is no video. */
        void onComplete(Bitmap bitmap, int duration);
    }

    public static synchronized ThumbLoader getInstance() {
        if (instance == null) {
            instance = new ThumbLoader();
        }
        return instance;
    }

    public Bitmap getBitmap(String path) {
        // Android's LruCache throws on a null key, so a null path returns null instead.
        return path == null ? null : cache.get(path);
    }

    public void addBitmap(String path, Bitmap bitmap) {
        // LruCache.put rejects null keys and values, so either being null leaves the cache
        // unchanged.
        if (path != null && bitmap != null) cache.put(path, bitmap);
    }

    /** Puts the picture file at path, scaled to width x height, in the cache. */
    public void loadLocalThumbnail(Context context, String path, int width, int height) {
        // A path already cached is not decoded again. A file that BitmapFactory cannot decode, or
        // that does not exist, leaves the cache unchanged.
        if (getBitmap(path) == null) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                // OPTIONS_RECYCLE_INPUT frees the full-size decoded bitmap once the scaled copy is
                // made.
                addBitmap(path, ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT));
            }
        }
    }

    /** Loads the thumbnail of a local picture or video off the main thread. */
    public void loadLocalVideoThumb(final Context context, final String path, final int width, final int height, final OnLoadVideoThumbListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadLocalThumbnail(context, path, width, height);
                Bitmap bitmap = getBitmap(path);
                int duration = 0;
                if (bitmap == null) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(path);
                        // The metadata duration is in milliseconds; the integer division
                        // truncates, so 12 345 ms gives 12. A missing value makes parseInt throw,
                        // the catch ends the attempt, and the duration stays 0 with no frame.
                        duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
                        Bitmap frame = retriever.getFrameAtTime();
                        if (frame != null) {
                            bitmap = ThumbnailUtils.extractThumbnail(frame, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                            addBitmap(path, bitmap);
                        }
                    } catch (Exception ignored) {
                    } finally {
                        // release gets its own try, so a failure while releasing cannot escape the
                        // worker thread after the listener's data is ready.
                        try {
                            retriever.release();
                        } catch (Exception ignored) {
                        }
                    }
                }
                // The listener runs on this worker thread, not the main thread, so UI work in it
                // has to be posted. The bitmap is null when neither the picture decode nor the
                // video frame worked.
                listener.onComplete(bitmap, duration);
            }
        }).start();
    }
}
