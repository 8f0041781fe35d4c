/*
 * Plays one video whose path and details arrive in the launching intent's extras, with a system
 * media controller, and shows over the lock screen. Touching the video toggles a top menu bar
 * through the shared check flag. A Timer hides the bar again and resets check on the UI thread.
 * The info button builds a full-screen, title-less dialog whose text views setInfo fills from the
 * stored extras. The keyguard lock disabled in onCreate is re-enabled in onDestroy.
 */
package com.synerex.livecam.apk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.synerex.livecam.apk.convert.Convert;
import com.synerex.livecam.apk.util.ApplicationConstants;
import com.synerex.livecam.gp.R;

import java.util.Timer;
import java.util.TimerTask;

public class PlayVideoAlbumActivity extends Activity implements View.OnClickListener {
	private static final String TAG = PlayVideoAlbumActivity.class.getCanonicalName();
	
	/**
	 * Holds the pending auto-hide task while the bar is shown, or null once it has been cancelled.
	 */
	public Timer timer;
	/**
	 * True means the next touch shows the bar; false means the bar is up and the next touch hides
	 * it.
	 */
	public boolean check = true;
	private VideoView videoView;
	private ImageView btn_back_white, btn_info;
	private RelativeLayout rl_btn_menuBar;
	private Dialog dialogInfo;
	private TextView tv_Duongdan, tv_NameVideo, tv_dungluong, tv_Kichthuoc, tv_Time, tv_Loai, tv_Dinhhuong;
	private ImageView btn_info_status;
	
	/**
	 * Filled from the intent extras in onCreate and read later by setVideo and the info dialog.
	 */
	public String url_Video = null;
	public long duration;
	public String nameVideo = null;
	public int width = 0;
	public int hieght = 0;
	public long size;
	public String path;

	KeyguardManager keyguardManager;
	KeyguardManager.KeyguardLock lock;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// show over the lock screen and turn the screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		keyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);  
        // The lock is kept in a field so onDestroy can re-enable the same lock it disabled here.
        lock = keyguardManager.newKeyguardLock("keyguard");  
        lock.disableKeyguard();
        
		setContentView(R.layout.play_video_album_activity);
		// The launching intent must carry extras; getExtras returns null otherwise and the reads
		// below would throw.
		Bundle bundle = getIntent().getExtras();
		url_Video = bundle.getString("url_video");
		duration = bundle.getLong("duration");
		nameVideo = bundle.getString("nameVideo");
		width = bundle.getInt("width");
		// The key is read as spelled here, so the sender must use the same spelling.
		hieght = bundle.getInt("hieght");
		size = bundle.getLong("size");
		
		rl_btn_menuBar = (RelativeLayout) findViewById(R.id.rl_btn_menuBar);
		videoView = (VideoView) findViewById(R.id.videoView);
		btn_back_white = (ImageView) findViewById(R.id.btn_back_white);
		btn_info= (ImageView) findViewById(R.id.btn_info);
		
		// Starts hidden to match check's initial true, so the first touch shows the bar.
		rl_btn_menuBar.setVisibility(View.GONE);
		
		// Must follow the findViewById calls, because the touch listener uses videoView and
		// rl_btn_menuBar.
		setVideo();
		btn_back_white.setOnClickListener(this);
		btn_info.setOnClickListener(this);
		
		
	}

	public void setVideo() {
		videoView.setVideoPath(url_Video);

		// MediaController
		videoView.setMediaController(new MediaController(this));
		videoView.requestFocus();
		// Trace: the first touch shows the bar, sets check false and schedules a hide. A second
		// touch within 3 s cancels that timer, hides the bar and sets check true. If no touch
		// comes, the task hides the bar and sets check true.
		videoView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The bar is made visible before branching, so in the hide branch it is shown and
				// then hidden again at once.
				rl_btn_menuBar.setVisibility(View.VISIBLE);
				if (check == false) {
					if (timer != null) {
						timer.cancel();
						timer.purge();
						timer = null;
					}
					rl_btn_menuBar.setVisibility(View.GONE);
					check = true;
				} else if (check == true) {
					rl_btn_menuBar.setVisibility(View.VISIBLE);
					check = false;
					
					// hide the menu bar again after 3 seconds
					timer = new Timer();
					timer.schedule(new TimerTask() {
						public void run() {
							// TimerTask runs on the Timer's background thread, and views may only
							// be changed on the UI thread.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									rl_btn_menuBar.setVisibility(View.GONE);
									check = true;
								}
							});
							
						}
					}, 3000);
				}
				// Returning false leaves the event unconsumed, so the VideoView's own touch
				// handling still runs.
				return false;
			}
		});
		videoView.start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_white:
			finish();
			break;
		case R.id.btn_info:
			// A new dialog is built on each click, and the fields below are rebound to that
			// dialog's views.
			dialogInfo = new Dialog(this);
			dialogInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogInfo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialogInfo.setContentView(R.layout.custion_dialog_video);
			
			tv_NameVideo = (TextView) dialogInfo.findViewById(R.id.tv_NameVideo);
			// Field names and layout IDs differ here, and setInfo writes to whatever views these
			// IDs resolve to.
			tv_dungluong = (TextView) dialogInfo.findViewById(R.id.tv_framerate);
			tv_Kichthuoc= (TextView) dialogInfo.findViewById(R.id.tv_Kichthuoc);
			tv_Time = (TextView) dialogInfo.findViewById(R.id.tv_network);
			tv_Loai = (TextView) dialogInfo.findViewById(R.id.tv_Loai);
			tv_Duongdan = (TextView) dialogInfo.findViewById(R.id.tv_Duongdan);
			btn_info_status = (ImageView) dialogInfo.findViewById(R.id.btn_info_status);
		
			// Must run after the lookups above, since setInfo writes into those TextViews.
			setInfo(duration,nameVideo,url_Video,Build.MODEL,size);
			btn_info_status.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogInfo.dismiss();
				}
			});
			// Copies the dialog's current attributes, then overrides only the size to fill the
			// screen before showing it.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialogInfo.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
			dialogInfo.show();
			break;
		default:
			break;
		}
		
	}
	/**
	 * The dimensions come from the width and hieght fields, not the parameters. For example, 1280
	 * and 720 give "1280*720px". The time and byte count are formatted by Convert.
	 */
	public void setInfo(long time,String nameVideo,String path,String loai,long dungluong){
		tv_Time.setText(Convert.getDate(time));
		tv_NameVideo.setText(nameVideo);
		tv_Duongdan.setText(path);
		tv_Kichthuoc.setText(width+"*"+hieght+"px");
		tv_Loai.setText(loai);
		tv_dungluong.setText(Convert.readableFileSize(dungluong));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity as the current context in ApplicationConstants each time it
		// comes to the front.
		ApplicationConstants.setContext(this);
	}

	@Override
	protected void onDestroy() {
		lock.reenableKeyguard();
		super.onDestroy();
	}
}
