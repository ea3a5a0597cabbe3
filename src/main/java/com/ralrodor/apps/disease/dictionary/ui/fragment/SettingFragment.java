/*
 * Builds the settings screen once and wires its two rows to the host MainActivity: the language
 * row calls the activity's changeLanguage, and the theme row shows a LanguagesDialog tagged theme.
 * onResume resets the home menu and the action bar title each time the screen returns.
 * changeLanguage sets the row texts and title again so they follow a new locale.
 */
package com.ralrodor.apps.disease.dictionary.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralrodor.apps.disease.dictionary.MainActivity;
import com.ralrodor.apps.disease.dictionary.R;
import com.ralrodor.apps.disease.dictionary.util.LanguagesDialog;

/**
 * Class for displaying settings {@link MainActivity}
 */
public class SettingFragment extends BaseFragment {

	private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";

	private Context mContext;

	public static SettingFragment newInstance(String text) {

		SettingFragment mFragment = new SettingFragment();
		Bundle mBundle = new Bundle();
		mBundle.putString(TEXT_FRAGMENT, text);
		mFragment.setArguments(mBundle);
		return mFragment;
	}

	TableRow tbr_setting_language;

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) mContext).setHomeMenu(0);
		// The title is set only when the activity has an action bar.
		ActionBar actionBar = ((MainActivity) mContext).getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(mContext.getResources().getString(R.string.settings));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// The layout and listeners are made only while the inherited containerView is still null.
		if (containerView == null) {
			containerView = inflater.inflate(R.layout.settings_activity, null);
			tbr_setting_language = (TableRow) containerView.findViewById(R.id.tbd_language);
			tbr_setting_language.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((MainActivity) mContext).changeLanguage();
				}
			});
			containerView.findViewById(R.id.tbd_theme).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new LanguagesDialog().show(getActivity().getFragmentManager(), "theme");
				}
			});
		}
	}

	@Override
	public void changeLanguage() {
		// Setting the texts again by resource id picks up the strings of the current locale.
		TextView title_lang = (TextView) containerView.findViewById(R.id.title_lang);
		title_lang.setText(R.string.language);
		TextView current_lang = (TextView) containerView.findViewById(R.id.tv_choose_language);
		current_lang.setText(R.string.current_lang);
		
		ActionBar actionBar = ((MainActivity) mContext).getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(mContext.getResources().getString(R.string.settings));
		}

	}
}
