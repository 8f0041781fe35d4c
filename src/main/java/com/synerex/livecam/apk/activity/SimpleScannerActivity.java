/*
 * Runs a camera QR scanner and turns a scanned code into a stored camera entry. A code is read
 * first as JSON with id, pincode and optional name, and otherwise as text with IDCAMERA:, PINCODE:
 * and NAME: tokens. A pair with an 8-character id and a 4-character pincode is saved as a Phone in
 * DataBase, and the activity finishes with ADD_SUCCESS_DEVICE. The camera follows onResume and
 * onPause, and each result re-arms the preview 2 seconds later.
 */
package com.synerex.livecam.apk.activity;

import android.app.KeyguardManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.zxing.Result;
import com.synerex.livecam.apk.QRcode.ZXingScannerView;
import com.synerex.livecam.apk.database.DataBase;
import com.synerex.livecam.apk.fragment.AddNewDeviceFragment;
import com.synerex.livecam.apk.object.Phone;
import com.synerex.livecam.apk.util.ApplicationConstants;
import com.synerex.livecam.gp.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleScannerActivity extends BaseScannerActivity implements ZXingScannerView.ResultHandler {
	private static final String TAG = SimpleScannerActivity.class.getCanonicalName();
	private ZXingScannerView mScannerView;
	/**
	 * Constructed at field initialisation with this activity as its context, before onCreate runs.
	 */
	DataBase db = new DataBase(this);

	KeyguardManager keyguardManager;
	KeyguardManager.KeyguardLock lock;
	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		lock = keyguardManager.newKeyguardLock("keyguard");
		lock.disableKeyguard();

		setContentView(R.layout.activity_simple_scanner);

		setupToolbar();

		ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);
		mScannerView = new ZXingScannerView(this);
		contentFrame.addView(mScannerView);
	}

	@Override
	public void onResume() {
		super.onResume();
		ApplicationConstants.setContext(this);
		// The result handler is attached on every resume, before the camera starts, so each scan
		// reaches handleResult.
		mScannerView.setResultHandler(this);
		mScannerView.startCamera();
	}

	@Override
	public void onPause() {
		super.onPause();
		mScannerView.stopCamera();
	}

	@Override
	public void onDestroy() {
		lock.reenableKeyguard();
		super.onDestroy();
	}

	@Override
	public void handleResult(Result rawResult) {
		String idcam = "";
		String pincode = "";
		String name = "";
		String text = rawResult.getText();
		try {
			JSONObject json = new JSONObject(text);
			// getString throws when a key is missing, so JSON lacking id or pincode falls into the
			// text parsing below.
			idcam = json.getString("id");
			pincode = json.getString("pincode");
			// Gives null when the key is absent, and the save step then replaces it with "cam".
			name = json.optString("name", null);
		} catch (JSONException e) {
			// Not JSON: InfoCameraFragment's text form, each match starting with its key and colon.
			idcam = getIDCAMERA(text);
			pincode = getPINCODE(text);
			name = getName(text);
			if (idcam != null && pincode != null) {
				// Strips the prefix, so "IDCAMERA:12345678" becomes "12345678". The prefix is
				// stripped only when both tokens were found.
				idcam = idcam.substring("IDCAMERA:".length());
				pincode = pincode.substring("PINCODE:".length());
			}
			if (name != null) {
				// NAME:.* stops at a line break, so "NAME:Door\nX" yields "Door".
				name = name.substring("NAME:".length());
			}
		}
			if (idcam != null && pincode != null) {
				// The text regexes already force 8 and 4 digits, but JSON values are not checked,
				// so this gate applies to them. A non-null pair of the wrong length is neither
				// saved nor reported.
				if((idcam.length()==8)&&(pincode.length()==4)){
					if (name == null) {
						name = "cam";
					}
					db.addPhones(new Phone(name, pincode, idcam));
					Log.e(TAG, "IDCAMERA:NAME  "+idcam+":"+name);
					setResult(AddNewDeviceFragment.ADD_SUCCESS_DEVICE);
					// The database is closed before finish, since the activity is ending after a
					// successful save.
					db.close();
					finish();
				}
			} else {
				Toast.makeText(this, "NOT VALIDED", Toast.LENGTH_SHORT).show();
			}
		// restart scanning after 2 seconds
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				mScannerView.resumeCameraPreview(SimpleScannerActivity.this);
			}
		}, 2000);
	}

	/**
	 * find() returns the first match anywhere in the text. \d{8} takes the first 8 digits of a
	 * longer run, so "IDCAMERA:123456789" gives "IDCAMERA:12345678".
	 */
	private String getIDCAMERA(String str) {
		String PATTERN = "IDCAMERA:\\d{8}";
		Pattern pattern = Pattern.compile(PATTERN);
		Matcher matcher = pattern.matcher(str);
		if (matcher.find()) {
			return matcher.group();
		} else {
			return null;
		}

	}

	/**
	 * Takes the first 4 digits after the key, so "PINCODE:12345" gives "PINCODE:1234".
	 */
	private String getPINCODE(String str) {
		String PATTERN = "PINCODE:\\d{4}";
		Pattern pattern = Pattern.compile(PATTERN);
		Matcher matcher = pattern.matcher(str);
		if (matcher.find()) {
			return matcher.group();
		} else {
			return null;
		}
	}

	private String getName(String str) {
		String PATTERN = "NAME:.*";
		Pattern pattern = Pattern.compile(PATTERN);
		Matcher matcher = pattern.matcher(str);
		if (matcher.find()) {
			return matcher.group();
		} else {
			return null;
		}
	}

}
