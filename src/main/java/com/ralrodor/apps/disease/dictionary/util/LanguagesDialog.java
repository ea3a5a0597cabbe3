/*
 * Shows an alert dialog holding a three-column grid of six colour themes. Tapping an entry moves
 * the check mark to it, stores its 1-based position in the static MainActivity.theme, copies its
 * colour into the static SettingsActivity.color and starts SettingsActivity. Cancel only dismisses
 * the dialog.
 */
package com.ralrodor.apps.disease.dictionary.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralrodor.apps.disease.dictionary.MainActivity;
import com.ralrodor.apps.disease.dictionary.R;
import com.ralrodor.apps.disease.dictionary.SettingsActivity;
import com.ralrodor.apps.disease.dictionary.database.ThemeAdapter;
import com.ralrodor.apps.disease.dictionary.model.ItemThem;

import java.util.ArrayList;

public class LanguagesDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        PreferenceManager.getDefaultSharedPreferences(getActivity());
        // List order fixes the theme numbers (blue grey is 1, pink is 6), so reordering the
        // entries changes what a stored MainActivity.theme value means.
        final ArrayList<ItemThem> arr = new ArrayList<>();
        arr.add(new ItemThem(R.drawable.theme_blue_grey_icon, getString(R.string.blue_grey),View.GONE));
        arr.add(new ItemThem(R.drawable.theme_blue_icon, getString(R.string.blue), View.GONE));
        arr.add(new ItemThem(R.drawable.theme_cyan_icon, getString(R.string.cyan), View.GONE));
        arr.add(new ItemThem(R.drawable.theme_deep_purple_icon, getString(R.string.deep_Purple), View.GONE));
        arr.add(new ItemThem(R.drawable.theme_indigo_icon, getString(R.string.indigo), View.GONE));
        arr.add(new ItemThem(R.drawable.theme_pink_icon, getString(R.string.pink), View.GONE));
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(getString(R.string.app_name));
        final ThemeAdapter adapter = new ThemeAdapter(getActivity(), R.layout.list_menu_item_themes,arr);
        GridView listView = new GridView(getActivity());
        // Six entries in three columns give two rows.
        listView.setNumColumns(3);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {
                // Clears the previously chosen item before marking this one, so picking it again
                // keeps its mark. MainActivity.theme must stay within 1 to 6, or this lookup throws.
                if(MainActivity.theme!=0)
                    arr.get(MainActivity.theme-1).setCheck(View.GONE);
                // Example: tapping cyan at position 2 shows its check mark and sets
                // MainActivity.theme to 3.
                arr.get(position).setCheck(View.VISIBLE);
                MainActivity.theme=position +1;
                // Without this the grid keeps drawing the old check marks.
                adapter.notifyDataSetChanged();
                // The dialog stays open while SettingsActivity starts, and the colour reaches it
                // through a static field rather than through the Intent.
                SettingsActivity.color = arr.get(position).getColor();
                Intent refresh = new Intent(getActivity(),SettingsActivity.class);
                startActivity(refresh);


            }
        });
        dialogBuilder.setView(listView);
        // Choices already applied by a tap are not undone by cancelling.
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return dialogBuilder.create();
    }
}
