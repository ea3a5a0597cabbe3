/*
 * Runs create_db.MainProcessData end to end against an HTTPS server on the loopback address. The
 * server returns a page for three known names and a 404 for every other name. The test fills
 * ReadDBAsset's lang_sv table with four names and links, starts the run, and checks the results.
 * It expects the SQLite files in the Data folder on external storage to hold only the three pages
 * that loaded. It also checks the HTML uploaded under the firebase.storage.dir directory. A second
 * test calls the static processComment directly.
 */
package com.ralrodor.apps.disease.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;

import com.ralrodor.apps.disease.dictionary.create_db.MainProcessData;
import com.ralrodor.apps.disease.dictionary.create_db.ReadDBAsset;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** create_db.MainProcessData over pages served by an HTTPS server on this machine. */
public class CreateDbTest extends AppTestBase {

    /**
     * %s becomes the requested name. Each part exercises one cleanup rule the test checks: the
     * table before the first paragraph, the link tag and the [1] footnote must go, while the
     * link's text stays. The Signs heading must become a bare h2, and Notes, with nothing after
     * it, must be dropped.
     */
    private static final String PAGE = "<html><body><div id=\"mw-content-text\"><table><tr><td>box</td></tr></table>"
            + "<p>%s is an <a href=\"/wiki/Illness\">illness</a> of the airways.<sup>[1]</sup></p>"
            + "<h2><span class=\"mw-headline\">Signs</span></h2><p>Cough and wheeze are common signs.</p>"
            + "<h2><span class=\"mw-headline\">Notes</span></h2></div></body></html>";

    /** A page whose first three sections hold only a table or a div. */
    private static final String SECTIONS = "<html><body><div id=\"mw-content-text\"><p>Skoldkopper er en virussygdom.</p>"
            + "<h2><span class=\"mw-headline\">Billeder</span></h2><table><tr><td>x</td></tr></table>"
            + "<h2><span class=\"mw-headline\">Kilder</span></h2><div>y</div>"
            + "<h2><span class=\"mw-headline\">Litteratur</span></h2><table><tr><td>z</td></tr></table>"
            + "<h2><span class=\"mw-headline\">Forebyggelse</span></h2><p>Der findes en vaccine mod skoldkopper.</p></div></body></html>";

    /** An HTTPS server with a certificate for localhost that this run trusts. */
    private HttpsServer server() throws Exception {
        // The keystore lives in the test's temporary folder, so each run makes a new key pair.
        File keys = new File(temp.getRoot(), "keys.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost", "-storetype", "PKCS12", "-keystore", keys.getPath(),
                "-storepass", "secret", "-keypass", "secret").inheritIO().start();
        // A nonzero exit means no keystore was written, and loading it below would fail.
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys)) {
            store.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, "secret".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store serves as both key and trust material, so the self-signed certificate is
        // trusted by this context.
        trust.init(store);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        // This replaces the default factory for every HttpsURLConnection created later in this JVM
        // that does not set its own, which is how such connections come to trust the certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

        // Port 0 lets the system pick a free port, read back from getAddress when the links are
        // built; a backlog of 0 means the system default.
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/wiki/", exchange -> {
            // Everything after /wiki/ is taken as the page name, e.g. /wiki/Gout gives Gout.
            String name = exchange.getRequestURI().getPath().substring("/wiki/".length());
            boolean known = name.equals("Asthma") || name.equals("Gout") || name.equals("Skoldkopper");
            String page = name.equals("Skoldkopper") ? SECTIONS : String.format(PAGE, name);
            // The content length is the UTF-8 byte count of the body, which is what
            // sendResponseHeaders expects.
            byte[] body = (known ? page : "no such page").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(known ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private static List<String> rows(File database, String sql) {
        List<String> rows = new ArrayList<>();
        // Read-only, so checking the files cannot change them. Each row's first column comes back
        // via getString, so integer ids appear as "1", "2", "3".
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0));
            }
        }
        db.close();
        return rows;
    }

    @Test
    public void storesEachGoodPageUploadsItAndCopiesTheDatabases() throws Exception {
        HttpsServer server = server();
        try {
            Context context = RuntimeEnvironment.getApplication();
            String site = "//localhost:" + server.getAddress().getPort() + "/wiki/";
            SQLiteDatabase input = new ReadDBAsset(context).getWritableDatabase();
            // Missing is the one name the server answers with 404, so it should be absent from
            // every result.
            input.execSQL("INSERT INTO lang_sv (name, link) VALUES ('Asthma', ?), ('Missing', ?), ('Gout', ?), ('Skoldkopper', ?)",
                    new Object[]{site + "Asthma", site + "Missing", site + "Gout", site + "Skoldkopper"});
            input.close();

            // Constructing MainProcessData is all it takes to start the run; no further call is
            // made on it.
            new MainProcessData(context);
            // AsyncTasks run one after another: this one ends once the whole run has ended.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    return null;
                }
            }.execute().get(60, TimeUnit.SECONDS);
            idle();
            File data = new File(Environment.getExternalStorageDirectory(), "Data");

            File names = new File(data, "disease_sv.sqlite");
            File details = new File(data, "disease_detail_sv.sqlite");
            // Missing leaves no gap: ids stay 1, 2, 3 in input order, so an id counts stored
            // pages, not input rows.
            assertEquals(List.of("Asthma", "Gout", "Skoldkopper"), rows(names, "SELECT name FROM diseases ORDER BY id"));
            assertEquals(List.of("1", "2", "3"), rows(details, "SELECT id FROM diseases ORDER BY id"));
            String detail = rows(details, "SELECT detail FROM diseases WHERE name = 'Gout'").get(0);
            // The stored detail is a whole HTML document wrapped around the cleaned content, not
            // the bare fragment.
            assertTrue(detail, detail.startsWith("<!DOCTYPE html><html><head>"));
            assertTrue(detail, detail.contains("<div class=\"info\">"));
            assertTrue(detail, detail.contains("Gout is an illness of the airways."));
            assertTrue(detail, detail.contains("<h2>Signs</h2>"));
            assertTrue(detail, !detail.contains(">box<") && !detail.contains("[1]") && !detail.contains("Notes"));
            // The upload is named after the entry's id, 2 for Gout, under the sv language folder
            // that matches the lang_sv input table.
            File uploaded = new File(System.getProperty("firebase.storage.dir"), "YOUR_PROJECT_ID.appspot.com/sv/diseases_data/2.html");
            // The uploaded bytes must equal the stored detail exactly.
            assertEquals(detail, new String(Files.readAllBytes(uploaded.toPath()), StandardCharsets.UTF_8));

            // Headings of sections left (almost) empty are dropped; the rest of the page stays whole.
            detail = rows(details, "SELECT detail FROM diseases WHERE name = 'Skoldkopper'").get(0);
            assertTrue(detail, !detail.contains("Billeder") && !detail.contains("Kilder") && !detail.contains("Litteratur"));
            assertTrue(detail, detail.contains("<h2>Forebyggelse</h2>")
                    && detail.endsWith("<p>Der findes en vaccine mod skoldkopper.</p></div></body></html>"));
            // Skoldkopper is id 3, so its upload is 3.html beside Gout's.
            uploaded = new File(uploaded.getParentFile(), "3.html");
            assertEquals(detail, new String(Files.readAllBytes(uploaded.toPath()), StandardCharsets.UTF_8));
        } finally {
            server.stop(0);
        }
    }

    /**
     * The first --> sits inside a quoted title before any <!--. The expected result keeps that
     * title whole and removes only <!-- note -->, so the scan must not end the later comment at
     * the earlier -->.
     */
    @Test
    public void commentsGoWhenAnEarlierAttributeHoldsTheirEnd() throws Exception {
        // On a thread of its own, so that a scan that never ends fails the test instead of hanging it.
        assertEquals("<p title=\"cause --> effect\">Fever</p><p>Rest.</p>", CompletableFuture.supplyAsync(() ->
                MainProcessData.processComment("<p title=\"cause --> effect\">Fever</p><!-- note --><p>Rest.</p>"))
                .get(10, TimeUnit.SECONDS));
    }
}
