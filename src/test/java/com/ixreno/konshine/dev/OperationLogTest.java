/*
 * Tests three things: the keypad that opens the operation log on the right access code, the log
 * screen's time-range and sent-only query and delete, and the date-time picker dialog. Log rows
 * are inserted through DatabaseManager.insertLogData at fixed times. They are read back through
 * the list adapter, or straight from the BleLog table. Picker tests move its LoopView wheels with
 * touch drags and read the chosen time back from the field it fills.
 */
package com.ixreno.konshine.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.R;
import com.ixreno.konshine.database.DatabaseManager;
import com.ixreno.konshine.dialog.DateTimePickerDialog;
import com.ixreno.konshine.util.TimeUtil;
import com.ixreno.konshine.view.loopview.LoopView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OperationLogTest {

    /**
     * Format of the times passed to log and shown in the range fields; yyyy is the calendar year.
     */
    private static final String FMT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Presses keys by their label: for each character it scans btnDigit_1 to btnDigit_12 and
     * clicks every key whose text equals it, so a character with no matching key is skipped
     * silently.
     */
    private static void type(QueryPwdLogActivity activity, String code) {
        for (char c : code.toCharArray()) {
            for (int i = 1; i <= 12; i++) {
                Button key = activity.findViewById(activity.getResources().getIdentifier("btnDigit_" + i, "id", activity.getPackageName()));
                if (key.getText().toString().equals(String.valueOf(c))) {
                    key.performClick();
                }
            }
        }
    }

    @Test
    public void accessCodeOpensLogAndLogReturnClosesBoth() {
        QueryPwdLogActivity activity = Robolectric.buildActivity(QueryPwdLogActivity.class).setup().get();
        TextView field = activity.findViewById(R.id.textPwdLog);

        type(activity, "*400#9903#1089");
        // imgDell deletes one character from the end of the field.
        activity.findViewById(R.id.imgDell).performClick();
        assertEquals("*400#9903#108", field.getText().toString());
        // A wrong code shows err_tips, clears the field and starts nothing.
        activity.findViewById(R.id.btnGetIinto).performClick();
        assertEquals(activity.getString(R.string.err_tips), ShadowToast.getTextOfLatestToast());
        assertEquals("", field.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The accepted code ends in * rather than 9; it starts the log screen for a result with
        // request code 0, and clears the field.
        type(activity, "*400#9903#108*");
        activity.findViewById(R.id.btnGetIinto).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(OperationLogActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(0, started.requestCode);
        assertEquals("", field.getText().toString());

        OperationLogActivity log = Robolectric.buildActivity(OperationLogActivity.class, started.intent).setup().get();
        // The log's return button finishes with RESULT_OK, and the keypad screen closes itself on
        // that result, so both screens close together.
        log.findViewById(R.id.imgReturn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(log).getResultCode());
        assertTrue(log.isFinishing());
        // The result is delivered by hand, matched to the intent that started the log.
        shadowOf(activity).receiveResult(started.intent, shadowOf(log).getResultCode(), null);
        assertTrue(activity.isFinishing());
    }

    /**
     * Inserts one BleLog row at the time parsed with FMT; write marks the row as sent rather than
     * read.
     */
    private static void log(String time, String data, String describe, boolean write) {
        DatabaseManager.insertLogData(new Date(TimeUtil.getTimeLong(FMT, time)), data, describe, write);
    }

    /**
     * Four rows: one a second before the range start, two inside it and one exactly at the range
     * end. The range fields are filled directly, without the picker.
     */
    private static OperationLogActivity logScreenWithRows() {
        log("2023-12-31 09:59:59", "ff", "Reading status", true);
        log("2023-12-31 10:00:00", "21", "On/off", true);
        log("2023-12-31 11:30:05", "82", "Return to device status", false);
        log("2024-01-01 00:00:00", "30 87", "Turn off the lights regularly", true);
        OperationLogActivity activity = Robolectric.buildActivity(OperationLogActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.textStartTime)).setText("2023-12-31 10:00:00");
        ((TextView) activity.findViewById(R.id.texttEndTime)).setText("2024-01-01 00:00:00");
        return activity;
    }

    /**
     * Builds row i's view from the adapter and joins its date, time, data and description,
     * followed by sent or read depending on whether the write icon is selected.
     */
    private static String row(ListView list, int i) {
        View v = list.getAdapter().getView(i, null, list);
        return ((TextView) v.findViewById(R.id.textLogDate)).getText() + " " + ((TextView) v.findViewById(R.id.textLogTime)).getText()
                + " " + ((TextView) v.findViewById(R.id.textLogData)).getText() + " " + ((TextView) v.findViewById(R.id.textDescribe)).getText()
                + (v.findViewById(R.id.imgIsWrite).isSelected() ? " sent" : " read");
    }

    @Test
    public void queryListsRowsOfTimeRangeAndSentOnly() {
        OperationLogActivity activity = logScreenWithRows();
        ListView list = activity.findViewById(R.id.listDevLog);

        activity.findViewById(R.id.imgButtonQuery).performClick();
        // Two rows: 10:00:00 is kept because the start bound is inclusive, the row at the end time
        // is left out, and 09:59:59 falls before the start.
        assertEquals(2, list.getAdapter().getCount());
        // the calendar year: 31 December 2023 belongs to week-based year 2024
        assertEquals("2023-12-31 10:00:00 21 On/off sent", row(list, 0));
        assertEquals("2023-12-31 11:30:05 82 Return to device status read", row(list, 1));

        // Turning sent-only on turns the all switch off, and the next query drops the read row 82.
        activity.findViewById(R.id.switchWrite).performClick();
        assertFalse(((android.widget.Switch) activity.findViewById(R.id.switchAll)).isChecked());
        activity.findViewById(R.id.imgButtonQuery).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("2023-12-31 10:00:00 21 On/off sent", row(list, 0));
    }

    @Test
    public void deleteRemovesJustTheFilteredRows() {
        OperationLogActivity activity = logScreenWithRows();
        activity.findViewById(R.id.switchWrite).performClick();
        activity.findViewById(R.id.imgButtonQuery).performClick();

        // Delete removes what the current filter shows, the sent rows in range, so only 21 goes.
        activity.findViewById(R.id.imgDell).performClick();

        assertEquals(0, ((ListView) activity.findViewById(R.id.listDevLog)).getAdapter().getCount());
        Cursor cursor = KonshineApplication.liteDatabase.rawQuery("SELECT LogData FROM BleLog ORDER BY LogTime", null);
        StringBuilder left = new StringBuilder();
        while (cursor.moveToNext()) {
            left.append(cursor.getString(0)).append(';');
        }
        cursor.close();
        // What remains: the row before the range, the read row inside it, and the row at the end
        // time.
        assertEquals("ff;82;30 87;", left.toString());
    }

    /**
     * Drags from the view's centre by dy in two moves over 1.5 s, then runs the main looper for 2
     * s so the wheel's scroll settles; a positive dy moves the finger down.
     */
    private static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x, y + dy, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    @Test
    public void pickerReturnsTimeChosenOnItsWheels() {
        OperationLogActivity activity = Robolectric.buildActivity(OperationLogActivity.class).setup().get();
        TextView start = activity.findViewById(R.id.textStartTime);
        TextView end = activity.findViewById(R.id.texttEndTime);

        // a day below 10 is selected on the two-digit day wheel
        end.setText("2024-01-05 08:09:07");
        end.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.date_time_title), ((TextView) dialog.findViewById(R.id.textTitle)).getText().toString());
        // Pressing OK without moving any wheel gives back the time the field already held.
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals("2024-01-05 08:09:07", end.getText().toString());
        assertFalse(dialog.isShowing());

        // December 31 is in the calendar year 2023; dragging the month wheel down one item picks
        // November, whose day list ends at 30
        start.setText("2023-12-31 23:59:58");
        start.performClick();
        dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        LoopView month = dialog.findViewById(R.id.loopMonth);
        // A fifth of the wheel's height is dragged as one item's distance.
        drag(month, month.getHeight() / 5f);
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals("2023-11-30 23:59:58", start.getText().toString());
    }

    @Test
    public void pickerFitsTheDaysToEachYearChosen() {
        OperationLogActivity activity = Robolectric.buildActivity(OperationLogActivity.class).setup().get();
        TextView start = activity.findViewById(R.id.textStartTime);
        start.setText("2023-02-28 10:00:00");
        start.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        LoopView year = dialog.findViewById(R.id.loopYear);
        LoopView day = dialog.findViewById(R.id.loopDay);
        // up one item each: 2024, whose February has a 29th, then the 29th, then 2025
        drag(year, -year.getHeight() / 5f);
        drag(day, -day.getHeight() / 5f);
        drag(year, -year.getHeight() / 5f);
        dialog.findViewById(R.id.btnOk).performClick();
        // The 29th chosen in 2024 drops to the 28th once 2025, which has no 29 February, is
        // chosen.
        assertEquals("2025-02-28 10:00:00", start.getText().toString());
    }

    @Test
    public void pickerCancelledByBackCallsTheCancelListenerGivenToIt() {
        OperationLogActivity activity = Robolectric.buildActivity(OperationLogActivity.class).setup().get();
        final boolean[] cancelled = {false};
        // Only the cancel listener is supplied; a back press must call it.
        DateTimePickerDialog dialog = new DateTimePickerDialog(activity, null, null, true, null, d -> cancelled[0] = true);
        dialog.show();
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
    }

    @Test
    public void anEndAloneOrAStartAloneBoundsTheRowsOnOneSide() {
        OperationLogActivity activity = logScreenWithRows();
        TextView start = activity.findViewById(R.id.textStartTime);
        // With the start empty, only the end bound applies: the three rows before 2024-01-01
        // 00:00:00 are listed.
        start.setText("");
        activity.findViewById(R.id.imgButtonQuery).performClick();
        assertEquals(3, ((ListView) activity.findViewById(R.id.listDevLog)).getAdapter().getCount());

        // With only the start set, and sent-only off, delete removes every row from 10:00:00 on,
        // including the read row and the row at 2024-01-01, which leaves just ff.
        start.setText("2023-12-31 10:00:00");
        ((TextView) activity.findViewById(R.id.texttEndTime)).setText("");
        activity.findViewById(R.id.imgDell).performClick();
        Cursor cursor = KonshineApplication.liteDatabase.rawQuery("SELECT LogData FROM BleLog", null);
        assertTrue(cursor.moveToFirst());
        assertEquals(1, cursor.getCount());
        assertEquals("ff", cursor.getString(0));
        cursor.close();
    }
}
