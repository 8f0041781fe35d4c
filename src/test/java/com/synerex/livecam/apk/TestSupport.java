package com.synerex.livecam.apk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.synerex.livecam.apk.util.ApplicationConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the tests share: pointing the app at a server on this machine, running the main looper
 * while socket and HTTP threads answer, and reading and pressing dialogs.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** As a start does: the "LiveCam" preferences that ViewerActivity reads, and the constants. */
    public static void pointAt(String mainServer) {
        // commit writes synchronously, so the value is in place before a screen starts and reads
        // it.
        prefs().edit().putString("main_server", mainServer).commit();
        ApplicationConstants.MAIN_SERVER = mainServer;
    }

    public static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("LiveCam", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time, since the answers come from real threads.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs posts already queued on the main looper, including those that socket and HTTP
            // threads posted since the last pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // Gives background threads time to answer before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while, for checking that something does not happen. */
    public static void settle(long millis) {
        // Never returns early: the whole span is run so that anything late can still happen.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Closes the screen as Android does; true when it held the keyguard off until then and gave it
     * back on closing.
     */
    public static boolean closeGivesKeyguardBack(Activity screen) {
        KeyguardManager keyguard = (KeyguardManager) screen.getSystemService(Context.KEYGUARD_SERVICE);
        // Read before closing: the keyguard must be off now and enabled again after the destroy.
        boolean heldOff = !shadowOf(keyguard.newKeyguardLock("test")).isEnabled();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Calls pause, stop and destroy in the order Android uses.
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnStop(screen);
        instrumentation.callActivityOnDestroy(screen);
        return heldOff && shadowOf(keyguard.newKeyguardLock("test")).isEnabled();
    }

    /** Whether the screen's window asks to dismiss the keyguard. */
    public static boolean dismissesKeyguard(Activity screen) {
        return (screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD) != 0;
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts of the dialog's visible views, in layout order. */
    public static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    /** Whether the latest dialog is showing and holds the text. */
    public static boolean showing(String text) {
        Dialog dialog = latestDialog();
        return dialog != null && dialog.isShowing() && texts(dialog).contains(text);
    }

    public static void press(Dialog dialog, String label) {
        Button button = find(dialog.getWindow().getDecorView(), label);
        if (button == null) {
            throw new AssertionError("no button " + label + " in " + texts(dialog));
        }
        button.performClick();
        // Idles so the click's posted work runs before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(View view, List<String> texts) {
        // Skips views that are not VISIBLE, and their children with them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Button extends TextView, so button labels appear in the texts as well.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static Button find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Takes the first exact label match in depth-first order.
        if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button found = find(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
