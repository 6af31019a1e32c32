package isaac.aniceta.coderph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import app.pub.wsmobily.friendsvpn.R;

import isaac.aniceta.coderph.util.JsonFileStore;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final TestHost host = new TestHost();

    @Test
    public void firstLaunchStoresTheConfigAndAddsOneProfilePerServer() throws Exception {
        MainActivity main = host.launch();
        assertEquals("Configs Version: 1.0", host.text(R.id.configVersion));
        assertTrue(new File(main.getFilesDir(), "Local-1.ovpn").exists());
        assertTrue(new File(main.getFilesDir(), "VIP-Local-2.ovpn").exists());
        assertEquals(2, host.vpn.get_profile_list().size());
        assertEquals("http-proxy 127.0.0.1 18989", MainApplication.appPrefs.getString("OpenVpnAddLine", ""));

        // a second start keeps what is stored instead of taking the built-in config again
        new JsonFileStore(main, "Network").write("[{\"Name\":\"Kept\",\"Payload\":\"\"}]");
        host.launch();
        assertEquals("Kept", ((JSONObject) MainActivity.networkSpinner.getItemAtPosition(0)).getString("Name"));
    }

    @Test
    public void pickersListTheStoredEntriesAndKeepThePick() throws Exception {
        MainActivity main = host.launch();
        assertEquals(2, main.serverSpinner.getCount());
        assertEquals(3, MainActivity.networkSpinner.getCount());
        main.serverSpinner.setSelection(1);
        MainActivity.networkSpinner.setSelection(2);
        host.pump();
        assertEquals("[VIP] Local 2", MainApplication.appPrefs.getString("ServerName", ""));
        assertEquals("TM Facebook", MainApplication.appPrefs.getString("NetworkName", ""));
        assertEquals("TM: social promo", MainApplication.appPrefs.getString("Info", ""));

        main = host.launch();
        assertEquals(1, main.serverSpinner.getSelectedItemPosition());
        assertEquals(2, MainActivity.networkSpinner.getSelectedItemPosition());
    }

    @Test
    public void accountFieldsAreStoredShownAgainAndCleared() {
        MainActivity main = host.launch();
        main.usernameField.setText("alice");
        main.passwordField.setText("secret");
        main = host.launch();
        assertEquals("alice", main.usernameField.getText().toString());
        assertEquals("secret", main.passwordField.getText().toString());

        TestHost.findText(main.getWindow().getDecorView(), "Clear").performClick();
        assertEquals("", main.usernameField.getText().toString());
        assertFalse(MainApplication.appPrefs.getString("Password", "x").length() > 0);
    }
}
