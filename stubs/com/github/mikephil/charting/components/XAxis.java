// Stand-in for MPAndroidChart's XAxis (not served by Maven Central): its settings only.
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {
    private XAxisPosition position = XAxisPosition.TOP;
    private float granularity = 1f;

    /**
     * Lacks MPAndroidChart's BOTH_SIDED, TOP_INSIDE and BOTTOM_INSIDE positions.
     */
    public enum XAxisPosition {
        TOP, BOTTOM
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }
}
