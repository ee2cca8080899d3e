/*
 * Process-wide holder for the default Bluetooth adapter: it switches the adapter on and off, runs
 * timed BLE scans, and passes adapter state changes and scan results to registered listeners.
 * getInstance returns null until the application has called init. Each scan result becomes an
 * intent carrying the same extras as classic discovery's ACTION_FOUND: device, name and RSSI.
 * Results, timeouts and scan failures are all handled on the main thread. Listener lists are
 * iterated as copies, so a listener may unregister itself during a callback.
 */
package com.ixreno.konshine.blemanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙管理：适配器开关、BLE 扫描，以及状态/扫描监听器列表（全进程一个实例，应用启动时给它 Context）。
 * 扫描结果以 BluetoothDevice.ACTION_FOUND 的形式交给监听器，均在主线程回调。
 */
public class BleManager {
    /** startScan() 的扫描时长，与经典蓝牙搜索相当 */
    private static final int SCAN_PERIOD = 12000;

    /**
     * Null until init runs; callers of getInstance rely on the application having started first.
     */
    private static BleManager instance;

    private final BluetoothAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnBluetoothStateListener> stateListeners = new ArrayList<>();
    private final List<OnOnBluetoothDiscoveryListener> discoveryListeners = new ArrayList<>();
    private BluetoothLeScanner scanner;
    /**
     * True from startScan to stopScan; results posted after the stop are discarded when they reach
     * the main thread.
     */
    private boolean scanning;

    /**
     * One runnable serves both the timeout and scan failure, so both paths end in stopScan and
     * onStopScan.
     */
    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ERROR is the default when the extra is missing; it and any other unlisted state
            // notify no listener.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            for (OnBluetoothStateListener listener : new ArrayList<>(stateListeners)) {
                if (state == BluetoothAdapter.STATE_ON) {
                    listener.onBluetoothOn();
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    listener.onBluetoothOff();
                } else if (state == BluetoothAdapter.STATE_TURNING_ON) {
                    listener.onTurningBluetoothOn();
                } else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                    listener.onTurningBluetoothOff();
                }
            }
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            // Handled on the main thread, where scanning is checked, so a result queued before
            // stopScan is dropped.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!scanning) {
                        return;
                    }
                    BluetoothDevice device = result.getDevice();
                    Intent intent = new Intent(BluetoothDevice.ACTION_FOUND);
                    intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                    intent.putExtra(BluetoothDevice.EXTRA_NAME, device.getName());
                    // RSSI is cast to short, the type the classic EXTRA_RSSI extra carries.
                    intent.putExtra(BluetoothDevice.EXTRA_RSSI, (short) result.getRssi());
                    for (OnOnBluetoothDiscoveryListener listener : new ArrayList<>(discoveryListeners)) {
                        listener.onActionFound(device, intent);
                    }
                }
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            // A failed scan stops at once instead of waiting for the timeout, and listeners get
            // onStopScan.
            handler.post(scanTimeout);
        }
    };

    private BleManager(Context context) {
        adapter = BluetoothAdapter.getDefaultAdapter();
        context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /** 由 Application 调用一次 */
    public static void init(Context context) {
        // Uses the application context, which outlives any activity, for the state receiver it
        // registers.
        instance = new BleManager(context.getApplicationContext());
    }

    public static BleManager getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        // The adapter is null on a device without Bluetooth, so these methods return false there.
        return adapter != null && adapter.isEnabled();
    }

    /** 打开蓝牙，完成后回调 onBluetoothOn */
    public boolean enable() {
        return adapter != null && adapter.enable();
    }

    /** 关闭蓝牙，完成后回调 onBluetoothOff */
    public boolean disable() {
        return adapter != null && adapter.disable();
    }

    /** 扫描 SCAN_PERIOD 毫秒后自动结束 */
    public void startScan() {
        startScan(SCAN_PERIOD);
    }

    /**
     * @param timeout 扫描时长（毫秒），0 为一直扫描直到 stopScan()
     */
    public void startScan(int timeout) {
        // When Bluetooth is off, the call returns without notifying any listener, so onStartScan
        // never fires.
        if (!isEnabled() || adapter.getBluetoothLeScanner() == null) {
            return;
        }
        // Calling this during a scan restarts it: the old timeout is cancelled and the running
        // scan stopped first.
        handler.removeCallbacks(scanTimeout);
        if (scanning) {
            scanner.stopScan(scanCallback);
        }
        // The scanner is fetched again on each start, since the adapter may have been switched off
        // and on.
        scanner = adapter.getBluetoothLeScanner();
        scanning = true;
        for (OnOnBluetoothDiscoveryListener listener : new ArrayList<>(discoveryListeners)) {
            listener.onStartScan();
        }
        scanner.startScan(scanCallback);
        // A timeout of 0 or less means no automatic stop; only stopScan ends the scan.
        if (timeout > 0) {
            handler.postDelayed(scanTimeout, timeout);
        }
    }

    /** 停止扫描；无论扫描是否仍在进行，都回调 onStopScan */
    public void stopScan() {
        handler.removeCallbacks(scanTimeout);
        if (scanning) {
            scanning = false;
            // With the adapter off, the scanner is not called, but the flag is still cleared.
            if (isEnabled()) {
                scanner.stopScan(scanCallback);
            }
        }
        for (OnOnBluetoothDiscoveryListener listener : new ArrayList<>(discoveryListeners)) {
            listener.onStopScan();
        }
    }

    public void registerOnBluetoothStateListener(OnBluetoothStateListener listener) {
        // A listener that is already registered is not added twice, so it gets each callback once.
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void removeOnBluetoothStateListener(OnBluetoothStateListener listener) {
        stateListeners.remove(listener);
    }

    public void registerOnBluetoothDiscoveryListener(OnOnBluetoothDiscoveryListener listener) {
        if (!discoveryListeners.contains(listener)) {
            discoveryListeners.add(listener);
        }
    }

    public void removeOnBluetoothDiscoveryListener(OnOnBluetoothDiscoveryListener listener) {
        discoveryListeners.remove(listener);
    }
}
