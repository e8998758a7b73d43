/*
 * Groups the app's enum constants: screen and dialog identifiers, service states, reporting
 * intervals, display and navigation choices, and notification channel settings. Three enums
 * implement library interfaces, so shared helper code can accept them. INTERVAL stores a count for
 * each period. NOTIFICATION_CHANNEL stores a title, a sound and a priority, and derives its id
 * from declaration order.
 */
package org.zennodor.constants;

import androidx.core.app.NotificationCompat;

import com.prilevel.androidtools.holder.DateTimeHolder;

import org.zennodor.R;

import java.util.Calendar;

public class EnumConstants {
    /**
     * Ordinals are used as identifiers (for example, NEWS.ordinal() is sent with news
     * notifications), so reordering or inserting constants changes those values.
     */
    public enum FRAGMENT implements com.prilevel.androidtools.interfaces.FRAGMENT {
        TAXI_ON_MAP,
        PREFERENCES,
        NEWS,
        ORDERS_HISTORY,
        ORDERS_PRIOR,
        ORDER_HISTORY,
        ORDER_CURRENT,
        ORDER,
        TAXIMETERS,
        FINANCES,
        FINANCES_SUMMARY,
        FINANCES_GRAPH_INCOME,
        FINANCES_ACTIVITY
    };

    public enum DIALOG_MODE implements com.prilevel.androidtools.interfaces.DIALOG_MODE {
        UNKNOWN,
        ERROR,
        POLICY,
        SIMPLE_CONFIRM,
        SIMPLE_WARNING,
        CAR_SELECTION,
        DATE_FILTER,
        EDIT_TAXIMETER,
        ENTER_COUPON,
        TRIP_INFO,
        WAIT_PAY_CONFIRM,
        CODE_CONFIRM,
        GET_PASSWORD,
        CONFIRM_ORDER_PRIOR,
        PAYMENT_CODE_CREATE,
        PAYMENT_CODE_PREVIEW
    };

    public enum SERVICE_STATUS {
        UNKNOWN,
        DONE,
        CONNECTING,
        NO_GPS,
        NO_GOOGLE_PLAY
    }

    public enum INTERVAL {
        DAY (24),
        WEEK (7),
        /**
         * Evaluated only once, when INTERVAL is first loaded, from the calendar of a new
         * DateTimeHolder; the day count of that calendar's month, such as 30, then stays fixed for
         * the life of the process.
         */
        MONTH (new DateTimeHolder().getCalendar().getActualMaximum(Calendar.DAY_OF_MONTH)),
        MONTHS (0),
        YEAR (12);

        private final int value;

        INTERVAL(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum DRIVER_STAT_TYPE {
        PRICE
    }

    public enum UNITS {
        METERS,
        KILOMETERS
    }

    public enum NAVIGATION {
        AUTO,
        WAZE
    }

    public enum FIREBASE_MESSAGE {
        NEWS
    }

    public enum THEMES {
        AUTO,
        DAY,
        NIGHT
    }

    public enum DASHBOARDS {
        NEWS,
        DRIVER_STATS
    }

    /**
     * Each channel supplies a title string resource, a raw sound resource and a NotificationCompat
     * priority; constants built with shorter constructors keep the field defaults below.
     */
    public enum NOTIFICATION_CHANNEL implements com.prilevel.androidtools.interfaces.NOTIFICATION_CHANNEL {
        MAIN (R.string.notification_main),
        SERVICE (R.string.notification_service, -1, NotificationCompat.PRIORITY_MIN),
        ORDER_FORCE (R.string.notification_order_force, R.raw.whistle_force, NotificationCompat.PRIORITY_HIGH),
        ORDER_OPERATOR_ASSIGNED (R.string.notification_order_assigned_by_operator, R.raw.whistle_operator, NotificationCompat.PRIORITY_MAX);

        private final int titleResId;
        /**
         * The one-argument constructor leaves this at -1, which MAIN keeps and SERVICE also passes
         * explicitly.
         */
        private int sound = -1;
        /**
         * MAIN ends up with this default.
         */
        private int priority = NotificationCompat.PRIORITY_DEFAULT;

        NOTIFICATION_CHANNEL (int titleResId) {
            this.titleResId = titleResId;
        }

        NOTIFICATION_CHANNEL (int titleResId, int sound) {
            this.titleResId = titleResId;
            this.sound = sound;
        }

        NOTIFICATION_CHANNEL (int titleResId, int sound, int priority) {
            this.titleResId = titleResId;
            this.sound = sound;
            this.priority = priority;
        }

        @Override
        public int getPriority() {
            return priority;
        }

        @Override
        public int getSound() {
            return sound;
        }

        @Override
        public int getTitleResId() {
            return titleResId;
        }

        @Override
        public int getId() {
            // Ids start at 1 rather than 0, so MAIN is 1 and ORDER_OPERATOR_ASSIGNED is 4;
            // reordering the constants changes every id.
            return ordinal() + 1;
        }
    }
}
