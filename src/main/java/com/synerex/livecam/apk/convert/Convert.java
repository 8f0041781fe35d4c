/*
 * Static helpers that turn raw numbers into display text: a count of seconds into a zero-padded
 * clock string, a millisecond timestamp into a time-and-date string, and a byte count into a size
 * with a binary unit.
 */
package com.synerex.livecam.apk.convert;

import android.util.Log;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class Convert {
    public static String convertDuration(long seconds1) {
        // tinh chinh xac theo gio phut va giay
        long gio = seconds1 / 3600;
        // Hours are removed before minutes and seconds are split out, so 3725 gives gio 1, phut 2
        // and giay 5, which prints "01:02:05".
        long phut = (seconds1 - gio * 3600) / 60;
        long giay = seconds1 - gio * 3600 - phut * 60;
        // format chuoi
        String time = "";

        // When there are zero hours the hour field is left out entirely, so 125 prints "02:05".
        if (gio > 0 && gio < 10) {
            time = time + "0" + gio + ":";
        } else if (gio >= 10) {
            time = time + gio + ":";
        }

        if (phut < 10) {
            time = time + "0" + phut + ":";
        } else {
            time = time + phut + ":";
        }

        if (giay < 10) {
            time = time + "0" + giay;
        } else {
            time = time + giay;
        }
        return time;
    }
   public static  String getDate(long milliSeconds)
    {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss|dd/MM/yy");
        String dateString = formatter.format(new Date(milliSeconds));
        return  dateString;
    }

    public static String readableFileSize(long size) {
        // The guard keeps Math.log10 away from zero and negative input, and those sizes return "0"
        // with no unit.
        if(size <= 0) return "0";
        final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
        // The floor of log base 1024 picks the unit: for 1536 this is about 1.058, so 1, and
        // 1536/1024 = 1.5 prints "1.5 kB".
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        Log.d("what", "" + (size/ Math.pow(1024, digitGroups)));
        return new DecimalFormat("#,##0.#").format(size/ Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
}
