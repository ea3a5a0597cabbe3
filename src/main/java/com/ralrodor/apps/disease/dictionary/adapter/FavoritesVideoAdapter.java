/*
 * Backs a list of disease, drug and terminology entries that each have a favorite toggle. filter
 * rebuilds the shared dataList from preDataList, a snapshot taken when a search starts, and
 * getView highlights the matched part of each name. Tapping a row's star posts a change that flips
 * the item's flag and writes it through the data manager chosen by the item's type. It then
 * collapses the row over 200 ms. When the animation ends, the item leaves both lists and the row
 * view is flagged so it is inflated again rather than reused.
 */
package com.ralrodor.apps.disease.dictionary.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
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

public class FavoritesVideoAdapter extends ArrayAdapter<DiseasesObject> {
    private Context mContext;
    private int resource;
    /**
     * This is the same list object given to super, so clearing or filling it in place changes what
     * the ArrayAdapter shows.
     */
    private ArrayList<DiseasesObject> dataList;
    /**
     * Unfiltered source for filter, and deleteCell removes entries here too, so a collapsed row
     * does not come back when the query is cleared.
     */
    private ArrayList<DiseasesObject> preDataList;
    private DataManagerDiseases dataManager;
    private DataManagerDrugs dataManagerDrugs;
    private DataManagerTerminology dataManagerTerminology;
    private boolean inSearchMode = false;
    /**
     * Lower-cased current query. When empty, getView skips highlighting and the next filter call
     * takes a fresh snapshot.
     */
    private String searchString = "";

    public FavoritesVideoAdapter(Context _context, int _resource,
                                 ArrayList<DiseasesObject> _items) {
        super(_context, _resource, _items);
        this.resource = _resource;
        this.mContext = _context;
        // One manager per item type, created once per adapter and shared by every row's click
        // handler.
        dataManager = new DataManagerDiseases(mContext);
        dataManagerDrugs = new DataManagerDrugs(mContext);
        dataManagerTerminology = new DataManagerTerminology(mContext);
        this.dataList = _items;
        // Shallow copy of the full list, used as the unfiltered source for filter and taken again
        // when a search begins.
        this.preDataList = (ArrayList<DiseasesObject>) _items.clone();
    }

    /**
     * Keeps entries whose lower-cased name contains the lower-cased text (for example "flu" keeps
     * "Influenza"), or restores everything when the text is empty. The snapshot is taken only
     * while searchString is empty, so typing more letters filters the original list, not the
     * previous result.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        if (searchString.equals("")) preDataList = (ArrayList<DiseasesObject>) dataList.clone();
        searchString = charText;
        // Cleared in place, not replaced, because the adapter holds this same list.
        dataList.clear();
        ArrayList<DiseasesObject> temp = new ArrayList<>();
        if (charText.length() != 0) {
            for (DiseasesObject wp : preDataList) {
                if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    temp.add(wp);
                }
            }
            dataList.addAll(temp);
        } else {
            dataList.addAll(preDataList);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder itemHolder;
        final DiseasesObject item = getItem(position);
        // A new view is inflated when none is given or when the recycled one was collapsed,
        // because collapse left it hidden with a shrunken height.
        if (convertView == null || ((Holder) convertView.getTag()).needInflate) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, null);

            Holder holder = new Holder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.imgViewFav = (ImageView) convertView.findViewById(R.id.favoriteIcon);
            convertView.setTag(holder);
            itemHolder = holder;
        } else {
            itemHolder = (Holder) convertView.getTag();
        }
        final View row = convertView;
        // The match position comes from the lower-cased copy, and end is clamped to the name's
        // length in case lower-casing changed the length.
        String sTemp = item.getName().toLowerCase(Locale.getDefault());
        if (!searchString.equals("") && sTemp.contains(searchString)) {
            int start = sTemp.indexOf(searchString);
            int end = start + searchString.length();
            if (end > item.getName().length()) end = item.getName().length();
            Spannable spanText = Spannable.Factory.getInstance().newSpannable(
                    item.getName());
            spanText.setSpan(
                    new ForegroundColorSpan(mContext.getResources().getColor(
                            R.color.nliveo_blue_colorPrimary)), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            itemHolder.name.setText(spanText, TextView.BufferType.SPANNABLE);
        } else
            itemHolder.name.setText(item.getName());

        if (item.isFavorites())
            itemHolder.imgViewFav.setImageResource(R.drawable.favorite_active);
        else
            itemHolder.imgViewFav.setImageResource(R.drawable.favorite);

        // The listener is attached again on every getView, so a reused view always acts on the
        // item it currently shows.
        itemHolder.imgViewFav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (item.isFavorites()) {
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            itemHolder.imgViewFav.setImageResource(R.drawable.favorite);
                            item.setFavorites(false);
                            // Type 0 writes through the disease manager, 1 through the drug
                            // manager, and any other value through the terminology manager.
                            if (item.getType() == 0)
                                dataManager.updateFavorite(item.getId(), false);
                            else if (item.getType() == 1)
                                dataManagerDrugs.updateFavorite(item.getId(), false);
                            else
                                dataManagerTerminology.updateFavorite(item.getId(), false);
                            deleteCell(row, item);
                        }
                    });
                } else {
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            itemHolder.imgViewFav
                                    .setImageResource(R.drawable.favorite_active);
                            item.setFavorites(true);
                            if (item.getType() == 0)
                                dataManager.updateFavorite(item.getId(), true);
                            else if (item.getType() == 1)
                                dataManagerDrugs.updateFavorite(item.getId(), true);
                            else
                                dataManagerTerminology.updateFavorite(item.getId(), true);
                            // As in the other branch, the row is collapsed and taken out of this
                            // list after the flag is saved.
                            deleteCell(row, item);
                        }
                    });
                }
            }
        });
        return convertView;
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

    /**
     * Removal waits for the animation to end so the row shrinks before the data changes.
     * needInflate stops the collapsed view from being recycled for another item.
     */
    private void deleteCell(final View v, final DiseasesObject item) {
        Animation.AnimationListener al = new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                dataList.remove(item);
                preDataList.remove(item);
                Holder vh = (Holder) v.getTag();
                vh.needInflate = true;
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

    /**
     * Shrinks the layout height linearly from the measured height; for example, 120 px at
     * interpolated time 0.25 gives 120 - 30 = 90. At time 1 the view is hidden instead.
     */
    private void collapse(final View v, Animation.AnimationListener al) {
        final int initialHeight = v.getMeasuredHeight();

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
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

    /**
     * Cached child views of a row, stored as the view's tag. needInflate marks a row that has been
     * collapsed.
     */
    private class Holder {
        private TextView name;
        private ImageView imgViewFav;
        public boolean needInflate;
    }
}
