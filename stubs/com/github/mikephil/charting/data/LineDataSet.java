// Stand-in for MPAndroidChart's LineDataSet (not served by Maven Central): a line's points, label
// and drawing settings.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public class LineDataSet {
    private final List<Entry> entries;
    private final String label;
    private Mode mode = Mode.LINEAR;
    private int color;
    private int valueTextColor;
    private int circleColor;
    private int circleHoleColor;
    /**
     * Starts at 1 here; MPAndroidChart starts at 2.5.
     */
    private float lineWidth = 1f;
    private float valueTextSize = 17f;
    private float circleHoleRadius = 4f;
    private float circleRadius = 8f;
    private ValueFormatter valueFormatter;

    public enum Mode {
        LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER
    }

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<Entry> getValues() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setCircleHoleColor(int color) {
        circleHoleColor = color;
    }

    /**
     * The width is stored as given, while MPAndroidChart clamps it to 0..10 and converts it from
     * dp to pixels.
     */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setCircleHoleRadius(float radius) {
        circleHoleRadius = radius;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }
}
