/*
 * Shows image files from a path list in the intent extras as a swipeable pager, starting at the
 * given index, over the lock screen. The adapter gets a main-looper Handler, and a what 1 message
 * toggles the top and bottom menu bars with a 3-second auto-hide Timer sharing the check flag. The
 * info button opens a full-screen dialog. It calls senDataInfo for the current page, then copies
 * the public static fields into the dialog. The rotate button flips the adapter's CheckRotate
 * between 0 and 1 and rebinds it at the current page.
 */
package com.synerex.livecam.apk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synerex.livecam.apk.adapter.ViewPhotoAdapter;
import com.synerex.livecam.apk.util.ApplicationConstants;
import com.synerex.livecam.apk.views.CustomViewpager;
import com.synerex.livecam.gp.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ViewPhotoActivity extends Activity implements View.OnClickListener {

	private static final String TAG = ViewPhotoActivity.class.getCanonicalName();
	private ViewPhotoAdapter adapterViewPager;
	RelativeLayout viewphoto_layout;
	private CustomViewpager viewpager;
	/**
	 * position is the starting index from the extras; positionScroll follows the selected page and
	 * drives the info and rotate actions.
	 */
	public int position,positionScroll;
	/**
	 * Replaced in onCreate by the list from the extras; its order sets the page indexes.
	 */
	public ArrayList<String> listFileImage = new ArrayList<String>();
	
	private ImageView btn_delete, btn_back_white, btn_Rotate, btn_Info;
	/**
	 * True means the next rotate press sets CheckRotate to 0; false means it sets it to 1.
	 */
	public boolean checkRateto = true;
	/**
	 * True means the next what 1 message shows the bars; false means they are up and the next one
	 * hides them.
	 */
	public boolean check = true;
	public Timer timer;
	public RelativeLayout rl_btn_menuBar, rl_btn_menuBar_below;
	
	private TextView tv_Dinhhuong, tv_Tuade, tv_tentaptin, tv_Kichthuoc, tv_Time, tv_Loai, tv_Duongdan;
	private Dialog dialogInfo;
	private ImageView btn_info_status;

	/**
	 * Static, so these values are shared across all instances and remain after the activity is
	 * gone. The info dialog reads them right after senDataInfo.
	 */
	public static String url = null;
	public static  String sizeImage = null;
	public static  String path = null;
	public static  String phoneName = null;
	public static  String nameImage = null;
	public static  String date = null;
	public static  String dungLuong = null; 
	
	
	KeyguardManager keyguardManager;
	KeyguardManager.KeyguardLock lock;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewphoto_fragment);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		keyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);  
        lock = keyguardManager.newKeyguardLock("keyguard");  
        lock.disableKeyguard();
		
		Bundle bundle = getIntent().getExtras();
		position = bundle.getInt("position");
		listFileImage = bundle.getStringArrayList("list");
		
		viewphoto_layout = (RelativeLayout) findViewById(R.id.viewphoto_layout);
		viewpager = (CustomViewpager) findViewById(R.id.viewpager);
		btn_back_white = (ImageView) findViewById(R.id.btn_back_white);
		btn_delete = (ImageView) findViewById(R.id.btn_delete);
		rl_btn_menuBar = (RelativeLayout) findViewById(R.id.rl_btn_menuBar);
		rl_btn_menuBar_below= (RelativeLayout) findViewById(R.id.rl_btn_menuBar_below);
		btn_Rotate = (ImageView) findViewById(R.id.btn_Rotate);
		btn_Info = (ImageView) findViewById(R.id.btn_Info);
		rl_btn_menuBar.setVisibility(View.GONE);
		rl_btn_menuBar_below.setVisibility(View.GONE);
		
		// The page listener is attached only after setCurrentItem, so the starting page is seeded
		// here by hand.
		positionScroll = position;
		// The adapter receives the handler so it can post messages back; only what 1 is acted on.
		adapterViewPager = new ViewPhotoAdapter(this, listFileImage, createHandler());
		viewpager.setAdapter(adapterViewPager);
		// Keeps up to 7 pages on each side of the current one alive instead of recreating them.
		viewpager.setOffscreenPageLimit(7);
		viewpager.setCurrentItem(positionScroll);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
						positionScroll = position;
				}
				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
				}
				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		viewphoto_layout.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		btn_back_white.setOnClickListener(this);
		btn_Info.setOnClickListener(this);
		btn_Rotate.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_white:
			finish();
			break;
		case R.id.viewphoto_layout:
			Log.e(TAG, "photo view click");
			break;
		case R.id.btn_Info:
			dialogInfo = new Dialog(this);
			dialogInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogInfo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialogInfo.setContentView(R.layout.custion_dialog_info);
			
			tv_tentaptin = (TextView) dialogInfo.findViewById(R.id.tv_tentaptin);
			tv_Tuade = (TextView) dialogInfo.findViewById(R.id.tv_Tuade);
			tv_Kichthuoc= (TextView) dialogInfo.findViewById(R.id.tv_Kichthuoc);
			tv_Time = (TextView) dialogInfo.findViewById(R.id.tv_network);
			tv_Loai = (TextView) dialogInfo.findViewById(R.id.tv_Loai);
			tv_Dinhhuong = (TextView) dialogInfo.findViewById(R.id.tv_Dinhhuong);
			tv_Duongdan = (TextView) dialogInfo.findViewById(R.id.tv_Duongdan);
			btn_info_status = (ImageView) dialogInfo.findViewById(R.id.btn_info_status);
			
			// Must come before setDataInfo, which copies the static fields. In the other order the
			// dialog would show the previous values.
			adapterViewPager.senDataInfo(positionScroll, android.os.Build.MODEL);
			setDataInfo(sizeImage,path,phoneName,nameImage,date,dungLuong);
			
			btn_info_status.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogInfo.dismiss();				
				}
			});
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialogInfo.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
			dialogInfo.show();
			break;
		case R.id.btn_Rotate:
			// toggle rotation and rebind the adapter at the current page
			if (checkRateto == true) {
				adapterViewPager.CheckRotate = 0;
				viewpager.setAdapter(adapterViewPager);
				viewpager.setCurrentItem(positionScroll);
				checkRateto = false;
			} else if (checkRateto == false) {
				adapterViewPager.CheckRotate = 1;
				viewpager.setAdapter(adapterViewPager);
				viewpager.setCurrentItem(positionScroll);
				checkRateto = true;
			}
			break;
		default:
			break;
		}
	}
	
	private Handler createHandler() {
		// Bound to the main looper, so handleMessage runs on the UI thread and may touch the bars
		// whichever thread sent the message.
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					rl_btn_menuBar.setVisibility(View.VISIBLE);
					rl_btn_menuBar_below.setVisibility(View.VISIBLE);
					// The same toggle as the touch handling: a message while the bars are up
					// cancels the pending hide and hides them. Otherwise they are shown and a hide
					// is scheduled.
					if (check == false) {
						if (timer != null) {
							timer.cancel();
							timer.purge();
							timer = null;
						}
						rl_btn_menuBar.setVisibility(View.GONE);
						rl_btn_menuBar_below.setVisibility(View.GONE);
						check = true;
					} else if (check == true) {
						rl_btn_menuBar.setVisibility(View.VISIBLE);
						rl_btn_menuBar_below.setVisibility(View.VISIBLE);
						check = false;
						
						// hide the menu bars again after 3 seconds
						timer = new Timer();
						timer.schedule(new TimerTask() {
							public void run() {
								// The TimerTask runs on the Timer's own thread, so the hide is
								// posted back to the UI thread.
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										rl_btn_menuBar.setVisibility(View.GONE);
										rl_btn_menuBar_below.setVisibility(View.GONE);
										check = true;
									}
								});
								
							}
						}, 3000);
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Each argument goes to one dialog view; for example, dungLuong is shown in tv_Tuade. The
	 * views must already be bound from the current dialog.
	 */
	public void setDataInfo(String sizeImage,String path,String phoneName,String nameImage,String date,String dungLuong){
		tv_Kichthuoc.setText(sizeImage);
		tv_Duongdan.setText(path);
		tv_Loai.setText(phoneName);
		tv_tentaptin.setText(nameImage);
		tv_Time.setText(date);
		tv_Tuade.setText(dungLuong);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ApplicationConstants.setContext(this);
	}

	@Override
	protected void onDestroy() {
		// Re-enables the lock disabled in onCreate before the activity is torn down.
		lock.reenableKeyguard();
		super.onDestroy();
	}
}
