package app.model;

/**
 * What a built chart shows: the country whose births it used.
 */
public class ChartData2 {
    private final Country country;

    public ChartData2(Country country) {
        this.country = country;
    }

    public Country getCountry() {
        return country;
    }
}
