/*
 * Turns the device into a streaming camera. onCreate keeps the window showing over the lock
 * screen, forces sensor rotation and a 15-second screen timeout, and builds the WebRTC renderers
 * and the WebRtcClient. It then hooks up a screen on/off receiver, the LED notification and the
 * audio manager. After that the client drives everything through RTCListener callbacks:
 * onCallReady leads to onRegister or onGetIDSocketSuccess, which start capture through startCam.
 * Status and talk-back callbacks switch the LED blink, the keep-screen-on flag and the local
 * preview layout. onDestroy and the crash handler share the one-shot allowDestroy guard, so the
 * saved settings are restored and resources released once.
 */
package com.synerex.livecam.apk.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.Crashlytics;
import com.synerex.livecam.apk.fragment.InfoCameraFragment;
import com.synerex.livecam.apk.fragment.SettingCamFragment;
import com.synerex.livecam.apk.fragment.SetupCameraFragment;
import com.synerex.livecam.apk.manager.LiveCamAudioManager;
import com.synerex.livecam.apk.util.ApplicationConstants;
import com.synerex.livecam.gp.R;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.webrtc.MediaStream;
import org.webrtc.RendererCommon.ScalingType;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoRendererGui;

/**
 * Acts as the listener for the WebRtcClient it creates, and as the click listener for the five
 * views wired in onCreate.
 */
public class PlayCamActivity extends AppCompatActivity implements WebRtcClient.RTCListener, View.OnClickListener{
    private final static String TAG = PlayCamActivity.class.getCanonicalName();

    //scale view
    public static final int LOCAL_X_CONNECTING = 72;
    /**
     * With LOCAL_X_CONNECTING these describe the renderer's 0-100 percentage space: during
     * talk-back the local preview becomes a 25-by-25 inset starting at 72,72, so it spans 72 to 97
     * on each axis. Otherwise the WAIT values make it fill the whole 100-by-100 area.
     */
    public static final int LOCAL_Y_CONNECTING = 72;
    public static final int LOCAL_WIDTH_CONNECTING = 25;
    public static final int LOCAL_HEIGHT_CONNECTING = 25;
    public static final int LOCAL_X_WAIT_CONNECT = 0;
    public static final int LOCAL_Y_WAIT_CONNECT = 0;
    public static final int LOCAL_WIDTH_WAIT_CONNECT = 100;
    public static final int LOCAL_HEIGHT_WAIT_CONNECT = 100;
    /**
     * The remote renderer always covers the full area and is never moved by update calls here.
     */
    private static final int REMOTE_X = 0;
    private static final int REMOTE_Y = 0;
    private static final int REMOTE_WIDTH = 100;
    private static final int REMOTE_HEIGHT = 100;
    public static final String IDCAMERA_KEY = "ID_CAMERA";
    public static final String PINCODE_KEY = "PINCODE";
    public static final String LIVE_CAM_PREFERENCES = "LiveCam" ;
    /**
     * Read by onCallReady as the identifier to register in camera mode or to look up a socket for
     * otherwise.
     */
    public static String IDCAMERA = "";
    public static String PINCODE = "";

    /**
     * Holds the last preset applied by onQuality; onDestroy and the crash handler reset it to
     * "high", which matches the 1280x720 startCam uses.
     */
    public static String quality = "high";

    //button
    private ImageView btn_cam_back;
    private ImageView btn_cam_info;
    private ImageView btn_cam_settings;
    private ImageView btn_camscreen_rotate;
    private FrameLayout rl_fragment_move;

    //value function
    private int mode = 1;//1 : camera   0 : monitor
    /**
     * True when auto-rotate was off before onCreate forced it on, so teardown turns it back off
     * and the user's setting survives.
     */
    private boolean changeSettingOrientation = false;
    private boolean flashStatus = false;
    /**
     * Set while a queued button animation runs and cleared in onAnimationEnd, so only one scale
     * animation plays at a time across all buttons.
     */
    private boolean mIsAnimating = false;

    //animation button
    private List<Animation> mAnimationBuffer = new ArrayList<Animation>();
    // the view each queued animation was made for
    private List<View> mViewBuffer = new ArrayList<View>();

    //Notification
    private Notification notification;
    private NotificationManager notificationManager;

    //webrtc
    private WebRtcClient client;
    /**
     * Stored by onCallReady and passed to call once registration succeeds.
     */
    private String callId;

    //Room
    private VideoRenderer.Callbacks localRender;
    private VideoRenderer.Callbacks remoteRender;
    private ScalingType scalingType;
    private GLSurfaceView videoView;

    //SweetAlert animation to show connecting
    private SweetAlertDialog pDialog;

    public static Activity playCamActivity = null;

    //Screen lock
    KeyguardManager.KeyguardLock lock;
    /**
     * The lock made from this manager is disabled in onCreate and re-enabled only in the teardown
     * paths.
     */
    KeyguardManager keyguardManager;

    //power manager
    PowerManager pwManager;

    //led notification
    private boolean isLedWaiting = true;

    //screen timeout
    int standTimeOutScreen;

    //sharedPreference
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;

    /**
     * Writes the system-wide accelerometer rotation setting (1 or 0), so it changes rotation for
     * every app, not just this activity; writing system settings needs the matching permission.
     */
    public static void setAutoOrientationEnabled(Context context, boolean enabled) {
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
    }

    /**
     * Created and initialised in onCreate; teardown closes it and sets it to null so a second
     * close cannot happen.
     */
    LiveCamAudioManager audioManager = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //fabric crashlytic
        Fabric.with(this, new Crashlytics());

        // Static reference to this instance, used as a dialog context in onRegister; cleared in
        // onDestroy.
        playCamActivity = this;

        sharedpreferences = getSharedPreferences(LIVE_CAM_PREFERENCES, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        // Must run before setContentView, or the framework rejects the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The progress dialog stays up until onCallReady dismisses it in camera mode or a failure
        // dialog replaces it; reconnects and disconnects show it again.
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText("Connecting");
        pDialog.show();

        //check setting orientation
        if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0)
            changeSettingOrientation = true;
        else
            changeSettingOrientation = false;
        // Rotation is forced on only after the previous state was recorded above.
        setAutoOrientationEnabled(this, true);

        //orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        //full screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // Hides the status bar as well; the window flags above also let the activity appear over
        // the keyguard and wake the screen.
        View rootView = getWindow().getDecorView();
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        //disable keyguard
        keyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
        // Holding this lock keeps the keyguard away while the activity lives; teardown re-enables it.
        lock = keyguardManager.newKeyguardLock(KEYGUARD_SERVICE);
        lock.disableKeyguard();

        //set standard timeout
        standTimeOutScreen = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
        Log.e(TAG,""+standTimeOutScreen);
        // The old timeout (or -1 if it could not be read) is written back at teardown; 15000 ms
        // gives a 15-second screen timeout while streaming.
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);

        //content view
        setContentView(R.layout.play_camera_activity);

        pwManager = (PowerManager) getSystemService(POWER_SERVICE);

        //init objects
        btn_cam_info = (ImageView) findViewById(R.id.btn_cam_info);
        btn_cam_back = (ImageView) findViewById(R.id.btn_cam_close);
        btn_cam_settings = (ImageView) findViewById(R.id.btn_cam_settings);
        videoView = (GLSurfaceView) findViewById(R.id.glview_call);
        btn_camscreen_rotate = (ImageView) findViewById(R.id.btn_camscreen_rotate);

        //set on touch
        btn_cam_settings.setOnTouchListener(new View.OnTouchListener() {
            // Pressing shrinks the button to 85% over 200 ms, and release or cancel grows it back
            // over 100 ms; the same pattern is used for the info and close buttons. Returning
            // false leaves the event unconsumed, so onClick still fires.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    generateAnimation(1.0f, 0.85f, btn_cam_settings, 200);
                    triggerNextAnimation(btn_cam_settings);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    generateAnimation(0.85f, 1.0f, btn_cam_settings, 100);
                    triggerNextAnimation(btn_cam_settings);
                }
                return false;
            }
        });

        btn_cam_info.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    generateAnimation(1.0f, 0.85f, btn_cam_info, 200);
                    triggerNextAnimation(btn_cam_info);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    generateAnimation(0.85f, 1.0f, btn_cam_info, 100);
                    triggerNextAnimation(btn_cam_info);
                }
                return false;
            }
        });

        btn_cam_back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    generateAnimation(1.0f, 0.85f, btn_cam_back, 200);
                    triggerNextAnimation(btn_cam_back);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    generateAnimation(0.85f, 1.0f, btn_cam_back, 100);
                    triggerNextAnimation(btn_cam_back);
                }
                return false;
            }
        });

        rl_fragment_move = (FrameLayout) findViewById(R.id.rl_fragment_move);
        // Making the fragment container clickable means taps on it are consumed there; onClick's
        // default branch ignores them.
        rl_fragment_move.setOnClickListener(this);
        btn_cam_settings.setOnClickListener(this);
        btn_cam_back.setOnClickListener(this);
        btn_camscreen_rotate.setOnClickListener(this);
        btn_cam_info.setOnClickListener(this);

        //WebRTC
        VideoRendererGui.setView(videoView, new Runnable() {
            @Override
            public void run() {
            }
        });
        scalingType = ScalingType.SCALE_ASPECT_FILL;

        // The remote view keeps its aspect ratio inside the full area, while the local preview is
        // cropped to fill it until talk-back shrinks it.
        remoteRender = VideoRendererGui.create(REMOTE_X, REMOTE_Y, REMOTE_WIDTH, REMOTE_HEIGHT, ScalingType.SCALE_ASPECT_FIT, false);
        localRender = VideoRendererGui.create(LOCAL_X_WAIT_CONNECT, LOCAL_Y_WAIT_CONNECT, LOCAL_WIDTH_WAIT_CONNECT, LOCAL_HEIGHT_WAIT_CONNECT, scalingType, false);

        // The client reports back through this activity's listener methods; those that touch views
        // wrap the work in runOnUiThread.
        client = new WebRtcClient(this, mode);

        //intent filter screen on/off
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

        // Stops the video source while the screen is off and starts it again when the screen turns
        // on; teardown unregisters it.
        brReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //stop the video source while the screen is off
                if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
                {
                    Log.e("PlayCamActivity.java", "android.intent.action.SCREEN_OFF");
                    client.stopVideoSource();

                }
                else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON))
                {
                    Log.e("PlayCamActivity.java", "android.intent.action.SCREEN_ON");
                    client.startVideoSource();
                }
            }
        };

        // registering receiver
        registerReceiver(brReceiver, intentFilter);
        // Posts the waiting-state LED notification; isLedWaiting starts true to match it.
        initLedNotification();

        audioManager = LiveCamAudioManager.create(this, new Runnable() {
            @Override
            public void run() {
            }
        });
        Log.e("PlayCam", "Initializing the audio manager...");
        audioManager.init();

        // Installed on the thread running onCreate. On a crash it starts a new thread that briefly
        // wakes the screen, runs the same cleanup as onDestroy if that has not happened yet, and
        // then kills the process.
        Thread.currentThread().setUncaughtExceptionHandler(
                new Thread.UncaughtExceptionHandler() {

                    @Override
                    public void uncaughtException(Thread t, final Throwable e) {
                        //clean up and kill the process
                        new Thread()
                        {
                            public void run() {
                                // Gives this new thread a Looper so code that expects one can run
                                // on it.
                                Looper.prepare();

                                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                                @SuppressWarnings("deprecation")
                                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                                        | PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
                                // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is
                                // acquired, so releasing it right away still leaves a wake-up
                                // behind; the callbacks below use the same pattern.
                                wl.acquire();
                                wl.release();

                                Log.e("crash", "crash");
                                // allowDestroy is shared with onDestroy, so whichever path runs
                                // first does the cleanup and the other skips it.
                                if (allowDestroy == true) {
                                    quality = "high";
                                    allowDestroy = false;
                                    Log.e("on destroy", "on destroy");
                                    notificationManager.cancel(0);
                                    unregisterReceiver(PlayCamActivity.this.brReceiver);
                                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, standTimeOutScreen);
                                    if (changeSettingOrientation == true)
                                        setAutoOrientationEnabled(getApplication(), false);
                                    client.exit();
                                    lock.reenableKeyguard();
                                    VideoRendererGui.dispose();
                                    if (audioManager != null) {
                                        audioManager.close();
                                        audioManager = null;
                                    }
                                }

                                // Ends the whole app process once cleanup has been attempted.
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(10);
                                Log.e("crash finish", "crash finish");
                                Looper.loop();
                            }
                        }.start();
                    }
                });
    }


    public  void turnOnScreen()
    {
    }

    public  void turnOffScreen()
    {
    }


    @Override
    public void onPause() {
        Log.e("on pause", "on pause");
        super.onPause();
        // The GL surface must be paused and resumed together with the activity.
        videoView.onPause();
    }

    @Override
    public void onResume() {
        Log.e("on resume","on resume");
        super.onResume();
        ApplicationConstants.setContext(this);

        videoView.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Created in onCreate and unregistered in whichever teardown path runs first.
     */
    BroadcastReceiver brReceiver;


    /**
     * One-shot guard: the first teardown clears it, so settings are restored and resources
     * released only once.
     */
    boolean allowDestroy = true;
    /**
     * Cleared when the user confirms exit from the close button or from back.
     */
    public boolean allowRestart = true;
    @Override
    protected void onDestroy() {
        // Runs even when the guard is already cleared.
        quality = "high";
        if (allowDestroy == true) {
            allowDestroy = false;
            Log.e("on destroy", "on destroy");
            // Removes the LED notification posted under id 0.
            notificationManager.cancel(0);
            super.onDestroy();
            unregisterReceiver(PlayCamActivity.this.brReceiver);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, standTimeOutScreen);
            if (changeSettingOrientation == true)
                setAutoOrientationEnabled(this, false);
            client.exit();
            lock.reenableKeyguard();
            // Clears the static reference only if it still points at this instance.
            if (playCamActivity == this)
                playCamActivity = null;
            VideoRendererGui.dispose();
            if (audioManager != null) {
                audioManager.close();
                audioManager = null;
            }
        }
    }


    /**
     * In camera mode (1) this dismisses the progress dialog and registers IDCAMERA, and the result
     * comes back in onRegister. In any other mode it requests a socket ID, which comes back in
     * onGetIDSocketSuccess.
     */
    @Override
    public void onCallReady(String callId) {
        this.callId = callId;

        if (mode == 1) //camera
        {
            pDialog.dismiss();

            try {
                if (IDCAMERA != null && client != null)
                    client.registerMessage(IDCAMERA);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else //monitor
        {
            try {
                client.getIDSocket(IDCAMERA);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends an "init" message to the given socket ID, then starts capture.
     */
    public void answer(String callerId) throws JSONException {
        client.sendMessage(callerId, "init", null);
        startCam();
    }

    /**
     * The callId argument is not used; it just starts capture.
     */
    public void call(String callId) {
        startCam();
    }

    /**
     * Opens the front camera at 1280x720, the same size as onQuality's "high" preset. Both
     * renderers are attached before start is called.
     */
    public void startCam() {
        client.setCamera("front", "1280", "720",
                localRender, remoteRender);
        client.start(SetupCameraFragment.CAMERA_NAME, true);
    }

    /**
     * Statuses are matched as exact strings, and any other value is ignored. "NEW CONNECT" wakes
     * the screen, switches the LED to the connected blink and shows a toast. "Fail" replaces the
     * progress dialog with an error dialog whose cancel button finishes with result 2. "WAITING"
     * restores the waiting LED, and "try reconnect" shows the progress dialog again.
     */
    @Override
    public void onStatusChanged(final String newStatus) {
        if (newStatus.equals("NEW CONNECT")) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            @SuppressWarnings("deprecation")
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
            wl.acquire();
            wl.release();
            LedNotificationConnect();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "New Client", Toast.LENGTH_SHORT).show();
                }
            });

        } else if (newStatus.equals("Fail")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final SweetAlertDialog dialogError = new SweetAlertDialog(PlayCamActivity.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.dismiss();
                    dialogError.showCancelButton(true);
                    dialogError.showConfirmButton(false);
                    dialogError.show();
                    dialogError.setTitleText("No connect to server");
                    dialogError.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            dialogError.dismiss();
                            setResult(2);
                            finish();
                        }
                    });
                }
            });
        } else if (newStatus.equals("WAITING")) {
            LedNotificationWaiting();
        } else if (newStatus.equals("try reconnect")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pDialog.show();
                }
            });
        }
    }

    /**
     * Wakes the screen and shows the connecting dialog again until the client reconnects.
     */
    @Override
    public void onDisconnect() {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        @SuppressWarnings("deprecation")
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
        wl.acquire();
        wl.release();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pDialog.show();
            }
        });
    }

    @Override
    public void onLocalStream(MediaStream localStream) {
    }

    @Override
    public void onAddRemoteStream(MediaStream remoteStream, int endPoint) {
    }

    @Override
    public void onRemoveRemoteStream(MediaStream remoteStream, int endPoint) {
    }

    @Override
    public void Authentication(boolean status) {

    }

    /**
     * Finishing leads to onDestroy, which does the guarded cleanup.
     */
    @Override
    public void onFinshActivity() {
        finish();
    }


    /**
     * Wakes the screen, keeps it on while talk-back lasts, and shrinks the local preview to the
     * 25% corner inset at 72,72.
     */
    @Override
    public void OnTalkBack() {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        @SuppressWarnings("deprecation")
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
        wl.acquire();
        wl.release();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Adds the flag only if it is not already set.
                if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) !=
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
        VideoRendererGui.update(localRender, LOCAL_X_CONNECTING, LOCAL_Y_CONNECTING, LOCAL_WIDTH_CONNECTING, LOCAL_HEIGHT_CONNECTING, ScalingType.SCALE_ASPECT_FIT, false);
    }

    /**
     * Undoes OnTalkBack: the screen may time out again and the local preview returns to filling
     * the whole area.
     */
    @Override
    public void OffTalkBack() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) ==
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
        VideoRendererGui.update(localRender, LOCAL_X_WAIT_CONNECT, LOCAL_Y_WAIT_CONNECT, LOCAL_WIDTH_WAIT_CONNECT, LOCAL_HEIGHT_WAIT_CONNECT,
                ScalingType.SCALE_ASPECT_FILL, false);
    }

    /**
     * Maps a preset name to a capture size and restarts the video source so the size takes effect.
     * For example, "medium" sets 640x480, restarts the source and records "medium". An unknown
     * name changes nothing, including the stored preset.
     */
    @Override
    public void onQuality(String quality) {
        switch (quality) {
            case "low":
                client.setQuality(320, 240);
                client.restartVideoSource();
                PlayCamActivity.quality = "low";
                break;
            case "medium":
                client.setQuality(640, 480);
                client.restartVideoSource();
                PlayCamActivity.quality = "medium";
                break;
            case "high":
                client.setQuality(1280, 720);
                PlayCamActivity.quality = "high";
                client.restartVideoSource();
                break;
            case "best":
                client.setQuality(1920, 1080);
                PlayCamActivity.quality = "best";
                client.restartVideoSource();
                break;
            default:
                break;
        }
    }

    /**
     * On success it starts capture through call. On failure it shows a warning dialog, built on
     * the static activity reference, whose confirm button finishes with result 2.
     */
    @Override
    public void onRegister(Boolean status) {
        if (status)
            call(callId);
        else {
            Log.e(TAG, "not register");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new SweetAlertDialog(playCamActivity, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Please run camera again!")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    setResult(2);
                                    finish();
                                }
                            })
                            .show();
                }
            });
        }
    }

    /**
     * The looked-up socket ID becomes the target of answer, which sends "init" and starts capture.
     */
    @Override
    public void onGetIDSocketSuccess(String idSocket) {
        Log.e("on get id socket succed", idSocket);
        try {
            answer(idSocket);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The close button asks for confirmation before finishing with result 2. Settings and info
     * open fragments, and rotate switches cameras.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //button
            case R.id.btn_cam_close: {
                final SweetAlertDialog dialogExit = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                dialogExit.showCancelButton(true);
                dialogExit.showConfirmButton(true);
                dialogExit.setTitleText("Exit Camera mode ?").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        dialogExit.dismiss();
                        allowRestart = false;
                        setResult(2);
                        finish();
                    }
                });
                dialogExit.setHeadingText("Exit");
                dialogExit.show();

                break;
            }
            // Replaces whatever fragment is in the container and adds it to the back stack, so
            // onBackPressed pops it instead of asking to exit.
            case R.id.btn_cam_settings: {

                Fragment fragment = new SettingCamFragment();
                FragmentTransaction fragmentTransaction =
                        getSupportFragmentManager().beginTransaction().replace(R.id.rl_fragment_move, fragment);

                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();


                break;
            }
            case R.id.btn_cam_info: {
                Fragment fragment = new InfoCameraFragment();
                FragmentTransaction fragmentTransaction =
                        getSupportFragmentManager().beginTransaction().replace(R.id.rl_fragment_move, fragment);

                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            }
            // Switches between cameras inside the client without restarting the activity.
            case R.id.btn_camscreen_rotate:
                client.switchCamera();
                break;
            default:
                break;

        }
    }

    /**
     * With no fragment on the back stack, back asks for confirmation before finishing with result
     * 2. Otherwise it only pops the top fragment, so one press closes the settings or info panel.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            final SweetAlertDialog dialogExit = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            dialogExit.showCancelButton(true);
            dialogExit.showConfirmButton(true);
            dialogExit.setTitleText("Exit Camera mode ?");
            dialogExit.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    dialogExit.dismiss();
                    allowRestart = false;
                    setResult(2);
                    finish();
                }
            });
            dialogExit.setHeadingText("Exit");
            dialogExit.show();
        } else {
            getSupportFragmentManager().popBackStack();

        }
    }


    private void testNotification() {
    }

    /**
     * Posts notification id 0 with lights: 2000 ms on and 0 ms off, so the light has no off phase,
     * which marks the waiting state. Later pattern changes reuse this Notification object.
     */
    private void initLedNotification() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notification = new Notification();
        notification.flags = Notification.FLAG_SHOW_LIGHTS;
        notification.ledARGB = 0xFFFFFFFF;
        notification.ledOnMS = 2000; //Set led blink
        notification.ledOffMS = 0; //Set led blink
        notificationManager.notify(0, notification);
    }

    /**
     * Acts only when the connected pattern is showing. The notification is cancelled and posted
     * again so the device picks up the changed light timing.
     */
    private void LedNotificationWaiting() {
        if (isLedWaiting == false) {
            isLedWaiting = true;
            notificationManager.cancel(0);
            notification.ledARGB = 0xFFFFFFFF;
            notification.ledOnMS = 2000; //Set led blink
            notification.ledOffMS = 0; //Set led blink
            notificationManager.notify(0, notification);
        }
    }

    /**
     * Switches to 500 ms on and 500 ms off, a one-second blink cycle, and acts only once per
     * change from waiting.
     */
    private void LedNotificationConnect() {
        if (isLedWaiting == true) {
            notificationManager.cancel(0);
            notification.ledARGB = 0xFFFFFFFF;
            notification.ledOnMS = 500; //Set led blink
            notification.ledOffMS = 500; //Set led blink
            notificationManager.notify(0, notification);
            isLedWaiting = false;
        }
    }


    /**
     * Queues a scale animation around the view's centre together with its view, but does not start
     * it. fillAfter keeps the final scale, so a pressed button stays at 85% until the release
     * animation runs. Each end starts the next queued one.
     */
    private void generateAnimation(float from, float to, final View v, int duration) {

        ScaleAnimation scaleAnimation = new ScaleAnimation(from, to, from, to, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(duration);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIsAnimating = false;
                // When one animation finishes, the next one queued is started on its own view.
                triggerNextAnimation(v);
            }
        });
        mAnimationBuffer.add(scaleAnimation);
        mViewBuffer.add(v);
    }

    /**
     * Starts the oldest queued animation, and only if none is running. It plays on the view stored
     * with it in mViewBuffer, not on v, and the two lists are removed from in step so they stay
     * aligned.
     */
    private void triggerNextAnimation(View v) {
        if (mAnimationBuffer.size() > 0 && !mIsAnimating) {
            mIsAnimating = true;

            Animation currAnimation = mAnimationBuffer.get(0);
            mAnimationBuffer.remove(0);
            mViewBuffer.remove(0).startAnimation(currAnimation);
        }
    }
}
