package com.ixreno.konshine.blemanager;

/**
 * 蓝牙适配器开关状态监听（BluetoothAdapter.ACTION_STATE_CHANGED）
 */
public interface OnBluetoothStateListener {
    /** 蓝牙已打开 */
    void onBluetoothOn();

    /** 蓝牙已关闭 */
    void onBluetoothOff();

    /** 蓝牙正在打开 */
    void onTurningBluetoothOn();

    /** 蓝牙正在关闭 */
    void onTurningBluetoothOff();
}
