package isaac.aniceta.coderph.util;

import android.content.DialogInterface;

import isaac.aniceta.coderph.MainActivity;

/** The warning dialog's Cancel: closes it without connecting. */
public class WarningCancelListener implements DialogInterface.OnClickListener {
    public WarningCancelListener(MainActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
