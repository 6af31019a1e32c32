/*
 * Drives MainActivity's flip menu, the network context menu and the back dialog under Robolectric,
 * and each test starts from an app freshly launched through TestHost. The flip menu is opened with
 * btn_menu and gets a second of looper time before its rows lie flat and can be tapped. Context
 * items are reached by building a ContextMenuBuilder against the static networkSpinner and
 * selecting by the string resource id that serves as the item id. Dialogs are always taken as the
 * latest AlertDialog, and host.pump() runs after each click so that posted work and started
 * services are handled before anything is asserted.
 */
package isaac.aniceta.coderph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.pub.wsmobily.friendsvpn.R;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private final TestHost host = new TestHost();
    /**
     * JUnit builds a new instance for each test method, so every test launches the app again
     * through SplashActivity, and TestHost's constructor resets the static connected flag first.
     */
    private final MainActivity main = host.launch();

    /** Opens the flip menu and taps the row with the given title once all rows have flipped open. */
    private void menuRow(String title) {
        main.findViewById(R.id.btn_menu).performClick();
        // The rotationX check below fails unless this second of looper time has let the row finish
        // flipping to flat.
        host.idleFor(1000);
        View row = (View) TestHost.findText(main.getWindow().getDecorView(), title).getParent();
        assertEquals(0f, row.getRotationX(), 0.01f);
        row.performClick();
        host.pump();
    }

    private void contextItem(int id) {
        ContextMenuBuilder menu = new ContextMenuBuilder(main);
        // Building the items for the spinner view lets tests both read their enabled state and
        // select them; findItem matches the string ids used as item ids.
        main.onCreateContextMenu(menu, MainActivity.networkSpinner, null);
        main.onContextItemSelected(menu.findItem(id));
        host.pump();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static EditText field(View root, int index) {
        // The first EditText found depth first marks the form, and its siblings are then picked by
        // position: 0 is the name and 1 is the payload, and a non-EditText child at that index
        // throws ClassCastException.
        ViewGroup form = (ViewGroup) TestHost.find(root, v -> v instanceof EditText).getParent();
        return (EditText) form.getChildAt(index);
    }

    /** Fills in the open tweak dialog and saves it. */
    private void saveTweak(String name, String payload) {
        View root = dialog().getWindow().getDecorView();
        field(root, 0).setText(name);
        field(root, 1).setText(payload);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
    }

    private String network(int position) throws Exception {
        // Spinner items are the network JSONObjects, so the shown name is read from their Name
        // key; getString throws JSONException if that key is missing.
        return ((JSONObject) MainActivity.networkSpinner.getItemAtPosition(position)).getString("Name");
    }

    @Test
    public void aboutRowOpensAboutAndATapOutsideClosesTheMenu() {
        menuRow("About");
        assertNull(TestHost.findText(main.getWindow().getDecorView(), "About"));
        Intent about = shadowOf(host.app).getNextStartedActivity();
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("FriendsVPN\nVersion 1.0", ((TextView) TestHost.findText(activity.getWindow().getDecorView(),
                "FriendsVPN\nVersion 1.0")).getText().toString());

        main.findViewById(R.id.btn_menu).performClick();
        host.idleFor(1000);
        ((View) TestHost.findText(main.getWindow().getDecorView(), "About").getParent().getParent().getParent()).performClick();
        assertNull(TestHost.findText(main.getWindow().getDecorView(), "About"));
    }

    @Test
    public void addEditAndDeleteACustomTweak() throws Exception {
        menuRow("Add Tweaks");
        saveTweak("My Tweak", "CONNECT [host_port] HTTP/1.1[crlf][crlf]");
        // The app starts with three networks, so the saved tweak is appended as the fourth, at
        // index 3.
        assertEquals(4, MainActivity.networkSpinner.getCount());
        assertEquals("My Tweak", network(3));

        MainActivity.networkSpinner.setSelection(3);
        host.pump();
        // Selecting the custom entry writes Custom Tweaks to the Info preference.
        assertEquals("Custom Tweaks", MainApplication.appPrefs.getString("Info", ""));
        contextItem(R.string.edit_tweaks);
        assertEquals("My Tweak", field(dialog().getWindow().getDecorView(), 0).getText().toString());
        saveTweak("Renamed", "GET / HTTP/1.1[crlf][crlf]");
        // Saving an edit replaces the entry at index 3 instead of adding one, so the count stays
        // 4.
        assertEquals("Renamed", network(3));
        assertEquals(4, MainActivity.networkSpinner.getCount());

        contextItem(R.string.delete_tweaks);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        assertEquals(3, MainActivity.networkSpinner.getCount());
    }

    @Test
    public void tweaksAreRefusedWhileConnectedWithoutNameOrForANetworkOfTheConfig() {
        ContextMenuBuilder menu = new ContextMenuBuilder(main);
        main.onCreateContextMenu(menu, MainActivity.networkSpinner, null);
        // On launch one of the three config networks is selected, and for those networks edit and
        // delete are disabled.
        assertFalse(menu.findItem(R.string.edit_tweaks).isEnabled());
        assertFalse(menu.findItem(R.string.delete_tweaks).isEnabled());

        contextItem(R.string.add_new_tweaks);
        // A name made only of a space counts as empty, so the name is trimmed before the check and
        // nothing is added.
        saveTweak(" ", "GET / HTTP/1.1[crlf][crlf]");
        assertEquals("Tweak name is empty!", ShadowToast.getTextOfLatestToast());
        assertEquals(3, MainActivity.networkSpinner.getCount());

        // connected is static, and the next TestHost resets it, so setting it here does not carry
        // into other tests.
        MainActivity.connected = true;
        contextItem(R.string.add_new_tweaks);
        assertEquals("Disconnect the vpn to add tweaks.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearDataMakesTheNextStartAFirstLaunch() {
        main.usernameField.setText("alice");
        // With Network.json already gone, clearing must still leave the files directory empty and
        // the profile list at zero.
        new java.io.File(main.getFilesDir(), "Network.json").delete();
        menuRow("Clear Data");
        assertEquals("Are you sure you want to clear app data?", shadowOf(dialog()).getMessage().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        assertTrue(main.isFinishing());
        assertEquals(0, main.getFilesDir().list().length);
        assertEquals(0, host.vpn.get_profile_list().size());

        TestHost restarted = new TestHost(); // the process ended with the data
        // The relaunch sees first-launch state: no saved username, the three networks and the two
        // profiles that come from the built-in config.
        MainActivity next = restarted.launch();
        assertEquals("", next.usernameField.getText().toString());
        assertEquals(3, MainActivity.networkSpinner.getCount());
        assertEquals(2, restarted.vpn.get_profile_list().size());
    }

    @Test
    public void backAsksToExitMinimizeOrCancel() {
        main.onBackPressed();
        // Every back press shows a new dialog, so each one is fetched again. Neutral only
        // dismisses it, negative sends the app to the home screen, and positive finishes the
        // activity.
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        host.pump();
        assertFalse(dialog().isShowing());

        main.onBackPressed();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.pump();
        assertTrue(shadowOf(host.app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        main.onBackPressed();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        assertTrue(main.isFinishing());
    }
}
