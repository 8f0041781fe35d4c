/*
 * Declares an empty support Fragment with no layout or behavior of its own.
 */
package com.synerex.livecam.apk.fragment;

import android.support.v4.app.Fragment;

public class PlayCameraHomeFragment extends Fragment {
}
