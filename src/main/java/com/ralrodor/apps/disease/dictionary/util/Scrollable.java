/*
 * Contract for a view whose vertical offset can be read and set, that accepts a ViewGroup for
 * touch interception, and that keeps a list of scroll listeners.
 */
package com.ralrodor.apps.disease.dictionary.util;

import android.view.ViewGroup;

/**
 * A scrollable view that reports its scroll events to
 * {@link ObservableScrollViewCallbacks}.
 */
public interface Scrollable {
    public abstract int getCurrentScrollY();

    public abstract void setTouchInterceptionViewGroup(ViewGroup viewGroup);

    public abstract void scrollVerticallyTo(int y);

    public abstract void addScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    public abstract void clearScrollViewCallbacks();

    public abstract void removeScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    /**
     * Deprecated, and kept beside the add, remove and clear methods that handle several listeners.
     */
    @Deprecated
    public abstract void setScrollViewCallbacks(ObservableScrollViewCallbacks listener);
}
