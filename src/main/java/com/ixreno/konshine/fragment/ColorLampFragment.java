/*
 * Drives a lamp-color panel in which a ring color picker, seven preset buttons, and saturation and
 * brightness seek bars together choose a color. The color goes out through the OnWriteDataListener
 * set by the host. Presets and seek bars only move the picker. Releasing a touch on the ring sends
 * the picker's color as an RGB command, and tapping the breathing image sends a breathe command
 * with the stored rate and that color. The connection state and rate are kept in fields so they
 * can be set before the view exists; a global layout listener keeps the two seek-bar labels the
 * same width.
 */
package com.ixreno.konshine.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixreno.konshine.R;
import com.ixreno.konshine.util.ColorUnit;
import com.ixreno.konshine.util.Constants;
import com.ixreno.konshine.view.RingColorPicker;

/**
 * @note 彩灯灯光控制面板
 */
public class ColorLampFragment extends Fragment implements View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener, SeekBar.OnSeekBarChangeListener,
        RingColorPicker.OnRingColorPickerChangeListener {

    RingColorPicker colorPicker;
    ImageView img_breathing;
    TextView text_saturation;
    TextView text_brightness;
    TextView text_saturation_val;
    TextView text_brightness_val;
    SeekBar seekBar_saturation;
    SeekBar seekBar_brightness;
    Button button_red;
    Button button_qrange;
    Button button_yellow;
    Button button_green;
    Button button_blue;
    Button button_cyan;
    Button button_violet;
    /**
     * Receives every outgoing command; while it is null, clicks and ring releases change the view
     * but send nothing.
     */
    private OnWriteDataListener mListener;

    /**
     * The fragment manager restores the panel through this constructor when the screen is
     * recreated; the rate falls back to 0x30.
     */
    public ColorLampFragment() {
        this(0, null, (short) 0);
    }

    public ColorLampFragment(int devType, String dev_addr, short rate) {
        this.devType = devType;
        this.devAddr = dev_addr;
        setRate(rate);
    }

    /**
     * Last state passed to setLampView, reapplied to the picker when the view is created.
     */
    boolean connect = false;
    int devType;
    String devAddr;
    /**
     * Written as one byte at the start of the breathe command, so only its low eight bits are
     * sent.
     */
    short rate;

    /** A rate from the constructor or the breathing screen; zero or below falls back to 0x30. */
    public void setRate(short rate) {
        this.rate = rate <= 0 ? Constants.BREATHE_DEFAULT_TIME : rate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color_lamp, container,
                false);
        colorPicker = view.findViewById(R.id.colorPicker);
        img_breathing = view.findViewById(R.id.img_breathing);

        text_saturation = view.findViewById(R.id.text_saturation);
        text_brightness = view.findViewById(R.id.text_brightness);
        text_saturation_val = view.findViewById(R.id.text_saturation_val);
        text_brightness_val = view.findViewById(R.id.text_brightness_val);

        seekBar_saturation = view.findViewById(R.id.seekBar_saturation);
        seekBar_brightness = view.findViewById(R.id.seekBar_brightness);
        button_red = view.findViewById(R.id.button_red);
        button_qrange = view.findViewById(R.id.button_qrange);
        button_yellow = view.findViewById(R.id.button_yellow);
        button_green = view.findViewById(R.id.button_green);
        button_blue = view.findViewById(R.id.button_blue);
        button_cyan = view.findViewById(R.id.button_cyan);
        button_violet = view.findViewById(R.id.button_violet);
        img_breathing.setOnClickListener(this);
        button_red.setOnClickListener(this);
        button_qrange.setOnClickListener(this);
        button_yellow.setOnClickListener(this);
        button_green.setOnClickListener(this);
        button_blue.setOnClickListener(this);
        button_cyan.setOnClickListener(this);
        button_violet .setOnClickListener(this);
        colorPicker.setOnRingColorPickerChangeListener(this);
        seekBar_saturation.setOnSeekBarChangeListener(this);
        seekBar_brightness.setOnSeekBarChangeListener(this);
        // Registered on the whole panel so the label widths are rechecked after every layout pass;
        // it is removed in onDestroyView.
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // Applies any connection state that was set before the view existed.
        setLampView(connect);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the views are torn down, so later layout passes no longer call
        // setViewLayoutParams on them.
        getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_breathing:
                if (mListener != null) {
                    int color = colorPicker.getCurrentColor();
                    // Channels run from 0 to 255 and are cast to signed bytes; 200 becomes -56 but
                    // keeps the bit pattern 0xC8 when sent.
                    byte r = (byte) Color.red(color);
                    byte g = (byte) Color.green(color);
                    byte b = (byte) Color.blue(color);
                    // The payload is rate, red, green, blue, in that order.
                    mListener.onWriteData(Constants.CMD_SWITCH_BREATHE, new byte[]{(byte) rate, r, g, b}, true);
                }
                break;
            case R.id.button_red:
            case R.id.button_qrange:
            case R.id.button_yellow:
            case R.id.button_green:
            case R.id.button_blue:
            case R.id.button_cyan:
            case R.id.button_violet:
                // Each preset button carries its color string in its view tag. Only hsv[0], the
                // hue, is kept and paired with the current seek-bar levels, so a preset changes
                // the hue while saturation and brightness stay as set.
                int color = Color.parseColor((String) view.getTag());
                float[] hsv = new float[3];
                ColorUnit.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);

                float sat = (float) seekBar_saturation.getProgress() / 100;
                // Brightness is offset by 10, so it never falls below 0.10: progress 0 gives 0.10
                // and progress 50 gives 0.60.
                float bri = (float) (seekBar_brightness.getProgress() + 10) / 100;
                colorPicker.setCurrentColor(hsv[0], sat, bri);
                break;

        }
    }

    @Override
    public void onGlobalLayout() {
        setViewLayoutParams();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A bar change applies only when the touch is released. Both bars are read each time, so
        // the picker keeps the ring's angle along with the other bar's value.
        if (seekBar.getId() == R.id.seekBar_saturation) {
            text_saturation_val.setText(seekBar_saturation.getProgress() + "%");
            colorPicker.setCurrentColor(colorPicker.getAngle(),
                    (float) seekBar_saturation.getProgress() / 100, (float) (seekBar_brightness.getProgress() + 10) / 100);

        } else if (seekBar.getId() == R.id.seekBar_brightness) {
            // The label shows the offset value, so progress 50 reads 60%.
            text_brightness_val.setText(seekBar_brightness.getProgress() + 10 + "%");
            colorPicker.setCurrentColor(colorPicker.getAngle(),
                    (float) seekBar_saturation.getProgress() / 100, (float) (seekBar_brightness.getProgress() + 10) / 100);
        }
    }

    @Override
    public void onChangeListener(RingColorPicker ringColorPicker, float angle,
                                 boolean changeByuser) {
    }

    @Override
    public void onStartTrackingTouch(RingColorPicker ringColorPicker) {

    }

    @Override
    public void onStopTrackingTouch(RingColorPicker ringColorPicker) {
        // Only the release of a ring drag sends a color, so one drag produces one RGB command
        // rather than one per move.
        if (mListener != null) {
            int color = ringColorPicker.getCurrentColor();
            byte r = (byte) Color.red(color);
            byte g = (byte) Color.green(color);
            byte b = (byte) Color.blue(color);
            mListener.onWriteData(Constants.CMD_WRITE_RGB, new byte[]{r, g, b}, true);
        }
    }

    public void setOnWriteDataListener(OnWriteDataListener listener) {
        mListener = listener;
    }

    /**
     * Touches the views directly, so it must be called after onCreateView has found them.
     */
    public void setEnableView(boolean enable) {
        colorPicker.setEnabled(enable);
        seekBar_saturation.setEnabled(enable);
        seekBar_brightness.setEnabled(enable);
        button_red.setEnabled(enable);
        button_qrange.setEnabled(enable);
        button_yellow.setEnabled(enable);
        button_green.setEnabled(enable);
        button_blue.setEnabled(enable);
        button_cyan.setEnabled(enable);
        button_violet.setEnabled(enable);
    }

    public void setLampView(boolean connect) {
        // The null check lets the host call this before the view is created; the field below still
        // records the state for onCreateView.
        if (colorPicker != null) {
            colorPicker.setChecked(connect);
            colorPicker.setCenterImageResource(connect ? R.drawable.ic_icon_ios7_lightbulb
                    : R.drawable.ic_icon_ios7_lightbulb_outline);
        }
        this.connect = connect;
    }

    /**
     * Widens the narrower label to the wider one's measured width so the two seek-bar rows line
     * up. Equal widths change nothing, which ends the repeated layout passes once the widths
     * match.
     */
    private void setViewLayoutParams() {
        LinearLayout.LayoutParams param1, param2;
        param1 = (LinearLayout.LayoutParams) text_saturation.getLayoutParams();
        param2 = (LinearLayout.LayoutParams) text_brightness.getLayoutParams();
        int width1 = text_saturation.getMeasuredWidth();
        int width2 = text_brightness.getMeasuredWidth();
        if (width1 > width2) {
            param2.width = width1;
            text_brightness.setLayoutParams(param2);
        } else if (width1 < width2) {
            param1.width = width2;
            text_saturation.setLayoutParams(param1);
        }
    }

}
