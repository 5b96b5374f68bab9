/*
 * getName returns the label passed to the constructor, so the name comes back exactly as it was
 * given.
 */
package app.model;

import com.bridedor.saints.api.BirthData;

/**
 * The births statistics of a typed name, shown under that name.
 */
public class NameMeaning extends CountryBirthData {

    public NameMeaning(String name, BirthData data) {
        super(name, data);
    }

    public String getName() {
        return getLabel();
    }
}
