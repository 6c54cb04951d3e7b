package com.example.administrator.lc_dvr.module.lc_dvr_files_manager.load_video_thumbnail;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * Local video thumbnails, made off the main thread and kept in memory. A thumbnail is set only
 * while the view's tag is still the video's path, so a recycled row keeps its new video's image.
 */
public class MyVideoThumbLoader {
    private final LruCache<String, Bitmap> cache = new LruCache<>(20);

    public void showThumbByAsyncTask(String path, ImageView imageView, String name) {
        Bitmap cached = cache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        new ThumbTask(path, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class ThumbTask extends AsyncTask<Void, Void, Bitmap> {
        private final String path;
        private final ImageView imageView;

        ThumbTask(String path, ImageView imageView) {
            this.path = path;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null) return;
            cache.put(path, bitmap);
            if (path.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
