/*
 * Backs a list of disease rows with name search, match highlighting, a favorite star toggle and
 * alphabet fast-scroll sections. filter() rebuilds dataList, the same list the ArrayAdapter base
 * draws from, out of the preDataList snapshot. It also stores the lower-cased query that getView()
 * colors inside each name. Tapping a star updates the item, the database through dataManager and
 * other tabs through refreshDelegate. On the favorites tab the row also collapses and leaves both
 * lists. getSections() and getPositionForSection() build the fast-scroll index from the alphabe
 * string resource.
 */
package com.ralrodor.apps.disease.dictionary.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralrodor.apps.disease.dictionary.MainActivity;
import com.ralrodor.apps.disease.dictionary.R;
import com.ralrodor.apps.disease.dictionary.database.DataManagerDiseases;
import com.ralrodor.apps.disease.dictionary.model.ConfigObject;
import com.ralrodor.apps.disease.dictionary.model.DiseasesObject;
import com.ralrodor.apps.disease.dictionary.ui.fragment.BaseFragment;
import com.ralrodor.apps.disease.dictionary.util.StringMatcher;

import java.util.ArrayList;
import java.util.Locale;

public class AllDiseasesAdapter extends ArrayAdapter<DiseasesObject> implements SectionIndexer {
	/**
	 * Section labels, one per character; getPositionForSection() treats index 0 as names starting
	 * with a digit.
	 */
	private String mSections = "";

	/**
	 * Same list instance passed to the ArrayAdapter base, so clearing or refilling it changes the
	 * rows shown once notifyDataSetChanged() runs.
	 */
	private ArrayList<DiseasesObject> dataList;
	/**
	 * Rows searches are run against; deleteCell() removes from it as well, so a removed favorite
	 * does not come back when the query is cleared.
	 */
	private ArrayList<DiseasesObject> preDataList;
	private DataManagerDiseases dataManager;
	private boolean inSearchMode = false;
	/**
	 * Lower-cased current query; empty means no search is active, which makes the next filter()
	 * call take a fresh snapshot.
	 */
	private String searchString = "";

	/**
	 * Compared with the favorites string to choose whether a star tap removes the row or only
	 * redraws it.
	 */
	private String type;
	private BaseFragment.RefreshDataTabPager refreshDelegate;
	private int indexFragment = 0;

	private int resource;
	private Context mContext;
	private ConfigObject mConfig;

	public AllDiseasesAdapter(Context _context, int _resource,
			ArrayList<DiseasesObject> _items, DataManagerDiseases dataManager,
			String type, BaseFragment.RefreshDataTabPager refreshDelegate, int indexFragment) {
		super(_context, _resource, _items);
		resource = _resource;
		mSections = _context.getResources().getString(R.string.alphabe);
		this.mContext = _context;
		// The context must be a MainActivity or this cast throws; the config decides whether rows
		// show a description.
		mConfig = ((MainActivity) mContext).getmConfig();
		this.dataManager = dataManager;
		dataList = _items;
		// Shallow snapshot of the full list. filter() takes it again when a search begins, so rows
		// added to or removed from dataList since then are kept.
		preDataList = (ArrayList<DiseasesObject>) _items.clone();
		this.type = type;
		this.refreshDelegate = refreshDelegate;
		this.indexFragment = indexFragment;
		Log.e("adapter.debug", type + ":" + indexFragment);
	}

	
	// Filters the list by name, case-insensitively
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        // Snapshot only at the first keystroke of a search; later keystrokes filter that same
        // snapshot, so with Asthma and Anemia, "as" keeps Asthma and then "a" brings both back.
        if (searchString.equals("")) preDataList = (ArrayList<DiseasesObject>) dataList.clone();
		this.searchString = charText;  
        dataList.clear();
        ArrayList<DiseasesObject> arraylist = new ArrayList<DiseasesObject>();
        if (charText.length() != 0) {
            for (DiseasesObject wp : preDataList) {
                if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                	arraylist.add(wp);
                }
            }
            dataList.addAll(arraylist);
        } else {
            // An empty query restores every snapshot row and leaves searchString empty, so the
            // next search snapshots again.
            dataList.addAll(preDataList);
        }
        notifyDataSetChanged();
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// assign the view we are converting to a local variable
		View v = convertView;
		final DiseasesObject item = getItem(position);
		Holder holder;

		// first check to see if the view is null. if so, we have to inflate it.
		// to inflate it basically means to render, or show, the view.
		if (v == null || ((Holder)convertView.getTag()).needInflate) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			v = inflater.inflate(resource, null);
			holder = new Holder();
			holder.name = (TextView) v.findViewById(R.id.name);
			// The description view is looked up only when summaries are on, matching the setText
			// guard below.
			if (mConfig.isDiseasesSummary())
				holder.description = (TextView) v.findViewById(R.id.description);
			holder.imgViewFav = (ImageView) v.findViewById(R.id.favoriteIcon);
			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
		}

		if (mConfig.isDiseasesSummary())
			holder.description.setText(item.getDesciption());

		String lowerCase = item.getName().toLowerCase(Locale.getDefault());
		// For "Asthma" and query "th", startPos is 2 and endPos 4, so only "th" is colored.
		if (!searchString.equals("") && lowerCase.contains(searchString)) {
			int startPos = lowerCase.indexOf(searchString);
			int endPos = startPos + searchString.length();
			// Lower-casing can change a string's length in some locales, so the end is clamped to
			// keep the span inside the original name.
			if (endPos > item.getName().length()) {
				endPos = item.getName().length();
			}
			Spannable spanText = Spannable.Factory.getInstance().newSpannable(
					item.getName());
			spanText.setSpan(new ForegroundColorSpan(mContext.getResources()
					.getColor(R.color.nliveo_blue_colorPrimary)), startPos,
					endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.name.setText(spanText, TextView.BufferType.SPANNABLE);
		} else {
			holder.name.setText(item.getName());
		}

		if (item.isFavorites()) {
			holder.imgViewFav.setImageResource(R.drawable.favorite_active);
		} else
			holder.imgViewFav.setImageResource(R.drawable.favorite);

		final View row = v;
		final Holder holder1 = holder;
		holder.imgViewFav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (item.isFavorites()) {
					// The Handler uses the current thread's looper, so the change runs after the
					// click returns; the flag changes in the item, in dataList and in the database
					// before the delegate is told.
					new Handler().post(new Runnable() {

						@Override
						public void run() {
							holder1.imgViewFav.setImageResource(R.drawable.favorite);
							item.setFavorites(false);
							dataManager.updateFavorite(item.getId(), false);
							dataList.get(position).setFavorites(false);
							// On the favorites tab the row is animated away; on other tabs it just
							// redraws with the new star.
							if (type.equals(mContext.getResources().getString(R.string.favorites))) {
								deleteCell(row, item);
							} else {
								notifyDataSetChanged();
							}						
							// deleteCell() only starts the animation, so position still refers to
							// this item here.
							refreshDelegate.updateFavorite(dataList.get(position));
						}
					});
				} else {
					// Same steps as the branch above with the flag set to true.
					new Handler().post(new Runnable() {

						@Override
						public void run() {
							holder1.imgViewFav.setImageResource(R.drawable.favorite_active);
							item.setFavorites(true);
							dataList.get(position).setFavorites(true);
							dataManager.updateFavorite(item.getId(), true);
							if (type.equals(mContext.getResources().getString(R.string.favorites))) {
								deleteCell(row, item);
							} else {
								notifyDataSetChanged();
							}
							refreshDelegate.updateFavorite(dataList.get(position));
						}
					});
				}
			}
		});

		return v;
	}

	public boolean isInSearchMode() {
		return inSearchMode;
	}

	public void setInSearchMode(boolean inSearchMode) {
		this.inSearchMode = inSearchMode;
	}

	public ArrayList<DiseasesObject> getDataList() {
		return dataList;
	}

	public void setDataList(ArrayList<DiseasesObject> dataList) {
		this.dataList = dataList;
	}

	private class Holder {
		private TextView name;
		private TextView description;
		private ImageView imgViewFav;
		public boolean needInflate;
	}

	/**
	 * Collapses the row; when the animation ends, removes the item from both lists and marks the
	 * holder so getView() will not reuse that view.
	 */
	private void deleteCell(final View v, final DiseasesObject item) {
		Animation.AnimationListener al = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {

				dataList.remove(item);
				preDataList.remove(item);
				((Holder)v.getTag()).needInflate = true;
				notifyDataSetChanged();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		};
		collapse(v, al);
	}

	private void collapse(final View v, Animation.AnimationListener al) {
		// Height shrinks linearly from the measured height: with 120 px, a frame at 0.5 is 60 px.
		final int initialHeight = v.getMeasuredHeight();

		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				// The last frame hides the view rather than leaving it at zero height.
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					v.getLayoutParams().height = initialHeight
							- (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		if (al != null) {
			anim.setAnimationListener(al);
		}
		anim.setDuration(200);
		v.startAnimation(anim);
	}

	@Override
	public int getPositionForSection(int section) {
		// Walks down from the requested section until some row matches, so a letter with no rows
		// jumps to the nearest earlier letter that has some; section 0 matches names starting with
		// digits 0 to 9. Each row's name must be non-empty for charAt(0).
		for (int i = section; i >= 0; i--) {
			for (int j = 0; j < getCount(); j++) {
				if (i == 0) {
					for (int k = 0; k <= 9; k++) {
						if (StringMatcher.match(
								String.valueOf(getItem(j).getName().charAt(0)),
								String.valueOf(k)))
							return j;
					}
				} else {
					if (StringMatcher.match(String.valueOf(getItem(j).getName()
							.charAt(0)), String.valueOf(mSections.charAt(i))))
						return j;
				}
			}
		}
		// No row matches this section or any earlier one.
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {

		// Every position reports section 0.
		return 0;
	}

	@Override
	public Object[] getSections() {
		// Splits the alphabe resource into one-character labels, in resource order.
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++)
			sections[i] = String.valueOf(mSections.charAt(i));
		return sections;
	}
}
