// Stand-in for the app's own withheld config decoder. It decodes nothing: plain JSON passes as it
// is, and any other text (the built-in hidden config) is answered with the stand-in config
// stubs/standin-config.json (loopback servers and a few networks).
package isaac.aniceta.coderph.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ConfigDecryptor {
    private ConfigDecryptor() {}

    public static String decrypt(String text, String key) {
        if (text.trim().startsWith("{")) return text;
        try (InputStream in = ConfigDecryptor.class.getResourceAsStream("/standin-config.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
