// Stand-in for MPAndroidChart's Description (not served by Maven Central): its settings only.
package com.github.mikephil.charting.components;

/**
 * Has no setText, unlike MPAndroidChart's Description.
 */
public class Description extends ComponentBase {
}
