/*
 * Waits until the container holds an IndexableListView with an adapter, closes any dialog open at
 * start, then prints the title, the drawer entries and ten rows and draws the window into a PNG.
 */
package com.ralrodor.apps.disease.dictionary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.ralrodor.apps.disease.dictionary.util.IndexableListView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: opens MainActivity (with UILApplication) as the launcher does, prints what
 * the screen shows and saves a picture of it to target/screen.png. Run alone:
 * mvn -B test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity activity = launch();
        // Both checks are needed: the list view may not exist yet, and once it does, its adapter
        // may still be unset.
        idleUntil(() -> !find(activity.findViewById(R.id.container), IndexableListView.class).isEmpty()
                && find(activity.findViewById(R.id.container), IndexableListView.class).get(0).getAdapter() != null);
        android.app.Dialog prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (prompt != null) {
            prompt.dismiss();
        }
        idle();
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        ListView drawer = activity.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            System.out.println("Drawer: " + drawer.getAdapter().getItem(i));
        }
        ListView list = find(activity.findViewById(R.id.container), IndexableListView.class).get(0);
        // subList(0, 10) throws when fewer than ten rows have loaded.
        for (String name : names(list).subList(0, 10)) {
            System.out.println("Row: " + name);
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes draw paint
        // real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target must already exist there.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
    }
}
