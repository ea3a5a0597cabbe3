/*
 * Shows one dictionary entry (a drug, a disease or a terminology item) as HTML in a scrolling web
 * view, and lets the user toggle it as a favourite and edit a personal note for it. onCreate reads
 * the entry and its type from the arguments, then checks for a local database under the current
 * locale. If one exists it reads the page from it synchronously; otherwise it downloads an HTML
 * file from Firebase Storage. Both paths end by marking the entry viewed, both in the optional
 * refresh delegate and in the base data manager for the type. Scroll gestures on the web view
 * collapse or restore the host activity's toolbar with an animated height change.
 */
package com.ralrodor.apps.disease.dictionary.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrodor.apps.disease.dictionary.Constant;
import com.ralrodor.apps.disease.dictionary.MainActivity;
import com.ralrodor.apps.disease.dictionary.R;
import com.ralrodor.apps.disease.dictionary.database.DataManagerDiseases;
import com.ralrodor.apps.disease.dictionary.database.DataManagerDrugs;
import com.ralrodor.apps.disease.dictionary.database.DataManagerTerminology;
import com.ralrodor.apps.disease.dictionary.model.DiseasesObject;
import com.ralrodor.apps.disease.dictionary.util.ObservableScrollViewCallbacks;
import com.ralrodor.apps.disease.dictionary.util.ObservableWebView;
import com.ralrodor.apps.disease.dictionary.util.ScrollState;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.util.Locale;

public class DetailFragment extends BaseFragment implements
		ObservableScrollViewCallbacks
{

	/**
	 * Argument key for the action bar title passed to newInstance.
	 */
	private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
	/**
	 * Static, so every instance shares it. onCreate fills it from Constant.getLocale, onResume
	 * overwrites it with the default locale's language code, and it prefixes every database and
	 * storage path.
	 */
	public static String languages = "";
	private ProgressBar progressBar;
	private String detail, linkFolder, type;
	/**
	 * The plain managers store viewed, favourite and note state. The dataMngDetail* managers are
	 * opened on a "<locale>/<type>" database only to read detail HTML.
	 */
	private DataManagerDiseases dataManager, dataMngDetail;
	private DataManagerTerminology dataManagerTerminology, dataMngDetail_terminology;
	private DataManagerDrugs dataManagerDrugs, dataMngDetail_Drugs;
	private DiseasesObject diseaseObj;
	private ObservableWebView webView;
	private View child;
	private Context mContext;
	private Dialog customDialog;
	private String contentDisplay;
	/**
	 * Optional listener, null-checked before each use, that lets the hosting pager reflect viewed
	 * and favourite changes.
	 */
	private BaseFragment.RefreshDataTabPager refreshDelegate;

	public BaseFragment.RefreshDataTabPager getRefreshDelegate() {
		return refreshDelegate;
	}

	public void setRefreshDelegate(BaseFragment.RefreshDataTabPager refreshDelegate) {
		this.refreshDelegate = refreshDelegate;
	}

	/**
	 * Create the fragment only through this method. onCreate reads "items" and "type" from these
	 * arguments without a null check, so a fragment built without them fails there.
	 */
	public static DetailFragment newInstance(String text, DiseasesObject items,
			String type) {
		final DetailFragment mFragment = new DetailFragment();
		final Bundle mBundle = new Bundle();
		mBundle.putString(TEXT_FRAGMENT, text);
		mBundle.putSerializable("items", items);
		mBundle.putString("type", type);
		mFragment.setArguments(mBundle);
		return mFragment;
	}

	/**
	 * The cast to MainActivity requires this fragment to be hosted by that activity. Type dispatch
	 * everywhere follows one rule: "drugs", then "diseases", and any other value is treated as
	 * terminology.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		dataManager = new DataManagerDiseases(mContext);
		dataManagerDrugs = new DataManagerDrugs(mContext);
		dataManagerTerminology = new DataManagerTerminology(mContext);

		languages = Constant.getLocale(mContext);

		Log.e("languages", languages);

		Bundle bundle = getArguments();
		diseaseObj = (DiseasesObject) bundle.getSerializable("items");
		type = bundle.getString("type");

		ActionBar actionBar = ((MainActivity) mContext).getSupportActionBar();
		if (actionBar != null)
			actionBar.setTitle(bundle.getString(TEXT_FRAGMENT));

		// Local text is loaded and shown right away. The remote path only starts a download, and
		// the page appears later in its success listener.
		if (isFilePresent()) {
			if (type.equals("drugs")) {
				dataMngDetail_Drugs = new DataManagerDrugs(mContext, languages
						+ "/drugs");
				detail = dataMngDetail_Drugs.getDetailById(mContext,
						diseaseObj.getId());
				showDetail(detail);
			} else if (type.equals("diseases")) {
				dataMngDetail = new DataManagerDiseases(mContext, languages
						+ "/diseases");
				detail = dataMngDetail
						.getDetailById(mContext, diseaseObj.getId());
				showDetail(detail);
			} else {
				dataMngDetail_terminology = new DataManagerTerminology(
						mContext, languages + "/terminology");
				detail = dataMngDetail_terminology.getDetailById(mContext,
						diseaseObj.getId());
				showDetail(detail);
			}

		} else {
			// No local database: load the detail page from Firebase storage
			if (type.equals("drugs")) {
				// Each folder becomes the prefix of the remote file name. For example, with
				// language "en", type "drugs" and id 42, tryFireBase requests
				// "en/drugs_data/42.html".
				linkFolder = languages + "/drugs_data/";
				tryFireBase();
			} else if (type.equals("diseases")) {
				linkFolder = languages + "/diseases_data/";
				tryFireBase();
			} else {
				linkFolder = languages + "/terminology_data/";
				tryFireBase();
			}

		}
	}

	/**
	 * Puts already loaded HTML into the web view. The layout is inflated into the inherited
	 * containerView only if it does not exist yet, because this runs from onCreate, before the
	 * fragment's view is built.
	 */
	@SuppressWarnings("deprecation")
	private void showDetail(String detail) {
		if (containerView == null) {
			containerView = inflater.inflate(R.layout.details_diseases_layout,
					null);
			webView = (ObservableWebView) containerView
					.findViewById(R.id.webview);
			progressBar = (ProgressBar) containerView
					.findViewById(R.id.progressBar);
		}

		progressBar.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);

		// Viewed state is updated in two places: the pager's in-memory item through the delegate,
		// and the stored row through the manager that matches the type.
		if (refreshDelegate != null) {
			refreshDelegate.updateViewed(diseaseObj);
		}

		if (type.equals("drugs")) {
			dataManagerDrugs.updateViewed(diseaseObj.getId());
		} else if (type.equals("diseases")) {
			dataManager.updateViewed(diseaseObj.getId());
		} else {
			dataManagerTerminology.updateViewed(diseaseObj.getId());
		}

		// Registering this fragment as the scroll callback is what connects web view gestures to
		// onUpOrCancelMotionEvent and the toolbar animation.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollViewCallbacks(this);
		webView.loadDataWithBaseURL("", detail, "text/html", "UTF-8", "");
	}

	/**
	 * Without a Wi-Fi or mobile connection it only shows a toast and starts no request. With a
	 * connection it inflates the layout on first use, just as showDetail does, so the listeners
	 * can reach the views.
	 */
	public void tryFireBase() {
		if (haveNetworkConnection()) {
			if (containerView == null) {
				containerView = inflater.inflate(
						R.layout.details_diseases_layout, null);
				webView = (ObservableWebView) containerView.findViewById(R.id.webview);
				progressBar = (ProgressBar) containerView.findViewById(R.id.progressBar);
			}
			FirebaseStorage storage = FirebaseStorage.getInstance();
			StorageReference storageRef = storage.getReferenceFromUrl("gs://app-storage.example");
			// The request depends on linkFolder, which the caller must set first; the object path
			// is linkFolder + id + ".html".
			StorageReference spaceRef = storageRef.child(linkFolder + diseaseObj.getId() + ".html");
			Log.e("StorageLoad", linkFolder + diseaseObj.getId() + ".html");
			// The download is capped at 1024 * 1024 = 1,048,576 bytes. Listeners added without an
			// executor run on the main thread, so they can change views directly.
			spaceRef.getBytes(1024 * 1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {
				@SuppressWarnings("deprecation")
				@Override
				public void onSuccess(byte[] bytes) {
					// Does the same as showDetail, but with the downloaded bytes decoded as a
					// String.
					progressBar.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
					String content = new String(bytes);

					if (refreshDelegate != null) refreshDelegate.updateViewed(diseaseObj);
					if (type.equals("drugs")) {
						dataManagerDrugs.updateViewed(diseaseObj.getId());
					} else if (type.equals("diseases")) {
						dataManager.updateViewed(diseaseObj.getId());
					} else {
						dataManagerTerminology.updateViewed(diseaseObj.getId());
					}

					webView.getSettings().setJavaScriptEnabled(true);
					webView.setScrollViewCallbacks(DetailFragment.this);
					webView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
				}
			}).addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception exception) {
					// On failure the spinner and the web view are both hidden and only the toast
					// tells the user what happened.
					Toast.makeText(mContext, mContext.getResources().getString(R.string.error_load), Toast.LENGTH_SHORT).show();
					progressBar.setVisibility(View.INVISIBLE);
					webView.setVisibility(View.GONE);
				}
			});
		} else {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Scans every network the system reports. The result is true if any network named WIFI or
	 * MOBILE (case-insensitive) is connected; other network types do not count.
	 */
	private boolean haveNetworkConnection() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					haveConnectedMobile = true;
		}
		return haveConnectedWifi || haveConnectedMobile;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after onCreate has already built its paths, so the new value affects only later
		// path building.
		languages = Locale.getDefault().getLanguage();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
		setHasOptionsMenu(true);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Shows the toolbar again if scrolling had hidden it, so the next screen does not open
		// with it collapsed.
		ActionBar ab = ((MainActivity) mContext).getSupportActionBar();
		if (!ab.isShowing())
			showActionBar();
	}

	/**
	 * Hides every item of the shared menu resource except the favourite item, whose icon shows the
	 * entry's current state. The note item's visibility is left as the resource sets it.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu, menu);
		
		MenuItem menuItem = menu.findItem(R.id.menu_search);
		menuItem.setVisible(false);
		
		menu.findItem(R.id.settings_language).setVisible(false);
		MenuItem offlineDatas = menu.findItem(R.id.settings_offline_data);
		offlineDatas.setVisible(false);

		MenuItem time = menu.findItem(R.id.settings_time);
		time.setVisible(false);

		MenuItem alpha = menu.findItem(R.id.settings_anpha);
		alpha.setVisible(false);
		MenuItem downLoadMenu = menu.findItem(R.id.menu_dowload);
		downLoadMenu.setVisible(false);
		if (diseaseObj != null) {
			menu.findItem(R.id.menu_favo).setVisible(true);
			if (diseaseObj.isFavorites()) {

				menu.findItem(R.id.menu_favo).setIcon(
						getResources().getDrawable(R.drawable.ic_menu_favo_active));
			} else {

				menu.findItem(R.id.menu_favo).setIcon(
						getResources().getDrawable(R.drawable.ic_menu_favo));
			}

		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item id, including ids not handled here.
		switch (item.getItemId()) {
		case R.id.menu_favo:

			// Toggles the flag on the shared entry object first, then pushes the new value to the
			// delegate and to the type's data manager.
			if (!diseaseObj.isFavorites()) {
				diseaseObj.setFavorites(true);
				item.setIcon(getResources().getDrawable(R.drawable.ic_menu_favo_active));
			} else {
				diseaseObj.setFavorites(false);
				item.setIcon(getResources().getDrawable(R.drawable.ic_menu_favo));
			}

			if (refreshDelegate != null)
				refreshDelegate.updateFavorite(diseaseObj);

			if (type.equals("drugs")) {
				dataManagerDrugs.updateFavorite(diseaseObj.getId(),
						diseaseObj.isFavorites());
			} else if (type.equals("diseases")) {
				dataManager.updateFavorite(diseaseObj.getId(),
						diseaseObj.isFavorites());
			} else {
				dataManagerTerminology.updateFavorite(diseaseObj.getId(),
						diseaseObj.isFavorites());
			}
			break;
		case R.id.menu_note:

			showDialogBookmark("");

			break;
		}
		return true;

	}

	/**
	 * Multiplies by the display density and truncates toward zero. For example, 25 dp at density
	 * 2.0 gives 50 px, and 1 dp at density 1.5 gives 1 px.
	 */
	public static int pxFromDp(final Context context, final float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Opens a modal note editor for the current entry, filled in with any stored note. OK saves
	 * the text to the type's manager; Cancel closes the dialog without saving.
	 */
	public void showDialogBookmark(String content) {

		child = inflater.inflate(R.layout.bookmark_layout, null);

		final EditText edt = (EditText) child.findViewById(R.id.editText1);

		TextView buttonOk = (TextView) child.findViewById(R.id.btn_ok);
		TextView buttonCancel = (TextView) child.findViewById(R.id.btn_quit);
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		float width = metrics.widthPixels;

		
		// Subtracts the equivalent of 25 dp on each side. For example, a 1080 px screen at density
		// 3.0 gives 1080 − 3 × 50 = 930 px.
		width -= pxFromDp(getActivity(), 1) * 25 * 2; 
		
	
		// The text field's height is half its width, so a 930 px wide field is 465 px high.
		android.widget.LinearLayout.LayoutParams paramt = new android.widget.LinearLayout.LayoutParams(
				(int) width, (int) width / 2);

		paramt.setMargins(pxFromDp(getActivity(), 5), pxFromDp(getActivity(), 5), pxFromDp(getActivity(), 5), 0);
		edt.setLayoutParams(paramt);
		String bookMark = "";
		if (type.equals("drugs")) {
			bookMark = dataManagerDrugs.getBookMarkById(diseaseObj
					.getId());
		} else if (type.equals("diseases")) {
			bookMark = dataManager.getBookMarkById(diseaseObj.getId());
		} else {
			bookMark = dataManagerTerminology.getBookMarkById(diseaseObj
					.getId());
		}

		// A null or empty stored note leaves the field blank.
		if (bookMark != null && !bookMark.isEmpty()) {
			edt.setText(bookMark);
		}

		customDialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
		// Remove default android spaces in dialog
		customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Only the two buttons close the dialog; a touch outside it does nothing.
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.setContentView(child);
		customDialog.show();

		buttonOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type.equals("drugs")) {
					dataManagerDrugs.updateBookMark(diseaseObj.getId(), edt
							.getText().toString());
				} else if (type.equals("diseases")) {
					dataManager.updateBookMark(diseaseObj.getId(), edt
							.getText().toString());
				} else {
					dataManagerTerminology.updateBookMark(diseaseObj.getId(),
							edt.getText().toString());
				}
				customDialog.cancel();
				customDialog.dismiss();
			}
		});

		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				customDialog.cancel();
				customDialog.dismiss();
			}
		});

	}

	@Override
	public void changeLanguage() {

	}

	/**
	 * Closes only the three plain managers. Each close is in its own try block, so an exception
	 * from one does not stop the others.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (dataManager != null)
				dataManager.close();

		} catch (Exception e) {
		}
		try {
			if (dataManagerDrugs != null)
				dataManagerDrugs.close();
		} catch (Exception e) {
		}
		try {
			if (dataManagerTerminology != null)
				dataManagerTerminology.close();
		} catch (Exception e) {
		}

	}

	/**
	 * The local database counts as present when dataDir/databases/<locale>/<type> exists. For
	 * example, for type "drugs" and locale "en" the path ends in "databases/en/drugs".
	 */
	public Boolean isFilePresent() {
		String path = mContext.getApplicationInfo().dataDir + "/databases/" + Constant.getLocale(mContext) + "/" + type;
		File file = new File(path);
		return file.exists();
	}

	private ValueAnimator mVaActionBar;
	private int mToolbarHeight;
	/**
	 * Used as the duration of both the collapse and the expand animation.
	 */
	private int mAnimDuration = 400; // in ms

	/**
	 * Collapses the toolbar by animating its LinearLayout height down to 0, then hides the action
	 * bar once the animation ends. The cast means the toolbar's layout params must be
	 * LinearLayout.LayoutParams.
	 */
	void hideActionBar() {
		// The full height is captured once, while the toolbar is still laid out; showActionBar
		// later grows it back to this cached value.
		if (mToolbarHeight == 0) {
			mToolbarHeight = ((MainActivity) mContext).mToolbar.getHeight();
		}
		// A new animation starts only when none is running, so a gesture during a running
		// animation is ignored instead of reversing it.
		if (mVaActionBar == null || !mVaActionBar.isRunning()) {
			mVaActionBar = ValueAnimator.ofInt(mToolbarHeight, 0);
			mVaActionBar
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							((LinearLayout.LayoutParams) ((MainActivity) mContext).mToolbar
									.getLayoutParams()).height = (Integer) animation
									.getAnimatedValue();
							((MainActivity) mContext).mToolbar.requestLayout();
						}
					});
			mVaActionBar.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					if (((MainActivity) mContext).getSupportActionBar() != null) {
						((MainActivity) mContext).getSupportActionBar().hide();
					}

				}
			});
			mVaActionBar.setDuration(mAnimDuration);
			mVaActionBar.start();
		}
	}

	/**
	 * Does the reverse of hideActionBar. The action bar is shown at the start, so the toolbar is
	 * visible while its height grows from 0 to mToolbarHeight.
	 */
	void showActionBar() {

		if (mVaActionBar == null || !mVaActionBar.isRunning()) {
			mVaActionBar = ValueAnimator.ofInt(0, mToolbarHeight);
			mVaActionBar
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							((LinearLayout.LayoutParams) ((MainActivity) mContext).mToolbar
									.getLayoutParams()).height = (Integer) animation
									.getAnimatedValue();
							((MainActivity) mContext).mToolbar.requestLayout();
						}
					});
			mVaActionBar.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					if (((MainActivity) mContext).getSupportActionBar() != null) {
						((MainActivity) mContext).getSupportActionBar().show();
					}

				}
			});
			mVaActionBar.setDuration(mAnimDuration);
			mVaActionBar.start();

		}

	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll,
			boolean dragging) {

	}

	@Override
	public void onDownMotionEvent() {

	}

	/**
	 * A gesture ending in UP hides a visible toolbar and one ending in DOWN shows a hidden one;
	 * any other state changes nothing.
	 */
	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		ActionBar ab = ((MainActivity) mContext).getSupportActionBar();
		if (ab == null) {
			return;
		}
		if (scrollState == ScrollState.UP) {

			if (ab.isShowing()) {
				hideActionBar();
			}
		} else if (scrollState == ScrollState.DOWN) {

			if (!ab.isShowing()) {
				showActionBar();
			}

		}

	}

}
