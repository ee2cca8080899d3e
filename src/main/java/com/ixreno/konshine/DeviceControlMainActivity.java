/*
 * Control screen for a single lamp, identified by the "addr", "devType", "alias" and "Rate" extras
 * it is started with. onCreate builds a white-light panel for every lamp type and a colour panel
 * for types 100 and 101, binds BluetoothLeService and listens for its disconnect and data
 * broadcasts. Once the service connects, checkLink either tells the panels the link is ready or
 * opens the connect screen. Panel commands arrive through onWriteData, are written to the lamp and
 * logged. For type 100, a status read follows each ready link and each sound toggle, and the reply
 * sets the panel's voice icon.
 */
package com.ixreno.konshine;

import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.adapter.ControlPagerAdapter;
import com.ixreno.konshine.blemanager.BluetoothLeService;
import com.ixreno.konshine.database.DatabaseManager;
import com.ixreno.konshine.dev.BleLightSetActivity;
import com.ixreno.konshine.dev.ConnectBleDevActivity;
import com.ixreno.konshine.dev.DeviceInfoActivity;
import com.ixreno.konshine.fragment.ColorLampFragment;
import com.ixreno.konshine.fragment.OnWriteDataListener;
import com.ixreno.konshine.fragment.TwoColorLampFragment;
import com.ixreno.konshine.util.ActivityUtil;
import com.ixreno.konshine.util.Constants;
import com.ixreno.konshine.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 灯具控制主界面：白光面板（每种灯具）与彩光面板（可设呼吸灯的 100、101 型），把面板的命令写给灯具，
 * 并进入灯光设置与灯具详情。所有界面共用服务中的一条连接，离开本界面时关闭它。
 */
public class DeviceControlMainActivity extends BaseActivity implements OnWriteDataListener, View.OnClickListener {
    private static final String TAG = "DeviceControlMain";
    /**
     * Request codes for the three child screens; their result codes are compared as literals in
     * onActivityResult.
     */
    private static final int REQUEST_CONNECT = 105;
    private static final int REQUEST_LIGHT_SET = 48;
    private static final int REQUEST_DEV_INFO = 100;

    private Bundle bundle;
    private TextView TextTitle;
    private TwoColorLampFragment twoColorLampFragment;
    private ColorLampFragment colorLampFragment;
    private BluetoothLeService mBluetoothLeService;
    /**
     * True only after the service bound and initialize succeeded; onWriteData and onRestart do
     * nothing while it is false.
     */
    private boolean mServiceConnectedState;
    /** 已发出读状态命令，等待灯具应答 */
    private boolean isReadState;
    /**
     * Main-thread handler, used for the delayed status read after a sound command.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // If initialize fails the screen closes and mServiceConnectedState stays false.
            if (!mBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
                return;
            }
            mServiceConnectedState = true;
            // First link check; this may open the connect screen straight away.
            checkLink();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mServiceConnectedState = false;
        }
    };

    private final BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ACTION_GATT_DISCONNECTED and ACTION_DATA_AVAILABLE are registered, so any other
            // action here means the link dropped.
            if (!BluetoothLeService.ACTION_DATA_AVAILABLE.equals(intent.getAction())) {
                setLinkView(false);
                return;
            }
            byte[] bytes = intent.getByteArrayExtra(BluetoothLeService.EXTRA_DATA);
            // Only the first non-empty reply after readStatus counts; clearing the flag makes
            // later notifications leave the voice icon alone.
            if (isReadState && bytes != null && bytes.length > 0) {
                isReadState = false;
                // 状态字节前可能有 FF 回显；第 1 位为音控
                byte status = bytes.length > 1 && bytes[0] == Constants.CMD_GET_STATUS ? bytes[1] : bytes[0];
                // Bit 1 carries the sound state: a status of 0x03 gives true and 0x01 gives false.
                twoColorLampFragment.setVoiceFlag(true, (status & 0x02) != 0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This bundle holds the lamp's current settings; results from the child screens update it
        // in place, so later launches get the new values.
        bundle = getIntent().getExtras();
        // initTheme must run first, because it sets the content view and assigns TextTitle.
        initTheme();
        TextTitle.setText(bundle.getString("alias"));
        findViewById(R.id.imgReturn).setOnClickListener(this);
        findViewById(R.id.text_dev_info).setOnClickListener(this);
        findViewById(R.id.text_light_set).setOnClickListener(this);

        int devType = bundle.getInt("devType");
        String addr = bundle.getString("addr");
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        twoColorLampFragment = TwoColorLampFragment.newInstance(devType, addr);
        twoColorLampFragment.setOnWriteDataListener(this);
        fragments.add(twoColorLampFragment);
        titles.add(getString(R.string.control_white_light));
        // Other types get only the white panel, so colorLampFragment stays null and is checked
        // before each use.
        if (devType == 100 || devType == 101) {
            colorLampFragment = new ColorLampFragment(devType, addr, bundle.getShort("Rate"));
            colorLampFragment.setOnWriteDataListener(this);
            fragments.add(colorLampFragment);
            titles.add(getString(R.string.control_colour_light));
        }
        ((ViewPager) findViewById(R.id.control_pager)).setAdapter(new ControlPagerAdapter(this, fragments, titles));

        // BIND_AUTO_CREATE starts the service if it is not already running; onServiceConnected
        // then continues the setup.
        bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, BIND_AUTO_CREATE);
        // Registered after the service bind, and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        filter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        registerReceiver(gattUpdateReceiver, filter);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 从设置或详情界面返回：连接可能已断开
        if (mServiceConnectedState) {
            checkLink();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(gattUpdateReceiver);
        // 一条连接供所有界面使用，离开本灯具时关闭
        if (mBluetoothLeService != null) {
            // mBluetoothLeService is null if the service never connected, so there is nothing to
            // close.
            mBluetoothLeService.close();
        }
        unbindService(mServiceConnection);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CONNECT) {
            // The connect screen reports success with 105, yet the link is still checked here; any
            // other result disables the panels.
            setLinkView(resultCode == 105 && mServiceConnectedState && isLinkReady());
        } else if (requestCode == REQUEST_LIGHT_SET && resultCode == 48) {
            // Falls back to the current rate when the result carries no "Rate" extra.
            bundle.putShort("Rate", data.getShortExtra("Rate", bundle.getShort("Rate")));
            if (colorLampFragment != null) {
                colorLampFragment.setRate(bundle.getShort("Rate"));
            }
        } else if (requestCode == REQUEST_DEV_INFO) {
            if (resultCode == 101) {
                // 灯具已删除
                finish();
            } else if (resultCode == 100 && data != null && data.getExtras() != null) {
                // putAll merges the returned fields, such as an edited alias, over the old ones;
                // keys not returned keep their values.
                bundle.putAll(data.getExtras());
                TextTitle.setText(bundle.getString("alias"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgReturn) {
            finish();
        } else if (v.getId() == R.id.text_light_set) {
            Bundle bd = new Bundle();
            bd.putInt("devType", bundle.getInt("devType"));
            bd.putString("addr", bundle.getString("addr"));
            bd.putShort("Rate", bundle.getShort("Rate"));
            // The light settings screen receives only the type, address and rate, not the whole
            // lamp bundle.
            ActivityUtil.startActivity(this, BleLightSetActivity.class, REQUEST_LIGHT_SET, bd);
        } else if (v.getId() == R.id.text_dev_info) {
            // Passes a copy, so the detail screen cannot change this screen's bundle directly;
            // edits come back only through onActivityResult.
            ActivityUtil.startActivity(this, DeviceInfoActivity.class, REQUEST_DEV_INFO, new Bundle(bundle));
        }
    }

    /**
     * 面板的命令：命令字节后接参数字节，一次写入，并记入日志
     */
    @Override
    public void onWriteData(byte cmd, byte[] param, boolean mode) {
        // Commands sent before the service connects are dropped silently.
        if (!mServiceConnectedState) {
            return;
        }
        // If the link is not ready, the command is not queued; the connect flow starts instead,
        // and the user must send it again.
        if (!isLinkReady()) {
            checkLink();
            return;
        }
        // Command C with param {p0, p1} becomes {C, p0, p1}; a null param sends the single byte
        // {C}.
        byte[] data = new byte[param == null ? 1 : param.length + 1];
        data[0] = cmd;
        if (param != null) {
            System.arraycopy(param, 0, data, 1, param.length);
        }
        write(data, "Lamp control");
        if (cmd == Constants.CMD_SOUND_MUSIC) {
            // 音控切换后重读状态
            handler.postDelayed(this::readStatus, 100);
        }
    }

    /** 100 型灯具有音控：打开通知并读灯具状态，应答由 gattUpdateReceiver 交给面板的音控图标 */
    private void readStatus() {
        // Only type 100 reports sound state; other types and a link that is not ready skip the
        // read.
        if (bundle.getInt("devType") != 100 || !isLinkReady()) {
            return;
        }
        // Notifications are switched on for every read, so the reply arrives through
        // ACTION_DATA_AVAILABLE.
        mBluetoothLeService.setCharacteristicNotification(mBluetoothLeService.getNotifyServiceUUID(), mBluetoothLeService.getNotifyCharaUUID(), true);
        // The flag is set before the write, so a fast reply is not ignored.
        isReadState = true;
        write(new byte[]{Constants.CMD_GET_STATUS}, "Reading status");
    }

    /** 写给灯具，并以小写、空格分隔的十六进制记入日志 */
    private void write(byte[] data, String description) {
        // If the connection is busy, the service retries the write for up to 300 ms.
        mBluetoothLeService.writeCharacteristic(data, 300);
        StringBuilder log = new StringBuilder();
        for (byte b : data) {
            // Bytes {0xFF, 0x0A} are logged as "ff 0a"; negative bytes format as two hex digits.
            log.append(log.length() == 0 ? "" : " ").append(String.format("%02x", b));
        }
        DatabaseManager.insertLogData(new Date(), log.toString(), description, true);
    }

    /** 服务已与本灯具连接并找到其服务 */
    private boolean isLinkReady() {
        BluetoothGatt gatt = mBluetoothLeService.getBluetoothGatt();
        // isServicesDiscovered is false when the service has no GATT, so the short-circuit keeps
        // gatt.getDevice() from running on null.
        return mBluetoothLeService.isServicesDiscovered()
                && gatt.getDevice().getAddress().equalsIgnoreCase(bundle.getString("addr"));
    }

    /** 连接未就绪时经连接界面连接本灯具 */
    private void checkLink() {
        if (isLinkReady()) {
            setLinkView(true);
        } else {
            setLinkView(false);
            Bundle bd = new Bundle();
            bd.putString("addr", bundle.getString("addr"));
            // The result comes back as REQUEST_CONNECT in onActivityResult, which checks the link
            // again.
            ActivityUtil.startActivity(this, ConnectBleDevActivity.class, REQUEST_CONNECT, bd);
        }
    }

    /** 告诉面板连接状态；面板的控件尚未创建时只记下状态 */
    private void setLinkView(boolean ready) {
        if (ready) {
            // The status is read before the panels are told, and only when the link is ready.
            readStatus();
        }
        // setLampView is called even before the view exists, so the panel can apply the state once
        // it is created; setEnableView needs the view to exist.
        twoColorLampFragment.setLampView(ready);
        if (twoColorLampFragment.getView() != null) {
            twoColorLampFragment.setEnableView(ready);
        }
        if (colorLampFragment != null) {
            colorLampFragment.setLampView(ready);
            if (colorLampFragment.getView() != null) {
                colorLampFragment.setEnableView(ready);
            }
        }
    }

    private void initTheme() {
        int color;
        // Theme 0 is the default, 1 is sky blue, and any other stored value falls back to the dark
        // theme.
        if (KonshineApplication.getThemeID() == 0) {
            setTheme(R.style.AppTheme);
            color = getResources().getColor(R.color.colorPrimary);
        } else if (KonshineApplication.getThemeID() == 1) {
            setTheme(R.style.SkyBlueTheme);
            color = getResources().getColor(R.color.colorPrimarySkyBlue);
        } else {
            setTheme(R.style.DarkTheme);
            color = getResources().getColor(R.color.colorPrimaryDark);
        }
        // The no-title setting is applied before setContentView, and the status bar colour after
        // it.
        StatusBarUtil.setNoTitle(this);
        setContentView(R.layout.activity_device_control_main);
        StatusBarUtil.setStatusBarColor(this, color);

        TextTitle = findViewById(R.id.TextTitle);
        findViewById(R.id.linear_control_title).setBackgroundColor(color);
        PagerTabStrip pagerTab = findViewById(R.id.pager_tab);
        pagerTab.setBackgroundColor(color);
        pagerTab.setTabIndicatorColor(getResources().getColor(android.R.color.white));
    }
}
