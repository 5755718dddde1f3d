/*
 * Pages a list of fragments set by the caller in a ViewPager, with per-page state kept by
 * FragmentStatePagerAdapter. Pages come from the list in order, and after a system restore the
 * list's own fragment replaces the restored copy.
 */
package com.solbevel.uzbekmuzika.surakahaba.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the given fragments. A fragment no longer in the list loses its page.
 */
public class SongPagerAdapter extends FragmentStatePagerAdapter {
    private List<? extends Fragment> fragments = new ArrayList<>();

    public SongPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragments(List<? extends Fragment> fragments) {
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A page the system restored lacks what its fragment was given in code, so the list's own
        // fragment takes its place.
        Object page = super.instantiateItem(container, position);
        if (page != fragments.get(position)) {
            // Removing the restored copy empties the slot, so the second call builds the page from
            // getItem.
            destroyItem(container, position, page);
            page = super.instantiateItem(container, position);
        }
        return page;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager to drop a page whose fragment has left the list; the other
        // pages keep their index in the list.
        int position = fragments.indexOf(object);
        return position >= 0 ? position : POSITION_NONE;
    }
}
