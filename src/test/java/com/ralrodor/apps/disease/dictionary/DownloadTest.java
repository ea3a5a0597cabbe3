/*
 * Checks offline downloads. A zip holding a one-row SQLite file is placed under the
 * firebase.storage.dir directory. The test then accepts the prompt shown at launch and expects the
 * archive unpacked to databases/en under the app's dataDir, with entry pages read from it. For
 * Drugs, whose archive is absent, it first declines the prompt, then retries from menu_dowload and
 * gets the failure toast. Neither path may leave a drugs file behind.
 */
package com.ralrodor.apps.disease.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Downloading a section's offline data from the prompt and from menu_dowload. */
public class DownloadTest extends AppTestBase {

    @Test
    public void archiveIsUnpackedAndServesThePages() throws Exception {
        File db = new File(temp.getRoot(), "diseases");
        SQLiteDatabase data = SQLiteDatabase.openOrCreateDatabase(db, null);
        data.execSQL("CREATE TABLE diseases (id INTEGER PRIMARY KEY, detail TEXT)");
        // Row 16 is the entry the list shows as Asthma, so clicking Asthma below must read this
        // row.
        data.execSQL("INSERT INTO diseases VALUES (16, '<p>Asthma, offline</p>')");
        data.close();
        File archive = new File(System.getProperty("firebase.storage.dir"), "app-storage.example/en/diseases.zip");
        archive.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            // The entry name matches the file name expected at databases/en/diseases after
            // unpacking.
            zip.putNextEntry(new ZipEntry("diseases"));
            zip.write(Files.readAllBytes(db.toPath()));
        }

        MainActivity activity = launch();
        File local = new File(activity.getApplicationInfo().dataDir, "databases/en/diseases");
        // The latest dialog at this point is the download prompt raised by launching.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(local.exists());
        assertEquals("Offline data downloaded", ShadowToast.getTextOfLatestToast());
        // Once the section's data is on the device, the download menu item is hidden.
        assertFalse(activity.mToolbar.getMenu().findItem(R.id.menu_dowload).isVisible());

        ListView all = tabList(activity, 0);
        shadowOf(all).performItemClick(names(all).indexOf("Asthma"));
        idle();
        WebView web = activity.findViewById(R.id.webview);
        // No 16.html is placed in storage here, so this text can only come from the unpacked file.
        assertEquals("<p>Asthma, offline</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

        // drugs.zip is not in storage: declining or failing leaves nothing behind.
        drawer(activity, "Drugs");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        File drugs = new File(activity.getApplicationInfo().dataDir, "databases/en/drugs");
        assertFalse(drugs.exists());
        // The item stays visible while the section has no data, so the download can be retried
        // from it.
        assertTrue(activity.mToolbar.getMenu().findItem(R.id.menu_dowload).isVisible());
        menu(activity, R.id.menu_dowload);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The failed download reports through a toast and, as the next check shows, leaves no
        // partial file.
        assertEquals("Could not load the data", ShadowToast.getTextOfLatestToast());
        assertFalse(drugs.exists());
    }
}
