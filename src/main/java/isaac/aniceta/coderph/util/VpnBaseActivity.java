package isaac.aniceta.coderph.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;

import isaac.aniceta.coderph.service.InjectorService;
import isaac.aniceta.coderph.service.IsaacVPNService;

import net.openvpn.openvpn.PrefUtil;

/** A screen bound to IsaacVPNService: the service calls, and the events and log lines it hands on. */
public abstract class VpnBaseActivity extends Activity implements IsaacVPNService.EventReceiver {
    public interface PkiAliasCallback {
        void onAliasResolved(String alias);
    }

    private IsaacVPNService boundService;
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            boundService = ((IsaacVPNService.LocalBinder) binder).getService();
            boundService.client_attach(VpnBaseActivity.this);
            post_bind();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            boundService = null;
        }
    };

    public void doBindService() {
        bindService(new Intent(this, IsaacVPNService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void doUnbindService() {
        if (boundService != null) {
            boundService.client_detach(this);
            unbindService(connection);
            boundService = null;
        }
    }

    /** Called once the service is bound. */
    public void post_bind() {
    }

    @Override
    public void event(IsaacVPNService.VpnEvent ev) {
    }

    @Override
    public void log(IsaacVPNService.LogEntry le) {
    }

    public boolean is_active() {
        return boundService != null && boundService.is_active();
    }

    public IsaacVPNService.ProfileList profile_list() {
        return boundService == null ? null : boundService.get_profile_list();
    }

    public IsaacVPNService.VpnProfile current_profile() {
        return boundService == null ? null : boundService.get_current_profile();
    }

    public IsaacVPNService.VpnEvent get_last_event() {
        return boundService == null ? null : boundService.get_last_event();
    }

    public IsaacVPNService.VpnEvent get_last_event_prof_manage() {
        return boundService == null ? null : boundService.get_last_event_prof_manage();
    }

    public IsaacVPNService.ConnectionStats get_connection_stats() {
        return boundService == null ? new IsaacVPNService.ConnectionStats() : boundService.get_connection_stats();
    }

    public void gen_ui_reset_event(boolean excludeSelf) {
        if (boundService != null) boundService.gen_ui_reset_event(excludeSelf, this);
    }

    public void submitConnectIntent(String profile, String server, String proto, String ipv6, String timeout,
                                    String dns, String username, String password, boolean cachePassword,
                                    String pkPassword, String response, String epkiAlias, String compressionMode,
                                    String proxyName, String proxyUsername, String proxyPassword,
                                    boolean proxyAllowCredsDialog, String guiVersion) {
        String p = IsaacVPNService.PREFIX;
        startService(new Intent(this, IsaacVPNService.class).setAction(IsaacVPNService.ACTION_CONNECT)
                .putExtra(p + "PROFILE", profile).putExtra(p + "SERVER", server).putExtra(p + "PROTO", proto)
                .putExtra(p + "IPv6", ipv6).putExtra(p + "TIMEOUT", timeout).putExtra(p + "DNS", dns)
                .putExtra(p + "USERNAME", username).putExtra(p + "PASSWORD", password)
                .putExtra(p + "CACHE_PASSWORD", cachePassword).putExtra(p + "PK_PASSWORD", pkPassword)
                .putExtra(p + "RESPONSE", response).putExtra(p + "EPKI_ALIAS", epkiAlias)
                .putExtra(p + "COMPRESSION_MODE", compressionMode).putExtra(p + "PROXY_NAME", proxyName)
                .putExtra(p + "PROXY_USERNAME", proxyUsername).putExtra(p + "PROXY_PASSWORD", proxyPassword)
                .putExtra(p + "PROXY_ALLOW_CREDS_DIALOG", proxyAllowCredsDialog).putExtra(p + "GUI_VERSION", guiVersion));
    }

    public void submitDisconnectIntent(boolean stopService) {
        startService(new Intent(this, IsaacVPNService.class).setAction(IsaacVPNService.ACTION_DISCONNECT)
                .putExtra(IsaacVPNService.PREFIX + "STOP", stopService));
    }

    public void submitDeleteProfileIntent(String name) {
        startService(new Intent(this, IsaacVPNService.class).setAction(IsaacVPNService.ACTION_DELETE_PROFILE)
                .putExtra(IsaacVPNService.PREFIX + "PROFILE", name));
    }

    /** The profiles carry their keys inline (ConfigCertOvpn) and use no external PKI key, so there is no alias to pick. */
    public void resolveExternalPkiAlias(IsaacVPNService.VpnProfile profile, PkiAliasCallback callback) {
        callback.onAliasResolved(null);
    }

    /** Stops the payload injector. */
    public void stopThread() {
        stopService(new Intent(this, InjectorService.class));
    }

    public void ok_dialog(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
    }

    public String resString(int id) {
        return getString(id);
    }

    public String render_duration(long seconds) {
        return String.format("%02dh:%02dm:%02ds", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public String get_gui_version(String name) {
        try {
            return name + " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return name;
        }
    }

    public void init_default_preferences(PrefUtil prefs) {
        String[][] defaults = {{"vpn_proto", "adaptive"}, {"ipv6", "default"}, {"conn_timeout", "30"},
                {"compression_mode", "yes"}};
        for (String[] pref : defaults) {
            if (prefs.get_string(pref[0]) == null) prefs.set_string(pref[0], pref[1]);
        }
    }
}
