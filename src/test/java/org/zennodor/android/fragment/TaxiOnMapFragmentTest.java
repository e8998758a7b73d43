/*
 * Robolectric tests of the main screen's map fragment for driver2 with car 3. They cover map
 * contents after a GPS fix, the tile overlay after a stop-start cycle, the panel's server figures,
 * break on and off, and the car-type sheet. Every test first calls open, which signs in, launches
 * MainActivity, finds the fragment by its enum tag, and waits until both its map and service are
 * set. Views are then read through view and server state through the fake server. car reads the
 * server's car record, and minivan finds the check box inside the CarTypes sheet.
 */
package org.zennodor.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.zennodor.DeviceTest;
import org.zennodor.R;
import org.zennodor.android.activity.MainActivity;
import org.zennodor.android.activity.MoreActivity;
import org.zennodor.constants.EnumConstants;
import org.zennodor.http.answer.socketproxy.BreakAnswer;

import host.Device;

public class TaxiOnMapFragmentTest extends DeviceTest {
    private MainActivity main;
    /**
     * Set by open; it is the same fragment instance across the news round trip, even while its
     * view is destroyed.
     */
    private TaxiOnMapFragment screen;

    /** driver2 (car 3) on the main screen with the service bound and the map ready. */
    private void open() {
        signIn("driver2", "pass2", 3);
        main = launch(MainActivity.class);
        // The fragment is added under the FRAGMENT enum's name, so the tag lookup finds it without
        // a view id.
        screen = (TaxiOnMapFragment) main.getSupportFragmentManager().findFragmentByTag(EnumConstants.FRAGMENT.TAXI_ON_MAP.name());
        // Both the map and the bound service arrive asynchronously, and later steps need both, so
        // the wait allows 20 s.
        assertTrue(Device.runUntil(() -> screen.map != null && screen.getService() != null, 20000));
    }

    private View view(int id) {
        // requireView throws once the fragment's view is gone, so this helper only works while the
        // map fragment is shown.
        return screen.requireView().findViewById(id);
    }

    @Test
    public void mapCentresOnDriverWithOtherTaxisAndHeatMap() {
        open();
        Device.gpsFix(54.6872, 25.2797);
        // One marker (the other taxi) and a non-empty overlay list show that both server answers
        // arrived; 30 s covers both requests.
        assertTrue(Device.runUntil(() -> screen.map.getMarkers().size() == 1 && !screen.map.getTileOverlays().isEmpty(), 30000));
        assertEquals(new LatLng(54.6872, 25.2797), screen.map.getCameraPosition().target);
        assertEquals(54.6872, screen.map.getMyLocation().getLatitude(), 0);
        Circle search = screen.map.getCircles().get(0);
        assertEquals(new LatLng(54.6872, 25.2797), search.getCenter());
        // The circle API measures the radius in metres, so the search circle is 10 km around the
        // fix.
        assertEquals(10000, search.getRadius(), 0);
        // driver3, seeded near the driver heading south
        Marker taxi = screen.map.getMarkers().get(0);
        assertEquals(new LatLng(54.681, 25.288), taxi.getPosition());
        assertEquals(180, taxi.getRotation(), 0);
        assertTrue(screen.map.getTileOverlays().get(0).isVisible());
    }

    @Test
    public void heatMapReturnsAfterStopAndStart() {
        open();
        Device.gpsFix(54.6872, 25.2797);
        assertTrue(Device.runUntil(() -> !screen.map.getTileOverlays().isEmpty(), 30000));
        // The activity is walked through pause, stop, restart, start and resume, the order Android
        // uses when returning to a screen. The map may be recreated meanwhile, so the wait checks
        // map for null again.
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(main);
        system.callActivityOnStop(main);
        system.callActivityOnRestart(main);
        system.callActivityOnStart(main);
        system.callActivityOnResume(main);
        assertTrue(Device.runUntil(() -> screen.map != null && !screen.map.getTileOverlays().isEmpty(), 20000));
    }

    @Test
    public void panelShowsServerFiguresAndOpensFinances() {
        open();
        // The panel figures come from the server's answer, so they are polled for up to 20 s.
        assertTrue(Device.runUntil(() -> Device.texts(main).containsAll(java.util.List.of("12.30 €", "100 %", "4.5")), 20000));
        // the seeded news are unread
        NavigationView drawer = main.findViewById(R.id.menuFrame);
        assertTrue(Device.runUntil(() -> drawer.getMenu().findItem(R.id.menuNews).isChecked(), 20000));

        view(R.id.layoutActivity).performClick();
        // The panel click starts MoreActivity directly. The intent carries the fragment enum and
        // the page name that the finances screen opens on.
        Intent finances = shadowOf(app).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), finances.getComponent().getClassName());
        assertEquals(EnumConstants.FRAGMENT.FINANCES, finances.getSerializableExtra("fragment"));
        assertEquals("FINANCES_ACTIVITY", finances.getStringExtra("viewPagerPage"));
    }

    @Test
    public void breakOnAndOffAndRefusalWithDelay() {
        open();
        view(R.id.btnStopWork).performClick();
        assertTrue(Device.runUntil(() -> view(R.id.btnStartWork).getVisibility() == View.VISIBLE, 20000));
        // The buttons swap: while on break only start work is visible, and stop work is INVISIBLE.
        assertEquals(View.INVISIBLE, view(R.id.btnStopWork).getVisibility());
        assertTrue(server.driver(2).get("onBreak").getAsBoolean());

        view(R.id.btnStartWork).performClick();
        assertTrue(Device.runUntil(() -> view(R.id.btnStopWork).getVisibility() == View.VISIBLE, 20000));
        assertFalse(server.driver(2).get("onBreak").getAsBoolean());

        // The server refuses driver 2's next break with a delay in milliseconds. 90 500 ms is
        // shown as 01:30, with the half second dropped.
        server.setBreakRefusal(2, 90_500);
        view(R.id.btnStopWork).performClick();
        assertTrue(Device.runUntil(() -> ShadowToast.getLatestToast() != null, 20000));
        assertEquals("A break is not available now. Try again in 01:30 min.", ShadowToast.getTextOfLatestToast());
        // A refused break leaves the driver working, so the stop button stays visible.
        assertEquals(View.VISIBLE, view(R.id.btnStopWork).getVisibility());

        // a refusal (12) that comes without data still completes, as 0
        int[] completed = {-1};
        // BreakAnswer is built by hand and fed a parsed answer directly; the callback records the
        // status it reports, starting from -1 so any call shows.
        BreakAnswer refusal = new BreakAnswer(main, status -> completed[0] = status);
        refusal.onSuccess(refusal.parser("{\"event\":\"Break\",\"status\":12}"));
        assertEquals(0, completed[0]);
    }

    @Test
    public void breakWorksAgainAfterNewsOpenedByItsNotificationIsLeft() {
        open();
        assertTrue(Device.runUntil(() -> screen.isResumed(), 10000));
        // The flags make Android reuse the running MainActivity rather than stack a new one. The
        // extra switches it to the news fragment by ordinal, which destroys the map fragment's
        // view.
        Device.open(MainActivity.class, new Intent(app, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("current_fragment", EnumConstants.FRAGMENT.NEWS.ordinal()));
        assertTrue(Device.runUntil(() -> screen.getView() == null, 10000));
        // Back from news must restore the map fragment; the test then checks that the break button
        // on the restored view still reaches the server.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(Device.runUntil(() -> screen.isResumed() && view(R.id.btnStopWork).isShown(), 10000));
        view(R.id.btnStopWork).performClick();
        assertTrue(Device.runUntil(() -> server.driver(2).get("onBreak").getAsBoolean(), 20000));
    }

    @Test
    public void carTypeTogglesAndRefusalRollsBack() {
        open();
        // The car-type button sits inside the panel that More opens, so that panel must show
        // first.
        view(R.id.btnMore).performClick();
        assertTrue(Device.runUntil(() -> view(R.id.btnCarType).isShown(), 5000));
        view(R.id.btnCarType).performClick();
        // The sheet and its rows appear asynchronously; minivan returns null until the Minivan row
        // is bound.
        assertTrue(Device.runUntil(() -> minivan() != null, 20000));
        CheckBox minivan = minivan();
        assertTrue(minivan.isChecked());

        // Unchecking Minivan is sent to the server, which then holds 1 as car 3's active type ids.
        minivan.performClick();
        assertTrue(Device.runUntil(() -> car(3) == 1, 20000));

        // With the car blocked, the server refuses the next toggle. The box must end unchecked,
        // and both the app's car and the server must keep 1.
        server.setCarBlocked(3, true);
        minivan.performClick();
        assertTrue(Device.runUntil(() -> !minivan.isChecked(), 20000));
        assertEquals(1, screen.getDriver().getCar().getCarTypesActiveIds());
        assertEquals(1, car(3));
    }

    private int car(int id) {
        // Reads car 3's active type ids from the server's whole state; cars are keyed by the id as
        // a string.
        return server.state().getAsJsonObject("cars").getAsJsonObject(String.valueOf(id)).get("carTypesActiveIds").getAsInt();
    }

    private CheckBox minivan() {
        // The sheet is a child of the map fragment with the CarTypes tag. Before the sheet or its
        // view exists, list is null and the loop does not run.
        DialogFragment sheet = (DialogFragment) screen.getChildFragmentManager().findFragmentByTag("CarTypes");
        RecyclerView list = sheet == null || sheet.getView() == null ? null : sheet.getView().findViewById(R.id.listView);
        // Only bound child rows are searched, so the row must be laid out to be found.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.checkBox);
            if ("Minivan".contentEquals(box.getText())) return box;
        }
        return null;
    }
}
