/*
 * Binds a list of ItemThem entries to rows inflated from list_menu_item_themes, keeping a
 * ViewHolder in each row's tag so that recycled rows skip the findViewById lookups. Each row's
 * swatch background comes from the item's drawable resource, its label from the item's color
 * string, and the done image follows the item's check value.
 */
package com.ralrodor.apps.disease.dictionary.database;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrodor.apps.disease.dictionary.R;
import com.ralrodor.apps.disease.dictionary.model.ItemThem;

import java.util.ArrayList;

public class ThemeAdapter extends ArrayAdapter<ItemThem>
{
    ArrayList<ItemThem> arr = null;
    Activity activity;
    int idLayout;

    public ThemeAdapter(Activity activity, int textViewResourceId, ArrayList<ItemThem> objects){
        super(activity, textViewResourceId, objects);
        this.activity = activity;
        this.idLayout= textViewResourceId;
        arr = objects;
    }

    class ViewHolder
    {
        View chk;
        TextView txt;
        ImageView img_done;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The parent is null here, so the row is not attached to the list, and the layout
            // params of the inflated root are not resolved against it.
            convertView = activity.getLayoutInflater().inflate(R.layout.list_menu_item_themes, null);
            holder = new ViewHolder();

            holder.chk = convertView.findViewById(R.id.chk);
            holder.txt = (TextView)convertView.findViewById(R.id.txt_color);
            holder.img_done = (ImageView) convertView.findViewById(R.id.img_done);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder that the branch above stored in its tag,
            // so its child views are reused as they are.
            holder = (ViewHolder)convertView.getTag();
        }

        // The item is read from arr by the adapter's position, and the row is then overwritten
        // field by field, so no state from the row's previous item remains.
        ItemThem m = arr.get(position);
        holder.chk.setBackgroundResource(m.getResource());
        holder.txt.setText(m.getColor());
        // Only the row whose check is VISIBLE gets the done image. Every other row hides it, as a
        // reused row may still show it.
        if(m.getCheck()==View.VISIBLE)
            holder.img_done.setVisibility(View.VISIBLE);
        else
            holder.img_done.setVisibility(View.GONE);
        return convertView;
    }

    protected void dothink() {
    }

}
