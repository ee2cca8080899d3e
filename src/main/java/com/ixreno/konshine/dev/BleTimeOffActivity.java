/*
 * Lets the user pick a time later today at which the connected BLE light switches off, then sends
 * the number of minutes until that time to the device. Two wheel pairs show the current time,
 * refreshed each second, and the chosen off time; pressing the set button turns their difference
 * into minutes. It then takes one of three paths: write at once, reconnect through
 * ConnectBleDevActivity, or turn Bluetooth on first. Every path ends in the same chain of handler
 * messages: command byte, value byte plus a database log entry, then finish. Flags shared by
 * onClick, the Bluetooth listener and onActivityResult carry a pending write across those
 * asynchronous steps.
 */
package com.ixreno.konshine.dev;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.BaseActivity;
import com.ixreno.konshine.R;
import com.ixreno.konshine.blemanager.BleManager;
import com.ixreno.konshine.blemanager.BluetoothLeService;
import com.ixreno.konshine.blemanager.OnBluetoothStateListener;
import com.ixreno.konshine.database.DatabaseManager;
import com.ixreno.konshine.util.ActivityUtil;
import com.ixreno.konshine.util.Constants;
import com.ixreno.konshine.util.StatusBarUtil;
import com.ixreno.konshine.util.TimeUtil;
import com.ixreno.konshine.view.loopview.LoopView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @Package com.ixreno.konshine.dev
 * @PackageName com.ixreno.konshine.dev
 * @Description: 定时关灯活动
 */

public class BleTimeOffActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "BleTimeOffActivity";

    /**
     * Codes handled by msgHandler, in the order a send uses them; the literal 1 used elsewhere is
     * the separate once-a-second clock tick.
     */
    private static final int MSG_CONNECT_DEV = 1000;
    private static final int MSG_WRITE_DATA = 1001;
    private static final int MSG_CMD_TIME_CLOSE_VALUE = 1002;
    private static final int MSG_FINISH = 1003;

    private Handler msgHandler;
    /**
     * Set when a press could not write straight away; onActivityResult sends the data only while
     * this is true, and Bluetooth turning off clears it.
     */
    boolean isWriteData;
    /**
     * Set only when this screen asked to enable Bluetooth, so onBluetoothOn opens the connect
     * screen just for that request and not for other adapter changes.
     */
    boolean isEnabledBle;

    BleManager bleManager;
    /**
     * Extras of the launching intent, passed on unchanged to ConnectBleDevActivity.
     */
    Bundle bundleMsg;
    /**
     * Minutes until switch-off, from 1 to 255, stored as one byte; values from 128 to 255 are
     * negative as a signed Java byte, but the same 8 bits are sent.
     */
    byte TimeCloseVal;

    private TextView TextTitle;
    private LoopView loopHour;
    private LoopView loopMinutes;
    private LoopView loopHourSet;
    private LoopView loopMinutesSet;
    private Button butSet;
    private ImageView imgReturn;

    /**
     * True once onServiceConnected has run; every use of mBluetoothLeService is checked against
     * it, and unbindService does nothing while it is false.
     */
    private boolean mServiceConnectedState;
    private BluetoothLeService mBluetoothLeService;

    /**
     * Called by gattUpdateReceiver with each non-null payload and its length.
     */
    public void dataAnalysis(byte[] txValue, int byteLen) {
    }

    /**
     * All work runs on the main thread through this callback, so the 100 ms delays below space the
     * writes apart without blocking the UI.
     */
    private Handler.Callback msgHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                String H = TimeUtil.getCurrentTimeString("HH");
                String M = TimeUtil.getCurrentTimeString("mm");
                loopHour.setCurrentPosition(H);
                loopMinutes.setCurrentPosition(M);
                // Message 1 updates the current-time wheels once a second and then queues itself
                // again until onDestroy removes it.
                msgHandler.sendEmptyMessageDelayed(1, 1000);
            } else if (msg.what == MSG_CONNECT_DEV) {
                ActivityUtil.startActivity(BleTimeOffActivity.this, ConnectBleDevActivity.class, 105, bundleMsg);
            } else if (msg.what == MSG_WRITE_DATA) {
                // The connection is checked again because it may have dropped between the button
                // press and this message; if it fails, the chain stops and the screen stays open.
                if (mServiceConnectedState && mBluetoothLeService.isServicesDiscovered()) {
                    byte cmd = Constants.CMD_TIME_CLOSE;
                    mBluetoothLeService.writeCharacteristic(new byte[]{cmd}, 300);
                    // The command byte and the value byte go out as two separate writes, with the
                    // value 100 ms after the command.
                    msgHandler.sendEmptyMessageDelayed(MSG_CMD_TIME_CLOSE_VALUE, 100);
                    Log.e(TAG, "msgHandler::写定时关灯命令->" + Integer.toHexString(0x64));
                }
            } else if (msg.what == MSG_CMD_TIME_CLOSE_VALUE) {
                if (mServiceConnectedState && mBluetoothLeService.isServicesDiscovered()) {
                    // Only the value step writes the database log, and only after both writes were
                    // attempted, so an interrupted chain leaves no log entry.
                    mBluetoothLeService.writeCharacteristic(new byte[]{TimeCloseVal}, 300);
                    msgHandler.sendEmptyMessageDelayed(MSG_FINISH, 100);
                    Log.e(TAG, "msgHandler::写定时关灯值->" + Integer.toHexString(TimeCloseVal & 0xFF));

                    // Each byte becomes two lowercase hex digits; for 135 minutes the value byte
                    // is -121 as a signed byte, and %02x formats it as "87".
                    String dataStr = String.format("%02x", Constants.CMD_TIME_CLOSE) + " " + String.format("%02x", TimeCloseVal);
                    DatabaseManager.insertLogData(new Date(), dataStr, "Turn off the lights regularly", true);//向数据库中插入日志记录
                }
            } else if (msg.what == MSG_FINISH) {
                // Reached 100 ms after the value write, which closes the screen once the sequence
                // has been sent.
                finish();
            }
            return true;
        }
    };

    /**
     * Only the on and off events matter here; the turning-on and turning-off events are ignored.
     */
    OnBluetoothStateListener bluetoothStateListener = new OnBluetoothStateListener() {
        @Override
        public void onTurningBluetoothOff() {

        }

        @Override
        public void onBluetoothOff() {
            // Clearing both flags drops any pending write, so a later connect result does not send
            // stale data.
            isWriteData = false;
            isEnabledBle = false;
        }

        @Override
        public void onTurningBluetoothOn() {

        }

        @Override
        public void onBluetoothOn() {
            // The flag is cleared right after use so that a second on event does not open the
            // connect screen again.
            if (isEnabledBle) {
                msgHandler.sendEmptyMessageDelayed(MSG_CONNECT_DEV, 100);
                isEnabledBle = false;
            }
        }
    };

    /**
     * Fetches the local service object from the binder. The service must initialize before
     * anything is written; if it cannot, the screen closes.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            if (!mBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
            }
            mServiceConnectedState = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    /**
     * Listens only for the data-available action from makeIntentFilter and passes the byte payload
     * on to dataAnalysis.
     */
    private final BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixreno.konshine.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                final byte[] txValue = intent.getByteArrayExtra("com.ixreno.konshine.bluetooth.le.EXTRA_DATA");
                if (txValue != null) {
                    dataAnalysis(txValue, txValue.length);
                }
                Log.e(TAG, "handler::收到数据->" + String.valueOf(txValue));
            }
        }
    };

    /**
     * initTheme must run right after super.onCreate, because it sets the layout and finds every
     * view that the following lines use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTheme();

        mServiceConnectedState = false;
        msgHandler = new Handler(msgHandlerCallback);
        TextTitle.setText(R.string.title_time_off);

        imgReturn.setOnClickListener(this);
        butSet.setOnClickListener(this);

        // Both wheel pairs start at the current minute, so pressing set without moving the off
        // wheels gives equal times and shows the error toast.
        String H = TimeUtil.getCurrentTimeString("HH");
        String M = TimeUtil.getCurrentTimeString("mm");
        loopHourSet.setCurrentPosition(H);
        loopMinutesSet.setCurrentPosition(M);
        loopHour.setCurrentPosition(H);
        loopMinutes.setCurrentPosition(M);
        // Starts the clock tick, which repeats itself until onDestroy clears the handler.
        msgHandler.sendEmptyMessageDelayed(1, 1000);

        bleManager = BleManager.getInstance();
        // Kept for MSG_CONNECT_DEV, which may run long after onCreate.
        bundleMsg = getIntent().getExtras();
        bleManager.registerOnBluetoothStateListener(bluetoothStateListener);
        bindService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bleManager.removeOnBluetoothStateListener(bluetoothStateListener);
        bleManager = null;
        // Removing every callback and message stops the clock loop and any queued write or finish
        // step, so none of them runs against a destroyed activity.
        msgHandler.removeCallbacksAndMessages(null);
        unbindService();
    }

    /**
     * Continues a deferred write once the connect screen returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must be 105, and the service must be bound, or
        // the result is ignored.
        if (requestCode == 105 && resultCode == 105 && mServiceConnectedState) {
            if (mBluetoothLeService.isServicesDiscovered()) {
                mBluetoothLeService.setCharacteristicNotification(true);//开启Notification功能
                // Sends only if a press is still waiting; clearing both flags means a later result
                // cannot send twice.
                if (isWriteData) {
                    msgHandler.sendEmptyMessageDelayed(MSG_WRITE_DATA, 100);
                    isWriteData = false;
                    isEnabledBle = false;
                }
            }
        }
    }

    /**
     * Works out the switch-off delay from the two wheel pairs and picks the send path.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgReturn) {
            finish();
        } else if (v.getId() == R.id.butSet) {
            Date Date0, Date1;
            Calendar calendar = Calendar.getInstance();
            // The current time is read from the clock wheels, which the tick keeps in step with
            // the system time, not from the system clock directly. The Calendar values are used
            // only when a wheel returns no item.
            String H = loopHour.getItem(loopHour.getSelectedItem());
            H = H == null ? String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)) : H;
            String M = loopMinutes.getItem(loopMinutes.getSelectedItem());
            M = M == null ? String.valueOf(calendar.get(Calendar.MINUTE)) : M;
            String str0 = H + ":" + M;
            Date0 = stringToDate(str0);

            String H1 = loopHourSet.getItem(loopHourSet.getSelectedItem());
            // An empty off wheel falls back to "00".
            H1 = H1 == null ? "00" : H1;
            String M1 = loopMinutesSet.getItem(loopMinutesSet.getSelectedItem());
            M1 = M1 == null ? "00" : M1;
            String str1 = H1 + ":" + M1;
            Date1 = stringToDate(str1);

            // Both times are parsed onto the same day, so an off time that is not later the same
            // day, for example after midnight, is rejected with time_off_err.
            if (Date1.getTime() > Date0.getTime()) {
                // The value is whole minutes: the millisecond difference
                // is divided by 1000 and then by 60. For example, 14:05 to 16:20 gives 8,100,000
                // ms, which becomes 135 minutes.
                long minutesUntilOff = (Date1.getTime() - Date0.getTime()) / 1000 / 60;
                // The delay must fit in one unsigned byte. For example, 12:00 to 16:15 gives 255
                // minutes and is accepted, while 12:00 to 16:16 gives 256 and shows the overflow
                // toast.
                if (minutesUntilOff > 0 && minutesUntilOff < 256) {
                    TimeCloseVal = (byte) minutesUntilOff;
                    if (bleManager.isEnabled()) {
                        // If Bluetooth is on but the service has not bound yet, the press does
                        // nothing.
                        if (mServiceConnectedState) {
                            if (mBluetoothLeService.isServicesDiscovered()) {
                                mBluetoothLeService.setCharacteristicNotification(true);//开启Notification功能
                                msgHandler.sendEmptyMessage(MSG_WRITE_DATA);
                            } else {
                                // The connect screen's result sends the data.
                                isWriteData = true;
                                // The link is torn down before the connect screen opens;
                                // isWriteData makes onActivityResult send the value once that
                                // screen returns with 105.
                                mBluetoothLeService.disconnect();
                                mBluetoothLeService.close();
                                msgHandler.sendEmptyMessage(MSG_CONNECT_DEV);
                            }
                        }
                    } else {
                        // The path is enable, then onBluetoothOn, then MSG_CONNECT_DEV, then
                        // onActivityResult, then MSG_WRITE_DATA; both flags must be set before
                        // enable() is called.
                        isWriteData = true;
                        isEnabledBle = true;
                        bleManager.enable();
                    }
                } else {
                    Toast.makeText(this, getText(R.string.time_off_overflow_err), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, getText(R.string.time_off_err), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Parses "HH:mm" onto a fixed date in the default time zone, so only the hour and minute
     * differ between results; returns null when parsing throws ParseException.
     */
    private Date stringToDate(String strDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        Date date = null;
        try {
            date = simpleDateFormat.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Binds the BLE service with auto-create and registers the data receiver together;
     * unbindService undoes both.
     */
    private void bindService() {
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
        registerReceiver(gattUpdateReceiver, makeIntentFilter());
    }

    /**
     * Unbinding and unregistering happen only when the service had connected; any exception is
     * printed and logged rather than rethrown.
     */
    private void unbindService() {
        try {
            if (mServiceConnectedState) {
                unbindService(mServiceConnection);
                unregisterReceiver(gattUpdateReceiver);
                mBluetoothLeService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Holds the single action string that gattUpdateReceiver checks against.
     */
    private static IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixreno.konshine.bluetooth.le.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    /**
     * setTheme must come before setContentView so that the inflated layout uses the selected
     * theme. Theme ID 0 picks the default theme, 1 the sky-blue theme, and any other value the
     * dark theme.
     */
    private void initTheme() {
        if (KonshineApplication.getThemeID() == 0) {
            this.setTheme(R.style.AppTheme);
        } else if (KonshineApplication.getThemeID() == 1) {
            this.setTheme(R.style.SkyBlueTheme);
        } else {
            this.setTheme(R.style.DarkTheme);
        }
        StatusBarUtil.setNoTitle(this);//去除标题
        this.setContentView(R.layout.activity_ble_time_off);

        imgReturn = findViewById(R.id.imgReturn);
        TextTitle = findViewById(R.id.TextTitle);
        loopHour = findViewById(R.id.loopHour);
        loopMinutes = findViewById(R.id.loopMinutes);
        loopHourSet = findViewById(R.id.loopHourSet);
        loopMinutesSet = findViewById(R.id.loopMinutesSet);
        butSet = findViewById(R.id.butSet);

        LinearLayout linear_off_title = findViewById(R.id.linear_off_title);
        TextView text_lable = findViewById(R.id.text_lable);
        TextView text_current_lable = findViewById(R.id.text_current_lable);
        TextView text_off_lable = findViewById(R.id.text_off_lable);
        TextView text_current_spot = findViewById(R.id.text_current_spot);
        TextView text_off_spot = findViewById(R.id.text_off_spot);

        // Each branch recolors the same views to match the theme chosen above: title bar, labels,
        // separators, wheel centre text and the set button.
        if (KonshineApplication.getThemeID() == 0) {
            // The status bar color is set only on API level 21 (LOLLIPOP) or later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(this, this.getResources().getColor(R.color.colorPrimary));//设置状态栏颜色
            }
            ((ViewGroup) linear_off_title.getParent()).setBackgroundResource(R.color.pale);
            linear_off_title.setBackgroundResource(R.color.colorPrimary);
            text_lable.setTextColor(this.getResources().getColor(R.color.gray));

            ((ViewGroup) text_current_lable.getParent()).setBackgroundResource(R.color.colorAccent_1);
            ((ViewGroup) loopHour.getParent()).setBackgroundResource(R.color.colorAccent_1);
            text_current_lable.setTextColor(this.getResources().getColor(android.R.color.black));
            text_off_lable.setTextColor(this.getResources().getColor(android.R.color.black));
            text_current_spot.setTextColor(this.getResources().getColor(R.color.colorPrimary));
            text_off_spot.setTextColor(this.getResources().getColor(R.color.colorPrimary));

            loopHour.setCenterTextColor(this.getResources().getColor(R.color.colorPrimary));
            loopMinutes.setCenterTextColor(this.getResources().getColor(R.color.colorPrimary));
            loopHourSet.setCenterTextColor(this.getResources().getColor(R.color.colorPrimary));
            loopMinutesSet.setCenterTextColor(this.getResources().getColor(R.color.colorPrimary));
            butSet.setBackgroundResource(R.drawable.orange_button_style);

        } else if (KonshineApplication.getThemeID() == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(this, this.getResources().getColor(R.color.colorPrimarySkyBlue));//设置状态栏颜色
            }
            ((ViewGroup) linear_off_title.getParent()).setBackgroundResource(R.color.pale);
            linear_off_title.setBackgroundResource(R.color.colorPrimarySkyBlue);
            text_lable.setTextColor(this.getResources().getColor(R.color.gray));

            ((ViewGroup) text_current_lable.getParent()).setBackgroundResource(R.color.colorAccent_1);
            ((ViewGroup) loopHour.getParent()).setBackgroundResource(R.color.colorAccent_1);
            text_current_lable.setTextColor(this.getResources().getColor(android.R.color.black));
            text_off_lable.setTextColor(this.getResources().getColor(android.R.color.black));
            text_current_spot.setTextColor(this.getResources().getColor(R.color.skyblue));
            text_off_spot.setTextColor(this.getResources().getColor(R.color.skyblue));

            loopHour.setCenterTextColor(this.getResources().getColor(R.color.skyblue));
            loopMinutes.setCenterTextColor(this.getResources().getColor(R.color.skyblue));
            loopHourSet.setCenterTextColor(this.getResources().getColor(R.color.skyblue));
            loopMinutesSet.setCenterTextColor(this.getResources().getColor(R.color.skyblue));
            butSet.setBackgroundResource(R.drawable.sky_blue_rectangle_button_style);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(this, this.getResources().getColor(R.color.colorPrimaryDark));//设置状态栏颜色
            }
            ((ViewGroup) linear_off_title.getParent()).setBackgroundResource(R.color.color_Dark);
            linear_off_title.setBackgroundResource(R.color.colorPrimaryDark);
            text_lable.setTextColor(this.getResources().getColor(R.color.pale_1));

            ((ViewGroup) text_current_lable.getParent()).setBackgroundResource(R.color.colorDark);
            ((ViewGroup) loopHour.getParent()).setBackgroundResource(R.color.colorDark);
            text_current_lable.setTextColor(this.getResources().getColor(R.color.colorAccent_1));
            text_off_lable.setTextColor(this.getResources().getColor(R.color.colorAccent_1));
            text_current_spot.setTextColor(this.getResources().getColor(R.color.colorAccent_1));
            text_off_spot.setTextColor(this.getResources().getColor(R.color.colorAccent_1));

            loopHour.setCenterTextColor(this.getResources().getColor(R.color.colorAccent_1));
            loopMinutes.setCenterTextColor(this.getResources().getColor(R.color.colorAccent_1));
            loopHourSet.setCenterTextColor(this.getResources().getColor(R.color.colorAccent_1));
            loopMinutesSet.setCenterTextColor(this.getResources().getColor(R.color.colorAccent_1));
            butSet.setBackgroundResource(R.drawable.dark_rectangle_button_style);
        }
    }
}
