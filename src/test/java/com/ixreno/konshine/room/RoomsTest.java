package com.ixreno.konshine.room;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

    private static void room(int id, int order, String name) {
        ContentValues cv = new ContentValues();
        cv.put("roomID", id);
        cv.put("orderID", order);
        cv.put("roomName", name);
        KonshineApplication.liteDatabase.insert("Room", null, cv);
    }

    /** taps row `index` of a room list the way a finger does: on the row's name area */
    private static void tapRow(ListView list, int index) {
        shadowOf(Looper.getMainLooper()).idle();
        ((View) list.getChildAt(index).findViewById(R.id.text_room_name).getParent()).performClick();
    }

    @Test
    public void selectReturns100WithPickedRoom() {
        room(0, 2, "Kitchen");
        room(1, 1, "Study");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomSelectActivity.class)
                .putExtra("room", "").putExtra("roomId", -1);
        RoomSelectActivity activity = Robolectric.buildActivity(RoomSelectActivity.class, intent).setup().get();
        activity.findViewById(R.id.imgFinish).performClick();
        assertEquals(false, activity.isFinishing());

        tapRow((ListView) activity.findViewById(R.id.listRoom), 1);
        assertEquals("Kitchen", ((TextView) activity.findViewById(R.id.textRoomName)).getText().toString());
        activity.findViewById(R.id.imgFinish).performClick();

        assertEquals(100, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Kitchen", result.getStringExtra("room"));
        assertEquals(0, result.getIntExtra("roomId", -1));
    }
}
