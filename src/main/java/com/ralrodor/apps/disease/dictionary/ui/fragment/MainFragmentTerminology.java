/*
 * Shows one tab of terminology entries (All, Favorites or Viewed) in an indexable list, with the
 * tab picked by the title string in its arguments. onCreate builds the view once and starts
 * LoadData, which queries DataManagerTerminology off the main thread; onPostExecute swaps the
 * result into lstVideo and binds an AllTerminologyAdapter. Callers use updateViewed and
 * updateFavorites to keep lstVideo and the adapter in step with changes made elsewhere. The
 * options menu filters through the adapter, re-sorts or reloads lstVideo, and offers the
 * terminology download while the local database file is missing.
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
import com.ralrodor.apps.disease.dictionary.adapter.AllTerminologyAdapter;
import com.ralrodor.apps.disease.dictionary.database.DataManagerDiseases;
import com.ralrodor.apps.disease.dictionary.database.DataManagerTerminology;
import com.ralrodor.apps.disease.dictionary.model.DiseasesObject;
import com.ralrodor.apps.disease.dictionary.util.IndexableListView;
import com.google.firebase.storage.FirebaseStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MainFragmentTerminology extends BaseFragment {

	/**
	 * Bundle key for the tab title, which later decides the query, fast scrolling and which menu
	 * items show.
	 */
	private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";

	/**
	 * Tab title from the arguments; every branch on the tab kind compares it with R.string.all,
	 * favorites or viewd.
	 */
	private String type;

	private Context mContext;
	/**
	 * Rows behind the adapter and item clicks; the reference is replaced when a load returns a
	 * non-null list, and the adapter is then built on the new list.
	 */
	private ArrayList<DiseasesObject> lstVideo = new ArrayList<DiseasesObject>();
	private LoadData loadData;
	private DataManagerTerminology dataManager;
	private IndexableListView mListView;
	/**
	 * Null until a non-empty list is bound; the update methods and the search listener treat null
	 * as nothing bound yet.
	 */
	private AllTerminologyAdapter adapter = null;
	private TextView txtNovideo;
	private ProgressBar progressLoading;
	/**
	 * Tab position, passed through unchanged to each AllTerminologyAdapter built here.
	 */
	private int index;
	private FirebaseStorage storage = null;
	private int category_id;

	/**
	 * Set once the search item is chosen; until then text changes do not filter, only submits do.
	 */
	private boolean mSearchCheck;
	private RefreshDataTabPager refreshDelegate;

	/**
	 * Title, category id and tab position go into the arguments, which onCreate reads back, so
	 * they survive the fragment being recreated.
	 */
	public static MainFragmentTerminology newInstance(String text, int category_id, int index) {

		MainFragmentTerminology mFragment = new MainFragmentTerminology();
		Bundle mBundle = new Bundle();
		mBundle.putString(TEXT_FRAGMENT, text);
		mBundle.putInt("category_id", category_id);
		mBundle.putInt("index", index);
		mFragment.setArguments(mBundle);
		return mFragment;
	}

	/**
	 * Delegate handed to each adapter and to the detail screen so changes made there can be
	 * reported back to the tabs.
	 */
	public void setRefreshDataTabPager(RefreshDataTabPager refreshDelegate) {
		this.refreshDelegate = refreshDelegate;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		dataManager = new DataManagerTerminology(mContext);

		Bundle bundle = getArguments();
		category_id = bundle.getInt("category_id");
		type = getArguments().getString(TEXT_FRAGMENT);
		index = bundle.getInt("index");

		// The inherited containerView is built only once; if it already exists, the list, views
		// and click listener from the first build are kept.
		if (containerView == null) {
			containerView = inflater.inflate(R.layout.fragment_main, null);
			mListView = (IndexableListView) containerView.findViewById(R.id.listview);
			// Only the All tab gets fast scrolling; Favorites and Viewed turn it off.
			if (type.equals(getString(R.string.all)))
				mListView.setFastScrollEnabled(true);
			else
				mListView.setFastScrollEnabled(false);
			txtNovideo = (TextView) containerView.findViewById(R.id.txtNovideo);
			progressLoading = (ProgressBar) containerView.findViewById(R.id.progressBar1);
			containerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The clicked position is read from lstVideo and the item opens in the detail
					// screen tagged as terminology.
					DiseasesObject item = lstVideo.get(position);
					((MainActivity) mContext).beginDetailFragment(item, refreshDelegate, "terminology");
				}
			});
		}

		// lstVideo stays empty until the load's result replaces it on the main thread.
		loadData = (LoadData) new LoadData(type).execute();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * With an adapter bound, an item whose getId() is not yet in lstVideo is appended and the list
	 * redrawn, while a matching id changes nothing; e.g. rows with ids 4 and 7 grow to three rows
	 * when 9 is viewed but stay two when 7 is viewed again.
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
			return;
		}

		// There is no adapter while the load runs or when it found nothing. The first viewed item
		// creates the adapter and swaps the empty text for the list.
		if (type.equals(getString(R.string.viewd))) {
			lstVideo.add(item);
			adapter = new AllTerminologyAdapter(mContext, R.layout.main_item_ter, lstVideo, dataManager, type,
					refreshDelegate, index);
			mListView.setAdapter(adapter);

			progressLoading.setVisibility(View.INVISIBLE);
			mListView.setVisibility(View.VISIBLE);
			txtNovideo.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Copies the item's favorite flag onto the row with the same id. On the favorites tab only, an
	 * unmatched favorite is appended and a matched row is removed; e.g. unfavoriting id 7 drops
	 * row 7 from Favorites, while All keeps it with its flag cleared.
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

			return;
		}

		// The favorites tab is still loading or was empty at load time. This item becomes its first
		// row and the list is revealed.
		if (type.equals(getString(R.string.favorites))) {
			lstVideo.add(item);
			adapter = new AllTerminologyAdapter(mContext, R.layout.main_item_ter, lstVideo, dataManager, type,
					refreshDelegate, index);
			mListView.setAdapter(adapter);

			progressLoading.setVisibility(View.INVISIBLE);
			mListView.setVisibility(View.VISIBLE);
			txtNovideo.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Create Menu Option
	 */

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not called.
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.menu, menu);

		MenuItem menuItem = menu.findItem(R.id.menu_search);
		menuItem.setVisible(true);

		SearchView searchView = (SearchView) menuItem.getActionView();
		searchView.setQueryHint(getString(R.string.search));
		// The SearchView's inner text field is reached by its id only to recolor the hint.
		EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
		searchEditText.setHintTextColor(getResources().getColor(R.color.nliveo_white));
		searchView.setOnQueryTextListener(onQuerySearchView);

		menu.findItem(R.id.menu_favo).setVisible(false);
		menu.findItem(R.id.menu_note).setVisible(false);

		// Reset on every menu build, so live filtering waits until the search item is chosen
		// again.
		mSearchCheck = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_search:
			mSearchCheck = true;
			break;
		case R.id.menu_dowload:
			// The download is offered only while the terminology database file is absent;
			// otherwise a toast shows instead.
			if (isFilePresent()) {
				Toast.makeText(mContext, "Succsess!", Toast.LENGTH_LONG).show();
			} else {
				((MainActivity) mContext).showDialogDownload("terminology.zip");
			}
			break;
		case R.id.settings_time:
			// Reloads the tab in time order from the data manager. temp stays null for an unknown
			// title, and a null or empty result leaves the list and adapter as they were.
			ArrayList<DiseasesObject> temp = null;
			if (type.equals(getString(R.string.all)))
				temp = dataManager.getAllDiseasesTime();
			else if (type.equals(getString(R.string.favorites)))
				temp = dataManager.getAllFavouritesTime();
			else if (type.equals(getString(R.string.viewd)))
				temp = dataManager.getAllViewedTime();

			if (temp != null && temp.size() > 0) {
				lstVideo.clear();
				lstVideo.addAll(temp);
				adapter = new AllTerminologyAdapter(mContext, R.layout.main_item_ter, lstVideo, dataManager, type,
						refreshDelegate, index);
				mListView.setAdapter(adapter);
			}
			break;
		case R.id.settings_anpha:
			// An empty list keeps its empty text and gets no adapter, as with the time order.
			if (lstVideo.isEmpty()) break;
			// Sorts lstVideo in place with DataManagerDiseases' comparator, then binds a new
			// adapter over the sorted list.
			Collections.sort(lstVideo, new DataManagerDiseases.SortArrayList());
			adapter = new AllTerminologyAdapter(mContext, R.layout.main_item_ter, lstVideo, dataManager, type,
					refreshDelegate, index);
			mListView.setAdapter(adapter);
			break;
		case R.id.settings_language:
			Intent intent = new Intent(getActivity(), SettingsActivity.class);
			startActivityForResult(intent, 1000);
			break;
		default:
			break;
		}
		// Every item is reported as handled, including unknown ids.
		return true;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The All tab hides both sort choices and the other tabs show them; offline data and
		// language stay hidden on every tab.
		if (type.equals(getString(R.string.all))) {
			menu.findItem(R.id.settings_time).setVisible(false);
			menu.findItem(R.id.settings_anpha).setVisible(false);
			menu.findItem(R.id.settings_offline_data).setVisible(false);
			menu.findItem(R.id.settings_language).setVisible(false);
		}

		else {
			menu.findItem(R.id.settings_time).setVisible(true);
			menu.findItem(R.id.settings_anpha).setVisible(true);
			menu.findItem(R.id.settings_offline_data).setVisible(false);
			menu.findItem(R.id.settings_language).setVisible(false);
		}
		// Once the database file exists the download item is hidden; otherwise it keeps the
		// visibility the menu resource gives it.
		if (isFilePresent()) {
			menu.findItem(R.id.menu_dowload).setVisible(false);
		}
	}

	/**
	 * Search View
	 */
	private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {
			// A submit filters through the adapter whenever one is bound; returning false keeps
			// SearchView's default handling.
			if (query != null) {
				if (adapter != null) {
					adapter.filter(query);
				}
			}
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			// Typed text filters only after mSearchCheck is set and an adapter is bound.
			if (mSearchCheck) {
				if (newText != null) {
					if (adapter != null) {
						adapter.filter(newText);
					}
				}
			}
			return false;
		}
	};

	/**
	 * Loads the tab's rows; its own type copy holds the title given when the task is created.
	 */
	private class LoadData extends AsyncTask<Void, Void, ArrayList<DiseasesObject>> {

		private String type;

		public LoadData(String type) {
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			// While loading, only the progress bar is visible.
			progressLoading.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.INVISIBLE);
			txtNovideo.setVisibility(View.INVISIBLE);
			super.onPreExecute();
		}

		@Override
		protected ArrayList<DiseasesObject> doInBackground(Void... params) {
			// Runs off the main thread, so lstVideo is left alone here. A type matching none of the
			// three strings gives null, which leaves lstVideo as it was.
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
			// A non-empty result gets an adapter and shows the list; a null or empty one shows
			// txtNovideo instead. For example, a fresh Favorites tab with no favorites leaves
			// adapter null, so a later updateFavorites builds it.
			if (result != null && result.size() > 0) {
				adapter = new AllTerminologyAdapter(mContext, R.layout.main_item_ter, lstVideo, dataManager, type,
						refreshDelegate, index);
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
		// A load still running is cancelled and the data manager is left to it: each query
		// closes its own handle, and closing a helper under a query would break that query.
		if (loadData.cancel(false)) return;
		if (dataManager != null) dataManager.close();
	}

	/**
	 * Checks for the per-locale terminology database under the app's data directory; e.g. a locale
	 * of en gives dataDir/databases/en/terminology.
	 */
	public Boolean isFilePresent() {
		String path = mContext.getApplicationInfo().dataDir + "/databases/" + Constant.getLocale(mContext) + "/" + "terminology";
		File file = new File(path);
		return file.exists();

	}

	@Override
	public void changeLanguage() {

	}
}
