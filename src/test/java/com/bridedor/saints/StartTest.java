/*
 * Checks the launcher flow from start to finish. launch builds SplashActivity and follows each
 * activity's next started intent until a MainActivity is reached; StartExample also uses it.
 * Before launching, the tests set the ad time kept in SharedPrefs under shared_pref_reclame.
 * Afterwards they check what AdActivity wrote back and what the day page lists.
 */
package com.bridedor.saints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;


import app.model.Bookmark;
import app.names2.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Launches the launcher activity and follows each started activity until MainActivity. */
    static MainActivity launch() throws Exception {
        // setup() takes the activity through create, start and resume. Idling afterwards lets any
        // start it posted happen before its next intent is read.
        Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (!(current instanceof MainActivity)) {
            shadowOf(Looper.getMainLooper()).idle();
            // If an activity starts nothing, next is null and the following line throws, so the
            // chain must always end at MainActivity.
            Intent next = shadowOf(current).getNextStartedActivity();
            // The component's class name is loaded, and asSubclass fails at once if it is not an
            // Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(type, next).setup().get();
        }
        // A final idle runs the work MainActivity posted during setup before the caller reads its
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return (MainActivity) current;
    }

    @Test
    public void launcherOpensTodaysNamesAfterAnUnfilledAd() throws Exception {
        // The last ad is older than ten minutes, so AdActivity tries one; the stand-in has no fill.
        Context app = RuntimeEnvironment.getApplication();
        String key = app.getString(R.string.shared_pref_reclame);
        // Backdated by 11 minutes so that more than ten minutes have passed since the last ad.
        SharedPrefs.putLong(app, key, System.currentTimeMillis() - 11 * 60 * 1000);
        MainActivity main = launch();
        // After no fill the next try is due two minutes later: the time kept is 8 minutes old.
        assertEquals(8, (System.currentTimeMillis() - SharedPrefs.getLong(app, key, 0)) / 60000);

        String title = ((TextView) main.findViewById(R.id.layout_date_title)).getText().toString();
        // Today is formatted in the default locale so that the month name matches the title's
        // language. Both sides are lower-cased so capitalisation does not matter.
        String date = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(new Date());
        assertTrue(title, title.trim().toLowerCase(Locale.getDefault()).endsWith(date.toLowerCase(Locale.getDefault())));
        List<String> shown = new ArrayList<>();
        LinearLayout list = main.findViewById(R.id.layout_titles);
        // Every child of layout_titles is expected to be a Button; any other child makes the cast
        // throw.
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((Button) list.getChildAt(i)).getText().toString());
        }
        // The data manager's list for today is the reference: the buttons must match it in count,
        // and each name must appear.
        List<Bookmark> today = main.getDataManager().loadNames(new Date());
        assertFalse(today.isEmpty());
        assertEquals(today.size(), shown.size());
        for (Bookmark name : today) {
            // A button may carry text after the name, so it matches either the exact name or the
            // name followed by a space.
            assertTrue(name.getName(), shown.stream().anyMatch(s -> s.equals(name.getName()) || s.startsWith(name.getName() + " ")));
        }
    }

    @Test
    public void firstLaunchRecordsTheAdTimeAndALaterOneGoesStraightOn() throws Exception {
        String key = RuntimeEnvironment.getApplication().getString(R.string.shared_pref_reclame);
        long before = System.currentTimeMillis();
        launch();
        long recorded = SharedPrefs.getLong(RuntimeEnvironment.getApplication(), key, 0);
        // A stored time no earlier than the start of the test shows that the first launch wrote a
        // fresh time.
        assertTrue(recorded >= before);

        // within ten minutes no ad is tried: the app opens at once and the time stays
        AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removes the intent it returns, so null on this second call means
        // MainActivity was started exactly once.
        assertNull(shadowOf(ad).getNextStartedActivity()); // once, though consent was known at once and updated again
        assertTrue(ad.isFinishing());
        // The stored time is unchanged because no ad was tried.
        assertEquals(recorded, SharedPrefs.getLong(RuntimeEnvironment.getApplication(), key, 0));
    }
}
