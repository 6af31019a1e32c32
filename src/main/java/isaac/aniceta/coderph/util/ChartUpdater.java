package isaac.aniceta.coderph.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

/** Draws TrafficHistory's download and upload lines on the traffic chart. */
public class ChartUpdater {
    public static ChartUpdater instance;
    public static Handler handler;
    public Activity activity;
    public int color;
    public LineChart chart;
    public final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            redraw();
        }
    };

    public void redraw() {
        LineDataSet down = line(TrafficHistory.downHistory, "Download");
        down.setColor(color);
        LineDataSet up = line(TrafficHistory.upHistory, "Upload");
        up.setColor(Color.RED);
        chart.setData(new LineData(down, up));
        chart.invalidate();
    }

    private static LineDataSet line(List<Long> history, String label) {
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < history.size(); i++) {
            entries.add(new Entry(i, history.get(i)));
        }
        return new LineDataSet(entries, label);
    }
}
