/*
 * Plays one Bluetooth LE lamp on Robolectric's main looper. switchOn posts an advertising task
 * that re-posts itself every 500 ms and hands a scan result to each registered LE scan callback
 * while no phone is connected. A connection is caught by the interceptor set in the constructor,
 * which wraps the app's GATT callback in Link. Every characteristic write then goes to receive,
 * which changes the public state fields and queues any reply through answer. The 30 and FE
 * commands take their value from the next frame, held in pending between writes. Replies and
 * connection results are posted, so they happen only as the test idles or advances the main
 * looper.
 */
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for a ceiling lamp and its Bluetooth LE module, played over Robolectric's Bluetooth shadows
 * (there is no lamp here). Switched on near the phone it advertises its name, address and RSSI to the
 * phone's LE scans while no phone is connected, accepts a GATT connection with one of the two module
 * services (JDY19 ffe0/ffe1 or RACER03_HX ae00/ae01/ae02), records every command written to it, applies
 * it to its own state and answers from that state: FF status (bit 0 light, bit 1 voice mode, bit 7 colour
 * light; echoed as FF s by type 100 lamps), 3A its type, the PIN read frame, and a PIN change (echo, then
 * it drops the link). Answers only go out after the phone has enabled notifications.
 */
public class Lamp {
    public static final int JDY19 = 0;
    public static final int RACER03_HX = 1;
    private static final int ADVERTISING_INTERVAL = 500;
    private static final int GATT_ERROR = 133;
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final byte[] PIN_HEAD = {(byte) 0xAC, 0x69, 0x25, (byte) 0xB4};

    public final String name;
    public final String address;
    public final int type;
    public final int rssi;
    /** false: the lamp ignores the 3A version query */
    public boolean answersVersionQuery = true;

    /** mains power (the wall switch) */
    public boolean powered;
    public boolean lightOn = true;
    public boolean colourLight;
    public boolean voiceMode;
    public boolean breathing;
    public boolean meeting;
    public boolean mute;
    public boolean maleVoice;
    /** percent, 10..100 */
    public int brightness = 100;
    /** 0 warm .. 100 cold */
    public int colourTemperature = 50;
    public int[] colour = {255, 255, 255};
    public int breathingRate = 0x30;
    public int timerMinutes;
    /** last scene command (26 galaxy, 27 sleep, AF party), 0 for none */
    public int scene;
    public byte[] pin = {0x12, 0x34};
    /** every frame the phone wrote, in order */
    public final List<byte[]> received = new ArrayList<>();
    /** the phone has written the notify descriptor with notifications on */
    public boolean notifying;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic notifyChara;
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    private int pending;

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            if (scanner != null && !isConnected()) {
                ScanResult result = new ScanResult(device, null, rssi, SystemClock.elapsedRealtimeNanos());
                for (ScanCallback callback : ((ShadowBluetoothLeScanner) Shadow.extract(scanner)).getScanCallbacks()) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
            handler.postDelayed(this, ADVERTISING_INTERVAL);
        }
    };

    private final Runnable timerOff = new Runnable() {
        @Override
        public void run() {
            lightOn = false;
            timerMinutes = 0;
        }
    };

    private Lamp(String name, String address, int rssi, int type, int module) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
        this.type = type;
        String base = module == JDY19 ? "0000ffe%d-0000-1000-8000-00805f9b34fb" : "0000ae0%d-0000-1000-8000-00805f9b34fb";
        service = new BluetoothGattService(UUID.fromString(String.format(base, 0)), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.fromString(String.format(base, 1)),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | (module == JDY19 ? BluetoothGattCharacteristic.PROPERTY_NOTIFY : 0),
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(write);
        if (module == JDY19) {
            notifyChara = write;
        } else {
            notifyChara = new BluetoothGattCharacteristic(UUID.fromString(String.format(base, 2)),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                    BluetoothGattCharacteristic.PERMISSION_READ);
            service.addCharacteristic(notifyChara);
        }
        notifyChara.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowDevice.setGattConnectionInterceptor(this::onNewGattConnection);
    }

    /**
     * Switches a lamp on near the phone.
     *
     * @param type   0, 1, 2, 100 or 101
     * @param module JDY19 or RACER03_HX
     */
    public static Lamp switchOn(String name, String address, int rssi, int type, int module) {
        Lamp lamp = new Lamp(name, address, rssi, type, module);
        lamp.powered = true;
        lamp.handler.post(lamp.advertise);
        return lamp;
    }

    /** Cuts the mains: the lamp stops advertising, drops its link and no longer accepts connections. */
    public void switchOff() {
        powered = false;
        handler.removeCallbacks(advertise);
        if (isConnected()) {
            shadow().notifyDisconnection(address);
        }
    }

    public boolean isConnected() {
        return gatt != null && shadow().isConnected() && !shadow().isClosed();
    }

    /** The status byte the lamp reports for FF. */
    public int status() {
        return (colourLight ? 0x80 : 0) | (voiceMode ? 0x02 : 0) | (lightOn ? 0x01 : 0);
    }

    private ShadowBluetoothGatt shadow() {
        return Shadow.extract(gatt);
    }

    private void onNewGattConnection(final BluetoothGatt newGatt) {
        gatt = newGatt;
        final ShadowBluetoothGatt shadow = shadow();
        phone = shadow.getGattCallback();
        shadow.setGattCallback(new Link(phone));
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notifyChara);
        notifying = false;
        pending = 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (shadow.isClosed()) {
                    return;
                }
                if (powered) {
                    shadow.notifyConnection(address);
                } else {
                    phone.onConnectionStateChange(newGatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED);
                }
            }
        });
    }

    /** Sends a notification to the connected phone, after the current write has completed. */
    private void answer(final byte[] value, final boolean thenDropLink) {
        final BluetoothGatt link = gatt;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (link != gatt || !isConnected()) {
                    return;
                }
                // A reply sent before notifications are enabled is dropped, not queued, but a
                // disconnect requested with it still happens.
                if (notifying) {
                    notifyChara.setValue(value);
                    // as the platform does (API 33+): the callback's default passes it on to the older form
                    phone.onCharacteristicChanged(link, notifyChara, value);
                }
                if (thenDropLink) {
                    shadow().notifyDisconnection(address);
                }
            }
        });
    }

    private void receive(byte[] data) {
        received.add(data);
        if (data.length == 0) {
            return;
        }
        int cmd = data[0] & 0xFF;
        if (pending == 0x30) {
            pending = 0;
            timerMinutes = cmd;
            handler.removeCallbacks(timerOff);
            handler.postDelayed(timerOff, timerMinutes * 60000L);
            return;
        }
        if (pending == 0xFE) {
            pending = 0;
            breathingRate = cmd;
            breathing = true;
            return;
        }
        if (data.length == 7 && Arrays.equals(Arrays.copyOf(data, 4), PIN_HEAD) && data[6] == (byte) 0xEF) {
            if (data[4] == (byte) 0xBF && data[5] == (byte) 0xBF) {
                answer(new byte[]{PIN_HEAD[0], PIN_HEAD[1], PIN_HEAD[2], PIN_HEAD[3], pin[0], pin[1], (byte) 0xEF}, false);
            } else {
                pin = new byte[]{data[4], data[5]};
                answer(data, true);
            }
            return;
        }
        switch (cmd) {
            case 0xFF:
                answer(type == 100 ? new byte[]{(byte) 0xFF, (byte) status()} : new byte[]{(byte) status()}, false);
                break;
            case 0x3A:
                if (answersVersionQuery) {
                    answer(new byte[]{(byte) type}, false);
                }
                break;
            case 0x30:
            case 0xFE:
                pending = cmd;
                break;
            case 0x21:
                lightOn = !lightOn;
                break;
            case 0x20:
                voiceMode = !voiceMode;
                break;
            case 0x22:
                brightness = Math.min(100, brightness + 10);
                break;
            case 0x23:
                brightness = Math.max(10, brightness - 10);
                break;
            case 0x24:
                colourTemperature = Math.min(100, colourTemperature + 10);
                break;
            case 0x25:
                colourTemperature = Math.max(0, colourTemperature - 10);
                break;
            case 0x26:
            case 0x27:
            case 0xAF:
                scene = cmd;
                break;
            case 0x28:
            case 0x29:
            case 0x2A:
                colourTemperature = 100 - (cmd - 0x28) * 50;
                break;
            case 0x2B:
                brightness = 10;
                break;
            case 0x2C:
                brightness = 50;
                break;
            case 0x2D:
                brightness = 100;
                break;
            case 0xB0:
                meeting = true;
                break;
            case 0x2E:
                meeting = false;
                break;
            case 0x31:
                mute = true;
                break;
            case 0x32:
                mute = false;
                break;
            case 0x33:
                maleVoice = !maleVoice;
                break;
            case 0xF8:
                colourLight = true;
                break;
            case 0xF9:
                colourLight = false;
                break;
            case 0xFA:
                breathing = false;
                break;
            case 0xEE:
                colourLight = true;
                colour = new int[]{data[1] & 0xFF, data[2] & 0xFF, data[3] & 0xFF};
                break;
            case 0xEF:
                colourLight = true;
                breathing = true;
                breathingRate = data[1] & 0xFF;
                colour = new int[]{data[2] & 0xFF, data[3] & 0xFF, data[4] & 0xFF};
                break;
        }
    }

    /** Sits between the phone's Bluetooth stack and the app's callback: the lamp sees what arrives. */
    private class Link extends BluetoothGattCallback {
        /**
         * Only connection state, service discovery, descriptor writes and characteristic writes
         * reach the app. Any other callback, such as a read or an MTU change, stops at
         * BluetoothGattCallback's empty defaults.
         */
        private final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // The value is copied before the app's callback runs, so the recorded frame is the one
            // written even if the app then changes the characteristic.
            byte[] data = characteristic.getValue().clone();
            app.onCharacteristicWrite(g, characteristic, status);
            receive(data);
        }
    }
}
