package com.fentalix.onlinemusic.widgets.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Genre pages of the Featured tab: one fragment and one tab title per genre.
 */
public class OnlineMusicPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<String> titles;
    private ArrayList<Fragment> fragments;

    public OnlineMusicPagerAdapter(FragmentManager fm, ArrayList<String> titles, ArrayList<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * Every page is rebuilt on notifyDataSetChanged, so OnlineMusicFragment.stop() resets the
     * pages and their previews.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
