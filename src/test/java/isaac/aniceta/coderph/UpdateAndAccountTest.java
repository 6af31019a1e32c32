/*
 * Checks the config update and the account lookup against real HTTP servers on loopback, which are
 * reached through the friendsvpn.update.url and friendsvpn.account.url system properties.
 * TestHost's constructor points both properties at port 1, so serve must run after the host is
 * built and before the launch that should reach the server. Network calls run on real threads
 * while the main looper runs on virtual time, so the tests mix waitFor, Thread.sleep and idleFor.
 * tearDown stops the connection, the injector and the server.
 */
package isaac.aniceta.coderph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import app.pub.wsmobily.friendsvpn.R;

import com.sun.net.httpserver.HttpServer;

import isaac.aniceta.coderph.util.ConfigDecryptor;
import isaac.aniceta.coderph.util.NetworkUtil;

import java.net.ServerSocket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndAccountTest {
    private final TestHost host = new TestHost();
    private HttpServer server;

    @After
    public void tearDown() {
        host.close();
        if (server != null) server.stop(0);
    }

    private void serve(String property, String path, String body) throws Exception {
        server = StandInServers.http(0, body);
        System.setProperty(property, "http://127.0.0.1:" + server.getAddress().getPort() + path);
    }

    /** The stand-in config with another version and one other server. */
    private static String config(String version) throws Exception {
        // "hidden" is not JSON, so decrypt returns the built-in config. Only its version and
        // server list are replaced, and the networks are kept.
        JSONObject config = new JSONObject(ConfigDecryptor.decrypt("hidden", null));
        config.put("ConfigVersion", version).put("Servers", new JSONArray(
                "[{\"Name\":\"Fresh 3\",\"ServerHost\":\"127.0.0.1\",\"ServerProtocol\":\"TCP\"}]"));
        return config.toString();
    }

    @Test
    public void aNewerConfigIsStoredAndTheAppRestartsWithTheNewLists() throws Exception {
        // This first launch meets the refusing update address, so the app starts on the built-in
        // config before the newer one is served.
        host.launch();
        serve("friendsvpn.update.url", "/config", config("2.0"));
        host.launch();
        // The update runs off the main thread and ends by restarting the app, so the test waits
        // until an activity start is queued and then follows it to the new MainActivity.
        assertTrue(host.waitFor(() -> shadowOf(host.app).peekNextStartedActivity() != null));
        MainActivity main = host.follow();
        assertEquals("Update Successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("Configs Version: 2.0", host.text(R.id.configVersion));
        assertEquals(1, main.serverSpinner.getCount());
        // The server name Fresh 3 becomes the profile name Fresh-3, and the old profiles are
        // dropped, leaving only this one.
        assertEquals("Fresh-3", host.vpn.get_profile_list().get(0).name);
        assertEquals(1, host.vpn.get_profile_list().size());
    }

    @Test
    public void aConfigOfTheSameVersionChangesNothing() throws Exception {
        host.launch();
        serve("friendsvpn.update.url", "/config", config("1.0"));
        MainActivity main = host.launch();
        // Real sleeps let the HTTP request finish on its own thread, while the idles advance the
        // looper so that its result gets handled.
        Thread.sleep(500);
        host.idleFor(2500); // the check two seconds after resume
        Thread.sleep(500);
        host.idleFor(500);
        // With an equal version, no restart is queued and both servers of the config remain.
        assertNull(shadowOf(host.app).peekNextStartedActivity());
        assertEquals(2, main.serverSpinner.getCount());
        assertEquals("1.0", MainApplication.appPrefs.getString("CurrentConfigVersion", ""));
    }

    @Test
    public void theRefusingAccountServerEndsTheConnection() throws Exception {
        // Port 18080 must be free. The peer accepts any CONNECT head and then echoes, so the
        // connection can come up before the refused account check ends it.
        ServerSocket peer = StandInServers.proxyPeer(18080);
        serve("friendsvpn.account.url", "/?u=%s&p=%s&d=%s&m=%s", StandInServers.ACCOUNT_REFUSAL);
        MainActivity main = host.launch();
        main.usernameField.setText("alice");
        main.passwordField.setText("secret");
        assertTrue(host.waitFor(NetworkUtil::isOnline));
        main.startButton.performClick();
        // The stop button appearing shows that the connection started, and the start button
        // returning shows that the refusal ended it.
        assertTrue(host.waitFor(() -> main.stopButton.getVisibility() == View.VISIBLE));
        assertTrue(host.waitFor(() -> main.startButton.getVisibility() == View.VISIBLE));
        assertTrue(ShadowToast.showedToast("This account is invalid or the account is already expired, buy new account and continue to use."));
        peer.close();
    }

    @Test
    public void aMatchingAccountShowsItsExpiryDate() throws Exception {
        MainActivity main = host.launch();
        main.usernameField.setText("alice");
        // This server starts only after the first launch, whose check met port 1; the second
        // launch then fetches the expiry for the username typed in the first one.
        serve("friendsvpn.account.url", "/?u=%s&p=%s&d=%s&m=%s", "{\"expiry\":\"2027-01-31\",\"device_match\":true}");
        host.launch();
        assertTrue(host.waitFor(() -> host.text(R.id.dateExpiry).equals("Expiry Date: 2027-01-31")));
    }
}
