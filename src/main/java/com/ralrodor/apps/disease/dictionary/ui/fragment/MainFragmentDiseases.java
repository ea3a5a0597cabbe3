/*
 * Shows one tab of the disease list, where the tab's text argument picks all diseases, favourites
 * or viewed entries by matching it against string resources. onCreate reads the arguments, builds
 * the indexable list view once and starts LoadData on every call. LoadData fetches the matching
 * rows from DataManagerDiseases, may sort them by name, and attaches an AllDiseasesAdapter whose
 * row layout follows the config's summary flag. updateViewed and updateFavorites push single
 * changes into lstVideo, and the options menu re-sorts, filters or downloads the data.
 */
package com.ralrodor.apps.disease.dictionary.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrodor.apps.disease.dictionary.Constant;
import com.ralrodor.apps.disease.dictionary.MainActivity;
import com.ralrodor.apps.disease.dictionary.R;
import com.ralrodor.apps.disease.dictionary.SettingsActivity;
import com.ralrodor.apps.disease.dictionary.adapter.AllDiseasesAdapter;
import com.ralrodor.apps.disease.dictionary.database.DataManagerDiseases;
import com.ralrodor.apps.disease.dictionary.model.ConfigObject;
import com.ralrodor.apps.disease.dictionary.model.DiseasesObject;
import com.ralrodor.apps.disease.dictionary.util.IndexableListView;
import com.google.firebase.storage.FirebaseStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MainFragmentDiseases extends BaseFragment{
	private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
	private BaseFragment.RefreshDataTabPager refreshDelegate;
	private IndexableListView mListView;
	private AllDiseasesAdapter adapter = null;
	private DataManagerDiseases dataManager;
	/**
	 * Starts as an empty list so the tap listener and the update methods can run before the first
	 * load replaces it.
	 */
	private ArrayList<DiseasesObject> lstVideo = new ArrayList<DiseasesObject>();
	private LoadData loadData;
	/**
	 * Tab label from the arguments; every tab-dependent branch compares it with the all, favorites
	 * or viewd string resources.
	 */
	private String type;
	private ProgressBar progressLoading;
	private TextView txtNovideo;
	private boolean mSearchCheck;
	private Context mContext;
	/**
	 * Passed to every adapter; updateViewed and updateFavorites shadow it with a local, so they
	 * pass this.index explicitly.
	 */
	private int index;
	private FirebaseStorage storage = null;
	private int category_id;
	private ConfigObject mConfig;


	/**
	 * Orders by name with String.compareTo, which is case-sensitive, so "Zoster" sorts before
	 * "acne".
	 */
	public class CustomComparator implements Comparator<DiseasesObject> {
		
		@Override
		public int compare(DiseasesObject o1, DiseasesObject o2) {
			return o1.getName().compareTo(o2.getName());
		}
	}

	public static MainFragmentDiseases newInstance(String text, int category_id,
			int index) {
		MainFragmentDiseases mFragment = new MainFragmentDiseases();
		Bundle mBundle = new Bundle();
		mBundle.putString(TEXT_FRAGMENT, text);
		mBundle.putInt("category_id", category_id);
		mBundle.putInt("index", index);
		mFragment.setArguments(mBundle);

		return mFragment;
	}

	
	/**
	 * The delegate is read when a row is tapped and when an adapter is built, so adapters only
	 * carry it if it is set before they are created.
	 */
	public void setRefreshDataTabPager(BaseFragment.RefreshDataTabPager refreshData) {
		refreshDelegate = refreshData;
	}


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mConfig = ((MainActivity) getActivity()).getmConfig();
		dataManager = new DataManagerDiseases(mContext);
		Bundle bundle = getArguments();
		category_id = bundle.getInt("category_id");
		type = getArguments().getString(TEXT_FRAGMENT);
		index = bundle.getInt("index");
		if (containerView == null) {
			containerView = inflater.inflate(R.layout.fragment_main, null);
			
			mListView = (IndexableListView) containerView.findViewById(R.id.listview);	
			
			// Fast scroll only for the full list, and only when an index alphabet is defined
			if (!type.equals(getString(R.string.all))||mContext.getResources().getString(R.string.alphabe).equals("")) {
				mListView.setFastScrollEnabled(false);
			} else{
				mListView.setFastScrollEnabled(true);
			}
			
			txtNovideo = (TextView) containerView.findViewById(R.id.txtNovideo);
			progressLoading = (ProgressBar) containerView.findViewById(R.id.progressBar1);
			containerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					DiseasesObject item = lstVideo.get(position);
					((MainActivity) mContext).beginDetailFragment(item, refreshDelegate,"diseases");
					
				}
			});		
		}
		// Outside the view check, so the data is fetched again on every onCreate, even when the
		// view already exists.
		loadData = (LoadData) new LoadData(type).execute();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		}

	/**
	 * Appends a newly viewed entry unless its id is already listed. With ids [3, 7], viewing 7
	 * changes nothing and viewing 9 appends it at position 2. With no adapter yet, as after an
	 * empty load, only the viewed tab builds one around the new item and shows the list.
	 */
	public void updateViewed(DiseasesObject item){
		if(adapter != null){
			int index = -1;
			for(int i=0; i< lstVideo.size(); i++){
				if(lstVideo.get(i).getId() == item.getId()){
					index = i; 
					break;
				}
			}
			if(index == -1){
				lstVideo.add(item);
				adapter.notifyDataSetChanged();
			}
			
			
		}else if(type.equals(getString(R.string.viewd))){
			lstVideo.add(item);
			if(mConfig.isDiseasesSummary()){
				adapter = new AllDiseasesAdapter(mContext,
						R.layout.main_item, lstVideo, dataManager,type,refreshDelegate,this.index);
			}else{
				adapter = new AllDiseasesAdapter(mContext,
						R.layout.main_item_ter, lstVideo, dataManager,type,refreshDelegate,this.index);
			}
			mListView.setAdapter(adapter);
			progressLoading.setVisibility(View.INVISIBLE);
			mListView.setVisibility(View.VISIBLE);
			txtNovideo.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Copies the item's favourite flag onto the listed entry with the same id. On the favorites
	 * tab it also adds or drops entries: with ids [3, 7], unfavouriting 7 removes it, leaving [3],
	 * while favouriting 9 appends it. Other tabs only update the flag and redraw. Without an
	 * adapter, the favorites tab builds one around the item.
	 */
	public void updateFavorites(DiseasesObject item){
		if(adapter != null){
			int index = -1;
			for(int i=0; i< lstVideo.size(); i++){
				if(lstVideo.get(i).getId() == item.getId()){
					index = i; 
					lstVideo.get(i).setFavorites(item.isFavorites());
					adapter.notifyDataSetChanged();
					break;
				}
			}
			
			if(type.equals(getString(R.string.favorites))){
				if(index == -1){
					if(item.isFavorites()){
						lstVideo.add(item);
					}
					
				}else{
					lstVideo.remove(index);
				}
			}
			
			adapter.notifyDataSetChanged();
			
			
		}else if(type.equals(getString(R.string.favorites))){

			lstVideo.add(item);
			if(mConfig.isDiseasesSummary()){
				adapter = new AllDiseasesAdapter(mContext,
						R.layout.main_item, lstVideo, dataManager,type,refreshDelegate,this.index);
			}else{
				adapter = new AllDiseasesAdapter(mContext,
						R.layout.main_item_ter, lstVideo, dataManager,type,refreshDelegate,this.index);
			}
	
			mListView.setAdapter(adapter);
			progressLoading.setVisibility(View.INVISIBLE);
			mListView.setVisibility(View.VISIBLE);
			txtNovideo.setVisibility(View.INVISIBLE);
		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Inflate the menu; this adds items to the action bar if it is present.
		
		inflater.inflate(R.menu.menu, menu);

		final MenuItem menuItem = menu.findItem(R.id.menu_search);
		menuItem.setVisible(true);
		SearchView searchView = (SearchView) menuItem.getActionView();

		searchView.setQueryHint(getString(R.string.search));
		EditText txtSearch = ((EditText) searchView
				.findViewById(R.id.search_src_text));
		txtSearch.setHintTextColor(getResources().getColor(R.color.nliveo_white));
		searchView.setOnQueryTextListener(onQuerySearchView);
		menu.findItem(R.id.menu_favo).setVisible(false);
		menu.findItem(R.id.menu_note).setVisible(false);
	
		mSearchCheck = false;
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
			super.onPrepareOptionsMenu(menu);
			// Runs each time the menu is shown: the all tab offers neither sort item, other tabs
			// offer both, and the download item is hidden once the local database file exists.
			if (type.equals(getString(R.string.all))) {
				menu.findItem(R.id.settings_time).setVisible(false);
				menu.findItem(R.id.settings_anpha).setVisible(false);
				menu.findItem(R.id.settings_offline_data).setVisible(false);
				menu.findItem(R.id.settings_language).setVisible(false);
			} else {
				menu.findItem(R.id.settings_time).setVisible(true);
				menu.findItem(R.id.settings_anpha).setVisible(true);
				menu.findItem(R.id.settings_offline_data).setVisible(false);
				menu.findItem(R.id.settings_language).setVisible(false);
			}
			if (isFilePresent()) {
				menu.findItem(R.id.menu_dowload).setVisible(false);
			}
	}

	/**
	 * Returning false leaves the SearchView its default handling; a typed change filters only
	 * after the search item was chosen, and nothing filters while no adapter exists.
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
		case R.id.menu_dowload:
			// With the database file already on the device a toast is shown; otherwise the
			// activity shows the download dialog for the zip.
			if (isFilePresent()) {
				Toast.makeText(mContext, "Sucsess!", Toast.LENGTH_LONG).show();
			} else {
				((MainActivity)mContext).showDialogDownload("diseases.zip");
			}
			break;
		case R.id.settings_time:
			// The current tab's time-ordered list replaces lstVideo only when non-empty, so an
			// empty query keeps the current rows; a new adapter is then built around the list.
			ArrayList<DiseasesObject> temp = null;
			if (type.equals(getString(R.string.all))) {
				temp = dataManager.getAllDiseasesTime();
			} else if (type.equals(getString(R.string.favorites))) {
				temp = dataManager.getAllFavouritesTime();
			}else if (type.equals(getString(R.string.viewd))) {
				temp = dataManager.getAllViewedTime();
			}
			if (temp != null && temp.size() > 0) {
				lstVideo.clear();
				lstVideo.addAll(temp);
				if (mConfig.isDiseasesSummary()) {
					adapter = new AllDiseasesAdapter(mContext,
							R.layout.main_item, lstVideo, dataManager,type,refreshDelegate,index);
				}else{
					adapter = new AllDiseasesAdapter(mContext,
							R.layout.main_item_ter, lstVideo, dataManager,type,refreshDelegate,index);
				}
				mListView.setAdapter(adapter);
			}
			break;
		case R.id.settings_anpha:
			// An empty list keeps its empty text and gets no adapter, as with the time order.
			if (lstVideo.isEmpty()) break;
			// Sorts lstVideo in place with the data manager's comparator, then rebuilds the
			// adapter so the list shows the new order.
			Collections.sort(lstVideo,
					new DataManagerDiseases.SortArrayList());
			if (mConfig.isDiseasesSummary()) {
				adapter = new AllDiseasesAdapter(mContext,
						R.layout.main_item, lstVideo, dataManager,type,refreshDelegate,index);
			}else{
				adapter = new AllDiseasesAdapter(mContext,
						R.layout.main_item_ter, lstVideo, dataManager,type,refreshDelegate,index);
			}
			mListView.setAdapter(adapter);

			break;
		case R.id.settings_language:
			// Opens settings with request code 1000.
			startActivityForResult(new Intent(getActivity(),
					SettingsActivity.class), 1000);
			break;
		default:
			break;
		}
		return true;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// A load still running is cancelled and the data manager is left to it: each query
		// closes its own handle, and closing a helper under a query would break that query.
		if (loadData.cancel(false)) return;
		if(dataManager != null){
			dataManager.close();
		}
	}

	
	private class LoadData extends AsyncTask<Void, Void, ArrayList<DiseasesObject>>{
		/**
		 * Captures the tab label when the task is created; it shadows the outer field with the
		 * same value.
		 */
		private String type;
		public LoadData(String type) {
			this.type = type;
		}
		@Override
		protected void onPreExecute() {
			progressLoading.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.INVISIBLE);
			txtNovideo.setVisibility(View.INVISIBLE);
			super.onPreExecute();
		}
		
		@Override
		protected ArrayList<DiseasesObject> doInBackground(Void... params) {
			
			ArrayList<DiseasesObject> list = null;
			// The tab label picks one of three queries; a label matching none leaves list null.
			if (type.equals(mContext.getString(R.string.all))) {
				list = dataManager.getAllDiseases();
			} else if (type.equals(mContext.getString(R.string.favorites))) {
				list = dataManager.getAllFavourites();
			}else if (type.equals(mContext.getString(R.string.viewd))) {
				list = dataManager.getAllViewed();
			}
			
			// With no index alphabet the rows are sorted by name with CustomComparator; otherwise
			// the data manager's order is kept.
			if (mContext.getResources().getString(R.string.alphabe).equals("")) {
				Collections.sort(list,
						new CustomComparator());
			}
			return list;
		}
		
		@Override
		protected void onPostExecute(ArrayList<DiseasesObject> result) {
			super.onPostExecute(result);
			// The loaded list replaces lstVideo here, on the main thread.
			if (result != null) lstVideo = result;
			// Only a non-empty result gets an adapter; otherwise the empty text shows and no
			// adapter is built, the case updateViewed and updateFavorites handle by building one.
			if(result!= null && result.size() > 0){
				if (mConfig.isDiseasesSummary()) {
					adapter = new AllDiseasesAdapter(mContext,
							R.layout.main_item, lstVideo, dataManager,type,refreshDelegate,index);
				}else{
					adapter = new AllDiseasesAdapter(mContext,
							R.layout.main_item_ter, lstVideo, dataManager,type,refreshDelegate,index);
				}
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

	public Boolean isFilePresent() {
		// Looks under the app's data directory for databases, then the locale from
		// Constant.getLocale, then a file named diseases, so each locale has its own file.
		String path = mContext.getApplicationInfo().dataDir
				+ "/databases/" + Constant.getLocale(mContext)
				+ "/diseases";
		File file = new File(path);
		return file.exists();
	}

	@Override
	public void changeLanguage() {

	}
	
}
