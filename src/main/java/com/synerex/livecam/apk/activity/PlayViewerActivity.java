package com.synerex.livecam.apk.activity;

import android.support.v7.app.AppCompatActivity;

// SKELETON (issue 4): compiles only.
public class PlayViewerActivity extends AppCompatActivity {
    public static String IDCAMERA = "";
    public static String PINCODE = "";
}
