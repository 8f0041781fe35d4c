package com.synerex.livecam.apk.home;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The host's part: the rows Android's MediaStore would hold for the files a test makes, answered
 * for content://media/external/{audio,video}/media by SQLite with the app's own selection and order.
 */
public class MediaRows extends ContentProvider {
    /**
     * Static because Robolectric creates the provider instance while add() and register() are
     * static. Every register() replaces it.
     */
    private static SQLiteDatabase db;

    /** Registers the provider with empty tables. */
    public static void register() {
        // A null path makes an in-memory database, discarded with the reference.
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"audio", "video"}) {
            // The column names MediaStore uses, so the app's selection and order run unchanged.
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _display_name TEXT, title TEXT,"
                    + " artist TEXT, duration INTEGER, _size INTEGER, date_added INTEGER, datetaken INTEGER,"
                    + " width INTEGER, height INTEGER, _data TEXT)");
        }
        Robolectric.setupContentProvider(MediaRows.class, "media");
    }

    /** A row for the file at path: table audio or video, duration in ms, date in s. */
    public static void add(String table, String path, int durationMs, long size, long dateSeconds) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        ContentValues row = new ContentValues();
        row.put("_display_name", name);
        // The title drops the extension. A name without '.' makes substring(0, -1) throw.
        row.put("title", name.substring(0, name.lastIndexOf('.')));
        row.put("artist", "<unknown>");
        row.put("duration", durationMs);
        row.put("_size", size);
        row.put("date_added", dateSeconds);
        // datetaken is in ms, while date_added stays in seconds.
        row.put("datetaken", dateSeconds * 1000);
        // Every row reports 640x480, shown as "640*480px".
        row.put("width", 640);
        row.put("height", 480);
        row.put("_data", path);
        db.insert(table, null, row);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(uri.getPathSegments().get(1), projection, selection, args, null, null, order);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
