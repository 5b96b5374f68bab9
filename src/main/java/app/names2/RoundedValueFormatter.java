/*
 * Labels chart values: exactly 0 shows as "?", any other value as its nearest integer, so 2.5
 * shows as "3".
 */
package app.names2;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class RoundedValueFormatter extends ValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        if(value == 0.0f)
            return "?";
        else
            return "" + Math.round(value);
    }
}
