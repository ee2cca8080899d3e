/*
 * Sends a one-byte male/female voice switch command to a BLE device and closes the screen once the
 * command is written. onCreate styles the screen and keeps the launch extras. It also registers a
 * Bluetooth on/off listener, binds BluetoothLeService and registers a data receiver. A switch tap
 * writes at once when the service has discovered services. Otherwise the tap routes through
 * enabling Bluetooth and/or ConnectBleDevActivity, and isEnabledBle and isWriteData remember that
 * a write is pending. Each step after a tap travels as a message on msgHandler, and onDestroy
 * clears that queue before unbinding.
 */
package com.ixreno.konshine.dev;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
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

import java.util.Date;

/**
 * 男女声切换
 */
public class MaleFemaleSwitchActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "MaleFemaleSwitchActivity";
    /**
     * Message ids for msgHandler: open the connect screen, write the command, close this screen.
     */
    private static final int MSG_CONNECT_DEV = 1000;
    private static final int MSG_WRITE_DATA = 1001;
    private static final int MSG_FINISH = 1003;
    private BleManager bleManager;
    private BluetoothLeService mBluetoothLeService;
    /**
     * Set when onServiceConnected runs and checked before each use of mBluetoothLeService; nothing
     * here sets it back to false.
     */
    private boolean mServiceConnectedState = false;
    boolean isEnabledBle; //是否正在开启蓝牙
    boolean isWriteData; //是否是点击按钮写数据
    /**
     * The launch extras, reused as the extras passed to ConnectBleDevActivity.
     */
    Bundle bundle;

    // 蓝牙开启/关闭状态监听器
    OnBluetoothStateListener bluetoothStateListener = new OnBluetoothStateListener(){

        @Override
        public void onTurningBluetoothOff() {

        }

        @Override
        public void onTurningBluetoothOn() {

        }

        @Override
        public void onBluetoothOff() {
            // Turning Bluetooth off drops any pending write and any pending reconnect.
            isWriteData = false;
            isEnabledBle = false;
        }

        @Override
        public void onBluetoothOn() {
            // Reacts only when this screen asked to enable Bluetooth; the connect step is posted
            // through the handler after 100 ms instead of running inside the callback.
            if(isEnabledBle){
                msgHandler.sendEmptyMessageDelayed(MSG_CONNECT_DEV, 100);
                isEnabledBle = false;
            }
        }
    };


        // Code to manage Service lifecycle.
        private ServiceConnection mServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder service) {
                // The cast relies on the bound service handing back its LocalBinder.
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

        // 数据接收广播器
        private final BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the data-available action is handled, matching the single action that
                // makeIntentFilter registers.
                if ("com.ixreno.konshine.bluetooth.le.ACTION_DATA_AVAILABLE".equals(intent.getAction())) {
                    byte[] data = intent.getByteArrayExtra("com.ixreno.konshine.bluetooth.le.EXTRA_DATA");
                    if(data != null){
                        // A missing payload is skipped, and the byte count is passed along with
                        // the bytes.
                        dataAnalysis(data, data.length); //分析数据
                    }
                    Log.e(TAG, "收到数据->" + data);
                }
            }
        };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_male_female_switch);
        initTheme();

        bundle = getIntent().getExtras();

        bleManager = BleManager.getInstance();
        // Paired with removeOnBluetoothStateListener in onDestroy.
        bleManager.registerOnBluetoothStateListener(bluetoothStateListener); // 注册蓝牙开关监听器
        // Binding is asynchronous: until onServiceConnected fires, mServiceConnectedState stays
        // false and a switch tap with Bluetooth on does nothing.
        bindService();  //bind Bluetooth service
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bleManager.removeOnBluetoothStateListener(bluetoothStateListener); // 移除蓝牙开关监听器
        bleManager = null;
        // Drops queued connect, write and finish messages so none of them runs after the activity
        // is destroyed.
        msgHandler.removeCallbacksAndMessages(null);
        unbindService();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 105 is the request code MSG_CONNECT_DEV uses to open ConnectBleDevActivity, and only a
        // result code of 105 continues.
        if (requestCode == 105) {
            if (resultCode == 105) { //退出连接页面
                // If the connect screen returns without discovered services, the pending flags
                // stay set and nothing is written.
                if(mServiceConnectedState && mBluetoothLeService.isServicesDiscovered()) {
                    mBluetoothLeService.setCharacteristicNotification(true); //启用通知
                    // The queued write only runs when the connect trip came from a button
                    // press, through the Bluetooth-enable path or a direct reconnect.
                    if(isWriteData){
                        msgHandler.sendEmptyMessageDelayed(MSG_WRITE_DATA, 100);
                        // Both flags are cleared so a later Bluetooth-on event or another return
                        // cannot queue a second write.
                        isWriteData = false;
                        isEnabledBle = false;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgReturn) {
            finish();
        } else if (v.getId() == R.id.btnSwitch) {
            // A tap with Bluetooth on and services discovered writes now, and one without
            // discovered services reconnects through the connect screen. With Bluetooth off the
            // tap enables it first, and with Bluetooth on but the service not yet bound it is
            // ignored.
            if(bleManager.isEnabled()){
                if(mServiceConnectedState){
                    if(mBluetoothLeService.isServicesDiscovered()) { //已经连接并发现服务
                        mBluetoothLeService.setCharacteristicNotification(true); //启用通知
                        msgHandler.sendEmptyMessage(MSG_WRITE_DATA); //写数据
                    }else { //还没连接
                        //重新连接该设备
                        isWriteData = true;
                        // The current connection is disconnected and closed before the connect
                        // screen is opened.
                        mBluetoothLeService.disconnect();
                        mBluetoothLeService.close();

                        msgHandler.sendEmptyMessage(MSG_CONNECT_DEV); //调转到扫描页面
                    }
                }

            }else {
                //打开蓝牙
                isWriteData = true;
                // isEnabledBle makes onBluetoothOn open the connect screen, and isWriteData makes
                // the return from that screen queue the write.
                isEnabledBle = true;
                bleManager.enable();
            }
        }
    }

    //分析接收的数据
    public void dataAnalysis(byte[] data, int length) {

    }

        private void bindService() {
            //绑定Ble Service
            Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
            // BIND_AUTO_CREATE creates the service if it is not running; the receiver is
            // registered in the same step so unbindService can undo both together.
            bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
            registerReceiver(gattUpdateReceiver, makeIntentFilter());
        }
        private void unbindService() {
            //解绑Ble Service
            try {
                // Unbinding and receiver removal both depend on mServiceConnectedState, and an
                // exception from either is printed and logged instead of being thrown.
                if(mServiceConnectedState) {
                    unbindService(mServiceConnection);
                    unregisterReceiver(gattUpdateReceiver);
                    mBluetoothLeService = null;
                }
            } catch (Exception e) {
                e.printStackTrace();

                Log.e(TAG, e.getMessage());
            }

        }

        private IntentFilter makeIntentFilter() {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.ixreno.konshine.bluetooth.le.ACTION_DATA_AVAILABLE");

            return intentFilter;
        }

        /**
         * Created while the activity is constructed on the main thread, so its callback runs on
         * the UI thread and may start activities and call finish.
         */
        private Handler msgHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(msg.what == MSG_CONNECT_DEV){
                    //连接设备
                    bundle.putBoolean("black", true);
                    // The "black" flag is added to the launch extras before ConnectBleDevActivity
                    // is opened with request code 105.
                    ActivityUtil.startActivity(MaleFemaleSwitchActivity.this, ConnectBleDevActivity.class,
                            105, bundle);
                }else if(msg.what == MSG_WRITE_DATA){
                    //写入命令数据。
                    if(mServiceConnectedState && mBluetoothLeService.isServicesDiscovered()) {
                        // Checked again because this message may run after a delay during which
                        // the link dropped.
                        byte cmd = Constants.CMD_MAN_FEMALE; //性别声音切换
                        // The command goes out as a single-byte array.
                        mBluetoothLeService.writeCharacteristic(new byte[]{cmd}, 300);

                        // The screen closes 100 ms after the write is issued; onDestroy removes
                        // this message if the screen is already gone.
                        msgHandler.sendEmptyMessageDelayed(MSG_FINISH, 100); //写入后关闭页面
                        Log.e(TAG, "msgHandler::男女声切换命令->" + Integer.toHexString(cmd));

                        //写入日志到数据库
                        String cmdString = String.format("%02x", cmd);
                        // %02x renders the byte as two lowercase hex digits, so 0x0A becomes "0a",
                        // and that string is stored with the current time.
                        DatabaseManager.insertLogData(new Date(), cmdString, "Voice switch between men and women", true);
                    }
                }else if(msg.what == MSG_FINISH){
                    finish();
                }
            // Each message is reported as handled, including ids that match no branch.
            return true;
            }
        });



        /**
         * Runs after setContentView in onCreate so the lookups find the inflated views. Ids 0 and
         * 1 use gray tips on a pale page, and any other id uses pale tips on a dark page.
         */
        private void initTheme() {
            if (KonshineApplication.getThemeID() == 0)
                this.setTheme(R.style.AppTheme);
            else if (KonshineApplication.getThemeID() == 1)
                this.setTheme(R.style.SkyBlueTheme);
            else
                this.setTheme(R.style.DarkTheme);
            StatusBarUtil.setNoTitle(this);

            Button btnSwitch = findViewById(R.id.btnSwitch);
            LinearLayout linear = findViewById(R.id.linearSwitchTitle);
            TextView textTips = findViewById(R.id.textSwitchTips);
            PorterDuffColorFilter colorFilter;
            if (KonshineApplication.getThemeID() == 0) {
                // The status bar colour is applied only on Lollipop and later.
                if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP)
                    StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
                ((ViewGroup) linear.getParent()).setBackgroundResource(R.color.pale); // 橙白
                linear.setBackgroundResource(R.color.colorPrimary);
                textTips.setTextColor(getResources().getColor(R.color.gray));
                // SRC_IN repaints the tips icon's opaque pixels in the given colour and keeps its
                // shape.
                colorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_IN);

                btnSwitch.setBackgroundResource(R.drawable.orange_button_style);
            }else if (KonshineApplication.getThemeID() == 1) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimarySkyBlue));
                ((ViewGroup) linear.getParent()).setBackgroundResource(R.color.pale);  //天蓝白
                linear.setBackgroundResource(R.color.colorPrimarySkyBlue);
                textTips.setTextColor(getResources().getColor(R.color.gray));
                colorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_IN);

                btnSwitch.setBackgroundResource(R.drawable.sky_blue_rectangle_button_style);
            } else {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimaryDark));
                ((ViewGroup) linear.getParent()).setBackgroundResource(R.color.color_Dark);  //深黑
                linear.setBackgroundResource(R.color.colorPrimaryDark);
                textTips.setTextColor(getResources().getColor(R.color.pale_1));
                colorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.pale), PorterDuff.Mode.SRC_IN);

                btnSwitch.setBackgroundResource(R.drawable.dark_rectangle_button_style);
            }
            ImageView imgTips = findViewById(R.id.imageTips);
            // All three branches assign colorFilter before this line.
            imgTips.setColorFilter(colorFilter);

            ((TextView)findViewById(R.id.TextTitle)).setText(R.string.title_male_female_voice_switch);
            // Both clicks go to onClick, which tells them apart by view id.
            findViewById(R.id.imgReturn).setOnClickListener(this);
            btnSwitch.setOnClickListener(this);
        }
    }
