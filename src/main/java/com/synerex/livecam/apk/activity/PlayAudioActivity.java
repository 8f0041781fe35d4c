/*
 * Plays a list of audio files handed over in the starting intent, beginning at a given index. It
 * offers play and pause, next and previous with wrap-around, a seek bar and an info dialog. A
 * background thread polls the MediaPlayer to move the seek bar, and dragging the bar seeks the
 * player. A RecordingSampler linked to the VisualizerView starts in onCreate and is released in
 * onDestroy along with the player and the keyguard lock. The intent must carry "position", "list"
 * and "objectAudio".
 */
package com.synerex.livecam.apk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.synerex.livecam.apk.convert.Convert;
import com.synerex.livecam.apk.object.Audio;
import com.synerex.livecam.apk.util.ApplicationConstants;
import com.synerex.livecam.gp.R;
import com.talvenia.voicerecordingvisualizer.RecordingSampler;
import com.talvenia.voicerecordingvisualizer.VisualizerView;

import java.util.List;

public class PlayAudioActivity extends Activity implements View.OnClickListener, RecordingSampler.CalculateVolumeListener {
    private static final String TAG = PlayAudioActivity.class.getCanonicalName();
    private ImageView btn_play, btn_back, btn_next, btn_previous, btn_info, btn_info_status;
    private List<Audio> songsList;
    private SeekBar seekBar;
    /**
     * Index into songsList of the track playing, changed by next and previous.
     */
    public int position = 0;
    private MediaPlayer mp;
    private Uri myUri;
    Thread updateSeekBar;
    private Audio audio;
    private Convert c;
    private Dialog dialogInfo;
    private TextView tv_NameVideo, tv_dungluong, tv_Kichthuoc, tv_Time, tv_Loai, tv_Duongdan, tv_name_audio, tv_time_batdau;
    private RecordingSampler mRecordingSampler;
    private VisualizerView mVisualizerView;
    KeyguardManager keyguardManager;
    KeyguardManager.KeyguardLock lock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        keyguardManager = (KeyguardManager)getSystemService(Activity.KEYGUARD_SERVICE);
        lock = keyguardManager.newKeyguardLock("keyguard");
        lock.disableKeyguard();
        setContentView(R.layout.play_audio_activity);

        btn_play = (ImageView) findViewById(R.id.btn_play);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        tv_time_batdau = (TextView) findViewById(R.id.tv_time_batdau);
        mVisualizerView = (VisualizerView) findViewById(R.id.visualizer3);

        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_next = (ImageView) findViewById(R.id.btn_next);
        btn_previous = (ImageView) findViewById(R.id.btn_previous);
        btn_info = (ImageView) findViewById(R.id.btn_info);

        tv_name_audio = (TextView) findViewById(R.id.tv_name_audio);

        // Samples every 100 ms and feeds the linked VisualizerView. This activity's own
        // onCalculateVolume callback does nothing.
        mRecordingSampler = new RecordingSampler();
        mRecordingSampler.setVolumeListener(this);
        mRecordingSampler.setSamplingInterval(100);
        mRecordingSampler.link(mVisualizerView);
        mRecordingSampler.startRecording();


        // Polls the player every 500 ms and moves the seek bar to the current position, stopping
        // once the position reaches the duration of the track playing, or once the activity is
        // destroyed. IllegalStateException is caught because the player can be released while the
        // thread is polling.
        updateSeekBar = new Thread() {

            @Override
            public void run() {
                // The thread starts only after mp is created below, so mp is set here. It reads
                // the mp field on every pass and therefore follows the new player after next or
                // previous.
                int runTime = mp.getDuration();

                int currentPosition = 0;

                while (currentPosition < runTime && !isDestroyed()) {
                    try {
                        sleep(500);
                        currentPosition = mp.getCurrentPosition();
                        runTime = mp.getDuration();
                        seekBar.setProgress(currentPosition);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }

            }

        };

        if (mp != null) {
            mp.stop();
            mp.release();
        }

        /**
         * GET BUNDLE
         */
        Bundle extras = getIntent().getExtras();
        // Missing "position", "list" or "objectAudio" extras are not handled here.
        position = extras.getInt("position");
        songsList = (List<Audio>) extras.get("list");
        audio = (Audio) extras.get("objectAudio");

        myUri = Uri.parse(songsList.get(position).getPath());
        mp = MediaPlayer.create(getApplicationContext(), myUri);
        mp.start();
        // The bar's maximum is the track duration in milliseconds, the same unit as
        // getCurrentPosition, so progress maps straight to the play position.
        seekBar.setMax(mp.getDuration());

        updateSeekBar.start();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek happens only when the finger lifts, not on every move of the thumb.
                mp.seekTo(seekBar.getProgress());
            }
        });


        // Here the arrow icon marks playback in progress and the pause icon marks a paused player.
        btn_play.setImageResource(R.drawable.btn_play_arrow);
        btn_play.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        btn_info.setOnClickListener(this);
        btn_previous.setOnClickListener(this);
        tv_name_audio.setText(songsList.get(position).getName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_play:
                if (mp.isPlaying()) {
                    mp.pause();
                    btn_play.setImageResource(R.drawable.btn_pause);
                } else {
                    mp.start();
                    btn_play.setImageResource(R.drawable.btn_play_arrow);
                }
                break;
            case R.id.btn_info:
                // The dialog is rebuilt on every tap, with a transparent background and stretched
                // to fill the window.
                dialogInfo = new Dialog(PlayAudioActivity.this);
                dialogInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogInfo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialogInfo.setContentView(R.layout.custion_dialog_audio);
                tv_NameVideo = (TextView) dialogInfo.findViewById(R.id.tv_NameVideo);
                tv_dungluong = (TextView) dialogInfo.findViewById(R.id.tv_framerate);
                tv_Kichthuoc = (TextView) dialogInfo.findViewById(R.id.tv_Kichthuoc);
                tv_Time = (TextView) dialogInfo.findViewById(R.id.tv_network);
                tv_Loai = (TextView) dialogInfo.findViewById(R.id.tv_Loai);
                tv_Duongdan = (TextView) dialogInfo.findViewById(R.id.tv_Duongdan);
                btn_info_status = (ImageView) dialogInfo.findViewById(R.id.btn_info_status);
                btn_info_status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogInfo.dismiss();
                    }
                });
                // The device model is passed as the value for the tv_Loai field.
                setInfo(audio, Build.MODEL);

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = dialogInfo.getWindow();
                lp.copyFrom(window.getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);

                dialogInfo.show();
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_next:
                // The old player is stopped and released before a new one is created for the next
                // track.
                mp.stop();
                mp.release();
                // The index wraps at the end, so with 5 tracks position 4 moves to 0. The seek bar
                // maximum is then reset to the new track's duration.
                position = (position + 1) % songsList.size();
                tv_name_audio.setText(songsList.get(position).getName());
                audio = songsList.get(position);
                myUri = Uri.parse(songsList.get(position).getPath());
                mp = MediaPlayer.create(getApplicationContext(), myUri);
                mp.start();
                seekBar.setMax(mp.getDuration());
                btn_play.setImageResource(R.drawable.btn_play_arrow);
                break;
            case R.id.btn_previous:
                mp.stop();
                mp.release();
                // The index wraps at the start, so with 5 tracks position 0 moves to 4.
                position = ((position - 1) < 0) ? (songsList.size() - 1) : (position - 1);
                tv_name_audio.setText(songsList.get(position).getName());
                audio = songsList.get(position);
                myUri = Uri.parse(songsList.get(position).getPath());
                mp = MediaPlayer.create(getApplicationContext(), myUri);
                mp.start();
                seekBar.setMax(mp.getDuration());
                btn_play.setImageResource(R.drawable.btn_play_arrow);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Releases the player, the sampler and the keyguard before the activity is torn down.
        mp.release();
        mRecordingSampler.release();
        lock.reenableKeyguard();
        super.onDestroy();
    }

    @Override
    public void onCalculateVolume(int volume) {
    }

    /**
     * FILL THE INFO DIALOG WITH AUDIO DETAILS
     *
     * @param audio
     * @param loai
     */
    public void setInfo(Audio audio, String loai) {
        // Duration and date are scaled by 1000 in opposite directions before formatting. A
        // duration of 125000 is passed as 125, and a date of 1000 is passed as 1000000.
        tv_Time.setText("" + Convert.convertDuration(audio.getDuration() / 1000));
        tv_NameVideo.setText(audio.getName());
        tv_Duongdan.setText(audio.getPath());
        tv_Kichthuoc.setText(Convert.getDate(audio.getDate() * 1000));
        tv_Loai.setText(loai);
        tv_dungluong.setText("" + Convert.readableFileSize(audio.getSize()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity as the shared context for dialogs built elsewhere.
        ApplicationConstants.setContext(this);
    }

}
