package isaac.aniceta.coderph.util;

import android.content.DialogInterface;

import isaac.aniceta.coderph.MainActivity;
import isaac.aniceta.coderph.MainApplication;

import java.io.File;

/** The Clear Data dialog's Yes: removes the profiles, prefs and files, and ends the app. */
public class ClearDataListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    public ClearDataListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.removeAllProfiles(activity);
        MainApplication.appPrefs.edit().clear().commit();
        MainApplication.settingsPrefs.edit().clear().commit();
        File[] files = activity.getFilesDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
