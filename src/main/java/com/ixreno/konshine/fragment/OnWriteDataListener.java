package com.ixreno.konshine.fragment;

/**
 * Sends one command byte with its parameter bytes.
 */
public interface OnWriteDataListener {
    void onWriteData(byte cmd, byte[] param, boolean mode);
}
