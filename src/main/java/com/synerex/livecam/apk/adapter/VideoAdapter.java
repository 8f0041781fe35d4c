/*
 * Fills a list from a cursor of video rows. newView inflates a row once and stores a ViewHolder in
 * its tag; bindView writes the date taken, display name, a number from column 2 divided by 1000,
 * and a Glide-loaded thumbnail into the cached views.
 */
package com.synerex.livecam.apk.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.synerex.livecam.apk.convert.Convert;
import com.synerex.livecam.gp.R;

import java.util.HashMap;

public class VideoAdapter extends CursorAdapter {

    public class ViewHolder {
        public TextView tv_title,tv_time_play;
        public ImageView iv_image_video;
        public TextView tv_time;
        public ViewHolder(View view) {
            iv_image_video = (ImageView) view.findViewById(R.id.iv_image_video);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_time_play = (TextView) view.findViewById(R.id.tv_time_play);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
        }
    }
    Context mContext;
    private final HashMap<Integer, Bitmap> thumbnails = new HashMap<Integer, Bitmap>();
    private LayoutInflater vi;
    /**
     * The flags argument is ignored and 0 is passed, so the adapter registers no content observer
     * on the cursor.
     */
    public VideoAdapter(Context context, Cursor c, int flags) {
        super(context, c, 0);
        mContext = context;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = vi.inflate(R.layout.item_list_album_video, parent, false);
        ViewHolder vh = new ViewHolder(v);
        // The tag lets bindView reach the row's views without repeated findViewById calls.
        v.setTag(vh);
        return v;
    }

    @Override
    public void bindView(View v, Context context, Cursor mCursor) {
        ViewHolder vh = (ViewHolder) v.getTag();
        // DATE_TAKEN is read by column name and formatted by Convert.getDate.
        vh.tv_time.setText(Convert.getDate(mCursor.getLong(mCursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN))));
        vh.tv_title.setText(mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
        // Columns 2 and 3 are read by index, so the cursor's projection must place them there; for
        // example 65000 in column 2 shows as "65.0".
        vh.tv_time_play.setText(""+mCursor.getFloat(2)/1000);
        Glide.with(mContext) // replace with 'this' if it's in activity
                .load(mCursor.getString(3))
                .thumbnail(0.6f)
                .centerCrop()
                .into(vh.iv_image_video);

        if(thumbnails.get(mCursor.getInt(4))!=null) {
        }

    }

}
