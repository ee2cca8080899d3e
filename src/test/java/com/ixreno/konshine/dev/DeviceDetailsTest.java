package com.ixreno.konshine.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.GridView;
import android.widget.TextView;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DeviceDetailsTest {
    private static final String HALL = "AA:BB:CC:00:00:01", BED = "AA:BB:CC:00:00:02", DESK = "AA:BB:CC:00:00:03";

    private static void lamp(int id, String devName, String alias, String addr) {
        ContentValues row = new ContentValues();
        row.put("ID", id);
        row.put("devName", devName);
        row.put("alias", alias);
        row.put("addr", addr);
        row.put("devType", 0);
        row.put("roomID", 1);
        row.put("Rate", 48);
        KonshineApplication.liteDatabase.insert("Device", null, row);
    }

    private static String[] addrs() {
        Cursor cursor = KonshineApplication.liteDatabase.rawQuery("SELECT addr FROM Device ORDER BY ID", null);
        String[] addrs = new String[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            addrs[i] = cursor.getString(0);
        }
        cursor.close();
        return addrs;
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.buttonOk).performClick();
    }

    @Before
    public void setUp() {
        lamp(1, "LAMP-01", "Hall", HALL);
        lamp(2, "LAMP-02", "Bedroom", BED);
        lamp(3, "LAMP-03", "Desk", DESK);
    }

    @Test
    public void managerRemovesTheTickedLamps() {
        // a long press on the bedroom lamp opens the screen with it ticked
        DeviceManagerActivity activity = Robolectric.buildActivity(DeviceManagerActivity.class,
                new Intent().putExtra("addr", BED.toLowerCase())).setup().get();
        ShadowLooper.idleMainLooper();
        TextView title = activity.findViewById(R.id.TextTitle);
        GridView grid = activity.findViewById(R.id.grid_register_dev);
        assertEquals("Selected: 1 lamp(s)", title.getText().toString());
        assertTrue(activity.findViewById(R.id.button_remove_dev).isEnabled());

        grid.getChildAt(2).findViewById(R.id.check_item).performClick();
        assertEquals("Selected: 2 lamp(s)", title.getText().toString());
        activity.findViewById(R.id.button_remove_dev).performClick();
        confirm();

        assertEquals(HALL, String.join(",", addrs()));
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Remove lamps", title.getText().toString());
        assertFalse(activity.findViewById(R.id.button_remove_dev).isEnabled());
    }

    @Test
    public void managerUntickingAllDisablesRemoval() {
        DeviceManagerActivity activity = Robolectric.buildActivity(DeviceManagerActivity.class,
                new Intent().putExtra("addr", HALL)).setup().get();
        ShadowLooper.idleMainLooper();
        ((GridView) activity.findViewById(R.id.grid_register_dev)).getChildAt(0).findViewById(R.id.check_item).performClick();
        assertEquals("Remove lamps", ((TextView) activity.findViewById(R.id.TextTitle)).getText().toString());
        assertFalse(activity.findViewById(R.id.button_remove_dev).isEnabled());
    }
}
