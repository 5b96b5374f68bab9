/*
 * Drives BirthChartBuilder with hand-built BirthData parsed by Gson from compact JSON, then reads
 * back the LineChart it fills. The helpers write yearly births per country and gender, and points
 * reads each drawn series back as year:births strings. The tests cover which country is drawn,
 * given the default-country preference and which countries have births. They also cover how many
 * years appear, depending on whether the country has a year range and whether the small chart is
 * requested.
 */
package app.saints;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import app.model.Country;
import app.model.NameMeaning;

import com.bridedor.saints.api.BirthData;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chart's country and years, as BirthChartBuilder's comments tell them. */
@RunWith(RobolectricTestRunner.class)
public class BirthChartBuilderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One chart is shared by every build in a test, and points reads whatever the last buildChart
     * call put in it.
     */
    private final LineChart chart = new LineChart(context, null);

    /** Countries fr and be with rules 2000..2003; births as given, e.g. "be":{"2":{...}}. */
    private static NameMeaning data(String births) {
        return new NameMeaning("Test", new Gson().fromJson("{'info':{'countries':['fr','be'],"
                + "'rules':{'fr':[2000,2003,20],'be':[2000,2003,20]}},'births':{" + births + "}}", BirthData.class));
    }

    /** One gender's yearly births from the first year; a negative count leaves the year out. */
    private static String side(String gender, int from, int... counts) {
        // For example, side("2", 2000, 5, -1, 7) gives
        // '2':{'total':1,'years':{'2000':5,'2002':7}}, with 2001 absent.
        List<String> years = new ArrayList<>();
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] >= 0) {
                years.add("'" + (from + i) + "':" + counts[i]);
            }
        }
        return "'" + gender + "':{'total':1,'years':{" + String.join(",", years) + "}}";
    }

    /** "year:births" of each point of the series at that index. */
    private List<String> points(int set) {
        List<String> points = new ArrayList<>();
        for (Entry entry : ((LineDataSet) chart.getData().getDataSets().get(set)).getValues()) {
            // X holds the year and Y the birth count; both are truncated to int for the
            // comparison.
            points.add((int) entry.getX() + ":" + (int) entry.getY());
        }
        return points;
    }

    @Test
    public void thePreferredCountryComesFirstThenTheFirstCountryWithData() {
        BirthChartBuilder builder = new BirthChartBuilder(context);
        NameMeaning both = data("'fr':{" + side("2", 2000, 1) + "},'be':{" + side("2", 2000, 2) + "}");
        // With no preference set, France is drawn as the first listed country with births. Writing
        // be to pref_default_country_key switches the chart to Belgium, and fr is written back for
        // the cases below.
        assertEquals(Country.FRANCE, builder.buildChart(both, chart, false).getCountry());
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_default_country_key", "be").commit();
        assertEquals(Country.BELGIUM, builder.buildChart(both, chart, false).getCountry());
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_default_country_key", "fr").commit();

        // France is preferred but has no births: Belgium's are drawn, missing years as zero
        NameMeaning belgium = data("'be':{" + side("2", 2000, 5, -1, 7) + "}");
        assertEquals(Country.BELGIUM, builder.buildChart(belgium, chart, false).getCountry());
        // The years come from the 2000..2003 range: 2001 is absent and 2003 lies past the data, so
        // both are drawn as 0.
        assertEquals(List.of("2000:5", "2001:0", "2002:7", "2003:0"), points(0));

        // no year range for Belgium: the 13 years up to its latest are drawn
        builder.buildChart(new NameMeaning("Test", new Gson().fromJson("{'info':{'countries':['be'],'rules':{}},'births':{'be':{"
                + side("2", 2000, 5, -1, 7) + "}}}", BirthData.class)), chart, false);
        // The latest year with data is 2002, so the 13 years run from 1990 to 2002. Index 0 is
        // 1990, index 10 is 2000, index 11 is the missing 2001 and index 12 is 2002.
        assertEquals(List.of("1990:0", "2000:5", "2001:0", "2002:7"), List.of(points(0).get(0), points(0).get(10), points(0).get(11), points(0).get(12)));
    }

    @Test
    public void theSmallChartKeepsThe13YearsUpToTheLatestWithData() {
        // Every year holds the same count, 3 for girls and 4 for boys, so each point's value shows
        // which series it belongs to.
        int[] girls = new int[21];
        int[] boys = new int[19];
        java.util.Arrays.fill(girls, 3);
        java.util.Arrays.fill(boys, 4);
        // boys 2000..2018, girls 2000..2020
        new BirthChartBuilder(context).buildChart(data("'fr':{" + side("1", 2000, boys) + "," + side("2", 2000, girls) + "}"), chart, true);

        // Series 0 is gender 1 and series 1 is gender 2. The window ends at 2020, the latest year
        // either gender has. It therefore covers 2008..2020, and the boys' 2019 and 2020 are drawn
        // as 0.
        List<String> boyPoints = points(0);
        assertEquals(13, boyPoints.size());
        assertEquals(List.of("2008:4", "2018:4", "2019:0", "2020:0"),
                List.of(boyPoints.get(0), boyPoints.get(10), boyPoints.get(11), boyPoints.get(12)));
        assertEquals(13, points(1).size());
        assertEquals("2008:3", points(1).get(0));
    }
}
