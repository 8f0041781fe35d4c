/*
 * Feeds a grid with one square image view per path, filling each from a thumbnail cache keyed by
 * path. getView reuses a recycled view through the holder kept in its tag, and thumbnail decodes a
 * file only on a cache miss, first reading its bounds and then decoding at a power-of-two
 * reduction. The cache is shared by all rows and holds its bitmaps until removeMemory recycles
 * them and empties it. getCount and getItem read the list passed to the constructor at each call.
 */
package com.synerex.livecam.apk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The photo grid: one square thumbnail of each path, decoded small and kept until removeMemory.
 */
public class PhotoAdapter extends BaseAdapter {
    /**
     * Edge in pixels of each cell, and the least width and height a decoded thumbnail keeps before
     * the halving in thumbnail stops.
     */
    private static final int THUMB_SIZE = 240;

    private final Context context;
    private final ArrayList<String> paths;
    /**
     * Path to decoded bitmap; entries stay until removeMemory, so memory grows with each distinct
     * path shown.
     */
    private final Map<String, Bitmap> thumbnails = new HashMap<>();

    public PhotoAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new view is built only when the grid has none to recycle; its holder rides in the tag,
        // so a reused view skips the setup below.
        if (convertView == null) {
            holder = new ViewHolder();
            holder.imageview = new ImageView(context);
            holder.imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.imageview.setLayoutParams(new AbsListView.LayoutParams(THUMB_SIZE, THUMB_SIZE));
            convertView = holder.imageview;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.imageview.setImageBitmap(thumbnail(paths.get(position)));
        return convertView;
    }

    /**
     * Returns the cached bitmap or decodes and caches one; a null decode result is stored but
     * reads as a miss, so a file that fails to decode is tried again on each call.
     */
    private Bitmap thumbnail(String path) {
        Bitmap bitmap = thumbnails.get(path);
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass fills only outWidth and outHeight and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            // Doubles the sample size while both sides would still be at least THUMB_SIZE after
            // one more halving: for 1000x800, size 2 gives 500x400, while size 4 would give a
            // height of 200, so 2 is kept.
            while (options.outWidth / (options.inSampleSize * 2) >= THUMB_SIZE
                    && options.outHeight / (options.inSampleSize * 2) >= THUMB_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
            thumbnails.put(path, bitmap);
        }
        return bitmap;
    }

    /**
     * Recycles every cached bitmap and empties the cache; a later getView decodes its file afresh.
     */
    public void removeMemory() {
        for (Bitmap bitmap : thumbnails.values()) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        thumbnails.clear();
    }
}
