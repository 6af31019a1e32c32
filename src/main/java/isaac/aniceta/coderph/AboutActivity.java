package isaac.aniceta.coderph;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import app.pub.wsmobily.friendsvpn.R;

public class AboutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }
        TextView about = new TextView(this);
        about.setText(getString(R.string.app_name) + "\nVersion " + version);
        about.setGravity(Gravity.CENTER);
        setContentView(about);
    }
}
