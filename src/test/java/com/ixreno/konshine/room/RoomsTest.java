/*
 * Robolectric tests that drive the room screens (adding, managing, renaming and filling a room,
 * and picking one) through their views. Each test then checks both what the lists show and what
 * was written to the Room and Device tables of KonshineApplication.liteDatabase. Tests seed rows
 * with room and lamp, build the activity, and act through clicks, key events or synthetic touch
 * drags. Posted main-thread work runs when the looper is idled, so the tests idle before reading
 * list children and after drags. Toasts are compared with entries of the msg string array, and
 * table contents through column, which flattens a query into one comma-joined string.
 */
package com.ixreno.konshine.room;

import static com.ixreno.konshine.Rows.room;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.R;
import com.ixreno.konshine.database.DatabaseManager;
import com.ixreno.konshine.dialog.UserDialog;
import com.ixreno.konshine.view.DragListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

    /**
     * Inserts a lamp into room roomId. The alias is built from the address, so addresses should
     * differ within a test. A roomId of -1 is used below for a lamp that belongs to no room.
     */
    private static void lamp(String addr, int roomId) {
        ContentValues cv = new ContentValues();
        cv.put("devName", "lamp");
        cv.put("alias", "Lamp " + addr);
        cv.put("addr", addr);
        cv.put("devType", 0);
        cv.put("roomID", roomId);
        KonshineApplication.liteDatabase.insert("Device", null, cv);
    }

    /** one column of a query, rows joined by "," */
    private static String column(String sql) {
        // The query must put the wanted value in its first column. No rows gives an empty string,
        // so a whole result set can be compared with one assertEquals.
        Cursor c = KonshineApplication.liteDatabase.rawQuery(sql, null);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            // The comma goes before every row but the first, so rows a, b and c give a,b,c.
            sb.append(sb.length() == 0 ? "" : ",").append(c.getString(0));
        }
        c.close();
        return sb.toString();
    }

    /**
     * Entry i of the app's msg string array, so toast checks follow the resource text instead of
     * copying it.
     */
    private static String msg(int i) {
        return RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.msg)[i];
    }

    private static void idle() {
        // Runs the tasks now due on the main looper without moving its clock, so posted work such
        // as list relayouts and dialog listeners runs before the test reads the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** taps row `index` of a room list where a finger does: the row holding the name */
    private static void tapRow(ListView list, int index) {
        // Children exist only once layout has run, hence the idle. getChildAt counts rows on
        // screen, so the index matches the adapter position only while the list is at its top.
        idle();
        ((View) list.getChildAt(index).findViewById(R.id.text_room_name).getParent()).performClick();
    }

    /** a finger drag through the window, from the centre of `from` down or up to the height of `to` */
    private static void drag(Activity activity, View from, View to) {
        int[] a = new int[2], b = new int[2];
        from.getLocationInWindow(a);
        to.getLocationInWindow(b);
        // x stays at the centre of from, and y runs from from's centre to to's centre. For
        // example, from at y 0 and to at y 200, both 100 high, give y0 50 and y1 250.
        float x = a[0] + from.getWidth() / 2f, y0 = a[1] + from.getHeight() / 2f, y1 = b[1] + to.getHeight() / 2f;
        View decor = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // With that example the four events go to y 50, 150, 250 and 250: a press, two moves and a
        // release at the target.
        float[] ys = {y0, (y0 + y1) / 2, y1, y1};
        for (int i = 0; i < actions.length; i++) {
            // All events share down time t and are 50 ms apart, so they read as one continuous
            // gesture.
            MotionEvent ev = MotionEvent.obtain(t, t + i * 50, actions[i], x, ys[i], 0);
            // Dispatching at the decor view sends the events down the whole view tree, so the list
            // and its rows decide between them who handles the touch.
            decor.dispatchTouchEvent(ev);
            ev.recycle();
        }
        idle();
    }

    /**
     * Lists every adapter item as a room name, not only the rows on screen. Each item must be a
     * Room or the cast fails.
     */
    private static String shown(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(i == 0 ? "" : ",").append(((Room) list.getAdapter().getItem(i)).getRoomName());
        }
        return sb.toString();
    }

    @Test
    public void addRoomTakesPresetNameFirstFreeIdAndLastPlace() {
        room(0, 1, "Kitchen");
        room(3, 2, "Study");
        room(5, 3, "Hall");
        AddRoomActivity activity = Robolectric.buildActivity(AddRoomActivity.class).setup().get();
        // The preset button fills the name field, which the save below stores.
        activity.findViewById(R.id.butRoom_2).performClick();
        assertEquals("Bedroom", ((EditText) activity.findViewById(R.id.editRoomName)).getText().toString());
        activity.findViewById(R.id.img_save).performClick();

        // The expected orderID 4 is one past the highest place, 3, so the new room goes last.
        assertTrue(activity.isFinishing());
        // ids 0,3,5 are taken: the first free one is 1
        assertEquals("1,4", column("SELECT roomID || ',' || orderID FROM Room WHERE roomName='Bedroom'"));
    }

    @Test
    public void addRoomRefusesEmptyAndExistingNames() {
        room(0, 1, "Kitchen");
        AddRoomActivity activity = Robolectric.buildActivity(AddRoomActivity.class).setup().get();
        // An empty name is refused silently: the screen stays open and no toast has been shown in
        // this test.
        activity.findViewById(R.id.img_save).performClick();
        assertFalse(activity.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.editRoomName)).setText("Kitchen");
        // A name already in the table is refused with msg entry 0, and the table keeps its single
        // Kitchen row.
        activity.findViewById(R.id.img_save).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(msg(0), ShadowToast.getTextOfLatestToast());
        assertEquals("Kitchen", column("SELECT roomName FROM Room"));
    }

    @Test
    public void firstFreeNumberIsNeverOneInUse() {
        // getNotExistNumber should give the smallest number from 0 up that is missing from the
        // array. For 0, 3, 5 that is 1; for 0, 1, 4, 7 it is 2.
        assertEquals(1, DatabaseManager.getNotExistNumber(new int[]{0, 3, 5}));
        assertEquals(2, DatabaseManager.getNotExistNumber(new int[]{0, 1, 4, 7}));
        assertEquals(3, DatabaseManager.getNotExistNumber(new int[]{0, 1, 2}));
        // With 0, 1, 2 all taken the answer is one past the end, 3. A missing 0 is itself the
        // answer, and an empty array also gives 0.
        assertEquals(0, DatabaseManager.getNotExistNumber(new int[]{2, 3}));
        assertEquals(0, DatabaseManager.getNotExistNumber(new int[0]));
    }

    @Test
    public void managerListsRoomsWithCountsAndOpensSettingsAndAdd() {
        // Kitchen has the higher id, 4, but place 1, so it is listed first. Study (id 2, place 2)
        // is row 1, and both lamps count for it.
        room(4, 1, "Kitchen");
        room(2, 2, "Study");
        lamp("AA", 2);
        lamp("BB", 2);
        RoomManagerActivity activity = Robolectric.buildActivity(RoomManagerActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.room_listView);
        tapRow(list, 1);
        // The count is shown as the number followed by the label_dev_count string.
        assertEquals("2" + activity.getString(R.string.label_dev_count),
                ((TextView) list.getChildAt(1).findViewById(R.id.text_dev_count)).getText().toString());

        // getNextStartedActivity takes the intent off Robolectric's queue, so the later call sees
        // only the add screen's intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RoomSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Study", next.getStringExtra("RoomName"));
        // The extra carries the room id 2, not the row position 1.
        assertEquals(2, next.getIntExtra("RoomId", -1));

        activity.findViewById(R.id.button_addRoom).performClick();
        assertEquals(AddRoomActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void managerEditModeDragsAndRemovesThenSavesBoth() {
        room(0, 1, "Kitchen");
        room(1, 2, "Study");
        room(2, 3, "Hall");
        room(3, 4, "Attic");
        RoomManagerActivity activity = Robolectric.buildActivity(RoomManagerActivity.class).setup().get();
        DragListView list = activity.findViewById(R.id.room_listView);
        idle();
        // outside edit mode the handle does not drag
        drag(activity, list.getChildAt(0).findViewById(R.id.img_forward), list.getChildAt(2));
        assertEquals("Kitchen,Study,Hall,Attic", shown(list));

        // imgEdit toggles edit mode: this click enters it, and the click further down leaves it
        // and saves.
        activity.findViewById(R.id.imgEdit).performClick();
        idle();
        // in edit mode only the handle drags, not the name
        drag(activity, list.getChildAt(0).findViewById(R.id.text_room_name), list.getChildAt(2));
        assertEquals("Kitchen,Study,Hall,Attic", shown(list));
        // The drag on the name raised no swap event.
        assertFalse(list.isSwapDataEvent());
        // Kitchen's handle dragged from row 0 to the height of row 2 moves Kitchen into position 2
        // and shifts Study and Hall up.
        drag(activity, list.getChildAt(0).findViewById(R.id.img_forward), list.getChildAt(2));
        assertEquals("Study,Hall,Kitchen,Attic", shown(list));
        idle();
        // Row 1 now holds Hall, which its remove button takes out of the list.
        list.getChildAt(1).findViewById(R.id.img_remove).performClick();
        assertEquals("Study,Kitchen,Attic", shown(list));

        // Leaving edit mode stores the new order and the removal together and confirms with msg
        // entry 1.
        activity.findViewById(R.id.imgEdit).performClick();
        assertEquals(msg(1), ShadowToast.getTextOfLatestToast());
        assertEquals("Study,Kitchen,Attic", column("SELECT roomName FROM Room ORDER BY orderID"));
        // Places are renumbered from 1 without gaps: Study, Kitchen and Attic held 2, 1 and 4 and
        // now hold 1, 2 and 3.
        assertEquals("1,2,3", column("SELECT orderID FROM Room ORDER BY orderID"));
    }

    @Test
    public void managerBackInEditModeCancelsRemoval() {
        room(0, 1, "Kitchen");
        room(1, 2, "Study");
        RoomManagerActivity activity = Robolectric.buildActivity(RoomManagerActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.room_listView);
        activity.findViewById(R.id.imgEdit).performClick();
        idle();
        list.getChildAt(0).findViewById(R.id.img_remove).performClick();
        assertEquals("Study", shown(list));

        // Back in edit mode keeps the screen open, leaves edit mode and brings the removed room
        // back.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        assertEquals("Kitchen,Study", shown(list));
        // Entering and leaving edit mode again saves the list as now shown. Kitchen still being in
        // the table shows the cancelled removal was dropped rather than kept for a later save.
        activity.findViewById(R.id.imgEdit).performClick();
        activity.findViewById(R.id.imgEdit).performClick();
        assertEquals("Kitchen,Study", column("SELECT roomName FROM Room ORDER BY orderID"));
    }

    /**
     * Opens the settings screen with the RoomName and RoomId extras, the same keys the manager
     * sends above.
     */
    private static RoomSettingActivity settings(String name, int id) {
        Bundle extras = new Bundle();
        extras.putString("RoomName", name);
        extras.putInt("RoomId", id);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomSettingActivity.class).putExtras(extras);
        return Robolectric.buildActivity(RoomSettingActivity.class, intent).setup().get();
    }

    @Test
    public void settingsRenameRefusesDuplicateAndStoresNewName() {
        room(0, 1, "Kitchen");
        room(1, 2, "Study");
        RoomSettingActivity activity = settings("Study", 1);
        // Tapping this layout opens the rename dialog with the current name filled in.
        activity.findViewById(R.id.linearLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.editInput);
        assertEquals("Study", input.getText().toString());

        input.setText("Kitchen");
        // A name another room already has gives msg entry 0 and keeps the dialog open for another
        // try.
        dialog.findViewById(R.id.buttonOk).performClick();
        assertEquals(msg(0), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        input.setText("Library");
        // A new name closes the dialog, updates the title and renames only room id 1.
        dialog.findViewById(R.id.buttonOk).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Library", ((TextView) activity.findViewById(R.id.textRoomName)).getText().toString());
        assertEquals("Kitchen,Library", column("SELECT roomName FROM Room ORDER BY roomID"));
    }

    @Test
    public void settingsMovesLampsInAndOutOnSave() {
        room(1, 1, "Study");
        lamp("AA", 1);
        lamp("BB", 1);
        // CC belongs to no room, so it starts in the list of lamps outside.
        lamp("CC", -1);
        RoomSettingActivity activity = settings("Study", 1);
        ListView in = activity.findViewById(R.id.room_devlist);
        ListView out = activity.findViewById(R.id.room_not_devlist);
        idle();
        // The minus on AA, the first lamp in the room, moves it outside. The idle lets both lists
        // redraw before the next tap.
        in.getChildAt(0).findViewById(R.id.img_add_or_minus).performClick();
        idle();
        // CC is now the first of the lamps outside, AA the second
        out.getChildAt(0).findViewById(R.id.img_add_or_minus).performClick();
        // Saving writes both moves, confirms with msg entry 6 and closes the screen.
        activity.findViewById(R.id.imgSave).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(msg(6), ShadowToast.getTextOfLatestToast());
        assertEquals("AA:-1,BB:1,CC:1", column("SELECT addr || ':' || roomID FROM Device ORDER BY addr"));
    }

    @Test
    public void selectReturns100WithPickedRoomAndOpensAdd() {
        // Study has place 1 and Kitchen place 2, so Kitchen is row 1.
        room(0, 2, "Kitchen");
        room(1, 1, "Study");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomSelectActivity.class)
                .putExtra("room", "").putExtra("roomId", -1);
        RoomSelectActivity activity = Robolectric.buildActivity(RoomSelectActivity.class, intent).setup().get();
        // The extras say no room is picked yet (empty name, id -1), so finishing is refused.
        activity.findViewById(R.id.imgFinish).performClick();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.button_addRoom).performClick();
        assertEquals(AddRoomActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        tapRow((ListView) activity.findViewById(R.id.listRoom), 1);
        activity.findViewById(R.id.imgFinish).performClick();

        // The result carries code 100 with the picked room's name and its id, 0, not its row.
        assertEquals(100, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Kitchen", result.getStringExtra("room"));
        assertEquals(0, result.getIntExtra("roomId", -1));
    }

    @Test
    public void editModeScrollsToEveryRoomAlsoAfterARemoval() {
        // Twenty rooms, enough that the list runs past the bottom of the screen in edit mode.
        for (int i = 0; i < 20; i++) {
            room(i, i + 1, "Room " + i);
        }
        RoomManagerActivity activity = Robolectric.buildActivity(RoomManagerActivity.class).setup().get();
        DragListView list = activity.findViewById(R.id.room_listView);
        activity.findViewById(R.id.imgEdit).performClick();
        idle();
        assertTrue(list.canScrollList(1));
        // After one removal 19 rows remain, and the list must still scroll down.
        list.getChildAt(0).findViewById(R.id.img_remove).performClick();
        idle();
        assertTrue(list.canScrollList(1));
    }

    @Test
    public void lastRoomDeletedElsewhereIsGoneOnReturn() {
        room(0, 1, "Kitchen");
        ActivityController<RoomManagerActivity> controller = Robolectric.buildActivity(RoomManagerActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.room_listView);
        assertEquals("Kitchen", shown(list));
        // The screen goes to the background before the table is emptied from outside it.
        controller.pause().stop();
        KonshineApplication.liteDatabase.delete("Room", null, null);
        // On return the list must reload from the table and now shows no rooms at all.
        controller.restart().start().resume();
        assertEquals("", shown(list));
    }

    @Test
    public void dialogShowsTheButtonTextsSetAndBackCallsItsCancelListener() {
        RoomSettingActivity activity = settings("Study", 1);
        UserDialog dialog = new UserDialog(activity, "Study");
        // A null listener still sets the cancel button's text.
        dialog.setCancel("Keep", null);
        dialog.setConfirmTitle("Rename");
        final boolean[] cancelled = {false};
        // The flag is an array so the lambda can write to it.
        dialog.setOnCancelListener(d -> cancelled[0] = true);
        dialog.show();
        assertEquals("Keep", ((TextView) dialog.findViewById(R.id.buttonCancel)).getText().toString());
        assertEquals("Rename", ((TextView) dialog.findViewById(R.id.buttonOk)).getText().toString());
        dialog.onBackPressed();
        // Dialog delivers its cancel listener through a posted message, so the looper must run
        // before the flag is checked.
        idle();
        assertTrue(cancelled[0]);
    }
}
