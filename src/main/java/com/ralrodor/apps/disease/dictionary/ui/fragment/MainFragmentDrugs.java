/*
 * Lists drug entries of one kind (all, favourites or viewed), chosen by the text argument the
 * fragment is created with, and lets the user filter, reorder and open them. onCreate reads the
 * arguments, builds the list views and starts a LoadData task. That task queries DataManagerDrugs
 * in the background, then on the main thread either installs an AllDrugsAdapter over lstVideo or
 * shows the empty text. lstVideo is shared by the click listener, the adapter, the two update
 * methods and the ordering menu, so each change to it is followed by a notify or a new adapter.
 * The options menu drives search filtering, time and alphabetical order, the settings screen and
 * the drugs data download.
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
import com.ralrodor.apps.disease.dictionary.adapter.AllDrugsAdapter;
import com.ralrodor.apps.disease.dictionary.database.DataManagerDiseases;
import com.ralrodor.apps.disease.dictionary.database.DataManagerDrugs;
import com.ralrodor.apps.disease.dictionary.model.ConfigObject;
import com.ralrodor.apps.disease.dictionary.model.DiseasesObject;
import com.ralrodor.apps.disease.dictionary.util.IndexableListView;
import com.google.firebase.storage.FirebaseStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MainFragmentDrugs extends BaseFragment {
	/**
	 * Bundle key under which newInstance stores the tab text that onCreate reads back as type.
	 */
	private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
	private ProgressBar progressLoading;
	private IndexableListView mListView;
	private TextView txtNovideo;
	private AllDrugsAdapter adapter = null;
	/**
	 * Backing list for the adapter; onPostExecute replaces it, while the update and ordering code
	 * changes it in place.
	 */
	private ArrayList<DiseasesObject> lstVideo = new ArrayList<DiseasesObject>();
	private LoadData loadData;
	/**
	 * Reset to false each time the menu is created and set true when the search item is selected,
	 * so typing filters live only after that; a submitted query always filters.
	 */
	private boolean mSearchCheck;
	private DataManagerDrugs dataManager;
	private FirebaseStorage storage = null;
	private BaseFragment.RefreshDataTabPager refreshDelegate;
	private Context mContext;
	private ConfigObject mConfig;
	private int category_id;
	private String type;
	private int index;

	/**
	 * Both callbacks return false, so SearchView still runs its own default handling after the
	 * adapter is filtered.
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

	/**
	 * The text must equal the all, favorites or viewd string for any data to load; index is passed
	 * unchanged to every adapter built here.
	 */
	public static MainFragmentDrugs newInstance(String text, int category_id,
			int index) {
		MainFragmentDrugs mFragment = new MainFragmentDrugs();
		Bundle mBundle = new Bundle();
		mBundle.putString(TEXT_FRAGMENT, text);
		mBundle.putInt("category_id", category_id);
		mBundle.putInt("index", index);
		mFragment.setArguments(mBundle);
		return mFragment;
	}

	public void setRefreshDataTabPager(
			BaseFragment.RefreshDataTabPager refreshDelegate) {
		this.refreshDelegate = refreshDelegate;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Requires the host to be MainActivity; mConfig.isDrugSummary later picks main_item over
		// main_item_ter for every adapter.
		mConfig = ((MainActivity) getActivity()).getmConfig();
		dataManager = new DataManagerDrugs(mContext);
		Bundle bundle = this.getArguments();
		category_id = bundle.getInt("category_id");
		type = this.getArguments().getString(TEXT_FRAGMENT);
		index = bundle.getInt("index");
		// The view tree and its click listener are built only when containerView is still null.
		if (containerView == null) {
			containerView = inflater.inflate(R.layout.fragment_main, null);
			mListView = (IndexableListView) containerView
					.findViewById(R.id.listview);
			// Fast scroll is turned on only for the full list.
			if (type.equals(getString(R.string.all))) {
				mListView.setFastScrollEnabled(true);
			} else {
				mListView.setFastScrollEnabled(false);
			}
			txtNovideo = (TextView) containerView.findViewById(R.id.txtNovideo);
			progressLoading = (ProgressBar) containerView
					.findViewById(R.id.progressBar1);
			containerView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long id) {
					// The position is read straight from lstVideo, so this relies on the adapter
					// showing lstVideo in the same order.
					DiseasesObject item = lstVideo.get(position);
					((MainActivity) mContext).beginDetailFragment(item,
							refreshDelegate, "drugs");
				}
			});
		}
		// The task is kept so that onDestroy can cancel it.
		loadData = (LoadData) new LoadData(type).execute();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private class LoadData extends
			AsyncTask<Void, Void, ArrayList<DiseasesObject>> {
		private String type;

		public LoadData(String type) {
			super();
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			// Only the progress bar shows while loading.
			progressLoading.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.INVISIBLE);
			txtNovideo.setVisibility(View.INVISIBLE);
			super.onPreExecute();
		}

		@Override
		protected ArrayList<DiseasesObject> doInBackground(Void... arg0) {
			// Any other type gives null, which leaves lstVideo as it was, so onPostExecute shows
			// the empty text.
			ArrayList<DiseasesObject> list = null;
			if (type.equals(mContext.getString(R.string.all))) {
				list = dataManager.getAllDiseases();
			} else if (type.equals(mContext.getString(R.string.favorites))) {
				list = dataManager.getAllFavourites();
			} else if (type.equals(mContext.getString(R.string.viewd))) {
				list = dataManager.getAllViewed();
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<DiseasesObject> result) {
			super.onPostExecute(result);
			// The loaded list replaces lstVideo here, on the main thread.
			if (result != null) lstVideo = result;
			// For example, an empty result still replaces lstVideo, takes the else branch and
			// shows txtNovideo; adapter keeps its old value, which is null on a first load.
			if (result != null && result.size() > 0) {
				if (mConfig.isDrugSummary()) {
					adapter = new AllDrugsAdapter(mContext,
							R.layout.main_item, lstVideo, dataManager, type,
							refreshDelegate, index);
				} else {
					adapter = new AllDrugsAdapter(mContext,
							R.layout.main_item_ter, lstVideo, dataManager,
							type, refreshDelegate, index);
				}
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

	/**
	 * With an adapter, appends the item only when no entry has its id. With ids 3 and 7, item 7 is
	 * found at 1 and nothing changes, while item 9 is appended and the list is notified. Without
	 * an adapter, only the viewed tab reacts, by building one around the list. The local index
	 * shadows the field only in the first branch, so the new adapter gets the field value.
	 */
	public void updateViewed(DiseasesObject item) {
		if (adapter != null) {
			int index = -1;
			for (int i = 0; i < lstVideo.size(); i++) {
				if (lstVideo.get(i).getId() == item.getId()) {
					index = i;
					break;
				}
			}
			if (index == -1) {
				lstVideo.add(item);
				adapter.notifyDataSetChanged();
			}
		} else {
			if (type.equals(getString(R.string.viewd))) {
				lstVideo.add(item);
				if (mConfig.isDrugSummary()) {
					adapter = new AllDrugsAdapter(mContext,
							R.layout.main_item, lstVideo, dataManager, type,
							refreshDelegate, index);
				} else {
					adapter = new AllDrugsAdapter(mContext,
							R.layout.main_item_ter, lstVideo, dataManager,
							type, refreshDelegate, index);
				}
				mListView.setAdapter(adapter);
				progressLoading.setVisibility(View.INVISIBLE);
				mListView.setVisibility(View.VISIBLE);
				txtNovideo.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * First copies the favourite flag onto any entry with the same id so the row redraws.
	 */
	public void updateFavorites(DiseasesObject item) {
		if (adapter != null) {
			int index = -1;
			for (int i = 0; i < lstVideo.size(); i++) {
				if (lstVideo.get(i).getId() == item.getId()) {
					index = i;
					lstVideo.get(i).setFavorites(item.isFavorites());
					adapter.notifyDataSetChanged();
					break;
				}
			}

			// On the favourites tab the list follows the flag. With ids 2 and 5, item 5 is found
			// at 1 and removed, while an unknown item 8 is appended only if it is marked
			// favourite.
			if (type.equals(getString(R.string.favorites))) {
				if (index == -1) {
					if (item.isFavorites()) {
						lstVideo.add(item);
					}
				} else {
					lstVideo.remove(index);
				}
			}
			adapter.notifyDataSetChanged();
		} else {
			// With no adapter yet, the favourites tab starts showing from this single item, and
			// the field index goes to the adapter.
			if (type.equals(getString(R.string.favorites))) {
				lstVideo.add(item);

				if (mConfig.isDrugSummary()) {
					adapter = new AllDrugsAdapter(mContext,
							R.layout.main_item, lstVideo, dataManager, type,
							refreshDelegate, index);
				} else {
					adapter = new AllDrugsAdapter(mContext,
							R.layout.main_item_ter, lstVideo, dataManager,
							type, refreshDelegate, index);
				}
				mListView.setAdapter(adapter);
				progressLoading.setVisibility(View.INVISIBLE);
				mListView.setVisibility(View.VISIBLE);
				txtNovideo.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Add this line in order for this fragment to handle menu events.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu, menu);
		MenuItem menuSearchItem = menu.findItem(R.id.menu_search);
		menuSearchItem.setVisible(true);
		SearchView searchView = (SearchView) menuSearchItem.getActionView();
		searchView.setQueryHint(getString(R.string.search));
		EditText searchEditText = (EditText) searchView
				.findViewById(R.id.search_src_text);
		searchEditText.setHintTextColor(getResources().getColor(
				R.color.nliveo_white));
		searchView.setOnQueryTextListener(onQuerySearchView);
		menu.findItem(R.id.menu_favo).setVisible(false);
		menu.findItem(R.id.menu_note).setVisible(false);
		mSearchCheck = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_search:
			mSearchCheck = true;
			break;
		// Time order is reloaded from the database rather than sorted in memory. A null or empty
		// result leaves the list and adapter as they were.
		case R.id.settings_time:
			ArrayList<DiseasesObject> temp = null;
			if (type.equals(getString(R.string.all))) {
				temp = dataManager.getAllDiseasesTime();
			} else if (type.equals(getString(R.string.favorites))) {
				temp = dataManager.getAllFavouritesTime();
			} else if (type.equals(getString(R.string.viewd))) {
				temp = dataManager.getAllViewedTime();
			}

			if (temp != null && temp.size() > 0) {
				lstVideo.clear();
				lstVideo.addAll(temp);
				if (mConfig.isDrugSummary()) {
					adapter = new AllDrugsAdapter(mContext,
							R.layout.main_item, lstVideo, dataManager, type,
							refreshDelegate, index);
				} else {
					adapter = new AllDrugsAdapter(mContext,
							R.layout.main_item_ter, lstVideo, dataManager,
							type, refreshDelegate, index);
				}
				mListView.setAdapter(adapter);
			}
			break;
		case R.id.settings_anpha:
			// An empty list keeps its empty text and gets no adapter, as with the time order.
			if (lstVideo.isEmpty()) break;
			// Sorts lstVideo in place with the disease comparator, then binds a fresh adapter over
			// the reordered list.
			Collections.sort(lstVideo,
					new DataManagerDiseases.SortArrayList());
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if (mConfig.isDrugSummary()) {
				adapter = new AllDrugsAdapter(mContext,
						R.layout.main_item, lstVideo, dataManager, type,
						refreshDelegate, index);
			} else {
				adapter = new AllDrugsAdapter(mContext,
						R.layout.main_item_ter, lstVideo, dataManager, type,
						refreshDelegate, index);
			}
			mListView.setAdapter(adapter);
			break;
		case R.id.settings_language:
			Intent mIntent = new Intent(getActivity(), SettingsActivity.class);
			startActivityForResult(mIntent, 1000);
			break;
		// When the local drugs data exists, only a toast is shown; otherwise MainActivity is asked
		// to offer the drugs.zip download.
		case R.id.menu_dowload:
			if (isFilePresent()) {
				Toast.makeText(mContext, "Succsess!", Toast.LENGTH_LONG).show();
			} else {
				((MainActivity) mContext).showDialogDownload("drugs.zip");
			}
			break;
		}

		// Every item, known or not, is reported as handled.
		return true;

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Ordering items appear only on the favourites and viewed tabs; offline data and language
		// stay hidden on every tab.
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
		// The download item is hidden once the data file exists on disk.
		if (isFilePresent()) {
			menu.findItem(R.id.menu_dowload).setVisible(false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A load still running is cancelled and the data manager is left to it: each query
		// closes its own handle, and closing a helper under a query would break that query.
		if (loadData.cancel(false)) return;
		if (dataManager != null) {
			dataManager.close();
		}
	}

	/**
	 * Builds dataDir + "/databases/" + locale + "/drugs"; with a locale of en that is
	 * .../databases/en/drugs. Only the file's existence is checked, not its contents.
	 */
	public Boolean isFilePresent() {
		String path = mContext.getApplicationInfo().dataDir + "/databases/"
				+ Constant.getLocale(mContext) + "/" + "drugs";
		File file = new File(path);
		return file.exists();
	}

	@Override
	public void changeLanguage() {

	}

}
