/*
 * Fetches per-name birth statistics through a Retrofit API and draws them as a line chart with one
 * series per sex for a single country. buildChartFor orders the candidate countries, taking the
 * user's default first or only an explicitly selected one, and uses the first country that yields
 * entries. It pads missing years in a year range with zero, then styles the chart and, in full
 * mode, may schedule two timed scrolls. User preferences decide the default country, animation and
 * value rounding. The returned ChartData names the country actually used, even when no chart is
 * passed.
 */
package app.saints;

import app.model.CountryBirthData;
import app.model.ChartData;
import app.model.Country;

import app.names2.RoundedValueFormatter;
import app.names2.ThemeUtils;
import app.names2.ValueRatioFormatter;

import retrofit2.Call;
import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.bridedor.saints.R;
import com.bridedor.saints.api.BirthCountryData;
import com.bridedor.saints.api.BridedorAPIService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BirthChartBuilder {
    private final Context context;

    public BirthChartBuilder(Context context) {
        this.context = context;
    }

    /**
     * A new Retrofit client is built on every call, with its base URL taken from the
     * saints.api.url system property or the fallback. The returned Call is not executed, so the
     * caller must enqueue or execute it.
     */
    public Call fetchBirths(String firstname) {
        BridedorAPIService birthService = new Retrofit.Builder().baseUrl(System.getProperty("saints.api.url", "http://api.example/")).addConverterFactory(GsonConverterFactory.create()).build().create(BridedorAPIService.class);
        return birthService.getBirths(firstname);
    }

    /**
     * With no selected country, the default-country ordering alone picks the country.
     */
    public ChartData buildChart(CountryBirthData countryBirthData, LineChart chart, boolean smallMode) {
        return buildChartFor(countryBirthData, chart, smallMode, null);
    }

    public ChartData buildChartFor(CountryBirthData countryBirthData, LineChart chart, boolean smallMode, Country selectedCountry) {
        int textColor = context.getResources().getColor(android.R.color.tertiary_text_dark);

        // Circle holes are white, or dark gray under a dark theme.
        int fillColor = Color.WHITE;
        boolean darkTheme = ThemeUtils.isDarkTheme(context);

        if(darkTheme) {
            fillColor = Color.DKGRAY;
        }

        ValueFormatter formatter;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The default country comes from preferences, falling back to France's code when nothing
        // is stored.
        Country defaultCountry = Country.fromCode(sharedPreferences.getString(context.getString(R.string.prefs_default_country_key), Country.FRANCE.getCode()));
        Country listCountry = defaultCountry;
        // Small mode never runs the delayed scrolls; full mode runs them unless the animation
        // preference is off.
        boolean animateChart = !smallMode;

        if(animateChart) {
            animateChart = sharedPreferences.getBoolean(context.getString(R.string.prefs_animate_chart_key), true);
        }

        // Rounded value labels are the default when the preference is unset.
        boolean useRoundedValues = sharedPreferences.getBoolean(context.getString(R.string.prefs_use_rounded_values_key), true);

        List<Country> countries = collectCountries(countryBirthData, listCountry);

        Comparator<Entry> comparator = (lhs, rhs) -> compareByX(lhs, rhs);

        List<Entry> girlEntries = new ArrayList<>();
        List<Entry> boyEntries = new ArrayList<>();

        // A selected country replaces the candidate list only if the data lists it; otherwise the
        // normal order stands.
        if(selectedCountry != null) {
            if(countries.contains(selectedCountry)) {
                countries.clear();
                countries.add(selectedCountry);
            }
        }

        // France is reported when there are no candidate countries at all.
        Country finalCountry = Country.FRANCE;

        // Use the first country that yields any data
        for(Country country : countries) {
            // The check sits at the top of the loop, so finalCountry keeps the country that
            // produced entries. For example, with [FR, BE] and no data for FR, the loop moves on
            // and finalCountry becomes BE. If no country yields entries, the last one tried is
            // reported.
            if (!girlEntries.isEmpty() || !boyEntries.isEmpty()) {
                break;
            }

            finalCountry = country;

            Integer[] rules = getYearRange(countryBirthData, country, smallMode);

            BirthCountryData data = countryBirthData.getData().getRaw().get(country);

            if (data != null && data.getFemale() != null) {
                Map<Integer, Integer> values = data.getFemale().getYears();
                // cpt starts at the range's first year and later drives the zero-filling loop.
                int cpt = rules[0];

                for(Map.Entry<Integer, Integer> entry : values.entrySet()) {
                    // Years before the range start are dropped. In full mode, years after rules[1]
                    // are still kept. In small mode only years up to start + 12 pass, so {2008,
                    // 2020} keeps 2008 through 2020.
                    if(entry.getKey() >= cpt) {

                        if(smallMode && entry.getKey() > cpt + 12) {
                            continue;
                        }

                        girlEntries.add(new Entry((float) entry.getKey(), (float) entry.getValue()));
                    }
                }

                // Fill missing years with zero
                while (cpt <= rules[1]) {

                    if (!values.containsKey(cpt)) {
                        girlEntries.add(new Entry((float) cpt, 0.0f));
                    }

                    cpt++;
                }

                // The zero points are appended after the data points, so sorting by x is needed
                // for the line to run in year order.
                Collections.sort(girlEntries, comparator);
            }

            // Same filtering, zero-filling and sorting as the girls' series, applied to the male
            // years.
            if (data != null && data.getMale() != null) {
                Map<Integer, Integer> values = data.getMale().getYears();
                int cpt = rules[0];

                for(Map.Entry<Integer, Integer> entry : values.entrySet()) {
                    if(entry.getKey() >= cpt) {

                        if(smallMode && entry.getKey() > cpt + 12) {
                            continue;
                        }

                        boyEntries.add(new Entry((float) entry.getKey(), (float) entry.getValue()));
                    }
                }

                // Fill missing years with zero
                while (cpt <= rules[1]) {

                    if (!values.containsKey(cpt)) {
                        boyEntries.add(new Entry((float) cpt, 0.0f));
                    }

                    cpt++;
                }

                Collections.sort(boyEntries, comparator);
            }
        }

        if(useRoundedValues) {
            formatter = new RoundedValueFormatter();
        }
        else {
            formatter = new ValueRatioFormatter();
        }

        ChartData chartData = new ChartData(finalCountry);

        // With a null chart only the ChartData is built, which still tells the caller which
        // country has data.
        if(chart != null) {
            chart.clear();

            XAxis xAxis = chart.getXAxis();
            xAxis.setTextColor(textColor);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            // Granularity 1 keeps the axis to at most one label per year.
            xAxis.setGranularity(1f);

            chart.getAxisLeft().setEnabled(false);
            chart.getAxisRight().setEnabled(false);

            LineData lineData = new LineData();

            // An empty series is left out rather than added as an empty data set; boys are added
            // before girls.
            if (!boyEntries.isEmpty()) {
                LineDataSet boyDataSet = new LineDataSet(boyEntries, "garçons");
                boyDataSet.setColor(Color.parseColor("#5589c6"));
                boyDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
                boyDataSet.setValueTextColor(textColor);
                boyDataSet.setCircleColor(textColor);
                boyDataSet.setCircleHoleColor(fillColor);
                boyDataSet.setLineWidth(2f);
                boyDataSet.setValueTextSize(8f);
                boyDataSet.setCircleHoleRadius(2.5f);
                boyDataSet.setCircleRadius(3.0f);
                boyDataSet.setValueFormatter(formatter);

                lineData.addDataSet(boyDataSet);
            }

            if (!girlEntries.isEmpty()) {
                LineDataSet girlDataSet = new LineDataSet(girlEntries,"filles");
                girlDataSet.setColor(Color.parseColor("#e170c8"));
                girlDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
                girlDataSet.setValueTextColor(textColor);
                girlDataSet.setCircleColor(textColor);
                girlDataSet.setCircleHoleColor(fillColor);
                girlDataSet.setValueFormatter(formatter);
                girlDataSet.setLineWidth(2f);
                girlDataSet.setValueTextSize(8f);
                girlDataSet.setCircleHoleRadius(2.5f);
                girlDataSet.setCircleRadius(3.0f);
                lineData.addDataSet(girlDataSet);
            }

            // The legend is turned off here and switched back on only in full mode.
            chart.getLegend().setEnabled(false);
            chart.getDescription().setEnabled(false);
            chart.setData(lineData);
            chart.setNoDataText("...");
            chart.setHighlightPerTapEnabled(false);

            if(smallMode) {
                chart.getLegend().setEnabled(false);
                chart.setDragEnabled(false);
                chart.setScaleEnabled(false);

                // Small mode animates the x axis over 500 ms regardless of the animation
                // preference.
                chart.animateX(500);
            }
            else {
                chart.getLegend().setEnabled(true);
                chart.getLegend().setTextColor(textColor);
                chart.getLegend().setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);

                chart.setDragEnabled(true);
                chart.setScaleEnabled(true);
                // Fixing both the minimum and maximum visible range pins the window to 12 x units.
                // moveViewToX then puts the window's left edge at 2011.5.
                chart.setVisibleXRangeMaximum(12);
                chart.setVisibleXRangeMinimum(12);

                chart.moveViewToX(2011.5f);
            }

            chart.invalidate();

            // Both Handlers bind to the calling thread's looper, so this must run on a looper
            // thread such as the UI thread. The first scroll starts at 100 ms and lasts 500 ms, so
            // it ends at 600 ms, before the second starts at 700 ms.
            if(animateChart) {
                new Handler().postDelayed(() -> moveToYear2007(chart), 100 );
                new Handler().postDelayed(() -> moveToYear2011(chart), 700 );
            }
        }

        return chartData;
    }

    /**
     * Full mode returns the API's range for the country code. Small mode, and full mode when the
     * API gives no range, returns {latest - 12, latest}, so 2020 gives {2008, 2020}, 13 years
     * inclusive.
     */
    private Integer[] getYearRange(CountryBirthData countryBirthData, Country country, boolean smallMode) {
        // The API's ranges are keyed by country code string, while the raw data is keyed by
        // Country.
        Integer[] rules = countryBirthData.getData().getInfo().getRules().get(country.getCode());

        if(smallMode == false && rules != null) {
            return rules;
        }

        // small mode only covers the twelve years up to the latest year with data

        BirthCountryData data = countryBirthData.getData().getRaw().get(country);

        // A missing series leaves an empty set, so it adds no years to the search for the latest
        // year.
        Set<Integer> boysKeys = new HashSet<>(0);

        if(data != null && data.getMale() != null) {
            boysKeys = data.getMale().getYears().keySet();
        }

        Set<Integer> girlsKeys = new HashSet<>(0);

        if(data != null && data.getFemale() != null) {
            girlsKeys = data.getFemale().getYears().keySet();
        }

        int highestYear = 0;

        for(int boyYears : boysKeys) {
            if(boyYears > highestYear) highestYear = boyYears;
        }

        for(int girlYears : girlsKeys) {
            if(girlYears > highestYear) highestYear = girlYears;
        }

        // highestYear stays 0 only when neither series has any year. The API range end is then
        // used, and with no API range either, the result is {-12, 0}.
        if(highestYear == 0 && rules != null && rules.length > 1) {
            highestYear = rules[1];
        }

        rules = new Integer[] { highestYear - 12, highestYear };

        return rules;
    }

    /**
     * Returns an empty list when the data or its info is missing. Otherwise the preferred country
     * comes first, then every other listed code in API order. For example, codes [BE, FR] with
     * preferred FR give [FR, BE].
     */
    private List<Country> collectCountries(CountryBirthData data, Country listCountry) {
        List<Country> countries = new ArrayList<>();

        if(data != null && data.getData() != null && data.getData().getInfo() != null) {
            List<String> codes = data.getData().getInfo().getCountries();

            // The preferred country comes first
            if(codes.contains(listCountry.getCode())) {
                countries.add(listCountry);
            }

            for (String code : codes) {
                Country country = Country.fromCode(code);

                // Codes that fromCode maps to null are skipped, and the contains check prevents
                // the preferred country from appearing twice.
                if(country != null && !countries.contains(country)) {
                    countries.add(country);
                }
            }
        }

        return countries;
    }

    /**
     * Orders entries by ascending x, which here is the year; exactly equal x values compare as 0.
     */
    private static int compareByX(Entry lhs, Entry rhs) {
        if (lhs.getX() == rhs.getX()) {
            return 0;
        }

        if (lhs.getX() < rhs.getX()) {
            return -1;
        }

        return 1;
    }

    private static void moveToYear2007(LineChart chart) {
        // Scrolls so the view starts at 2007, over 500 ms.
        chart.moveViewToAnimated(2007,0, YAxis.AxisDependency.LEFT, 500);
    }

    private static void moveToYear2011(LineChart chart) {
        // Scrolls back to the same 2011.5 starting point that full mode sets initially, over 600
        // ms.
        chart.moveViewToAnimated(2011.5f,0, YAxis.AxisDependency.LEFT, 600);
    }
}
