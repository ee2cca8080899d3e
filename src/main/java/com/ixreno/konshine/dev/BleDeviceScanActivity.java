/*
 * Scans for nearby Bluetooth devices while a radar animation runs, lists each new address in a
 * grid and, when the user taps one, connects to it through a bound BluetoothLeService. Scan
 * results arrive through a BleManager discovery listener, which skips addresses already in the
 * grid or in the list from getRegisterBleDevice(-1). A tap stores the chosen address and a bundle
 * of its details, and a delayed handler message then asks the service to connect. When the service
 * broadcasts that GATT services were discovered, the registration screen opens with that bundle.
 * An OK result from that screen is passed back to this screen's caller before it closes.
 */
package com.ixreno.konshine.dev;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.BaseActivity;
import com.ixreno.konshine.R;
import com.ixreno.konshine.adapter.BleScanDeviceAdapter;
import com.ixreno.konshine.blemanager.BleManager;
import com.ixreno.konshine.blemanager.BluetoothLeService;
import com.ixreno.konshine.blemanager.OnOnBluetoothDiscoveryListener;
import com.ixreno.konshine.help.ScanHelpActivity;
import com.ixreno.konshine.util.ActivityUtil;
import com.ixreno.konshine.util.BasicsUtil;
import com.ixreno.konshine.util.StatusBarUtil;
import com.ixreno.konshine.view.RadarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙搜索设备
 */
public class BleDeviceScanActivity extends BaseActivity implements View.OnClickListener, RadarView.OnCountDown, AdapterView.OnItemClickListener {
    private static final String TAG = "BleDeviceScanActivity";
    ImageView image_back;
    ImageView image_scan_return;
    ImageView image_scan_help;
    GridView grid_scan_dev;
    RadarView radar_ble_scan;
    TextView text_scan_tips;
    /**
     * The grid adapter reads this list directly, so adding to it and calling notifyDataSetChanged
     * is how new scan results reach the screen.
     */
    ArrayList<BleDevice> scanDevList = new ArrayList<>();           //初始的蓝牙设备列表
    BleScanDeviceAdapter scanDeviceAdapter;
    BleManager bleManager;
    /**
     * Holds the tapped device's address, name and RSSI plus the room id and name; rebuilt on each
     * tap and handed to the registration screen once services are discovered.
     */
    Bundle bundleMsg;
    int roomId;
    String roomName;
    /**
     * Address waiting to be connected; null means nothing is pending, and the handler clears it
     * after calling connect so a later message does nothing.
     */
    String connectAddr = null;
    /**
     * Set by onEnd and consumed by onStopScan, so only a scan stopped by the radar countdown
     * ending posts the delayed connect message.
     */
    boolean stopScan;
    /**
     * Addresses in this list are kept out of the scan results; isRepeatAddr compares them ignoring
     * case.
     */
    List<BleDevice> registerBleDevice;
    private BluetoothLeService mBluetoothLeService;
    /**
     * Becomes true once the service has been obtained; it gates both the handler's connect call
     * and the teardown in unbindService.
     */
    private boolean mServiceConnectedState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initTheme inflates the layout and finds the views, and
        // setViewLayoutParams and the grid setup below use those views.
        initTheme();
        setViewLayoutParams();
        scanDeviceAdapter = new BleScanDeviceAdapter(this, scanDevList);

        grid_scan_dev.setAdapter(scanDeviceAdapter);
        bleManager = BleManager.getInstance();
        bleManager.registerOnBluetoothDiscoveryListener(bluetoothDiscoveryListener);
        // Scanning starts before the extras are read; results arrive through the listener
        // registered just above.
        bleManager.startScan(0);
        registerBleDevice = getRegisterBleDevice(-1);
        Bundle bundle = getIntent().getExtras();
        // The caller must pass roomId and room; both are copied into bundleMsg on every tap.
        roomId = bundle.getInt("roomId");
        roomName = bundle.getString("room");

        //设置监听器
        image_scan_help.setOnClickListener(this);
        image_scan_return.setOnClickListener(this);
        grid_scan_dev.setOnItemClickListener(this);
        radar_ble_scan.setOnCountDown(this);

        // Binding also registers the GATT broadcast receiver; the service is usable only after
        // onServiceConnected has run.
        bindService();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bleManager.removeOnBluetoothDiscoveryListener(this.bluetoothDiscoveryListener);
        radar_ble_scan.stop();
        // Drops any pending connect message so the delayed connect cannot run after the screen is
        // destroyed.
        connectHandler.removeCallbacksAndMessages(null);
        unbindService();
    }

    @Override
    protected void onUserLeaveHint() {
        // Stops adding scan results once the user leaves the screen. onRestart registers the
        // listener again on return.
        bleManager.removeOnBluetoothDiscoveryListener(this.bluetoothDiscoveryListener);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Pairs with onUserLeaveHint, so scan results are added again once the user comes back.
        bleManager.registerOnBluetoothDiscoveryListener(bluetoothDiscoveryListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one used to open BleDeviceRegActivity; its OK result and data are
        // forwarded unchanged to this screen's caller, and this screen closes.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_scan_help:
                ActivityUtil.startActivity(this, ScanHelpActivity.class);
                break;
            case R.id.image_scan_return:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.e("onItemClick", "位置" + position);
        bundleMsg = new Bundle();
        // The same adapter item supplies address, name and RSSI; the address is also kept in
        // connectAddr for the handler.
        bundleMsg.putString("Addr", scanDeviceAdapter.getItem(position).getAddr());
        bundleMsg.putString("Name", scanDeviceAdapter.getItem(position).getDevName());
        bundleMsg.putShort("RSSI", scanDeviceAdapter.getItem(position).getRssi());
        bundleMsg.putInt("roomId", roomId);
        bundleMsg.putString("room", roomName);
        connectAddr = scanDeviceAdapter.getItem(position).getAddr();
        // While the radar still runs, nothing is posted here and the connect is left to the onEnd
        // and onStopScan path; otherwise the connect message is posted after 300 ms.
        if (radar_ble_scan.isScanning()) {
            radar_ble_scan.stop();
        } else {
            connectHandler.sendEmptyMessageDelayed(1, 300);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, resetting the tip text to the scanning
        // message.
        text_scan_tips.setText(R.string.scanning);
    }

    @Override
    public void onRunning(int time) {
    }

    @Override
    public void onEnd() {
        text_scan_tips.setText(R.string.end_scan);
        stopScan = true;
        bleManager.stopScan();
    }

    /**
     * Returns true when any device in the list has the same address ignoring case, so "aa:bb"
     * matches "AA:BB"; a null list gives false.
     */
    private boolean isRepeatAddr(List<BleDevice> dev, String addr) {
        if (dev != null) {
            for (BleDevice regDev : dev) {
                if (regDev.getAddr().toUpperCase().equals(addr.toUpperCase())) {
                    return true;
                }
            }
        }

        return false;
    }
    /**
     * 动态设置背景图高度及按钮的顶部边距
     */
    private void setViewLayoutParams() {
        // The header image becomes 260 dp plus the status bar height, and both buttons are pushed
        // down by the status bar height; for example, if 260 dp converts to 780 px and the status
        // bar is 72 px, the image is 852 px tall.
        int statusBarHeight = StatusBarUtil.getSystemStatusBarHeight(BleDeviceScanActivity.this);
        ConstraintLayout.LayoutParams image_back_layout = (ConstraintLayout.LayoutParams) image_back.getLayoutParams();
        image_back_layout.height = BasicsUtil.dp2px(BleDeviceScanActivity.this, 260.0F) + statusBarHeight;
        image_back.setLayoutParams(image_back_layout);
        ConstraintLayout.LayoutParams image_return_layout = (ConstraintLayout.LayoutParams) image_scan_return.getLayoutParams();
        image_return_layout.topMargin = statusBarHeight;
        image_scan_return.setLayoutParams(image_return_layout);
        ConstraintLayout.LayoutParams image_help_layout = (ConstraintLayout.LayoutParams) image_scan_help.getLayoutParams();
        image_help_layout.topMargin = statusBarHeight;
        image_scan_help.setLayoutParams(image_help_layout);


    }

    /*定义Handler监听器，用于延时连接设备*/
    private Handler connectHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only message 1 is handled; if the address is empty or the service is not yet
            // connected, the message is dropped without retrying, and every message is reported as
            // handled.
            switch (msg.what) {
                case 1:
                    if (connectAddr != null && connectAddr.length() > 0 && mServiceConnectedState) {
                        mBluetoothLeService.connect(connectAddr);
                        connectAddr = null;
                        return true;
                    }
            }
            return true;
        }
    });

    /**
     * 蓝牙服务回调函数
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The binder must be a BluetoothLeService.LocalBinder, or this cast throws.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();

            if (!mBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
            }

            // Set after the initialize check; from here on the handler may call connect.
            mServiceConnectedState = true;
        }

        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };
    private OnOnBluetoothDiscoveryListener bluetoothDiscoveryListener = new OnOnBluetoothDiscoveryListener() {
        @Override
        public void onStartScan() {
            // The radar animation starts when the BleManager scan reports that it has started.
            radar_ble_scan.start();
        }

        @Override
        public void onStopScan() {
            if (stopScan) {
                stopScan = false;
                connectHandler.sendEmptyMessageDelayed(1, 300);
            }
        }

        @Override
        public void onActionFound(BluetoothDevice device, Intent intent) {
            String deviceAddress = device.getAddress();

            // A device is added only if its address is in neither the grid nor registerBleDevice,
            // so repeated discovery broadcasts for one device yield a single entry.
            boolean isRegisteredScan = scanDeviceAdapter.isRepeatAddr(deviceAddress);
            boolean isRegisteredAddr = isRepeatAddr(registerBleDevice, deviceAddress);

            if (isRegisteredScan || isRegisteredAddr) {
                return;
            } else {
                BleDevice scanResult = new BleDevice();
                scanResult.setAddr(device.getAddress());
                scanResult.setDevName(device.getName());
                // RSSI is read as a short from the discovery intent's EXTRA_RSSI extra and later
                // passed on when the device is tapped.
                scanResult.setRssi(intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI));
                scanDevList.add(scanResult);

                scanDeviceAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 广播接收器
     */
    private final BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A connect event only logs; disconnect and failure log and show a long toast; none of
            // them changes this screen's state.
            if ("com.ixreno.konshine.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                Log.e(TAG, "蓝牙连接成功");
            } else if ("com.ixreno.konshine.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.e(TAG, "蓝牙连接断开");

                Toast.makeText(BleDeviceScanActivity.this, getResources().getString(R.string.blg_connect_disconnect), Toast.LENGTH_LONG).show();
            } else if ("com.ixreno.konshine.bluetooth.le.ACTION_GATT_FAILURE".equals(action)) {
                Log.e(TAG, "蓝牙连接失败");
                Toast.makeText(BleDeviceScanActivity.this, getResources().getString(R.string.blg_connect_failure), Toast.LENGTH_LONG).show();
            } else if ("com.ixreno.konshine.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                Log.e(TAG, "找到BLE服务");
                // Discovering services is the only event that moves on: the registration screen
                // opens with request code 0 and the bundle from the last tap, and its result
                // returns in onActivityResult.
                ActivityUtil.startActivity(BleDeviceScanActivity.this, BleDeviceRegActivity.class, 0, bundleMsg);
            }
        }
    };

    /**
     * 绑定蓝牙服务
     */
    private void bindService() {
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

        registerReceiver(gattUpdateReceiver, makeGattUpdateIntentFilter());
    }

    /**
     * 解绑蓝牙服务
     */
    private void unbindService() {
        try {
            // Teardown runs only when the service was connected; exceptions are logged rather than
            // thrown, so onDestroy still completes.
            if (mServiceConnectedState) {
                mBluetoothLeService.close();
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
     * 蓝牙广播过滤器
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        // These four actions are exactly the strings onReceive compares against; any added
        // broadcast must be listed in both places.
        final IntentFilter filter = new IntentFilter();

        filter.addAction("com.ixreno.konshine.bluetooth.le.ACTION_GATT_CONNECTED");
        filter.addAction("com.ixreno.konshine.bluetooth.le.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.ixreno.konshine.bluetooth.le.ACTION_GATT_FAILURE");
        filter.addAction("com.ixreno.konshine.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        return filter;
    }

    /**
     * 初始化主题
     */
    private void initTheme() {
        // Theme id 0 and 1 pick their own styles and any other value the dark style; the theme is
        // set before setContentView so the inflated views use it.
        if (KonshineApplication.getThemeID() == 0)
            this.setTheme(R.style.AppTheme);
        else if (KonshineApplication.getThemeID() == 1)
            this.setTheme(R.style.SkyBlueTheme);
        else
            this.setTheme(R.style.DarkTheme);

        setStatusBar();

        //去除标题栏
        setContentView(R.layout.activity_ble_device_scan);
        StatusBarUtil.setNoTitle(this);

        image_back = findViewById(R.id.image_back);
        image_scan_return = findViewById(R.id.image_scan_return);
        image_scan_help = findViewById(R.id.image_scan_help);
        grid_scan_dev = findViewById(R.id.grid_scan_dev);
        radar_ble_scan = findViewById(R.id.radar_ble_scan);
        text_scan_tips = findViewById(R.id.text_scan_tips);
        // The container behind the header image uses the accent color for both light themes and
        // the dark color otherwise.
        if (KonshineApplication.getThemeID() == 0 || KonshineApplication.getThemeID() == 1)
            ((ViewGroup) image_back.getParent()).setBackgroundResource(R.color.colorAccent_1);
        else
            ((ViewGroup) image_back.getParent()).setBackgroundResource(R.color.color_Dark);
    }
}
