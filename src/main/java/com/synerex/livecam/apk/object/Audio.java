package com.synerex.livecam.apk.object;

import java.io.Serializable;

/**
 * One recording of the album, as read from the media store; date in seconds, duration in
 * milliseconds, size in bytes.
 */
public class Audio implements Serializable {
    private String id;
    private String name;
    private String title;
    private String artist;
    private String path;
    private long date;
    private int duration;
    private float size;

    /**
     * date arrives as an int and is widened to long. id, title and artist are kept but have no
     * getter.
     */
    public Audio(String id, String name, String title, String artist, String path, int date, int duration, float size) {
        this.id = id;
        this.name = name;
        this.title = title;
        this.artist = artist;
        this.path = path;
        this.date = date;
        this.duration = duration;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getDuration() {
        return duration;
    }

    public long getDate() {
        return date;
    }

    /**
     * Truncates the float to whole bytes, so 1536.7 gives 1536.
     */
    public long getSize() {
        return (long) size;
    }
}
