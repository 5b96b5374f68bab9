/*
 * Immutable result of a chart build; NameFragment reads its country for the chart caption and flag
 * icon.
 */
package app.model;

/**
 * What a built chart shows: the country whose births it used.
 */
public class ChartData {
    private final Country country;

    public ChartData(Country country) {
        this.country = country;
    }

    public Country getCountry() {
        return country;
    }
}
