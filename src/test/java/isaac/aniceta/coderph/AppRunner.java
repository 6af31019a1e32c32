package isaac.aniceta.coderph;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

import app.pub.wsmobily.friendsvpn.R;

import isaac.aniceta.coderph.util.NetworkUtil;

import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServers;

/**
 * The app's start command (see README): starts the stand-in servers, runs the app in Robolectric from
 * its launcher, optionally types an account and presses Start, then prints the screen and writes
 * target/screen.png. Options: -Duser=NAME -Dpass=WORD -Dconnect=true -Dupdate.config=FILE.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
    @Test
    public void run() throws Exception {
        TestHost host = new TestHost();
        System.clearProperty("friendsvpn.update.url");
        System.clearProperty("friendsvpn.account.url");
        StandInServers.main(new String[0]);
        MainActivity main = host.launch();
        if (System.getProperty("user") != null) {
            main.usernameField.setText(System.getProperty("user"));
            main.passwordField.setText(System.getProperty("pass", ""));
        }
        host.waitFor(NetworkUtil::isOnline);
        if (host.waitFor(() -> shadowOf(host.app).peekNextStartedActivity() != null)) main = host.follow();
        if (Boolean.getBoolean("connect")) {
            main.startButton.performClick();
            MainActivity shown = main;
            host.waitFor(() -> shown.stopButton.getVisibility() == View.VISIBLE);
            for (int i = 0; i < 3; i++) {
                Thread.sleep(1000);
                host.idleFor(1000);
            }
        }
        System.out.println("== screen ==");
        System.out.println(host.text(R.id.configVersion) + "  " + host.text(R.id.dateExpiry));
        System.out.println("Username: " + main.usernameField.getText() + "  Password: " + main.passwordField.getText().toString().replaceAll(".", "*"));
        System.out.println("Servers: " + entries(main.serverSpinner));
        System.out.println("Networks: " + entries(MainActivity.networkSpinner));
        System.out.println((main.startButton.getVisibility() == View.VISIBLE ? "[START]" : "[STOP]") + "  status: " + host.text(R.id.status));
        System.out.println("duration " + host.text(R.id.duration) + "  in " + host.text(R.id.bytes_in) + "  out " + host.text(R.id.bytes_out));
        for (Toast toast : shadowOf(host.app).getShownToasts()) System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/screen.png");
        host.close();
    }

    private static String entries(Spinner spinner) throws Exception {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++) {
            list.append(i == spinner.getSelectedItemPosition() ? " *" : "  ")
                    .append(((JSONObject) spinner.getItemAtPosition(i)).getString("Name"));
        }
        return list.toString();
    }
}
