package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.zennodor.BuildConfig;

import server.TaxiServer;

/**
 * The host's part under Robolectric, which stands in for the phone here: the replacement server on
 * this machine, its certificate as the app's signing certificate (the socket trusts only that) and
 * as a trusted HTTPS certificate, the permission prompts answered as the user would, and a main
 * looper that runs while the app's background work completes.
 */
public final class Device {

    /** This device's ANDROID_ID. */
    public static final String DEVICE_ID = "5f1c2b7a9d3e4f60";

    private Device() {
    }

    /** Starts the server on the build's ports (once per JVM). */
    public static TaxiServer server() throws Exception {
        return TaxiServer.start(BuildConfig.HTTPS_PORT, BuildConfig.SOCKET_PORT);
    }

    /** What installing the app signed with the server's certificate and granting it does. */
    public static Application install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        started.clear();
        task.clear();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(TaxiServer.certificateBytes())};
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.ACCESS_NETWORK_STATE);
        // The phone's clock shows the time of day (framework code, e.g. DateUtils.isToday, reads
        // it from SystemClock here, which starts near 0).
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // A new process: AppCompat's night mode and its list of live screens start afresh (the
        // previous test's screens are never destroyed, and a night mode change would recreate them).
        Field mode = AppCompatDelegate.class.getDeclaredField("sDefaultNightMode");
        mode.setAccessible(true);
        mode.setInt(null, AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
        Field screens = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        screens.setAccessible(true);
        ((Collection<?>) screens.get(null)).clear();
        return app;
    }

    /** The server's certificate among the device's trusted ones for HTTPS. */
    static void trustServerCertificate() throws Exception {
        File store = File.createTempFile("device-trust", ".p12");
        store.deleteOnExit();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setCertificateEntry("server", TaxiServer.certificate());
        try (OutputStream out = new FileOutputStream(store)) {
            keyStore.store(out, TaxiServer.KEYSTORE_PASSWORD.toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", TaxiServer.KEYSTORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /**
     * Runs the main looper (its clock too) and the services the app starts, until the condition
     * holds; false after timeoutMs of real time.
     */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (true) {
            looper.idleFor(Duration.ofMillis(50));
            runServices();
            endFinished();
            unbindLeaked();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /**
     * Waits until the activity opens another one, then creates that one as the system would and
     * follows it in turn; gives the last activity once nothing new opens within quietMs.
     */
    public static Activity follow(Activity activity, long quietMs) {
        Activity next;
        while ((next = next(quietMs)) != null) activity = next;
        return activity;
    }

    /** Follows the screens the app opens until one of the given class shows; fails after timeoutMs. */
    public static <T extends Activity> T reach(Activity activity, Class<T> screen, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!screen.isInstance(activity)) {
            activity = next(end - System.currentTimeMillis());
            if (activity == null) throw new AssertionError("the app did not open " + screen.getSimpleName());
        }
        return screen.cast(activity);
    }

    /** The next screen the app opens within timeoutMs, created as the system would; null if none. */
    public static Activity next(long timeoutMs) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (runUntil(() -> app.peekNextStartedActivity() != null, Math.max(timeoutMs, 0))) {
            Intent intent = app.getNextStartedActivity();
            try {
                return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            } catch (ClassNotFoundException | NullPointerException e) {
                // another app's screen (settings, maps, dialer): nothing to create here
            }
        }
        return null;
    }

    /** The app's screens in their task, bottom to top. */
    private static final List<ActivityController<? extends Activity>> task = new ArrayList<>();

    /**
     * What the system does with a screen the app (or the launcher) starts: it opens on top, and the
     * one under it stops; with FLAG_ACTIVITY_SINGLE_TOP the screen of that class already on top gets
     * the intent instead.
     */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<? extends Activity> top = task.isEmpty() ? null : task.get(task.size() - 1);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && top != null && screen.isInstance(top.get()) && !top.get().isFinishing()) {
            top.newIntent(intent);
            return screen.cast(top.get());
        }
        if (top != null && stage(top) == Stage.RESUMED) top.pause();
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        if (top != null && stage(top) == Stage.PAUSED) top.stop();
        task.add(controller);
        return controller.get();
    }

    /** What finishAffinity does beside finishing the screen: the app's screens under it finish too. */
    static void finishUnder(Activity screen) {
        List<Activity> screens = screens();
        for (Activity under : screens.subList(0, Math.max(screens.indexOf(screen), 0))) under.finish();
    }

    /** The app's screens in their task, bottom to top. */
    public static List<Activity> screens() {
        List<Activity> screens = new ArrayList<>();
        for (ActivityController<? extends Activity> controller : task) screens.add(controller.get());
        return screens;
    }

    /**
     * What the system does with finished screens: destroys them, the one on top once the app's screen
     * it opens shows; the screen then on top starts again.
     */
    private static void endFinished() {
        boolean pending = screenStarting();
        for (int i = task.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = task.get(i);
            if (!controller.get().isFinishing() || i == task.size() - 1 && pending) continue;
            if (stage(controller) == Stage.RESUMED) controller.pause();
            if (stage(controller) == Stage.PAUSED) controller.stop();
            task.remove(i).destroy();
            if (i == task.size() && i > 0 && !pending && !task.get(i - 1).get().isFinishing() && stage(task.get(i - 1)) == Stage.STOPPED) {
                task.get(i - 1).restart().resume();
            }
        }
    }

    /**
     * What the system does with the service connections a destroyed screen did not unbind (it
     * logs them as leaked): unbinds them, so that the service can end.
     */
    private static void unbindLeaked() {
        Application app = RuntimeEnvironment.getApplication();
        for (ServiceConnection connection : new ArrayList<>(shadowOf(app).getBoundServiceConnections())) {
            for (Field outer : connection.getClass().getDeclaredFields()) {
                if (!outer.getName().startsWith("this$")) continue;
                try {
                    outer.setAccessible(true);
                    Object owner = outer.get(connection);
                    if (owner instanceof Activity && ((Activity) owner).isDestroyed()) app.unbindService(connection);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Whether the app has started one of its screens that has not opened yet. */
    private static boolean screenStarting() {
        try {
            Object instrumentation = shadowOf(InstrumentationRegistry.getInstrumentation());
            Field started = instrumentation.getClass().getDeclaredField("startedActivities");
            started.setAccessible(true);
            return ((List<?>) started.get(instrumentation)).stream().anyMatch(intent -> ((Intent) intent).getComponent() != null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Stage stage(ActivityController<? extends Activity> screen) {
        return ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(screen.get());
    }

    private static final Map<ComponentName, ServiceConnection> started = new HashMap<>();
    private static int startId;

    /**
     * What the system does with a started service: creates it (it is also what the app binds, so
     * Robolectric's real binding gives the same instance), calls onStartCommand, keeps it alive
     * while it is started even when the app unbinds, and lets it go on stopService or stopSelf.
     */
    public static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        for (Intent intent; (intent = shadow.getNextStartedService()) != null; ) {
            ComponentName name = intent.getComponent();
            if (!started.containsKey(name)) {
                ServiceConnection keep = new ServiceConnection() {
                    public void onServiceConnected(ComponentName n, IBinder binder) { }
                    public void onServiceDisconnected(ComponentName n) { }
                };
                app.bindService(intent, keep, Context.BIND_AUTO_CREATE);
                started.put(name, keep);
            }
            Service service = service(name);
            if (service != null) service.onStartCommand(intent, 0, ++startId);
        }
        for (Intent intent; (intent = shadow.getNextStoppedService()) != null; ) stop(intent.getComponent());
        for (ComponentName name : new ArrayList<>(started.keySet())) {
            Service service = service(name);
            if (service == null || shadowOf(service).isStoppedBySelf()) stop(name);
        }
    }

    /**
     * What the end of the app's process does to the services it started: they go, and their
     * sockets and threads with them, so nothing of one test's app reaches into the next. The
     * requests still on their way end here too, not in the next test's app.
     */
    public static void killServices() {
        for (ComponentName name : new ArrayList<>(started.keySet())) {
            Service service = service(name);
            if (service != null) service.onDestroy();
        }
        started.clear();
        runUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().startsWith("RxNewThreadScheduler")), 5000);
    }

    private static void stop(ComponentName name) {
        ServiceConnection keep = started.remove(name);
        if (keep != null) RuntimeEnvironment.getApplication().unbindService(keep);
    }

    /** The running instance of one of the app's services, or null. */
    public static Service service(ComponentName name) {
        try {
            Object instrumentation = shadowOf(InstrumentationRegistry.getInstrumentation());
            Field bound = instrumentation.getClass().getDeclaredField("realBoundServices");
            bound.setAccessible(true);
            Field records = bound.getType().getDeclaredField("records");
            records.setAccessible(true);
            Object record = ((Map<?, ?>) records.get(bound.get(instrumentation))).get(name);
            if (record == null) return null;
            Field service = record.getClass().getDeclaredField("service");
            service.setAccessible(true);
            return (Service) service.get(record);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the user does on the system's permission prompt: allows or denies all the activity last asked for. */
    public static void answerPermissions(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Satellites in view, each used in the fix: more than a GPS fix needs. */
    private static final int SATELLITES = 8;

    /** What the phone's GPS does when it has a fix here: see {@link #gpsFix(Location)}. */
    public static Location gpsFix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        gpsFix(location);
        return location;
    }

    /**
     * What the phone's GPS does when it has a fix: the GNSS status of the satellites used in it,
     * then the position from the GPS provider, delivered to the app's listeners on the main
     * looper. As on a phone, a fix sooner than the interval or nearer than the distance the app
     * asked for is held back (advance the clock between fixes, e.g. with runUntil).
     */
    public static void gpsFix(Location location) {
        runServices();
        if (location.getElapsedRealtimeNanos() == 0) location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        GnssStatus.Builder status = new GnssStatus.Builder();
        for (int i = 1; i <= SATELLITES; i++) {
            status.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 40, 45, i * 40, true, true, true, false, 0, false, 0);
        }
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).simulateGnssStatus(status.build());
        shadowOf(gps).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts that show on the activity's window, top to bottom. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) texts.add(text.toString());
            CharSequence hint = ((TextView) view).getHint();
            if ((text == null || text.length() == 0) && hint != null) texts.add("[" + hint + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Draws the activity's window into a PNG file (needs Robolectric's native graphics). */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
