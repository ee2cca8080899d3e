/*
 * Robolectric tests of the home screen, MainActivity, driven through its ActivityController. Each
 * test first writes Room and Device rows straight into the app's database, and start() then builds
 * the activity. The tests expect it to show an all-lamps tab plus one tab per named room, each
 * page a grid of lamp rows. The view helpers read the selected page through the ViewPager and its
 * GridView, so they work only after start() has set controller and home. Bluetooth state is set on
 * the shadow adapter and announced by a broadcast sent by hand, and idling the main looper moves
 * its clock forward so delayed work runs.
 */
package com.ixreno.konshine;

import static com.ixreno.konshine.Rows.room;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.ixreno.KonshineApplication;
import com.ixreno.konshine.blemanager.BleManager;
import com.ixreno.konshine.blemanager.OnOnBluetoothDiscoveryListener;
import com.ixreno.konshine.dev.BleDeviceScanActivity;
import com.ixreno.konshine.dev.DeviceManagerActivity;
import com.ixreno.konshine.dev.QueryPwdLogActivity;
import com.ixreno.konshine.help.AboutActivity;
import com.ixreno.konshine.help.ClauseActivity;
import com.ixreno.konshine.help.ScanHelpActivity;
import com.ixreno.konshine.room.RoomManagerActivity;
import com.ixreno.konshine.theme.ThemeSetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import standin.Lamp;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Both location permissions, granted together by the tests that need a scan; the add test also
     * passes this array to the permission callback with two matching grants.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private ActivityController<MainActivity> controller;
    private MainActivity home;

    /**
     * Writes one Device row in which only the id, address, alias and room vary; devName, devType
     * 100 and Rate 0x40 are fixed, and the tap test expects those two numbers back in the control
     * screen's intent.
     */
    private static void lamp(int id, String addr, String alias, int roomId) {
        ContentValues cv = new ContentValues();
        cv.put("ID", id);
        cv.put("devName", "KS lamp");
        cv.put("alias", alias);
        cv.put("addr", addr);
        cv.put("devType", 100);
        cv.put("Rate", 0x40);
        cv.put("roomID", roomId);
        KonshineApplication.liteDatabase.insert("Device", null, cv);
    }

    /**
     * Advances the main looper's clock by ms and runs every task due by then, so delayed posts
     * such as scan timeouts and the exit delay fire.
     */
    private static void idle(int ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Sets only the shadow adapter's enabled flag; unlike systemReportsBluetoothOn, no
     * ACTION_STATE_CHANGED broadcast is sent.
     */
    private static void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    /** what the system broadcasts once the adapter has come on (Robolectric's adapter sends nothing) */
    private static void systemReportsBluetoothOn() {
        // Registered receivers get this only when the main looper next runs, so callers idle after
        // it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
    }

    /**
     * setup() runs create, start, post-create and resume and makes the window visible, so rows
     * must already be in the database; the short idle lets work posted during start-up finish, and
     * every view helper below depends on controller and home set here.
     */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        home = controller.get();
        idle(10);
    }

    private TabLayout tabs() {
        return home.findViewById(R.id.room_tabs);
    }

    /**
     * The idle lets the pager move to the tab's page and that page fill its grid before anything
     * reads it.
     */
    private void selectTab(int i) {
        tabs().getTabAt(i).select();
        idle(10);
    }

    /**
     * Joins the tab texts with commas; the four-room setup of the first test gives "All
     * lamps,Kitchen,Bedroom,Garage".
     */
    private String tabTitles() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tabs().getTabCount(); i++) {
            sb.append(i == 0 ? "" : ",").append(tabs().getTabAt(i).getText());
        }
        return sb.toString();
    }

    /** the selected page's root view */
    private View page() {
        ViewPager pager = home.findViewById(R.id.dev_pager);
        // The index is the pager's current item, which selectTab moves.
        return ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    private View row(int i) {
        // A GridView has child views only for rows laid out, so i counts shown rows from the first
        // one on screen.
        return ((GridView) page().findViewById(R.id.grid_register_dev)).getChildAt(i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** the selected page's lamps as shown: "alias state" joined by "," */
    private String lamps() {
        GridView grid = page().findViewById(R.id.grid_register_dev);
        StringBuilder sb = new StringBuilder();
        // An empty page gives the empty string, a page with one lamp gives e.g. "Desk Offline".
        for (int i = 0; i < grid.getChildCount(); i++) {
            sb.append(i == 0 ? "" : ",").append(text(row(i), R.id.text_dev_alias_name))
                    .append(' ').append(text(row(i), R.id.text_online));
        }
        return sb.toString();
    }

    private void back() {
        // Only a key-down event is sent, and the exit tests count each call as one press of back.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void roomsAreTabsAndEachPageShowsItsLampsAlsoAfterComingBack() {
        // Room 2 has the lowest order but an empty name, and the expected titles leave it out, so
        // after the all-lamps tab come Kitchen (order 2), Bedroom (order 3) and Garage (order 4).
        room(1, 2, "Kitchen");
        room(2, 1, "");
        room(3, 3, "Bedroom");
        room(4, 4, "Garage");
        lamp(1, "A4:C1:38:00:00:01", "Ceiling", 1);
        lamp(2, "A4:C1:38:00:00:02", "Desk", 3);
        // Porch belongs to the nameless room, so it can appear only on the all-lamps page.
        lamp(3, "A4:C1:38:00:00:03", "Porch", 2);
        start();

        assertEquals("All lamps,Kitchen,Bedroom,Garage", tabTitles());
        // The all-lamps page lists every lamp in id order, each Offline since no scan has found
        // it.
        assertEquals("Ceiling Offline,Desk Offline,Porch Offline", lamps());
        selectTab(2);
        assertEquals("Desk Offline", lamps());
        // linear_noDev is the page's empty notice: hidden on Bedroom, which has Desk, and shown on
        // Garage, which has no lamp.
        assertEquals(View.GONE, page().findViewById(R.id.linear_noDev).getVisibility());
        selectTab(3);
        assertEquals("", lamps());
        assertEquals(View.VISIBLE, page().findViewById(R.id.linear_noDev).getVisibility());

        // another screen adds a room and a lamp; back on the home screen they are there
        controller.pause().stop();
        room(5, 5, "Hall");
        lamp(4, "A4:C1:38:00:00:04", "Spot", 5);
        // Coming back through restart is expected to reload rooms and lamps from the database,
        // which the new Hall tab at index 4 and its Spot lamp show.
        controller.restart().start().resume();
        idle(10);
        assertEquals("All lamps,Kitchen,Bedroom,Garage,Hall", tabTitles());
        selectTab(4);
        assertEquals("Spot Offline", lamps());
    }

    @Test
    public void backgroundScanTurnsBluetoothOnAndMarksTheLampOnlineWithItsSignal() {
        // The stored address is lower-case while Lamp.switchOn gets it in upper-case, so the
        // expected Online row means the match ignores case.
        lamp(1, "a4:c1:38:00:00:01", "Ceiling", -1);
        Lamp.switchOn("KS lamp", "A4:C1:38:00:00:01", -70, 100, Lamp.JDY19);
        // Location is granted before start so the screen can scan without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        start();
        // The scan is expected only once the window has focus; the 200 ms idle lets the screen
        // switch the adapter, off until now, on, which the next line checks.
        controller.windowFocusChanged(true);
        idle(200);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // The shadow adapter does not announce the change, so the on state is broadcast by hand,
        // and 1.5 s then lets the scan find the lamp.
        systemReportsBluetoothOn();
        idle(1500);

        assertEquals("Ceiling Online", lamps());
        ImageView bars = row(0).findViewById(R.id.image_rssi);
        // The -70 signal given to Lamp.switchOn is expected to pick the stat_4_1 bars image,
        // compared by the resource the drawable was made from.
        assertEquals(R.mipmap.stat_4_1, shadowOf(bars.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tapOpensTheLampsControlAndLongPressItsManagement() {
        room(1, 1, "Kitchen");
        lamp(1, "A4:C1:38:00:00:01", "Ceiling", 1);
        lamp(2, "A4:C1:38:00:00:02", "Desk", 1);
        start();
        // Tab 1 is Kitchen, so row 0 is Ceiling and row 1 is Desk.
        selectTab(1);
        ShadowActivity shadow = shadowOf(home);

        row(1).performClick();
        Intent control = shadow.getNextStartedActivity();
        assertEquals(DeviceControlMainActivity.class.getName(), control.getComponent().getClassName());
        assertEquals("A4:C1:38:00:00:02", control.getStringExtra("addr"));
        assertEquals("Desk", control.getStringExtra("alias"));
        assertEquals(1, control.getIntExtra("roomId", 0));
        assertEquals("Kitchen", control.getStringExtra("room"));
        assertEquals(100, control.getIntExtra("devType", 0));
        // Rate is expected as a short extra; the default 0 differs from 0x40, so a missing extra
        // fails the check.
        assertEquals(0x40, control.getShortExtra("Rate", (short) 0));
        // imageId is 0 since lamp() stores no image, and the default -1 makes a missing extra
        // fail.
        assertEquals(0, control.getLongExtra("imageId", -1));

        // A long press opens the management screen with the pressed row's address, Ceiling's.
        row(0).performLongClick();
        Intent manager = shadow.getNextStartedActivity();
        assertEquals(DeviceManagerActivity.class.getName(), manager.getComponent().getClassName());
        assertEquals("A4:C1:38:00:00:01", manager.getStringExtra("addr"));
    }

    @Test
    public void addAsksForLocationTurnsBluetoothOnThenOpensTheScanForTheSelectedRoom() {
        room(1, 1, "Kitchen");
        // Bedroom has room id 3 but is tab 2, so the scan intent below must carry the room id, not
        // the tab index.
        room(3, 2, "Bedroom");
        start();
        selectTab(2);
        ShadowActivity shadow = shadowOf(home);

        // With the adapter off and no location grant, the add button is expected first to ask for
        // fine location.
        home.findViewById(R.id.img_add_dev).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadow.getLastRequestedPermission().requestedPermissions[0]);
        // Anything started before the grant is dropped, so the null check below sees only what the
        // grant causes.
        shadow.clearNextStartedActivities();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // The result is delivered by calling the callback with the recorded request code, as
        // Robolectric does not answer permission requests itself.
        home.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode, LOCATION,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // Bluetooth is on but no scan screen opens yet: the screen is expected to wait for the
        // state broadcast.
        assertNull(shadow.getNextStartedActivity());

        systemReportsBluetoothOn();
        idle(10);
        // The broadcast opens the scan screen for the room selected when add was pressed.
        Intent scan = shadow.getNextStartedActivity();
        assertEquals(BleDeviceScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(3, scan.getIntExtra("roomId", 0));
        assertEquals("Bedroom", scan.getStringExtra("room"));

        // the empty page's own add button, on the all-lamps tab, with Bluetooth now on
        selectTab(0);
        page().findViewById(R.id.button_addDev).performClick();
        scan = shadow.getNextStartedActivity();
        // The all-lamps tab passes room id -1 and an empty room name, and with Bluetooth already
        // on the scan opens at once.
        assertEquals(-1, scan.getIntExtra("roomId", 0));
        assertEquals("", scan.getStringExtra("room"));
    }

    @Test
    public void menuDrawerItemsAndRoomsButtonOpenTheirScreens() {
        start();
        ShadowActivity shadow = shadowOf(home);
        // The menu button opens the start drawer; the half-second idle and the drawn frame let its
        // slide finish.
        home.findViewById(R.id.img_menu).performClick();
        idle(500);
        // the drawer slides on the frames the screen draws
        home.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888)));
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerVisible(GravityCompat.START));

        home.findViewById(R.id.button_room_browse).performClick();
        assertEquals(RoomManagerActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // items and screens are parallel arrays, each menu id paired with the screen it should
        // start.
        int[] items = {R.id.menu_common_problem, R.id.menu_clause, R.id.menu_policy, R.id.menu_devLog, R.id.menu_about};
        Class<?>[] screens = {ScanHelpActivity.class, ClauseActivity.class, ClauseActivity.class, QueryPwdLogActivity.class, AboutActivity.class};
        NavigationView nav = home.findViewById(R.id.nav_menu_view);
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            Intent opened = shadow.getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            // Terms and privacy policy both open ClauseActivity and differ only in the
            // PrivacyPolicy extra; the default !policy is the opposite of the expected value, so a
            // missing extra fails.
            if (screens[i] == ClauseActivity.class) {
                boolean policy = items[i] == R.id.menu_policy;
                assertEquals(policy, opened.getBooleanExtra("PrivacyPolicy", !policy));
            }
        }

        // the skin item waits for its result: an unchanged skin keeps the screen, a new one restarts it
        nav.getMenu().performIdentifierAction(R.id.menu_skin_color, 0);
        // The skin item is expected to use startActivityForResult, so its intent comes from the
        // for-result queue.
        ShadowActivity.IntentForResult skin = shadow.getNextStartedActivityForResult();
        assertEquals(ThemeSetActivity.class.getName(), skin.intent.getComponent().getClassName());
        // A cancelled result must leave the screen running.
        shadow.receiveResult(skin.intent, Activity.RESULT_CANCELED, null);
        assertFalse(home.isFinishing());
        // The theme id is changed before the OK result, so the result comes with a skin other than
        // the current one, and the screen is expected to start a new MainActivity and finish
        // itself.
        KonshineApplication.setThemeID(2);
        shadow.receiveResult(skin.intent, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void backOnceShowsTheHintAndTwiceWithinTwoSecondsClosesEveryScreen() {
        // Bluetooth is already on at start, unlike the next test, where exit first turns it back
        // off.
        bluetooth(true);
        start();
        // A second activity is kept open to check that exit closes it along with the home screen.
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The hint is the fifth string of R.array.msg, read from resources so the check follows
        // the app's own text.
        String hint = home.getResources().getStringArray(R.array.msg)[4];
        back();
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        // Four seconds after one press the screen is still open.
        idle(4000);
        assertFalse(home.isFinishing());

        back();
        // After the second press the close comes with a delay, so the looper runs 3.5 s before the
        // check.
        idle(3500);
        assertTrue(home.isFinishing());
        assertTrue(about.isFinishing());
    }

    @Test
    public void exitTurnsBluetoothBackOffWhenItWasOffAtTheStart() {
        start();
        // Bluetooth is switched on only after start, so the screen saw it off at start.
        bluetooth(true);
        // No idle lies between the two presses, so they fall well within the two-second window.
        back();
        back();
        // After 1.1 s Bluetooth is off again but the screen is still open: switching off comes
        // first and finishing only within the further 5 s.
        idle(1100);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertFalse(home.isFinishing());
        idle(5000);
        assertTrue(home.isFinishing());
    }

    @Test
    public void backgroundScanStopsWhileTheScreenIsAwayAndResumesOnReturn() {
        bluetooth(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // A one-element array, because the anonymous listener may capture only effectively final
        // locals yet must count.
        int[] scans = {0};
        // Registered before start, so the count includes the home screen's first scan.
        BleManager.getInstance().registerOnBluetoothDiscoveryListener(new OnOnBluetoothDiscoveryListener() {
            @Override
            public void onActionFound(BluetoothDevice dev, Intent intent) {
            }

            @Override
            public void onStartScan() {
                scans[0]++;
            }

            @Override
            public void onStopScan() {
            }
        });
        start();
        controller.windowFocusChanged(true);
        idle(200);
        // Focus and 200 ms give exactly one scan start.
        assertEquals(1, scans[0]);

        controller.pause().stop();
        // Ten minutes away from the screen must start no further scan.
        idle(600000);
        assertEquals(1, scans[0]);
        // Coming back is expected to start a new scan within a second.
        controller.restart().start().resume();
        idle(1000);
        assertEquals(2, scans[0]);
    }
}
