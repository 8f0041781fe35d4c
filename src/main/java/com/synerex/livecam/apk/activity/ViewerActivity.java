/*
 * Drives the viewer screen: it wakes the device, lifts the keyguard, restores camera identity,
 * PIN, camera name and server addresses from the "LiveCam" preferences into static fields of other
 * classes, adds a ViewerFragment, and fetches a JSON config in the background. When the fetched
 * text equals the cached config, only the app version is compared and an update dialog may appear.
 * Otherwise the text is cached, changed server addresses are applied and persisted, and the
 * config's message is shown as an HTML dialog. onResume publishes this activity as the shared
 * context the dialogs use, and onDestroy clears isRunning so a late response is ignored.
 */
package com.synerex.livecam.apk.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.synerex.livecam.apk.fragment.SetupCameraFragment;
import com.synerex.livecam.apk.fragment.ViewerFragment;
import com.synerex.livecam.apk.util.ApplicationConstants;
import com.synerex.livecam.gp.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewerActivity extends AppCompatActivity {

    /**
     * Preference key under which the last raw config response is stored.
     */
    public static String KEY_CONFIG = "config";
    /**
     * Last known raw config text, loaded in onCreate and compared with each fresh response to
     * decide whether anything changed.
     */
    public static String CONFIG = "";
    private static final String TAG = ViewerActivity.class.getCanonicalName();

    KeyguardManager keyguardManager;
    KeyguardManager.KeyguardLock lock;
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    /**
     * Set in onCreate and cleared in onDestroy; onPostExecute checks it so a response arriving
     * after destruction shows no dialog and writes nothing.
     */
    boolean isRunning = false;

    /**
     * versionName of the installed package, compared as a plain string with the version the server
     * reports.
     */
    String version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isRunning = true;
        // Lets the window appear over the lock screen and turn the display on, alongside disabling
        // the keyguard below.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        keyguardManager =(KeyguardManager)getSystemService(KEYGUARD_SERVICE);
        // The lock is kept in a field because onDestroy must re-enable the same keyguard lock.
        lock = keyguardManager.newKeyguardLock(KEYGUARD_SERVICE);
        lock.disableKeyguard();
        setContentView(R.layout.activity_viewer);


        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        version = info.versionName;

        // Each stored value falls back to an empty string, or, for the three servers, to the
        // bundled string resources when nothing was saved yet.
        sharedpreferences = getSharedPreferences("LiveCam", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        PlayCamActivity.IDCAMERA = sharedpreferences.getString("ID_CAMERA","");
        PlayCamActivity.PINCODE = sharedpreferences.getString("PINCODE","");
        CONFIG = sharedpreferences.getString(KEY_CONFIG,"");

        SetupCameraFragment.CAMERA_NAME = sharedpreferences.getString(SetupCameraFragment.CAMERA_NAME_KEY,"");

        ApplicationConstants.MAIN_SERVER = sharedpreferences.getString("main_server",getResources().getString(R.string.main_server));
        ApplicationConstants.STUN_SERVER = sharedpreferences.getString("stun_server",getResources().getString(R.string.stun_server));
        ApplicationConstants.TURN_SERVER = sharedpreferences.getString("turn_server",getResources().getString(R.string.tunrn_server));

        Log.e(TAG,ApplicationConstants.MAIN_SERVER);


        // Only a fresh start adds the fragment; after recreation the fragment manager restores the
        // existing one, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            ViewerFragment newFragment = new ViewerFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.rl_fragment_move, newFragment).commit();

        }


        // The download runs in doInBackground off the main thread; onPostExecute runs on the main
        // thread, so it may show dialogs.
        new AsyncTask<Void,Void,String>(){

            @Override
            protected String doInBackground(Void... params) {
                String respone = "";
                try {
                    // An IOException leaves the empty string, which onPostExecute treats as no
                    // response.
                    respone = getResponseText("http://config.example/config/get_livecam_config.php?app_id=com.synerex.livecam.gp&version=1.0/");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return respone;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                // An empty string means a failed request or a non-200 status, so nothing is
                // parsed.
                if(isRunning && s.length() != 0){
                    try {
                        JSONObject jsonObj = new JSONObject(s);

                        // Reading "config.message" first means a response lacking either key jumps
                        // to the outer catch before anything is cached.
                        String message=jsonObj.getJSONObject("config").getString("message");
                        Log.e(TAG,"message:"+message);

                        // Unchanged config only triggers a version check; for example installed
                        // "1.0" against server "1.1" differ, so a dialog offers to open UpdateUrl.
                        if(s.equals(CONFIG)){
                            String versionServer=jsonObj.getJSONObject("config").getString("version");
                            if(!version.equals(versionServer)){
                                // Uses the context stored in onResume, which is this activity
                                // while it is in the foreground.
                                final SweetAlertDialog dialog = new SweetAlertDialog(ApplicationConstants.getContext(), SweetAlertDialog.NORMAL_TYPE);
                                final String updateUrl = jsonObj.getJSONObject("config").getString("UpdateUrl");
                                Log.e(TAG,"updateUrl:"+updateUrl);
                                dialog.showCancelButton(true);
                                dialog.showConfirmButton(true);
                                dialog.setTitleText("LiveCam version "+ jsonObj.getJSONObject("config").getString("version") +" available!")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                // Confirm opens the update URL in a browser; the
                                                // cancel button only closes the dialog.
                                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
                                                startActivity(browserIntent);
                                                dialog.dismiss();
                                            }
                                        });
                                dialog.setHeadingText("New update found");
                                dialog.setCancelText("Dismiss");
                                dialog.setConfirmText("Update");
                                dialog.show();
                            }

                        }else{

                            // The raw text is cached before the servers are applied, so the next
                            // launch compares against it and takes the unchanged branch.
                            editor.putString(KEY_CONFIG,s);
                            CONFIG = s;
                            editor.commit();

                            String mainserver=jsonObj.getJSONObject("config").getString("main_server");
                            Log.e(TAG,"main_server"+mainserver);
                            // main_server is replaced only when non-empty and different, whereas
                            // turn and stun below are replaced whenever they differ.
                            if(mainserver != null && mainserver.length() > 0 && !mainserver.equals(ApplicationConstants.MAIN_SERVER) ){
                                ApplicationConstants.MAIN_SERVER = mainserver;
                                editor.putString("main_server",ApplicationConstants.MAIN_SERVER);
                                editor.commit();
                            }

                            String turnserver=jsonObj.getJSONObject("config").getString("turn_server");
                            Log.e(TAG,"turn_server"+turnserver);
                            if(!turnserver.equals(ApplicationConstants.TURN_SERVER) ){
                                ApplicationConstants.TURN_SERVER = turnserver;
                                editor.putString("turn_server",ApplicationConstants.TURN_SERVER);
                                editor.commit();
                            }

                            String stunserver=jsonObj.getJSONObject("config").getString("stun_server");
                            Log.e(TAG,"stun_server"+stunserver);
                            if(!stunserver.equals(ApplicationConstants.STUN_SERVER) ){
                                ApplicationConstants.STUN_SERVER = stunserver;
                                editor.putString("stun_server",ApplicationConstants.STUN_SERVER);
                                editor.commit();
                            }

                            try {

                                // The "message" field is itself a JSON string holding "title",
                                // "text" and a "button" object with "link" and "title"; if it does
                                // not parse, the inner catch logs it, and the server changes stay
                                // saved.
                                JSONObject jsonObj2 = new JSONObject(jsonObj.getJSONObject("config").getString("message"));
                                final SweetAlertDialog dialog = new SweetAlertDialog(ApplicationConstants.getContext(),
                                        SweetAlertDialog.WEB_VIEW_TYPE);
                                final String updateUrl = jsonObj.getJSONObject("config").getString("UpdateUrl");
                                final String main_server = jsonObj.getJSONObject("config").getString("main_server");
                                Log.e(TAG,"updateUrl:"+updateUrl);
                                Log.e(TAG,"main_server"+main_server);

                                final String url = jsonObj2.getJSONObject("button").getString("link");
                                final String textButton = jsonObj2.getJSONObject("button").getString("title");

                                dialog.show();
                                // Renders the message's "text" field as HTML; the transparent
                                // background lets the dialog's own colour show through.
                                dialog.getWebView().loadData(jsonObj2.getString("text"), "text/html", "UTF-8");
                                dialog.getWebView().setBackgroundColor(Color.TRANSPARENT);


                                dialog.setHeadingText(jsonObj2.getString("title"));



                                dialog.setCancelText("Dismiss");

                                // An empty button title hides the confirm button; otherwise
                                // confirm opens the button link.
                                if(textButton.length() > 0){
                                    dialog.showConfirmButton(true);
                                    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                            startActivity(browserIntent);
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.setConfirmText(textButton);
                                }else{
                                    dialog.showConfirmButton(false);
                                }

                            } catch (JSONException ex) {
                                Log.e(TAG,"exception message");

                                ex.printStackTrace();

                            }
                        }

                    } catch (JSONException e) {
                        Log.e(TAG,"exception");
                        e.printStackTrace();
                    }



                }
            }

        }.execute();
    }

    /**
     * Replaces whatever fragment is in the container and records it on the back stack, so Back
     * returns to the previous fragment.
     */
    public void reFragment(Fragment fragmentAfter) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction().replace(R.id.rl_fragment_move, fragmentAfter);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    @Override
    protected void onDestroy() {
        isRunning = false;
        // Undoes the disableKeyguard call made in onCreate.
        lock.reenableKeyguard();
        super.onDestroy();
    }


    /**
     * Performs a GET and reads the body only on status 200, yielding "" for any other status.
     * readLine strips line breaks, so a body of "{" and "}" on two lines comes back as "{}".
     */
    private String getResponseText(String stringUrl) throws IOException {
        StringBuilder response  = new StringBuilder();
        URL url = new URL(stringUrl);
        HttpURLConnection httpconn = (HttpURLConnection)url.openConnection();
        if (httpconn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            Log.e(TAG,"respone OK");
            BufferedReader input = new BufferedReader(new InputStreamReader(httpconn.getInputStream()), 8192);
            String strLine = null;
            while ((strLine = input.readLine()) != null) {
                response.append(strLine);
            }
            input.close();
        }
        httpconn.disconnect();
        return response.toString();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Publishes this activity as the shared context that dialogs built in onPostExecute are
        // attached to.
        ApplicationConstants.setContext(ViewerActivity.this);
    }
}
