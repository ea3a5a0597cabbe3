/*
 * Lists bookmarked entries of mixed kinds, with name search, highlighting of the matched text and
 * a favourite toggle that writes to the database that fits each entry's type. filter searches
 * preDataList and stores searchString for getView to highlight. The toggle chooses a store by
 * item.getType(): 0 goes to DataManagerDiseases, 1 to DataManagerDrugs, and any other value to
 * DataManagerTerminology. deleteCell and collapse shrink a row to zero height over 200 ms and then
 * drop it from dataList.
 */
package com.ralrodor.apps.disease.dictionary.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrodor.apps.disease.dictionary.R;
import com.ralrodor.apps.disease.dictionary.database.DataManagerDiseases;
import com.ralrodor.apps.disease.dictionary.database.DataManagerDrugs;
import com.ralrodor.apps.disease.dictionary.database.DataManagerTerminology;
import com.ralrodor.apps.disease.dictionary.model.DiseasesObject;

import java.util.ArrayList;
import java.util.Locale;

public class BookmarkAdapter extends ArrayAdapter<DiseasesObject> {

	private Context mContext;
	private int resource;
	/**
	 * dataList is the list shown, the same object given to super. preDataList is a shallow copy
	 * set only in the constructor.
	 */
	private ArrayList<DiseasesObject> dataList,preDataList;
	private DataManagerDiseases dataManager;
	private DataManagerDrugs dataManagerDrugs;
	private DataManagerTerminology dataManagerTerminology;

	private boolean inSearchMode = false;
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

	/**
	 * Builds its own three data managers from the context, one for each entry type the toggle can
	 * update.
	 */
	public BookmarkAdapter(Context _context, int _resource, ArrayList<DiseasesObject> _items) {
		super(_context, _resource, _items);
		resource = _resource;
		mContext = _context;
		dataManager = new DataManagerDiseases(mContext);
		dataManagerDrugs = new DataManagerDrugs(mContext);
		dataManagerTerminology = new DataManagerTerminology(mContext);
		dataList = _items;
		preDataList  = (ArrayList<DiseasesObject>) _items.clone();
	}

	/**
	 * Since preDataList is fixed at construction, every query, including the empty one that
	 * restores all rows, matches against the rows passed in then, not the rows shown now.
	 */
	public void filter(String charText) {
		charText = charText.toLowerCase(Locale.getDefault());
		searchString = charText;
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
		// needInflate marks a row that collapse left shrunk and hidden, so a new layout is
		// inflated rather than reused.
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
		// Example: name "Bronchitis" with search "chi" gives indexOf 4 and endPos 7, so "chi" is
		// coloured.
		if(!searchString.equals("") && name.contains(searchString)){
			int startPos = name.indexOf(searchString);
			int endPos = startPos + searchString.length();

			// Keeps the span inside the original name when default-locale lowercasing changes the
			// string length.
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

		final  Holder holderRef = holder;
		holder.imgViewFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Only the icon, the model flag and the database change here. The row stays in the
				// list and notifyDataSetChanged is not called.
				if(item.isFavorites()){
					new Handler().post(new Runnable(){
						@Override
						public void run() {
							holderRef.imgViewFav.setImageResource(R.drawable.favorite);
							item.setFavorites(false);
							// Type 0 goes to diseases, type 1 to drugs, and any other value falls
							// through to terminology.
							if(item.getType() == 0){
								dataManager.updateFavorite(item.getId(), false);
							}else if(item.getType() == 1){
								dataManagerDrugs.updateFavorite(item.getId(), false);
							}else{
								dataManagerTerminology.updateFavorite(item.getId(), false);
							}
						}
					});


				}else{
					new Handler().post(new Runnable(){
						@Override
						public void run() {
							holderRef.imgViewFav.setImageResource(R.drawable.favorite_active);
							item.setFavorites(true);
							if(item.getType() == 0){
								dataManager.updateFavorite(item.getId(), true);
							}else if(item.getType() == 1){
								dataManagerDrugs.updateFavorite(item.getId(), true);
							}else{
								dataManagerTerminology.updateFavorite(item.getId(), true);
							}
						}
					});


				}
			}
		});

		return row;
	}



	/**
	 * After the collapse animation ends, the item is removed from dataList only, and needInflate
	 * makes getView inflate a fresh row instead of reusing this one.
	 */
	private void deleteCell(final View v, final DiseasesObject item) {
		Animation.AnimationListener al = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				dataList.remove(item);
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
					// Example: starting at 80 px, interpolatedTime 0.25 leaves 80 - 20 = 60 px. At
					// exactly 1 the view is set to GONE instead.
					v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		if (al!=null) {
			anim.setAnimationListener(al);
		}
		anim.setDuration(200);
		v.startAnimation(anim);
	}



}
