package com.ralrodor.apps.disease.dictionary.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of a section. With fast scroll enabled, its thumb shows the sections of the adapter's
 * SectionIndexer (the letters of R.string.alphabe) and jumps to their positions.
 */
public class IndexableListView extends ListView {

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
