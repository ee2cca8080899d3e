/*
 * Covers the lamp details screen and the lamp manager, working on Device rows inserted before each
 * test. Setup stores three lamps in room 1 and two rooms, and details() opens the details screen
 * for the hall lamp. Each test clicks through the screen and hands results from picker screens
 * back with receiveResult. It then checks the Device table through column(), along with the result
 * code and extras the screen sets when it closes. Icon tests write real image files and register
 * MediaStoreStandIn for the "media" authority, so the album picker has a photo to list.
 */
package com.ixreno.konshine.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.R;
import com.ixreno.konshine.Rows;
import com.ixreno.konshine.adapter.RegDeviceAdapter;
import com.ixreno.konshine.browse.BrowseImageActivity;
import com.ixreno.konshine.browse.BrowseImageTest;
import com.ixreno.konshine.room.RoomSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import standin.MediaStoreStandIn;

/**
 * Runs with Robolectric's native graphics, so bitmaps in the icon tests are drawn and decoded for
 * real.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceDetailsTest {
    /**
     * Addresses are stored in uppercase; the manager test passes one in lowercase.
     */
    private static final String HALL = "AA:BB:CC:00:00:01", BED = "AA:BB:CC:00:00:02", DESK = "AA:BB:CC:00:00:03";

    /**
     * Every lamp gets devType 0, room 1 and Rate 48, matching the extras details() passes for the
     * hall lamp.
     */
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
        // Ordered by ID, so the joined string always lists the lamps in the same order.
        Cursor cursor = KonshineApplication.liteDatabase.rawQuery("SELECT addr FROM Device ORDER BY ID", null);
        String[] addrs = new String[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            addrs[i] = cursor.getString(0);
        }
        cursor.close();
        return addrs;
    }

    /**
     * Accepts whatever dialog opened last, such as the remove confirmation.
     */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.buttonOk).performClick();
    }

    private static String column(String column, String addr) {
        // The column name is joined into the SQL text. Values come back as text, so integer
        // columns compare as "2" or "1", and a missing row gives null.
        Cursor cursor = KonshineApplication.liteDatabase.rawQuery("SELECT " + column + " FROM Device WHERE addr=?", new String[]{addr});
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    @Before
    public void setUp() {
        lamp(1, "LAMP-01", "Hall", HALL);
        lamp(2, "LAMP-02", "Bedroom", BED);
        lamp(3, "LAMP-03", "Desk", DESK);
        // These are the rooms the room picker lists; the second, "Kitchen", is the one the move
        // test picks.
        Rows.room(1, 1, "Hall room");
        Rows.room(2, 2, "Kitchen");
    }

    /** The lamp control screen opens the details of its lamp with these extras, for a result. */
    private static DeviceInfoActivity details() {
        // Rate goes in as a short and imageId as a long, so the extras carry those types.
        Intent intent = new Intent().putExtra("addr", HALL).putExtra("alias", "Hall").putExtra("roomId", 1)
                .putExtra("room", "Hall room").putExtra("imagePath", "").putExtra("imageId", 0L)
                .putExtra("devType", 0).putExtra("Rate", (short) 48);
        return Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup().get();
    }

    private static void rename(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editInput)).setText(name);
        dialog.findViewById(R.id.buttonOk).performClick();
    }

    @Test
    public void renameRefusesAnotherLampsNameButNotItsBluetoothName() {
        DeviceInfoActivity activity = details();
        activity.findViewById(R.id.linear_name).performClick();
        // "Bedroom" is another lamp's alias, so the rename is refused with a toast, the dialog
        // stays open and the stored alias is unchanged.
        rename("Bedroom");
        assertEquals("The name already exists", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Hall", column("alias", HALL));

        // LAMP-02 is the bedroom lamp's Bluetooth name; lamps are shown by their alias
        rename("LAMP-02");
        // The same dialog is used for the second try; this time it closes, and the alias is stored
        // and shown as the title.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("LAMP-02", column("alias", HALL));
        assertEquals("LAMP-02", ((TextView) activity.findViewById(R.id.TextTitle)).getText().toString());
        activity.findViewById(R.id.imgReturn).performClick();
        // Leaving with the return button reports result code 100 with the new alias.
        assertEquals(100, shadowOf(activity).getResultCode());
        assertEquals("LAMP-02", shadowOf(activity).getResultIntent().getStringExtra("alias"));
    }

    @Test
    public void movesTheLampToAnotherRoom() {
        DeviceInfoActivity activity = details();
        activity.findViewById(R.id.linear_position).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RoomSelectActivity.class.getName(), pick.intent.getComponent().getClassName());

        RoomSelectActivity rooms = Robolectric.buildActivity(RoomSelectActivity.class, pick.intent).setup().get();
        ShadowLooper.idleMainLooper();
        // Child 1 is the second room, "Kitchen"; the click goes to the row layout that holds the
        // name, not to the name text itself.
        ListView list = rooms.findViewById(R.id.listRoom);
        ((View) list.getChildAt(1).findViewById(R.id.text_room_name).getParent()).performClick();
        rooms.findViewById(R.id.imgFinish).performClick();
        // The picker's own result code and intent are handed back as if the system delivered them.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(rooms).getResultCode(), shadowOf(rooms).getResultIntent());

        assertEquals("2", column("roomID", HALL));
        assertEquals("Kitchen", ((TextView) activity.findViewById(R.id.text_position)).getText().toString());
        // Back through onKeyDown also reports 100, now with room 2 and its name.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(100, shadowOf(activity).getResultCode());
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("roomId", -1));
        assertEquals("Kitchen", shadowOf(activity).getResultIntent().getStringExtra("room"));
    }

    @Test
    public void setsTheIconFromTheAlbum() throws Exception {
        // A 120 by 90 image in the camera folder is the one photo the picker can list.
        File photo = BrowseImageTest.image("DCIM/Camera", "lamp.png", 120, 90);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceInfoActivity activity = details();
        activity.findViewById(R.id.linear_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.but_album).performClick();
        ShadowActivity.IntentForResult browse = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BrowseImageActivity.class.getName(), browse.intent.getComponent().getClassName());

        BrowseImageActivity picker = Robolectric.buildActivity(BrowseImageActivity.class, browse.intent).setup().get();
        // One second of looper time lets the picker fill its grid before the first cell is ticked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((GridView) picker.findViewById(R.id.grid_image)).getChildAt(0).findViewById(R.id.image_chck).performClick();
        picker.findViewById(R.id.img_submit).performClick();
        shadowOf(activity).receiveResult(browse.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The picked file's absolute path is stored as IconPath, and IconId is expected as 1.
        assertEquals(photo.getAbsolutePath(), column("IconPath", HALL));
        assertEquals("1", column("IconId", HALL));
    }

    @Test
    public void removesTheLampAndTellsTheCaller() {
        DeviceInfoActivity activity = details();
        // Remove opens a confirmation; only after OK does the screen delete the row and finish
        // with result code 101.
        activity.findViewById(R.id.btn_remove).performClick();
        confirm();
        assertTrue(activity.isFinishing());
        assertEquals(101, shadowOf(activity).getResultCode());
        assertEquals(null, column("addr", HALL));
    }

    @Test
    public void removingALampThatIsGoneSaysSoAndStays() {
        DeviceInfoActivity activity = details();
        // The row is deleted without the screen knowing, so the removal finds nothing: the screen
        // shows the failure toast and stays open.
        KonshineApplication.liteDatabase.delete("Device", "addr=?", new String[]{HALL});
        activity.findViewById(R.id.btn_remove).performClick();
        confirm();
        assertEquals("Removing the lamp failed", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void managerRemovesTheTickedLamps() {
        // a long press on the bedroom lamp opens the screen with it ticked
        DeviceManagerActivity activity = Robolectric.buildActivity(DeviceManagerActivity.class,
                new Intent().putExtra("addr", BED.toLowerCase())).setup().get();
        // The address was passed in lowercase, yet the bedroom lamp is found and ticked, so the
        // title counts one and removal is enabled.
        ShadowLooper.idleMainLooper();
        TextView title = activity.findViewById(R.id.TextTitle);
        GridView grid = activity.findViewById(R.id.grid_register_dev);
        assertEquals("Selected: 1 lamp(s)", title.getText().toString());
        assertTrue(activity.findViewById(R.id.button_remove_dev).isEnabled());

        // Child 2 is the desk lamp; ticking it makes two, and removing both leaves only the hall
        // lamp in the table and in the grid.
        grid.getChildAt(2).findViewById(R.id.check_item).performClick();
        assertEquals("Selected: 2 lamp(s)", title.getText().toString());
        activity.findViewById(R.id.button_remove_dev).performClick();
        confirm();

        assertEquals(HALL, String.join(",", addrs()));
        assertEquals(1, grid.getAdapter().getCount());
        // With nothing ticked, the title returns to "Remove lamps" and removal is disabled.
        assertEquals("Remove lamps", title.getText().toString());
        assertFalse(activity.findViewById(R.id.button_remove_dev).isEnabled());
    }

    @Test
    public void managerUntickingAllDisablesRemoval() {
        DeviceManagerActivity activity = Robolectric.buildActivity(DeviceManagerActivity.class,
                new Intent().putExtra("addr", HALL)).setup().get();
        // Unticking the hall lamp, the only one ticked from the intent, leaves none ticked.
        ShadowLooper.idleMainLooper();
        ((GridView) activity.findViewById(R.id.grid_register_dev)).getChildAt(0).findViewById(R.id.check_item).performClick();
        assertEquals("Remove lamps", ((TextView) activity.findViewById(R.id.TextTitle)).getText().toString());
        assertFalse(activity.findViewById(R.id.button_remove_dev).isEnabled());
    }

    @Test
    public void managerSelectAllCountsEachLampOnce() {
        DeviceManagerActivity activity = Robolectric.buildActivity(DeviceManagerActivity.class,
                new Intent().putExtra("addr", HALL)).setup().get();
        ShadowLooper.idleMainLooper();
        // The hall lamp is already ticked from the intent, and select all then ticks all three.
        // Unticking one gives 2, where counting the hall lamp twice would give 3.
        GridView grid = activity.findViewById(R.id.grid_register_dev);
        ((RegDeviceAdapter) grid.getAdapter()).setSelectAll(true);
        ShadowLooper.idleMainLooper();
        grid.getChildAt(0).findViewById(R.id.check_item).performClick();
        assertEquals("Selected: 2 lamp(s)", ((TextView) activity.findViewById(R.id.TextTitle)).getText().toString());
    }

    /** Takes a photo: the camera writes the file the screen asked for. */
    private static Intent photo(DeviceInfoActivity activity) throws Exception {
        // Tapping the icon row and then the photograph button starts the camera for a result; the
        // static imageFile then names the file the camera is expected to write.
        activity.findViewById(R.id.linear_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.but_photograph).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Writes a 120 by 90 image under that file's name, as a camera would.
        BrowseImageTest.image("", DeviceInfoActivity.imageFile.getName(), 120, 90);
        return camera;
    }

    @Test
    public void setsTheIconFromTheCameraWithOrWithoutAnIntentAndAfterTheProcessWasGone() throws Exception {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DeviceInfoActivity activity = details();
        Intent camera = photo(activity);
        // A result with an empty intent still stores the chosen file as IconPath.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(DeviceInfoActivity.imageFile.getAbsolutePath(), column("IconPath", HALL));

        ActivityController<DeviceInfoActivity> controller = Robolectric.buildActivity(DeviceInfoActivity.class, activity.getIntent()).setup();
        camera = photo(controller.get());
        // The path is read before the state is saved, because imageFile is cleared below.
        String path = DeviceInfoActivity.imageFile.getAbsolutePath();
        Bundle state = new Bundle();
        // State is saved before the screen is torn down, and the next screen is built from that
        // Bundle.
        controller.saveInstanceState(state).pause().stop().destroy();
        // the system ends the process while the camera is open, and creates the screen again on return
        DeviceInfoActivity.imageFile = null;
        activity = Robolectric.buildActivity(DeviceInfoActivity.class, activity.getIntent()).setup(state).get();
        // The result carries no intent and imageFile is null, so IconPath can only match if the
        // path is restored from the saved state.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(path, column("IconPath", HALL));
    }
}
