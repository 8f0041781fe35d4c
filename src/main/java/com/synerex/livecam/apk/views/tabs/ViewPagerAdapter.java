/*
 * Supplies the fragments for a three-page pager: video, audio and photo. The page count and titles
 * come from the constructor. The superclass builds each page through getItem and saves or restores
 * its state when the page goes off screen.
 */
package com.synerex.livecam.apk.views.tabs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.synerex.livecam.apk.fragment.AudioFragment;
import com.synerex.livecam.apk.fragment.PhotoFragment;
import com.synerex.livecam.apk.fragment.VideoFragment;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    CharSequence[] Titles;
    int NumbOfTabs;

    public ViewPagerAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs) {
        super(fm);
        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;
    }
    @Override
    public Fragment getItem(int position) {
            // A new fragment is made on each call, and any position other than 0 or 1 falls
            // through to the photo page. For example, a count of 5 would show a photo page at
            // positions 2, 3 and 4.
            if (position == 0){
                Fragment tab = new VideoFragment();
                Log.e("1", "1");
                return tab;
            }else if (position == 1){
                Fragment tab = new AudioFragment();
                Log.e("2", "2");
                return tab;
            }
            else{
                Fragment tab = new PhotoFragment();
                Log.e("3", "3");
                return tab;
            }

    }
    @Override
    public CharSequence getPageTitle(int position) {
        // The title array must hold at least NumbOfTabs entries, or this indexing throws
        // ArrayIndexOutOfBoundsException.
        return Titles[position];
    }
    @Override
    public int getCount() {
        // The count comes from the constructor argument, not from Titles.length.
        return NumbOfTabs;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only delegates, so the superclass's behaviour of saving state and removing the fragment
        // is kept.
        super.destroyItem(container, position, object);
    }
}
