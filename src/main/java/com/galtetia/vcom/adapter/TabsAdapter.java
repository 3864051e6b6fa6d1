/*
 * Pages through a fixed array of fragments; a null array yields no pages.
 */
package com.galtetia.vcom.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class TabsAdapter extends FragmentPagerAdapter {

    Fragment[] mFragments;

    public TabsAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm);
        this.mFragments = fragments;
    }

    @Override
    public Fragment getItem(int i) {
        // Each position returns the fragment at that index in the array.
        return mFragments != null ? mFragments[i] : null;
    }

    @Override
    public int getCount() {
        return mFragments != null ? mFragments.length : 0;
    }
}
