package isaac.aniceta.coderph.util;

/** The log level of the VPN log. */
public class LogConfig {
    public static int level;
}
