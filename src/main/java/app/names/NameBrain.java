/*
 * Acts as the single in-memory state holder for a name-day screen, combining an in-memory Realm of
 * name entries, a repository that loads and persists them, and caches of name details and
 * meanings. The constructor initialises Realm, builds the configuration and loads the store, and
 * every later query opens Realm instances through that same configuration. UI state (selected
 * date, selected entry, bookmark mode, search query) is kept in fields and changed through setters
 * and day steppers. Date lookups go through formatDate, so entries are found by month and day
 * only. Custom names are kept in preferences as a comma-joined run of JSON objects and are also
 * imported into the store.
 */
package app.names;

import app.model.Bookmark;
import app.model.NameInfo;
import app.model.NameListType;
import app.model.NameMeaning;

import app.saints.BirthChartBuilder;
import app.saints.NameSuggestService;
import app.saints.RandomNameService;

import app.names2.EmptyRealmMigration;
import app.names2.NameRepository;
import app.names2.SharedPrefs;
import app.names2.StringUtils;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.gson.JsonObject;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NameBrain {

    /**
     * Built once in the constructor; every Realm query here and in the store relies on this same
     * in-memory configuration.
     */
    private RealmConfiguration realmConfiguration;
    /**
     * Midnight of the day resetToday last ran, not a live clock value.
     */
    private Date today;
    private NameRepository store;

    /**
     * NameInfo cache keyed by the entry's plain label, filled by addNameInfo and read by
     * getNameInfo.
     */
    private Map nameInfos;
    /**
     * NameMeaning cache keyed by the accent-normalized name, so lookups must normalize the same
     * way, as getMeaning does.
     */
    private Map meanings;
    private BirthChartBuilder chartBuilder;

    private boolean bookmarkMode;
    private Date selectedDate;
    private Bookmark selectedName;
    private String searchQuery;
    private RandomNameService randomNameService;
    /**
     * Set to the selected date at construction and never changed afterwards.
     */
    private Date startDate;
    private NameSuggestService nameSuggestService;

    public static NameBrain create(Context context) {
        return new NameBrain(context);
    }

    public NameBrain(Context context) {
        // Realm.init must run before the configuration builder and before any Realm instance is
        // opened.
        Realm.init(context);
        // Being in-memory, the database starts empty on each construction, which is why the store
        // reloads names right after.
        realmConfiguration = new RealmConfiguration.Builder()
                .inMemory()
                .schemaVersion(1L)
                .migration(new EmptyRealmMigration())
                .build();
        resetToday();
        selectedDate = new Date();
        startDate = selectedDate;
        // The store needs the configuration, so it is created only after it is built.
        store = new NameRepository(context, realmConfiguration);
        store.loadNames(true);
        store.loadNames(false);
        nameInfos = new HashMap();
        meanings = new HashMap();
        chartBuilder = new BirthChartBuilder(context);
        nameSuggestService = new NameSuggestService(context);
        randomNameService = new RandomNameService();
    }

    public Date getToday() {
        return today;
    }

    /**
     * Uses the current clock rather than today, so the time of day is kept; at 15:30 this returns
     * 15:30 on the next calendar day.
     */
    public Date getTomorrow() {
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }

    public boolean isBookmarkMode() {
        return bookmarkMode;
    }

    public boolean isSelectedBookmarked() {
        // selectedName may be null until setSelectedName or selectNameById has run.
        return store.isBookmarked(selectedName);
    }

    /**
     * Requires a selected entry; its month and day are compared with the current date whatever
     * year it was stored with.
     */
    public boolean isSelectedDateToday() {
        // move the selected name's day into the current year before comparing
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);

        now.setTime(selectedName.getDate());
        now.set(Calendar.YEAR, year);
        Date selectedDateWithToday = now.getTime();
        return DateUtils.isToday(selectedDateWithToday.getTime());
    }

    public boolean isBookmarked(Bookmark name) {
        return store.isBookmarked(name);
    }

    /**
     * Matches normalizedLabel case-insensitively and returns true at the first match the store
     * reports as bookmarked; no match gives false.
     */
    public boolean hasBookmarkedLabel(String label) {
        RealmResults results = Realm.getInstance(getRealmConfiguration())
                .where(Bookmark.class)
                .equalTo("normalizedLabel", label, Case.INSENSITIVE)
                .findAll();

        for (int i = 0; i < results.size(); i++) {
            Bookmark name = (Bookmark) results.get(i);
            if (isBookmarked(name)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasLabel(String label) {
        List ret = queryByLabel(label);
        return !ret.isEmpty();
    }

    /**
     * Moves the selected date by one calendar day; Calendar rolls month and year, so Dec 31
     * becomes Jan 1 of the next year.
     */
    public void nextDay() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(selectedDate);
        cal.add(Calendar.DATE, 1);
        selectedDate = cal.getTime();
    }

    public void previousDay() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(selectedDate);
        cal.add(Calendar.DATE, -1);
        selectedDate = cal.getTime();
    }

    /**
     * Resets only the today field; selectedDate is left as it is.
     */
    public void resetDate() {
        resetToday();
    }

    /**
     * Rebuilds the stored custom-name list without every object whose id matches, then drops the
     * matching bookmark from the store.
     */
    public void removeCustomName(Context context, long id) {
        String customNames = store.readCustomNames(false);
        customNames = "[" + customNames + "]".replace(",]", "]");
        try {
            // If parsing fails, the catch skips both the preference write and the bookmark
            // removal, so nothing changes.
            JSONArray arr = new JSONArray(customNames);
            StringBuilder sb = new StringBuilder();
            int length = arr.length();
            for (int i = 0; i < length; i++) {
                JSONObject obj = arr.getJSONObject(i);
                long xid = obj.getLong("id");
                if (id != xid) {
                    // Commas go only between kept objects, keeping the same unbracketed,
                    // comma-joined format that saveCustomName writes.
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(arr.get(i).toString());
                }
            }
            SharedPrefs.putString(context, "CUSTOMNAMES", sb.toString());
            store.removeBookmarkById(id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void sortByLabel(List<Bookmark> ll) {
        Collections.sort(ll, (lhs, rhs) -> compareByLabel(lhs, rhs));
    }

    /**
     * Case-insensitive label order, so "anna" and "Anna" compare equal and keep no defined order
     * between them.
     */
    private static int compareByLabel(Bookmark n1, Bookmark n2) {
        return n1.getLabel().compareToIgnoreCase(n2.getLabel());
    }

    /**
     * Only removes the selected entry's bookmark; adding one goes through bookmarkSelected.
     */
    public void toggleBookmark() {
        store.removeBookmark(selectedName);
    }

    public void setBookmarkMode(boolean flag) {
        bookmarkMode = flag;
    }

    public void setSelectedDate(Date date) {
        selectedDate = date;
    }

    public void setSelectedName(Bookmark name) {
        selectedName = name;
    }

    /**
     * When several entries share the id, the one with the earliest date is taken; bookmark mode is
     * then switched on.
     */
    public void selectNameById(long id) {
        Bookmark n = Realm.getInstance(getRealmConfiguration())
                .where(Bookmark.class)
                .equalTo("id", id)
                .sort("date")
                .findFirst();
        setSelectedName(n);
        setBookmarkMode(true);
    }

    public void setSearchQuery(String query) {
        searchQuery = query;
    }

    public void addNameInfo(NameInfo result) {
        String label = result.getName().getLabel();
        nameInfos.put(label, result);
    }

    public void addMeaning(NameMeaning meaning) {
        String name = StringUtils.normalizeAccents(meaning.getName());
        meanings.put(name, meaning);
    }

    /**
     * Appends a new custom name for the selected month and day to the stored list and imports just
     * that entry into the store.
     */
    public void saveCustomName(Context context, String nameInput) {
        String savedCustomNames = store.readCustomNames(false);
        SimpleDateFormat df = new SimpleDateFormat("MM-dd", Locale.getDefault());
        String selectedDateStr = df.format(selectedDate);

        // With no stored value the default gives 100000, so the first new id is 100001.
        long lastId = SharedPrefs.getLong(context, "CUSTOMNAMESMAXID", 100000L);
        long newId = lastId + 1;

        JsonObject customName = new JsonObject();
        customName.addProperty("id", newId);
        customName.addProperty("lb", nameInput);
        customName.addProperty("dt", selectedDateStr);

        String newCustomNames = "";
        // The stored text has no brackets, so a comma is added only when earlier objects exist.
        if (savedCustomNames.length() > 0) {
            newCustomNames = savedCustomNames + "," + customName.toString();
        } else {
            newCustomNames += customName.toString();
        }
        SharedPrefs.putString(context, "CUSTOMNAMES", newCustomNames);

        // Only the new object is wrapped into a one-element JSON array for import; the older saved
        // entries are not imported again.
        String customNames = "[" + customName.toString() + "]";
        store.importNames(customNames, true);
    }

    public void bookmarkSelected() {
        store.addBookmark(selectedName);
    }

    /**
     * For each label, every entry that matches it case-insensitively is bookmarked, not just the
     * first.
     */
    public void bookmarkLabels(HashSet labels) {
        Iterator<String> iter = labels.iterator();

        while (iter.hasNext()) {
            String label = iter.next();
            List namesWithLabel = queryByLabel(label);

            for (Iterator iterator = namesWithLabel.iterator(); iterator.hasNext();) {
                Bookmark name = (Bookmark) iterator.next();
                store.addBookmark(name);
            }
        }
    }

    public List queryByName(Bookmark name) {
        List ret = queryByLabel(name.getLabel());
        return ret;
    }

    /**
     * Case-insensitive match on normalizedLabel sorted by date, copied into an ArrayList so
     * callers get a plain list.
     */
    private List queryByLabel(String label) {
        RealmResults filter = Realm.getInstance(getRealmConfiguration())
                .where(Bookmark.class)
                .equalTo("normalizedLabel", label, Case.INSENSITIVE)
                .sort("date")
                .findAll();
        return new ArrayList(filter);
    }

    /**
     * A null from the store becomes an empty list, so callers never have to check for null.
     */
    public List loadNames(Date date) {
        Log.i("Brain", "Loading names for " + date.toString());
        List ret;
        String currentDate = formatDate(date);
        ret = store.getNamesForDay(currentDate);
        if (ret == null) {
            ret = new ArrayList(0);
        }
        return ret;
    }

    /**
     * Uses the selected date, not a parameter, and sorts the store's list in place by label.
     */
    public List loadSortedNames() {
        List ret;

        String currentDate = formatDate(selectedDate);
        ret = store.getNamesForDay(currentDate);
        if (ret == null) {
            ret = new ArrayList(0);
        } else {
            sortByLabel(ret);
        }
        return ret;
    }

    /**
     * For BOOKMARK only bookmarked entries of that day are kept; any other list type returns every
     * entry of the day.
     */
    public List loadNamesForList(NameListType listId, Date date) {
        Log.i("Brain", "Loading names for " + listId + " - " + date.toString());
        List list = loadNames(date);
        List result = null;
        if (listId == NameListType.BOOKMARK) {
            List favorites = new ArrayList();
            for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                Bookmark name = (Bookmark) iterator.next();
                if (isBookmarked(name)) {
                    favorites.add(name);
                }
            }
            result = favorites;
        } else {
            result = list;
        }

        return result;
    }

    /**
     * Keeps only the day's entries flagged as almanach; bookmark state plays no part here.
     */
    public List loadBookmarkedNames(Date date) {
        Log.i("Brain", "Loading almanach names for " + date.toString());
        List list = loadNames(date);
        List bookmarks = new ArrayList();
        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            Bookmark name = (Bookmark) iterator.next();
            if (name.isAlmanach()) {
                bookmarks.add(name);
            }
        }

        return bookmarks;
    }

    /**
     * Null input gives null, and so does a label that addNameInfo has not cached.
     */
    public NameInfo getNameInfo(Bookmark name) {
        NameInfo retval = null;
        if (name != null) {
            String label = name.getLabel();
            retval = (NameInfo) nameInfos.get(label);
        }
        return retval;
    }

    /**
     * The argument is accent-normalized before lookup so it matches keys written by addMeaning.
     */
    public NameMeaning getMeaning(String name) {
        NameMeaning retval = null;
        if (name != null) {
            name = StringUtils.normalizeAccents(name);
            retval = (NameMeaning) meanings.get(name);
        }
        return retval;
    }

    public BirthChartBuilder getChartBuilder() {
        return chartBuilder;
    }

    public List<Bookmark> getBookmarks() {
        return store.getBookmarks();
    }

    public RealmConfiguration getRealmConfiguration() {
        return realmConfiguration;
    }

    /**
     * Takes the highest id among entries whose isCustom is false.
     */
    public Long getLastId() {
        Bookmark last = Realm.getInstance(getRealmConfiguration())
                .where(Bookmark.class)
                .equalTo("isCustom", Boolean.FALSE)
                .sort("id", Sort.DESCENDING)
                .findFirst();
        return last.getId();
    }

    public NameSuggestService getNameSuggestService() {
        return nameSuggestService;
    }

    public RandomNameService getRandomNameService() {
        return randomNameService;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getSelectedDate() {
        return selectedDate;
    }

    public Bookmark getSelectedName() {
        return selectedName;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    /**
     * Clears hours, minutes, seconds and milliseconds so today is local midnight.
     */
    private void resetToday() {
        Calendar calendar = Calendar.getInstance();
        Date now = new Date();
        calendar.setTime(now);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        today = calendar.getTime();
    }

    private String formatDate(Date date) {
        // The digits in the pattern are printed literally, so the year part is the same for every
        // date; March 5 of any year yields the same key.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("1004-MM-dd", Locale.getDefault());
        return simpleDateFormat.format(date);
    }
}
