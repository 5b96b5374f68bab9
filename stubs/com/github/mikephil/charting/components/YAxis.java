// Stand-in for MPAndroidChart's YAxis (not served by Maven Central): its settings only.
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }
}
