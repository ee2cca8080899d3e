/*
 * Drives each lamp settings screen the way a user reaches it: a connected control screen, then its
 * settings list, then one row's screen. Each test checks the frames the Lamp received, the lamp's
 * resulting state, the app's sent log and whether the screen closes. The open helper stores the
 * three activities and both intents in fields, so later steps can route results back by hand or
 * tear the setting screen down. Tests call ControlTest.idle after each press so queued writes run
 * before the assertions. Some tests drop and restore the link while a screen is open, and others
 * destroy the screen right after a press to check that no queued write goes out afterwards.
 */
package com.ixreno.konshine.dev;

import static com.ixreno.konshine.ControlTest.frames;
import static com.ixreno.konshine.ControlTest.idle;
import static com.ixreno.konshine.ControlTest.sentLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.ControlTest;
import com.ixreno.konshine.DeviceControlMainActivity;
import com.ixreno.konshine.R;
import com.ixreno.konshine.blemanager.BluetoothLeService;
import com.ixreno.konshine.view.loopview.LoopView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.Lamp;

@RunWith(RobolectricTestRunner.class)
public class LampSettingsTest {
    /**
     * Set by open; the control screen connected to the lamp, which later receives the settings
     * list's result.
     */
    private DeviceControlMainActivity control;
    private Activity lightSet;
    /**
     * The intents that started the settings list and the setting screen; receiveResult needs them
     * to match each reply to its request.
     */
    private Intent lightSetIntent, settingIntent;
    /**
     * Controller of the last setting screen opened, kept so a test can pause, stop and destroy it
     * while writes are still queued.
     */
    private ActivityController<? extends Activity> setting;

    /**
     * Every test starts from the state ControlTest.phone sets up.
     */
    @Before
    public void phone() {
        ControlTest.phone();
    }

    /** From the lamp's control screen, through the settings list, to one of its rows. */
    private <T extends Activity> T open(Lamp lamp, int row, Class<T> screen) {
        // openConnected returns a controller, and get gives its control screen.
        control = ControlTest.openConnected(lamp).get();
        control.findViewById(R.id.text_light_set).performClick();
        // The click only records the start request and Robolectric does not launch it, so each
        // following screen is built by hand from the recorded intent.
        lightSetIntent = shadowOf(control).getNextStartedActivity();
        lightSet = Robolectric.buildActivity(BleLightSetActivity.class, lightSetIntent).setup().get();
        lightSet.findViewById(row).performClick();
        settingIntent = shadowOf(lightSet).getNextStartedActivity();
        ActivityController<T> controller = Robolectric.buildActivity(screen, settingIntent).setup();
        setting = controller;
        // Lets messages the setting screen posted during setup run before the caller acts on it.
        idle(200);
        return controller.get();
    }

    /**
     * Selects the LoopView item whose text is item, on the wheel with the given id.
     */
    private static void wheel(Activity screen, int id, String item) {
        ((LoopView) screen.findViewById(id)).setCurrentPosition(item);
    }

    @Test
    public void timedOffRefusesATimeNotLaterThanNowAndSends30ThenTheMinutes() {
        Lamp lamp = Lamp.switchOn("Lamp", ControlTest.ADDR, -60, 2, Lamp.JDY19);
        BleTimeOffActivity off = open(lamp, R.id.txt_time_off, BleTimeOffActivity.class);
        // the current-time wheels show the clock the screen read last
        wheel(off, R.id.loopHour, "10");
        wheel(off, R.id.loopMinutes, "05");
        wheel(off, R.id.loopHourSet, "10");
        wheel(off, R.id.loopMinutesSet, "05");
        // With the set time equal to the current time of 10:05, the press is refused with the
        // time_off_err toast.
        off.findViewById(R.id.butSet).performClick();
        assertEquals(off.getString(R.string.time_off_err), ShadowToast.getTextOfLatestToast());

        // 12:20 less 10:05 is 135 minutes, which is 0x87, so command 30 is followed by 87 and the
        // lamp stores 135.
        wheel(off, R.id.loopHourSet, "12");
        wheel(off, R.id.loopMinutesSet, "20");
        off.findViewById(R.id.butSet).performClick();
        idle(300);
        assertEquals(List.of("30", "87"), frames(lamp));
        assertEquals(135, lamp.timerMinutes);
        // The app logs the two frames as a single entry.
        assertEquals(List.of("30 87"), sentLog());
        // A set that is accepted closes the screen.
        assertTrue(off.isFinishing());
    }

    @Test
    public void breathingSwitchesVoiceAndColourOnBeforeFeAndTheRateAndStoresTheRate() {
        // A stored Device row for this address with Rate 0x30; the press later overwrites it with
        // the new rate.
        ContentValues row = new ContentValues();
        row.put("ID", 1);
        row.put("addr", ControlTest.ADDR);
        row.put("Rate", 0x30);
        KonshineApplication.liteDatabase.insert("Device", null, row);
        // a version 1 lamp echoes FF before its status: light on, voice mode and colour light off
        Lamp lamp = Lamp.switchOn("Lamp", ControlTest.ADDR, -60, 100, Lamp.JDY19);
        BleBeatingSetActivity beating = open(lamp, R.id.txt_beating_set, BleBeatingSetActivity.class);
        // Rate 100 is 0x64, the byte sent after fe.
        wheel(beating, R.id.loopMS, "100");
        ((Switch) beating.findViewById(R.id.switch_run)).setChecked(true);
        beating.findViewById(R.id.butSet2).performClick();
        idle(1000);

        // the control screen read the status first, for its mic icon
        assertEquals(List.of("ff", "ff", "20", "f8", "fe", "64"), frames(lamp));
        assertTrue(lamp.voiceMode && lamp.colourLight && lamp.breathing);
        assertEquals(100, lamp.breathingRate);
        // fe and its rate are logged together as one entry, while every earlier command is logged
        // on its own.
        assertEquals(List.of("ff", "ff", "20", "f8", "fe 64"), sentLog());
        Cursor c = KonshineApplication.liteDatabase.rawQuery("SELECT Rate FROM Device", null);
        assertTrue(c.moveToFirst());
        assertEquals(100, c.getInt(0));
        c.close();

        // the rate goes back through the settings list to the control screen, which passes it on
        assertEquals(48, shadowOf(beating).getResultCode());
        // Results are passed back by hand, each matched to the intent that started its screen: the
        // breathing screen to the settings list, then the settings list to the control screen.
        shadowOf(lightSet).receiveResult(settingIntent, 48, shadowOf(beating).getResultIntent());
        shadowOf(control).receiveResult(lightSetIntent, shadowOf(lightSet).getResultCode(), shadowOf(lightSet).getResultIntent());
        control.findViewById(R.id.text_light_set).performClick();
        // The control screen now starts the settings list with the rate it received, as a short
        // extra.
        assertEquals(100, shadowOf(control).getNextStartedActivity().getShortExtra("Rate", (short) 0));
        // and the colour panel's breathing bulb sends it
        ((ViewPager) control.findViewById(R.id.control_pager)).setCurrentItem(1);
        idle(100);
        control.findViewById(R.id.img_breathing).performClick();
        // Only the start of the last frame is checked: ef followed by the rate 64.
        assertTrue(frames(lamp).get(frames(lamp).size() - 1).startsWith("ef 64 "));
    }

    @Test
    public void breathingSendsOnlyFeAndTheRateWhenVoiceModeAndColourLightAreOn() {
        Lamp lamp = Lamp.switchOn("Lamp", ControlTest.ADDR, -60, 101, Lamp.RACER03_HX);
        lamp.voiceMode = true;
        lamp.colourLight = true;
        BleBeatingSetActivity beating = open(lamp, R.id.txt_beating_set, BleBeatingSetActivity.class);
        ((Switch) beating.findViewById(R.id.switch_run)).setChecked(true);
        beating.findViewById(R.id.butSet2).performClick();
        idle(1000);
        // One ff status read, then fe with rate 30, since the rate wheel is left untouched and no
        // Device row exists.
        assertEquals(List.of("ff", "fe", "30"), frames(lamp));
        assertEquals(List.of("ff", "fe 30"), sentLog());
    }

    @Test
    public void meetingModeSendsB0OrExitBySwitchAndLampType() {
        Lamp lamp = Lamp.switchOn("Lamp", ControlTest.ADDR, -60, 101, Lamp.JDY19);
        BleModeSetActivity mode = open(lamp, R.id.txt_meeting, BleModeSetActivity.class);
        // The shared mode screen takes its meeting-mode title from the row it was opened from.
        assertEquals(mode.getString(R.string.title_meeting_mode), ((TextView) mode.findViewById(R.id.TextTitle)).getText().toString());
        ((Switch) mode.findViewById(R.id.switch__mode)).setChecked(true);
        mode.findViewById(R.id.btn_meeting_set).performClick();
        idle(200);
        // With the switch on, a type 101 lamp receives b0 and enters meeting mode.
        assertEquals(List.of("b0"), frames(lamp));
        assertTrue(lamp.meeting);
        assertTrue(mode.isFinishing());

        // type 1 lamps take the bytes the other way round
        Lamp type1 = Lamp.switchOn("Lamp", "A4:C1:38:00:00:08", -60, 1, Lamp.JDY19);
        type1.meeting = true;
        mode = open(type1, R.id.txt_meeting, BleModeSetActivity.class);
        ((Switch) mode.findViewById(R.id.switch__mode)).setChecked(true);
        mode.findViewById(R.id.btn_meeting_set).performClick();
        idle(200);
        // The same switch position sends 2e to the type 1 lamp, and that lamp leaves meeting mode.
        assertEquals(List.of("2e"), frames(type1));
        assertFalse(type1.meeting);
        // The sent log holds both lamps' writes, in the order they were sent.
        assertEquals(List.of("b0", "2e"), sentLog());
    }

    @Test
    public void maleFemaleSwitchSends33() {
        Lamp lamp = Lamp.switchOn("Lamp", ControlTest.ADDR, -60, 101, Lamp.JDY19);
        MaleFemaleSwitchActivity voice = open(lamp, R.id.txt_male_female_voice_switch, MaleFemaleSwitchActivity.class);
        // A single press sends byte 33 with no confirmation step, then the screen closes.
        voice.findViewById(R.id.btnSwitch).performClick();
        idle(200);
        assertEquals(List.of("33"), frames(lamp));
        assertTrue(lamp.maleVoice);
        assertEquals(List.of("33"), sentLog());
        assertTrue(voice.isFinishing());
    }

    @Test
    public void pinScreenReadsThePinRefusesAWrongOldPinAndChangesItOnTheLamp() {
        Lamp lamp = Lamp.switchOn("Lamp", ControlTest.ADDR, -60, 101, Lamp.RACER03_HX);
        SetBluetoothPinActivity pin = open(lamp, R.id.txt_pain, SetBluetoothPinActivity.class);
        EditText old = pin.findViewById(R.id.editOlePwd);
        EditText renewed = pin.findViewById(R.id.editNewPwd);
        // 4321 does not match the pin read from the lamp, so the third info tip shows, the old
        // field is cleared and no change frame is sent.
        old.setText("4321");
        renewed.setText("5678");
        pin.findViewById(R.id.button_save).performClick();
        assertEquals(pin.getResources().getStringArray(R.array.info_tips)[2],
                ((TextView) pin.findViewById(R.id.text_tips_msg)).getText().toString());
        assertEquals("", old.getText().toString());

        // 1234 matches, so the change frame carries the new pin 5678 as bytes 56 78.
        old.setText("1234");
        pin.findViewById(R.id.button_save).performClick();
        idle(300);
        assertTrue(lamp.pin[0] == 0x56 && lamp.pin[1] == 0x78);
        // the lamp drops the link after a change; the screen connects again and closes
        ControlTest.connect(pin);
        assertTrue(lamp.isConnected());
        assertTrue(pin.isFinishing());
        // The first frame, sent while the screen opens, reads the pin; the second has the same
        // leading and trailing bytes and writes the new pin.
        assertEquals(List.of("ac 69 25 b4 bf bf ef", "ac 69 25 b4 56 78 ef"), frames(lamp));
        // The sent log keeps the same bytes as upper-case hex without spaces.
        assertEquals(List.of("AC6925B4BFBFEF", "AC6925B45678EF"), sentLog());
    }

    /** The link drops while the screen is open; with the lamp in reach again, a press connects. */
    private static Lamp pressAfterTheLinkDropped(Lamp lamp, Activity screen, int button) {
        // switchOff drops the link, and a new Lamp with the same name, address, signal and type
        // takes its place; the returned lamp, not the old one, receives what the press sends.
        lamp.switchOff();
        Lamp back = Lamp.switchOn(lamp.name, lamp.address, lamp.rssi, lamp.type, Lamp.JDY19);
        screen.findViewById(button).performClick();
        idle(100);
        // Completes the connection the press started, so the queued write can go out.
        ControlTest.connect(screen);
        return back;
    }

    /** Now 10:05, off at 12:20. */
    private static void setOffIn135Minutes(Activity off) {
        wheel(off, R.id.loopHour, "10");
        wheel(off, R.id.loopMinutes, "05");
        wheel(off, R.id.loopHourSet, "12");
        wheel(off, R.id.loopMinutesSet, "20");
    }

    @Test
    public void aSettingMadeAfterTheLinkDroppedConnectsAgainAndIsSent() {
        Lamp lamp = Lamp.switchOn("Lamp", ControlTest.ADDR, -60, 101, Lamp.JDY19);
        BleBeatingSetActivity beating = open(lamp, R.id.txt_beating_set, BleBeatingSetActivity.class);
        ((Switch) beating.findViewById(R.id.switch_run)).setChecked(true);
        lamp = pressAfterTheLinkDropped(lamp, beating, R.id.butSet2);
        idle(1000);
        // After reconnecting, the new lamp gets a status read ff, then the same 20, f8, fe and
        // rate 30 that an ordinary press sends.
        assertEquals(List.of("ff", "20", "f8", "fe", "30"), frames(lamp));
        // The screen still finishes with code 48 after a reconnect.
        assertEquals(48, shadowOf(beating).getResultCode());

        // Each later screen uses a fresh address, so its lamp and frames stay apart from the
        // earlier ones.
        lamp = Lamp.switchOn("Lamp", "A4:C1:38:00:00:08", -60, 101, Lamp.JDY19);
        BleTimeOffActivity off = open(lamp, R.id.txt_time_off, BleTimeOffActivity.class);
        setOffIn135Minutes(off);
        lamp = pressAfterTheLinkDropped(lamp, off, R.id.butSet);
        idle(300);
        assertEquals(List.of("30", "87"), frames(lamp));

        lamp = Lamp.switchOn("Lamp", "A4:C1:38:00:00:09", -60, 101, Lamp.JDY19);
        MaleFemaleSwitchActivity voice = open(lamp, R.id.txt_male_female_voice_switch, MaleFemaleSwitchActivity.class);
        lamp = pressAfterTheLinkDropped(lamp, voice, R.id.btnSwitch);
        idle(200);
        assertEquals(List.of("33"), frames(lamp));

        lamp = Lamp.switchOn("Lamp", "A4:C1:38:00:00:0A", -60, 101, Lamp.JDY19);
        BleModeSetActivity mode = open(lamp, R.id.txt_meeting, BleModeSetActivity.class);
        ((Switch) mode.findViewById(R.id.switch__mode)).setChecked(true);
        lamp = pressAfterTheLinkDropped(lamp, mode, R.id.btn_meeting_set);
        idle(200);
        assertEquals(List.of("b0"), frames(lamp));
    }

    @Test
    public void breathingStartsItsCommandsOnceWhenTheLampAlsoAnswersThem() {
        Lamp lamp = Lamp.switchOn("Lamp", ControlTest.ADDR, -60, 101, Lamp.JDY19);
        BleBeatingSetActivity beating = open(lamp, R.id.txt_beating_set, BleBeatingSetActivity.class);
        ((Switch) beating.findViewById(R.id.switch_run)).setChecked(true);
        beating.findViewById(R.id.butSet2).performClick();
        // Polls in 10 ms steps, for up to 500 ms, until the 20 frame has gone out.
        for (int t = 0; t < 500 && !frames(lamp).contains("20"); t += 10) {
            idle(10);
        }
        // a lamp that reports its status after the voice switch
        beating.sendBroadcast(new Intent(BluetoothLeService.ACTION_DATA_AVAILABLE)
                .putExtra(BluetoothLeService.EXTRA_DATA, new byte[]{(byte) lamp.status()}));
        idle(1000);
        assertEquals(List.of("ff", "20", "f8", "fe", "30"), frames(lamp));
    }

    /** A press reconnects and queues the screen's write; the user leaves before it runs. */
    private Lamp leftRightAfterAReconnect(String address, int row, Class<? extends Activity> screen, int button) {
        Lamp lamp = Lamp.switchOn("Lamp", address, -60, 2, Lamp.JDY19);
        lamp = pressAfterTheLinkDropped(lamp, open(lamp, row, screen), button);
        // Destroys the setting screen before the write queued behind the reconnect can run.
        setting.pause().stop().destroy();
        idle(300);
        return lamp;
    }

    @Test
    public void leavingRightAfterAWriteWasQueuedSendsNoMore() {
        Lamp lamp = Lamp.switchOn("Lamp", ControlTest.ADDR, -60, 2, Lamp.JDY19);
        BleTimeOffActivity off = open(lamp, R.id.txt_time_off, BleTimeOffActivity.class);
        setOffIn135Minutes(off);
        off.findViewById(R.id.butSet).performClick();
        // idle(0) runs only what is already due: frame 30 goes out, and 87 is still pending when
        // the screen is destroyed.
        idle(0);
        setting.pause().stop().destroy();
        // Two seconds give any leftover write time to run, and none does.
        idle(2000);
        assertEquals(List.of("30"), frames(lamp));

        // For these two screens, the lamps whose write was queued behind a reconnect receive
        // nothing at all.
        assertTrue(leftRightAfterAReconnect("A4:C1:38:00:00:08", R.id.txt_male_female_voice_switch,
                MaleFemaleSwitchActivity.class, R.id.btnSwitch).received.isEmpty());
        assertTrue(leftRightAfterAReconnect("A4:C1:38:00:00:0A", R.id.txt_meeting,
                BleModeSetActivity.class, R.id.btn_meeting_set).received.isEmpty());

        lamp = Lamp.switchOn("Lamp", "A4:C1:38:00:00:09", -60, 101, Lamp.RACER03_HX);
        SetBluetoothPinActivity pin = open(lamp, R.id.txt_pain, SetBluetoothPinActivity.class);
        ((EditText) pin.findViewById(R.id.editOlePwd)).setText("1234");
        ((EditText) pin.findViewById(R.id.editNewPwd)).setText("5678");
        pin.findViewById(R.id.button_save).performClick();
        setting.pause().stop().destroy();
        idle(300);
        // Only the pin read made while the screen opens reaches the lamp; the change frame is
        // never sent.
        assertEquals(List.of("ac 69 25 b4 bf bf ef"), frames(lamp));
    }
}
