/*
 * Shows the drugs section as three swipeable tabs: all, favorites and viewed. Each tab is a
 * MainFragmentDrugs built with 1 and its own tab index. onCreate builds the tab list and, when the
 * drugs database file for the current locale is absent, has MainActivity offer the drugs.zip
 * download. onViewCreated then wraps that list in a ViewPagerAdapter and ties the pager to the
 * TabLayout. The tabs report back through RefreshDataTabPager; favorite changes go to all three
 * tabs, viewed changes only to the third. The host activity must be MainActivity, since it is cast
 * in several places.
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
public class ViewPagerFragmentDrug extends Fragment implements BaseFragment.RefreshDataTabPager {

    /**
     * Tab order fixes the adapter positions (0 all, 1 favorites, 2 viewed), and updateFavorite and
     * updateViewed index the tabs by those numbers.
     */
    private List<TabPagerItem> mTabs = new ArrayList<>();
    private Context mContext;
    /**
     * Null until onViewCreated runs, so an update callback arriving before that would throw a
     * NullPointerException.
     */
    private ViewPagerAdapter viewPagerAdapter;
    private FirebaseStorage storage = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // The tabs must exist before onViewCreated hands mTabs to the adapter, so they are built
        // here rather than with the view.
        createTabPagerItem();
        // Example: for locale en the check is on dataDir + "/databases/en/drugs", and while that
        // file is missing the download dialog appears each time this fragment is created.
        if(!isFilePresent())
            ((MainActivity)mContext).showDialogDownload("drugs.zip");
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) mContext).setHomeMenu(0);
        ActionBar actionBar = ((MainActivity) mContext).getSupportActionBar();
        if (actionBar != null) {
            // The title is set again on every resume, so it is correct after coming back from
            // another screen.
            actionBar.setTitle(mContext.getResources().getString(R.string.categories_drugs));
        }
    }

    /**
     * Each tab gets this fragment as its refresh callback, and the third argument to newInstance
     * equals the tab's position in mTabs.
     */
    private void createTabPagerItem() {

        MainFragmentDrugs all_video_nor = MainFragmentDrugs.newInstance(getString(R.string.all), 1, 0);
        all_video_nor.setRefreshDataTabPager(this);
        mTabs.add(new TabPagerItem(getString(R.string.all), all_video_nor));

        MainFragmentDrugs favorites_nor = MainFragmentDrugs.newInstance(getString(R.string.favorites), 1, 1);
        favorites_nor.setRefreshDataTabPager(this);
        mTabs.add(new TabPagerItem(getString(R.string.favorites), favorites_nor));

        MainFragmentDrugs view_nor = MainFragmentDrugs.newInstance(getString(R.string.viewd), 1, 2);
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
        // The limit counts pages on each side of the current one, so with three pages any value of
        // 2 or more keeps all three alive whichever tab is shown.
        mViewPager.setOffscreenPageLimit(3);
        // The child fragment manager is used because the pages live inside this fragment.
        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), mTabs);
        mViewPager.setAdapter(viewPagerAdapter);

        TabLayout mSlidingTabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        // setElevation exists only from API 21, and the NewApi suppression on the class silences
        // lint, so this guard is what keeps older devices from crashing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mSlidingTabLayout.setElevation(15);
        }
        mSlidingTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void changeLanguage() {

    }

    @Override
    public void updateFavorite(DiseasesObject item) {
        // A favorite can show up in every list, so each of the three tabs is told to refresh.
        MainFragmentDrugs frament = ((MainFragmentDrugs) viewPagerAdapter.getItem(0));
        frament.updateFavorites(item);

        MainFragmentDrugs frament1 = ((MainFragmentDrugs) viewPagerAdapter.getItem(1));
        frament1.updateFavorites(item);

        MainFragmentDrugs frament2 = ((MainFragmentDrugs) viewPagerAdapter.getItem(2));
        frament2.updateFavorites(item);
    }

    @Override
    public void updateViewed(DiseasesObject item) {

        // Only the viewed tab, position 2, is told about viewed items.
        MainFragmentDrugs frament = ((MainFragmentDrugs) viewPagerAdapter.getItem(2));
        frament.updateViewed(item);
    }
    /**
     * The path is dataDir + "/databases/" + locale + "/drugs", so a locale change checks a
     * different file and can prompt a new download.
     */
    public Boolean isFilePresent() {
        String path =mContext.getApplicationInfo().dataDir + "/databases/" + Constant.getLocale(mContext) + "/drugs";
        File file = new File(path);
        return file.exists();
    }

}
