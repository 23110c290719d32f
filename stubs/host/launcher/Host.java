// Stands in for Android, the host that runs the app, for the start and the tests: it starts the
// app's server stand-in and points the app at it, puts the billing store stand-in behind Play's
// bind intent, and launches the manifest's launcher entry. Runs under Robolectric.
package launcher;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.android.vending.billing.StoreStandIn;
import com.network.ApiManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

public final class Host {
    private Host() {
    }

    /** Starts the server stand-in on a free loopback port and points the app's base URL at it. */
    public static StubServer startServer() throws IOException {
        StubServer server = StubServer.start(new File("stubs/server"), 0);
        ApiManager.BASE_URL = server.url();
        return server;
    }

    /** Binding Play's billing service reaches the store stand-in. */
    public static void installStore() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", StoreStandIn.class.getName()), new StoreStandIn());
    }

    /**
     * Starts the activity behind the launcher entry, as the home screen does, and shows it. An
     * installed app carries its signing certificate; here a development one.
     */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> launch() throws ClassNotFoundException {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg)
                .signatures = new Signature[]{new Signature("development certificate".getBytes())};
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        ActivityInfo entry = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0).get(0).activityInfo;
        String target = entry.targetActivity != null ? entry.targetActivity : entry.name;
        intent.setComponent(new ComponentName(pkg, entry.name)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Class<Activity> activity = (Class<Activity>) Class.forName(target);
        return Robolectric.buildActivity(activity, intent).setup();
    }

    /** Runs the app's services started so far, each on its own intent, as Android does. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws ClassNotFoundException {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (intent.getComponent() == null) continue; // another app's service
            Class<Service> service = (Class<Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
    }

    /** Runs the main looper, in steps of 20 ms, until the condition holds or the time is up. */
    public static boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** Starts the activity an explicit intent names (e.g. a tapped notification's), as Android does. */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> start(Intent intent) throws ClassNotFoundException {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg)
                .signatures = new Signature[]{new Signature("development certificate".getBytes())};
        Class<Activity> activity = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).setup();
    }
}
