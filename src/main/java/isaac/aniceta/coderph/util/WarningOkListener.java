package isaac.aniceta.coderph.util;

import android.content.DialogInterface;

import isaac.aniceta.coderph.MainActivity;

/** The warning dialog's Ok: goes on to the VPN permission request and the connection. */
public class WarningOkListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    public WarningOkListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.requestVpnPermission();
    }
}
