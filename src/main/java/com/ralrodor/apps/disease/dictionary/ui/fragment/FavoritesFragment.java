/*
 * Shows one combined list of the user's favourites from up to three sources: diseases, drugs and
 * terminology, each used only when the app config enables it. onCreate creates a data manager for
 * each enabled source, builds the list view once and starts LoadData. LoadData gathers all
 * favourites into lstVideo off the main thread, then either attaches a FavoritesVideoAdapter or
 * shows the empty-list text. A tap opens the detail screen for the tapped entry's kind, and the
 * search box in the options menu filters the adapter.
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
import com.ralrodor.apps.disease.dictionary.adapter.FavoritesVideoAdapter;
import com.ralrodor.apps.disease.dictionary.database.DataManagerDiseases;
import com.ralrodor.apps.disease.dictionary.database.DataManagerDrugs;
import com.ralrodor.apps.disease.dictionary.database.DataManagerTerminology;
import com.ralrodor.apps.disease.dictionary.model.ConfigObject;
import com.ralrodor.apps.disease.dictionary.model.DiseasesObject;

import java.util.ArrayList;

public class FavoritesFragment extends BaseFragment {

    static final int ANIMATION_DURATION = 200;


    /**
     * Reset to false each time the options menu is built and set true once the search item is
     * chosen; only then does typing filter the list, while a submitted query filters either way.
     */
    private boolean mSearchCheck;

    private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";

    private Context mContext;
    private DataManagerDiseases dataManager;
    /**
     * Filled by LoadData on its worker thread and read by position when a row is tapped.
     */
    private ArrayList<DiseasesObject> lstVideo;
    private LoadData loadData;
    private ListView mListView;
    private FavoritesVideoAdapter adapter;
    private TextView txtNovideo;
    private ProgressBar progressLoading;

    private ConfigObject mConfig;
    
    private DataManagerDrugs dataManagerDrugs;
    private DataManagerTerminology dataManagerTerminology;
    
    /**
     * Keeps the text under TEXT_FRAGMENT in the arguments bundle, which the framework hands back
     * when it recreates the fragment.
     */
    public static FavoritesFragment newInstance(String text) {
        FavoritesFragment mFragment = new FavoritesFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString(TEXT_FRAGMENT, text);
        mFragment.setArguments(mBundle);

        return mFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mConfig = ((MainActivity) mContext).getmConfig();
        // A manager is made only for a source the config enables; doInBackground checks the same
        // flags before each query, so a disabled source's null manager is never used.
        if (mConfig.isHasDiseases()) {
			dataManager = new DataManagerDiseases(mContext);
		}
		
        if (mConfig.isHasDrugs()) {
			dataManagerDrugs = new DataManagerDrugs(mContext);
		}
		
        if (mConfig.isHasTerminology()) {
        	dataManagerTerminology = new DataManagerTerminology(mContext);
		}
		
       // The view, tap listener and load are set up only when no view exists yet, so favourites
       // are loaded once per built view rather than on every onCreate.
       if (containerView == null) {
            containerView = inflater.inflate(R.layout.fragment_main, null);
            mListView = (ListView) containerView.findViewById(R.id.listview);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                	DiseasesObject item= lstVideo.get(position);
                	// Type 0 is a disease, 1 a drug, anything else a terminology entry
                	if(item.getType()==0){
                		((MainActivity) mContext).beginDetailFragment(item, null,"diseases");
                	}else if(item.getType()==1){
                		((MainActivity) mContext).beginDetailFragment(item, null,"drugs");
                	}else{
                		((MainActivity) mContext).beginDetailFragment(item, null,"terminology");
                	}
            	
                }
            });
            txtNovideo = (TextView) containerView.findViewById(R.id.txtNovideo);
            progressLoading = (ProgressBar) containerView.findViewById(R.id.progressBar1);
            containerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			loadData = (LoadData) new LoadData().execute();
        }
    }
    
    
    
    @Override
	public void changeLanguage() {
	}



	@Override
    public void onResume() {
        super.onResume();

        // Title and home menu are reapplied on every resume, not only on first display.
        final ActionBar actionBar = ((MainActivity) mContext).getSupportActionBar();
        actionBar.setTitle(getString(R.string.favorite_item));
        ((MainActivity) mContext).setHomeMenu(0);
    }



	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this the framework would not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu, menu);

        final MenuItem menuItem = menu.findItem(R.id.menu_search);
        menuItem.setVisible(true);
        SearchView searchView = (SearchView) menuItem.getActionView();

        searchView.setQueryHint(getString(R.string.search));

        // The hint colour is set on the SearchView's inner text field, found by its id.
        EditText txtSearch = ((EditText) searchView.findViewById(R.id.search_src_text));
        txtSearch.setHintTextColor(getResources().getColor(R.color.nliveo_white));
        searchView.setOnQueryTextListener(onQuerySearchView);

        // Only the search item stays visible; the shared menu's other entries are hidden on this
        // screen.
        menu.findItem(R.id.menu_favo).setVisible(false);
        menu.findItem(R.id.menu_note).setVisible(false);
        menu.findItem(R.id.settings_language).setVisible(false);
        menu.findItem(R.id.settings_offline_data).setVisible(false);
        menu.findItem(R.id.settings_time).setVisible(false);
        menu.findItem(R.id.settings_anpha).setVisible(false);
        menu.findItem(R.id.menu_dowload).setVisible(false);
        mSearchCheck = false;
    }

	/**
	 * Both callbacks return false so the SearchView keeps its default handling; nothing is
	 * filtered while the adapter is null, as it stays when no favourites were found.
	 */
	private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            if (query != null && adapter != null) {
            	 adapter.filter(query);
            }
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (mSearchCheck && newText != null && adapter != null) {
            	 adapter.filter(newText);
            }

            return false;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search:
                mSearchCheck = true;
                break;
            default:
            	break;
            	}
        // True is returned for every item, whether handled or not.
        return true;
    }
    


  @Override
    public void onDestroy() {
        super.onDestroy();
        // A load still running is cancelled and the data managers are left to it: each query
        // closes its own handle, and closing a helper under a query would break that query.
        if (loadData != null && loadData.cancel(false)) return;
        // Exceptions from close are printed and not rethrown, so onDestroy returns normally.
        try {
			if(dataManager != null){
				dataManager.close();
			}
			if (dataManagerDrugs != null) {
				dataManagerDrugs.close();
			}
			
			if (dataManagerTerminology != null) {
				dataManagerTerminology.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    
    private class LoadData extends AsyncTask<Void, Void, ArrayList<DiseasesObject>>{
		@Override
		protected void onPreExecute() {
			progressLoading.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.INVISIBLE);
			txtNovideo.setVisibility(View.INVISIBLE);
			super.onPreExecute();
		}
		
		@Override
		protected ArrayList<DiseasesObject> doInBackground(Void... params) {
			// Sources are appended in a fixed order: diseases, then drugs, then terminology. With
			// 2 disease favourites and 1 drug favourite, positions 0 and 1 hold diseases and
			// position 2 the drug, which is the position the tap listener reads.
			lstVideo = new ArrayList<DiseasesObject>();
			if(mConfig.isHasDiseases()){
				lstVideo.addAll(dataManager.getAllFavourites());
			}
			
			if(mConfig.isHasDrugs()){
				lstVideo.addAll(dataManagerDrugs.getAllFavourites());
			}
			
			if(mConfig.isHasTerminology()){
				lstVideo.addAll(dataManagerTerminology.getAllFavourites());
			}
			
			return lstVideo;
		}
		
		@Override
		protected void onPostExecute(ArrayList<DiseasesObject> result) {
			super.onPostExecute(result);
			// An adapter is built only for a non-empty result; an empty one shows the no-items
			// text and leaves the adapter null.
			if(result!= null && result.size() > 0){
				adapter = new FavoritesVideoAdapter(mContext, R.layout.main_item_ter, lstVideo);
				mListView.setAdapter(adapter);
				progressLoading.setVisibility(View.INVISIBLE);
				mListView.setVisibility(View.VISIBLE);
				txtNovideo.setVisibility(View.INVISIBLE);
			}else{
				progressLoading.setVisibility(View.INVISIBLE);
				mListView.setVisibility(View.INVISIBLE);
				txtNovideo.setVisibility(View.VISIBLE);
			}
		}
	}
}
