package isaac.aniceta.coderph.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** Starts an activity in a fresh task. */
public class ActivityLauncher implements Runnable {
    private final Context context;
    private final Class<?> activityClass;
    private final Bundle extras;

    public ActivityLauncher(Context context, Class<?> activityClass, Bundle extras) {
        this.context = context;
        this.activityClass = activityClass;
        this.extras = extras;
    }

    @Override
    public void run() {
        context.startActivity(new Intent(context, activityClass).putExtras(extras)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
