package com.ralrodor.apps.disease.dictionary.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrodor.apps.disease.dictionary.model.DiseasesObject;

/**
 * A screen of MainActivity. A subclass builds containerView in its onCreate with inflater, and
 * that view is shown each time the fragment's view is made.
 */
public abstract class BaseFragment extends Fragment {
    protected View containerView;
    protected LayoutInflater inflater;

    /**
     * Lets the tabs of a section follow a change made in one of them or in an entry's page.
     */
    public interface RefreshDataTabPager {
        void updateFavorite(DiseasesObject item);

        void updateViewed(DiseasesObject item);

        void changeLanguage();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        inflater = LayoutInflater.from(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return containerView;
    }

    /**
     * Called by MainActivity after the content language changed, so the screen refreshes its
     * labels.
     */
    public abstract void changeLanguage();
}
