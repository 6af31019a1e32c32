package isaac.aniceta.coderph.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** An HTTP GET (method 0) of a text body; RequestQueueHolder runs it. */
public class ConfigRequest {
    public final int method;
    public final String url;
    public final RequestCallbacks.SuccessListener successListener;
    public final RequestCallbacks.ErrorListener errorListener;

    public ConfigRequest(int method, String url, RequestCallbacks.SuccessListener successListener,
                         RequestCallbacks.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.successListener = successListener;
        this.errorListener = errorListener;
    }

    /** Runs the request on the calling thread and returns the body. */
    public String fetch(String userAgent) throws RequestError {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (userAgent != null) connection.setRequestProperty("User-Agent", userAgent);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) throw new RequestError("HTTP " + code, null);
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new RequestError(String.valueOf(e.getMessage()), e);
        }
    }
}
