package isaac.aniceta.coderph.util;

/** The device's total received and sent bytes at the last sample. */
public class TrafficCounters {
    public static long lastRx, lastTx;
}
