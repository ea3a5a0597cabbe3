/*
 * Shows one combined list of bookmarks from the disease, drug and terminology stores, with search
 * filtering and tap-through to a detail screen. onCreate creates only the data managers that the
 * host activity's config enables, inflates the view once, and starts a background LoadData task.
 * LoadData merges each enabled store's bookmarks into lstVideo, then either hands the list to a
 * BookmarkAdapter or shows the empty-text view. The search view filters through that adapter once
 * it exists. onDestroy closes the data managers unless it has just cancelled a load that is still
 * running.
 */
package com.ralrodor.apps.disease.dictionary.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrodor.apps.disease.dictionary.MainActivity;
import com.ralrodor.apps.disease.dictionary.R;
import com.ralrodor.apps.disease.dictionary.adapter.BookmarkAdapter;
import com.ralrodor.apps.disease.dictionary.database.DataManagerDiseases;
import com.ralrodor.apps.disease.dictionary.database.DataManagerDrugs;
import com.ralrodor.apps.disease.dictionary.database.DataManagerTerminology;
import com.ralrodor.apps.disease.dictionary.model.ConfigObject;
import com.ralrodor.apps.disease.dictionary.model.DiseasesObject;

import java.util.ArrayList;

public class BookmarkFragment extends BaseFragment {


    /**
     * Bundle key under which newInstance stores its text argument.
     */
    private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";

    private Context mContext;

    private DataManagerDiseases dataManager;
    private DataManagerDrugs dataManagerDrugs;
    private DataManagerTerminology dataManagerTerminology;
    /**
     * Merged bookmark list, rebuilt by doInBackground on a worker thread. The click listener
     * indexes it by position, and the adapter is given this same list.
     */
    private ArrayList<DiseasesObject> lstVideo;
    private LoadData loadData;
    private BookmarkAdapter adapter;
    private ConfigObject mConfig;
    private ListView mListView;
    private ProgressBar progressLoading;
    private TextView txtNovideo;
    static final int ANIMATION_DURATION = 200;
    /**
     * Submitting a query always filters, but typing filters only after the search item has been
     * selected. Returning false leaves SearchView's own default handling in place.
     */
    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            if (query != null && adapter != null)
                adapter.filter(query);
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (mSearchCheck && newText != null && adapter != null)
                adapter.filter(newText);
            return false;
        }
    };
    /**
     * Reset to false each time the menu is built and set to true when the search item is selected.
     * It gates live filtering in onQueryTextChange.
     */
    private boolean mSearchCheck;

    public static BookmarkFragment newInstance(String text) {
        BookmarkFragment mFragment = new BookmarkFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString(TEXT_FRAGMENT, text);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // The host must be MainActivity. Each manager exists only when its config flag is set, so
        // later code checks the same flag or checks for null.
        mConfig = ((MainActivity) mContext).getmConfig();

        if (mConfig.isHasDiseases())
            dataManager = new DataManagerDiseases(mContext);
        if (mConfig.isHasDrugs())
            dataManagerDrugs = new DataManagerDrugs(mContext);
        if (mConfig.isHasTerminology())
            dataManagerTerminology = new DataManagerTerminology(mContext);
        // containerView and inflater are inherited. Building the view, listeners and load only
        // while containerView is null keeps them from being set up twice.
        if (containerView == null) {
            containerView = inflater.inflate(R.layout.fragment_main, null);
            mListView = (ListView) containerView.findViewById(R.id.listview);

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item's type picks the detail category: 0 opens "diseases", 1 opens
                    // "drugs", and any other value, such as 2 or -1, falls to "terminology".
                    DiseasesObject item = lstVideo.get(position);
                    if (item.getType() == 0)
                        ((MainActivity) mContext).beginDetailFragment(item, null, "diseases");
                    else if (item.getType() == 1)
                        ((MainActivity) mContext).beginDetailFragment(item, null, "drugs");
                    else
                        ((MainActivity) mContext).beginDetailFragment(item, null, "terminology");
                }
            });
            // These views must be found before the task starts, because LoadData.onPreExecute sets
            // their visibility straight away.
            txtNovideo = (TextView) containerView.findViewById(R.id.txtNovideo);
            progressLoading = (ProgressBar) containerView.findViewById(R.id.progressBar1);

            containerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The task handle is kept so onDestroy can cancel a load that is still in progress.
            loadData = (LoadData) new LoadData().execute();


        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = ((MainActivity) mContext).getSupportActionBar();
        // Set on every resume, so the title comes back after returning from a detail screen.
        actionBar.setTitle(getString(R.string.bookmark_item));
        (( MainActivity ) mContext ).setHomeMenu(0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Notify FragmentManager about options menu item
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu items for use in the action bar
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        menuItem.setVisible(true);

        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setQueryHint(getString(R.string.search));
        // search_src_text is the SearchView's inner edit field; its hint is recoloured to be
        // readable on the action bar.
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(getResources().getColor(R.color.nliveo_white));
        searchView.setOnQueryTextListener(onQuerySearchView);
        // Menu entries that belong to other screens are hidden here, leaving search as the only
        // visible item from this menu.
        menu.findItem(R.id.menu_favo).setVisible(false);
        menu.findItem(R.id.menu_note).setVisible(false);
        menu.findItem(R.id.settings_language).setVisible(false);
        menu.findItem(R.id.settings_offline_data).setVisible(false);
        menu.findItem(R.id.settings_time).setVisible(false);
        menu.findItem(R.id.settings_anpha).setVisible(false);
        menu.findItem(R.id.menu_dowload).setVisible(false);
        // Rebuilding the menu turns live filtering off again until search is selected.
        mSearchCheck = false;


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar actions click
        switch (item.getItemId()) {
            // Selecting search enables filtering as the user types. Every item, search or not, is
            // reported as handled.
            case R.id.menu_search:
                mSearchCheck = true;
                return true;
            default:
                return true;

        }
    }

    /**
     * Hides the list and empty text while loading, gathers bookmarks off the UI thread, then shows
     * either the list or the empty text.
     */
    private class LoadData extends AsyncTask<Void, Void, ArrayList<DiseasesObject>> {

        @Override
        protected void onPreExecute() {
            progressLoading.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.INVISIBLE);
            txtNovideo.setVisibility(View.INVISIBLE);
            super.onPreExecute();
        }

        @Override
        protected ArrayList<DiseasesObject> doInBackground(Void... voids) {
            // A fresh list on each run, filled in the order diseases, drugs, terminology. It is
            // guarded by the same flags onCreate used, so each manager called here exists.
            lstVideo = new ArrayList<>();
            if (mConfig.isHasDiseases())
                lstVideo.addAll(dataManager.getAllBookmark());
            if (mConfig.isHasDrugs())
                lstVideo.addAll(dataManagerDrugs.getAllBookmark());
            if (mConfig.isHasTerminology())
                lstVideo.addAll(dataManagerTerminology.getAllBookmark());
            return lstVideo;
        }

        @Override
        protected void onPostExecute(ArrayList<DiseasesObject> result) {
            super.onPostExecute(result);
            // result is lstVideo itself. An empty list, for example when no store has bookmarks,
            // shows txtNovideo instead.
            if (result != null && result.size() > 0) {
                // The adapter is only created when there is at least one bookmark; until then the
                // search listener skips filtering because adapter is null.
                adapter = new BookmarkAdapter(mContext, R.layout.main_item_ter, lstVideo);
                mListView.setAdapter(adapter);
                progressLoading.setVisibility(View.INVISIBLE);
                mListView.setVisibility(View.VISIBLE);
                txtNovideo.setVisibility(View.INVISIBLE);
            } else {
                progressLoading.setVisibility(View.INVISIBLE);
                mListView.setVisibility(View.INVISIBLE);
                txtNovideo.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A load still running is cancelled and the data managers are left to it: each query
        // closes its own handle, and closing a helper under a query would break that query.
        if (loadData != null && loadData.cancel(false)) return;
        // Close order matches creation order. An exception from one close is printed and stops the
        // remaining closes in this block.
        try {
            if (dataManager != null)
                dataManager.close();
            if (dataManagerDrugs != null)
                dataManagerDrugs.close();
            if (dataManagerTerminology != null)
                dataManagerTerminology.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This screen does nothing on a language change.
     */
    @Override
    public void changeLanguage() {

    }
}
