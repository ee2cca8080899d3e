/*
 * Base class for the app's screens: it reads rooms and registered devices from the shared database
 * into Room and BleDevice objects and can make the status bar translucent. Both queries run on
 * KonshineApplication.liteDatabase, so the application must have created the tables first, and
 * each cursor is closed before its list is returned.
 */
package com.ixreno.konshine;

import android.database.Cursor;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.dev.BleDevice;
import com.ixreno.konshine.room.Room;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有界面的基类：读取房间与已注册设备，设置透明状态栏
 */
public class BaseActivity extends AppCompatActivity {

    /** 所有房间，按 orderID 排序 */
    public List<Room> getRoom() {
        return getRoom(false);
    }

    /**
     * @param deviceCount 同时统计每个房间的设备数
     */
    public List<Room> getRoom(boolean deviceCount) {
        List<Room> rooms = new ArrayList<>();
        // The correlated subquery counts each room's devices, so a room with no devices gets 0
        // rather than being dropped.
        Cursor cursor = KonshineApplication.liteDatabase.rawQuery(deviceCount
                ? "SELECT Room.*, (SELECT count(*) FROM Device WHERE Device.roomID=Room.roomID) AS deviceCount FROM Room ORDER BY orderID"
                : "SELECT * FROM Room ORDER BY orderID", null);
        while (cursor.moveToNext()) {
            // Columns are looked up by name, so these reads depend on the column names used by the
            // application's createTable calls.
            Room room = new Room(cursor.getInt(cursor.getColumnIndex("roomID")), cursor.getString(cursor.getColumnIndex("roomName")));
            room.setOrderID(cursor.getInt(cursor.getColumnIndex("orderID")));
            if (deviceCount) {
                room.setDeviceCount(cursor.getInt(cursor.getColumnIndex("deviceCount")));
            }
            rooms.add(room);
        }
        cursor.close();
        return rooms;
    }

    /**
     * 已注册的设备
     * @param roomId 房间号，-1 为全部设备
     */
    public List<BleDevice> getRegisterBleDevice(int roomId) {
        List<BleDevice> devices = new ArrayList<>();
        // The LEFT JOIN keeps devices whose roomID matches no room; for them roomName is null and
        // setRoom receives null.
        String sql = "SELECT Device.*, Room.roomName FROM Device LEFT JOIN Room ON Device.roomID=Room.roomID";
        // For roomId -1 there is no WHERE clause and no arguments; otherwise the id is bound as a
        // string parameter, e.g. 3 becomes "3".
        Cursor cursor = KonshineApplication.liteDatabase.rawQuery(roomId == -1 ? sql + " ORDER BY ID"
                : sql + " WHERE Device.roomID=? ORDER BY ID", roomId == -1 ? null : new String[]{String.valueOf(roomId)});
        while (cursor.moveToNext()) {
            BleDevice device = new BleDevice(cursor.getString(cursor.getColumnIndex("devName")), cursor.getString(cursor.getColumnIndex("addr")));
            device.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
            device.setDevType(cursor.getInt(cursor.getColumnIndex("devType")));
            device.setRoomId(cursor.getInt(cursor.getColumnIndex("roomID")));
            device.setRoom(cursor.getString(cursor.getColumnIndex("roomName")));
            device.setIconPath(cursor.getString(cursor.getColumnIndex("IconPath")));
            // IconId is read as a long and Rate as a short, though both columns were created as
            // INTEGER.
            device.setIconId(cursor.getLong(cursor.getColumnIndex("IconId")));
            device.setRate(cursor.getShort(cursor.getColumnIndex("Rate")));
            devices.add(device);
        }
        cursor.close();
        return devices;
    }

    /** 透明状态栏，内容从屏幕顶部开始 */
    public void setStatusBar() {
        // With this flag the layout draws underneath the status bar, so a screen's top content
        // needs its own padding.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
