/*
 * Backs a section's ViewPager with a fixed list of TabPagerItem: each index gives that tab's
 * fragment and title, and the page count is the list's size.
 */
package com.ralrodor.apps.disease.dictionary.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a section: each tab shows its own fragment under its own title.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private final List<TabPagerItem> mTabs;

    public ViewPagerAdapter(FragmentManager fragmentManager, List<TabPagerItem> tabs) {
        super(fragmentManager);
        mTabs = tabs;
    }

    @Override
    public Fragment getItem(int i) {
        // FragmentPagerAdapter asks for a page's fragment only when it keeps none for that
        // position yet.
        return mTabs.get(i).getFragment();
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).getTitle();
    }
}
