/*
 * Walks the lamp-adding flow end to end: a scan screen opened for a room, a tap that connects and
 * starts the registration screen, the type name shown, and the row saved to the Device table.
 * Before the scan starts, each test switches on Lamp instances with a name, an address and a
 * signal strength. It then advances the main looper by fixed amounts, so scan results, connection
 * steps and timeouts fire in order. Helpers keep the scan activity and its controller in fields,
 * so later lifecycle steps and result deliveries act on the latest scan. Assertions read the
 * frames each lamp received and the database row stored under ADDR.
 */
package com.ixreno.konshine.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.R;
import com.ixreno.konshine.devicetype.BleDevTypeSelectionActivity;
import com.ixreno.konshine.room.RoomSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.Lamp;

@RunWith(RobolectricTestRunner.class)
public class AddLampTest {
    /**
     * The address the tested lamp advertises, and the key the saved row is looked up by.
     */
    private static final String ADDR = "A4:C1:38:00:00:01";
    private BleDeviceScanActivity scan;
    private ActivityController<BleDeviceScanActivity> scanning;
    private Intent regIntent;

    @Before
    public void bluetoothOn() {
        // Turns on the default adapter's shadow before each test, so every scan opens with
        // Bluetooth enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    private static void idle(int ms) {
        // Moves the main looper's clock forward by ms and runs every task that falls due, so
        // delayed steps fire without real waiting.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The home screen opens the scan for its selected room tab. */
    private GridView scanForLamps() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BleDeviceScanActivity.class)
                .putExtra("roomId", 2).putExtra("room", "Kitchen");
        // The controller is kept so tests can drive pause, stop, restart and destroy on this same
        // scan.
        scanning = Robolectric.buildActivity(BleDeviceScanActivity.class, intent).setup();
        scan = scanning.get();
        idle(600);
        return scan.findViewById(R.id.grid_scan_dev);
    }

    /** Taps the first lamp found and opens the registration screen the scan starts. */
    private BleDeviceRegActivity register() {
        GridView grid = scanForLamps();
        // A null view is passed and only the position is given; position 0 is the first lamp
        // listed.
        grid.performItemClick(null, 0, 0);
        idle(400);
        // The started intent is kept, so the registration result can later be handed back to the
        // scan.
        regIntent = shadowOf(scan).getNextStartedActivity();
        assertEquals(BleDeviceRegActivity.class.getName(), regIntent.getComponent().getClassName());
        BleDeviceRegActivity reg = Robolectric.buildActivity(BleDeviceRegActivity.class, regIntent).setup().get();
        idle(500);
        return reg;
    }

    private static String typeName(Activity reg) {
        return ((TextView) reg.findViewById(R.id.text_dev_type_name)).getText().toString();
    }

    private static List<Integer> commands(Lamp lamp) {
        List<Integer> list = new ArrayList<>();
        for (byte[] frame : lamp.received) {
            // Masks to the unsigned value, so a first byte of 0xFF reads as 255 and matches the
            // int literals the tests compare against.
            list.add(frame[0] & 0xFF);
        }
        return list;
    }

    private static Cursor device() {
        Cursor c = KonshineApplication.liteDatabase.rawQuery("SELECT devName, alias, roomID, devType, Rate FROM Device WHERE addr=?", new String[]{ADDR});
        // Fails the test when no row was saved; the caller must close the returned cursor.
        assertTrue(c.moveToFirst());
        return c;
    }

    @Test
    public void scanListsNewLampsAndHidesRegisteredOnes() {
        ContentValues row = new ContentValues();
        row.put("ID", 1);
        row.put("devName", "Old lamp");
        // The stored address is lowercase while the lamp advertises uppercase, and the scan is
        // still expected to hide that lamp.
        row.put("addr", "a4:c1:38:00:00:09");
        KonshineApplication.liteDatabase.insert("Device", null, row);
        Lamp.switchOn("Old lamp", "A4:C1:38:00:00:09", -50, 1, Lamp.JDY19);
        Lamp.switchOn("Hall lamp", ADDR, -70, 1, Lamp.JDY19);

        GridView grid = scanForLamps();
        idle(1000);

        // Only the unregistered lamp remains, with its name and signal strength -70.
        assertEquals(1, grid.getAdapter().getCount());
        BleDevice found = (BleDevice) grid.getAdapter().getItem(0);
        assertEquals("Hall lamp", found.getDevName());
        assertEquals(-70, found.getRssi());
    }

    @Test
    public void aLampAnsweringTheTypeQueryIsRegisteredWithAliasRoomAndType() {
        Lamp lamp = Lamp.switchOn("KS lamp", ADDR, -60, 2, Lamp.RACER03_HX);
        BleDeviceRegActivity reg = register();
        assertEquals("KS-AI-CN-SE-XXW", typeName(reg));
        // The lamp must have received exactly two frames, the first starting with 0xFF and the
        // second with 0x3A.
        assertEquals(List.of(0xFF, 0x3A), commands(lamp));

        reg.findViewById(R.id.image_room_select).performClick();
        Intent pick = shadowOf(reg).getNextStartedActivity();
        assertEquals(RoomSelectActivity.class.getName(), pick.getComponent().getClassName());
        // The room picker is opened with room 2, which came from the scan's extras.
        assertEquals(2, pick.getIntExtra("roomId", 0));
        // The result comes back with request code 100 and room 3, which replaces room 2 before
        // submit.
        shadowOf(reg).receiveResult(pick, 100, new Intent().putExtra("room", "Bedroom").putExtra("roomId", 3));
        ((EditText) reg.findViewById(R.id.edit_blealias)).setText("Ceiling");
        reg.findViewById(R.id.image_submit).performClick();

        Cursor c = device();
        // devName keeps the advertised name while the typed text goes to alias; roomID is the
        // picked 3, and devType is the 2 the lamp was switched on with.
        assertEquals("KS lamp", c.getString(0));
        assertEquals("Ceiling", c.getString(1));
        assertEquals(3, c.getInt(2));
        assertEquals(2, c.getInt(3));
        assertEquals(0x30, c.getInt(4));
        c.close();
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        // Handing RESULT_OK from registration back to the scan makes the scan finish too.
        shadowOf(scan).receiveResult(regIntent, Activity.RESULT_OK, null);
        assertTrue(scan.isFinishing());
    }

    @Test
    public void aLampSilentOnTheTypeQueryIsTakenAsType101AndTheUserMayPickAnother() {
        Lamp lamp = Lamp.switchOn("KS lamp", ADDR, -60, 101, Lamp.JDY19);
        lamp.answersVersionQuery = false;
        BleDeviceRegActivity reg = register();
        // Before any answer the type name stays blank and submit is disabled.
        assertTrue(typeName(reg).isEmpty());
        assertFalse(reg.findViewById(R.id.image_submit).isEnabled());
        // After 2000 ms with no answer, the screen shows the name for type 101.
        idle(2000);
        assertEquals("KS-AI-CLS-XXW-VER-2", typeName(reg));

        reg.findViewById(R.id.image_dev_type_select).performClick();
        Intent pick = shadowOf(reg).getNextStartedActivity();
        // The type list is opened with the current type, 101, under "VerId".
        assertEquals(101, pick.getIntExtra("VerId", 0));
        Activity types = Robolectric.buildActivity(BleDevTypeSelectionActivity.class, pick).setup().get();
        ListView list = types.findViewById(R.id.listDevType);
        // Picking row 3 and finishing returns result code 101; passing its intent back changes the
        // shown type, and the devType saved is then 100.
        list.performItemClick(null, 3, 3);
        types.findViewById(R.id.imgFinish).performClick();
        assertEquals(101, shadowOf(types).getResultCode());
        shadowOf(reg).receiveResult(pick, 101, shadowOf(types).getResultIntent());
        assertEquals("KS-AI-CLS-XXW-VER-1", typeName(reg));
        reg.findViewById(R.id.image_submit).performClick();

        Cursor c = device();
        // No alias was typed, so an empty string is stored, and roomID stays 2 from the scan.
        assertEquals("", c.getString(1));
        assertEquals(2, c.getInt(2));
        assertEquals(100, c.getInt(3));
        c.close();
    }

    @Test
    public void aLampEchoingTheStatusQueryIsAVersion1LampWithoutATypeQuery() {
        Lamp lamp = Lamp.switchOn("KS lamp", ADDR, -60, 100, Lamp.JDY19);
        BleDeviceRegActivity reg = register();
        assertEquals("KS-AI-CLS-XXW-VER-1", typeName(reg));
        // Only one frame reaches this lamp; the 0x3A frame sent to the type-2 lamp above is not
        // sent here.
        assertEquals(List.of(0xFF), commands(lamp));
    }

    @Test
    public void aLampGoneBeforeTheTapShowsTheConnectFailure() {
        Lamp lamp = Lamp.switchOn("KS lamp", ADDR, -60, 1, Lamp.JDY19);
        GridView grid = scanForLamps();
        // The lamp was already listed by the scan, so the tap still tries to connect after it goes
        // away.
        lamp.switchOff();
        grid.performItemClick(null, 0, 0);
        idle(400);
        assertEquals(scan.getString(R.string.blg_connect_failure), ShadowToast.getTextOfLatestToast());
        // A failed connection starts no registration screen.
        assertNull(shadowOf(scan).getNextStartedActivity());
    }

    @Test
    public void connectingPanelReturns105OnceTheLampsServicesAreFound() {
        Lamp lamp = Lamp.switchOn("Lamp", ADDR, -60, 101, Lamp.RACER03_HX);
        Activity panel = Robolectric.buildActivity(ConnectBleDevActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConnectBleDevActivity.class).putExtra("addr", ADDR)).setup().get();
        idle(200);
        // Within 200 ms the panel finishes with result code 105 and leaves the lamp connected.
        assertEquals(105, shadowOf(panel).getResultCode());
        assertTrue(panel.isFinishing());
        assertTrue(lamp.isConnected());
    }

    @Test
    public void aTapAfterLeavingAndComingBackDuringTheScanStillConnects() {
        Lamp.switchOn("KS lamp", ADDR, -60, 2, Lamp.JDY19);
        GridView grid = scanForLamps();
        // Before the tap, the scan goes through leaving, pausing, stopping, restarting and
        // resuming.
        scanning.userLeaving().pause().stop().restart().resume();
        grid.performItemClick(null, 0, 0);
        idle(400);
        assertEquals(BleDeviceRegActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingTheScanOrTheRegistrationBeforeItsNextStepSendsNothing() {
        Lamp lamp = Lamp.switchOn("KS lamp", ADDR, -60, 2, Lamp.JDY19);
        scanForLamps().performItemClick(null, 0, 0);
        // The scan is destroyed before the 400 ms the connection is given, and the lamp must never
        // connect.
        scanning.pause().stop().destroy();
        idle(400);
        assertFalse(lamp.isConnected());

        // scanForLamps replaces the scan and scanning fields, so getNextStartedActivity below
        // reads the new scan.
        scanForLamps().performItemClick(null, 0, 0);
        idle(400);
        ActivityController<BleDeviceRegActivity> reg = Robolectric.buildActivity(BleDeviceRegActivity.class,
                shadowOf(scan).getNextStartedActivity()).setup();
        idle(50);
        // Registration is torn down 50 ms in. Idling 2500 ms covers the 2000 ms wait seen above,
        // and still no frame may have been sent.
        reg.pause().stop().destroy();
        idle(2500);
        assertTrue(lamp.received.isEmpty());
    }
}
