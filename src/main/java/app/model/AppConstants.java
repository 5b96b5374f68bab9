/*
 * A section's pager position is its enum ordinal, so reordering the constants changes which page
 * each position shows.
 */
package app.model;

/**
 * The sections of the main pager, by position. DAY sits between the previous and the next day's
 * pages, so that a swipe reaches a neighbour page before the pager comes back to DAY.
 */
public enum AppConstants {
    PREVIOUS_DAY, DAY, NEXT_DAY, CALENDAR, SEARCH, BOOKMARKS, AGE, SETTINGS, ABOUT, DUMMY, NAME, STATNAME, IMPORT_NAMES;

    public int getPosition() {
        return ordinal();
    }

    /**
     * Returns null for a number that is no section's position.
     */
    public static AppConstants fromNumber(int number) {
        // For example, 1 gives DAY, while -1 and 13 (past IMPORT_NAMES) give null.
        return number >= 0 && number < values().length ? values()[number] : null;
    }

    /**
     * The argument key under which a page receives its section number.
     */
    public static String getSectionNumberKey() {
        // Every page stores its section number in its fragment arguments under this key.
        return "section_number";
    }
}
