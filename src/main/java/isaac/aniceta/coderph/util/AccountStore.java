package isaac.aniceta.coderph.util;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountStore implements AccountSettings {
    private final SharedPreferences prefs;

    public AccountStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public String getUsername() {
        return prefs.getString("Username", "");
    }

    public String getPassword() {
        return prefs.getString("Password", "");
    }

    /** Stores the server picked at pos of the stored server list, for the pickers and the injector. */
    public void updateServers(int pos, String json) throws JSONException {
        JSONObject server = new JSONArray(json).getJSONObject(pos);
        prefs.edit().putInt("ServerSpin", pos)
                .putString("ServerName", server.getString("Name"))
                .putString("ServerHost", server.getString("ServerHost")).apply();
    }

    /** Stores the network picked at pos of the stored network list, with its payload. */
    public void updateNetworks(int pos, String json) throws JSONException {
        JSONObject network = new JSONArray(json).getJSONObject(pos);
        prefs.edit().putInt("NetworkSpin", pos)
                .putString("NetworkName", network.getString("Name"))
                .putString("Info", network.optString("Info"))
                .putString("Payload", network.optString("Payload")).apply();
    }
}
