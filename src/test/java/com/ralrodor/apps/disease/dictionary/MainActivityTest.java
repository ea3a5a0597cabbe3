/*
 * Launches MainActivity and checks its first screen: the Diseases title, the seven drawer entries
 * in order, the 205 names of the full list, and a visible banner ad whose listener is a
 * MyAdListene.
 */
package com.ralrodor.apps.disease.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import com.ralrodor.apps.disease.dictionary.util.IndexableListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void opensOnTheDiseasesOfTheStoredLanguage() {
        MainActivity activity = launch();
        // The test waits until an IndexableListView exists in the container and has an adapter,
        // because the names can only be read once both are there.
        idleUntil(() -> !find(activity.findViewById(R.id.container), IndexableListView.class).isEmpty()
                && find(activity.findViewById(R.id.container), IndexableListView.class).get(0).getAdapter() != null);

        assertEquals("Diseases", activity.getSupportActionBar().getTitle());
        ListView drawer = activity.findViewById(R.id.left_drawer);
        List<Object> entries = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // The raw items are compared with strings, so the drawer adapter's items must be the
            // titles themselves.
            entries.add(drawer.getAdapter().getItem(i));
        }
        assertEquals(List.of("Diseases", "Drugs", "Terminology", "Favorites", "Bookmarks", "BMI", "Settings"), entries);
        // The first IndexableListView in the container is taken to be the full list of diseases.
        ListView all = find(activity.findViewById(R.id.container), IndexableListView.class).get(0);
        List<String> names = names(all);
        assertEquals(205, names.size());
        assertTrue(names.contains("Asthma"));
    }

    @Test
    public void showsTheBannerWithMyAdListene() {
        MainActivity activity = launch();
        AdView banner = activity.findViewById(R.id.adView);
        // Constant.isShowAd is a static switch that must be on for the banner to be expected.
        assertTrue(Constant.isShowAd);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getAdListener() instanceof MyAdListene);
        // isShown also requires every ancestor to be visible, which getVisibility alone does not
        // check.
        assertTrue(banner.isShown());
    }
}
