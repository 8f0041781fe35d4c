/*
 * Holds one video entry's title, image, time and play-time strings as public fields with plain
 * getters and setters. None of the three constructors checks or changes its values.
 */
package com.synerex.livecam.apk.object;

public class Video {
    public String title;
    public String image_video;
    public String time;
    public String time_play;
    /**
     * Leaves image_video null.
     */
    public Video(String title, String time, String time_play) {
        this.title = title;
        this.time = time;
        this.time_play = time_play;
    }

    /**
     * This constructor takes the image first and the title second, while the three-argument one
     * starts with the title. Swapping the first two strings still compiles, because both are
     * Strings.
     */
    public Video(String image_video, String title,String time,  String time_play) {
        this.image_video = image_video;
        this.title = title;
        this.time = time;
        this.time_play = time_play;
    }
    public Video(){}
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage_video() {
        return image_video;
    }

    public void setImage_video(String image_video) {
        this.image_video = image_video;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime_play() {
        return time_play;
    }

    public void setTime_play(String time_play) {
        this.time_play = time_play;
    }
}
