/*
 * Each constant carries its API code, a display label and the phrase used inside the "statistics
 * for" caption. SerializedName lets Gson read the JSON codes "fr" and "be" as these constants.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * The countries of the births statistics, named by the API's country codes.
 */
public enum Country {
    @SerializedName("fr") FRANCE("fr", "France", "en France"),
    @SerializedName("be") BELGIUM("be", "Belgique", "en Belgique");

    private final String code;
    private final String label;
    private final String inLabel;

    Country(String code, String label, String inLabel) {
        this.code = code;
        this.label = label;
        this.inLabel = inLabel;
    }

    /**
     * Returns null for an unknown code.
     */
    public static Country fromCode(String code) {
        for (Country country : values()) {
            // The stored code is the receiver of equals, so a null argument matches nothing and
            // ends in null rather than an exception.
            if (country.code.equals(code)) {
                return country;
            }
        }
        return null;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public String getInLabel() {
        return inLabel;
    }

    public String getLabelWithCount(String count) {
        // For example, BELGIUM with "12" gives "Belgique (12)".
        return label + " (" + count + ")";
    }
}
