/*
 * Main screen of a VPN client. It loads server and network lists from JSON stores, writes one
 * .ovpn profile per server, and connects or disconnects through the bound VPN service inherited
 * from VpnBaseActivity. On first launch the bundled encrypted config is decrypted into preferences
 * and three JSON files. On each create and resume a remote config is fetched, and a newer version
 * replaces those files and restarts the app through SplashActivity. Service events and log lines
 * flow into processConnectionEvent, applyConnectionState and log, which pick the profile, toggle
 * buttons and spinners, and keep the static connected flag; while connected a one-second Handler
 * loop refreshes duration, bitrates and a shared traffic chart.
 */
package isaac.aniceta.coderph;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.TrafficStats;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertController;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.pub.wsmobily.friendsvpn.R;

import com.github.mikephil.charting.charts.LineChart;

import isaac.aniceta.coderph.service.InjectorService;
import isaac.aniceta.coderph.service.IsaacVPNService;
import isaac.aniceta.coderph.util.AccountSettings;
import isaac.aniceta.coderph.util.AccountStore;
import isaac.aniceta.coderph.util.AlertDialogHelper;
import isaac.aniceta.coderph.util.ActivityLauncher;
import isaac.aniceta.coderph.util.ChartUpdater;
import isaac.aniceta.coderph.util.CipherUtil;
import isaac.aniceta.coderph.util.ClearDataListener;
import isaac.aniceta.coderph.util.ConfigDecryptor;
import isaac.aniceta.coderph.util.ConfigRequest;
import isaac.aniceta.coderph.util.CrashHandler;
import isaac.aniceta.coderph.util.FlipAnimatorListener;
import isaac.aniceta.coderph.util.FlipFrameUpdater;
import isaac.aniceta.coderph.util.FlipUpdateListener;
import isaac.aniceta.coderph.util.JsonFileStore;
import isaac.aniceta.coderph.util.NetworkSpinnerAdapter;
import isaac.aniceta.coderph.util.NetworkUtil;
import isaac.aniceta.coderph.util.RequestCallbacks;
import isaac.aniceta.coderph.util.RequestError;
import isaac.aniceta.coderph.util.RequestQueueHolder;
import isaac.aniceta.coderph.util.RestartTask;
import isaac.aniceta.coderph.util.ServerAdapter;
import isaac.aniceta.coderph.util.ShareMenu;
import isaac.aniceta.coderph.util.ShareMenuItem;
import isaac.aniceta.coderph.util.StartupTask;
import isaac.aniceta.coderph.util.TrafficCounters;
import isaac.aniceta.coderph.util.TrafficHistory;
import isaac.aniceta.coderph.util.TweakDialog;
import isaac.aniceta.coderph.util.VpnBaseActivity;
import isaac.aniceta.coderph.util.WarningCancelListener;
import isaac.aniceta.coderph.util.WarningOkListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.openvpn.openvpn.PrefUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both spinners and both buttons report to this activity, so onItemSelected and onClick branch on
 * the view id. Several fields are static so that static helpers such as reloadNetworkList and
 * showToast can reach them without an instance; they hold whatever the most recent onCreate
 * assigned.
 */
public class MainActivity
        extends VpnBaseActivity
        implements
        View.OnClickListener,
        AdapterView.OnItemSelectedListener {
    public Button startButton, stopButton;
    public TextView statusView, durationView, bytesInView, bytesOutView;
    public LineChart trafficChart;
    public ChartUpdater chartUpdater;
    public Spinner serverSpinner;
    /**
     * Static so that reloadNetworkList can read the selected position and TweakDialog can be given
     * it; it points at the spinner of the most recently created activity.
     */
    public static Spinner networkSpinner;
    public ServerAdapter serverAdapter;
    public static NetworkSpinnerAdapter networkAdapter;
    public SharedPreferences appPrefs;
    public EditText usernameField, passwordField;
    /**
     * Set true in onCreate and cleared before the process is killed from the exit dialog, or when
     * a newer config starts a restart.
     */
    public static boolean appRunning;
    public SharedPreferences settingsPrefs;
    public PrefUtil vpnPrefs;
    /**
     * Application context copied from MainApplication in onCreate; showToast and loadNetworks use
     * it, so it must be set before either runs.
     */
    public static Context appContext;
    /**
     * Profile name queued to start once the VPN is inactive; handleAutostartIntent sets it, and
     * applyConnectionState consumes and clears it, then asks for VPN permission.
     */
    public String pendingProfile;
    /**
     * Goes DISABLED to ENABLED when a queued profile is about to start, ENABLED to
     * ENABLED_ACROSS_ONSTART in onStart, and back to DISABLED on any button click or once a
     * connected event arrives without the finish-on-connect preference.
     */
    public AutostartState autostartState = AutostartState.DISABLED;
    /**
     * Active flag from the previous applyConnectionState call; the UI is rebuilt only when active
     * differs from it, unless bit 0x10000 is set in the state.
     */
    public boolean lastActive = false;
    /**
     * Cumulative byte counts seen at the previous stats tick. They are reset to zero on each
     * connect, so the first tick reports every byte since the session began as its rate.
     */
    public long lastBytesIn, lastBytesOut;
    public static AccountSettings accountStore;
    /**
     * Static connection flag set by applyConnectionState and by the OpenVPN Start and Stop log
     * lines; it gates tweak editing and the disconnect before an update restart.
     */
    public static boolean connected;
    /**
     * Bit 1 is set when the service binding completes (post_bind) and bit 2 in onStart;
     * handleAutostartIntent acts only when both are set, value 3, whichever callback comes second.
     */
    public int startFlags = 0;
    /**
     * Records where applyConnectionState found its profile; a profile from PREFERENCES is not
     * saved back, and every other source is saved unless bit 0x20000 is set.
     */
    public enum ProfileSource {UNDEF, SERVICE, PRIORITY, PREFERENCES, SPINNER, LIST0}
    public enum AutostartState {DISABLED, ENABLED, ENABLED_ACROSS_ONSTART}
    public final Handler statsHandler = new Handler();
    /**
     * Refreshes the counters and then re-posts itself through scheduleStatsUpdate, forming a loop
     * with a one-second period that runs until cancelStatsUpdate removes it.
     */
    public final Runnable statsUpdater = new Runnable() {
        @Override
        public void run() {
            updateConnectionStats();
            scheduleStatsUpdate();
        }
    };
    public final Handler cancelHandler = new Handler();
    /**
     * cancel_ui_reset removes this task on every user action; if it runs while the VPN is
     * inactive, it forces a full UI rebuild through bit 0x10000.
     */
    public final Runnable resetUiTask = new Runnable() {
        @Override
        public void run() {
            if (!is_active()) {
                applyConnectionState(false, 65536, null);
            }
        }
    };
    /**
     * Backs serverAdapter, so it is cleared and refilled in place rather than replaced; each
     * element is one server object from the Server store.
     */
    public final ArrayList<JSONObject> serverList = new ArrayList<>();
    /**
     * Accepts every bottom-navigation selection by returning true and takes no other action.
     */
    public final BottomNavigationView.OnNavigationItemSelectedListener navListener = new
            BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    return true;
                }
            };

    /**
     * Back does not close the activity directly; it always goes through the three-button exit
     * dialog.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Builds a non-cancelable dialog by filling AlertParams directly. EXIT clears appRunning and
     * kills the current process. MINIMIZE sends a HOME intent in a new task, which leaves the
     * activity and any VPN session running. CANCEL only dismisses the dialog.
     */
    public final void showExitDialog() {
        final AlertDialogHelper.Builder builder = new AlertDialogHelper.Builder(MainActivity.this);
        AlertController.AlertParams params = builder.params;
        params.mMessage = "Are you sure do want to exit?";
        params.mCancelable = false;
        params.mPositiveButtonText = "EXIT";
        params.mPositiveButtonListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        appRunning = false;
                        android.os.Process.killProcess(android.os.Process.myPid());
                        finish();
                    }
                };
        params.mNegativeButtonText = "MINIMIZE";
        params.mNegativeButtonListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                        homeIntent.addCategory(Intent.CATEGORY_HOME);
                        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(homeIntent);
                    }
                };
        params.mNeutralButtonText = "CANCEL";
        params.mNeutralButtonListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                };
        builder.create().show();
    }

    /**
     * Sends one delete-profile intent for each server Name listed in the ConfigsData store. If the
     * store can't be read, getServersArray returns null and the resulting exception is swallowed,
     * so nothing is deleted; a failure part way leaves the remaining profiles in place.
     */
    public static void removeAllProfiles(MainActivity activity) {
        try {
            JSONArray ServerList = activity.getServersArray();
            for (int i = 0; i < ServerList.length(); i++) {
                activity.submitDeleteProfileIntent(ServerList.getJSONObject(i).getString("Name"));
            }

        } catch (Exception ignored) {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        Log.d("MainActivity", String.format("CLI: onCreate intent=%s", intent.toString()));
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Installed before any other setup so that exceptions in the rest of onCreate already
        // reach CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        System.out.println("Down: " + 0 + "Up: "+ 0);
        // TrafficHistory is static and outlives the activity, so the 300 zero samples are added
        // only once per process; updateConnectionStats then keeps both lists at 300 by dropping
        // the oldest entry for each new one.
        if (
                !TrafficHistory.initialized ) {
            TrafficHistory.initialized = true;

            // preload the history with zeros
            for (int i = 0; i < 300; i++) {
                TrafficHistory.downHistory.add(0L);
                TrafficHistory.upHistory.add(0L);
            }
        }

        // Preferences, account settings and the application context come from MainApplication and
        // have to be assigned before any helper below reads appContext or appPrefs.
        appPrefs = MainApplication.appPrefs;
        settingsPrefs = MainApplication.settingsPrefs;
        accountStore = MainApplication.accountSettings;
        appContext = MainApplication.appContext;
        vpnPrefs = new PrefUtil(settingsPrefs);
        // Default VPN preferences are written before the layout and the service binding, so later
        // reads through vpnPrefs find values.
        init_default_preferences(vpnPrefs);
        setContentView(R.layout.activity_main);

        // bind to service
        doBindService();

        // Startup work and the remote config check run here and again from onResume, so a cold
        // start sends the check twice: once now and once two seconds after resume.
        runStartupTask();
        checkForUpdates();
        appRunning = true;
        // On first launch the bundled encrypted config is decrypted with a Base64-decoded key, and
        // its fields are copied into preferences and three JSON stores. firstStart is cleared even
        // when decryption returns null or parsing throws, so this block runs at most once until
        // the app data is cleared.
        boolean isFirstTime = appPrefs.getBoolean("firstStart", true);
        if (isFirstTime) {
            try {
                String encryptedConfig = "2WOn0uMIwH3TZMxg9Ja0vFgf+J35/hv9ltkDW6fM6nisUkkGZn/7K3adi3cJv2bcPK22eBX1DBTa2LFNNGT+Z9hEL7AnYMlvitFU1JZNce+EC0WD7mlwvBt/357JgzJwDRKTNa7Njjtk7s/cJ1ZVM0NGWKLxV8xSwsN+fb0ZB3tDtZ/UXawtjIA7sYRHB0AMWtwnB9DMbDABAPMa5GBZjC0wFLxwNvT2+lu+VLGm6x5qGhFzGCl39gynDJZqQM/THbRZ39gosSupBgKvxpRZenAW1dh/uOEncpQvZ+vt+nHfdem6Tc1jgwTs4hIGvGrpNB/U5sbu9w/jKiiutXNQpdjDoK31f5OaGM4KLbC8Z6jR4aLnUEi06XwbWGGFQOhcSCJLOjuOrKxAAWQLwEHZBmq4CG2Xu94LVwoKaLyuIBEf3w6ck9U051EEQp8KH4PogHcBAPLkqfgFifMWG6a2kpPJqghUz6O1Wrx2alSDBmQUc34QujfTZqOUdAoRPdiUYCpvHj4XxcRJW1CvROYbSaRXA98B4HOvRJQgiRKOnhgc/ceh+5QTt+F34sPjv4uER8UNysdjAZeYh9SaNQuEuVCPZLQvk9QhBsLtNagu86mI2TnA5njzr+Np9PrI/sOfR1sPuS/qw7vDUku9Nil2mEEx1fLNgOia7N+sl6MNmU04vcRGQaRo4dUbz8+CFGq81BjqEYgH7rJ/TYxJbxjM/j2X5k2ruj/f+VOiNIlYiZSBzv6ILt67fyrQgvdMfV8DChBxPierct5gubNXDmB3yiKpcYD+P2q23uKCxRvvr94cKMip+Acfy/UIu5/pCzIbk9HzlaNVDw3/b9nq1WDINtZVWPMbf5S2jOQeVSlV4c1LJHhD+Qxt72cQ6rWvXKOn3s+4zrj0KR1q5S/MGMjBALQKBy0Dh5RJBjEPhxI56IV9cSbkOrNxxBQmtDv9eSp2JzN8bjyLC7M2FPVd8DmJ4VTPgJHkHMHJlrUb57eF0LPu4q0LPTOdApQDk4LEqsyU/z0q2gsaWVJHojVga6UWg4uoFSkQKa/79JkCTws4moPZfaAePBAHGIVp4QUqQspGorUeQoKSXU6FtruItjTVWiWyIlxaJkfEB6S61MBQYjXZLVJ7YYPjLX5EgNEeFNfGLf54ZtR31HvvrQxsHmzGycqfaR903dR/Hazs0Ab/I51QiRqH8dQ6goEYNFPqFEB3rbUf/HVUwjMgDqaP6/3VU+tdCQFIj7u7jJSSnG9XMVAG2KeN7qfEIo0EXwCJUp6UAzDoPbDDODjh7S40WywPu9L4O0MNpxqr4FGBI20gsiY88mVr2DQgYVjlkdDDL7kwhBmmJZNYrZDzlOZi4smdBIeb6HdZYxcNOC4RV/ralcrg75aYJd5nW7is51FeizZmawqU2YBLm+W6NLTszFoGtlUZv6zBAxhXh5j6r+oSp0AyxxU8N7ubQy4c23gHH6BF/fJj8yOhlAzFrUYUfXF77fSDcvZ41kul1FynOwd+mUPlxrnd9KGLtXAD4a1R58BeHGR/+5mBvTdXPMa9zDDi32GPjVOc8THitQQg4yCsRYqeCVLQFClklnHunECoLLkkjFKVs3uQ+dLTrZjsmFW76uVdFc5Wt47sOKOprgED1Cjlu8YbE0ZFhd034rKKorhdFbkpAgpAykcwn64GHIrWwjX8jUebhqAa+QV3NnW5V3npn2XMgXyOnjgA/oZSoD5vRB6gcKrH1cRP9qBKPj9Nczr4zvJJZH7OJF9MSwE34RyAk6t+6WrmFE1dFm0v/6mjLTFvT2cLNJJ0q38w8tvbx7r9YAS6VasETUtE9qmImsEU61ViB7y4Vi+yVfDTgahU4UxKRiqszgFIPV9qhyTNxmMTyD0rF1K4x4AYSRdbnrnxQWPHPyz1PQQmx8FYbVx3nXa01M+pwDEuhoRpOfbJijCWwmsQgvBlb1u5d8Ya/Zw3yYM2TQd9QAJQfQhANJmtj29lQ7Q5E1cAubGbqTqhbEfSH6PvkaJZRjUu/sXmsDOYICyzRTZ/yd1zdeITtG1WNtraOuUpgpnk2ht9RZ70doByViP/9bk92gEw4RGhqwDApAaqcqQilHAf/9BtxOVNENWmic1O57UhcM4hdPh8zO+e+tt3fMa7xo3SFkgoEUnE453ZcMUwsNWAwAjH9fakNl5ECPbzzeasYqCf0v/oDLYzPwTMlnflV2Qi48jWDg8tF6XKBee1lYis1iQKcPG8A6+MVJds9VhwXnBRVbzrKno4/Nea0zvYGY0tLhM759TBAfoCSEXzIxSHAmMq/f5zALea/9qh/J0AUA8Yop1kLh46fzydzdEVVYHhz2tG5TH1lAQ8jHYr8hSXKCIYCDSvh6n+5W7l7JIbOhWLzkp5hUIooTI76M7AfUkR9YNsw1tDwecjt2EMdw0hS9flgASC23wcRDdWnXmM50FwA18HMGvgwHGAafxVHgKlE2UqLJEwDpnNu3UbA7/tAeWzhNIwoyFFl2XPRMYuMvipUwZ8dNzd0FNgF1V+jhBVT3EUpKYl0wMGA16RQTNigLy9CHwf18D+sCJ7SlkxqdZXd5d0T3c8yJ1f9NY6Sec08Qerj2Fk1HjbXWpIljAyir+jtSdyxL9iVFzKif3t8BlT0qeodmF9yYYsftRbT/8uIWjJJHcNyZb96ck5TVChlFgT08cs9UTZRiEPGLpkXwd0Xh96yf8LtWUDSCtoO6wpovHKEgly2ltWXwnk2p2jLhLvIzSR6Ubq9ELtYu7lCvFy0Hw4o3Xsz9DHzOuOuTBxdhjXMfkFUrP7dMn4dRs6OUetXi3eDKz+g5GjwSmMfXvH+Yjo9vCDqGQtumisP+zHmYQm/vx9yDLAXW0tnwr+WLasYkfiTFYXE2WnwwBgw3fseCKrJfkqOBI6tO2Gj4usbTSSHBlqHsca2vnR2ELHljqS8J5E8qk40zsM2vWgMzMroEEM1xbtT5psnmrAqaCuwDp43WDDnNwsW5aC3i65gNquHNtI/DezK45j0ORU5txK6Pd026DsVVZyl6RD6lOcIT8GNAElD9S+Q9AJIkczP4vqOqekJSzJOzLGZS5SL25nbRe7Ec1smtWjs2GSP2Z/yiAQ4Wi29xmJGKYSHW+9So8oZ/VuooQVM2UU8uMxMLEtl91ZUFa1ALQE6bEPPzeOEr/ty6+6LTM4oNInztw1hKjua4MnHIFenD8gBPL7FQTpmifJGOsvE9pmCbZWBO4qGUzE4xmbf2OcP43mc6cnQhsKgk7aCxOesJibvr5C7JkgxqyAIPDvgj5s4N04kCC7qEZiUfMhhZzzlB20zmatkNhQLQX5D3IBtSsPlkOZQb9mEdLkHW4FDJbo8e83t4KVMwGEEfEaM7nQsmSJ3iyEaZhXeiVgUMaTocELwtsGhC0D3GsGcrKMM0/9WC0awgmHuJSgg4MZ9l9/8HygvJMYMJyecq0uC6zWDBAvRSnELLD8B9TfddgHKB+pMr3+HKj/m9A9lspdh9e0E5yw+4Sp8kIK6mZ1MyDEGZAf/DY0ICMe2W+nFnufzL0oGNLPqvf+JAHNF4DnnD0Hq4mLYXQctRj3gnR4ZT3Ed+32BoRs6/N7vcerTa9hBNMc/5AhbvIkyYZ6zONHQCZr6lMg7qOfNBVqqRkU8P6KZeygyTAGRyR+C29H2NX02elBTrhPjJsFZqu5P82HK4RXeJy9HrzS7g8O5r+1jKRilD5GhpnOxOsu6HDwe6c0r3ISfnSN3uAD7rGFDLDAJr9/LWnIjL1Yl4A+0LOlX9G6dNiZnCjSB2ieC+moE7UOXtVXTUNrKSAHPfUsZ8/sp5w6jQuHT1Za8XmLyjWjvYJmk1myBvVOVcqTI9vrlBIlbZxSHPxJYd1z9lls7IKv+m6DPWrrIi4z8s25Srtxru+Oxya4LPRUj5UCm4ENP2nkbnnK58A8nLt2Snt1Usph2DwptD2RTKWONZvmcqgcQZgF0KQgbYSnVBvs2TbeXeJpqQ+I4kiS5snKR9HmAUYKZiwp0n4Qms3HiXbDhNCXEJNr1Qz9YyrDNjlS+21vHSPNr7kYZZIVFYl3Q34H9+BIpV57osN7eUFPCEBd/hQEtteeR9Og5Wsjv0+QaT0CBt7BEcuGEbDa2hz01grNPTjcfWZRI2RW86mftNsofBDiHDkAoPf0V5vmeOV/e1nO1CCLlfMhEDDdAnDbg8wGnu+QZHlvpFvzPLh5+jpxqYhRqR/Aqynic8sb88yzV0oe+BsjMz2bcIzPO5oEODUI5dE/OoxuY4xqqpuVW5Jo3QszWJI1GzI1MmyGKFk/pvopUa9FJeRVV9B+sOs1hxW6/e0wV9nVzZDm61PdJLSvQGn8+L4R0bOjMPjgffKTS2jFKECsbpHoSAfIAa/DDCI7PtSNMGB3smeLUj5z8SceeKUgCacM97bcmV6Myyusm7pfUQaG6IGzyl0cQN8/6waMvIuWlLSXgbc0yOfE7URP5/gGuYG89Jhw7eWOggfnrfqOR7guCsb+Y9b6DuSqcHb27Av48FOYjGmyl4yCg55I9QMEOCYraXoEKSJkqrP3O9Gn6B09J4YnIdk09NnhjEfoLMKFvc5JhDMjl//A9er4WTHydsHX1cDAlTyFKNlbFP4GqPqs7KloH8Medrt7WsvkXCglAD5jKiuoYpAMhdaHNzw1EMuR39H3jMnRf1t7ULifIjD+cr/QrK+iHZ/NgkMqOkbB06k9mQSGvi6xQkWcZqQHCYQIaQ9fUZlxi+0NBOfULHgxd3y1EPEBYhO1Y1QKdcdH3icWiETm1qHwlY/OVfFWPTC30EQRZTvYED+juTS/RZ39d1HidjPYcp0LORd1P+ZFjXLs2FXH9m5imOysGACVhV/5pgUWCWpyquBj4JbyjivPjpLzZ2CZlPQAYbuQ/tyiqqSzAutCyn2DK8R2H8ZrwAu+LJdz1vMHDw1BpAaxqH03JziLU9enE1jYq/5DsQlTU/uTGUA32oswtfxxaBlY2BVzm7xvslF7USJympR71/GiE+ETYV1p6rq6593Urh+gIDBqCyp1f16zT5oMp2G+D6tyG5mGbQz8/Rg9SBV8ZOBV7Aq4c11acpo8/5hRVenJKIbFT0hYZBM0/OiJHFz0PR6lOLqaDG9bVg1EVgNcPoS9/RN2Ly0ur+hTjdWYg2T/wMDuGKtpFJfHUAons6/FE0DgKvtuI6oPNLFb/hRxNoUj4fFo89YTUNIwV/4RA0BSg8KZjiWxSykLF0w0Kbo9VLAx6D917kLeC+JsqmfFZ3p7SngRtaS285bAzUJtbxUt4fs4qAWqcwXppReScSJlMnuCcFVPblS8iTeCEnOEcBF9tyBjEcuBkwQpNlcPYKPQoFpkW4UzHHgF984ykx0k+JU9tT3pu5lQSrRUj/EZ8eqAj5X5ZWXZX3YbeSZQe+8bxPX5hJBSRvX7R3Oy1ktfOsif9Lgqky4Y0zlYalxM136XcVR+yGQddXNxyxtVCloqshnqNLUURslMYeQ46+qeQEL89XSU9rWbZrtQQ6/InaB6gJTyMSRlECt2ovksb3I6UaNKzPYokRSox334Cyg2v+/0rwYYwMYWmY28D8NBmEz4Lx/yUlIRzyFLegfxzN6bvQ1B2nSPcZ0r8SFtZTWvxMOnzTYD/hTBA3dKX6nC7fv4F381NE3sz+5W+CYCOepRJkKr0NYWm9anBg3jYMvJL6UTEm2zUJlXVCmfcHHYUTRIUL3X/DM9RRMBgC4dsRwZ+9ieOyikOcpAt4GaDY/CdNYsDR9BdKBRbIPmbPTMNE0iYFPHxCppIRO5OHxs1gEZ3Fvw2kFbrJ2v4NT0qPr5XECknKwjTwKWfNswSDNvLsT552/6PsadAbF8GRNgJk1yOS2W5iiCGQO+MXDX5+Nx2tDazunsGdZNcJ/6CZQHk2F2Iwbxxvi7";
                String decryptionKey = new String(Base64.decode("I0A/LmZyaWVuZHN2cG4=", Base64.DEFAULT));
                String decryptedJson = ConfigDecryptor.decrypt(encryptedConfig, decryptionKey);
                if (decryptedJson != null) {
                    JSONObject database = new JSONObject(decryptedJson);
                    // VPNMod 0 lets startVpnConnection start InjectorService. isUpdated and
                    // isFinished are both cleared, so the update block below and the ADD_PROFILE
                    // step in writeOvpnConfigs are skipped on this first run.
                    appPrefs.edit().putInt("VPNMod", 0).commit();
                    appPrefs.edit().putBoolean("isUpdated", false).commit();
                    appPrefs.edit().putBoolean("isFinished", false).commit();
                    appPrefs.edit().putString("DefSquidPort", database.getString("DefSquidPort")).commit();
                    appPrefs.edit().putString("OpenVpnSSLPort", database.getString("OpenVpnSSLPort")).commit();
                    appPrefs.edit().putString("PrimaryDns", database.getString("PrimaryDns")).commit();
                    appPrefs.edit().putString("SecondaryDns", database.getString("SecondaryDns")).commit();
                    appPrefs.edit().putString("OpenVpnAddLine", database.getString("OpenVpnAddLine")).commit();
                    appPrefs.edit().putString("WarningMsg", database.getString("WarningMsg")).commit();
                    appPrefs.edit().putString("ConfigCertOvpn", database.getString("ConfigCertOvpn")).commit();
                    appPrefs.edit().putString("CurrentConfigVersion", database.getString("ConfigVersion")).commit();
                    // ConfigsData keeps the whole decrypted document, Server keeps only its
                    // Servers array and Network only its Networks array; the spinners read the
                    // last two, while writeOvpnConfigs and getServersArray read ConfigsData.
                    JsonFileStore configStore = new JsonFileStore(this, "ConfigsData");
                    configStore.create(decryptedJson);
                    JsonFileStore serverStore = new JsonFileStore(this, "Server");
                    serverStore.create(new JSONObject(decryptedJson).getJSONArray("Servers").toString());
                    JsonFileStore networkStore = new JsonFileStore(this, "Network");
                    networkStore.create(new JSONObject(decryptedJson).getJSONArray("Networks").toString());
                    // Writes the .ovpn files now; because isFinished was just set false, it does
                    // not ask the service to add profiles.
                    writeOvpnConfigs();
                }
            } catch (JSONException error) {
                showToast("First Launch Error " + error.getMessage());
            }
            appPrefs.edit().putBoolean("firstStart", false).commit();
        }
        // isUpdated defaults to true when missing, and a normal first launch stores false. This
        // block therefore runs after checkForUpdates sets the flag before restarting, and
        // writeOvpnConfigs then finds isFinished true and sends ADD_PROFILE.
        boolean isUpdated = appPrefs.getBoolean("isUpdated", true);
        if (isUpdated) {
            writeOvpnConfigs();
            showToast("Update Successfully.");
            appPrefs.edit().putBoolean("isUpdated", false).commit();
        }

        // Init TextView & EditText content
        usernameField = findViewById(R.id.username);
        // Both fields start from the stored account, and each edit is written back to the Username
        // or Password preference with apply, so no save action is needed.
        usernameField.setText(((AccountStore) accountStore).getUsername());
        usernameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                appPrefs.edit().putString("Username", editable.toString()).apply();
            }
        });
        passwordField = findViewById(R.id.password);
        passwordField.setText(((AccountStore) accountStore).getPassword());
        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                appPrefs.edit().putString("Password", editable.toString()).apply();
            }
        });
        // Find our view elements.
        trafficChart = findViewById(R.id.isvChart);

        // Build the shared chart updater (singleton pattern).
        synchronized (ChartUpdater.class) {
            if (ChartUpdater.instance == null) {
                ChartUpdater.instance = new ChartUpdater();
            }
            if (ChartUpdater.handler == null) {
                ChartUpdater.handler = new Handler();
            }
            chartUpdater = ChartUpdater.instance;
        }
        // Initialize with activity context, line color and our chart.
        chartUpdater.activity = this;
        chartUpdater.color = Color.parseColor(getString(R.color.black));
        chartUpdater.chart = trafficChart;

        serverSpinner = findViewById(R.id.serverSpin);
        networkSpinner  = findViewById(R.id.networkSpin);
        statusView = findViewById(R.id.status);
        durationView = findViewById(R.id.duration);
        bytesInView = findViewById(R.id.bytes_in);
        bytesOutView = findViewById(R.id.bytes_out);
        TextView configVersion = findViewById(R.id.configVersion);
        // The stored version string is parsed as a double and printed back, so a stored 3 shows as
        // Configs Version: 3.0; an empty or missing value makes Double.valueOf throw.
        configVersion.setText(String.format("Configs Version: %s",
                Double.valueOf(appPrefs.getString("CurrentConfigVersion", "")).toString()));
        startButton = findViewById(R.id.start);
        stopButton = findViewById(R.id.stop);
        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        // A long press on the network spinner opens the tweak context menu built in
        // onCreateContextMenu.
        registerForContextMenu(networkSpinner);

        // Each list is filled before its adapter is created, then the saved position from
        // ServerSpin or NetworkSpin is applied, and only after that is the selection listener
        // attached.
        serverList.clear();
        loadServerEntries();
        serverAdapter = new ServerAdapter(this, serverList);
        serverSpinner.setAdapter(serverAdapter);
        int SelectedServerPosition = appPrefs.getInt("ServerSpin", 0);
        serverSpinner.setSelection(SelectedServerPosition);
        serverSpinner.setOnItemSelectedListener(this);

        networkList.clear();
        loadNetworks();
        networkAdapter = new NetworkSpinnerAdapter(this, networkList);
        networkSpinner.setAdapter(networkAdapter);
        int SelectedNetworkPosition = appPrefs.getInt("NetworkSpin", 0);
        networkSpinner.setSelection(SelectedNetworkPosition);
        networkSpinner.setOnItemSelectedListener(this);



        // Each tap builds a new ShareMenu with three items; the order in which they are added
        // fixes positions 0, 1 and 2, which onItemClick below relies on.
        final ImageView menuButton = findViewById(R.id.btn_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                List<ShareMenuItem> shareItems = new ArrayList<>();
                shareItems.add(new ShareMenuItem("About", -1, -16537100, BitmapFactory.decodeResource(getResources(), R.drawable.ic_information_outline)));

                shareItems.add(new ShareMenuItem("Add Tweaks", -1, -273101, BitmapFactory.decodeResource(getResources(), R.drawable.ic_tweaks)));

                shareItems.add(new ShareMenuItem("Clear Data", -1, -16777063, BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete)));

                ShareMenu     shareMenu = new ShareMenu(getBaseContext(), getWindow(), menuButton);

                shareMenu.setShareItemList(shareItems);
                shareMenu.setItemDuration(200);
                shareMenu.setBackgroundColor(0x60000000);
                shareMenu.setAnimType(1);
                shareMenu.setSeparateLineColor(0);

                // build one flip animation per menu item
                if (shareMenu.shareItemList.size() == 0) {
                    throw new RuntimeException("At least set one shareItem");
                }
                shareMenu.animatorSets.clear();
                for (int i = 0; i < shareMenu.shareItemList.size(); i++) {
                    ArrayList<Animator> animators = new ArrayList<>();
                    ValueAnimator shakeAnimator;
                    if (shareMenu.animType == 1) {
                        shakeAnimator = ValueAnimator.ofFloat(0.0F, 3.0F, 0.0F);
                    } else if (shareMenu.animType == 2) {
                        shakeAnimator = ValueAnimator.ofFloat(0.0F, -3.0F, 0.0F);
                    } else {
                        shakeAnimator = ValueAnimator.ofFloat(0.0F);
                    }
                    shakeAnimator.addUpdateListener(new FlipFrameUpdater(shareMenu));
                    ValueAnimator flipAnimator = ValueAnimator.ofFloat(-90.0F, 8.0F, 0.0F);
                    flipAnimator.addUpdateListener(new FlipUpdateListener(shareMenu, i));
                    animators.add(flipAnimator);
                    animators.add(shakeAnimator);
                    AnimatorSet animatorSet = new AnimatorSet();
                    // Every animator in a set shares itemDuration, 200 here, with linear timing.
                    animatorSet.setDuration(shareMenu.itemDuration);
                    animatorSet.setInterpolator(new LinearInterpolator());
                    animatorSet.playTogether(animators);
                    shareMenu.animatorSets.add(animatorSet);
                    animatorSet.addListener(new FlipAnimatorListener(shareMenu, i));
                }
                shareMenu.animatorSets.get(0).start();

                shareMenu
                        .setOnFlipClickListener(new ShareMenu.FlipClickListener() {

                            @Override
                            public void onItemClick(int pos) {
                                Intent intent = null;
                                switch (pos) {
                                    case 0:
                                        intent = new Intent(MainActivity.this, AboutActivity.class);
                                        startActivity(intent);
                                        break;
                                    case 1:
                                        showAddTweakDialog();
                                        break;
                                    case 2:
                                        showClearDataDialog(MainActivity.this);
                                        break;
                                }
                            }
                        });
            }
        });

        // The bottom menu uses navListener, which accepts every item without further action.
        BottomNavigationView view = findViewById(R.id.bottom_menu);
        view.setOnNavigationItemSelectedListener(navListener);


        // The account check runs at startup only if a username or a password is stored; with both
        // empty, no request is sent.
        if (!((AccountStore) accountStore).getUsername().isEmpty() || !((AccountStore) accountStore).getPassword().isEmpty()) {
            checkAccountExpiry();
        }
    }

    /**
     * For each server in ConfigsData, writes a file in the app's files directory named from its
     * Name with spaces turned into dashes and brackets dropped, so SG [1] becomes SG-1.ovpn. The
     * body is a proto line, a remote line with host and port, then the stored certificate block.
     * Any exception ends the loop, keeping the files already written, and shows its message as a
     * toast.
     */
    public void writeOvpnConfigs() {
        try {
            JSONArray ServerList = getServersArray();
            for (int i = 0; i < ServerList.length(); i++) {
                JSONObject serversObj = ServerList.getJSONObject(i);
                JSONObject ConfigsData = null;
                try {
                    JsonFileStore configStore = new JsonFileStore(this, "ConfigsData");
                    ConfigsData = new JSONObject(configStore.read());
                }
                catch (JSONException err){ }
                // The port is OpenVpnTCPPort when ServerProtocol equals tcp in any letter case and
                // OpenVpnUDPPort otherwise; with protocol TCP and host h, the first lines read
                // proto TCP and remote h followed by the TCP port.
                String OvpnConfig = "proto " + serversObj.getString("ServerProtocol") + "\n" +
                        "remote " + serversObj.getString("ServerHost") + " " + (serversObj.getString("ServerProtocol").toLowerCase().equals("tcp") ? ConfigsData.getString("OpenVpnTCPPort") : ConfigsData.getString("OpenVpnUDPPort")) + "\n" +
                        ConfigsData.getString("ConfigCertOvpn");
                String FileName = serversObj.getString("Name").replace(" ", "-").replace("[", "").replace("]", "") + ".ovpn";
                File file = new File(getFilesDir(), FileName);
                try (FileOutputStream outputStream = new FileOutputStream(file)) {
                    outputStream.write(OvpnConfig.getBytes());
                    outputStream.flush();
                }
            }
        } catch (Exception e) {
            Log.e("MainActivity", e.getMessage());
            showToast(e.getMessage());
        }
        // isFinished defaults to true when missing; checkForUpdates sets it before restarting, so
        // after an update this asks IsaacVPNService once to import the new profiles and then
        // clears the flag.
        boolean isFinished = appPrefs.getBoolean("isFinished", true);
        if (isFinished) {
            startService(new Intent(MainActivity.this, IsaacVPNService.class).setAction("net.openvpn.openvpn.ADD_PROFILE"));
            appPrefs.edit().putBoolean("isFinished", false).commit();
        }
    }

    /**
     * Empties both fields; their TextWatchers then store empty Username and Password preferences.
     */
    public void clearAccount(View view) {
        usernameField.setText("");
        passwordField.setText("");
    }

    /**
     * Confirmation dialog whose Yes button hands the activity to ClearDataListener; Cancel has no
     * listener and only dismisses.
     */
    public static void showClearDataDialog(final MainActivity activity) {
        AlertDialogHelper.Builder builder = new AlertDialogHelper.Builder(activity);
        AlertController.AlertParams params = builder.params;
        params.mTitle = "Confirm Your Action";
        params.mMessage = "Are you sure you want to clear app data?";
        params.mPositiveButtonText = "Yes";
        params.mPositiveButtonListener = new ClearDataListener(activity);
        params.mNegativeButtonText = "Cancel";
        params.mNegativeButtonListener = null;
        builder.show();
    }

    /**
     * Opens TweakDialog in mode 0 for the selected network, but only while the static connected
     * flag is false. Otherwise, or if building the dialog throws, a toast shows the disconnect
     * hint or the exception message.
     */
    public final void showAddTweakDialog() {
        String str = "Disconnect the vpn to add tweaks.";
        if (!connected) {
            try {
                new TweakDialog(this, networkSpinner.getSelectedItemPosition(), 0).dialog.show();
                return;
            } catch (Exception e) {
                str = e.getMessage();
            }
        }
        showToast(str);
    }

    /**
     * Uses the static application context, so it can be called from static methods and listeners,
     * but only after onCreate has set appContext.
     */
    public static void showToast(String message) {
        Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Static list behind networkAdapter; loadNetworks appends without clearing, so each caller
     * clears it first to avoid duplicate entries.
     */
    public static final ArrayList<JSONObject> networkList = new ArrayList<>();
    /**
     * Parses the Network store as a JSON array and appends each object. On a read or parse
     * failure, the objects appended before the error stay and a toast shows the message.
     */
    public static void loadNetworks() {
        try {
            JsonFileStore networkStore = new JsonFileStore(appContext, "Network");
            JSONArray arrayResult = new JSONArray(networkStore.read());
            for (int i = 0; i < arrayResult.length(); i++) {
                networkList.add(arrayResult.getJSONObject(i));
            }

        } catch (Exception e) {
            MainActivity.showToast(e.getMessage());
        }
    }
    /**
     * Refills the list in place and notifies the existing adapter, so networkAdapter and
     * networkSpinner must already be set by onCreate.
     */
    public static void reloadNetworkList() {
        networkList.clear();
        loadNetworks();
        networkAdapter.notifyDataSetChanged();
        // The account store then receives the selected position and the raw Network JSON; any
        // failure is only printed.
        try {
            ((AccountStore) accountStore).updateNetworks(networkSpinner.getSelectedItemPosition(), new JsonFileStore(MainApplication.appContext, "Network").read());
        } catch (Exception e) {
            System.out.println("Networks Error: " + e.getMessage());
        }
    }

    /**
     * Queues a ConfigRequest to a URL decrypted at runtime. The reply is decrypted with the same
     * Base64-decoded key as the bundled config and parsed as JSON. Only a ConfigVersion strictly
     * greater than the stored CurrentConfigVersion starts an update; equal or older versions and
     * any parse failure are ignored without notice.
     */
    public final void checkForUpdates()
    {
        try
        {

            String url = CipherUtil.decrypt("QGlzdmJ1aWxk", "84FCEEAC03609B598FA8CB2E0294446D4D95FD166BC4FF1BC821918A63F71BE3F15D04A25B83E8F545D32A73CBC8E50746A826EF9ED4545374B1C590CB1B6E4B");
            RequestQueueHolder.getInstance(this).add(new ConfigRequest(0, url, new RequestCallbacks.SuccessListener() {
                @Override
                public void onSuccess(Object result) {
                    String response = (String) result;
                    try {
                        String decryptionKey = new String(Base64.decode("I0A/LmZyaWVuZHN2cG4=", Base64.DEFAULT));
                        String RespJsonStr = ConfigDecryptor.decrypt(response, decryptionKey);
                        JSONObject ResponseObj = new JSONObject(RespJsonStr);
                        StringBuffer ReleaseNotes = new StringBuffer();
                        JSONArray ReleaseNotesArr = ResponseObj.getJSONArray("ReleaseNotes");
                        for (int i = 0; i < ReleaseNotesArr.length(); i++) {
                            ReleaseNotes.append(ReleaseNotesArr.getString(i) + "\n");
                        }
                        double configVersion = ResponseObj.getDouble("ConfigVersion");
                        double currentVersion = Double.valueOf(appPrefs.getString("CurrentConfigVersion", ""));
                        // Example: stored 1.5 and remote 1.6 start an update; stored 1.6 and
                        // remote 1.6 do not.
                        if (!(configVersion <= currentVersion)) {
                            try {
                                // Order matters here. The old profiles are deleted using the old
                                // ConfigsData before it is overwritten, and isUpdated and
                                // isFinished are set so that the next onCreate rewrites the .ovpn
                                // files and imports them again.
                                appRunning = false;
                                removeAllProfiles(MainActivity.this);
                                appPrefs.edit().putBoolean("isUpdated", true).commit();
                                appPrefs.edit().putBoolean("isFinished", true).commit();
                                appPrefs.edit().putString("SquidPort", ResponseObj.getString("DefSquidPort")).commit();
                                appPrefs.edit().putString("OpenVpnSSLPort", ResponseObj.getString("OpenVpnSSLPort")).commit();
                                appPrefs.edit().putString("PrimaryDns", ResponseObj.getString("PrimaryDns")).commit();
                                appPrefs.edit().putString("SecondaryDns", ResponseObj.getString("SecondaryDns")).commit();
                                appPrefs.edit().putString("OpenVpnAddLine", ResponseObj.getString("OpenVpnAddLine")).commit();
                                appPrefs.edit().putString("WarningMsg", ResponseObj.getString("WarningMsg")).commit();
                                appPrefs.edit().putString("ConfigCertOvpn", ResponseObj.getString("ConfigCertOvpn")).commit();
                                appPrefs.edit().putString("CurrentConfigVersion", ResponseObj.getString("ConfigVersion")).commit();
                                JsonFileStore configStore = new JsonFileStore(MainActivity.this, "ConfigsData");
                                configStore.write(RespJsonStr);
                                JsonFileStore serverStore = new JsonFileStore(MainActivity.this, "Server");
                                serverStore.write(new JSONObject(RespJsonStr).getJSONArray("Servers").toString());
                                JsonFileStore networkStore = new JsonFileStore(MainActivity.this, "Network");
                                networkStore.write(new JSONObject(RespJsonStr).getJSONArray("Networks").toString());
                                
                                // An active session is disconnected before RestartTask relaunches
                                // the app through SplashActivity.
                                if(connected)
                                    submitDisconnectIntent(true);
                                Bundle bundle = new Bundle();
                                ActivityLauncher activityLauncher = new ActivityLauncher(MainActivity.this, SplashActivity.class, bundle);
                                Handler handler = new Handler();
                                RestartTask restartTask = new RestartTask(MainActivity.this, 200, handler, activityLauncher);
                                restartTask.start();
                            } catch (Exception error) {
                                // A failure while applying resets both flags, so the next start
                                // neither rewrites files nor imports profiles again, and a short
                                // toast reports it.
                                appPrefs.edit().putBoolean("isUpdated", false).commit();
                                appPrefs.edit().putBoolean("isFinished", false).commit();
                                Toast.makeText(MainActivity.this, "Update Fail.",Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (Exception error) { }

                }
            }, new RequestCallbacks.ErrorListener() {
                // Request errors are only printed; the current config stays in use.
                @Override
                public void onError(RequestError error) {
                    System.out.println(error);    
                }
            }));
        }
        catch (Exception error)
        {
            System.out.println(error);
        }
    }

    /**
     * The header shows the stored NetworkName in black. Edit and Delete are enabled only when the
     * stored Info string contains Custom Tweaks, while Add and Cancel are always enabled. String
     * resource ids double as item ids so that onContextItemSelected can switch on them.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        boolean enableBtn = appPrefs.getString("Info", "").contains("Custom Tweaks");
        SpannableString str = new SpannableString(appPrefs.getString("NetworkName", ""));
        str.setSpan(new ForegroundColorSpan(Color.BLACK), 0, str.length(), 0);
        menu.setHeaderTitle(str);
        menu.add(0, R.string.add_new_tweaks, 0, R.string.add_new_tweaks);
        menu.add(0, R.string.edit_tweaks, 0, R.string.edit_tweaks).setEnabled(enableBtn);
        menu.add(0, R.string.delete_tweaks, 0, R.string.delete_tweaks).setEnabled(enableBtn);
        menu.add(0, R.string.cancel_tweaks, 0, R.string.cancel_tweaks);
    }

    /**
     * Add reuses showAddTweakDialog and Edit opens TweakDialog in mode 1 for the selected network.
     * Delete asks for confirmation, then removes that index from the Network store, writes the
     * array back and reloads the list. The superclass result is returned for every item.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.string.add_new_tweaks:
                showAddTweakDialog();
                break;
            case R.string.edit_tweaks:
                try {
                    new TweakDialog(this, networkSpinner.getSelectedItemPosition(), 1).dialog.show();
                } catch (Exception e) {
                    showToast(e.getMessage());
                }
                break;
            case R.string.delete_tweaks:
                final AlertDialogHelper.Builder builder = new AlertDialogHelper.Builder(this);
                AlertController.AlertParams params = builder.params;
                params.mTitle = appPrefs.getString("NetworkName", "");
                params.mMessage = "Are you sure, you want to delete this item?";
                params.mPositiveButtonText = "Yes";
                params.mPositiveButtonListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            JsonFileStore networkStore = new JsonFileStore(MainActivity.this, "Network");
                            JSONArray networkArray = new JSONArray(networkStore.read());
                            networkArray.remove(networkSpinner.getSelectedItemPosition());
                            networkStore.write(networkArray.toString());
                            reloadNetworkList();
                        } catch (Exception e) {
                            showToast("Error: " + e.getMessage());
                        }
                    }
                };
                params.mNegativeButtonText = "No";
                params.mNegativeButtonListener = null;
                builder.create().show();
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Stops the one-second stats loop and releases the service binding before the superclass
     * teardown.
     */
    @Override
    public void onDestroy() {
        cancelStatsUpdate();
        doUnbindService();
        Log.d("MainActivity", "CLI: onDestroy called");
        super.onDestroy();
    }

    /**
     * Reruns startup work and schedules another config check two seconds later on a new
     * main-thread Handler, so every resume sends one more check request.
     */
    @Override
    public void onResume() {
        runStartupTask();
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run() {
                checkForUpdates();
            }
        }, 2000);

        super.onResume();
        Log.d("MainActivity", "CLI: onResume called");
    }

    /**
     * Runs when the service binding completes. It sets bit 1 of startFlags, tries any pending
     * autostart, then replays the service's last event as a first connection so the UI matches the
     * service. With no last event but at least one profile, a synthetic DISCONNECTED event is used
     * instead; with no profiles, the status line is hidden and the state applied directly. A last
     * profile-management event, if present, is replayed afterwards.
     */
    @Override
    public void post_bind() {
        Log.d("MainActivity", "CLI: post bind");
        startFlags |= 1;
        // The return value is ignored here; a queued pendingProfile is picked up by the
        // applyConnectionState call reached through the events replayed below.
        handleAutostartIntent(is_active());
        boolean active = is_active();
        final IsaacVPNService.VpnEvent last_event = get_last_event();
        if (last_event == null)
        {
            int npro = 0;
            IsaacVPNService.ProfileList pl = profile_list();
            if (pl != null)
                npro = pl.size();
            if (npro > 0)
            {
                IsaacVPNService.VpnEvent ev = new IsaacVPNService.VpnEvent();
                ev.flags = 2;
                ev.resId = R.string.disconnected;
                ev.iconRes = R.drawable.disconnected;
                ev.status = "DISCONNECTED";
                ev.detail = "";
                processConnectionEvent(ev, true, active, true);
            }
            else
            {
                statusView.setVisibility(View.GONE);
                applyConnectionState(active, 65536, null);
            }
        }
        else
        {
            processConnectionEvent(last_event, true, active, true);
        }
        final IsaacVPNService.VpnEvent last_event_prof_manage = get_last_event_prof_manage();
        if (last_event_prof_manage != null)
        {
            processConnectionEvent(last_event_prof_manage, true, active, true);
        }

    }

    /**
     * Request code 1 is the VPN consent screen started by requestVpnPermission, and OK starts the
     * connection. On cancel during autostart, ENABLED finishes the activity, while
     * ENABLED_ACROSS_ONSTART drops back to ENABLED and asks once more, so a second cancel
     * finishes.
     */
    @Override
    public void onActivityResult(int request, int result, Intent data) {
        Log.d("MainActivity", String.format("CLI: onActivityResult request=%d result=%d", request, result));
        if (request == 1) {
            if (result == Activity.RESULT_OK) {
                startVpnConnection();
            } else if (result == Activity.RESULT_CANCELED) {
                if (autostartState == AutostartState.ENABLED) {
                    finish();
                } else if (autostartState == AutostartState.ENABLED_ACROSS_ONSTART) {
                    autostartState = AutostartState.ENABLED;
                    requestVpnPermission();
                }
            }
        } else {
            super.onActivityResult(request, result, data);
        }
    }

    /**
     * Only replaces the stored intent; handleAutostartIntent reads its autostart extra on the next
     * onStart or post_bind.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Log.d("MainActivity", String.format("CLI: onNewIntent intent=%s", intent.toString()));
        setIntent(intent);
    }

    /**
     * Sets bit 2 of startFlags and moves autostart from ENABLED to ENABLED_ACROSS_ONSTART. The
     * stats loop resumes only while the VPN is active. handleAutostartIntent returns true only
     * when inactive, having queued a profile, and the forced refresh then consumes it and asks for
     * VPN permission.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d("MainActivity", "CLI: onStart");
        startFlags |= 2;
        if (autostartState == AutostartState.ENABLED) {
            autostartState = AutostartState.ENABLED_ACROSS_ONSTART;
        }
        final boolean active = is_active();
        if (active) {
            scheduleStatsUpdate();
        }
        if (handleAutostartIntent(active)) {
            applyConnectionState(active, 65536, null);
        }
    }

    /**
     * The stats loop is stopped while the activity is not visible; onStart restarts it if the VPN
     * is active.
     */
    @Override
    public void onStop() {
        Log.d("MainActivity", "CLI: onStop");
        cancelStatsUpdate();
        super.onStop();
    }

    /**
     * Rebuilds the connection UI when bit 0x10000 is set in state or active differs from
     * lastActive; otherwise it only records active. The profile is tried in this order: the
     * service's current one when active, then the given name or a consumed pendingProfile, then
     * the spinner choice if bit 0x40000 is set or else the saved profile preference, and last the
     * first profile in the list.
     */
    public final void applyConnectionState(boolean active, int state, String profile) {
        cancel_ui_reset();
        int resetOnEvent = 0x10000 & state;
        boolean doAsk = false;
        if (resetOnEvent != 0 || active != lastActive) {
            IsaacVPNService.VpnProfile prof;
            // A queued profile is consumed only while inactive; consuming it sets doAsk, so
            // permission is requested at the end of this method.
            if (!active && pendingProfile != null) {
                profile = pendingProfile;
                pendingProfile = null;
                doAsk = true;
            }
            final IsaacVPNService.ProfileList profile_list = profile_list();
            if (profile_list != null && profile_list.size() > 0) {
                ProfileSource prof_src = ProfileSource.UNDEF;
                if (active) {
                    prof_src = ProfileSource.SERVICE;
                    prof = current_profile();
                } else {
                    prof = null;
                }
                if (prof == null && profile != null) {
                    prof_src = ProfileSource.PRIORITY;
                    prof = profile_list.findProfile(profile);
                    // If the named profile isn't in the list, the permission request is dropped
                    // and resolution goes on to the fallbacks.
                    if (prof == null) {
                        Log.d("MainActivity", "CLI: profile override not found");
                        doAsk = false;
                    }
                }
                if (prof == null) {
                    if ((0x40000 & state) != 0) {
                        prof_src = ProfileSource.SPINNER;
                        prof = profile_list.findProfile(selectedProfileName());
                    } else {
                        prof = profile_list.findProfile(vpnPrefs.get_string("profile"));
                        prof_src = ProfileSource.PREFERENCES;
                    }
                }
                if (prof == null) {
                    prof_src = ProfileSource.LIST0;
                    prof = profile_list.get(0);
                }
                // The chosen profile is saved as the profile preference unless it came from that
                // preference or bit 0x20000 marks the event as coming from another listener.
                if (prof_src != ProfileSource.PREFERENCES && (state & 0x20000) == 0) {
                    vpnPrefs.set_string("profile", prof.name);
                    gen_ui_reset_event(true);
                }
                // Server, network and account inputs are disabled while active and enabled
                // otherwise.
                serverSpinner.setEnabled(!active);
                networkSpinner.setEnabled(!active);
                passwordField.setEnabled(!active);
                usernameField.setEnabled(!active);
            } else {
                prof = null;
            }
            // The buttons and the static connected flag change only when a profile was resolved;
            // with an empty profile list they keep their previous state.
            if (prof != null) {
                if (resetOnEvent != 0) {
                    prof.cached_state = null;
                }
                if (active) {
                    connected = true;
                    startButton.setVisibility(View.GONE);
                    stopButton.setVisibility(View.VISIBLE);

                } else {
                    connected = false;
                    startButton.setVisibility(View.VISIBLE);
                    stopButton.setVisibility(View.GONE);
                }
            }
            // The stats loop follows active even when no profile was found.
            if (active) {
                scheduleStatsUpdate();
            } else {
                cancelStatsUpdate();
            }
        }
        lastActive = active;
        // Runs after lastActive is stored; autostart is marked ENABLED so that a cancel in
        // onActivityResult finishes the activity.
        if (doAsk && !active) {
            autostartState = AutostartState.ENABLED;
            requestVpnPermission();
        }
    }

    /**
     * Routes one service event into the UI. first_connect, the UI-reset flag or a named profile
     * force a full rebuild; otherwise only core-thread active and inactive events change the
     * state. actor is false for live events from event() and true for replays from post_bind, so
     * the TAP and TUN error dialogs appear only for live events.
     */
    public final void processConnectionEvent(IsaacVPNService.VpnEvent ev, boolean first_connect, boolean active, boolean actor) {
        int state = ev.flags;
        // events from another listener don't update the stored profile
        if (ev.listener != null && !((state & 0x10) == 0 && ev.listener == this)) {
            state |= 0x20000;
        }
        if (first_connect || (state & IsaacVPNService.EV_FLAG_UI_RESET) != 0
                || ev.profileName != null) {
            applyConnectionState(active, 0x10000 | state, ev.profileName);
        } else {
            if (ev.resId == R.string.core_thread_active) {
                applyConnectionState(true, state, null);
            } else if (ev.resId == R.string.core_thread_inactive) {
                applyConnectionState(false, state, null);
            }
        }
        if (ev.resId == R.string.tap_not_supported) {
            if (!actor) {
                ok_dialog(resString(R.string.tap_unsupported_title), resString(R.string.tap_unsupported_error));
            }
        } else if (ev.resId == R.string.tun_iface_create && !actor) {
            ok_dialog(resString(R.string.tun_ko_title), resString(R.string.tun_ko_error));
        }
        // Events of level 1 or more update the status line. A connected event shows its resource
        // text. Events with detail show the resource text and the detail joined by a colon, with
        // proxy errors and unknown events replaced by fixed texts. Other events go through
        // showStatus.
        if (ev.level >= 1) {
            if (ev.resId == R.string.connected) {
                showStatus(ev.resId);
            }
            else if (ev.detail.length() > 0) {
                String msg = String.format("%s : %s", resString(ev.resId), ev.detail);
                if (msg.contains("Proxy error")){
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText("Proxy Error");
                }
                else if (!msg.contains("Unknown OpenVPN event occurred")) {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(msg);
                }
                else{
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText("Unknown VPN event occurred");
                }
            }
            else
            {
                showStatus(ev.resId);
            }
        }
        // The counters also refresh on every event, not only on the one-second loop.
        updateConnectionStats();
        // On a connected event during autostart, the finish-on-connect preference closes the
        // activity one second later unless autostart was disabled in the meantime, and returns
        // before resetting autostartState; without that preference autostart simply ends here.
        if (ev.resId == R.string.connected && autostartState != AutostartState.DISABLED) {
            if (vpnPrefs.get_boolean("autostart_finish_on_connect", false)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (autostartState != AutostartState.DISABLED) {
                            finish();
                        }
                    }
                }, 1000);
                return;
            }
            autostartState = AutostartState.DISABLED;
        }
    }

    /**
     * With exactly one profile its name is used, whatever the spinner shows. With several, the
     * stored ServerName goes through the same transform as the .ovpn file names, so SG [1] gives
     * SG-1. A missing or empty profile list yields UNDEFINED_PROFILE.
     */
    public final String selectedProfileName() {
        String s = null;
        IsaacVPNService.ProfileList pl = profile_list();
        if (pl != null && pl.size() > 0) {
            if (pl.size() == 1) {
                s = pl.get(0).name;
            } else {
                String profileName = MainActivity.this.appPrefs.getString("ServerName", "");
                s = profileName.replace(" ", "-").replace("[", "").replace("]", "");
            }
        }
        if (s == null) {
            s = "UNDEFINED_PROFILE";
        }
        return s;
    }
    /**
     * Reads ConfigsData and returns its Servers array. A parse failure leaves ConfigsData null;
     * that, or a missing key, is caught, logged and turned into a null return.
     */
    public JSONArray getServersArray() {
        try {
            JsonFileStore configStore= new JsonFileStore(this, "ConfigsData");
            JSONObject ConfigsData = null;
            try {
                ConfigsData = new JSONObject(configStore.read());
            }
            catch (JSONException err){ }
            return ConfigsData.getJSONArray("Servers");
        }
        catch (Exception e) {
            Log.e("MainActivity", e.getMessage());

        }
        return null;
    }
    /**
     * Acts only after both bind and start (startFlags equal to 3) and only if the intent carries
     * the autostart profile extra, which it removes so that each intent is handled once. When
     * inactive, a known profile is queued and true returned, while an unknown one shows a dialog.
     * When active with a different profile, that profile is queued and the current session
     * disconnected, so the later inactive event starts it; the same profile needs nothing.
     */
    public final boolean handleAutostartIntent(boolean restart) {
        Intent intent = getIntent();
        if ((startFlags & 3) != 3) {
            return false;
        }
        String autostart_profile = intent.getStringExtra("net.openvpn.openvpn.AUTOSTART_PROFILE_NAME");
        if (autostart_profile == null) {
            return false;
        }
        pendingProfile = null;
        Log.d("MainActivity", String.format("CLI: autostart: %s", autostart_profile));
        intent.removeExtra("net.openvpn.openvpn.AUTOSTART_PROFILE_NAME");
        if (!restart) {
            IsaacVPNService.ProfileList pl = profile_list();
            if (pl == null || pl.findProfile(autostart_profile) == null) {
                ok_dialog(resString(R.string.profile_not_found), autostart_profile);
                return false;
            }
            pendingProfile = autostart_profile;
            return true;
        } else if (current_profile().name.equals(autostart_profile)) {
            return false;
        } else {
            pendingProfile = autostart_profile;
            submitDisconnectIntent(false);
            return false;
        }
    }

    /**
     * Proxy-error and unknown ids get fixed English texts; every other id is shown as its string
     * resource, and the status line is made visible in all cases.
     */
    public final void showStatus(int id) {
        if (id == R.string.proxy_error)
        {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText("Proxy Error");
        }
        else if (id == R.string.unknown)
        {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText("Unknown VPN event occurred");
        }
        else
        {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(id);
        }
    }

    /**
     * Only messages containing a newline are examined, line by line, so single-line messages are
     * ignored. Lines with connection-progress markers are skipped. EVENT: CONNECTED turns the
     * status green, shows a toast, rechecks the account and reruns startup work. OpenVPN Stop
     * clears connected, stops the thread and reloads the server list. DISCONNECTED turns the
     * status black and shows a toast.
     */
    @Override
    public void log(IsaacVPNService.LogEntry le) {
        if (le.message.contains("\n")) {
            for (String msg : le.message.split("\n")) {
                // An OpenVPN Start line sets the static connected flag directly, separately from
                // applyConnectionState.
                if (msg.contains("OpenVPN Start")){
                    connected = true;
                }
                else if (!msg.contains("RESOLVE") && !msg.contains("SSL Handshake") && !msg.contains("WAIT_PROXY")
                        && !msg.contains("EVENT: WAIT") && !msg.contains("TO PROXY:")) {
                    if (msg.contains("FROM PROXY:")) {
                        if (!msg.contains("HTTP/1.0 200 Connection established") && !msg.contains("HTTP/1.1 200 Connection established") && !msg.contains("HTTP/1.0 400 Bad Request") && !msg.contains("HTTP/1.1 400 Bad Request")) {
                            msg.split("--")[1].replace("FROM PROXY:", "");
                        }
                    }
                    else if (!msg.contains("EVENT: RECONNECTING") && !msg.contains("GET_CONFIG")
                            && !msg.contains("PUSH_REQUEST")) {
                        // An auth failure only resets the status colour to black.
                        if (msg.contains("EVENT: AUTH_FAILED")) {
                            statusView.setTextColor(getResources().getColor(R.color.black));
                        }
                        else if (!msg.contains("ASSIGN_IP") && !msg.contains("CONNECTION_TIMEOUT")) {
                            if (msg.contains("EVENT: CONNECTED")) {
                                statusView.setTextColor(getResources().getColor(R.color.green));
                                showToast("Connected Successful");
                                checkAccountExpiry();
                                runStartupTask();
                                continue;
                            }
                            if (!msg.contains("DISCONNECTED")) {
                                if (msg.contains("OpenVPN Stop")){
                                    connected = false;
                                    stopThread();
                                    // The list is cleared before reloading because
                                    // loadServerEntries appends; the account store then receives
                                    // the selected position and the raw Server JSON.
                                    serverList.clear();
                                    loadServerEntries();
                                    serverAdapter.notifyDataSetChanged();
                                    try {
                                        ((AccountStore) accountStore).updateServers(serverSpinner.getSelectedItemPosition(), new JsonFileStore(this, "Server").read());
                                    } catch (Exception e) {
                                        System.out.println("Servers Error: " + e.getMessage());
                                    }
                                }
                                continue;
                            }
                            statusView.setTextColor(getResources().getColor(R.color.black));
                            showToast("Disconnected Successful");
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends every object in the Server store to serverList without clearing it, so callers clear
     * first. On failure the entries already appended stay and a toast shows the message.
     */
    public final void loadServerEntries() {
        JsonFileStore serversStore;
        try {
            serversStore = new JsonFileStore(this, "Server");
            JSONArray arrayResult = new JSONArray(serversStore.read());
            for (int i = 0; i < arrayResult.length(); i++) {
                serverList.add(arrayResult.getJSONObject(i));
            }
        } catch (Exception e) {
            MainActivity.showToast(e.getMessage());
        }
    }

    /**
     * Any selection cancels a pending UI reset. The server spinner passes its position and the raw
     * Server JSON to the account store, and the network spinner does the same with the Network
     * JSON; failures are only printed.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long rowId) {
        cancel_ui_reset();
        int id = adapterView.getId();
        if (id == R.id.serverSpin) {
            try {
                ((AccountStore) accountStore).updateServers(pos, new JsonFileStore(this,"Server").read());
            } catch (Exception e) {
                System.out.println("Servers Error: " + e.getMessage());
            }
        }
        if (id == R.id.networkSpin) {
            try {
                ((AccountStore) accountStore).updateNetworks(pos, new JsonFileStore(this, "Network").read());
            } catch (Exception e) {
                System.out.println("Networks Error: " + e.getMessage());
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) { }

    /**
     * Looks up the selected profile, which may be null, and resolves its external PKI alias before
     * connecting. In the callback, InjectorService is started unless VPNMod is 2, the counters and
     * their displays are reset, and the connect intent is built from the stored account, the
     * selected profile name and the VPN preferences.
     */
    public final void startVpnConnection() {
        IsaacVPNService.ProfileList pl = profile_list();
        IsaacVPNService.VpnProfile prof = null;
        if (pl != null) {
            prof = pl.findProfile(selectedProfileName());
        }
        resolveExternalPkiAlias(prof, new PkiAliasCallback() {
            public void onAliasResolved(String alias) {
                if (MainActivity.this.appPrefs.getInt("VPNMod", 0) != 2) {
                    MainActivity.this.startService(new Intent(MainActivity.this, InjectorService.class).setAction("START"));
                }
                String username = ((AccountStore) MainActivity.accountStore).getUsername();
                String password = ((AccountStore) MainActivity.accountStore).getPassword();
                String profileName = selectedProfileName();
                String proto = vpnPrefs.get_string("vpn_proto");
                String ipv6 = vpnPrefs.get_string("ipv6");
                String connTimeout = vpnPrefs.get_string("conn_timeout");
                String compMode = vpnPrefs.get_string("compression_mode");
                durationView.setText("00h:00m:00s");
                bytesInView.setText("0 kbit/s");
                bytesOutView.setText("0 kbit/s");
                lastBytesIn = lastBytesOut = 0;

                String primaryDns = MainActivity.this.appPrefs.getString("PrimaryDns", "");
                String secondaryDns = MainActivity.this.appPrefs.getString("SecondaryDns", "");
                String dnsConfig = "";
                // When either DNS value is stored, two dhcp-option DNS lines are appended, one for
                // each value; with A and B stored, the text is a newline, dhcp-option DNS A, a
                // newline, dhcp-option DNS B.
                if (!primaryDns.isEmpty() || !secondaryDns.isEmpty()) {
                    dnsConfig = "\ndhcp-option DNS " + primaryDns + "\ndhcp-option DNS " + secondaryDns;
                }
                submitConnectIntent(profileName, null, proto, ipv6, connTimeout, dnsConfig, username, password, false, null, null, alias, compMode, null, null, null, true, get_gui_version("net.openvpn.connect.android"));
            }
        });
    }

    /**
     * Removes any queued tick first so repeated calls don't stack two loops; the next tick runs
     * one second later.
     */
    public final void scheduleStatsUpdate() {
        cancelStatsUpdate();
        statsHandler.postDelayed(statsUpdater, 1000);
    }

    public final void cancelStatsUpdate() {
        statsHandler.removeCallbacks(statsUpdater);
    }

    /**
     * Does nothing unless the VPN is active. On the one-second loop, the change in cumulative
     * bytes since the last call is shown as a rate: 250000 bytes then 400000 gives 150000, shown
     * as 1.14 Mbit/s. The duration comes from render_duration.
     */
    public final void updateConnectionStats() {
        if (is_active()) {
            IsaacVPNService.ConnectionStats st = get_connection_stats();
            durationView.setText(render_duration(st.duration));
            bytesInView.setText(formatBitrate(st.bytesIn - lastBytesIn));
            bytesOutView.setText(formatBitrate(st.bytesOut - lastBytesOut));
            lastBytesIn = st.bytesIn;
            lastBytesOut = st.bytesOut;


            System.out.println("Down: " + st.bytesIn + "Up: "+ st.bytesOut);
            {
                // TrafficCounters start at 0, so the first sample only seeds them with the totals
                // and records a delta of 0. These TrafficStats totals count all device traffic,
                // not only the tunnel.
                if (TrafficCounters.lastRx == 0) {
                    TrafficCounters.lastRx = TrafficStats.getTotalRxBytes();
                }
                if (TrafficCounters.lastTx == 0) {
                    TrafficCounters.lastTx = TrafficStats.getTotalTxBytes();
                }

                long currentRx             = TrafficStats.getTotalRxBytes();
                long deltaRx               = currentRx - TrafficCounters.lastRx;
                long currentTx             = TrafficStats.getTotalTxBytes();
                long deltaTx               = currentTx - TrafficCounters.lastTx;

                TrafficCounters.lastRx  = currentRx;
                TrafficCounters.lastTx  = currentTx;
                // The oldest sample is dropped before each new one is appended, which keeps the
                // 300-sample window at a fixed size.
                if (TrafficHistory.initialized) {
                    try {
                        if (TrafficHistory.downHistory.size() > 0) {
                            TrafficHistory.downHistory.remove(0);
                        }
                        if (TrafficHistory.upHistory.size() > 0) {
                            TrafficHistory.upHistory.remove(0);
                        }
                        TrafficHistory.downHistory.add(deltaRx);
                        TrafficHistory.upHistory.add(deltaTx);
                    } catch (Exception e) { }
                }
            }
            // Any pending chart refresh is removed before redrawing and then posted again for
            // three seconds later, so this path keeps at most one refresh queued on the shared
            // handler.
            ChartUpdater.handler.removeCallbacks(chartUpdater.refreshTask);
            chartUpdater.redraw();
            ChartUpdater.handler.postDelayed(chartUpdater.refreshTask, 3000L);
        }
    }

    /**
     * Converts bytes per second to bits and picks a unit by decimal threshold, but divides by
     * powers of 1024. For example, 125 bytes is 1000 bits, shown as 0.98 Kbit/s. Anything under
     * 1000 bits is printed as a bare integer with no unit.
     */
    public final String formatBitrate(long byte_per_sec) {
        float bitPerSec = byte_per_sec * 8;
        float scale = 1.0f;
        String unit = "";
        if (bitPerSec >= 1.0E12f) {
            unit = "Tbit/s";
            scale = 1.0995116E12f;
        } else if (bitPerSec >= 1.0E9f) {
            unit = "Gbit/s";
            scale = 1.0737418E9f;
        } else if (bitPerSec >= 1000000.0f) {
            unit = "Mbit/s";
            scale = 1048576.0f;
        } else if (bitPerSec >= 1000.0f) {
            unit = "Kbit/s";
            scale = 1024.0f;
        }
        if (unit.length() != 0) {
            return String.format("%.2f %s", bitPerSec / scale, unit);
        }
        return String.format("%.0f", bitPerSec);
    }

    /**
     * Live service events are never treated as first connections and are passed with actor false,
     * so the TAP and TUN error dialogs can appear.
     */
    @Override
    public void event(IsaacVPNService.VpnEvent ev) {
        processConnectionEvent(ev, false, is_active(), false);
    }

    /**
     * VpnService.prepare returns an intent only when consent has not been granted yet; it is
     * started with request code 1, which onActivityResult handles. If no activity can take it, a
     * dialog explains. A null intent means consent already exists, so the connection starts at
     * once.
     */
    public final void requestVpnPermission() {
        cancel_ui_reset();
        Intent intent = VpnService.prepare(this);
        if (intent != null) {
            try {
                Log.d("MainActivity", "CLI: requesting VPN actor rights");
                startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                Log.e("MainActivity", "CLI: requesting VPN actor rights failed", e);
                ok_dialog(resString(R.string.vpn_permission_dialog_missing_title), resString(R.string.vpn_permission_dialog_missing_text));
                return;
            }
            return;
        }
        Log.d("MainActivity", "CLI: app is already authorized as VPN actor");
        startVpnConnection();
    }

    /**
     * Starts a new StartupTask on every call and sets the static RequestQueueHolder tag to a
     * Base64-decoded constant.
     */
    public final void runStartupTask() { new StartupTask().execute();
    	RequestQueueHolder.tag = new String(Base64.decode("RnJpZW5kc1ZQTldT", Base64.DEFAULT));
    }

    /**
     * Cancels a pending resetUiTask; user actions call this first so a delayed reset doesn't
     * override their change.
     */
    public final void cancel_ui_reset() {
        cancelHandler.removeCallbacks(resetUiTask);
    }

    /**
     * Any click clears a queued profile and disables autostart, so manual actions override
     * autostart. Start needs a network connection and a non-empty stored username and password,
     * checked in that order. With WarnMsg set, the warning dialog's listeners decide what happens
     * next; otherwise permission is requested. Stop disconnects.
     */
    @Override
    public void onClick(View v) {
        cancel_ui_reset();
        pendingProfile = null;
        autostartState = AutostartState.DISABLED;
        int id = v.getId();
        if (id == R.id.start) {
            if(NetworkUtil.isOnline()) {
                if (((AccountStore) accountStore).getUsername().isEmpty()) {
                    showToast("Username is empty!");
                } else if (((AccountStore) accountStore).getPassword().isEmpty()) {
                    showToast("Password is empty!");
                } else {
                    if(appPrefs.getBoolean("WarnMsg", false)) {
                        AlertDialogHelper.Builder builder = new AlertDialogHelper.Builder(MainActivity.this);
                        builder.params.mTitle = "Warning Message";
                        AlertController.AlertParams params = builder.params;
                        params.mMessage = appPrefs.getString("WarningMsg", "");
                        params.mCancelable = false;

                        params.mPositiveButtonText = "Ok";
                        params.mPositiveButtonListener = new WarningOkListener(MainActivity.this);

                        params.mNegativeButtonText = "Cancel";
                        params.mNegativeButtonListener = new WarningCancelListener(MainActivity.this);

                        builder.create();
                        builder.show();

                    }
                    else {
                        requestVpnPermission();
                    }
                }
            }
            else{
                showToast("No Internet Connection! \uD83D\uDEAB");
            }
        } else if (id == R.id.stop) {
            submitDisconnectIntent(true);
        }
    }

    /**
     * Sends the stored username and password with the device's ANDROID_ID and model, formatted
     * into a decrypted URL template. A boolean device_match of true shows the expiry date, and
     * false shows a toast and disconnects. A non-boolean device_match equal to none, together with
     * an expiry of none, marks the account invalid and also disconnects; any other reply changes
     * nothing.
     */
    public final void checkAccountExpiry()
    {
        try
        {
            String username = ((AccountStore) accountStore).getUsername();
            String password = ((AccountStore) accountStore).getPassword();
            String deviceID = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            String model = Build.MODEL;

            String url = String.format(CipherUtil.decryptFormat("QGlzdmJ1aWxk", "84FCEEAC0D064971AD904BC9AD0C8B98897B0742DCD2C6C75D5FC3EAB315E8491693763A460DFE056FFD0070C6F577CEF4DA7BF72CD81A128CA1CBB1D9A0E07BC79ACC29CD6A93E47E9C014E21DDCB907F184952A5CB76CEABC0E0FF2B5E73B1"), username, password, deviceID, model);

            RequestQueueHolder.getInstance(this).add(new ConfigRequest(0,url, new RequestCallbacks.SuccessListener(){
                @Override
                public void onSuccess(Object result) {
                    String response = (String) result;
                    try {
                        JSONObject accountDetails = new JSONObject(response);
                        String expiry = accountDetails.getString("expiry");
                        String isDeviceFound = null;
                        if (accountDetails.get("device_match") instanceof Boolean) {
                            boolean deviceFound = accountDetails.getBoolean("device_match");
                            if (deviceFound){
                                String date = String.format("Expiry Date: %s", expiry);
                                ((TextView) findViewById(R.id.dateExpiry)).setText(date);
                            }
                            else{
                                isDeviceFound = "This account is already in used on another device";
                                showToast(isDeviceFound);
                                submitDisconnectIntent(true);
                            }
                            }
                        else {
                            isDeviceFound = accountDetails.getString("device_match");
                            if (expiry.equals("none") && isDeviceFound.equals("none")) {
                                showToast("This account is invalid or the account is already expired, buy new account and continue to use.");
                                submitDisconnectIntent(true);
                            }
                        }

                    } catch (Exception e) {
                        System.out.println("ExpiryDate Error 1: " + e);
                    }
                }
            },new RequestCallbacks.ErrorListener(){
                @Override
                public void onError(RequestError error){
                    System.out.println("ExpiryDate Error 2: " + error);
                }
            }));
        } catch (Exception e){
            // Failures at any stage, whether building the request, the request itself or parsing
            // the reply, are only printed, with a distinct number for each stage.
            System.out.println("ExpiryDate Error 3: " + e);
        }
    }
}
