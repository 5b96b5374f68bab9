// Stand-in for MPAndroidChart's ComponentBase (not served by Maven Central): the settings shared by
// a chart's axes, legend and description.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private boolean enabled = true;
    /**
     * Defaults to 0, not MPAndroidChart's Color.BLACK.
     */
    private int textColor;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }
}
