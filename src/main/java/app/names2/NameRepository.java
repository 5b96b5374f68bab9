/*
 * Loads name entries into Realm as Bookmark objects, taking them from a bundled JSON resource or
 * from JSON kept in preferences, and indexes them in memory by day key in namesByDay. Bookmarked
 * ids are stored in preferences as a JSON array of longs. importNames restores matching entries
 * into the bookmarks map, and each add or remove rewrites that array from the map. The Realm
 * instance opened in the constructor receives one write transaction per import. Both maps start
 * empty, so getNamesForDay returns null and getBookmarks an empty list until names are imported.
 */
package app.names2;

import android.content.Context;
import android.util.Log;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.model.Bookmark;

import com.bridedor.saints.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NameRepository {

    private final Context context;

    private final RealmConfiguration realmConfig;
    private Realm realm;
    /**
     * Keyed by boxed Long ids, which is what getId() autoboxes to in every lookup.
     */
    private Map bookmarks;
    private Map namesByDay;

    public NameRepository(Context context, RealmConfiguration realmConfig) {
        this.context = context;
        this.realmConfig = realmConfig;
        this.bookmarks = new HashMap();
        this.namesByDay = new HashMap(366);
        this.realm = Realm.getInstance(this.realmConfig);
    }

    /**
     * Since parseName sets every date's year to 1004, keys look like "1004-03-15" for an entry
     * whose dt is "03-15".
     */
    private String formatDayKey(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    /**
     * Reads the ids from the private preferences and, when absent there, from the default
     * preferences, copying a value found there into the private ones so the next read finds it.
     * Missing or unparseable data gives an empty list.
     */
    private List loadBookmarkIds() {
        String key = context.getResources().getString(R.string.pref_bookmarks_key);
        List ids = new ArrayList();
        String jsonString = SharedPrefs.getString(context, key);

        if(jsonString == null) {
            jsonString = SharedPrefs.getDefaultString(context, key);

            if(jsonString == null) {
                Log.d("NameDataLoader", "BOOKMARKED: Aucune donnée");
                return new ArrayList(0);
            }
            else {
                SharedPrefs.putString(context, key, jsonString);
            }
        }

        try {
            JSONArray jsonArray = new JSONArray(jsonString);

            for(int i = 0; i < jsonArray.length(); i++)
                ids.add(jsonArray.getLong(i));

        } catch(JSONException e) {
            Log.d("NameDataLoader", "BOOKMARKED: Aucune donnée exploitable");
            return new ArrayList(0);
        }

        Log.d("NameDataLoader", "BOOKMARKED: " + ids);
        return ids;
    }

    /**
     * Returns the raw resource decoded as UTF-8, or null when an IOException is thrown.
     */
    private String readRawNames() {
        String text = null;

        try {
            InputStream inputStream = context.getResources().openRawResource(R.raw.names2);

            // Utilise un Buffer pour lire le fichier !
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            new DataInputStream(inputStream).readFully(buffer);
            inputStream.close();

            return new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return text;
    }

    /**
     * Fills name, normalizedName, date and alias on the Realm-managed object; importNames calls it
     * inside its open write transaction, which Realm requires for such changes.
     */
    private void parseName(Bookmark bookmark, JSONObject jsonObject) {
        String dateString = null;

        try {
            String name = jsonObject.getString("lb");

            bookmark.setName(name);
            bookmark.setNormalizedName(StringUtils.normalizeAccents(name));

            // dt holds month and day; the fixed year 1004 is a leap year, so "02-29" parses to
            // that day instead of rolling into March.
            dateString = "1004-" + jsonObject.getString("dt");
            bookmark.setDate(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(dateString));

            if (jsonObject.has("al"))
                bookmark.setAlias(true);
        } catch (JSONException e) {
            Log.e("NameDataLoader", "Impossible de charger le nom depuis l'objet JSON : " + jsonObject.toString());
            Log.e("NameDataLoader", e.getMessage());
        } catch (ParseException e) {
            Log.e("NameDataLoader", "Impossible de parser la date du nom : " + dateString);
        }
    }

    /**
     * Rewrites the whole stored id array from the map, in HashMap iteration order rather than the
     * order bookmarks were added.
     */
    private void saveBookmarks() {
        String key = context.getResources().getString(R.string.pref_bookmarks_key);
        JSONArray bookmarksArray = new JSONArray();
        Iterator iterator = bookmarks.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry bookmark = (Map.Entry)iterator.next();
            bookmarksArray.put(((Bookmark)bookmark.getValue()).getId());
        }

        SharedPrefs.putString(context, key, bookmarksArray.toString());
    }

    public void addBookmark(Bookmark bookmark) {
        long bookmarkId = bookmark.getId();

        // A duplicate id keeps the Bookmark already stored, but the ids are saved again either
        // way.
        if (!bookmarks.containsKey(bookmarkId)) {
            bookmarks.put(bookmarkId, bookmark);
        }

        saveBookmarks();
    }

    public List getBookmarks() {
        List bookmarksList = new ArrayList();
        Iterator iterator = bookmarks.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry bookmark = (Map.Entry)iterator.next();
            bookmarksList.add((Bookmark)bookmark.getValue());
        }
        return bookmarksList;
    }

    public List getNamesForDay(String dateKey) {
        Log.d("NameDataLoader", "Chargement du jour : " + dateKey);
        // Returns the live list held in namesByDay, or null when no name was imported for that
        // key.
        return (List) this.namesByDay.get(dateKey);
    }

    public boolean isBookmarked(Bookmark bookmark) {
        return this.bookmarks.containsKey(bookmark.getId());
    }

    public void loadNames(boolean default_names) {
        if(default_names) {
            this.importNames(this.readRawNames(), false);
        }
        else {
            this.importNames(this.readCustomNames(true), true);
        }
    }

    /**
     * Adds names to namesByDay and restores bookmarked ones. With is_custom, it stores the highest
     * id under CUSTOMNAMESMAXID. An entry without a readable date is left out of the days. A
     * JSONException skips the remaining entries, and the entries read so far are committed.
     */
    public void importNames(String jsonString, boolean is_custom) {
        // Read once, before the transaction, and matched against every imported id.
        List bookmarkIds = this.loadBookmarkIds();
        // The stored maximum never drops below 100000: ids 100001 and 100003 store 100003, and
        // lower ids alone store 100000.
        long customIdMax = 100000L;

        try {
            JSONArray nameArray = new JSONArray(jsonString);

            // An already open transaction is reused, and the commit below ends it as well.
            if (!this.realm.isInTransaction()) {
                this.realm.beginTransaction();
            }

            int size = nameArray.length();
            String lastDayKey = "";
            List namesForDay = null;

            for(int i = 0; i < size; ++i) {
                JSONObject jsonObject = nameArray.getJSONObject(i);
                // Each entry is added to Realm before its date is checked, so an entry skipped
                // below still exists there and still counts toward customIdMax.
                Bookmark bookmark = this.realm.createObjectFromJson(Bookmark.class, jsonObject);

                if (is_custom) {
                    bookmark.setCustom(true);

                    if (customIdMax < bookmark.getId()) {
                        customIdMax = bookmark.getId();
                    }
                }

                this.parseName(bookmark, jsonObject);
                if (bookmark.getDate() == null) {
                    continue;
                }
                String dateKey = this.formatDayKey(bookmark.getDate());

                // lastDayKey starts as "", which no formatted key equals, so the first entry
                // always selects a list. Runs of the same day reuse it, and a day seen before gets
                // its existing list back: days A, A, B, A end in two lists.
                if (!dateKey.equals(lastDayKey)) {
                    if (this.namesByDay.containsKey(dateKey)) {
                        namesForDay = (List)this.namesByDay.get(dateKey);
                    } else {
                        namesForDay = new ArrayList();
                    }
                }

                namesForDay.add(bookmark);
                this.namesByDay.put(dateKey, namesForDay);

                if (bookmarkIds.contains(bookmark.getId())) {
                    this.bookmarks.put(bookmark.getId(), bookmark);
                }

                lastDayKey = dateKey;
            }

            this.realm.commitTransaction();
            // The maximum id is saved only when the loop finishes; after a JSONException it is not
            // updated.
            if (is_custom) {
                SharedPrefs.putLong(this.context, "CUSTOMNAMESMAXID", customIdMax);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (this.realm.isInTransaction()) {
                this.realm.commitTransaction();
            }
        }

    }

    /**
     * The stored value is treated as JSON objects separated by commas without brackets:
     * {"lb":"A"},{"lb":"B"} becomes [{"lb":"A"},{"lb":"B"}]. Missing or empty stored text is
     * replaced with "" and yields "[]", which imports nothing.
     */
    public String readCustomNames(boolean with_brackets) {
        String jsonArray = SharedPrefs.getString(this.context, "CUSTOMNAMES");
        if (jsonArray == null || jsonArray.length() == 0) {
            SharedPrefs.putString(this.context, "CUSTOMNAMES", "");
            jsonArray = "";
        }

        if (with_brackets) {
            jsonArray = "[" + jsonArray + "]";
        }

        return jsonArray;
    }

    /**
     * Removes the id's entry from bookmarks, if any, and rewrites the stored id list either way.
     */
    public void removeBookmark(Bookmark item) {
        long currentId = item.getId();
        Log.d("NameDataLoader", "RemoveBookmark pending: " + currentId);

        if (this.bookmarks.containsKey(currentId)) {
            Log.d("NameDataLoader", "RemoveBookmark ok: " + currentId);
            this.bookmarks.remove(item);
        }

        this.bookmarks.remove(currentId);
        this.saveBookmarks();
    }

    /**
     * The id must match a Bookmark in Realm whose day is loaded in namesByDay; otherwise item or
     * dayNames is null and the method throws. The Realm object itself stays stored; only
     * bookmarks, the saved ids and the day list change.
     */
    public void removeBookmarkById(Long itemId) {
        Bookmark item = this.realm.where(Bookmark.class).equalTo("id", itemId).findFirst();

        if (this.bookmarks.containsKey(itemId)) {
            this.bookmarks.remove(item);
        }

        this.bookmarks.remove(itemId);
        this.saveBookmarks();

        String dateKey = this.formatDayKey(item.getDate());

        List dayNames = (List)this.namesByDay.get(dateKey);
        List newNames = new ArrayList(dayNames.size());
        Iterator i = dayNames.iterator();

        while(i.hasNext()) {
            Bookmark dayItem = (Bookmark)i.next();
            if (dayItem.getId() != itemId) {
                newNames.add(dayItem);
            }
        }

        // A new list replaces the old one, so a list already returned by getNamesForDay still
        // contains the removed entry.
        this.namesByDay.put(dateKey, newNames);
    }

}
