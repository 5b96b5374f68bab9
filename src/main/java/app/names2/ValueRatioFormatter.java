/*
 * MPAndroidChart value formatter. Values below 1000 are rounded to a whole number, so 12.6 gives
 * "13"; larger values use the French decimal comma.
 */
package app.names2;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.Locale;

public class ValueRatioFormatter extends ValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        // Thousands are shown as a ratio of 1000 with one decimal, e.g. 1250 gives "1,3k".
        if (value >= 1000f)
            return String.format(Locale.FRENCH, "%.1fk", value / 1000f);
        else
            return "" + Math.round(value);
    }
}
