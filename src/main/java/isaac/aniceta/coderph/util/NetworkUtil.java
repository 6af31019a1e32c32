package isaac.aniceta.coderph.util;

/** Whether the device is online, as StartupTask last found it. */
public class NetworkUtil {
    public static volatile boolean online;

    public static boolean isOnline() {
        return online;
    }
}
