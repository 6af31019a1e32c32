package isaac.aniceta.coderph.util;

import android.content.Context;
import android.util.Log;

/** The default uncaught-exception handler: logs the crash and ends the process. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;

    public CrashHandler(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        Log.e("CrashHandler", context.getPackageName() + " crashed in " + thread.getName(), error);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
