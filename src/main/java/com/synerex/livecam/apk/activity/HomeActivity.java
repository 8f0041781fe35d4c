/*
 * Hosts the app's fragments in the rl_fragment_move container, starting with HomeFragment. It
 * shows over the lock screen and disables the keyguard until it is destroyed. At start it creates
 * the LIVECAM/PHOTO and LIVECAM/AUDIO folders under external storage. Other screens swap fragments
 * in through reFragment.
 */
package com.synerex.livecam.apk.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.synerex.livecam.apk.fragment.HomeFragment;
import com.synerex.livecam.apk.util.ApplicationConstants;
import com.synerex.livecam.gp.R;

import java.io.File;

public class HomeActivity extends AppCompatActivity {
    private static final String TAG = HomeActivity.class.getCanonicalName();
    KeyguardManager keyguardManager;
    KeyguardManager.KeyguardLock lock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        keyguardManager = (KeyguardManager)getSystemService(Activity.KEYGUARD_SERVICE);
        lock = keyguardManager.newKeyguardLock("keyguard");
        lock.disableKeyguard();
        setContentView(R.layout.activity_home);

        // mkdirs also creates the LIVECAM parent, and folders that already exist are left alone.
        File fileRoot = new File(Environment.getExternalStorageDirectory() + "/LIVECAM/PHOTO");
        if (!fileRoot.exists()) {
            fileRoot.mkdirs();
        }
        File fileRoot1 = new File(Environment.getExternalStorageDirectory() + "/LIVECAM/AUDIO");
        if (!fileRoot1.exists()) {
            fileRoot1.mkdirs();
        }


        // HomeFragment is added only on first creation. After a recreation the fragment manager
        // restores it, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            Fragment newFragment = new HomeFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.rl_fragment_move, newFragment).commit();
        }
    }

    public void reFragment(Fragment f) {
        // The replacement is put on the back stack, so Back returns to the fragment that was
        // showing before.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction().replace(R.id.rl_fragment_move, f);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity as the shared context that dialogs built through
        // ApplicationConstants use.
        ApplicationConstants.setContext(this);
    }

    @Override
    protected void onDestroy() {
        lock.reenableKeyguard();
        super.onDestroy();
    }
}
