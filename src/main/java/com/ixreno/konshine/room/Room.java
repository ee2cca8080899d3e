/*
 * Data holder for one room: its ID, display name, sort order, device count and a list position,
 * each read and written through a getter and setter pair.
 */
package com.ixreno.konshine.room;

public class Room {
    private int orderID;// 房间排序
    private int roomID;
    private String roomName;
    private int deviceCount;
    private int position;

    public Room() {

    }

    /**
     * orderID, deviceCount and position stay 0 until set; when the user saves a new order,
     * RoomManagerActivity writes orderID as the 1-based list index.
     */
    public Room(int roomID, String roomName) {
        this.roomID = roomID;
        this.roomName = roomName;
    }

    public void setRoomID(int roomID) {
        this.roomID = roomID;
    }

    public int getRoomID() {
        return roomID;
    }

    public void setOrderID(int orderID) {
        this.orderID = orderID;
    }

    public int getOrderID() {
        return orderID;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setDeviceCount(int deviceCount) {
        this.deviceCount = deviceCount;
    }

    public int getDeviceCount() {
        return deviceCount;
    }

    public void setPosition(int position) {

        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
