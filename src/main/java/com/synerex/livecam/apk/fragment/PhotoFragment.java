/*
 * Shows the files in the LIVECAM/PHOTO folder of external storage as a grid. Each time the view is
 * created, getFromSdcard refills the static path list, and that same list backs the PhotoAdapter.
 * Tapping a cell starts ViewPhotoActivity with the tapped position and the whole list, so the
 * position indexes into that list. onDestroy asks the adapter to release its memory.
 */
package com.synerex.livecam.apk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.synerex.livecam.apk.activity.ViewPhotoActivity;
import com.synerex.livecam.apk.adapter.PhotoAdapter;
import com.synerex.livecam.gp.R;

import java.io.File;
import java.util.ArrayList;

public class PhotoFragment extends Fragment {
    /**
     * Raw result of the latest folder listing; only read inside getFromSdcard.
     */
    private File[] listFile;
    private GridView imagegrid;

    private PhotoAdapter photoAdapter;
    /**
     * Static, so it outlives the fragment and is shared by every instance; getFromSdcard refills it.
     */
    private static ArrayList<String> listFileImage = new ArrayList<String>();

    public PhotoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.photo_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs before the adapter is built so the grid starts from a freshly listed folder.
        getFromSdcard();
        imagegrid = (GridView) view.findViewById(R.id.rv_album_photo);
        // The adapter gets the list object itself, not a snapshot, so later refills change what it
        // holds.
        photoAdapter = new PhotoAdapter(getActivity(), listFileImage);
        imagegrid.setAdapter(photoAdapter);
        imagegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                Intent i = new Intent(getActivity(),
                        ViewPhotoActivity.class);
                // The grid is built from listFileImage in order, so this position is an index into
                // the list sent below.
                i.putExtra("position", position);
                // ArrayList is Serializable, so the whole path list goes into the intent as one
                // extra.
                i.putExtra("list", listFileImage);
                startActivity(i);

            }
        });
    }

    /**
     * Refills the list with the absolute path of every entry in LIVECAM/PHOTO; if the folder is
     * missing, it stays empty.
     */
    public void getFromSdcard() {
        File file = new File(Environment.getExternalStorageDirectory(),
                "LIVECAM/PHOTO");
        // Cleared first so that repeated calls do not add the same paths twice.
        listFileImage.clear();
        if (file.isDirectory()) {
            // listFiles returns null when the directory cannot be read, which lists nothing.
            listFile = file.listFiles();

            // Paths keep the order that listFiles returns, which is not sorted.
            for (int i = 0; listFile != null && i < listFile.length; i++) {

                listFileImage.add(listFile[i].getAbsolutePath());

            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        photoAdapter.removeMemory();
        Log.e("12345", "12345");
    }
}
