package com.ixreno.konshine.fragment;

/**
 * Sends one command byte with its parameter bytes; mode is passed as true by every caller shown.
 */
public interface OnWriteDataListener {
    void onWriteData(byte cmd, byte[] param, boolean mode);
}
