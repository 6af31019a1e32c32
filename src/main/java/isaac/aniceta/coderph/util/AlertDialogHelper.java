package isaac.aniceta.coderph.util;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.app.AlertController;

/** Builds an AlertDialog from the AlertParams that the caller fills in. */
public class AlertDialogHelper {
    public static class Builder {
        public final AlertController.AlertParams params;

        public Builder(Context context) {
            params = new AlertController.AlertParams(context);
        }

        public AlertDialog create() {
            return new AlertDialog.Builder(params.mContext)
                    .setTitle(params.mTitle)
                    .setMessage(params.mMessage)
                    .setPositiveButton(params.mPositiveButtonText, params.mPositiveButtonListener)
                    .setNegativeButton(params.mNegativeButtonText, params.mNegativeButtonListener)
                    .setNeutralButton(params.mNeutralButtonText, params.mNeutralButtonListener)
                    .setCancelable(params.mCancelable)
                    .create();
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
