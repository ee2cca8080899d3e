/*
 * Bound service that owns at most one GATT connection at a time, shared by every component bound
 * to it. connect closes any earlier connection; on success the callback starts service discovery
 * and keeps the write and notify characteristics of the first known module whose service the
 * device exposes. Only when both characteristics are found does isServicesDiscovered turn true and
 * ACTION_GATT_SERVICES_DISCOVERED go out; otherwise ACTION_GATT_FAILURE is sent. Notifications are
 * rebroadcast as ACTION_DATA_AVAILABLE with the raw bytes in EXTRA_DATA. initialize must succeed
 * before connect, and close resets all connection state.
 */
package com.ixreno.konshine.blemanager;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.ixreno.konshine.util.Constants;

import java.util.UUID;

/**
 * 与灯具的 BLE 连接（每个服务实例一条 GATT 连接，所有绑定的界面共用）。
 * 支持 Constants 中的两种蓝牙模块（JDY19：ffe0/ffe1，RACER03_HX：ae00/ae01/ae02），
 * 连接状态与收到的数据以广播通知各界面。
 */
public class BluetoothLeService extends Service {
    private final static String TAG = "BluetoothLeService";

    /**
     * Broadcast actions that the screens filter on; EXTRA_DATA carries the bytes of a
     * notification.
     */
    public final static String ACTION_GATT_CONNECTED = "com.ixreno.konshine.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.ixreno.konshine.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_FAILURE = "com.ixreno.konshine.bluetooth.le.ACTION_GATT_FAILURE";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.ixreno.konshine.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.ixreno.konshine.bluetooth.le.ACTION_DATA_AVAILABLE";
    public final static String EXTRA_DATA = "com.ixreno.konshine.bluetooth.le.EXTRA_DATA";

    /** 通知开关描述符（Client Characteristic Configuration） */
    private final static UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** 上一次写入未完成时的重试间隔（毫秒） */
    private final static int WRITE_RETRY_INTERVAL = 20;

    /** 两种模块：服务、写、通知特征 */
    private final static String[][] MODULES = {
            {Constants.SERVICE_UUID_JDY19, Constants.WRITE_CHARA_UUID_JDY19, Constants.NOTIFY_CHARA_UUID_JDY19},
            {Constants.SERVICE_UUID_RACER03_HX, Constants.WRITE_CHARA_UUID_RACER03_HX, Constants.NOTIFY_CHARA_UUID_RACER03_HX}};

    private final IBinder mBinder = new LocalBinder();
    /**
     * Main-thread handler that runs the delayed write retries.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic writeChara;
    private BluetoothGattCharacteristic notifyChara;
    /**
     * True only once both characteristics of a module were found; cleared on failure, disconnect
     * and close.
     */
    private boolean servicesDiscovered;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Any non-success status counts as a failure, whatever newState reports.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "connect failure, status " + status);
                servicesDiscovered = false;
                broadcastUpdate(ACTION_GATT_FAILURE);
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(ACTION_GATT_CONNECTED);
                // Discovery starts only after a successful connect; its result arrives in
                // onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                servicesDiscovered = false;
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Stops at the first module whose service exists, even if its characteristics are
                // missing; servicesDiscovered is then false.
                for (String[] module : MODULES) {
                    BluetoothGattService service = gatt.getService(UUID.fromString(module[0]));
                    if (service != null) {
                        writeChara = service.getCharacteristic(UUID.fromString(module[1]));
                        notifyChara = service.getCharacteristic(UUID.fromString(module[2]));
                        servicesDiscovered = writeChara != null && notifyChara != null;
                        break;
                    }
                }
            }
            // 不是灯具的模块，视为连接失败
            broadcastUpdate(servicesDiscovered ? ACTION_GATT_SERVICES_DISCOVERED : ACTION_GATT_FAILURE);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Intent intent = new Intent(ACTION_DATA_AVAILABLE);
            // Sends the characteristic's current value bytes, unparsed.
            intent.putExtra(EXTRA_DATA, characteristic.getValue());
            sendBroadcast(intent);
        }
    };

    private void broadcastUpdate(String action) {
        sendBroadcast(new Intent(action));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // The connection is released when the last binding goes and the service is destroyed.
        close();
        super.onDestroy();
    }

    /** 取得蓝牙适配器；已有连接时保持不变 */
    public boolean initialize() {
        // The manager is cached after the first call, but the adapter is fetched again on every
        // call.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    /** 连接指定地址的设备；原有的连接先关闭 */
    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        // Closing first keeps a single connection and clears the old characteristics before the
        // new attempt.
        close();
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // autoConnect is false, so this is one direct attempt; the outcome is reported through
        // mGattCallback.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        return mBluetoothGatt != null;
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            // Keeps the GATT object; the disconnect is reported later by the callback, and only
            // close releases it.
            mBluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        servicesDiscovered = false;
        writeChara = null;
        notifyChara = null;
    }

    /** 已连接且找到灯具模块的服务 */
    public boolean isServicesDiscovered() {
        // Also false after close, because mBluetoothGatt is then null.
        return mBluetoothGatt != null && servicesDiscovered;
    }

    public BluetoothGatt getBluetoothGatt() {
        return mBluetoothGatt;
    }

    public UUID getNotifyServiceUUID() {
        // Both getters return null until a module's notify characteristic has been found.
        return notifyChara != null ? notifyChara.getService().getUuid() : null;
    }

    public UUID getNotifyCharaUUID() {
        return notifyChara != null ? notifyChara.getUuid() : null;
    }

    /** 开关已找到模块的通知 */
    public boolean setCharacteristicNotification(boolean enabled) {
        return setCharacteristicNotification(notifyChara, enabled);
    }

    public boolean setCharacteristicNotification(UUID serviceUuid, UUID charaUuid, boolean enabled) {
        if (mBluetoothGatt == null || serviceUuid == null || charaUuid == null) {
            return false;
        }
        BluetoothGattService service = mBluetoothGatt.getService(serviceUuid);
        // A missing service or characteristic gives false; the private overload rejects a null
        // characteristic.
        return service != null && setCharacteristicNotification(service.getCharacteristic(charaUuid), enabled);
    }

    private boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        // Turning notifications on locally is not enough; the device also needs the CCCD
        // descriptor written below.
        if (mBluetoothGatt == null || characteristic == null
                || !mBluetoothGatt.setCharacteristicNotification(characteristic, enabled)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD_UUID);
        if (descriptor == null) {
            // A characteristic without the CCCD descriptor cannot be switched, so the result is
            // false.
            return false;
        }
        descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        // The descriptor write is asynchronous; true means only that it was queued.
        return mBluetoothGatt.writeDescriptor(descriptor);
    }

    public boolean writeCharacteristic(byte[] data) {
        return writeCharacteristic(data, 0);
    }

    /**
     * 写数据到模块的写特征
     *
     * @param timeout 连接正忙（上一次操作未完成）时，在这段时间（毫秒）内重试
     */
    public boolean writeCharacteristic(final byte[] data, final int timeout) {
        // Returns false before discovery, since writeChara is null until then.
        if (mBluetoothGatt == null || writeChara == null) {
            return false;
        }
        // The value is stored on the shared characteristic object before the write is requested.
        writeChara.setValue(data);
        // writeCharacteristic returns false while another GATT operation is still pending.
        if (mBluetoothGatt.writeCharacteristic(writeChara)) {
            return true;
        }
        // With a timeout of 300 the write is retried every 20 ms with 280, 260, … 0 left, fifteen
        // retries in all; the false below then means only that the first attempt failed.
        if (timeout > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    writeCharacteristic(data, timeout - WRITE_RETRY_INTERVAL);
                }
            }, WRITE_RETRY_INTERVAL);
        }
        return false;
    }
}
