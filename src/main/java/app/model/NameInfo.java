/*
 * Takes the label from the bookmark's display name at construction and keeps the bookmark; a null
 * bookmark fails in the constructor.
 */
package app.model;

import com.bridedor.saints.api.BirthData;

/**
 * The births statistics of a calendar name.
 */
public class NameInfo extends CountryBirthData {
    private final Bookmark name;

    public NameInfo(Bookmark name, BirthData data) {
        super(name.getName(), data);
        this.name = name;
    }

    public Bookmark getName() {
        return name;
    }
}
