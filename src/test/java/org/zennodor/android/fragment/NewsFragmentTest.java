/*
 * Tests how news reaches the driver. main signs in driver1, launches the main screen and waits
 * until the local database counts the two news its doc calls seeded and unread. One test adds news
 * on the server and expects it stored, the drawer's news item checked, the list showing the row as
 * selected, and the count dropping to 0 once the list has been shown. The other delivers a news
 * push to FirebaseMessagingService and checks both the stored news and the notification that opens
 * the news fragment.
 */
package org.zennodor.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.zennodor.DeviceTest;
import org.zennodor.R;
import org.zennodor.android.activity.MainActivity;
import org.zennodor.android.activity.MoreActivity;
import org.zennodor.android.services.FirebaseMessagingService;
import org.zennodor.constants.EnumConstants;
import org.zennodor.db.MainDBAdapter;

import host.Device;

public class NewsFragmentTest extends DeviceTest {

    /**
     * Set by main(), so each test must call main() before counting news.
     */
    private MainDBAdapter db;

    /** driver1 online, the two seeded news fetched and unread. */
    private MainActivity main() {
        signIn("driver1", "pass1", 1);
        MainActivity main = launch(MainActivity.class);
        db = MainDBAdapter.getInstance(app);
        assertTrue(Device.runUntil(() -> db.getNewsCount() == 2, 20000));
        return main;
    }

    @Test
    public void newsFromTheServerShowsUnreadThenRead() {
        MainActivity main = main();
        NavigationView menu = main.findViewById(R.id.menuFrame);
        server.addNews("Nauja žinia", "Новость");
        assertTrue(Device.runUntil(() -> db.getNewsCount() == 3, 20000));
        // Once the third news is stored, the drawer's news item is checked.
        assertTrue(menu.getMenu().findItem(R.id.menuNews).isChecked());

        menu.getMenu().performIdentifierAction(R.id.menuNews, 0);
        MoreActivity more = Device.reach(main, MoreActivity.class, 10000);
        RecyclerView list = more.findViewById(R.id.listView);
        // Waits until the list has bound its first row.
        assertTrue(Device.runUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 5000));
        assertTrue(Device.texts(more).contains("Nauja žinia"));
        // The new row's layoutData is selected at first.
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layoutData).isSelected());

        // With the list shown, the count drops to 0 and the same row is no longer selected.
        assertTrue(Device.runUntil(() -> db.getNewsCount() == 0, 20000));
        assertFalse(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layoutData).isSelected());
    }

    @Test
    public void newsPushNotifiesAndTheServiceFetches() {
        main();
        server.addNews("Tik per FCM", "Только через FCM", false);
        FirebaseMessagingService fcm = Robolectric.setupService(FirebaseMessagingService.class);
        // The push carries the type NEWS and the body text that the notification must show.
        fcm.onMessageReceived(new RemoteMessage.Builder("driver@fcm.googleapis.com").addData("type", "NEWS")
                .addData("gcm.n.e", "1").addData("gcm.n.body", "Tik per FCM").build());
        assertTrue(Device.runUntil(() -> db.getNewsCount() == 3, 20000));

        Notification note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(EnumConstants.NOTIFICATION_CHANNEL.MAIN.getId());
        assertEquals("Tik per FCM", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's content intent must carry the NEWS fragment's ordinal as
        // "current_fragment".
        assertEquals(EnumConstants.FRAGMENT.NEWS.ordinal(), shadowOf(note.contentIntent).getSavedIntent().getIntExtra("current_fragment", -1));
    }
}
