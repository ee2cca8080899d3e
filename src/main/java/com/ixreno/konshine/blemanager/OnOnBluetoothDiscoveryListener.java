package com.ixreno.konshine.blemanager;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

/**
 * 蓝牙设备扫描监听
 */
public interface OnOnBluetoothDiscoveryListener {
    /**
     * 发现设备
     *
     * @param device 设备
     * @param intent BluetoothDevice.ACTION_FOUND 形式：extras 含 EXTRA_DEVICE、EXTRA_NAME 与 short 型 EXTRA_RSSI
     */
    void onActionFound(BluetoothDevice device, Intent intent);

    /** 扫描开始 */
    void onStartScan();

    /** 扫描结束（自然结束或 stopScan） */
    void onStopScan();
}
