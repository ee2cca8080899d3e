/*
 * Robolectric tests of the app's start-up database, theme choice, help screens, DatabaseManager
 * helpers and the long-click helper. Several tests write through KonshineApplication.liteDatabase
 * or change the theme, call restartApplication, which runs onCreate again on the same application
 * instance, and then check that rows and the chosen theme survive the second start.
 */
package com.ixreno.konshine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.database.DatabaseManager;
import com.ixreno.konshine.help.AboutActivity;
import com.ixreno.konshine.help.ClauseActivity;
import com.ixreno.konshine.theme.ThemeSetActivity;
import com.ixreno.konshine.util.BasicsUtil;
import com.ixreno.konshine.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    private static void restartApplication() {
        ((KonshineApplication) RuntimeEnvironment.getApplication()).onCreate();
    }

    @Test
    public void startCreatesTablesAndSecondStartKeepsRows() {
        ContentValues room = new ContentValues();
        room.put("roomID", 3);
        room.put("orderID", 1);
        room.put("roomName", "Kitchen");
        assertTrue(KonshineApplication.liteDatabase.insert("Room", null, room) > 0);
        ContentValues log = new ContentValues();
        log.put("LogTime", 1000L);
        log.put("LogData", "21");
        // A boolean put into ContentValues is stored by SQLite as 1, matching the "1" argument
        // below.
        log.put("IsWrite", true);
        log.put("Describe", "on/off");
        assertTrue(KonshineApplication.liteDatabase.insert("BleLog", null, log) > 0);

        restartApplication();

        Cursor cursor = KonshineApplication.liteDatabase.rawQuery("SELECT roomName FROM Room WHERE roomID=?", new String[]{"3"});
        assertTrue(cursor.moveToFirst());
        assertEquals("Kitchen", cursor.getString(0));
        cursor.close();
        // numeric columns match the string arguments that every query passes
        cursor = KonshineApplication.liteDatabase.rawQuery("SELECT * FROM BleLog WHERE IsWrite=? AND LogTime>=?", new String[]{"1", "999"});
        assertEquals(1, cursor.getCount());
        cursor.close();
        // Naming each column makes the query fail if start-up built Device without one of them;
        // the table must also start empty.
        cursor = KonshineApplication.liteDatabase.rawQuery("SELECT ID, devName, alias, addr, port, devType, Rate, roomID, IconPath, IconId FROM Device", null);
        assertEquals(0, cursor.getCount());
        cursor.close();
    }

    @Test
    public void choosingSkinChangesThemeAndSurvivesRestart() {
        assertEquals(0, KonshineApplication.getThemeID());
        ThemeSetActivity activity = Robolectric.buildActivity(ThemeSetActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.grid_theme);
        // Idling lets the grid lay out its children, so child 1, the second skin, exists to be
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(1).performClick();

        assertEquals(1, KonshineApplication.getThemeID());
        // Choosing a skin restarts the settings screen: it starts a new ThemeSetActivity and
        // finishes itself.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeSetActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        restartApplication();
        assertEquals(1, KonshineApplication.getThemeID());
    }

    @Test
    public void clauseShowsPolicyOrTermsByExtra() {
        // Each pass builds a fresh activity: true picks the policy title and text, false the
        // terms, and the body is compared after the same HTML conversion.
        for (boolean policy : new boolean[]{true, false}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClauseActivity.class).putExtra("PrivacyPolicy", policy);
            ClauseActivity activity = Robolectric.buildActivity(ClauseActivity.class, intent).setup().get();
            String title = ((TextView) activity.findViewById(R.id.TextTitle)).getText().toString();
            String body = ((TextView) activity.findViewById(R.id.text_content)).getText().toString();
            assertEquals(activity.getString(policy ? R.string.policy : R.string.clause), title);
            assertEquals(Html.fromHtml(activity.getString(policy ? R.string.privacy_policy : R.string.agreement)).toString(), body);
        }
    }

    @Test
    public void aboutShowsVersionAndCalendarMonth() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // 30 December 2024 belongs to week-based year 2025
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).lastUpdateTime =
                TimeUtil.getTimeLong("yyyy-MM-dd HH:mm", "2024-12-30 12:00");
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String version = ((TextView) activity.findViewById(R.id.textVerVal)).getText().toString();
        assertEquals("V1.0 (2024-12)", version);
    }

    @Test
    public void databaseInsertsAndAddFieldQuoteTextAndDatesAndColumnsMatchWholeNames() {
        android.database.sqlite.SQLiteDatabase db = KonshineApplication.liteDatabase;
        // The list form and the map form each return 1 for the one row inserted.
        assertEquals(1, DatabaseManager.insert(db, "Room", Arrays.asList("roomID", "roomName"), Arrays.<Object>asList(7, "Kitchen")));
        Map<String, Object> row = new HashMap<>();
        row.put("roomID", 8);
        row.put("roomName", "Study");
        assertEquals(1, DatabaseManager.insert(db, "Room", row));
        Date built = new Date(0);
        // Adding a column with a default fills existing rows; the Date default is stored as its
        // toString text, which the check below rebuilds by string concatenation.
        assertTrue(DatabaseManager.addField(db, "Room", "floor", "TEXT", "ground floor"));
        assertTrue(DatabaseManager.addField(db, "Room", "built", "TEXT", built));
        Cursor cursor = db.rawQuery("SELECT roomName, floor, built FROM Room ORDER BY roomID", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Kitchen ground floor " + built, cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2));
        assertTrue(cursor.moveToNext());
        assertEquals("Study", cursor.getString(0));
        cursor.close();
        // "room" is only part of the table's and other columns' names
        assertFalse(DatabaseManager.existsColumn(db, "Room", "room"));
        assertTrue(DatabaseManager.existsColumn(db, "Room", "roomName"));
    }

    @Test
    public void deletingAColumnKeepsTheTablesPrimaryKey() {
        android.database.sqlite.SQLiteDatabase db = KonshineApplication.liteDatabase;
        DatabaseManager.createTable(db, "Pair", Arrays.asList("a"), Arrays.asList(
                new DatabaseManager.Fields("a", "INTEGER"), new DatabaseManager.Fields("b", "TEXT"), new DatabaseManager.Fields("c", "TEXT")));
        db.execSQL("INSERT INTO Pair VALUES (1, 'x', 'y')");
        // After c is deleted, inserting a = 1 again must fail with -1, showing a is still the
        // primary key; the columns left are a and b, with the one row kept.
        assertTrue(DatabaseManager.deleteField(db, "Pair", "c"));
        ContentValues again = new ContentValues();
        again.put("a", 1);
        again.put("b", "z");
        assertEquals(-1, DatabaseManager.insert(db, "Pair", again));
        Cursor cursor = db.rawQuery("SELECT * FROM Pair", null);
        assertEquals("a,b 1", String.join(",", cursor.getColumnNames()) + " " + cursor.getCount());
        cursor.close();
    }

    @Test
    public void longClickListenerRunsOnTheMainThread() {
        ThemeSetActivity activity = Robolectric.buildActivity(ThemeSetActivity.class).setup().get();
        View view = activity.findViewById(android.R.id.content);
        final Thread[] ran = {null};
        // 500 is the hold time given to the helper; performLongClick plus idling the main looper
        // must run the listener on the main thread.
        BasicsUtil.setLongClick(view, 500, v -> {
            ran[0] = Thread.currentThread();
            return true;
        });
        view.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Looper.getMainLooper().getThread(), ran[0]);
    }
}
