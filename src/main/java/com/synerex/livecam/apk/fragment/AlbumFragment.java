/*
 * Inflates the album layout and, once its views exist, gives its pager an adapter for three tabbed
 * pages titled from TITLES.
 */
package com.synerex.livecam.apk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synerex.livecam.apk.views.tabs.ViewPagerAdapter;
import com.synerex.livecam.gp.R;

/**
 * The Album tab: videos, recordings and photos, one page each, with their titles above.
 */
public class AlbumFragment extends Fragment {
    /**
     * The array order is the page order, and its length is passed as the page count.
     */
    private static final CharSequence[] TITLES = {"Video", "Audio", "Photo"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.album_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewPager pager = (ViewPager) view.findViewById(R.id.viewpager);
        // The child fragment manager is used because the pages live inside this fragment and so
        // follow its lifecycle.
        pager.setAdapter(new ViewPagerAdapter(getChildFragmentManager(), TITLES, TITLES.length));
    }
}
