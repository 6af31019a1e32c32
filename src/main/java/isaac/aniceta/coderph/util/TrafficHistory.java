package isaac.aniceta.coderph.util;

import java.util.ArrayList;

/** The last 300 samples of download and upload traffic that the chart draws. */
public class TrafficHistory {
    public static boolean initialized;
    public static final ArrayList<Long> downHistory = new ArrayList<>();
    public static final ArrayList<Long> upHistory = new ArrayList<>();
}
