/*
 * Shared static values: a database file name and table names, GATT service and characteristic UUID
 * strings in two sets suffixed JDY19 and RACER03_HX, request and message codes, and single-byte
 * command and status values for the light protocol.
 */
package com.ixreno.konshine.util;

/*常量池：包括数据库表名，BLE UUID；
 *ble操作常用指令等*/
public class Constants {
    public static final int DELAY_TIME = 100;
    public static final int PERMISSIONS_REQUEST_CODE_CONTACT = 1001;
    /**
     * SQLite file name; the TABLE_ constants below name tables inside it.
     */
    public static final String DATABASE_NAME = "intelligent_lighting.db";
    public static final String TABLE_DEVICE_NAME = "Device";

    public static final String TABLE_DEVICE_TYPE_NAME = "DeviceType";
    public static final String TABLE_ROOM_NAME = "Room";
    public static final String TABLE_BREATHING_RATE = "BreathingRate";
    public static final String TABLE_THEME = "Theme";
    public static final String TABLE_BLE_LOG = "BleLog";
    /**
     * Written in the Bluetooth base UUID form 0000xxxx-0000-1000-8000-00805f9b34fb, with the
     * 16-bit short id in the first group.
     */
    public static final String SERVICE_UUID_JDY19 = "0000ffe0-0000-1000-8000-00805f9b34fb";
    /**
     * Write, read and notify all use the same characteristic in this set.
     */
    public static final String WRITE_CHARA_UUID_JDY19 = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static final String READ_CHARA_UUID_JDY19 = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static final String NOTIFY_CHARA_UUID_JDY19 = "0000ffe1-0000-1000-8000-00805f9b34fb";

    public static final String SERVICE_UUID_RACER03_HX = "0000ae00-0000-1000-8000-00805f9b34fb";
    /**
     * In this set, write has its own characteristic, and read and notify share a second one.
     */
    public static final String WRITE_CHARA_UUID_RACER03_HX = "0000ae01-0000-1000-8000-00805f9b34fb";
    public static final String READ_CHARA_UUID_RACER03_HX = "0000ae02-0000-1000-8000-00805f9b34fb";
    public static final String NOTIFY_CHARA_UUID_RACER03_HX = "0000ae02-0000-1000-8000-00805f9b34fb";


    /**
     * A plain int code, separate from the byte command values.
     */
    public static final int REMOVE_REGISTER_DEV = 2001; //remove specified device
    //rgb/ww lamp
    public static final short BREATHE_DEFAULT_TIME = 48;    //default breathe time
    /**
     * An int code; its value is the same as the second byte of SET_BLUETOOTH_PASSWORD_HEAD.
     */
    public static final int START_CHARACTERISTIC_CHANGED = 0x69;

    //protocol data
    public static final byte STATUS_RETURN_00 = 0x00;
    public static final byte STATUS_RETURN_01 = 0x01;
    public static final byte STATUS_RETURN_02 = 0x02;
    public static final byte STATUS_RETURN_03 = 0x03;
    /**
     * Values above 0x7F need the (byte) cast because they exceed the signed byte range; 0x80 is
     * stored as -128.
     */
    public static final byte STATUS_RETURN_80 = (byte) 0x80;
    public static final byte STATUS_RETURN_81 = (byte) 0x81;
    public static final byte STATUS_RETURN_82 = (byte) 0x82;
    public static final byte STATUS_RETURN_83 = (byte) 0x83;
    /**
     * GET_PASSWORD starts with these same four bytes.
     */
    public static final byte[] SET_BLUETOOTH_PASSWORD_HEAD = new byte[]{(byte) 0xac, (byte) 0x69, (byte) 0x25, (byte) 0xb4};
    /**
     * Seven bytes: the password head, two 0xbf bytes, and then 0xef, the same value as
     * SET_BLUETOOTH_PASSWORD_END.
     */
    public static final byte[] GET_PASSWORD = new byte[]{(byte) 0xac, (byte) 0x69, (byte) 0x25, (byte) 0xb4, (byte) 0xbf, (byte) 0xbf, (byte) 0xef};
    public static final byte CMD_GET_STATUS = (byte) 0xff;
    public static final byte CMD_OPEN_BREATHE = (byte) 0xfe;
    /**
     * The same byte value as SET_BLUETOOTH_PASSWORD_END, so the byte alone does not tell them
     * apart.
     */
    public static final byte CMD_SWITCH_BREATHE = (byte) 0xef;
    public static final byte CMD_WRITE_RGB = (byte) 0xee;
    public static final byte CMD_CLOSE_BREATHE = (byte) 0xfa;
    public static final byte CMD_CLOSE_RGB = (byte) 0xf9;
    public static final byte CMD_OPEN_RGB = (byte) 0xf8;

    public static final byte CMD_RED = (byte) 0xfb;
    public static final byte CMD_GREEN = (byte) 0xfc;
    public static final byte CMD_BLUE = (byte) 0xfd;
    public static final byte CMD_OPEN_CLOSE = (byte) 0x21;
    public static final byte CMD_SOUND_MUSIC = (byte) 0x20;
    public static final byte CMD_BRIGHTNESS_ADD = (byte) 0x22;
    public static final byte CMD_BRIGHTNESS_SUB = (byte) 0x23;
    public static final byte CMD_COLOUR_ADD = (byte) 0x24;
    public static final byte CMD_COLOUR_SUB = (byte) 0x25;
    public static final byte CMD_ENTER_CONFERENCE = (byte) 0xb0;
    public static final byte CMD_GALAXY_MODE = (byte) 0x26;
    public static final byte CMD_GOODNIGHT_MODE = (byte) 0x27;
    public static final byte CMD_COOLWHITE_MODE = (byte) 0x28; //冷白
    public static final byte CMD_DAYLIGHT_MODE = (byte) 0x29; //日光
    public static final byte CMD_WARMWHITE_MODE = (byte) 0x2a; //暖白
    public static final byte CMD_BRIGHTNESS_10 = (byte) 0x2b;
    public static final byte CMD_BRIGHTNESS_50 = (byte) 0x2c;
    public static final byte CMD_BRIGHTNESS_100 = (byte) 0x2d;
    public static final byte CMD_EXIT_CONFERENCE = (byte) 0x2e;

    /**
     * CMD_PARTY_MODE_1 below uses a different byte under a similar name.
     */
    public static final byte CMD_PARTY_MODE = (byte) 0xaf;
    public static final byte CMD_PARTY_MODE_1 = (byte) 0x2f; //派对

    public static final byte CMD_ENTER_MUTE = (byte) 0x31;
    public static final byte CMD_TIME_CLOSE = (byte) 0x30;
    public static final byte CMD_EXIT_MUTE = (byte) 0x32;
    public static final byte CMD_MAN_FEMALE = (byte) 0x33;


    public static final byte CMD_READ_VERSION = (byte) 0x3a;

    /**
     * The same value as CMD_SWITCH_BREATHE and the last byte of GET_PASSWORD.
     */
    public static final byte SET_BLUETOOTH_PASSWORD_END = (byte) 0xef;


}
