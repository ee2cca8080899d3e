/*
 * Robolectric tests that open the lamp control screen for a Lamp, answer the connecting panel it
 * starts, then touch its wheel, colour ring, arcs and buttons. Each check compares the frames the
 * lamp received with the write rows of the BleLog table. openConnected builds the screen, idles,
 * then calls connect; idle steps the main looper so posted and delayed work runs; frames and
 * sentLog turn the lamp's inbox and the log into the same lowercase hex text.
 */
package com.ixreno.konshine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.dev.ConnectBleDevActivity;
import com.ixreno.konshine.dev.DeviceInfoActivity;
import com.ixreno.konshine.view.ArcProgressView;
import com.ixreno.konshine.view.RingColorPicker;
import com.ixreno.konshine.view.RoundMenuView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.Lamp;

@RunWith(RobolectricTestRunner.class)
public class ControlTest {
    /**
     * Every lamp in these tests uses this address, so a second Lamp switched on with it can answer
     * when the screen connects again.
     */
    public static final String ADDR = "A4:C1:38:00:00:07";

    @Before
    public void bluetoothOn() {
        phone();
    }

    /** Bluetooth on. */
    public static void phone() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Lets time pass in small steps, so chains of delayed work run as they would on a phone. */
    public static void idle(int ms) {
        // The zero-length idle first runs what is already due without moving the clock; the loop
        // then advances 10 ms per step, so tasks posted by earlier tasks run at their own time.
        // idle(100) is one zero step plus ten 10 ms steps; a length that is not a multiple of 10
        // rounds up, so idle(15) advances 20 ms.
        ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS);
        for (int t = 0; t < ms; t += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    /** What the home screen passes for a tapped lamp. */
    static Intent controlIntent(Lamp lamp) {
        // Extras read by the control screen; alias is later checked against the title, and addr,
        // room and devType against what the details screen receives.
        Bundle args = new Bundle();
        args.putString("addr", lamp.address);
        args.putString("alias", "Hall light");
        args.putInt("roomId", 1);
        args.putString("room", "Kitchen");
        args.putString("imagePath", null);
        args.putLong("imageId", 0);
        args.putInt("devType", lamp.type);
        args.putShort("Rate", (short) 0x30);
        return new Intent(RuntimeEnvironment.getApplication(), DeviceControlMainActivity.class).putExtras(args);
    }

    /** Opens the control screen of the lamp and lets the connecting panel it opens answer. */
    public static ActivityController<DeviceControlMainActivity> openConnected(Lamp lamp) {
        // setup takes the activity through create, start and resume; the idle lets it post the
        // start of the connecting panel, which connect then expects to find.
        ActivityController<DeviceControlMainActivity> controller = Robolectric.buildActivity(DeviceControlMainActivity.class, controlIntent(lamp)).setup();
        idle(100);
        connect(controller.get());
        return controller;
    }

    public static void connect(Activity screen) {
        // getNextStartedActivity removes the intent it returns, so the panel's start must be the
        // oldest unread start here or the assertion below fails.
        Intent connect = shadowOf(screen).getNextStartedActivity();
        assertEquals(ConnectBleDevActivity.class.getName(), connect.getComponent().getClassName());
        Activity panel = Robolectric.buildActivity(ConnectBleDevActivity.class, connect).setup().get();
        // The idle gives the panel's delayed work time to run before its result code is read and
        // handed back to the screen as the answer to the same intent.
        idle(1200);
        shadowOf(screen).receiveResult(connect, shadowOf(panel).getResultCode(), null);
    }

    /** Each frame the lamp received, as the log writes single commands: lowercase hex bytes. */
    public static List<String> frames(Lamp lamp) {
        List<String> list = new ArrayList<>();
        for (byte[] frame : lamp.received) {
            StringBuilder s = new StringBuilder();
            for (byte b : frame) {
                // Each byte prints as two lowercase hex digits, negative bytes included: (byte)
                // 0xEE gives "ee", so a frame of 0xEE 0x80 0xFF 0x00 becomes "ee 80 ff 00" and a
                // one-byte frame 0x21 becomes "21" with no spaces.
                s.append(s.length() == 0 ? "" : " ").append(String.format("%02x", b));
            }
            list.add(s.toString());
        }
        return list;
    }

    public static List<String> sentLog() {
        List<String> list = new ArrayList<>();
        // Only IsWrite=1 rows are read, in rowid order, so this list equals frames only if every
        // frame sent was logged once, in send order, in the same text form.
        Cursor c = KonshineApplication.liteDatabase.rawQuery("SELECT LogData FROM BleLog WHERE IsWrite=1 ORDER BY rowid", null);
        while (c.moveToNext()) {
            list.add(c.getString(0));
        }
        c.close();
        return list;
    }

    static void tap(View v, float x, float y) {
        // Both events share down time t and the up is stamped 50 ms later; idle(50) then runs what
        // the tap posted.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(50);
    }

    @Test
    public void wheelCentreSegmentAndSceneButtonDriveTheLamp() {
        // This lamp gives the pager a single page, checked below, while the lamp built with 101 in
        // the colour test gives two.
        Lamp lamp = Lamp.switchOn("Lamp", ADDR, -60, 1, Lamp.JDY19);
        DeviceControlMainActivity control = openConnected(lamp).get();
        assertEquals("Hall light", ((TextView) control.findViewById(R.id.TextTitle)).getText().toString());
        assertEquals(1, ((ViewPager) control.findViewById(R.id.control_pager)).getAdapter().getCount());
        assertTrue(control.findViewById(R.id.but_galaxy).isEnabled());

        RoundMenuView wheel = control.findViewById(R.id.roundDirectionKeyboard);
        // c, half the width, is used for both coordinates; (c, 1.7c) lies straight below the
        // centre at 0.7 of the half-width.
        float c = wheel.getWidth() / 2f;
        tap(wheel, c, c);
        tap(wheel, c, c * 1.7f);
        control.findViewById(R.id.but_galaxy).performClick();
        idle(100);

        // The centre tap, the lower segment and the scene button each send one single-byte frame,
        // in that order.
        assertEquals(List.of("21", "23", "26"), frames(lamp));
        assertFalse(lamp.lightOn);
        assertEquals(90, lamp.brightness);
        assertEquals(0x26, lamp.scene);
        assertEquals(frames(lamp), sentLog());
    }

    @Test
    public void aColourChosenOnTheRingReachesTheLampAsEeRgb() {
        Lamp lamp = Lamp.switchOn("Lamp", ADDR, -60, 101, Lamp.RACER03_HX);
        DeviceControlMainActivity control = openConnected(lamp).get();
        ViewPager pager = control.findViewById(R.id.control_pager);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        idle(100);

        RingColorPicker picker = control.findViewById(R.id.colorPicker);
        float c = picker.getWidth() / 2f;
        // This point is right of centre at 85% of the half-width, on the ring; the hue picked
        // there must be 90 degrees within 1.
        tap(picker, c + c * 0.85f, c);
        int colour = picker.getCurrentColor();
        float[] hsv = new float[3];
        Color.colorToHSV(colour, hsv);
        assertEquals(90, hsv[0], 1);

        int[] rgb = {Color.red(colour), Color.green(colour), Color.blue(colour)};
        assertTrue(Arrays.equals(rgb, lamp.colour));
        assertTrue(lamp.colourLight);
        // One frame: "ee" and the red, green and blue bytes of the chosen colour, so a colour
        // 0x80FF00 would be expected as "ee 80 ff 00".
        assertEquals(List.of(String.format("ee %02x %02x %02x", rgb[0], rgb[1], rgb[2])), frames(lamp));
        assertEquals(frames(lamp), sentLog());
    }

    @Test
    public void fineTuningPanelOpensAndItsArcSendsTheColourTemperatureStep() {
        Lamp lamp = Lamp.switchOn("Lamp", ADDR, -60, 2, Lamp.JDY19);
        DeviceControlMainActivity control = openConnected(lamp).get();
        // The on/off click comes before the arc drag, so exactly two frames are expected below.
        control.findViewById(R.id.img_onoff).performClick();
        control.findViewById(R.id.but_fine_tuning).performClick();
        idle(100);
        // Opening fine tuning hides the first key row and shows the second; the return button at
        // the end brings the first back.
        assertEquals(View.GONE, control.findViewById(R.id.linearKey_0).getVisibility());
        assertEquals(View.VISIBLE, control.findViewById(R.id.linearKey_1).getVisibility());

        // drag the thumb (at the top while the arc is half way) to the right and let it spring back
        ArcProgressView arc = control.findViewById(R.id.arcProgressColdWarm);
        int w = arc.getWidth();
        // Track radius from the width: with w = 240, arcWidth = 232 / 23 = 10 and r = (232 - 30) /
        // 2 = 101; the integer division runs before the result becomes a float.
        int arcWidth = (w - 8) / 23;
        float r = (w - 8 - 3 * arcWidth) / 2, cx = w / 2, cy = arc.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        arc.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy - r, 0));
        arc.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, cx + r * 0.7f, cy - r * 0.7f, 0));
        arc.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, cx + r, cy, 0));
        arc.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, cx + r, cy, 0));
        // The long idle lets the released thumb spring back and its step reach the lamp before the
        // checks.
        idle(1500);

        assertEquals(List.of("21", "24"), frames(lamp));
        assertFalse(lamp.lightOn);
        assertEquals(60, lamp.colourTemperature);
        assertEquals(frames(lamp), sentLog());
        control.findViewById(R.id.img_return).performClick();
        assertEquals(View.VISIBLE, control.findViewById(R.id.linearKey_0).getVisibility());
    }

    @Test
    public void anOutOfReachLampLeavesThePanelOffAndATapConnectsAgain() {
        Lamp lamp = Lamp.switchOn("Lamp", ADDR, -60, 1, Lamp.JDY19);
        // Switched off before the screen opens, so the first connection fails and the panel's
        // buttons stay disabled.
        lamp.switchOff();
        DeviceControlMainActivity control = openConnected(lamp).get();
        assertFalse(control.findViewById(R.id.but_galaxy).isEnabled());

        // A new Lamp on the same address is switched on; tapping the wheel centre of the unlinked
        // screen starts the connecting panel again, and that tap sends no frame.
        Lamp back = Lamp.switchOn("Lamp", ADDR, -60, 1, Lamp.JDY19);
        RoundMenuView wheel = control.findViewById(R.id.roundDirectionKeyboard);
        tap(wheel, wheel.getWidth() / 2f, wheel.getHeight() / 2f);
        connect(control);
        assertTrue(back.isConnected());
        assertTrue(control.findViewById(R.id.but_galaxy).isEnabled());
        assertTrue(back.received.isEmpty());
    }

    @Test
    public void detailsBringTheNewNameRemovalClosesTheScreenAndLeavingDropsTheLink() {
        Lamp lamp = Lamp.switchOn("Lamp", ADDR, -60, 0, Lamp.JDY19);
        ActivityController<DeviceControlMainActivity> controller = openConnected(lamp);
        DeviceControlMainActivity control = controller.get();
        control.findViewById(R.id.text_dev_info).performClick();
        // The details click must start DeviceInfoActivity carrying the address, room and devType
        // from the opening intent.
        Intent info = shadowOf(control).getNextStartedActivity();
        assertEquals(DeviceInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(ADDR, info.getStringExtra("addr"));
        assertEquals("Kitchen", info.getStringExtra("room"));
        assertEquals(0, info.getIntExtra("devType", -1));

        // Result code 100 with an alias renames the title and keeps the screen; code 101 finishes
        // it. Finishing alone keeps the link; only destroying the activity and idling drops it.
        shadowOf(control).receiveResult(info, 100, new Intent(info).putExtra("alias", "Desk light"));
        assertEquals("Desk light", ((TextView) control.findViewById(R.id.TextTitle)).getText().toString());
        assertFalse(control.isFinishing());
        shadowOf(control).receiveResult(info, 101, null);
        assertTrue(control.isFinishing());
        assertTrue(lamp.isConnected());
        controller.pause().stop().destroy();
        idle(100);
        assertFalse(lamp.isConnected());
    }

    @Test
    public void theSkyBlueThemeGivesThePanelButtonsTheSkyBlueStyle() {
        // Set before the screen is built, so the party button's background must come from the
        // sky-blue style drawable.
        KonshineApplication.setThemeID(1);
        Lamp lamp = Lamp.switchOn("Lamp", ADDR, -60, 101, Lamp.JDY19);
        DeviceControlMainActivity control = openConnected(lamp).get();
        assertEquals(R.drawable.sky_blue_fillet_transparent_button_style,
                shadowOf(control.findViewById(R.id.but_party).getBackground()).getCreatedFromResId());
    }

    @Test
    public void theMicIconShowsTheLampsVoiceModeAfterTheLinkAndAfterTheVoiceButton() {
        Lamp lamp = Lamp.switchOn("Lamp", ADDR, -60, 100, Lamp.JDY19);
        // Set before connecting, so the icon must reflect the lamp's mode once linked; the extra
        // idle lets that finish.
        lamp.voiceMode = true;
        DeviceControlMainActivity control = openConnected(lamp).get();
        idle(100);
        ImageView mic = control.findViewById(R.id.img_voice_state);
        assertEquals(View.VISIBLE, mic.getVisibility());
        assertEquals(R.drawable.ic_mic_on_24dp, shadowOf(mic.getDrawable()).getCreatedFromResId());

        control.findViewById(R.id.linear_switch_voice).performClick();
        idle(300);
        assertFalse(lamp.voiceMode);
        assertEquals(R.drawable.ic_mic_off_24dp, shadowOf(mic.getDrawable()).getCreatedFromResId());
        assertEquals(List.of("ff", "20", "ff"), frames(lamp));
        assertEquals(frames(lamp), sentLog());
    }

    @Test
    public void theWheelTintsItsOwnArrowsSoTheNextScreensReturnArrowKeepsItsColour() {
        Lamp lamp = Lamp.switchOn("Lamp", ADDR, -60, 1, Lamp.JDY19);
        ActivityController<DeviceControlMainActivity> first = openConnected(lamp);
        View wheel = first.get().findViewById(R.id.roundDirectionKeyboard);
        // Drawing the wheel once into an off-screen bitmap runs its tinting; Android drawables
        // from one resource share state unless mutated, so the second screen's return arrow must
        // show no colour filter.
        wheel.draw(new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888)));
        first.pause().stop().destroy();
        idle(100);
        DeviceControlMainActivity second = openConnected(lamp).get();
        ImageView back = second.findViewById(R.id.imgReturn);
        assertNull(((BitmapDrawable) back.getDrawable()).getPaint().getColorFilter());
    }

    @Test
    public void turningThePhoneKeepsTheScreenAndItsPanelsDrivingTheLamp() {
        Lamp lamp = Lamp.switchOn("Lamp", ADDR, -60, 101, Lamp.JDY19);
        ActivityController<DeviceControlMainActivity> controller = openConnected(lamp);
        // Adding the landscape qualifier and calling configurationChange recreates the activity;
        // the new instance's galaxy button must still reach the lamp, with nothing else sent.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        idle(100);
        controller.get().findViewById(R.id.but_galaxy).performClick();
        idle(100);
        assertEquals(List.of("26"), frames(lamp));
    }

    /** The colour panel's ring on the control screen of a connected colour lamp. */
    private static RingColorPicker colourPicker() {
        // Same lamp kind as the colour test, whose pager has a second page; page 1 holds the ring.
        DeviceControlMainActivity control = openConnected(Lamp.switchOn("Lamp", ADDR, -60, 101, Lamp.RACER03_HX)).get();
        ((ViewPager) control.findViewById(R.id.control_pager)).setCurrentItem(1);
        idle(100);
        return control.findViewById(R.id.colorPicker);
    }

    @Test
    public void aLongPressOnTheCentreRunsOnTheUiThreadAndACancelledPressRunsNone() throws InterruptedException {
        RingColorPicker picker = colourPicker();
        List<Looper> loopers = new ArrayList<>();
        picker.setOnLongClickListener(v -> loopers.add(Looper.myLooper()));
        float c = picker.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c, c, 0));
        // Each press is followed by a real sleep and a short looper idle, so the press delay
        // passes on either clock. The held press must fire once and the cancelled one not at all,
        // leaving one entry, the main looper.
        Thread.sleep(600);
        idle(10);
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, c, c, 0));
        // a scroll of the panel taking the gesture over cancels the press
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_DOWN, c, c, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 750, MotionEvent.ACTION_CANCEL, c, c, 0));
        Thread.sleep(600);
        idle(10);
        assertEquals(List.of(Looper.getMainLooper()), loopers);
    }

    @Test
    public void aColourSetByCodePutsTheMarkOnItsHueAndANullIconClearsTheCentre() {
        RingColorPicker picker = colourPicker();
        // Pure green has hue 120, so the mark's angle must land on 120 degrees within half a
        // degree.
        picker.setCurrentColor(Color.GREEN);
        assertEquals(120, picker.getAngle(), 0.5);
        picker.setImageIcon(null);
        assertNull(picker.getCenterImageBitmap());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theRingIsDrawnAroundTheMarksCircleWithUnevenPaddingAndAfterAStyleChange() {
        RingColorPicker picker = colourPicker();
        // NATIVE graphics mode rasterises for real, so pixel alpha can be checked; p pads only the
        // left side.
        int w = picker.getWidth(), ring = picker.getRingWidth(), p = w / 5;
        picker.setPadding(p, 0, 0, 0);
        idle(100);
        Bitmap shot = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
        picker.draw(new Canvas(shot));
        // the ring moves right by half the padding; its outer radius is r
        int cx = (w + p) / 2, r = (w - p - 8) / 2;
        // With w = 500: p = 100, cx = 300 and r = (500 - 100 - 8) / 2 = 196, so the pixel at x =
        // 496 - ring / 2, y = 250 sits mid-ring on the right and must be opaque.
        assertEquals(255, Color.alpha(shot.getPixel(cx + r - ring / 2, w / 2)));
        // the outer style keeps half a ring width more margin, so the old outer edge is left empty
        picker.setColorPickerStyle(RingColorPicker.PickerStyle.MARK_RING_OUTER);
        // Clearing first means only the new style's ring counts; the point checked lies 2 px
        // inside the old outer edge, straight below the centre.
        shot.eraseColor(0);
        picker.draw(new Canvas(shot));
        assertEquals(0, Color.alpha(shot.getPixel(cx, w / 2 + r - 2)));
    }

    /** The brightness arc of the fine-tuning panel on the control screen of a connected lamp. */
    private static ArcProgressView brightnessArc() {
        DeviceControlMainActivity control = openConnected(Lamp.switchOn("Lamp", ADDR, -60, 2, Lamp.JDY19)).get();
        control.findViewById(R.id.but_fine_tuning).performClick();
        idle(100);
        return control.findViewById(R.id.arcProgressLuminance);
    }

    @Test
    public void aProgressMinimumOrOneLetterTextSetOnAnArcAfterLayoutIsKeptAndShown() {
        ArcProgressView arc = brightnessArc();
        // Each setter is followed by a long idle so any animation finishes; a minimum of 20 below
        // the current 80 must leave the progress at 80.
        arc.setProgress(80);
        idle(1500);
        assertEquals(80, arc.getProgress(), 0.01);
        arc.setMin(20);
        idle(1500);
        assertEquals(80, arc.getProgress(), 0.01);

        List<String> drawn = new ArrayList<>();
        arc.setSecondText("5");
        // The canvas subclass records each string passed to this drawText overload instead of
        // drawing it, so a one-letter second text must appear among them.
        arc.draw(new Canvas(Bitmap.createBitmap(arc.getWidth(), arc.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                drawn.add(text);
            }
        });
        assertTrue(drawn.contains("5"));
    }

    @Test
    public void draggingAnArcsThumbToTheEndOfTheTrackReachesTheMaximum() {
        // from the thumb at the top to the lower right end of the track
        ArcProgressView arc = brightnessArc();
        int w = arc.getWidth();
        int arcWidth = (w - 8) / 23;
        // d = r × 0.7071, about r / √2, so (cx + d, cy + d) lies on the track circle at 45 degrees
        // below the right; one move there from the top must give 100.
        float r = (w - 8 - 3 * arcWidth) / 2, cx = w / 2, cy = arc.getHeight() / 2, d = r * 0.7071f;
        long t = SystemClock.uptimeMillis();
        arc.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy - r, 0));
        arc.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, cx + d, cy + d, 0));
        assertEquals(100, arc.getProgress(), 0.01);
    }

    @Test
    public void switchingToNightModeRecreatesTheScreenWithItsColourPanel() {
        Lamp lamp = Lamp.switchOn("Lamp", ADDR, -60, 101, Lamp.JDY19);
        ActivityController<DeviceControlMainActivity> controller = openConnected(lamp);
        // The night qualifier recreates the screen, which must still contain the colour ring of
        // this lamp's colour panel.
        RuntimeEnvironment.setQualifiers("+night");
        controller.configurationChange();
        idle(100);
        assertNotNull(controller.get().findViewById(R.id.colorPicker));
    }

    @Test
    public void removedPanelNoLongerTakesPartInLayoutPasses() {
        Lamp lamp = Lamp.switchOn("Lamp", ADDR, -60, 1, Lamp.JDY19);
        DeviceControlMainActivity control = openConnected(lamp).get();
        FragmentManager fragments = control.getSupportFragmentManager();
        // commitNow removes the first fragment at once; the layout pass requested next must not
        // find the wheel from that fragment's view.
        fragments.beginTransaction().remove(fragments.getFragments().get(0)).commitNow();
        control.findViewById(R.id.TextTitle).requestLayout();
        idle(50);
        assertNull(control.findViewById(R.id.roundDirectionKeyboard));
    }
}
