// Stand-in for MPAndroidChart's Legend (not served by Maven Central): its settings only.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;

    public enum LegendHorizontalAlignment {
        LEFT, CENTER, RIGHT
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
        horizontalAlignment = alignment;
    }
}
