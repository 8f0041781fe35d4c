/*
 * Drives the album screen end to end under Robolectric. Each test writes media files under LIVECAM
 * on external storage and registers their rows with MediaRows, so the app's MediaStore queries
 * find them. It then opens home, switches to the album tab and pages to videos (0), recordings (1)
 * or photos (2). Tapping an item yields a started intent, which next() turns into a running screen
 * kept in opened for teardown. MediaPlayer instances are collected in creation order, and dialog
 * text, view state and drawn pixels are checked against values derived from the sizes, durations
 * and times set up here.
 */
package com.synerex.livecam.apk.home;

import static com.synerex.livecam.apk.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.synerex.livecam.apk.activity.HomeActivity;
import com.synerex.livecam.apk.activity.PlayAudioActivity;
import com.synerex.livecam.apk.activity.PlayVideoAlbumActivity;
import com.synerex.livecam.apk.activity.ViewPhotoActivity;
import com.synerex.livecam.apk.convert.Convert;
import com.synerex.livecam.gp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The album's videos, recordings and photos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest {
    /**
     * Folder the app's album reads from: recordings go in AUDIO, videos in VIDEO and photos in
     * PHOTO.
     */
    private final File root = new File(Environment.getExternalStorageDirectory(), "LIVECAM");
    /**
     * Every MediaPlayer the app creates, in creation order, filled by the listener set in media();
     * a new player appears on each track change, so index 3 means the fourth track loaded.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Screens built by next(); close() tears down whichever ones a test has not already removed.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void media() throws Exception {
        // Must run before recording(), because add() inserts into the database that register()
        // creates.
        MediaRows.register();
        // The durations give distinct displays: 5000 ms shows as 00:05 and 65000 ms as 01:05,
        // while 3725000 ms is past an hour. The 1536-byte size is expected to read 1.5 kB.
        recording("first.m4a", 5000, 1536);
        recording("second.m4a", 65000, 2048);
        recording("third.m4a", 3725000, 4096);
        // Records each player the app makes, so tests can check playing state without reaching
        // into the activity.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /**
     * Creates a zero-filled file of the given size, adds a media row for it, and registers media
     * info so Robolectric's MediaPlayer shadow can prepare that path with durationMs.
     */
    private void recording(String name, int durationMs, int bytes) throws Exception {
        File file = new File(root, "AUDIO/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        // The date is given in seconds here; the info dialog is expected to show Convert.getDate
        // of the same instant in milliseconds.
        MediaRows.add("audio", file.getPath(), durationMs, bytes, 1700000000L);
        // The second MediaInfo argument is the preparation delay; 0 makes prepare complete at
        // once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /**
     * The settle calls let posted fragment and adapter work run, first before the page change and
     * then before the caller inspects the page.
     */
    private static HomeActivity album(int page) {
        HomeActivity home = HomeTest.openHome();
        home.findViewById(R.id.rl_album).performClick();
        settle(100);
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(page);
        settle(100);
        return home;
    }

    /** The screen that from started, as Android would open it; closed after the test. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        // Builds the requested screen from the exact intent the app started, so it sees the extras
        // the app put there; setup() runs create, start and resume.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    @After
    public void close() {
        // Each remaining screen goes through pause, stop and destroy, in the order it was opened.
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Resource id the play button's current drawable came from, which tells play arrow from pause.
     */
    private static int icon(Activity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void audioTabPlaysRecording() throws Exception {
        // Any AudioRecord read returns a loud square wave of plus and minus 20000, alternating per
        // sample; the bar check below waits for its effect.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) (i % 2 == 0 ? 20000 : -20000);
                }
                return size;
            }
        });
        HomeActivity home = album(1);
        RecyclerView list = home.findViewById(R.id.rv_album_audio);
        // Rows bind asynchronously, so this polls until all three are laid out.
        waitFor("rows", () -> list.getChildCount() == 3);
        assertEquals("first.m4a", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        list.getChildAt(0).performClick();
        PlayAudioActivity player = next(home, PlayAudioActivity.class);
        assertEquals("first.m4a", text(player, R.id.tv_name_audio));
        // Playback starts on open, and the icon is btn_play_arrow while playing. Each click
        // toggles both the player and the icon (btn_pause while paused).
        assertTrue(players.get(0).isPlaying());
        assertEquals(R.drawable.btn_play_arrow, icon(player));
        player.findViewById(R.id.btn_play).performClick();
        assertFalse(players.get(0).isPlaying());
        assertEquals(R.drawable.btn_pause, icon(player));
        player.findViewById(R.id.btn_play).performClick();
        assertTrue(players.get(0).isPlaying());
        assertEquals(R.drawable.btn_play_arrow, icon(player));

        SeekBar seekBar = player.findViewById(R.id.seekbar);
        // setProgress alone does not seek; the seek is made by the listener's onStopTrackingTouch,
        // called here the way a drag release would.
        seekBar.setProgress(3000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        waitFor("seek", () -> players.get(0).getCurrentPosition() >= 3000);

        player.findViewById(R.id.btn_info).performClick();
        // Expected entries: name, full path, date, 5000 ms as 00:05 and 1536 bytes as 1.5 kB (1536
        // / 1024).
        List<String> info = texts(latestDialog());
        assertTrue(info.toString(), info.containsAll(Arrays.asList("first.m4a", new File(root, "AUDIO/first.m4a").getPath(),
                Convert.getDate(1700000000000L), "00:05", "1.5 kB")));

        // The next track gets its own player, which is players.get(1).
        player.findViewById(R.id.btn_next).performClick();
        assertEquals("second.m4a", text(player, R.id.tv_name_audio));
        assertTrue(players.get(1).isPlaying());

        View visualizer = player.findViewById(R.id.visualizer3);
        int color = player.getResources().getColor(R.color.button_alt);
        // Draws the visualizer into a bitmap on each poll and waits until the pixel 5 in from the
        // right and 2 up from the bottom has the bar colour.
        waitFor("bars", () -> {
            Bitmap bitmap = Bitmap.createBitmap(visualizer.getWidth(), visualizer.getHeight(), Bitmap.Config.ARGB_8888);
            visualizer.draw(new Canvas(bitmap));
            return bitmap.getPixel(visualizer.getWidth() - 5, visualizer.getHeight() - 2) == color;
        });

        // The seek bar's polling thread, read before closing so it can be joined afterwards.
        Thread polling = ReflectionHelpers.getField(player, "updateSeekBar");
        // remove(0) takes the player out of the teardown list, so close() does not run its
        // lifecycle again.
        assertTrue(closeGivesKeyguardBack(opened.remove(0).get()));
        // Waits up to 2 s; if the thread outlives the screen, isAlive stays true and the test
        // fails.
        polling.join(2000);
        assertFalse("the seek bar stops polling", polling.isAlive());
    }

    /**
     * Trace: the row at index 2 is third.m4a (player 0). Next wraps to first.m4a (player 1), and
     * previous wraps back to third.m4a (player 2). Previous again gives second.m4a (player 3),
     * whose 65000 ms read 01:05.
     */
    @Test
    public void nextAndPreviousWrapAround() {
        HomeActivity home = album(1);
        RecyclerView list = home.findViewById(R.id.rv_album_audio);
        waitFor("rows", () -> list.getChildCount() == 3);
        list.getChildAt(2).performClick();
        PlayAudioActivity player = next(home, PlayAudioActivity.class);
        assertEquals("third.m4a", text(player, R.id.tv_name_audio));
        player.findViewById(R.id.btn_next).performClick();
        assertEquals("first.m4a", text(player, R.id.tv_name_audio));
        // The seek bar's max follows the loaded track's duration in ms, here 5000 for first.m4a.
        assertEquals(5000, ((SeekBar) player.findViewById(R.id.seekbar)).getMax());
        player.findViewById(R.id.btn_previous).performClick();
        assertEquals("third.m4a", text(player, R.id.tv_name_audio));
        player.findViewById(R.id.btn_previous).performClick();
        assertEquals("second.m4a", text(player, R.id.tv_name_audio));
        assertTrue(players.get(3).isPlaying());
        player.findViewById(R.id.btn_info).performClick();
        assertTrue(texts(latestDialog()).contains("01:05"));
    }

    @Test
    public void videoTabPlaysVideoWithInfo() throws Exception {
        // Only an empty file and a row are made for the video; playback is checked through the
        // path and state that ShadowVideoView records.
        File video = new File(root, "VIDEO/holiday.mp4");
        video.getParentFile().mkdirs();
        video.createNewFile();
        // 2200000 bytes should read 2.1 MB (2200000 / 1048576 ≈ 2.098); the 640x480 that MediaRows
        // stores for every row gives 640*480px.
        MediaRows.add("video", video.getPath(), 42000, 2200000, 1700000000L);
        HomeActivity home = album(0);
        GridView grid = home.findViewById(R.id.gv_video);
        waitFor("videos", () -> grid.getChildCount() == 1);
        assertEquals("holiday.mp4", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        // Fires the grid's item listener as a tap on position 0 would.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        PlayVideoAlbumActivity player = next(home, PlayVideoAlbumActivity.class);
        ShadowVideoView shadow = shadowOf((VideoView) player.findViewById(R.id.videoView));
        assertEquals(video.getPath(), shadow.getVideoPath());
        // START means start() was called on the VideoView, so playback begins on open.
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        player.findViewById(R.id.btn_info).performClick();
        assertTrue(texts(latestDialog()).containsAll(Arrays.asList("holiday.mp4", video.getPath(), "2.1 MB",
                Convert.getDate(1700000000000L), "640*480px")));
        assertTrue(closeGivesKeyguardBack(opened.remove(0).get()));
    }

    /**
     * Writes a blank PNG of the given size with a fixed modification time, which the photo info
     * dialog shows as its date.
     */
    private static void photo(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(1700000000000L);
    }

    @Test
    public void photoTabOpensViewerAtPhoto() throws Exception {
        // wide is 40 wide and 30 high, tall is 20 by 50; the dialog lists height first, so they
        // read 30*40px and 50*20px.
        photo(new File(root, "PHOTO/wide.png"), 40, 30);
        photo(new File(root, "PHOTO/tall.png"), 20, 50);
        HomeActivity home = album(2);
        GridView grid = home.findViewById(R.id.rv_album_photo);
        waitFor("photos", () -> grid.getChildCount() == 2);
        // Opens the second grid item; the viewer must start on that same index.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        ViewPhotoActivity viewer = next(home, ViewPhotoActivity.class);
        ViewPager pager = viewer.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        for (int page : new int[]{1, 0}) {
            pager.setCurrentItem(page);
            // Each page's file comes from the grid adapter at the same index, so the check holds
            // whatever order the app lists the photos in.
            File file = new File((String) grid.getAdapter().getItem(page));
            viewer.findViewById(R.id.btn_Info).performClick();
            List<String> info = texts(latestDialog());
            assertTrue(info.toString(), info.containsAll(Arrays.asList(file.getName(),
                    file.getName().equals("wide.png") ? "30*40px" : "50*20px", Convert.readableFileSize(file.length()),
                    new SimpleDateFormat(" hh:mm:ss MM/dd/yyyy a").format(new Date(1700000000000L)))));
            // Closed so each pass reads a freshly opened dialog.
            latestDialog().dismiss();
        }
        // After the loop the pager is on page 0. One rotate turns that page's view by 90 degrees,
        // and a second press brings it back to 0 rather than 180.
        viewer.findViewById(R.id.btn_Rotate).performClick();
        settle(100);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(90f, pager.getChildAt(0).getRotation(), 0);
        viewer.findViewById(R.id.btn_Rotate).performClick();
        settle(100);
        assertEquals(0f, pager.getChildAt(0).getRotation(), 0);
        assertTrue(closeGivesKeyguardBack(opened.remove(0).get()));
    }

    /**
     * Going to the camera tab and back rebuilds the album; the photo adapter must still hold one
     * entry for the one file, not one per visit.
     */
    @Test
    public void photoListDoesNotGrowOnReopening() throws Exception {
        photo(new File(root, "PHOTO/wide.png"), 40, 30);
        HomeActivity home = album(2);
        home.findViewById(R.id.rl_camera).performClick();
        home.findViewById(R.id.rl_album).performClick();
        settle(100);
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(2);
        settle(100);
        GridView grid = home.findViewById(R.id.rv_album_photo);
        assertEquals(1, grid.getAdapter().getCount());
    }
}
