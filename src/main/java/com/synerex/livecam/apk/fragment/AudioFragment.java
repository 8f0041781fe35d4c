package com.synerex.livecam.apk.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synerex.livecam.apk.activity.PlayAudioActivity;
import com.synerex.livecam.apk.adapter.AudioAdapter;
import com.synerex.livecam.apk.object.Audio;
import com.synerex.livecam.gp.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists recordings stored under the LIVECAM/AUDIO folder and opens the player on tap.
 */
public class AudioFragment extends Fragment {
    private List<Audio> songList;
    private AudioAdapter audioAdapter;

    private RecyclerView rv_album_audio;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.audio_fragment, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rv_album_audio = (RecyclerView) view.findViewById(R.id.rv_album_audio);
        songList = new ArrayList<>();

        // using method to return list which holds audio files data from Device storage
        songList = getListSongs(getActivity());

        // The click passes the whole list and position so the player can move between tracks.
        audioAdapter = new AudioAdapter(getActivity(), songList,
                new AudioAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(Audio item, int position, List<Audio> songsList) {

                        Intent i = new Intent(getActivity(), PlayAudioActivity.class);
                        i.putExtra("position", position);
                        // The cast requires the list given by the adapter to be a Serializable
                        // implementation to fit in the extra.
                        i.putExtra("list", (Serializable) songsList);
                        i.putExtra("objectAudio", item);
                        startActivity(i);
                    }
                });
       LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv_album_audio.setLayoutManager(llm);
        rv_album_audio.setAdapter(audioAdapter);
    }
    // Method responsible for getting data from Device Storage, returns a list of audio files info objects
    @SuppressWarnings("all")
    public List getListSongs(Context context) {
        // list which gonna hold audio files info objects
        List mListSongs = new ArrayList<Audio>();

        // getting the external content uri which holds music files
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // initializing String array which hold DB columns names
        String[] m_data = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DATE_ADDED,
                MediaStore.Audio.Media.DATA
        };

        /*
         getting a cursor over the audio files of the external storage (sdcard)
         * * restricted to the columns in m_data and to files under the LIVECAM/AUDIO folder
         */
        Cursor c = context.getContentResolver().query(uri, m_data,
                MediaStore.Audio.Media.DATA + " like ? ",
                new String[]{"%/LIVECAM/AUDIO/%"}, MediaStore.Audio.Media.TITLE + " ASC");

        // moving the cursor to its first row
        c.moveToFirst();

        // The cursor may be null if the provider is unavailable, and moveToFirst would then throw.
        Audio song;
        // fetching the targeted columns and putting its value in by using its column index
        // for each column there is a corresponding value in its own column index
        while (!c.isAfterLast()) {
            String id = c.getString(c
                    .getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
            String name = c.getString(c
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
            String title = c.getString(c
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
            // DATE_ADDED is in seconds since the epoch, so it must be multiplied by 1000 before
            // passing to Convert.getDate.
            int date = c.getInt(c
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED));
            String artist = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
            // DURATION is in milliseconds, while Convert.convertDuration expects seconds.
            int duration = c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
            String path = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            float size = c.getFloat(c.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));

            // creating the object of song which holds the values of the current song
            song = new Audio(id, name, title, artist, path, date, duration, size);
            // Adding the current song object to the mListSongs list
            mListSongs.add(song);

            // Move to the next row
            c.moveToNext();
        }
        c.close();
        return mListSongs;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
