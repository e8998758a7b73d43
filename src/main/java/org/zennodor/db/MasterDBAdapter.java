/*
 * Keeps the app's local SQLite data: three localized reason lists, localized attributes,
 * name/value config pairs, news items and a buffer of recorded locations with their order figures.
 * Each create and delete method opens the shared connection, runs one write and closes it again.
 * Each getter runs a fetch query on that connection, copies the rows into holder objects and then
 * releases it. The open and close helpers share a counter, so the handle stays open while any
 * caller still holds it. Localized text is read from a column chosen by the driver's language in
 * StaticVariables.
 */
package org.zennodor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zennodor.android.StaticVariables;
import org.zennodor.android.holder.AttributeHolder;
import org.zennodor.android.holder.LocationHolder;
import org.zennodor.android.holder.NewsHolder;
import org.zennodor.android.holder.ReasonHolder;
import org.zennodor.android.holder.order.OrderHolder;

public class MasterDBAdapter {

    /**
     * Every table uses this column as its primary key; the reason, attribute and news tables take
     * the id from the caller rather than generating it.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_TYPE = "type";
    public static final String KEY_TITLE_LT = "title_lt";
    public static final String KEY_TITLE_EN = "title_en";
    public static final String KEY_TITLE_RU = "title_ru";

    public static final String TABLE_ENCOURAGE_REASON = "encourage_reason";

    /**
     * The cancel, encourage and code failure tables share this exact layout, so getReasons can
     * read any of them by the same column positions.
     */
    private static final String TABLE_ENCOURAGE_REASON_CREATE =
            "create table " + TABLE_ENCOURAGE_REASON + " (" +
            KEY_ID + " integer primary key, " +
            KEY_TYPE + " text not null, " +
            KEY_TITLE_LT + " text not null, " +
            KEY_TITLE_EN + " text not null, " +
            KEY_TITLE_RU + " text not null);";

    public static final String TABLE_CODE_FAILURE_REASON = "code_failure_reason";

    private static final String TABLE_CODE_FAILURE_REASON_CREATE =
            "create table " + TABLE_CODE_FAILURE_REASON + " (" +
            KEY_ID + " integer primary key, " +
            KEY_TYPE + " text not null, " +
            KEY_TITLE_LT + " text not null, " +
            KEY_TITLE_EN + " text not null, " +
            KEY_TITLE_RU + " text not null);";

    /**
     * Same as the reason tables but without a type column, so its fetch returns only id and title.
     */
    public final static String TABLE_ATTRIBUTES = "attributes";

    private static final String TABLE_ATTRIBUTES_CREATE =
            "create table " + TABLE_ATTRIBUTES + " (" +
            KEY_ID + " integer primary key, " +
            KEY_TITLE_LT + " text not null, " +
            KEY_TITLE_EN + " text not null, " +
            KEY_TITLE_RU + " text not null);";

    public static final String TABLE_CANCEL_REASON = "cancel_reason";

    private static final String TABLE_CANCEL_REASON_CREATE =
            "create table " + TABLE_CANCEL_REASON + " (" +
            KEY_ID + " integer primary key, " +
            KEY_TYPE + " text not null, " +
            KEY_TITLE_LT + " text not null, " +
            KEY_TITLE_EN + " text not null, " +
            KEY_TITLE_RU + " text not null);";


    public static final String TABLE_CONFIG = "config";
    public static final String KEY_NAME = "name";
    public static final String KEY_VALUE = "value";

    /**
     * Nothing makes name unique, so the same name can be stored more than once; getConfigs keeps
     * whichever of those rows the cursor yields last.
     */
    private static final String TABLE_CONFIG_CREATE =
            "create table " + TABLE_CONFIG + " (" +
            KEY_ID + " integer primary key autoincrement, " +
            KEY_NAME + " text not null, " +
            KEY_VALUE + " text not null);";


    public static final String TABLE_NEWS = "news";
    public static final String KEY_TEXT_LT = "text_lt";
    public static final String KEY_TEXT_RU = "text_ru";
    public static final String KEY_CREATED_AT = "created_at";
    public static final String KEY_DELETED = "deleted";
    public static final String KEY_IS_NEW = "is_new";

    /**
     * A new row starts with deleted 0 and is_new 1 when those columns are not supplied; both are
     * used as 0/1 flags by the news queries.
     */
    private static final String TABLE_NEWS_CREATE =
            "create table " + TABLE_NEWS + " (" +
            KEY_ID + " integer primary key, " +
            KEY_TEXT_LT + " text not null, " +
            KEY_TEXT_RU + " text not null, " +
            KEY_CREATED_AT + " integer not null, " +
            KEY_DELETED + " integer not null default 0, " +
            KEY_IS_NEW + " integer not null default 1);";


    public static final String TABLE_LOCATIONS = "locations";
    public static final String KEY_LAT = "lat";
    public static final String KEY_LNG = "lng";
    public static final String KEY_BEARING = "bearing";
    public static final String KEY_ACC = "acc";
    public static final String KEY_SPEED = "speed";
    public static final String KEY_CURRENT_CITY = "current_city";
    public static final String KEY_GPS_FIX = "gps_fix";
    public static final String KEY_GPS_SATELLITES = "gps_satellites";
    public static final String KEY_ORDER_ID = "order_id";
    public static final String KEY_ORDER_PRICE = "order_price";
    public static final String KEY_DRIVING_STILL_TIME = "order_still_time";
    public static final String KEY_DRIVING_DISTANCE = "order_driving_time";

    /**
     * order_id is declared not null, so a location without an order still needs some string here,
     * and getOrder treats an empty one as no order; the price and driving columns may be null.
     */
    private static final String TABLE_LOCATIONS_CREATE =
            "create table " + TABLE_LOCATIONS + " (" +
            KEY_ID + " integer primary key autoincrement, " +
            KEY_LAT + " real not null, " +
            KEY_LNG + " real not null, " +
            KEY_BEARING + " real not null, " +
            KEY_ACC + " real not null, " +
            KEY_SPEED + " integer not null, " +
            KEY_CURRENT_CITY + " integer not null, " +
            KEY_GPS_FIX + " integer not null, " +
            KEY_GPS_SATELLITES + " integer not null, " +
            KEY_ORDER_ID + " text not null, " +
            KEY_CREATED_AT + " integer, " +
            KEY_ORDER_PRICE + " real, " +
            KEY_DRIVING_STILL_TIME + " integer, " +
            KEY_DRIVING_DISTANCE + " integer);";


    private static final String DATABASE_NAME = "taksidata";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version on the
     * next open, so each schema change needs a matching step there.
     */
    private static final int DATABASE_VERSION = 17;

    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;

    /**
     * Counts how many callers currently hold the connection from open; it is only changed inside
     * the synchronized open and close.
     */
    private int openedCount = 0;

    /**
     * Creates the full schema on a fresh install and migrates older versions step by step on
     * upgrade.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A failing statement stops the remaining creates, and the exception is only printed,
            // so the helper still records the new version with some tables missing.
            try {
                db.execSQL(TABLE_CONFIG_CREATE);
                db.execSQL(TABLE_CANCEL_REASON_CREATE);
                db.execSQL(TABLE_ENCOURAGE_REASON_CREATE);
                db.execSQL(TABLE_NEWS_CREATE);
                db.execSQL(TABLE_LOCATIONS_CREATE);
                db.execSQL(TABLE_CODE_FAILURE_REASON_CREATE);
                db.execSQL(TABLE_ATTRIBUTES_CREATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each step is guarded by the old version alone, so an old database runs every later
            // step in order. From version 10: the locations table is dropped and recreated (below
            // 11), code failure reasons are created (below 12), locations are rebuilt again (below
            // 14), attributes are created (below 15), and news gains the deleted column (9 to 16).
            if (oldVersion < 2) {
                db.execSQL(TABLE_CANCEL_REASON_CREATE);
            }

            if (oldVersion < 4) {
                // Dropping and recreating discards every stored cancel reason; the same holds for
                // the news and locations rebuilds below.
                db.execSQL("drop table " + TABLE_CANCEL_REASON);

                db.execSQL(TABLE_CANCEL_REASON_CREATE);
            }

            if (oldVersion < 5) {
                db.execSQL(TABLE_ENCOURAGE_REASON_CREATE);
            }

            if (oldVersion < 6) {
                db.execSQL(TABLE_NEWS_CREATE);
            }

            if (oldVersion < 9) {
                db.execSQL("drop table " + TABLE_NEWS);

                db.execSQL(TABLE_NEWS_CREATE);
            }

            if (oldVersion < 10) {
                db.execSQL(TABLE_LOCATIONS_CREATE);
            }

            if (oldVersion < 11) {
                db.execSQL("drop table " + TABLE_LOCATIONS);

                db.execSQL(TABLE_LOCATIONS_CREATE);
            }

            if (oldVersion < 12) {
                db.execSQL(TABLE_CODE_FAILURE_REASON_CREATE);
            }

            if (oldVersion < 14) {
                db.execSQL("drop table " + TABLE_LOCATIONS);

                db.execSQL(TABLE_LOCATIONS_CREATE);
            }

            if (oldVersion < 15) {
                db.execSQL(TABLE_ATTRIBUTES_CREATE);

                // Besides creating the attributes table, this step resets the stored last changed
                // data time to zero.
                StaticVariables.setLastChangedDataTime(0);
            }

            // a news table recreated above already has the deleted column
            if (oldVersion >= 9 && oldVersion < 17) {
                db.execSQL("alter table " + TABLE_NEWS + " add " +
                        KEY_DELETED + " integer not null default 0");
            }
        }
    }

    /**
     * Only opens the helper; no database file is touched until the first open call.
     */
    MasterDBAdapter(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Only the call that raises the count from 0 to 1 fetches the writable database; later calls
     * reuse the same handle. Every call must be matched by exactly one close.
     */
    private synchronized SQLiteDatabase open() {
        if (++openedCount == 1) {
            db = dbHelper.getWritableDatabase();
        }
        return db;
    }

    private synchronized void close() {
        // The handle is closed only when the last holder releases it; an extra close drives the
        // count below zero, so the next open would not reach 1 and would not reopen.
        if (--openedCount == 0) {
            db.close();
        }
    }

    /**
     * Deletes every row of the named table and reports whether at least one row was removed, so an
     * empty table gives false.
     */
    public boolean deleteRecords(String tableName) {
        boolean result = open().delete(tableName, null, null) > 0;
        close();
        return result;
    }

    // Cancel reasons
    public long createRecordCancelReason(int id, String type, String title_lt, String title_en, String title_ru) {
        // The caller supplies the id; a plain insert returns -1 instead of replacing when that id
        // already exists, and the row id otherwise.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ID, id);
        initialValues.put(KEY_TYPE, type);
        initialValues.put(KEY_TITLE_LT, title_lt);
        initialValues.put(KEY_TITLE_EN, title_en);
        initialValues.put(KEY_TITLE_RU, title_ru);

        long result = open().insert(TABLE_CANCEL_REASON, null, initialValues);
        close();
        return result;
    }

    /**
     * Runs on the connection the caller passes in and leaves both the cursor and the connection to
     * be closed by the caller. The title column is picked from the driver's language, so the
     * cursor always has three columns: id, type, title.
     */
    public Cursor fetchRecordsCancelReason(SQLiteDatabase db) throws SQLException {
        Cursor cursor = db.query(true, TABLE_CANCEL_REASON, new String[]{KEY_ID, KEY_TYPE, getTitleByLang(
                StaticVariables.getDriver().getLanguage())},
                null, null, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    // Encourage reasons
    public long createRecordEncourageReason(int id, String type, String title_lt, String title_en, String title_ru) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ID, id);
        initialValues.put(KEY_TYPE, type);
        initialValues.put(KEY_TITLE_LT, title_lt);
        initialValues.put(KEY_TITLE_EN, title_en);
        initialValues.put(KEY_TITLE_RU, title_ru);

        long result = open().insert(TABLE_ENCOURAGE_REASON, null, initialValues);
        close();
        return result;
    }

    /**
     * Same contract as the cancel reason fetch, applied to the encourage reason table.
     */
    public Cursor fetchRecordsEncourageReason(SQLiteDatabase db) throws SQLException {
        Cursor cursor = db.query(true, TABLE_ENCOURAGE_REASON, new String[]{KEY_ID, KEY_TYPE, getTitleByLang(
                StaticVariables.getDriver().getLanguage())},
                null, null, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    // Code failure reasons
    public long createRecordCodeFailureReason(int id, String type, String title_lt, String title_en, String title_ru) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ID, id);
        initialValues.put(KEY_TYPE, type);
        initialValues.put(KEY_TITLE_LT, title_lt);
        initialValues.put(KEY_TITLE_EN, title_en);
        initialValues.put(KEY_TITLE_RU, title_ru);

        long result = open().insert(TABLE_CODE_FAILURE_REASON, null, initialValues);
        close();
        return result;
    }

    /**
     * Same contract as the cancel reason fetch, applied to the code failure reason table.
     */
    public Cursor fetchRecordsCodeFailureReason(SQLiteDatabase db) throws SQLException {
        Cursor cursor = db.query(true, TABLE_CODE_FAILURE_REASON, new String[]{KEY_ID, KEY_TYPE, getTitleByLang(
                StaticVariables.getDriver().getLanguage())},
                null, null, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    // Attributes
    public long createRecordAttribute(int id, String title_lt, String title_en, String title_ru) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ID, id);
        initialValues.put(KEY_TITLE_LT, title_lt);
        initialValues.put(KEY_TITLE_EN, title_en);
        initialValues.put(KEY_TITLE_RU, title_ru);

        long result = open().insert(TABLE_ATTRIBUTES, null, initialValues);
        close();
        return result;
    }

    /**
     * Returns two columns, id and the title in the driver's language, which getAttributes reads by
     * position.
     */
    public Cursor fetchRecordsAttribute(SQLiteDatabase db) throws SQLException {
        Cursor cursor = db.query(true, TABLE_ATTRIBUTES, new String[]{KEY_ID, getTitleByLang(
                        StaticVariables.getDriver().getLanguage())}, null, null, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    // Config
    public long createRecordConfig(String name, String value) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAME, name);
        initialValues.put(KEY_VALUE, value);

        // The id is generated by the table, so repeated names are added as new rows rather than
        // replacing the old ones.
        long result = open().insert(TABLE_CONFIG, null, initialValues);
        close();
        return result;
    }

    /**
     * No ordering is requested, so the row order is whatever SQLite returns.
     */
    public Cursor fetchRecordsConfig(SQLiteDatabase db) throws SQLException {
        Cursor cursor = db.query(true, TABLE_CONFIG, new String[]{KEY_NAME, KEY_VALUE}, null, null, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    // News
    public long createRecordNews(int id, String text_lt, String text_ru, long created_at, boolean deleted) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ID, id);
        initialValues.put(KEY_TEXT_LT, text_lt);
        initialValues.put(KEY_TEXT_RU, text_ru);
        initialValues.put(KEY_CREATED_AT, created_at);
        // Booleans are stored as 1 or 0, which is how the news queries compare them.
        initialValues.put(KEY_DELETED, deleted);
        initialValues.put(KEY_IS_NEW, true);

        // Replace on conflict makes this an upsert keyed by id: sending id 7 a second time deletes
        // the old row and inserts the new one, which also sets is_new back to 1 even if it had
        // been cleared.
        long result = open().insertWithOnConflict(
                TABLE_NEWS, null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
        close();
        return result;
    }

    public void updateNewsStatus(int id) {
        // The id is an int, so the concatenated statement can only contain a number here.
        String sql = "update " + TABLE_NEWS + " set " + KEY_IS_NEW + " = 0 where " + KEY_ID + " = " + id;

        open().execSQL(sql);
        close();
    }

    /**
     * location.getOrder() is dereferenced unconditionally, so a location must carry an order
     * object when it is stored.
     */
    public long createRecordLocation(LocationHolder location) {

        ContentValues values = new ContentValues();
        values.put(KEY_LAT, location.getLatitude());
        values.put(KEY_LNG, location.getLongitude());
        values.put(KEY_BEARING, location.getBearing());
        values.put(KEY_ACC, location.getAccuracy());
        values.put(KEY_SPEED, location.getSpeed());
        values.put(KEY_CURRENT_CITY, location.isCurrentCity());
        values.put(KEY_GPS_FIX, location.isGPSFix());
        values.put(KEY_GPS_SATELLITES, location.getGpsSatellites());
        // created_at holds the location's own time, which the fetch uses to pick the newest rows.
        values.put(KEY_CREATED_AT, location.getTime());
        values.put(KEY_ORDER_ID, location.getOrder().getId());
        values.put(KEY_ORDER_PRICE, location.getOrder().getPrice());
        values.put(KEY_DRIVING_STILL_TIME, location.getOrder().getDrivingStillTime());
        values.put(KEY_DRIVING_DISTANCE, location.getOrder().getDrivingDistance());

        long result = open().insert(TABLE_LOCATIONS, null, values);
        close();
        return result;
    }

    public Cursor fetchRecordsLocations(SQLiteDatabase db) throws SQLException {
        // Distinct rows, newest first, limited to 30; the column order fixes the positions that
        // getLocations, getLocation and getOrder read by index.
        Cursor cursor = db.query(true, TABLE_LOCATIONS,
                new String[]{KEY_ID, KEY_LAT, KEY_LNG, KEY_BEARING, KEY_ACC, KEY_SPEED, KEY_CURRENT_CITY, KEY_GPS_FIX,
                        KEY_GPS_SATELLITES, KEY_ORDER_ID, KEY_CREATED_AT,
                        KEY_ORDER_PRICE, KEY_DRIVING_STILL_TIME, KEY_DRIVING_DISTANCE}, null, null, null, null,
                KEY_CREATED_AT + " desc", "30");

        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public boolean deleteRecordLocation(int id) {

        // Removes at most the single row with that id; the result is false when no such row
        // existed.
        boolean result = open().delete(TABLE_LOCATIONS, KEY_ID + '=' + id, null) > 0;
        close();
        return result;
    }

    public Cursor fetchRecordsNews(SQLiteDatabase db) throws SQLException {
        // Only rows not marked deleted are returned, newest first and at most 50. The second
        // column is the Russian text for a Russian driver and the Lithuanian text otherwise.
        Cursor cursor = db.query(true, TABLE_NEWS,
                new String[]{KEY_ID, getTextByLang(StaticVariables.getDriver().getLanguage()), KEY_CREATED_AT,
                        KEY_IS_NEW}, KEY_DELETED + " = 0", null, null, null, KEY_CREATED_AT + " desc", "50");

        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor fetchNewsCount(SQLiteDatabase db) throws SQLException {
        // Counts news that is neither deleted nor marked read; the single result sits in column 0
        // of the first row.
        Cursor cursor = db.rawQuery(
                "select count(*) from " + TABLE_NEWS + " where " + KEY_DELETED + " = 0 and " + KEY_IS_NEW + " = 1",
                null);

        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Turns config rows into a map of name to value; a repeated name keeps the value of the later
     * row.
     */
    public HashMap<String, String> getConfigs() {
        HashMap<String, String> configs = new HashMap<>();
        Cursor cursor = fetchRecordsConfig(open());
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            configs.put(cursor.getString(0), cursor.getString(1));

            cursor.moveToNext();
        }
        cursor.close();
        close();
        return configs;
    }

    public List<ReasonHolder> getCancelReasons() {
        // open() is called here, and the matching close() happens inside getReasons after the
        // cursor is read; the same pairing applies to the two methods below.
        return getReasons(fetchRecordsCancelReason(open()));
    }

    public List<ReasonHolder> getEncourageReasons() {
        return getReasons(fetchRecordsEncourageReason(open()));
    }

    public List<ReasonHolder> getCodeFailureReasons() {
        return getReasons(fetchRecordsCodeFailureReason(open()));
    }

    public Map<Integer, AttributeHolder> getAttributes() {
        Map<Integer, AttributeHolder> attributes = new HashMap<>();
        // Keys the map by id, so each attribute appears once even if the query returned the same
        // id twice.
        Cursor cursor = fetchRecordsAttribute(open());
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            AttributeHolder attribute = new AttributeHolder();
            attribute.setId(cursor.getInt(0));
            attribute.setTitle(cursor.getString(1));

            attributes.put(attribute.getId(), attribute);

            cursor.moveToNext();
        }
        cursor.close();
        close();
        return attributes;
    }

    public List<NewsHolder> getNews() {
        List<NewsHolder> list = new ArrayList<>();
        Cursor cursor = fetchRecordsNews(open());
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            NewsHolder news = new NewsHolder();
            news.setId(cursor.getInt(0));
            news.setText(cursor.getString(1));
            news.setCreatedAt(cursor.getLong(2));
            // is_new is stored as 0 or 1, so only 1 marks the item as unread.
            news.setNew(cursor.getInt(3) == 1);

            list.add(news);

            cursor.moveToNext();
        }
        cursor.close();
        close();
        return list;
    }

    public int getNewsCount() {
        Cursor cursor = fetchNewsCount(open());

        int newsCount = 0;

        // The count query always yields one row, but the zero default covers a cursor with no
        // rows.
        if (cursor.moveToFirst()) {
            newsCount = cursor.getInt(0);
        }
        cursor.close();
        close();
        return newsCount;
    }

    public List<LocationHolder> getLocations() {

        List<LocationHolder> list = new ArrayList<>();

        // Returns at most the 30 newest stored locations, in newest-first order.
        Cursor cursor = fetchRecordsLocations(open());

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            // Column 5 is the speed, read as a float from an integer column and passed beside the
            // rebuilt Location.
            LocationHolder lh = new LocationHolder(getLocation(cursor), cursor.getFloat(5));
            lh.setId(cursor.getInt(0));
            lh.setCurrentCity(cursor.getInt(6) == 1);
            lh.setGPS(cursor.getInt(7) == 1, cursor.getInt(8));
            lh.setTime(cursor.getLong(10));
            lh.setOrder(getOrder(cursor));

            list.add(lh);
            cursor.moveToNext();
        }
        cursor.close();
        close();

        return list;
    }

    /**
     * Builds a bare Location with an empty provider from columns 1 to 4: latitude, longitude,
     * bearing and accuracy.
     */
    private Location getLocation(Cursor cursor) {
        Location l = new Location("");
        l.setLatitude(cursor.getDouble(1));
        l.setLongitude(cursor.getDouble(2));
        l.setBearing(cursor.getFloat(3));
        l.setAccuracy(cursor.getFloat(4));
        return l;
    }

    /**
     * A row whose order_id is empty comes back with a null order; otherwise the price and driving
     * figures come from columns 11 to 13, and a null there reads as 0.
     */
    private OrderHolder getOrder(Cursor cursor) {

        String orderId = cursor.getString(9);

        if (orderId.length() > 0) {
            OrderHolder order = new OrderHolder();
            order.setId(orderId);
            order.setPrice(cursor.getDouble(11));
            order.setDrivingStillTime(cursor.getDouble(12));
            order.setDrivingDistance(cursor.getDouble(13));
            return order;
        }
        return null;
    }

    /**
     * Expects columns id, type and title in that order, closes the cursor and releases the
     * connection the caller opened, so it must be given a cursor from a freshly opened connection.
     */
    private List<ReasonHolder> getReasons(Cursor cursor) {
        List<ReasonHolder> list = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ReasonHolder reason = new ReasonHolder();
            reason.setId(cursor.getInt(0));
            reason.setType(cursor.getString(1));
            reason.setTitle(cursor.getString(2));

            list.add(reason);

            cursor.moveToNext();
        }
        cursor.close();
        close();
        return list;
    }

    /**
     * Lithuanian and Russian map to their own columns and any other code falls back to English; a
     * null language throws a NullPointerException, as a switch on a null String does.
     */
    private String getTitleByLang(String lang) {
        return switch (lang) {
            case "lt" -> KEY_TITLE_LT;
            case "ru" -> KEY_TITLE_RU;
            default -> KEY_TITLE_EN;
        };
    }

    /**
     * Only Russian has its own column; every other language, including null, gets the Lithuanian
     * text, since news has no English column.
     */
    private String getTextByLang(String lang) {
        if ("ru".equals(lang)) {
            return KEY_TEXT_RU;
        } else {
            return KEY_TEXT_LT;
        }
    }
}
