package isaac.aniceta.coderph.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

/** After a delay, launches the app anew and ends the old screen. */
public class RestartTask {
    private final Context context;
    private final long delayMs;
    private final Handler handler;
    private final ActivityLauncher launcher;

    public RestartTask(Context context, long delayMs, Handler handler, ActivityLauncher launcher) {
        this.context = context;
        this.delayMs = delayMs;
        this.handler = handler;
        this.launcher = launcher;
    }

    public void start() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                launcher.run();
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        }, delayMs);
    }
}
