/*
 * Inserts one Room row with the given id, display order and name into the app's database, for
 * tests that need rooms before a screen starts.
 */
package com.ixreno.konshine;

import android.content.ContentValues;

import com.ixreno.KonshineApplication;

/** Rows that tests put in the app's database. */
public class Rows {

    public static void room(int id, int order, String name) {
        ContentValues cv = new ContentValues();
        cv.put("roomID", id);
        cv.put("orderID", order);
        cv.put("roomName", name);
        KonshineApplication.liteDatabase.insert("Room", null, cv);
    }
}
