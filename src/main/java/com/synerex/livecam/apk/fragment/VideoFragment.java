/*
 * Lists the device's external videos in a grid sorted by lower-cased title and opens
 * PlayVideoAlbumActivity with the clicked video's file path, name and other columns as extras.
 * getVideos stores its cursor in mCursor, which the adapter and the click listener share.
 * managedQuery ties that cursor to the activity's lifecycle.
 */
package com.synerex.livecam.apk.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.synerex.livecam.apk.activity.PlayVideoAlbumActivity;
import com.synerex.livecam.apk.adapter.VideoAdapter;
import com.synerex.livecam.gp.R;

public class VideoFragment extends Fragment {
    private GridView gv_video;
    /**
     * Shared by the adapter and the click listener, so its position is reset before each read.
     */
    private Cursor mCursor;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        gv_video = (GridView) view.findViewById(R.id.gv_video);
        // An empty filter returns every video row.
        VideoAdapter videoAdapter = new VideoAdapter(getActivity(), getVideos(""), 0);

        gv_video.setAdapter(videoAdapter);
        gv_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the adapter moves the shared cursor while binding, so point it at the clicked row
                mCursor.moveToPosition(position);
                Intent i = new Intent(getActivity(), PlayVideoAlbumActivity.class);
                // Columns are found by name, so each one read here must be in the getVideos
                // projection, or getColumnIndex returns -1.
                i.putExtra("url_video", mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                i.putExtra("nameVideo", mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
                i.putExtra("duration", mCursor.getLong(mCursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN)));
                i.putExtra("width", mCursor.getInt(mCursor.getColumnIndex(MediaStore.Video.Media.WIDTH)));
                i.putExtra("hieght", mCursor.getInt(mCursor.getColumnIndex(MediaStore.Video.Media.HEIGHT)));
                i.putExtra("size", mCursor.getLong(mCursor.getColumnIndex(MediaStore.Video.Media.SIZE)));
                // Each click starts a new activity with the values taken from that row.
                startActivity(i);


            }
        });
    }

    /**
     * The filter must not be null; a non-empty one keeps rows whose DISPLAY_NAME contains it, so
     * "cat" becomes "%cat%" and matches "my_cat.mp4".
     */
    private Cursor getVideos(String filter) {


        if (filter.isEmpty()) {
            mCursor = getActivity().managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.ARTIST,
                    MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_TAKEN
                    , MediaStore.Video.Media._ID, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.SIZE}, null, null, "LOWER(title) ASC");
        } else {
            // The filter goes in as a selection argument, so its text is bound as a value rather
            // than joined into the SQL.
            mCursor = getActivity().managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.ARTIST,
                    MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_TAKEN
                    , MediaStore.Video.Media._ID, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.SIZE},
                    MediaStore.Video.Media.DISPLAY_NAME + " like ? ", new String[]{"%" + filter + "%"},
                    "LOWER(title) ASC");

        }
        // The same cursor is kept in mCursor for the click listener.
        return mCursor;
    }
}
