/*
 * Holds a single ImageView reference for a reusable list row.
 */
package com.synerex.livecam.apk.adapter;

import android.widget.ImageView;

class ViewHolder{
	ImageView imageview;
}
