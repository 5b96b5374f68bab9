/*
 * Renders the app's screens to image files under Robolectric, at a fixed French hdpi
 * configuration. It starts the local ApiServer and puts its URL in the "saints.api.url" property,
 * then follows the launcher chain through StartTest.launch. Next it opens each drawer section,
 * then a searched name and its details, saving the window after each step. The drawer and search
 * view are private fields of MainActivity and are read by reflection. show, settle and save all
 * use the main field, so they work only after launch has set it. Each step advances the paused
 * main looper by simulated time so that layout and posted work finish before drawing.
 */
package com.bridedor.saints;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;

import app.model.AppConstants;

import com.bridedor.saints.apiserver.ApiServer;
import com.mikepenz.materialdrawer.Drawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The start example, not a test: does the host's part (the API server replacement, the launcher's
 * start), then saves a PNG of each drawer section and of a name's details under target/screens/.
 * Run: mvn -B test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "fr-rFR-w360dp-h640dp-hdpi")
public class StartExample {

    /**
     * Set once by run; save draws this activity's window, so nothing may call save before launch
     * returns.
     */
    private MainActivity main;

    @Test
    public void run() throws Exception {
        ApiServer server = ApiServer.start();
        // Set before launch so that every activity started next sees the local server's URL.
        System.setProperty("saints.api.url", server.url());
        try {
            main = StartTest.launch();
            // The private field is read by reflection, so renaming it in MainActivity makes this
            // throw NoSuchFieldException.
            Field navigator = MainActivity.class.getDeclaredField("navigator");
            navigator.setAccessible(true);
            Drawer drawer = (Drawer) navigator.get(main);
            // Search last: its expanded search bar stays over the sections shown after it.
            AppConstants[] sections = {AppConstants.DAY, AppConstants.CALENDAR, AppConstants.BOOKMARKS,
                    AppConstants.AGE, AppConstants.SETTINGS, AppConstants.ABOUT, AppConstants.SEARCH};
            // Each section is shown and then saved under its lower-cased enum name, so DAY gives
            // target/screens/day.png.
            for (AppConstants section : sections) {
                show(drawer, section);
                save(section.name().toLowerCase());
            }

            // A searched name, then its details with the births fetched from the server.
            Field searchField = MainActivity.class.getDeclaredField("searchView");
            searchField.setAccessible(true);
            SearchView searchView = (SearchView) searchField.get(main);
            // submit=true runs the query as a submitted search, and the 2 s of looper time let the
            // results lay out.
            searchView.setQuery("Camille", true);
            settle(2);
            save("search-camille");
            LinearLayout featured = main.findViewById(R.id.searchResultsFeatured);
            // Opens the first featured result. The loop then waits up to 50 × 100 ms of real time
            // for the graph, because the births arrive over HTTP on another thread, and settle(0)
            // runs whatever they posted. If the graph never shows, the image is saved anyway.
            featured.getChildAt(0).performClick();
            for (int i = 0; i < 50 && main.findViewById(R.id.nameStatGraph).getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(100);
                settle(0);
            }
            save("name");
        } finally {
            // Cleared before the server stops so that later tests in the same JVM do not inherit
            // this URL.
            System.clearProperty("saints.api.url");
            server.stop();
        }
    }

    /** Taps the section's item in the opened drawer. */
    private void show(Drawer drawer, AppConstants section) {
        // animate=false opens the drawer at once, and settle(1) then lets the slider lay out so
        // that its rows have view holders to find.
        drawer.getDrawerLayout().openDrawer(drawer.getSlider(), false);
        settle(1);
        // The section's own position goes through the drawer's getPosition before the visible row
        // is looked up and clicked.
        drawer.getRecyclerView().findViewHolderForAdapterPosition(drawer.getPosition(section.getPosition()))
                .itemView.performClick();
        drawer.getDrawerLayout().closeDrawer(drawer.getSlider(), false);
        settle(2);
    }

    /**
     * idleFor moves the paused main looper's clock forward by the given seconds and runs
     * everything due by then; with 0 it runs only what is already due.
     */
    private void settle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void save(String name) throws Exception {
        View root = main.getWindow().getDecorView();
        // A last layout pass places the pager under an app bar that has just finished moving.
        root.requestLayout();
        settle(1);
        // The bitmap takes the decor view's laid-out size, so the window must already be measured
        // or the width and height are zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // mkdirs creates target/screens, relative to the working directory, on the first save; on
        // later saves it finds the folder and just returns false.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
