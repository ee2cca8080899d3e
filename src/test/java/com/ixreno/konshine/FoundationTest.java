package com.ixreno.konshine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.text.Html;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.help.AboutActivity;
import com.ixreno.konshine.help.ClauseActivity;
import com.ixreno.konshine.theme.ThemeSetActivity;
import com.ixreno.konshine.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        cursor = KonshineApplication.liteDatabase.rawQuery("SELECT ID, devName, alias, addr, port, devType, Rate, roomID, IconPath, IconId FROM Device", null);
        assertEquals(0, cursor.getCount());
        cursor.close();
    }

    @Test
    public void choosingSkinChangesThemeAndSurvivesRestart() {
        assertEquals(0, KonshineApplication.getThemeID());
        ThemeSetActivity activity = Robolectric.buildActivity(ThemeSetActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.grid_theme);
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(1).performClick();

        assertEquals(1, KonshineApplication.getThemeID());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeSetActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        restartApplication();
        assertEquals(1, KonshineApplication.getThemeID());
    }

    @Test
    public void clauseShowsPolicyOrTermsByExtra() {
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
}
