/*
 * Holds helpers shared by the screen tests. start launches MainActivity and runs pending
 * main-thread work; idle and idleFor advance Robolectric's paused main looper. settle steps
 * animated scrolls that would otherwise never finish. drawer reaches the navigation drawer through
 * MainActivity's private navigator field, and texts flattens a view tree into the strings it
 * displays, which most assertions compare.
 */
package com.bridedor.saints;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mikepenz.materialdrawer.Drawer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Launch and navigation shared by the screen tests. */
final class Screens {
    /** MainActivity on today's names. */
    static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static int page(MainActivity main) {
        return ((ViewPager) main.findViewById(R.id.container)).getCurrentItem();
    }

    /**
     * Runs a pager's smooth scroll, or a drawer's open or close, to its end frame by frame, as
     * drawing would (Robolectric draws none).
     */
    static void settle(View view) {
        // 100 frames of 16 ms give 1.6 s of clock time. Each computeScroll advances the scroll to
        // the current time, and the final idle runs anything posted when it ends.
        for (int i = 0; i < 100; i++) {
            idleFor(16);
            view.computeScroll();
        }
        idle();
    }

    /** Opens the drawer and taps the entry with this title; the drawer closes. */
    static void drawer(MainActivity main, int title) throws Exception {
        // Reflection reads the private navigator field, so renaming that field breaks every
        // drawer-based test with NoSuchFieldException.
        Field navigator = MainActivity.class.getDeclaredField("navigator");
        navigator.setAccessible(true);
        Drawer drawer = (Drawer) navigator.get(main);
        drawer.getDrawerLayout().openDrawer(drawer.getSlider(), false);
        idle();
        RecyclerView items = drawer.getRecyclerView();
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            // Scrolling to each position and letting 20 ms pass binds its row, because
            // findViewHolderForAdapterPosition only returns rows that are laid out.
            items.scrollToPosition(i);
            idleFor(20);
            View item = items.findViewHolderForAdapterPosition(i).itemView;
            // An entry matches when any text in it equals the title string. The click closes the
            // drawer, and settle then runs that animation to its end.
            if (item instanceof ViewGroup && texts((ViewGroup) item).contains(main.getString(title))) {
                item.performClick();
                settle(drawer.getDrawerLayout());
                return;
            }
        }
        throw new AssertionError("no drawer entry " + main.getString(title));
    }

    /** The texts shown in this group, rows included, in order. */
    static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Groups are searched depth first, so texts come in layout order. A Button is a
            // TextView and counts; views that are neither are skipped.
            if (child instanceof ViewGroup) {
                texts.addAll(texts((ViewGroup) child));
            } else if (child instanceof TextView) {
                texts.add(((TextView) child).getText().toString());
            }
        }
        return texts;
    }
}
