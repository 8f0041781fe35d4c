package com.synerex.livecam.apk.QRcode;

import android.graphics.Rect;

/**
 * Contract for a view finder overlay: its size and the rectangle used as the scanning area.
 */
public interface IViewFinder {
	
    void setupViewFinder();

    /*
     * Size of the view finder
     */
    int getWidth();
    int getHeight();

    /*
     * Return the visible framing rect that should be used as the viewfinder area
     */
     Rect getFramingRect();
}
