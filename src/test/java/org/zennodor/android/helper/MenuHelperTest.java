/*
 * Signs driver2 in and checks that the drawer header shows the seeded name, phone and car. It then
 * fires each drawer entry: six of them must start a MoreActivity holding a fragment tagged with
 * the matching FRAGMENT name, and the payment-code and logout entries must each put a dialog
 * fragment tagged "dialog" on the main screen.
 */
package org.zennodor.android.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.zennodor.DeviceTest;
import org.zennodor.R;
import org.zennodor.android.activity.MainActivity;
import org.zennodor.android.activity.MoreActivity;
import org.zennodor.android.dialog.PaymentCodeCreateDialog;
import org.zennodor.android.dialog.SimpleConfirmDialog;
import org.zennodor.constants.EnumConstants.FRAGMENT;

import host.Device;

public class MenuHelperTest extends DeviceTest {

    @Test
    public void drawerShowsDriverAndOpensEachEntry() {
        signIn("driver2", "pass2", 3);
        MainActivity main = launch(MainActivity.class);
        NavigationView drawer = main.findViewById(R.id.menuFrame);
        View header = drawer.getHeaderView(0);
        assertEquals("Petras Petraitis", ((TextView) header.findViewById(R.id.textName)).getText().toString());
        assertEquals("+37060000002", ((TextView) header.findViewById(R.id.textPhone)).getText().toString());
        assertEquals("GHJ789, Silver, Volkswagen Touran", ((TextView) header.findViewById(R.id.textCar)).getText().toString());

        // entries and screens are parallel arrays. Index i pairs a menu id with the fragment it
        // must open, so both need the same length and order.
        int[] entries = {R.id.menuOrdersPrior, R.id.menuOrdersHistory, R.id.menuTaximeter, R.id.menuNews, R.id.menuFinances, R.id.menuSettings};
        FRAGMENT[] screens = {FRAGMENT.ORDERS_PRIOR, FRAGMENT.ORDERS_HISTORY, FRAGMENT.TAXIMETERS, FRAGMENT.NEWS, FRAGMENT.FINANCES, FRAGMENT.PREFERENCES};
        for (int i = 0; i < entries.length; i++) {
            drawer.getMenu().performIdentifierAction(entries[i], 0);
            Activity more = Device.next(20000);
            assertTrue(screens[i].name(), more instanceof MoreActivity);
            assertNotNull(screens[i].name(), ((MoreActivity) more).getSupportFragmentManager().findFragmentByTag(screens[i].name()));
            // Each opened screen is finished so the next entry starts from the main screen and
            // only main is left afterwards.
            more.finish();
        }

        // back on the main screen
        assertTrue(Device.runUntil(() -> Device.screens().equals(java.util.List.of(main)), 5000));
        drawer.getMenu().performIdentifierAction(R.id.menuPaymentCodeCreate, 0);
        // Runs the looper for 300 ms so the dialog fragment is added before it is looked up by
        // tag; the same wait precedes the logout check.
        Device.runUntil(() -> false, 300);
        assertEquals(PaymentCodeCreateDialog.class, main.getSupportFragmentManager().findFragmentByTag("dialog").getClass());
        drawer.getMenu().performIdentifierAction(R.id.menuLogout, 0);
        Device.runUntil(() -> false, 300);
        // Logout first shows a SimpleConfirmDialog under the same "dialog" tag rather than signing
        // out at once.
        assertEquals(SimpleConfirmDialog.class, main.getSupportFragmentManager().findFragmentByTag("dialog").getClass());
    }
}
