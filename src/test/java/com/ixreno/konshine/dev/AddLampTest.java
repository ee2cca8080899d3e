package com.ixreno.konshine.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.Lamp;

@RunWith(RobolectricTestRunner.class)
public class AddLampTest {
    private static final String ADDR = "A4:C1:38:00:00:01";

    @Before
    public void bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    private static void idle(int ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void connectingPanelReturns105OnceTheLampsServicesAreFound() {
        Lamp lamp = Lamp.switchOn("Lamp", ADDR, -60, 101, Lamp.RACER03_HX);
        Activity panel = Robolectric.buildActivity(ConnectBleDevActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConnectBleDevActivity.class).putExtra("addr", ADDR)).setup().get();
        idle(200);
        assertEquals(105, shadowOf(panel).getResultCode());
        assertTrue(panel.isFinishing());
        assertTrue(lamp.isConnected());
    }
}
