package com.synerex.livecam.apk.activity;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.synerex.livecam.gp.R;

/**
 * Base of the QR scanner screen: its toolbar is the action bar, with an up button that closes it.
 */
public class BaseScannerActivity extends AppCompatActivity {

    /**
     * Call after setContentView with a layout holding R.id.toolbar; otherwise findViewById finds
     * no toolbar.
     */
    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Scan a camera's QR code");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up only closes this screen instead of navigating to a parent.
        finish();
        return true;
    }
}
