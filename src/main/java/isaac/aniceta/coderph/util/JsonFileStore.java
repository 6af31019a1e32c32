package isaac.aniceta.coderph.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** One JSON text file in the app's files dir (ConfigsData, Server, Network). */
public class JsonFileStore {
    private final File file;

    public JsonFileStore(Context context, String name) {
        file = new File(context.getFilesDir(), name + ".json");
    }

    /** Writes the file anew; a failure is logged, and the later read() reports it. */
    public void create(String text) {
        try {
            write(text);
        } catch (IOException e) {
            Log.e("JsonFileStore", "cannot write " + file, e);
        }
    }

    public void write(String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public String read() throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
