// Stand-in for MPAndroidChart's LineChart (not served by a registry here): a view that draws
// each line of its LineData, scaled to the view, in the line's colour.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(3f);
    }

    public void setData(LineData data) { this.data = data; }

    public LineData getData() { return data; }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) return;
        float max = 1f;
        for (LineDataSet set : data.getDataSets())
            for (Entry e : set.getValues()) max = Math.max(max, e.getY());
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> points = set.getValues();
            paint.setColor(set.getColor());
            for (int i = 1; i < points.size(); i++) {
                // Entries are spaced evenly by their order and their x is ignored, unlike
                // MPAndroidChart, which places each entry at its x value.
                float step = getWidth() / (float) Math.max(1, points.size() - 1);
                canvas.drawLine((i - 1) * step, getHeight() * (1 - points.get(i - 1).getY() / max),
                        i * step, getHeight() * (1 - points.get(i).getY() / max), paint);
            }
        }
    }
}
