// Stand-in for MPAndroidChart (not served by a registry here): one coloured line of entries.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet {
    private final List<Entry> entries;
    private int color = 0xff000000;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
    }

    public List<Entry> getValues() { return entries; }

    public void setColor(int color) { this.color = color; }

    public int getColor() { return color; }
}
