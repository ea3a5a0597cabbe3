/*
 * Drives MainActivity under Robolectric to check the section screens. Each test opens a section or
 * the app, acts on the three pager tabs (All, Favorites, Viewed) or on the Favourites screen, and
 * reads the row names back through the inherited helpers. Every star click is followed by idle(),
 * so the main-thread work it queued finishes before the next check. Tests that need a tab that
 * loads late wait with idleUntil. The last test holds the AsyncTask executor so it can step
 * through the loads by hand.
 */
package com.ralrodor.apps.disease.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralrodor.apps.disease.dictionary.ui.fragment.DetailFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Browsing, searching, sorting and starring the section lists, and the Favourites screen. */
public class SectionListsTest extends AppTestBase {

    private static ViewPager pager(MainActivity activity) {
        return activity.findViewById(R.id.viewPager);
    }

    /**
     * Clicks the star icon of the named row whether or not it is starred, so a second call unstars
     * it; the tests below unstar this way.
     */
    private static void star(ListView list, String name) {
        row(list, name).findViewById(R.id.favoriteIcon).performClick();
        idle();
    }

    @Test
    public void sectionShowsItsTabsAndRows() {
        MainActivity activity = openSection("Drugs");
        ViewPager pager = pager(activity);
        assertEquals("Drugs", activity.getSupportActionBar().getTitle());
        assertEquals("All", pager.getAdapter().getPageTitle(0));
        assertEquals("Favorites", pager.getAdapter().getPageTitle(1));
        assertEquals("Viewed", pager.getAdapter().getPageTitle(2));
        ListView all = tabList(activity, 0);
        assertEquals("Amoxicillin", names(all).get(0));
        // The Drugs fixture holds nine entries, with Amoxicillin first in the All tab.
        assertEquals(9, names(all).size());
        View row = all.getAdapter().getView(0, null, all);
        assertEquals("A penicillin antibiotic for bacterial infections.",
                ((TextView) row.findViewById(R.id.description)).getText().toString());
        MainActivity drugs = activity;
        // The Drugs Favorites tab starts empty, so the test waits until its empty-state text is
        // shown; drugs is an effectively final copy because the lambda cannot capture activity,
        // which is reassigned below.
        idleUntil(() -> ((View) tabList(drugs, 1).getParent()).findViewById(R.id.txtNovideo).getVisibility() == View.VISIBLE);

        // Terminology has no summaries in config.json: its rows show the name alone.
        activity = openSection("Terminology");
        row = tabList(activity, 0).getAdapter().getView(0, null, tabList(activity, 0));
        assertNull(row.findViewById(R.id.description));
        assertEquals("Acute", ((TextView) row.findViewById(R.id.name)).getText().toString());

        // The long list of diseases scrolls fast by the letters of R.string.alphabe.
        activity = openSection("Diseases");
        all = tabList(activity, 0);
        assertTrue(all.isFastScrollEnabled());
        // Only the All tab gets the fast-scroll letter index; the Favorites tab of the same
        // section does not.
        assertFalse(tabList(activity, 1).isFastScrollEnabled());
        SectionIndexer index = (SectionIndexer) all.getAdapter();
        // Section 3 is C, and the index must jump to Carpal tunnel syndrome's row for it, which is
        // checked against that name's position in the list.
        assertEquals("C", index.getSections()[3]);
        assertEquals(names(all).indexOf("Carpal tunnel syndrome"), index.getPositionForSection(3));
    }

    @Test
    public void searchFiltersByNameAndColoursTheMatch() {
        MainActivity activity = openSection("Diseases");
        SearchView search = search(activity);
        // An upper-case query matches lower-case names, so the filter ignores case; the matches
        // keep the list's order.
        search.setQuery("FEVER", false);
        ListView all = tabList(activity, 0);
        List<String> found = names(all);
        assertEquals(List.of("Dengue fever", "Glandular fever", "Hay fever", "Rheumatic fever",
                "Scarlet fever", "Typhoid fever", "Yellow fever"), found);
        CharSequence shown = ((TextView) all.getAdapter().getView(2, null, all).findViewById(R.id.name)).getText();
        ForegroundColorSpan[] spans = ((Spanned) shown).getSpans(0, shown.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // Row 2 is "Hay fever": one colour span covers "fever", from index 4 inclusive to 9
        // exclusive.
        assertEquals(4, ((Spanned) shown).getSpanStart(spans[0]));
        assertEquals(9, ((Spanned) shown).getSpanEnd(spans[0]));

        search.setQuery("", false);
        // Clearing the query brings back all 205 diseases.
        assertEquals(205, names(all).size());
    }

    @Test
    public void starringFollowsInEveryTabAndSortsByTimeOrName() throws Exception {
        MainActivity activity = openSection("Diseases");
        ListView all = tabList(activity, 0);
        star(all, "Measles");
        // The sleep makes the two star times more than a second apart, so sorting by time has a
        // clear order to check.
        Thread.sleep(1100);
        star(all, "Cholera");
        idle();

        ListView favorites = tabList(activity, 1);
        // Before any sort is chosen, Measles, starred first, comes ahead of Cholera.
        assertEquals(List.of("Measles", "Cholera"), names(favorites));
        // A starred row's icon in the All tab must have been made from the active drawable's
        // resource id.
        assertEquals(R.drawable.favorite_active, shadowOf(((android.widget.ImageView) all.getAdapter()
                .getView(names(all).indexOf("Measles"), null, all).findViewById(R.id.favoriteIcon))
                .getDrawable()).getCreatedFromResId());

        // The sort items are chosen while the Favorites tab is current.
        pager(activity).setCurrentItem(1);
        idle();
        menu(activity, R.id.settings_time);
        favorites = tabList(activity, 1);
        // By time, Cholera, the later star, now comes first.
        assertEquals(List.of("Cholera", "Measles"), names(favorites));
        menu(activity, R.id.settings_anpha);
        // By name, Cholera also sorts ahead of Measles.
        assertEquals(List.of("Cholera", "Measles"), names(tabList(activity, 1)));

        // Saved: a new start of the section reads the flags back from its table.
        MainActivity again = openSection("Diseases");
        // The fresh activity's Favorites tab loads asynchronously, so the test waits for its
        // adapter before counting the two stars.
        idleUntil(() -> tabList(again, 1).getAdapter() != null);
        assertEquals(2, names(tabList(again, 1)).size());
    }

    @Test
    public void favouritesScreenListsEverySectionOpensTheRightPageAndUnstars() {
        MainActivity activity = openSection("Drugs");
        star(tabList(activity, 0), "Aspirin");
        activity = openSection("Diseases");
        star(tabList(activity, 0), "Measles");
        // This ListView is fetched before the pager moves and is still used after the move and the
        // unstar.
        ListView favoritesTab = tabList(activity, 1);
        pager(activity).setCurrentItem(1);
        idle();
        star(favoritesTab, "Measles");
        // idleFor moves the main looper clock half a second ahead, so work posted with a delay of
        // up to that long runs before the empty list is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(List.of(), names(favoritesTab));

        // Measles is starred again so that the Favourites screen holds entries from two sections.
        star(tabList(activity, 0), "Measles");
        drawer(activity, "Favorites");
        ListView list = screenList(activity);
        assertEquals("Favorites", activity.getSupportActionBar().getTitle());
        // Measles, the latest star, comes before Aspirin.
        assertEquals(List.of("Measles", "Aspirin"), names(list));
        SearchView search = search(activity);
        search.setQuery("ASP", false);
        assertEquals(List.of("Aspirin"), names(list));
        search.setQuery("", false);
        assertEquals(List.of("Measles", "Aspirin"), names(list));

        // Position 1 is Aspirin, so the detail page must open with type drugs, although Diseases
        // was the section opened last.
        shadowOf(list).performItemClick(1);
        idle();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(page instanceof DetailFragment);
        assertEquals("drugs", page.getArguments().getString("type"));
        assertEquals("Aspirin", activity.getSupportActionBar().getTitle());

        activity.onBackPressed();
        idle();
        list = screenList(activity);
        // On the Favourites screen the star click unstars Measles.
        row(list, "Measles").findViewById(R.id.favoriteIcon).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(List.of("Aspirin"), names(list));
        // A search after the unstar does not bring the row back.
        search = search(activity);
        // Any query followed by a clear reruns the filter; the unstarred Measles must not return
        // from the rows held since the screen loaded.
        search.setQuery("qqq", false);
        search.setQuery("", false);
        assertEquals(List.of("Aspirin"), names(list));
    }

    @Test
    public void searchOnFavoritesTabKeepsStarsChangedSinceItLoaded() {
        MainActivity activity = openSection("Diseases");
        star(tabList(activity, 0), "Gastritis");
        // favorites is fetched after Gastritis but before Migraine and Tonsillitis are starred,
        // and the tab must still list the later two.
        ListView favorites = tabList(activity, 1);
        star(tabList(activity, 0), "Migraine");
        star(tabList(activity, 0), "Tonsillitis");
        pager(activity).setCurrentItem(1);
        idle();
        SearchView search = search(activity);
        // "itis" matches Gastritis and Tonsillitis but not Migraine.
        search.setQuery("itis", false);
        assertEquals(List.of("Gastritis", "Tonsillitis"), names(favorites));
        search.setQuery("", false);
        assertEquals(List.of("Gastritis", "Migraine", "Tonsillitis"), names(favorites));

        // Unstarred while a search is on, a row stays gone when the search is cleared.
        search.setQuery("itis", false);
        star(favorites, "Gastritis");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        search.setQuery("", false);
        assertEquals(List.of("Migraine", "Tonsillitis"), names(favorites));
    }

    @Test
    public void entryStarredAfterSortingTheEmptyFavoritesTabIsListed() {
        MainActivity activity = openSection("Drugs");
        pager(activity).setCurrentItem(1);
        idle();
        // Sorting is chosen while the Favorites tab is current and still empty.
        menu(activity, R.id.settings_anpha);
        star(tabList(activity, 0), "Metformin");
        ListView favorites = tabList(activity, 1);
        assertEquals(List.of("Metformin"), names(favorites));
        assertEquals(View.VISIBLE, favorites.getVisibility());
        // Once a row exists, the empty-state text is hidden.
        assertEquals(View.INVISIBLE, ((View) favorites.getParent()).findViewById(R.id.txtNovideo).getVisibility());
    }

    @Test
    public void entryReadAndSortWhileTheTabsStillLoad() throws Exception {
        File page = new File(System.getProperty("firebase.storage.dir"), "app-storage.example/en/terminology_data/3.html");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), "<p>Long-lasting.</p>".getBytes(StandardCharsets.UTF_8));
        PausedExecutorService loads = new PausedExecutorService();
        // AsyncTasks now wait on a paused executor, and each runs only when runNext or runAll is
        // called.
        ShadowPausedAsyncTask.overrideExecutor(loads);
        MainActivity activity = launch();
        drawer(activity, "Terminology");
        // Runs the queued tasks one at a time until the All tab has an adapter, leaving later
        // loads, such as the Viewed tab's, still queued.
        while (tabList(activity, 0).getAdapter() == null) {
            loads.runNext();
            idle();
        }
        // The Viewed tab has not loaded yet.
        pager(activity).setCurrentItem(2);
        idle();
        // Sorting must not fail while the Viewed tab has no data yet.
        menu(activity, R.id.settings_anpha);
        pager(activity).setCurrentItem(0);
        idle();
        shadowOf(tabList(activity, 0)).performItemClick(names(tabList(activity, 0)).indexOf("Chronic"));
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DetailFragment);
        // The held loads finish only after Chronic was opened, so the Viewed tab that loads now
        // must include it.
        loads.runAll();
        idle();
        activity.onBackPressed();
        idle();
        assertEquals(List.of("Chronic"), names(tabList(activity, 2)));
    }
}
