/*
 * Hosts every screen of the app in one container. A drawer, whose entries depend on the current
 * language's ConfigObject, swaps the top-level fragment, and entry pages are pushed on top of it
 * with a back-stack entry. onCreate builds the toolbar and drawer, wires the chat button and
 * banner, and schedules the next 8:00 alarm; on a fresh start it also opens the first section and,
 * if the launching intent carries a disease, that disease's page. mConfig is shared state: a
 * language change rebuilds it, then rebuilds the drawer and tells the shown fragment to refresh.
 */
package com.ralrodor.apps.disease.dictionary;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.storage.FirebaseStorage;
import com.ralrodor.apps.disease.dictionary.database.DataManagerDiseases;
import com.ralrodor.apps.disease.dictionary.model.ConfigObject;
import com.ralrodor.apps.disease.dictionary.model.DiseasesObject;
import com.ralrodor.apps.disease.dictionary.service.AlarmTask;
import com.ralrodor.apps.disease.dictionary.ui.fragment.BaseFragment;
import com.ralrodor.apps.disease.dictionary.ui.fragment.BmiFragment;
import com.ralrodor.apps.disease.dictionary.ui.fragment.BookmarkFragment;
import com.ralrodor.apps.disease.dictionary.ui.fragment.DetailFragment;
import com.ralrodor.apps.disease.dictionary.ui.fragment.FavoritesFragment;
import com.ralrodor.apps.disease.dictionary.ui.fragment.SettingFragment;
import com.ralrodor.apps.disease.dictionary.ui.fragment.ViewPagerFragmentDiseases;
import com.ralrodor.apps.disease.dictionary.ui.fragment.ViewPagerFragmentDrug;
import com.ralrodor.apps.disease.dictionary.ui.fragment.ViewPagerFragmentTerminology;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The launcher and the hub: toolbar, drawer of screens, chat button, banner, the daily
 * notification's alarm, the offline data download and the content language.
 */
public class MainActivity extends AppCompatActivity implements br.velritix.interfaces.OnItemClickListener {

    /** Set in the admin build: the chat button then lists every conversation. */
    public static boolean ADMIN = false;
    /** The theme picked in LanguagesDialog, 1 to 6; 0 when none was picked. */
    public static int theme = 0;

    /**
     * 100 MiB, that is 104,857,600 bytes; getBytes holds the whole archive in memory and fails for
     * a larger file.
     */
    private static final long MAX_ARCHIVE_SIZE = 100L * 1024 * 1024;

    public Toolbar mToolbar;
    public ImageButton imgBtn;
    private ConfigObject mConfig;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView mDrawerList;
    private final ArrayList<String> mDrawerTitles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must come before setDrawerEntries, which reads which sections this locale has.
        mConfig = ConfigObject.newIntance(this, Constant.getLocale(this));

        mToolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(mToolbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.app_name, R.string.app_name);
        mDrawerToggle.setHomeAsUpIndicator(R.drawable.ic_back);
        // Used while the drawer indicator is off (setHomeMenu with a non-zero type), when the
        // toolbar's button acts as back.
        mDrawerToggle.setToolbarNavigationClickListener(v -> onBackPressed());
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        // The entry's title is passed along because onItemClick picks the screen by title, and
        // positions shift when a language lacks a section.
        mDrawerList.setOnItemClickListener((parent, view, position, id) -> onItemClick(position, mDrawerTitles.get(position)));
        setDrawerEntries();

        imgBtn = (ImageButton) findViewById(R.id.imgBtn);
        // Regular users go straight to their own Chat_Room; the admin build first lists all rooms.
        imgBtn.setOnClickListener(v -> startActivity(new Intent(this, ADMIN ? Chat_All_Activity.class : Chat_Room.class)));

        AdView adView = (AdView) findViewById(R.id.adView);
        // With ads off, the banner is set GONE so it takes no space in the layout.
        if (Constant.isShowAd) {
            adView.setAdUnitId(Constant.banner_ad_unit_id);
            adView.setAdListener(new MyAdListene(this));
            adView.loadAd(new AdRequest.Builder().build());
        } else {
            adView.setVisibility(View.GONE);
        }

        // The daily notification comes at 8 o'clock.
        Calendar date = Calendar.getInstance();
        date.set(Calendar.HOUR_OF_DAY, 8);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        // Example: at 9:30, today's 8:00:00 has passed, so the alarm is set for 8:00:00 tomorrow;
        // at 7:15 it stays today.
        if (date.before(Calendar.getInstance())) {
            date.add(Calendar.DAY_OF_MONTH, 1);
        }
        new AlarmTask(this, date).run();

        // On recreation the fragment manager restores the shown screen and the back stack itself,
        // so nothing is opened again.
        if (savedInstanceState == null) {
            // Index 0 always exists, because four entries are added whatever the config enables.
            onItemClick(0, mDrawerTitles.get(0));
            // Opened from the daily notification: show that disease's page.
            if (getIntent().hasExtra("disease_id")) {
                // Only the id, name and summary come from the extras; the favorite flag is read
                // from this locale's diseases table, and no refresh delegate is passed.
                DiseasesObject item = new DiseasesObject();
                item.setId(getIntent().getIntExtra("disease_id", 0));
                item.setName(getIntent().getStringExtra("disease_name"));
                item.setDesciption(getIntent().getStringExtra("disease_summary"));
                item.setFavorites(new DataManagerDiseases(this).isFavorite(mConfig.getTbDiseases(), item.getId()));
                beginDetailFragment(item, null, "diseases");
            }
        }
    }

    public ConfigObject getmConfig() {
        return mConfig;
    }

    /** The sections that the language's config enables, then the other screens. */
    private void setDrawerEntries() {
        // Cleared first because this runs again after a language change; without it the titles
        // would be doubled.
        mDrawerTitles.clear();
        if (mConfig.isHasDiseases()) {
            mDrawerTitles.add(getString(R.string.categories_video));
        }
        if (mConfig.isHasDrugs()) {
            mDrawerTitles.add(getString(R.string.categories_drugs));
        }
        if (mConfig.isHasTerminology()) {
            mDrawerTitles.add(getString(R.string.terminology));
        }
        mDrawerTitles.add(getString(R.string.favorite_item));
        mDrawerTitles.add(getString(R.string.bookmark_item));
        mDrawerTitles.add(getString(R.string.bmi));
        mDrawerTitles.add(getString(R.string.settings));
        mDrawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mDrawerTitles));
    }

    @Override
    public void onItemClick(int position, String title) {
        Fragment fragment;
        // Titles are compared with the current strings, so the drawer and this chain must use the
        // same resources; any title not matched opens SettingFragment.
        if (title.equals(getString(R.string.categories_video))) {
            fragment = new ViewPagerFragmentDiseases();
        } else if (title.equals(getString(R.string.categories_drugs))) {
            fragment = new ViewPagerFragmentDrug();
        } else if (title.equals(getString(R.string.terminology))) {
            fragment = new ViewPagerFragmentTerminology();
        } else if (title.equals(getString(R.string.favorite_item))) {
            fragment = FavoritesFragment.newInstance(title);
        } else if (title.equals(getString(R.string.bookmark_item))) {
            fragment = BookmarkFragment.newInstance(title);
        } else if (title.equals(getString(R.string.bmi))) {
            fragment = BmiFragment.newInstance(title);
        } else {
            fragment = SettingFragment.newInstance(title);
        }
        // Popping every back-stack entry first drops any entry page, so back from a new section
        // leaves the activity instead of returning to an old page.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    /** Opens an entry's page; back returns to the list it came from. */
    public void beginDetailFragment(DiseasesObject item, BaseFragment.RefreshDataTabPager refreshDelegate, String type) {
        DetailFragment fragment = DetailFragment.newInstance(item.getName(), item, type);
        fragment.setRefreshDelegate(refreshDelegate);
        // Turns the toolbar button into back and locks the drawer closed while the page shows.
        setHomeMenu(1);
        // The back-stack entry lets back, or the toolbar's back button, return to the list that
        // was replaced.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    /** 0: the toolbar's button opens the drawer; any other value: it goes back. */
    public void setHomeMenu(int type) {
        // Example: setHomeMenu(1) hides the drawer icon, so the toggle shows ic_back and sends
        // clicks to its navigation listener.
        mDrawerToggle.setDrawerIndicatorEnabled(type == 0);
        // Locking the drawer closed also stops it from being swiped open over an entry page.
        mDrawerLayout.setDrawerLockMode(type == 0 ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /** Asks, then fetches &lt;locale&gt;/archive from storage and unpacks it into dataDir/databases/&lt;locale&gt;/. */
    public void showDialogDownload(final String archive) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.download_offline)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> downloadData(archive))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void downloadData(String archive) {
        String locale = Constant.getLocale(this);
        // Example: with locale "en" the files land in dataDir/databases/en, the same per-language
        // folder that SQLiteAssetHelper opens.
        final File folder = new File(getApplicationInfo().dataDir + "/databases/" + locale);
        FirebaseStorage.getInstance().getReferenceFromUrl("gs://app-storage.example")
                .child(locale + "/" + archive).getBytes(MAX_ARCHIVE_SIZE)
                .addOnSuccessListener(bytes -> {
                    // The success listener runs on the main thread once all the bytes are in
                    // memory, so the unzip and the file writes happen there too.
                    try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
                        // mkdirs creates the locale folder if it is missing; each file entry is
                        // written directly under it by its entry name, and directory entries are
                        // skipped.
                        folder.mkdirs();
                        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                            if (!entry.isDirectory()) {
                                try (OutputStream out = new FileOutputStream(new File(folder, entry.getName()))) {
                                    byte[] buffer = new byte[8192];
                                    // Copies the current entry until read returns -1 at its end;
                                    // an existing file of the same name is overwritten.
                                    for (int n; (n = zip.read(buffer)) > 0; ) {
                                        out.write(buffer, 0, n);
                                    }
                                }
                            }
                        }
                        Toast.makeText(this, R.string.download_done, Toast.LENGTH_SHORT).show();
                        // Rebuilds the toolbar's menu once the data is in place.
                        supportInvalidateOptionsMenu();
                    } catch (IOException e) {
                        // An unzip or write error shows the same message as a failed download;
                        // files already written stay in the folder.
                        Toast.makeText(this, R.string.error_load, Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnFailureListener(e -> Toast.makeText(this, R.string.error_load, Toast.LENGTH_SHORT).show());
    }

    /** Offers Constant.language_name; the pick becomes the content language. */
    public void changeLanguage() {
        // language_code and language_name are parallel comma-separated lists, so a choice's index
        // picks its code; a current locale not in the list gives index -1, and then no item starts
        // checked.
        final String[] codes = Constant.language_code.split(",");
        new AlertDialog.Builder(this)
                .setTitle(R.string.language)
                .setSingleChoiceItems(Constant.language_name.split(","), Arrays.asList(codes).indexOf(Constant.getLocale(this)), (dialog, which) -> {
                    // Order matters: the locale is stored, then the config is rebuilt from the
                    // chosen code, then the drawer is reread from that config, and only then does
                    // the shown screen refresh.
                    Constant.setLocale(this, codes[which]);
                    mConfig = ConfigObject.newIntance(this, codes[which]);
                    setDrawerEntries();
                    Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
                    if (current instanceof BaseFragment) {
                        ((BaseFragment) current).changeLanguage();
                    }
                    dialog.dismiss();
                })
                .show();
    }

    /** The toolbar's button once it is the action bar's home again (after BmiFragment). */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // While the drawer indicator is on, the toggle opens or closes the drawer and reports
            // the tap as handled; otherwise the tap goes back.
            if (!mDrawerToggle.onOptionsItemSelected(item)) {
                onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer before it pops a page or leaves the activity.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
