/*
 * Shows a menu with four rows (rate, feedback, more apps, about) and handles taps on them. When
 * the view is created, it reads the market link from the JSON text in ViewerActivity.CONFIG and
 * the installed version name from the package manager. onClick relies on those two fields. The
 * rate and more-apps rows both open the same market link, feedback builds an email whose subject
 * carries the version, and about shows a dialog with the version.
 */
package com.synerex.livecam.apk.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synerex.livecam.apk.activity.ViewerActivity;
import com.synerex.livecam.gp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreFragment extends Fragment implements View.OnClickListener {
    RelativeLayout rate;
    RelativeLayout feedback;
    RelativeLayout moreApp;
    RelativeLayout about;
    /**
     * Market link taken from config.market in onViewCreated; if parsing fails it keeps its initial
     * value, and that is what both link rows then open.
     */
    String market = "";
    /**
     * Version name of the installed package, filled in onViewCreated and placed in the feedback
     * subject.
     */
    String version = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.more_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        rate = (RelativeLayout) view.findViewById(R.id.ll_Rete_us);
        feedback = (RelativeLayout) view.findViewById(R.id.ll_Feedback);
        moreApp = (RelativeLayout) view.findViewById(R.id.ll_More_app);
        about = (RelativeLayout) view.findViewById(R.id.ll_about);


        //listener
        about.setOnClickListener(this);
        rate.setOnClickListener(this);
        feedback.setOnClickListener(this);
        moreApp.setOnClickListener(this);


        //lay market
        try {
            // Expects CONFIG shaped like {"config":{"market":...}}; malformed text or a missing
            // key throws JSONException, which is logged and leaves market unchanged.
            JSONObject jsonObj = new JSONObject(ViewerActivity.CONFIG);
            market = jsonObj.getJSONObject("config").getString("market");
            Log.e("market", market);
        } catch (JSONException e) {
            Log.e("exception", "exception");
            e.printStackTrace();
        }
        // Looks up this app's own package with no flags, only to read its versionName.
        PackageManager manager = getContext().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version = info.versionName;


    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_Rete_us:
                // Same target as the more-apps row: the market URI is handed to whichever app
                // handles ACTION_VIEW for it.
                Intent browserIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(market));
                startActivity(browserIntent2);
                break;
            case R.id.ll_Feedback:
                // ACTION_SEND with a text type, wrapped in a chooser so the user picks the mail
                // app; recipient, subject and an opening line for the body travel as extras.
                Intent Email = new Intent(Intent.ACTION_SEND);
                Email.setType("text/email");
                Email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@company.example"});
                // For example, with versionName "1.2" the subject ends in "Feedback of version
                // 1.2".
                Email.putExtra(Intent.EXTRA_SUBJECT, "[LiveCam for Android] Feedback of version " + version);
                Email.putExtra(Intent.EXTRA_TEXT, "Dear Support Team,\r\n");
                startActivity(Intent.createChooser(Email, "Send Feedback:"));
                break;
            case R.id.ll_More_app:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(market));
                startActivity(browserIntent);
                break;
            // Reads the version again from the package manager rather than using the field; inside
            // this case the local TextView named version hides that field.
            case R.id.ll_about:
                Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.about);
                dialog.setCancelable(true);
                TextView appName = (TextView) dialog.findViewById(R.id.tv_app_name);
                TextView version = (TextView) dialog.findViewById(R.id.tv_version);
                PackageManager manager = getContext().getPackageManager();
                PackageInfo info = null;
                try {
                    info = manager.getPackageInfo(
                            getContext().getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                version.setText("Version " + info.versionName);
                dialog.show();
                break;

        }

    }
}
