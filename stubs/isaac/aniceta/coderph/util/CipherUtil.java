// Stand-in for the app's own withheld decoder of its hidden addresses. It decodes nothing: it hands
// back the addresses of the stand-in servers of stubs/standin, from system properties that point at
// this machine (friendsvpn.update.url, friendsvpn.account.url).
package isaac.aniceta.coderph.util;

public final class CipherUtil {
    private CipherUtil() {}

    /** The config update address. */
    public static String decrypt(String key, String hidden) {
        return System.getProperty("friendsvpn.update.url", "http://127.0.0.1:18081/config");
    }

    /** The account check address, a format of username, password, device id and model. */
    public static String decryptFormat(String key, String hidden) {
        return System.getProperty("friendsvpn.account.url",
                "http://127.0.0.1:18082/account?username=%s&password=%s&device=%s&model=%s");
    }
}
