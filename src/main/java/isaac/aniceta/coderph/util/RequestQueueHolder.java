package isaac.aniceta.coderph.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Runs ConfigRequests off the main thread and hands each result back on the main thread. */
public class RequestQueueHolder {
    /** Sent as the requests' User-Agent. */
    public static String tag;
    private static RequestQueueHolder instance;

    public static synchronized RequestQueueHolder getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueHolder();
        }
        return instance;
    }

    public void add(final ConfigRequest request) {
        final Handler main = new Handler(Looper.getMainLooper());
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = request.fetch(tag);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            request.successListener.onSuccess(body);
                        }
                    });
                } catch (final RequestError error) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            request.errorListener.onError(error);
                        }
                    });
                }
            }
        });
        worker.setDaemon(true);
        worker.start();
    }
}
