/*
 * Backs a list of terminology entries with text search, highlighting of the matched text, a
 * favourite toggle and alphabet fast-scroll sections. filter rebuilds the shared dataList in place
 * from the preDataList snapshot and stores searchString, which getView uses to colour the match in
 * each name. Tapping the star posts work that updates the model, the database through
 * DataManagerTerminology and other tabs through refreshDelegate. When type equals the favorites
 * string, the row is collapsed and then removed from both lists. getSections and
 * getPositionForSection both read mSections, loaded from a string resource.
 */
package com.ralrodor.apps.disease.dictionary.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.Spanned;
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

import com.ralrodor.apps.disease.dictionary.R;
import com.ralrodor.apps.disease.dictionary.database.DataManagerTerminology;
import com.ralrodor.apps.disease.dictionary.model.DiseasesObject;
import com.ralrodor.apps.disease.dictionary.ui.fragment.BaseFragment;
import com.ralrodor.apps.disease.dictionary.util.StringMatcher;

import java.util.ArrayList;
import java.util.Locale;

public class AllTerminologyAdapter extends ArrayAdapter<DiseasesObject>  implements SectionIndexer {

	private Context mContext;
	private int resource;
	/**
	 * dataList is the same list object given to super, so edits made to it in place change the
	 * rows the adapter reports. preDataList holds the rows that filter searches.
	 */
	private ArrayList<DiseasesObject> dataList,preDataList;
	private DataManagerTerminology dataManager;
	/**
	 * Each character is one fast-scroll section. Index 0 is handled as the bucket for names
	 * starting with a digit.
	 */
	private String mSections = "";
	private boolean inSearchMode = false;
	/**
	 * An empty value means no search is active. Otherwise it holds the lowercased query that
	 * getView highlights.
	 */
	private String searchString = "";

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

	private BaseFragment.RefreshDataTabPager refreshDelegate;
	private int indexFragment;
	private String type;

	public AllTerminologyAdapter(Context _context, int _resource, ArrayList<DiseasesObject> _items, DataManagerTerminology dataManager, String type, BaseFragment.RefreshDataTabPager refreshDelegate, int indexFragment) {
		super(_context, _resource, _items);
		resource = _resource;
		mContext = _context;
		mSections = mContext.getResources().getString(R.string.alphabe);
		this.dataManager = dataManager;
		dataList = _items;
		// ArrayList.clone is shallow, so both lists share the same DiseasesObject instances and a
		// favourite flag set through one is seen through the other.
		preDataList  = (ArrayList<DiseasesObject>) _items.clone();
		this.type = type;
		this.refreshDelegate = refreshDelegate;
		this.indexFragment = indexFragment;
		Log.e("dev.tag",type+":"+indexFragment);
	}

	/**
	 * Matching is a case-insensitive substring test in the default locale, and an empty query
	 * restores every row of preDataList. Each keystroke filters preDataList rather than the
	 * current rows: typing "as" then "ast" narrows from the same snapshot, and clearing the query
	 * brings every row back.
	 */
	public void filter(String charText) {
		charText = charText.toLowerCase(Locale.getDefault());
		// A new search starts from the rows shown now.
		if (searchString.equals("")) preDataList = (ArrayList<DiseasesObject>) dataList.clone();
		searchString = charText;
		// Clearing first is possible because the loop reads preDataList, a separate list object.
		dataList.clear();
		ArrayList<DiseasesObject> newList = new ArrayList<>();
		if (charText.length() != 0) {
			for (DiseasesObject wp : preDataList) {
				if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
					newList.add(wp);
				}
			}
			dataList.addAll(newList);
		} else {
			dataList.addAll(preDataList);
		}
		notifyDataSetChanged();
	}

	private class Holder{

		private TextView name;
		private ImageView imgViewFav;
		public boolean needInflate;

	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		Holder holder = null;
		final DiseasesObject item = getItem(position);
		// A recycled row whose holder has needInflate set was shrunk and hidden by collapse, so a
		// fresh layout is inflated instead of reusing it.
		if(convertView == null || ((Holder)convertView.getTag()).needInflate){
			LayoutInflater inflater = LayoutInflater.from(getContext());
			row = inflater.inflate(resource, null);
			holder = new Holder();
			holder.name = (TextView)row.findViewById(R.id.name);
			holder.imgViewFav = (ImageView)row.findViewById(R.id.favoriteIcon);
			row.setTag(holder);
		}else{
			holder = (Holder) row.getTag();
		}
		String name = item.getName().toLowerCase(Locale.getDefault());
		// Example: name "Asthma" with search "th" lowercases to "asthma", indexOf gives 2 and
		// endPos 4, so characters 2 to 4 ("th") are coloured.
		if(!searchString.equals("") && name.contains(searchString)){
			int startPos = name.indexOf(searchString);
			int endPos = startPos + searchString.length();

			// Lowercasing in some locales can change the string length, so endPos is kept within
			// the original name before the span is set.
			if (endPos > item.getName().length()) {
				endPos = item.getName().length();
			}
			Spannable spanText = Spannable.Factory.getInstance().newSpannable(item.getName());
			spanText.setSpan(
					new ForegroundColorSpan(mContext.getResources().getColor(R.color.nliveo_blue_colorPrimary)),startPos,
					endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.name.setText(spanText, TextView.BufferType.SPANNABLE);
		}else{
			holder.name.setText(item.getName());
		}


		if(item.isFavorites()){
			holder.imgViewFav.setImageResource(R.drawable.favorite_active);
		}else{
			holder.imgViewFav.setImageResource(R.drawable.favorite);
		}

		final View rowRef = row;
		final  Holder holderRef = holder;
		holder.imgViewFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(item.isFavorites()){
					// A Handler built with no arguments posts to the current thread's looper, so
					// this runs after the click returns, on the same thread.
					new Handler().post(new Runnable(){
						@Override
						public void run() {
							holderRef.imgViewFav.setImageResource(R.drawable.favorite);
							item.setFavorites(false);
							dataManager.updateFavorite(item.getId(), false);
							dataList.get(position).setFavorites(false);
							// In the favorites tab, a tap in either direction animates the row
							// away. Other tabs only need a redraw to show the new icon.
							if(type.equals(mContext.getResources().getString(R.string.favorites))){
								deleteCell(rowRef,item);
							}else{
								notifyDataSetChanged();
							}

							// deleteCell removes the item only when the 200 ms animation ends, so
							// dataList.get(position) still returns this entry here.
							refreshDelegate.updateFavorite(dataList.get(position));
						}
					});


				}else{
					new Handler().post(new Runnable(){
						@Override
						public void run() {
							holderRef.imgViewFav.setImageResource(R.drawable.favorite_active);
							item.setFavorites(true);
							dataList.get(position).setFavorites(true);
							dataManager.updateFavorite(item.getId(), true);
							if(type.equals(mContext.getResources().getString(R.string.favorites))){
								deleteCell(rowRef,item);
							}else{
								notifyDataSetChanged();
							}
							refreshDelegate.updateFavorite(dataList.get(position));
						}
					});


				}
			}
		});

		return row;
	}



	/**
	 * The row is removed from both lists only in onAnimationEnd, after collapse finishes. Marking
	 * needInflate stops getView from reusing the collapsed view.
	 */
	private void deleteCell(final View v, final DiseasesObject item) {
		Animation.AnimationListener al = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				dataList.remove(item);
				preDataList.remove(item);
				((Holder)v.getTag()).needInflate = true;
				notifyDataSetChanged();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationStart(Animation animation) {}
		};

		collapse(v, al);
	}
	private void collapse(final View v, Animation.AnimationListener al) {
		final int initialHeight = v.getMeasuredHeight();

		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					// Example: with a measured height of 120 px at interpolatedTime 0.5, the
					// height becomes 120 - 60 = 60. At exactly 1 the view is set to GONE instead.
					v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				// Returning true tells the framework this animation changes the view's layout
				// bounds.
				return true;
			}
		};

		if (al!=null) {
			anim.setAnimationListener(al);
		}
		anim.setDuration(200);
		v.startAnimation(anim);
	}

	@Override
	public int getPositionForSection(int section) {

		// Tries the requested section first, then each earlier one, and returns the first row
		// whose name starts with that section's character, as judged by StringMatcher.match.
		// Section 0 matches names starting with any digit 0 to 9. Example: if no name starts with
		// section 3's character, section 2 is tried next. Returns 0 if nothing matches.
		for (int i = section; i >= 0; i--) {

			for (int j = 0; j < getCount(); j++) {

				if (i == 0) {

					for (int k = 0; k <= 9; k++) {

						if (StringMatcher.match(String.valueOf(getItem(j).getName().charAt(0)), String.valueOf(k)))
							return j;
					}
				} else {


					if (StringMatcher.match(String.valueOf(getItem(j).getName().charAt(0)), String.valueOf(mSections.charAt(i))))
						return j;
				}
			}
		}
		return 0;

	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position maps to section 0.
		return 0;
	}

	@Override
	public Object[] getSections() {
		// Splits mSections into one-character strings, one per section.
		String[] sections = new String[mSections.length()];
		for (int j = 0; j < mSections.length(); j++)
			sections[j] = String.valueOf(mSections.charAt(j));
		return sections;
	}
}
