/*
 * Hosts three MainFragmentDiseases tabs (All, Favorites and Viewed) in a ViewPager linked to a
 * TabLayout. Each tab gets this fragment as its RefreshDataTabPager, so a change reported from any
 * tab is pushed to the right tabs by updateFavorite and updateViewed. On creation it asks
 * MainActivity to show the diseases download dialog when the local diseases database file is
 * missing.
 */
package com.ralrodor.apps.disease.dictionary.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrodor.apps.disease.dictionary.Constant;
import com.ralrodor.apps.disease.dictionary.MainActivity;
import com.ralrodor.apps.disease.dictionary.R;
import com.ralrodor.apps.disease.dictionary.adapter.TabPagerItem;
import com.ralrodor.apps.disease.dictionary.adapter.ViewPagerAdapter;
import com.ralrodor.apps.disease.dictionary.model.DiseasesObject;
import com.google.firebase.storage.FirebaseStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ViewPagerFragmentDiseases extends Fragment implements BaseFragment.RefreshDataTabPager {
    /**
     * Filled once in onCreate; the order All, Favorites, Viewed fixes the positions 0, 1 and 2
     * that the update methods read.
     */
    private List<TabPagerItem> mTabs = new ArrayList<>();
    private ViewPagerAdapter viewPagerAdapter;
    private Context mContext;
    private FirebaseStorage storage = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Tabs are made before any view exists; onViewCreated only hands this list to the pager
        // adapter.
        createTabPagerItem();
        if (!isFilePresent()) {
            ((MainActivity) mContext).showDialogDownload("diseases.zip");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) mContext).setHomeMenu(0);
        ActionBar actionBar = ((MainActivity) mContext).getSupportActionBar();
        // The title is set only when the activity has an action bar.
        if (actionBar != null) {
            actionBar.setTitle(mContext.getResources().getString(R.string.categories_video));
        }
    }

    private void createTabPagerItem() {

        // Arguments are the title, category id 1 and the tab position, which matches the tab's
        // place in mTabs.
        MainFragmentDiseases all_video_nor = MainFragmentDiseases.newInstance(getString(R.string.all), 1, 0);
        all_video_nor.setRefreshDataTabPager(this);
        mTabs.add(new TabPagerItem(getString(R.string.all), all_video_nor));

        MainFragmentDiseases favorites_nor = MainFragmentDiseases.newInstance(getString(R.string.favorites), 1, 1);
        favorites_nor.setRefreshDataTabPager(this);
        mTabs.add(new TabPagerItem(getString(R.string.favorites), favorites_nor));

        MainFragmentDiseases view_nor = MainFragmentDiseases.newInstance(getString(R.string.viewd), 1, 2);
        view_nor.setRefreshDataTabPager(this);
        mTabs.add(new TabPagerItem(getString(R.string.viewd), view_nor));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_viewpager, container, false);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewPager mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // With three pages, a limit of 3 keeps every tab's page retained once created, so updates
        // also reach tabs that are off screen.
        mViewPager.setOffscreenPageLimit(3);
        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), mTabs);
        mViewPager.setAdapter(viewPagerAdapter);

        TabLayout mSlidingTabLayout = (TabLayout) view.findViewById(R.id.tabLayout);

        // setElevation exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSlidingTabLayout.setElevation(15);
        }
        mSlidingTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void updateFavorite(DiseasesObject item) {
        MainFragmentDiseases frament = (MainFragmentDiseases) viewPagerAdapter.getItem(0);
        frament.updateFavorites(item);
        frament = (MainFragmentDiseases) viewPagerAdapter.getItem(1);
        frament.updateFavorites(item);
        frament = (MainFragmentDiseases) viewPagerAdapter.getItem(2);
        frament.updateFavorites(item);
    }

    @Override
    public void updateViewed(DiseasesObject item) {
        // Only the Viewed tab at position 2 is told about a newly viewed item.
        MainFragmentDiseases frament = (MainFragmentDiseases) viewPagerAdapter.getItem(2);
        frament.updateViewed(item);

    }

    @Override
    public void changeLanguage() {

    }

    public Boolean isFilePresent() {
        // Same kind of check as the terminology tab but for the diseases file; e.g. a locale of en
        // gives dataDir/databases/en/diseases.
        String path = mContext.getApplicationInfo().dataDir + "/" + "databases" + "/" + Constant.getLocale(mContext) + "/" + "diseases";
        File file = new File(path);
        return file.exists();

    }
}
