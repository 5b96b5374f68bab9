package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * The countries of the births statistics, named by the API's country codes.
 */
public enum Country {
    @SerializedName("fr") FRANCE("fr", "France", "en France"),
    @SerializedName("be") BELGIUM("be", "Belgique", "en Belgique"),
    @SerializedName("ch") SWITZERLAND("ch", "Suisse", "en Suisse"),
    @SerializedName("ca") CANADA("ca", "Canada", "au Canada"),
    @SerializedName("gb") UNITED_KINGDOM("gb", "Royaume-Uni", "au Royaume-Uni"),
    @SerializedName("us") UNITED_STATES("us", "États-Unis", "aux États-Unis");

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
        return label + " (" + count + ")";
    }
}
