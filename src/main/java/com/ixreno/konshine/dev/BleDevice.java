/*
 * Holds the listing data of one Bluetooth LE device, such as its address, room, icon and breathing
 * rate, through plain getters and setters. Only setRate and the String form of setIconUri change
 * what they are given before storing it.
 */
package com.ixreno.konshine.dev;

import android.net.Uri;

import com.ixreno.konshine.util.Constants;

public class BleDevice{

	private String devName;
	private String addr;
	private String room;
	private int roomId;
	private int devType;
	private boolean online;
	private String alias;
	private short rssi;
    private Uri iconUri;
    private short rate;
    private String iconPath;
    private long iconId;

    private boolean select;
	
	/**
	 * Leaves every field at its Java default, so for example rate stays 0 until setRate is called.
	 */
	public BleDevice(){
		
	}
	
	public BleDevice(String devName,String addr){
		this.devName = devName;
		this.addr = addr;
	}
	
	public void setDevName(String devName) {
		this.devName = devName;
	}
	
	public String getDevName() {
		return devName;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}
	
	public String getAddr() {
		return addr;
	}
	
	public void setRoom(String room) {
		this.room = room;
	}
	
	public String getRoom() {
		return room;
	}
	
	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}
	
	public int getRoomId() {
		return roomId;
	}
	
	public void setDevType(int devType) {
		this.devType = devType;
	}
	
	public int getDevType() {
		return devType;
	}
	
	public void setOnline(boolean online) {
		this.online = online;
	}
	
	public boolean isOnline() {
		return online;
	}

    public void setAlias(String alias){this.alias=alias;}

    public String getAlias(){return alias;}

    public void setRssi(short rssi){this.rssi=rssi;}

    public short getRssi(){return rssi;}

    public void setSelect(boolean select){this.select=select;}

    public boolean isSelect(){return select;}

    public void setIconUri(Uri iconUri){this.iconUri=iconUri;}

    /**
     * Parses the text form into a Uri, so both overloads end up storing a Uri in iconUri.
     */
    public void setIconUri(String iconUri){this.iconUri=Uri.parse(iconUri);}

    public Uri getIconUri(){return iconUri;}

    /**
     * Caps values above 255 at 255 and replaces zero or negative ones with BREATHE_DEFAULT_TIME.
     * For example, 300 becomes 255, -5 becomes the default, and 120 stays 120.
     */
    public void setRate(short rate){
        if(rate>255) this.rate=255;
        else if(rate<=0) this.rate=Constants.BREATHE_DEFAULT_TIME;
        else this.rate=rate;
    }

    public short getRate(){return rate;}

    public void setIconPath(String IconPath){this.iconPath=IconPath;}

    public String getIconPath(){return iconPath;}

    public void setIconId(long iconId){this.iconId=iconId;}

    public long getIconId(){return iconId;}

}
