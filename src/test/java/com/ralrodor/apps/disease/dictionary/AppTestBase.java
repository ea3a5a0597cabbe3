package com.ralrodor.apps.disease.dictionary;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as its launcher does, with the storage stand-in on a folder of the test's own. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void pointStorageAtTempFolder() throws Exception {
        System.setProperty("firebase.storage.dir", temp.newFolder("storage").getPath());
        setWifi(true);
    }

    /** The device's networks: Wi-Fi, connected or not, and a mobile one that is off. */
    protected static void setWifi(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network("WIFI", ConnectivityManager.TYPE_WIFI, connected));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network("MOBILE", ConnectivityManager.TYPE_MOBILE, false));
    }

    private static NetworkInfo network(String name, int type, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    protected MainActivity launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /** Taps the drawer entry with that title. */
    protected static void drawer(MainActivity activity, String title) {
        ListView drawer = activity.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (drawer.getAdapter().getItem(i).equals(title)) {
                shadowOf(drawer).performItemClick(i);
            }
        }
        idle();
    }

    /** Starts the app and opens a section from the drawer, its All tab loaded. */
    protected MainActivity openSection(String title) {
        MainActivity activity = launch();
        drawer(activity, title);
        idleUntil(() -> tabList(activity, 0).getAdapter() != null);
        return activity;
    }

    /** The list of a section's tab (0 All, 1 Favorites, 2 Viewed); an empty one while no section shows. */
    protected static ListView tabList(MainActivity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        View view = pager == null ? null : ((Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView();
        return view == null ? new ListView(activity) : view.findViewById(R.id.listview);
    }

    /** The one list that the screen in the container shows, once it is loaded. */
    protected static ListView screenList(MainActivity activity) {
        idleUntil(() -> find(activity.findViewById(R.id.container), ListView.class).size() == 1
                && find(activity.findViewById(R.id.container), ListView.class).get(0).getAdapter() != null);
        return find(activity.findViewById(R.id.container), ListView.class).get(0);
    }

    /** Runs the main looper, letting AsyncTasks on their own threads finish, until the condition holds. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The names shown by a list, in order (rows laid out or not). */
    protected static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /** Taps an item of the toolbar's menu. */
    protected static void menu(MainActivity activity, int id) {
        activity.mToolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Taps the search item of the toolbar and hands back its SearchView. */
    protected static SearchView search(MainActivity activity) {
        menu(activity, R.id.menu_search);
        return (SearchView) activity.mToolbar.getMenu().findItem(R.id.menu_search).getActionView();
    }

    /** The row of a list on screen that shows name, scrolled into view. */
    protected static View row(ListView list, String name) {
        list.setSelection(names(list).indexOf(name));
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (((TextView) child.findViewById(R.id.name)).getText().toString().equals(name)) {
                return child;
            }
        }
        throw new AssertionError(name + " is not on screen");
    }

    /** Every view of a class in a tree that is shown. */
    protected static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
