/*
 * Plain data holder for one device type's id, name, transmission code and image string; each value
 * is stored exactly as passed, with no range check on the transmission code.
 */
package com.ixreno.konshine.devicetype;

/**
 * 设备类型：编号、名称、数据传输方式（0 蓝牙，1 WiFi）和类型图片（Uri 字符串）
 */
public class DeviceType {
    private int typeId;
    private String typeName;
    private int transmission;
    private String typeImige;

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTransmission(int transmission) {
        this.transmission = transmission;
    }

    public int getTransmission() {
        return transmission;
    }

    public String getTypeImige() {
        return typeImige;
    }
}
