/*
 * Checks BleManager's two kinds of listener, with the adapter switched on before each test:
 * discovery listeners must hear a scan's start, each device found with its name and signal, and
 * its end, and state listeners must hear each adapter state broadcast. Every callback appends a
 * short string to events, so one list comparison checks both which events came and their order.
 * Registering the same listener twice is expected to deliver each event once, and a removed
 * listener must hear nothing.
 */
package com.ixreno.konshine.blemanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.Lamp;

@RunWith(RobolectricTestRunner.class)
public class BleManagerTest {
    private final List<String> events = new ArrayList<>();
    private final BleManager manager = BleManager.getInstance();

    private final OnOnBluetoothDiscoveryListener discovery = new OnOnBluetoothDiscoveryListener() {
        @Override
        public void onActionFound(BluetoothDevice device, Intent intent) {
            // The device switched on as "Hall lamp" at -70 is recorded as "found Hall lamp -70",
            // its signal read from the intent's RSSI short extra.
            events.add("found " + device.getName() + " " + intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI));
        }

        @Override
        public void onStartScan() {
            events.add("start");
        }

        @Override
        public void onStopScan() {
            events.add("stop");
        }
    };

    private final OnBluetoothStateListener state = new OnBluetoothStateListener() {
        @Override
        public void onBluetoothOn() {
            events.add("on");
        }

        @Override
        public void onBluetoothOff() {
            events.add("off");
        }

        @Override
        public void onTurningBluetoothOn() {
            events.add("turning on");
        }

        @Override
        public void onTurningBluetoothOff() {
            events.add("turning off");
        }
    };

    @Before
    public void bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @Test
    public void scanReportsOnceToEachListenerEndsByItselfAndStopAlwaysReports() {
        Lamp.switchOn("Hall lamp", "00:11:22:33:44:55", -70, 1, Lamp.JDY19);
        manager.removeOnBluetoothDiscoveryListener(discovery);
        // Registering twice is expected to change nothing, which the single "start" below checks.
        manager.registerOnBluetoothDiscoveryListener(discovery);
        manager.registerOnBluetoothDiscoveryListener(discovery);

        manager.startScan();
        // idle() runs only tasks already due, without moving the clock, so the scan's own end
        // cannot come yet.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of("start", "found Hall lamp -70"), events);

        // the home screen never stops its scan: it ends by itself and reports it
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        // Twelve seconds are enough for the scan to end without stopScan, reported as a final
        // stop.
        assertEquals("stop", events.get(events.size() - 1));
        int seen = events.size();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Two more seconds add no event, so the end is reported once.
        assertEquals(seen, events.size());

        // a stop after the scan has ended is still reported (the scan screen connects on it)
        manager.stopScan();
        assertEquals("stop", events.get(seen));

        manager.removeOnBluetoothDiscoveryListener(discovery);
        manager.startScan(0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // seen + 1 counts only the stop from stopScan; the listener, now removed, hears nothing of
        // the new scan.
        assertEquals(seen + 1, events.size());
    }

    @Test
    public void adapterStatesReachEachStateListenerOnce() {
        manager.registerOnBluetoothStateListener(state);
        manager.registerOnBluetoothStateListener(state);
        // The four states are broadcast in order, and each is expected to reach its own callback
        // once, in the same order.
        for (int s : new int[]{BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON,
                BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF}) {
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, s));
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        manager.removeOnBluetoothStateListener(state);
        // This STATE_ON comes after removal, so no second "on" may appear.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of("turning on", "on", "turning off", "off"), events);
    }
}
