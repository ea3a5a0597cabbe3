/*
 * Pairs a tab title with the Fragment it shows. Both are fixed when the object is built and cannot
 * change.
 */
package com.ralrodor.apps.disease.dictionary.adapter;

import android.support.v4.app.Fragment;

public class TabPagerItem {

	private final CharSequence mTitle;
	private final Fragment mFragment;

	public TabPagerItem(CharSequence title, Fragment fragment) {
		mTitle = title;
		mFragment = fragment;
	}

	public Fragment getFragment() {
		return mFragment;
	}

	public CharSequence getTitle() {
		return mTitle;
	}
}
