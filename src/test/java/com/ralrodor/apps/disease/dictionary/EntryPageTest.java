/*
 * Opens entries from section tabs in MainActivity and checks the DetailFragment shown in
 * R.id.container: where its page comes from, how scrolling moves the toolbar, and how the star and
 * note menu items change the tabs and the Bookmarks screen. Pages come either from files placed
 * under the firebase.storage.dir directory or from an SQLite file under dataDir/databases/en. Tab
 * 0 lists all entries, tab 1 starred ones and tab 2 viewed ones. Checks on a second activity wait
 * with idleUntil until its tabs show the expected names.
 */
package com.ralrodor.apps.disease.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.ralrodor.apps.disease.dictionary.ui.fragment.DetailFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Reading an entry's page, starring it there, keeping a note on it, and the Bookmarks screen. */
public class EntryPageTest extends AppTestBase {

    private static DetailFragment open(MainActivity activity, ListView list, String name) {
        // The row is found by its displayed name, and the fragment then in the container is taken
        // to be the entry's page.
        shadowOf(list).performItemClick(names(list).indexOf(name));
        idle();
        return (DetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String page(DetailFragment page) {
        WebView web = page.getView().findViewById(R.id.webview);
        // Returns null while the WebView is hidden, which is how a failed load is told apart from
        // a loaded page.
        return web.getVisibility() == View.VISIBLE ? shadowOf(web).getLastLoadDataWithBaseURL().data : null;
    }

    /** A touch that scrolls the page to y. */
    private static void scroll(WebView web, int y) {
        // Both touches use zero event times and zero meta state at one point; the scroll happens
        // between them.
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        web.scrollTo(0, y);
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // Runs the main looper one second forward, so work posted with a short delay has run
        // before the toolbar is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private File storagePage(String path) throws Exception {
        // Only the path and its parent folders are prepared; callers write the file themselves.
        File file = new File(System.getProperty("firebase.storage.dir"), "app-storage.example/" + path);
        file.getParentFile().mkdirs();
        return file;
    }

    @Test
    public void pageComesFromStorageOrOfflineDataAndMarksTheEntryViewed() throws Exception {
        // In the Diseases section, 16.html is the page of Asthma.
        Files.write(storagePage("en/diseases_data/16.html").toPath(), "<p>Asthma page</p>".getBytes(StandardCharsets.UTF_8));
        MainActivity activity = openSection("Diseases");
        DetailFragment page = open(activity, tabList(activity, 0), "Asthma");
        assertEquals("Asthma", activity.getSupportActionBar().getTitle());
        assertEquals("<p>Asthma page</p>", page(page));

        // Scrolling the page down hides the toolbar; scrolling it back up shows it again.
        WebView web = page.getView().findViewById(R.id.webview);
        scroll(web, 300);
        assertFalse(activity.getSupportActionBar().isShowing());
        scroll(web, 0);
        assertTrue(activity.getSupportActionBar().isShowing());

        activity.onBackPressed();
        idle();
        assertEquals("Diseases", activity.getSupportActionBar().getTitle());
        // A successfully loaded entry is added to the viewed tab.
        assertEquals(List.of("Asthma"), names(tabList(activity, 2)));
        MainActivity again = openSection("Diseases");
        // The viewed list is kept beyond the activity, since a newly built one shows it too.
        idleUntil(() -> names(tabList(again, 2)).equals(List.of("Asthma")));

        // A drug whose section was downloaded: the page comes from dataDir/databases/en/drugs.
        File offline = new File(activity.getApplicationInfo().dataDir, "databases/en/drugs");
        offline.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(offline, null);
        db.execSQL("CREATE TABLE drugs (id INTEGER PRIMARY KEY, detail TEXT)");
        db.execSQL("INSERT INTO drugs VALUES (1, '<p>Aspirin offline</p>')");
        db.close();
        // Aspirin has no storage file, so the row with id 1 in the offline table is its only
        // source.
        activity = openSection("Drugs");
        page = open(activity, tabList(activity, 0), "Aspirin");
        assertEquals("<p>Aspirin offline</p>", page(page));
    }

    @Test
    public void missingPageOrNoNetworkSaysSo() {
        MainActivity activity = openSection("Terminology");
        DetailFragment page = open(activity, tabList(activity, 0), "Biopsy");
        // Biopsy has no page anywhere, so the load fails with this toast.
        assertEquals("Could not load the data", ShadowToast.getTextOfLatestToast());
        assertNull(page(page));
        // A failed load does not count as a view, so the viewed tab stays empty.
        assertTrue(names(tabList(activity, 2)).isEmpty());

        setWifi(false);
        activity.onBackPressed();
        idle();
        open(activity, tabList(activity, 0), "Acute");
        // With wifi off, the message is about the connection rather than a missing page.
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void starFromThePageFollowsInItsIconAndTheTabs() {
        MainActivity activity = openSection("Drugs");
        open(activity, tabList(activity, 0), "Insulin");
        menu(activity, R.id.menu_favo);
        // Starring from the page switches the menu icon to its active drawable at once.
        assertEquals(R.drawable.ic_menu_favo_active, favoIcon(activity));
        activity.onBackPressed();
        idle();
        // Tab 1 shows the starred entry once the list is back in view.
        assertEquals(List.of("Insulin"), names(tabList(activity, 1)));

        MainActivity again = openSection("Drugs");
        idleUntil(() -> names(tabList(again, 1)).equals(List.of("Insulin")));
        open(again, tabList(again, 0), "Insulin");
        // A new activity opening the same entry shows it as starred, so the star is kept.
        assertEquals(R.drawable.ic_menu_favo_active, favoIcon(again));
        menu(again, R.id.menu_favo);
        assertEquals(R.drawable.ic_menu_favo, favoIcon(again));
        again.onBackPressed();
        idle();
        // Unstarring removes the entry from tab 1.
        assertEquals(List.of(), names(tabList(again, 1)));
    }

    private static int favoIcon(MainActivity activity) {
        // Reads which drawable resource the icon was created from, so the two star states can be
        // told apart.
        return shadowOf(activity.mToolbar.getMenu().findItem(R.id.menu_favo).getIcon()).getCreatedFromResId();
    }

    @Test
    public void notesAreKeptAndListedOnTheBookmarksScreen() throws Exception {
        // In Terminology, 6.html is the page of Malignant.
        Files.write(storagePage("en/terminology_data/6.html").toPath(), "<p>Malignant</p>".getBytes(StandardCharsets.UTF_8));
        MainActivity activity = openSection("Diseases");
        open(activity, tabList(activity, 0), "Measles");
        note(activity, "Ask about the vaccine", true);
        // Cancel discards the typed text, so Measles keeps its first note, as the final check
        // shows.
        note(activity, "ignored", false);
        MainActivity terms = openSection("Terminology");
        open(terms, tabList(terms, 0), "Malignant");
        note(terms, "Spreads", true);

        drawer(terms, "Bookmarks");
        ListView bookmarks = screenList(terms);
        assertEquals("Bookmarks", terms.getSupportActionBar().getTitle());
        // Both noted entries are listed even though they come from different sections, Measles
        // first.
        assertEquals(List.of("Measles", "Malignant"), names(bookmarks));
        SearchView search = search(terms);
        // "mal" matches Malignant despite the case difference, and does not match Measles.
        search.setQuery("mal", false);
        assertEquals(List.of("Malignant"), names(bookmarks));
        search.setQuery("", false);
        // With the query cleared both rows are back, so position 1 is Malignant.
        shadowOf(bookmarks).performItemClick(1);
        idle();
        Fragment page = terms.getSupportFragmentManager().findFragmentById(R.id.container);
        // The page is opened with its own section type, so it is loaded from terminology_data.
        assertEquals("terminology", page.getArguments().getString("type"));
        assertEquals("<p>Malignant</p>", page((DetailFragment) page));

        // An empty note takes the entry off the list.
        note(terms, "", true);
        drawer(terms, "Bookmarks");
        assertEquals(List.of("Measles"), names(screenList(terms)));

        MainActivity again = openSection("Diseases");
        open(again, tabList(again, 0), "Measles");
        menu(again, R.id.menu_note);
        EditText text = ShadowDialog.getLatestDialog().findViewById(R.id.editText1);
        // The dialog is filled with the saved note, which is the one kept before Cancel.
        assertEquals("Ask about the vaccine", text.getText().toString());
    }

    /** Writes a note in the page's note dialog and presses OK or Cancel. */
    private static void note(MainActivity activity, String text, boolean ok) {
        menu(activity, R.id.menu_note);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText1)).setText(text);
        dialog.findViewById(ok ? R.id.btn_ok : R.id.btn_quit).performClick();
        idle();
        // The dialog must close after OK and after Cancel alike.
        assertFalse(dialog.isShowing());
    }
}
