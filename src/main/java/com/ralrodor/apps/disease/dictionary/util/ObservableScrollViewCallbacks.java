package com.ralrodor.apps.disease.dictionary.util;

/**
 * Callbacks will be issued when Scrollable's scroll state is changed.
 * <p/>
 * To receive this callbacks, use {@link Scrollable#addScrollViewCallbacks(ObservableScrollViewCallbacks)}.
 *
 */
public interface ObservableScrollViewCallbacks {
    /**
     * Called on each scroll change with the vertical offset and the first-scroll and dragging
     * flags.
     */
    public abstract void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    public abstract void onDownMotionEvent();

    public abstract void onUpOrCancelMotionEvent(ScrollState scrollState);
}
