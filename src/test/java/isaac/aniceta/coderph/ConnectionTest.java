package isaac.aniceta.coderph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import app.pub.wsmobily.friendsvpn.R;

import isaac.aniceta.coderph.util.NetworkUtil;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    private final TestHost host = new TestHost();
    private ServerSocket peer;

    @After
    public void tearDown() throws Exception {
        host.close();
        if (peer != null) peer.close();
    }

    /** Starts the app, fills in the account and waits until it knows it is online. */
    private MainActivity ready() throws Exception {
        peer = StandInServers.proxyPeer(18080);
        MainActivity main = host.launch();
        main.usernameField.setText("alice");
        main.passwordField.setText("secret");
        assertTrue(host.waitFor(NetworkUtil::isOnline));
        return main;
    }

    private boolean connected(MainActivity main) {
        return main.stopButton.getVisibility() == View.VISIBLE && host.text(R.id.status).equals("Connected");
    }

    @Test
    public void startConnectsAndShowsLiveStatistics() throws Exception {
        MainActivity main = ready();
        main.startButton.performClick();
        assertTrue(host.waitFor(() -> connected(main)));
        assertEquals(View.GONE, main.startButton.getVisibility());
        assertFalse(main.serverSpinner.isEnabled());
        assertFalse(main.usernameField.isEnabled());
        assertEquals("Connected Successful", ShadowToast.getTextOfLatestToast());
        assertNotNull(host.injector);
        assertTrue(host.waitFor(() -> !host.text(R.id.bytes_in).equals("0") && !host.text(R.id.bytes_out).equals("0")));
        assertTrue(host.text(R.id.duration).matches("\\d\\dh:\\d\\dm:\\d\\ds"));
        // the figures are bit rates per refresh, not the byte totals
        assertEquals("1.00 Kbit/s", main.formatBitrate(128));
        assertTrue(host.waitFor(() -> host.vpn.get_connection_stats().bytesIn >= 256));
        main.updateConnectionStats();
        main.updateConnectionStats();
        assertNotEquals(main.formatBitrate(host.vpn.get_connection_stats().bytesIn), host.text(R.id.bytes_in));
        assertEquals(2, main.trafficChart.getData().getDataSets().size());
    }

    @Test
    public void stopDisconnectsAndStopsTheInjector() throws Exception {
        MainActivity main = ready();
        main.startButton.performClick();
        assertTrue(host.waitFor(() -> connected(main)));
        main.stopButton.performClick();
        assertTrue(host.waitFor(() -> main.startButton.getVisibility() == View.VISIBLE && host.injector == null));
        assertEquals(View.GONE, main.stopButton.getVisibility());
        assertTrue(main.serverSpinner.isEnabled());
        assertFalse(host.vpn.is_active());
        assertEquals("Disconnected Successful", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startIsRefusedOfflineWithoutAccountOrWhenTheWarningIsCancelled() throws Exception {
        MainActivity main = ready();
        MainApplication.appPrefs.edit().putBoolean("WarnMsg", true).commit();
        main.startButton.performClick();
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Use this service fairly.", shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.pump();
        assertFalse(host.vpn.is_active());

        main.passwordField.setText("");
        main.startButton.performClick();
        assertEquals("Password is empty!", ShadowToast.getTextOfLatestToast());
        main.usernameField.setText("");
        main.startButton.performClick();
        assertEquals("Username is empty!", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        main.runStartupTask();
        assertTrue(host.waitFor(() -> !NetworkUtil.isOnline()));
        main.startButton.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No Internet Connection!"));
        assertFalse(host.vpn.is_active());
    }

    @Test
    public void autostartConnectsTheNamedProfileOnceBoundAndRefusesAnUnknownOne() throws Exception {
        ready();
        host.open(new Intent().putExtra("net.openvpn.openvpn.AUTOSTART_PROFILE_NAME", "Nowhere"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Profile not found", shadowOf(dialog).getTitle().toString());
        assertFalse(host.vpn.is_active());

        MainActivity main = host.open(new Intent().putExtra("net.openvpn.openvpn.AUTOSTART_PROFILE_NAME", "Local-1"));
        assertTrue(host.waitFor(() -> connected(main)));
        assertEquals("Local-1", host.vpn.get_current_profile().name);
    }

    @Test
    public void aScreenBindingToAConnectedServiceShowsTheConnectionAtOnce() throws Exception {
        MainActivity first = ready();
        first.startButton.performClick();
        assertTrue(host.waitFor(() -> connected(first)));
        MainActivity second = host.open(new Intent());
        assertTrue(connected(second));
    }
}
