// Stand-in for MPAndroidChart (not served by a registry here): one point of a line; the chart
// places the points of a line in their order.
package com.github.mikephil.charting.data;

public class Entry {
    private final float y;

    public Entry(float x, float y) {
        this.y = y;
    }

    public float getY() { return y; }
}
