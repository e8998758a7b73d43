package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonElement;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.zennodor.R;
import org.zennodor.android.activity.RootActivity;

import server.TaxiServer;

/**
 * Starts the app as its users would, with Robolectric as the host: the replacement server, then the
 * launcher activity through the real Application, following each screen the app opens, and reports
 * the screen it reached (activity, visible texts, dialog, toast) with a screenshot under target/.
 * Arguments: [--no-server] [--login USERNAME PASSWORD] (types them into the login screen and submits)
 * [--gps LAT LNG] (the phone's GPS gets a fix there).
 */
@RunWith(DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    public static void main(String[] args) {
        System.setProperty("start.args", String.join(" ", args)); // read inside Robolectric's class loader
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        String[] args = System.getProperty("start.args", "").split(" ");
        List<String> options = Arrays.asList(args);
        if (!options.contains("--no-server")) Device.server();
        Device.install();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), RootActivity.class.getName());
        Activity screen = Device.follow(Device.open(RootActivity.class, launch), 15000);
        int login = options.indexOf("--login");
        if (login >= 0 && screen.findViewById(R.id.editUsername) != null) {
            ((EditText) screen.findViewById(R.id.editUsername)).setText(args[login + 1]);
            ((EditText) screen.findViewById(R.id.editPassword)).setText(args[login + 2]);
            screen.findViewById(R.id.btnSubmit).performClick();
            screen = Device.follow(screen, 15000);
        }
        int gps = options.indexOf("--gps");
        if (gps >= 0) {
            Device.gpsFix(Double.parseDouble(args[gps + 1]), Double.parseDouble(args[gps + 2]));
            screen = Device.follow(screen, 5000); // the app sends it on, the server answers, a night fix reloads the screen
        }
        report(screen);
        TaxiServer.stop();
    }

    private static void report(Activity screen) throws Exception {
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Texts: " + Device.texts(screen));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            System.out.println("Dialog: " + Device.texts(dialog.getWindow().getDecorView()));
        if (ShadowToast.getLatestToast() != null) System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(notifications).getAllNotifications())
            System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        TaxiServer server = TaxiServer.get();
        if (server != null) for (JsonElement id : server.state().getAsJsonArray("online"))
            System.out.println("Server: driver " + id + " online, GPS fixes received " + server.gpsFixes(id.getAsInt()));
        File file = new File("target/screen-" + screen.getClass().getSimpleName() + ".png");
        Device.screenshot(screen, file);
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
