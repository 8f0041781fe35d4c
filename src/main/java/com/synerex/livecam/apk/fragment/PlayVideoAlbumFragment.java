/*
 * Plays the video file at path with standard media controls and offers a back button. The caller
 * sets the public path field before the view is created, because onViewCreated hands it straight
 * to the VideoView and starts playback. Back pops the activity's fragment back stack, then
 * broadcasts an ACTION_MAIN intent carrying the extra action "2" to any receiver that listens for
 * it.
 */
package com.synerex.livecam.apk.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.synerex.livecam.gp.R;

public class PlayVideoAlbumFragment extends Fragment implements View.OnClickListener {
    private VideoView videoView;
    /**
     * Set by the code that creates this fragment, then read once in onViewCreated.
     */
    public String path;

    private ImageView btn_back;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained instance keeps this object, path included, across configuration changes; the
        // view is rebuilt, and onViewCreated starts playback again.
        setRetainInstance(true);
        return inflater.inflate(R.layout.play_video_album_fragment, container, false);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.setRetainInstance(true);

        videoView = (VideoView) view.findViewById(R.id.videoView);
        btn_back = (ImageView)view.findViewById(R.id.btn_back);
        videoView.setVideoPath(path);
        videoView.setMediaController(new MediaController(getContext()));
        videoView.requestFocus();
        videoView.start();
        btn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().getSupportFragmentManager().popBackStack();
                // Sent after the pop is requested; popBackStack only queues the pop, so the
                // broadcast can go out before the fragment is gone.
                sendBroadcast();
            default:
                break;
        }

    }
    public void sendBroadcast(){
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.putExtra("action","2");
        getActivity().sendBroadcast(intent);
    }

}
