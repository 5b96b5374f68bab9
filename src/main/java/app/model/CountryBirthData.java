/*
 * Immutable pairing of a display label with one BirthData result; NameInfo and NameMeaning extend
 * it and choose the label from a calendar entry or from a typed name.
 */
package app.model;

import com.bridedor.saints.api.BirthData;

/**
 * The births statistics of one name, with the label they are shown under.
 */
public class CountryBirthData {
    private final String label;
    private final BirthData data;

    public CountryBirthData(String label, BirthData data) {
        this.label = label;
        this.data = data;
    }

    public String getLabel() {
        return label;
    }

    public BirthData getData() {
        return data;
    }
}
