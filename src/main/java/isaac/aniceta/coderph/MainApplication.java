package isaac.aniceta.coderph;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import isaac.aniceta.coderph.util.AccountSettings;
import isaac.aniceta.coderph.util.AccountStore;

public class MainApplication extends Application {
    public static Context appContext;
    public static SharedPreferences appPrefs;
    public static SharedPreferences settingsPrefs;
    public static AccountSettings accountSettings;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        appPrefs = getSharedPreferences("FriendsVPN", MODE_PRIVATE);
        settingsPrefs = getSharedPreferences("VpnSettings", MODE_PRIVATE);
        accountSettings = new AccountStore(appPrefs);
    }
}
