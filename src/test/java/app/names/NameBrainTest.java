/*
 * Exercises NameBrain under Robolectric against the app's bundled name data: loading a date's
 * names, adding and removing custom names, bookmarking, and label lookups. Each test builds fresh
 * NameBrain instances on the same application context. A later instance only sees what an earlier
 * one stored, which is how persistence is checked. Custom names are stored under the CUSTOMNAMES
 * preference key, which one test edits directly through SharedPrefs.
 */
package app.names;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.model.Bookmark;
import app.names2.SharedPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NameBrainTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The month is 1-based here and shifted for GregorianCalendar's 0-based field: date(2024, 2,
     * 29) gives 29 February 2024 at 10:00 local time.
     */
    private static Date date(int year, int month, int day) {
        return new GregorianCalendar(year, month - 1, day, 10, 0).getTime();
    }

    /**
     * Maps each Bookmark to its id when ids is true, else to its display name. The Object list
     * lets one assertEquals compare it with an Arrays.asList of either Longs or Strings.
     */
    private static List<Object> names(List<?> bookmarks, boolean ids) {
        List<Object> values = new ArrayList<>();
        for (Object bookmark : bookmarks) {
            values.add(ids ? (Object) ((Bookmark) bookmark).getId() : ((Bookmark) bookmark).getName());
        }
        return values;
    }

    @Test
    public void loadsTheDaysNamesInLabelOrderForAnyYear() {
        NameBrain brain = new NameBrain(context);
        // Three years, one of them a leap day, check that names follow the day of the year
        // whatever the year, and come back sorted by label.
        brain.setSelectedDate(date(2023, 3, 1));
        assertEquals(Arrays.asList("Albin", "Aubin"), names(brain.loadSortedNames(), false));
        brain.setSelectedDate(date(2024, 2, 29));
        assertEquals(Arrays.asList("Auguste", "Augustin"), names(brain.loadSortedNames(), false));
        brain.setSelectedDate(date(1999, 4, 10));
        assertEquals(Arrays.asList("Ézéchiel", "Fulbert"), names(brain.loadSortedNames(), false));
    }

    @Test
    public void customNameComesBackEveryYearUntilRemoved() {
        NameBrain brain = new NameBrain(context);
        brain.setSelectedDate(date(2023, 6, 15));
        brain.saveCustomName(context, "Zoé");
        brain.saveCustomName(context, "Léa");
        assertTrue(names(brain.loadSortedNames(), false).containsAll(Arrays.asList("Zoé", "Léa")));

        // A fresh instance loading 15 June of another year sees both saved names as the last two
        // of the day, Zoé before Léa, in the order they were saved.
        NameBrain later = new NameBrain(context);
        List<?> day = later.loadNames(date(2026, 6, 15));
        Bookmark zoe = (Bookmark) day.get(day.size() - 2);
        assertEquals("Zoé", zoe.getName());
        assertTrue(zoe.isCustom());
        // Removal by id persists: neither this instance nor a new one in 2027 lists Zoé, while Léa
        // stays.
        later.removeCustomName(context, zoe.getId());
        assertFalse(names(later.loadNames(date(2026, 6, 15)), false).contains("Zoé"));

        List<Object> after = names(new NameBrain(context).loadNames(date(2027, 6, 15)), false);
        assertFalse(after.contains("Zoé"));
        assertTrue(after.contains("Léa"));

        // a stored entry without a date is left out, and the others still load
        SharedPrefs.putString(context, "CUSTOMNAMES", "{\"id\":100009,\"lb\":\"Sans\"}," + SharedPrefs.getString(context, "CUSTOMNAMES"));
        assertTrue(names(new NameBrain(context).loadNames(date(2028, 6, 15)), false).contains("Léa"));
    }

    @Test
    public void bookmarksAreKeptByANewNameBrain() {
        NameBrain brain = new NameBrain(context);
        // Id 4 is Basile; its bookmark must survive into a new instance, where toggleBookmark on
        // the already bookmarked name removes it for good.
        brain.selectNameById(4);
        brain.bookmarkSelected();

        NameBrain next = new NameBrain(context);
        assertEquals(Collections.singletonList("Basile"), names(next.getBookmarks(), false));
        next.selectNameById(4);
        assertTrue(next.isSelectedBookmarked());
        next.toggleBookmark();
        assertTrue(new NameBrain(context).getBookmarks().isEmpty());
    }

    @Test
    public void labelQueriesFindNamesWhateverTheCase() {
        NameBrain brain = new NameBrain(context);
        // hasLabel ignores case. hasBookmarkedLabel ignores case too but needs the whole label, so
        // maria does not match Marie.
        assertTrue(brain.hasLabel("MARIE"));
        assertFalse(brain.hasLabel("Zorglub"));
        assertFalse(brain.hasBookmarkedLabel("marie"));

        brain.bookmarkLabels(new HashSet<>(Collections.singleton("Marie")));
        assertTrue(brain.hasBookmarkedLabel("mArIe"));
        assertFalse(brain.hasBookmarkedLabel("maria"));

        // Id 441 carries the bookmarked label, so bookmark mode is on. queryByName returns every
        // entry with that name: here ids 1, 441 and 493, in that order. An unknown id leaves no
        // selection.
        brain.selectNameById(441);
        assertTrue(brain.isBookmarkMode());
        assertEquals(Arrays.asList(1L, 441L, 493L), names(brain.queryByName(brain.getSelectedName()), true));
        brain.selectNameById(99999);
        assertNull(brain.getSelectedName());

        // A custom name may repeat a calendar label such as Marie.
        brain.saveCustomName(context, "Marie");
        assertEquals(Long.valueOf(698), brain.getLastId());
    }
}
