package isaac.aniceta.coderph;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import isaac.aniceta.coderph.service.InjectorService;
import isaac.aniceta.coderph.service.IsaacVPNService;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the OS for the app under Robolectric: creates IsaacVPNService and hands its binder to
 * bindService, delivers each started or stopped service intent, and starts the activities that the
 * app asks for.
 */
public class TestHost {
    public final Application app = RuntimeEnvironment.getApplication();
    private final ServiceController<IsaacVPNService> vpnController = Robolectric.buildService(IsaacVPNService.class);
    public final IsaacVPNService vpn = vpnController.get();
    private boolean vpnCreated;
    public InjectorService injector;
    public MainActivity main;

    public TestHost() {
        MainActivity.connected = false;
        System.setProperty("friendsvpn.update.url", "http://127.0.0.1:1/");
        System.setProperty("friendsvpn.account.url", "http://127.0.0.1:1/%s%s%s%s");
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, IsaacVPNService.class), vpn.onBind(new Intent()));
    }

    /** Starts the app from its launcher, SplashActivity, through to MainActivity. */
    public MainActivity launch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleFor(1500);
        return follow();
    }

    /** Builds the activities that the app started, as the OS would, up to the next MainActivity. */
    public MainActivity follow() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            String name = String.valueOf(next.getComponent());
            if (name.contains(SplashActivity.class.getName())) {
                Robolectric.buildActivity(SplashActivity.class, next).setup();
                idleFor(1500);
            } else if (name.contains(MainActivity.class.getName())) {
                return open(next);
            }
        }
        return main;
    }

    /** Opens MainActivity; the service it binds is created, as on a device, after the first onCreate. */
    public MainActivity open(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).create();
        if (!vpnCreated) {
            vpnController.create();
            vpnCreated = true;
        }
        main = controller.start().postCreate(null).resume().visible().get();
        pump();
        return main;
    }

    /** Runs what is due on the main thread, grants the VPN permission and delivers the service intents. */
    public void pump() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = main == null ? null : shadowOf(main).getNextStartedActivityForResult();
        if (request != null && request.requestCode == 1) {
            shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(InjectorService.class.getName())) {
                if (injector == null) injector = Robolectric.buildService(InjectorService.class).create().get();
                injector.onStartCommand(intent, 0, 1);
            } else {
                vpn.onStartCommand(intent, 0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            if (injector != null && intent.getComponent().getClassName().equals(InjectorService.class.getName())) {
                injector.onDestroy();
                injector = null;
            }
        }
    }

    public void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        pump();
    }

    /** Pumps until the condition holds, for at most 10 s of real time. */
    public boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idleFor(20);
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    public String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The view under root that shows the given text, or null. */
    public static View findText(View root, String text) {
        return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** The first view under root, depth first, that passes the test, or null. */
    public static View find(View root, Predicate<View> test) {
        if (test.test(root)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), test);
            if (found != null) return found;
        }
        return null;
    }

    /** Stops the connection and the injector that a test left running. */
    public void close() {
        vpn.onStartCommand(new Intent(IsaacVPNService.ACTION_DISCONNECT), 0, 1);
        if (injector != null) injector.onDestroy();
    }
}
