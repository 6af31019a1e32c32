package isaac.aniceta.coderph.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.pub.wsmobily.friendsvpn.R;

import isaac.aniceta.coderph.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/** Adds (mode 0) or edits (mode 1, the entry at position) a custom tweak of the stored networks. */
public class TweakDialog {
    public final AlertDialog dialog;

    public TweakDialog(MainActivity activity, final int position, final int mode) throws Exception {
        final JsonFileStore store = new JsonFileStore(activity, "Network");
        final JSONArray networks = new JSONArray(store.read());
        final EditText name = new EditText(activity);
        name.setHint("Name");
        final EditText payload = new EditText(activity);
        payload.setHint("Payload, e.g. CONNECT [host_port] HTTP/1.1[crlf][crlf]");
        if (mode == 1) {
            JSONObject network = networks.getJSONObject(position);
            name.setText(network.optString("Name"));
            payload.setText(network.optString("Payload"));
        }
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(name);
        form.addView(payload);
        dialog = new AlertDialog.Builder(activity)
                .setTitle(mode == 0 ? R.string.add_new_tweaks : R.string.edit_tweaks)
                .setView(form)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (name.getText().toString().trim().isEmpty()) {
                            MainActivity.showToast("Tweak name is empty!");
                            return;
                        }
                        try {
                            JSONObject tweak = new JSONObject()
                                    .put("Name", name.getText().toString().trim())
                                    .put("Payload", payload.getText().toString())
                                    .put("Info", "Custom Tweaks");
                            networks.put(mode == 0 ? networks.length() : position, tweak);
                            store.write(networks.toString());
                            MainActivity.reloadNetworkList();
                        } catch (Exception e) {
                            MainActivity.showToast(e.getMessage());
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }
}
