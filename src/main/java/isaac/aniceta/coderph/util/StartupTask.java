package isaac.aniceta.coderph.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import isaac.aniceta.coderph.MainApplication;

/** Checks off the main thread whether the device has a connected network (NetworkUtil.online). */
public class StartupTask extends AsyncTask<String, Void, Boolean> {
    @Override
    protected Boolean doInBackground(String... params) {
        ConnectivityManager cm = (ConnectivityManager) MainApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        NetworkUtil.online = info != null && info.isConnected();
        return NetworkUtil.online;
    }
}
