/*
 * Exercises the home screen reached from the viewer, using openHome, which AlbumTest also uses.
 * openHome starts ViewerActivity, taps its viewer button and builds HomeActivity from the intent
 * that tap started. Before each test a cached config is written to shared preferences, and the
 * More tab builds its store intents from it. The tests check that the add-camera hint shows on
 * first entry and not after, the add screen and back navigation, and the title, icons, label
 * colours and fragment of each tab. They also cover the More tab's intents and about dialog,
 * including a start with no cached config.
 */
package com.synerex.livecam.apk.home;

import static com.synerex.livecam.apk.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synerex.livecam.apk.activity.HomeActivity;
import com.synerex.livecam.apk.activity.ViewerActivity;
import com.synerex.livecam.apk.fragment.AddNewDeviceFragment;
import com.synerex.livecam.apk.fragment.AlbumFragment;
import com.synerex.livecam.apk.fragment.CameraFragment;
import com.synerex.livecam.apk.fragment.HomeFragment;
import com.synerex.livecam.apk.fragment.MoreFragment;
import com.synerex.livecam.gp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/** The viewer home, its one-time hint, the add button and back. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The value the More tab's rate and more-apps rows are expected to open, and also the one
     * seeded into the cached config.
     */
    private static final String MARKET = "market://details?id=com.synerex.livecam.gp";

    /** The config as an earlier start cached it (the More tab reads its market link). */
    @Before
    public void cachedConfig() {
        // The string sits under config.market; commit() writes synchronously, so the activity
        // built next reads it.
        prefs().edit().putString("config", "{\"config\":{\"market\":\"" + MARKET + "\"}}").commit();
    }

    /** As the user does: ViewerActivity's viewer button opens HomeActivity. */
    static HomeActivity openHome() {
        // setup() runs create, start and resume; the home screen is then built from the exact
        // intent the button started, extras included.
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class).setup().get();
        viewer.findViewById(R.id.btn_viewer).performClick();
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        settle(100);
        return home;
    }

    /**
     * Returns the first showcase view attached directly to the window's decor view, or null if
     * there is none; this is how the hint's presence and dismissal are checked.
     */
    static MaterialShowcaseView hint(HomeActivity home) {
        ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof MaterialShowcaseView) {
                return (MaterialShowcaseView) decor.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void homeShowsCamerasWithHintOnceAddAndBack() {
        HomeActivity home = openHome();
        assertEquals("Cameras", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
        MaterialShowcaseView hint = hint(home);
        assertNotNull(hint);
        assertEquals("Click to add a camera", ((TextView) hint.getChildAt(0)).getText().toString());
        // A down and an up at the same point and time form a tap, and the hint removes itself on
        // it, so the next lookup returns null.
        long t = SystemClock.uptimeMillis();
        hint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        hint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        assertNull(hint(home));

        // The add screen replaces the home fragment in rl_fragment_move. Back restores
        // HomeFragment, and the hint does not come back, which shows it is shown once.
        home.findViewById(R.id.btn_add_device).performClick();
        settle(100);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.rl_fragment_move) instanceof AddNewDeviceFragment);
        home.findViewById(R.id.btn_back_white).performClick();
        settle(100);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.rl_fragment_move) instanceof HomeFragment);
        assertNull(hint(home));

        // The top back button finishes home instead of swapping fragments.
        home.findViewById(R.id.btn_back).performClick();
        assertTrue(home.isFinishing());
        assertTrue(closeGivesKeyguardBack(home));
    }

    @Test
    public void eachTabSwitchesTitleIconsColoursAndScreen() {
        // Needed because pressing the album tab queries the media provider.
        MediaRows.register();
        HomeActivity home = openHome();
        // Parallel arrays: index t gives one tab's button, focused icon, plain icon, label, title
        // and expected fragment. Camera is last, so the loop ends back on the starting tab.
        int[] tabs = {R.id.rl_album, R.id.rl_setting, R.id.rl_more, R.id.rl_camera};
        int[] focused = {R.id.iv_tab_album_focused, R.id.iv_tab_settings_focused, R.id.iv_tab_more_focused, R.id.iv_tab_camera_selected};
        int[] plain = {R.id.iv_tab_album, R.id.iv_tab_settings, R.id.iv_tab_more, R.id.iv_tab_camera};
        int[] labels = {R.id.tv_album, R.id.tv_settings, R.id.tv_more, R.id.tv_camera};
        String[] titles = {"Album", "Settings", "More", "Cameras"};
        // Settings and More are both expected to host MoreFragment.
        Class<?>[] screens = {AlbumFragment.class, MoreFragment.class, MoreFragment.class, CameraFragment.class};
        int selected = home.getResources().getColor(R.color.header_right);
        int other = home.getResources().getColor(R.color.custiontab);
        for (int t = 0; t < tabs.length; t++) {
            home.findViewById(tabs[t]).performClick();
            settle(50);
            assertEquals(titles[t], ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
            for (int i = 0; i < tabs.length; i++) {
                // For the pressed tab only, the focused icon is visible; every other tab shows its
                // plain icon. Labels use header_right when selected and custiontab otherwise.
                assertEquals(titles[t] + " " + i, i == t, home.findViewById(focused[i]).getVisibility() == View.VISIBLE);
                assertEquals(i != t, home.findViewById(plain[i]).getVisibility() == View.VISIBLE);
                assertEquals(i == t ? selected : other, ((TextView) home.findViewById(labels[i])).getCurrentTextColor());
            }
            // The add-device button is visible only on the camera tab (t == 3).
            assertEquals(t == 3, home.findViewById(R.id.btn_add_device).getVisibility() == View.VISIBLE);
            assertTrue(screens[t].isInstance(home.getSupportFragmentManager().findFragmentById(R.id.rl_fragment)));
        }
    }

    @Test
    public void moreTabOpensMarketMailAndAboutWithOrWithoutConfig() {
        HomeActivity home = openHome();
        home.findViewById(R.id.rl_more).performClick();
        settle(50);
        // Both rows must start ACTION_VIEW on the cached market string.
        for (int row : new int[]{R.id.ll_Rete_us, R.id.ll_More_app}) {
            home.findViewById(row).performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(MARKET, intent.getDataString());
        }
        home.findViewById(R.id.ll_Feedback).performClick();
        // Feedback starts a chooser, and the send intent is carried in its EXTRA_INTENT extra.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Feedback of version 1.0"));
        home.findViewById(R.id.ll_about).performClick();
        assertTrue(showing("Version 1.0"));

        // a first start that never reached the config host: empty market link, no crash
        prefs().edit().remove("config").commit();
        // A fresh HomeActivity, so the More tab reads preferences after the removal.
        home = openHome();
        home.findViewById(R.id.rl_more).performClick();
        settle(50);
        home.findViewById(R.id.ll_Rete_us).performClick();
        assertEquals("", shadowOf(home).getNextStartedActivity().getDataString());
    }
}
