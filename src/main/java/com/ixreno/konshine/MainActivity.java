/*
 * Hosts the main screen: a drawer menu, a header, and a set of tabs, one with a device-list
 * fragment for all devices plus one per named room, kept current by a repeating Bluetooth scan.
 * The scan cycle runs through handlerMsg, which re-queues MSG_START_SCAN every 240000 ms until a
 * message 0 arrives on stop or exit. Each scan or add-device request first checks the two location
 * permissions, then turns the adapter on if needed; isEnabledBle and isAddBleDev carry that
 * request across the asynchronous permission and adapter-on callbacks. Found devices go to the
 * fragment of the selected tab, so tab positions and mFragmentList must stay in the same order.
 */
package com.ixreno.konshine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.adapter.RegDevPagerAdapter;
import com.ixreno.konshine.blemanager.BleManager;
import com.ixreno.konshine.blemanager.OnBluetoothStateListener;
import com.ixreno.konshine.blemanager.OnOnBluetoothDiscoveryListener;
import com.ixreno.konshine.dev.BleDevice;
import com.ixreno.konshine.dev.BleDeviceScanActivity;
import com.ixreno.konshine.dev.DeviceManagerActivity;
import com.ixreno.konshine.dev.QueryPwdLogActivity;
import com.ixreno.konshine.fragment.RegDevFragment;
import com.ixreno.konshine.help.AboutActivity;
import com.ixreno.konshine.help.ClauseActivity;
import com.ixreno.konshine.help.ScanHelpActivity;
import com.ixreno.konshine.room.Room;
import com.ixreno.konshine.room.RoomManagerActivity;
import com.ixreno.konshine.theme.ThemeSetActivity;
import com.ixreno.konshine.util.ActivityUtil;
import com.ixreno.konshine.util.AnimatorHeight;
import com.ixreno.konshine.util.BasicsUtil;
import com.ixreno.konshine.util.StatusBarUtil;
import com.google.android.material.internal.NavigationMenuPresenter;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Set just before this activity asks the adapter to turn on; onBluetoothOn acts only while it
     * is true and clears it, so an adapter switched on from elsewhere starts nothing here.
     */
    boolean isEnabledBle = false;
    /**
     * Chooses where a granted permission or an adapter-on event leads: true continues to the
     * device scan screen, false to the background scan. Set in addBleDevices and cleared in
     * startBleDeviceScanActivity.
     */
    boolean isAddBleDev = false;
    /**
     * Handler codes: MSG_START_SCAN runs the permission-checked scan and re-queues itself,
     * MSG_START_BLE_SCAN starts one scan on an adapter that is already on.
     */
    private static final int MSG_START_SCAN = 1110;
    private static final int MSG_START_BLE_SCAN = 1111;
    /**
     * Request code for the location permission request made by both startScan and addBleDevices.
     */
    private static final int REG_LOCATION_PERMISSION_USER_CODE = 100;
    private int menuSkinSwitchId = 0;
    /**
     * Adapter state read in onCreate; the exit path in onKeyDown turns the adapter off only when
     * this was false, returning it to the state found at launch.
     */
    public  static boolean bleEnabled;
    LinearLayout lineat_close, linear_head;
    ImageView img_menu, img_add_dev;
    RegDevPagerAdapter pagerAdapter;
    List<Room> roomList;
    Button button_room_browse;
    TabLayout room_tabs;
    /**
     * Request code for the theme screen; when it comes back, onActivityResult compares the current
     * theme ID against oldThemeId.
     */
    private static final int SET_THEME_CODE = 100;
    BleManager bleManager;
    List<BleDevice> registerBleDevice;
    private int tabSelected;
    ViewPager dev_pager;
    NavigationView nav_menu_view;
    DrawerLayout drawer;
    /**
     * Theme ID captured in initTheme, compared after the theme screen returns to decide whether to
     * restart.
     */
    private int oldThemeId;
    /**
     * Time in ms of the back press that last showed the exit hint; a second press within 2000 ms
     * of it starts the exit.
     */
    private long firstTime;
    /**
     * Set only by the exit path after asking the adapter to turn off, so onBluetoothOff starts the
     * closing animation only then.
     */
    private boolean finish;
    /**
     * Set at the end of initTheme and cleared by the next focus change, so only the first focus
     * gain after creation schedules a scan.
     */
    private boolean initialize;

    /**
     * Built with the looper of the thread that constructs the activity, the main thread, so scan
     * starts and the closing animation run on the UI thread.
     */
    private Handler handlerMsg = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            Log.e("handlerMsg", "收到消息:" + msg.what);

            // Code 100 is the timed fallback that starts the closing animation when no adapter-off
            // event has started it first.
            if (msg.what == MSG_START_SCAN) {
                startScan();
            } else if (msg.what == MSG_START_BLE_SCAN) {
                bleManager.startScan();
            } else if (msg.what == 100) {
                animatorHeight = new AnimatorHeight(lineat_close);
                animatorHeight.setToShow(false, true);
                animatorHeight.setDuration(2000);
                animatorHeight.start();
                animatorHeight.setOnAnimatorFinishListener(animatorFinishListener);
                // Returns before the re-queue logic so code 100 never schedules another scan.
                return;
            }

            // Removing before re-sending collapses copies queued by tab changes, restarts or focus
            // into one pending scan. Example: two tab switches 500 ms apart queue two messages;
            // the first to run removes the second and queues one follow-up 240000 ms later.
            if (msg.what == MSG_START_SCAN || msg.what == 2) {
                handlerMsg.removeMessages(msg.what);
                handlerMsg.sendEmptyMessageDelayed(MSG_START_SCAN, INTERVAL_TIME);
            } else {
                // Any other message clears pending copies of its own code. The 0 sent on stop also
                // cancels a queued MSG_START_SCAN, which ends the timer chain until onRestart.
                handlerMsg.removeMessages(msg.what);
                if (msg.what == 0) {
                    handlerMsg.removeMessages(MSG_START_SCAN);
                }
            }
        }
    };

    /**
     * Fragments and titles kept parallel to the tabs: index i of each list belongs to tab i.
     */
    private List<Fragment> mFragmentList;
    private List<String> roomTitles;
    /**
     * Delay in ms between periodic scans, 240000 ms being 4 minutes.
     */
    private static final long INTERVAL_TIME = 240000;
    /**
     * Holds the latest closing animation; each exit path replaces it with a new instance on
     * lineat_close.
     */
    private AnimatorHeight animatorHeight;

    private OnBluetoothStateListener bluetoothStateListener = new OnBluetoothStateListener() {
        @Override
        public void onBluetoothOff() {
            // An adapter turned off for any other reason does not close the app. When finish is
            // set, the 2500 ms fallback message is cancelled and the animation starts at once
            // instead.
            if (finish) {
                handlerMsg.removeMessages(100);
                animatorHeight = new AnimatorHeight(lineat_close);
                animatorHeight.setToShow(false, true);
                animatorHeight.setDuration(2000);
                animatorHeight.start();
                animatorHeight.setOnAnimatorFinishListener(animatorFinishListener);
            }
        }

        @Override
        public void onBluetoothOn() {
            if (isEnabledBle) {
                // Cleared before either branch so a second adapter-on event cannot repeat the
                // action.
                isEnabledBle =false;
                if (isAddBleDev) {
                    startBleDeviceScanActivity();
                } else {
                    // MSG_START_BLE_SCAN starts the scan in handlerMsg once the adapter is on.
                    handlerMsg.sendEmptyMessageDelayed(MSG_START_BLE_SCAN, 500);
                }
            }
        }

        @Override
        public void onTurningBluetoothOff() {
        }

        @Override
        public void onTurningBluetoothOn() {
        }
    };

    private OnOnBluetoothDiscoveryListener bluetoothDiscoveryListener = new OnOnBluetoothDiscoveryListener() {
        @Override
        public void onActionFound(BluetoothDevice dev, Intent intent) {
            // Marks the found address online, with its signal strength read as a short from the
            // intent's EXTRA_RSSI extra, in the fragment at the selected tab's position; that
            // index relies on setTabAndPager adding tabs and fragments in the same order.
            if (dev != null) {
                String name = dev.getName();
                String addr = dev.getAddress();
                Log.e("onActionFound", "蓝牙定时扫描 名称=:" + name + " 地址=" + addr + " 当前选项卡=" + room_tabs.getSelectedTabPosition());
                ((RegDevFragment) mFragmentList.get(room_tabs.getSelectedTabPosition())).setDeviceOnline(addr, true, intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI));
            }
        }

        @Override
        public void onStartScan() {
        }

        @Override
        public void onStopScan() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar();

        // initTheme calls setContentView and assigns every view field, so it must run before the
        // listeners below are set.
        initTheme();

        img_add_dev.setOnClickListener(MainActivity.this);
        img_menu.setOnClickListener(this);

        button_room_browse.setOnClickListener(this);
        // This registration is undone in onStop and redone in onRestart.
        bleManager = BleManager.getInstance();
        bleManager.registerOnBluetoothStateListener(bluetoothStateListener);
        bleManager.registerOnBluetoothDiscoveryListener(bluetoothDiscoveryListener);

        setTabAndPager();
        bleEnabled = bleManager.isEnabled();
        nav_menu_view.setNavigationItemSelectedListener(this);
    }

    /**
     * Re-registers the listeners, rebuilds the tabs and queues a scan 300 ms later, the same steps
     * as onRestart.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        bleManager.registerOnBluetoothStateListener(bluetoothStateListener);
        bleManager.registerOnBluetoothDiscoveryListener(bluetoothDiscoveryListener);
        setTabAndPager();
        handlerMsg.sendEmptyMessageDelayed(MSG_START_SCAN, 300);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Message 0 makes handlerMsg drop the queued periodic scan; the listeners are removed so
        // discovery results stop reaching the fragments while the activity is hidden.
        handlerMsg.sendEmptyMessage(0);
        bleManager.removeOnBluetoothDiscoveryListener(bluetoothDiscoveryListener);
        bleManager.removeOnBluetoothStateListener(bluetoothStateListener);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Scans on the first focus gain after initTheme, when tabs and fragments exist. The flag
        // is cleared on any change, so if the first change is a loss nothing is scheduled here.
        if (initialize && hasFocus) {
            handlerMsg.sendEmptyMessageDelayed(MSG_START_SCAN, 100);
        }
        initialize = false;
    }

    @Override
    protected void onRestart() {
        // Rebuilds the tabs so rooms changed in other screens show up, and restarts the scan chain
        // that onStop ended.
        super.onRestart();
        bleManager.registerOnBluetoothStateListener(bluetoothStateListener);
        bleManager.registerOnBluetoothDiscoveryListener(bluetoothDiscoveryListener);
        setTabAndPager();
        handlerMsg.sendEmptyMessageDelayed(MSG_START_SCAN, 300);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SET_THEME_CODE) {
            // setTheme in initTheme runs before setContentView, so a new theme is applied by
            // starting a fresh instance with the start_anim and out_anim transition and finishing
            // this one.
            if (oldThemeId != KonshineApplication.getThemeID()) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.start_anim, R.anim.out_anim);
                finish();
            }
        }
    }

    /**
     * 用户授权返回
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REG_LOCATION_PERMISSION_USER_CODE) {
            // Both location permissions must be granted. isAddBleDev decides whether the grant
            // continues into adding a device or into the background scan.
            if (grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                if (isAddBleDev) {
                    toBleScanActivity();
                } else {
                    enabledBleAndScan();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are consumed here for the double-press exit; other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            long secondTime = System.currentTimeMillis();
            // Example: firstTime starts at 0, so the first press shows the hint and stores its
            // time; a second press 1500 ms later takes the else branch, while one 2500 ms later
            // shows the hint again.
            if ((secondTime - firstTime) > 2000) {
                Toast.makeText(this, getResources().getStringArray(R.array.msg)[4], Toast.LENGTH_SHORT).show();
                firstTime = secondTime;
            } else {
                // After 1000 ms: if the adapter was off at launch it is turned off, and the
                // animation waits for onBluetoothOff with message 100 queued 2500 ms later as a
                // fallback; otherwise the closing animation starts directly. In both cases the
                // animation's finish listener exits the app.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!bleEnabled) {
                            finish = true;
                            bleManager.disable();
                            handlerMsg.sendEmptyMessageDelayed(100, 2500);
                        } else {
                            animatorHeight = new AnimatorHeight(lineat_close);
                            animatorHeight.setToShow(false, true);
                            animatorHeight.setDuration(2000);
                            animatorHeight.start();
                            animatorHeight.setOnAnimatorFinishListener(animatorFinishListener);
                        }
                    }
                }, 1000);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Clicks on the drawer's theme switch stop here; its id is recorded in initTheme.
        if (v.getId() == menuSkinSwitchId) {
            return;
        }
        // R.id values are compared in a switch, which the NonConstantResourceId suppression
        // allows.
        switch (v.getId()) {
            case R.id.img_add_dev:
                addBleDevices();
                break;
            case R.id.img_menu:
                drawer.openDrawer(GravityCompat.START);
                break;
            case R.id.button_room_browse:
                ActivityUtil.startActivity(MainActivity.this, RoomManagerActivity.class);
                break;
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The theme screen is started with SET_THEME_CODE so onActivityResult can detect a theme
        // change; the two clause entries both open ClauseActivity, told apart by the PrivacyPolicy
        // flag.
        if (id == R.id.menu_skin_color) {
            ActivityUtil.startActivity(MainActivity.this, ThemeSetActivity.class, SET_THEME_CODE);
        } else if (id ==R.id.menu_common_problem) {
            ActivityUtil.startActivity(MainActivity.this, ScanHelpActivity.class);
        } else if (id == R.id.menu_clause) {
            Bundle args = new Bundle();
            args.putBoolean("PrivacyPolicy", false);
            ActivityUtil.startActivity(MainActivity.this, ClauseActivity.class, args);
        } else if (id == R.id.menu_policy) {
            Bundle args = new Bundle();
            args.putBoolean("PrivacyPolicy", true);
            ActivityUtil.startActivity(MainActivity.this, ClauseActivity.class, args);
        } else if (id == R.id.menu_devLog) {
            ActivityUtil.startActivity(MainActivity.this, QueryPwdLogActivity.class);
        } else if (id == R.id.menu_about) {
            ActivityUtil.startActivity(MainActivity.this, AboutActivity.class);
        }
        // Any selection closes the drawer, and returning true marks the item as handled.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Rebuilds roomTitles, the tabs and mFragmentList from scratch and in step. Position 0 is the
     * all-devices fragment created with -1, the same roomId startBleDeviceScanActivity passes for
     * no room; each later position is a room with a non-empty name.
     */
    private void setTabAndPager() {
        roomList = getRoom();
        roomTitles = new ArrayList<>();
        room_tabs.removeAllTabs();
        mFragmentList = new ArrayList<>();
        roomTitles.add(getString(R.string.all_devices));

        room_tabs.addTab(room_tabs.newTab().setText(R.string.all_devices));

        RegDevFragment fragment = RegDevFragment.newInstance(-1);
        fragment.setOnAddButtonClickListener(onAddButtonClick);
        fragment.setOnItemClickListener(onItemClickListener);
        fragment.setOnItemLongClickListener(onItemLongClickListener);
        mFragmentList.add(fragment);
        // Rooms with a null or empty name get no tab. Example: rooms named A, empty and B give
        // tabs all devices, A and B at positions 0 to 2.
        if (roomList != null && roomList.size() > 0) {
            RegDevFragment roomFragment;
            for (Room room : roomList) {
                if (room.getRoomName() != null && room.getRoomName().length() > 0) {
                    roomTitles.add(room.getRoomName());

                    room_tabs.addTab(room_tabs.newTab().setText(room.getRoomName()));

                    roomFragment = RegDevFragment.newInstance(room.getRoomID());
                    roomFragment.setOnAddButtonClickListener(onAddButtonClick);
                    roomFragment.setOnItemClickListener(onItemClickListener);
                    roomFragment.setOnItemLongClickListener(onItemLongClickListener);
                    mFragmentList.add(roomFragment);
                }
            }
        }

        // The old adapter clears its fragments from the pager before the new one replaces it;
        // initTheme sets pagerAdapter to null so a fresh instance skips this.
        if (pagerAdapter != null) {
            pagerAdapter.clear(dev_pager);
        }
        pagerAdapter = new RegDevPagerAdapter(MainActivity.this, mFragmentList, roomTitles);

        dev_pager.setAdapter(pagerAdapter);

        // Runs after setAdapter, so the tabs are taken from the adapter's titles.
        room_tabs.setupWithViewPager(dev_pager);

        room_tabs.setFocusable(true);
        // Each tab selection queues a scan 500 ms later; handlerMsg collapses repeated requests
        // into one.
        room_tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(@NonNull TabLayout.Tab tab) {
                Log.e("onTabSelected", "选择项:" + tab.getPosition());
                handlerMsg.sendEmptyMessageDelayed(MSG_START_SCAN, 500);
            }

            @Override
            public void onTabUnselected(@NonNull TabLayout.Tab tab) {
                Log.e("onTabUnselected", "离开项:" + tab.getPosition());
            }

            @Override
            public void onTabReselected(@NonNull TabLayout.Tab tab) {
                Log.e("onTabReselected", "离开项:" + tab.getPosition());
            }
        });
    }

    /**
     * Given to every fragment's add button; it takes the same path as the header add icon.
     */
    private View.OnClickListener onAddButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addBleDevices();
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int itemPos, long l) {
            Log.e("onItemClick", "项目:" + itemPos);
            // The device is looked up in the list of the fragment at the selected tab position;
            // the bounds check ignores positions outside that list.
            List<BleDevice> deviceList = ((RegDevFragment) mFragmentList.get(room_tabs.getSelectedTabPosition())).getDeviceList();
            if (deviceList != null && itemPos >= 0 && itemPos < deviceList.size()) {
                // The control screen receives every device field under fixed keys, including the
                // rate as a short.
                Bundle args = new Bundle();
                args.putString("addr", deviceList.get(itemPos).getAddr());
                args.putString("alias", deviceList.get(itemPos).getAlias());
                args.putInt("roomId", deviceList.get(itemPos).getRoomId());
                args.putString("room", deviceList.get(itemPos).getRoom());
                args.putString("imagePath", deviceList.get(itemPos).getIconPath());
                args.putLong("imageId", deviceList.get(itemPos).getIconId());
                args.putInt("devType", deviceList.get(itemPos).getDevType());
                args.putShort("Rate", deviceList.get(itemPos).getRate());
                ActivityUtil.startActivity(MainActivity.this, DeviceControlMainActivity.class, args);
            }
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
            Log.e("onItemLongClick", "项目:" + i);
            List<BleDevice> deviceList = ((RegDevFragment) mFragmentList.get(room_tabs.getSelectedTabPosition())).getDeviceList();
            if (deviceList != null && i >= 0 && i < deviceList.size()) {
                Bundle args = new Bundle();
                args.putString("addr", deviceList.get(i).getAddr());
                ActivityUtil.startActivity(MainActivity.this, DeviceManagerActivity.class, args);
                // The bottom_in transition makes the management screen slide up over this one.
                MainActivity.this.overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
            }
            // Returns true even when nothing opened, so the long press is consumed and no item
            // click follows it.
            return true;
        }
    };

    /**
     * From API 23 both location permissions are granted at runtime and are checked here; if one is
     * missing, the request result arrives in onRequestPermissionsResult. Older versions go
     * straight to the scan.
     */
    private void startScan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                enabledBleAndScan();
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REG_LOCATION_PERMISSION_USER_CODE);
            }
        } else {
            enabledBleAndScan();
        }
    }

    /**
     * If the adapter is off it is turned on and the scan waits for onBluetoothOn; otherwise
     * scanning starts at once.
     */
    private void enabledBleAndScan() {
        if (!bleManager.isEnabled()) {
            isEnabledBle = true;
            bleManager.enable();
        } else {
            bleManager.startScan();
        }
    }

    /**
     * 添加BLE设备
     */
    private void addBleDevices() {
        // Set first so that both the permission result and the adapter-on callback continue into
        // the scan screen rather than a background scan.
        isAddBleDev = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                toBleScanActivity();
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REG_LOCATION_PERMISSION_USER_CODE);
            }
        } else {
            toBleScanActivity();
        }
    }

    /**
     * Same split as enabledBleAndScan, but the adapter-on continuation opens the scan screen.
     */
    private void toBleScanActivity() {
        if (!bleManager.isEnabled()) {
            isEnabledBle = true;
            bleManager.enable();
        } else {
            startBleDeviceScanActivity();
        }
    }

    /**
     * 根据颜色风格初始化界面
     */
    private void initTheme() {
        // Cleared so setTabAndPager builds a new adapter without calling clear on a stale one.
        pagerAdapter = null;
        mFragmentList = null;
        oldThemeId = KonshineApplication.getThemeID();
        // ID 0 and 1 select two light styles, any other value the dark style; setTheme must come
        // before setContentView for the style to reach the inflated views.
        if (KonshineApplication.getThemeID() == 0) {
            setTheme(R.style.TransparentTheme);
        } else if (KonshineApplication.getThemeID() == 1) {
            setTheme(R.style.SkyBlueTransparentTheme);
        } else {
            setTheme(R.style.DarkTransparentTheme);
        }
        setContentView(R.layout.activity_main);
//         退出动画控制
        lineat_close = this.findViewById(R.id.lineat_close);
        img_menu = this.findViewById(R.id.img_menu);
        img_add_dev = this.findViewById(R.id.img_add_dev);
        linear_head = this.findViewById(R.id.linear_head);
        dev_pager = this.findViewById(R.id.dev_pager);
        button_room_browse = this.findViewById(R.id.button_room_browse);
        room_tabs = this.findViewById(R.id.room_tabs);
        nav_menu_view = this.findViewById(R.id.nav_menu_view);
        drawer = this.findViewById(R.id.drawer_layout);
        // The drawer header view holds its own scene image, mask and header layout, styled per
        // theme below.
        View view = nav_menu_view.getHeaderView(0);
        ImageView imageScene = view.findViewById(R.id.imgScene);
        ImageView imageMask = view.findViewById(R.id.imgMask);
        LinearLayout linear = view.findViewById(R.id.linearHeader);
        // The theme switch sits in the action view of the menu_skin_color item; findSwitch
        // searches that view.
        ViewGroup itemViewGroup = (ViewGroup) nav_menu_view.getMenu().findItem(R.id.menu_skin_color).getActionView();
        Switch skinSwitch = findSwitch(itemViewGroup);
        ImageView imageScene_main = findViewById(R.id.imgScene);
        int lineColor;
        // Each branch styles the same views in its theme's colours: close layer, header, tabs,
        // ripple, browse button, drawer, divider colour, switch drawables and scene images. The
        // switch is unchecked only for theme 0.
        if (KonshineApplication.getThemeID() == 0 ){
            findViewById(R.id.lineat_close).setBackgroundResource(R.color.pale);
            linear_head.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            findViewById(R.id.imgMask).setBackgroundResource(R.drawable.gradient_vertical_style);
            room_tabs.setTabTextColors(getResources().getColor(android.R.color.black),
                    getResources().getColor(android.R.color.black));
            room_tabs.setSelectedTabIndicatorColor(getResources().getColor(R.color.orange));
            room_tabs.setTabRippleColor(ColorStateList.valueOf(Color.parseColor("#60FF8000")));
            button_room_browse.setBackgroundResource(R.drawable.button_style);
            button_room_browse.setTextColor(getResources().getColor(android.R.color.black));
            nav_menu_view.setBackgroundResource(R.color.pale);
            nav_menu_view.setItemTextColor(ColorStateList.valueOf(getResources().getColor(R.color.gray)));
            nav_menu_view.setItemIconTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            lineColor = getResources().getColor(R.color.gray);

            // setThumbResource and setTrackResource exist only from API 16, hence the version
            // check.
            if (skinSwitch != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                skinSwitch.setThumbResource(R.drawable.switch_custom_thumb_selector);
                skinSwitch.setTrackResource(R.drawable.switch_custom_track_selector);
                skinSwitch.setChecked(false);
            }
            imageScene_main.setImageResource(R.mipmap.scene_0);
            // When the header has no scene image, its colours are left as inflated.
            if (imageScene != null) {
                linear.setBackgroundResource(R.color.colorAccent);
                imageScene.setImageResource(R.mipmap.scene_0);
                imageMask.setBackgroundResource(R.drawable.gradient_vertical_style);
            }
        } else if (KonshineApplication.getThemeID() == 1) {
            findViewById(R.id.lineat_close).setBackgroundResource(R.color.pale);
            linear_head.setBackgroundColor(getResources().getColor(R.color.colorPrimarySkyBlue));
            findViewById(R.id.imgMask).setBackgroundResource(R.drawable.sky_blue_gradient_vertical_style);
            room_tabs.setTabTextColors(getResources().getColor(android.R.color.black),
                    getResources().getColor(android.R.color.black));
            room_tabs.setSelectedTabIndicatorColor(getResources().getColor(R.color.skyblue));
            room_tabs.setTabRippleColor(ColorStateList.valueOf(Color.parseColor("#6003A9F4")));
            button_room_browse.setBackgroundResource(R.drawable.sky_blue_button_style);
            button_room_browse.setTextColor(getResources().getColor(android.R.color.black));
            nav_menu_view.setBackgroundResource(R.color.pale);
            nav_menu_view.setItemTextColor(ColorStateList.valueOf(getResources().getColor(R.color.gray)));
            nav_menu_view.setItemIconTintList(ColorStateList.valueOf(getResources().getColor(R.color.skyblue)));
            lineColor = getResources().getColor(R.color.gray);

            if (skinSwitch != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                skinSwitch.setThumbResource(R.drawable.sky_blue_switch_custom_thumb_selector);
                skinSwitch.setTrackResource(R.drawable.sky_blue_switch_custom_track_selector);
                skinSwitch.setChecked(true);
            }
            imageScene_main.setImageResource(R.mipmap.scene_1);
            if (imageScene != null) {
                linear.setBackgroundResource(R.color.colorPrimarySkyBlue);
                imageScene.setImageResource(R.mipmap.scene_1);
                imageMask.setBackgroundResource(R.drawable.sky_blue_gradient_vertical_style);
            }
        } else {
            findViewById(R.id.lineat_close).setBackgroundResource(R.color.color_Dark);
            linear_head.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            findViewById(R.id.imgMask).setBackgroundResource(R.drawable.dark_gradient_vertical_style);
            room_tabs.setTabTextColors(getResources().getColor(R.color.colorAccent_1),
                    getResources().getColor(R.color.colorAccent_1));
            room_tabs.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorAccent_1));
            room_tabs.setTabRippleColor(ColorStateList.valueOf(Color.parseColor("#60242B39")));
            button_room_browse.setBackgroundResource(R.drawable.dark_button_style);
            button_room_browse.setTextColor(getResources().getColor(R.color.colorAccent_1));
            nav_menu_view.setBackgroundResource(R.color.color_Dark);
            nav_menu_view.setItemTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent_1)));
            nav_menu_view.setItemIconTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent_1)));
            lineColor = getResources().getColor(R.color.pale);

            if (skinSwitch != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                skinSwitch.setThumbResource(R.drawable.dark_switch_custom_thumb_selector);
                skinSwitch.setTrackResource(R.drawable.dark_switch_custom_track_selector);
                skinSwitch.setChecked(true);
            }
            imageScene_main.setImageResource(R.mipmap.scene_2);
            if (imageScene != null) {
                linear.setBackgroundResource(R.color.colorPrimaryDark);
                imageScene.setImageResource(R.mipmap.scene_2);
                imageMask.setBackgroundResource(R.drawable.dark_gradient_vertical_style);
            }
        }

        // The switch id lets onClick recognise and ignore its clicks.
        if (skinSwitch != null) {
            menuSkinSwitchId = skinSwitch.getId();
            skinSwitch.setOnClickListener(this);
        }

        // Divider lines are 1 pixel tall, gray for the two light themes and pale for the dark one.
        setNavigationMenuLineStyle(nav_menu_view, lineColor, 1);
        setHeadViewLayoutParams();
        // Lets the first focus gain in onWindowFocusChanged start the first scan.
        initialize = true;
    }

    /**
     * Heights are the status bar height plus fixed dp amounts, so the header and drawer image
     * begin below the status bar. Example: with a 60 px status bar and dp2px giving 105 for 40,
     * the header is 165 px tall.
     */
    private void setHeadViewLayoutParams() {
        int state_height = StatusBarUtil.getSystemStatusBarHeight(this);// 获取状态兰高度
        LinearLayout.LayoutParams linLayoutParam1 = (LinearLayout.LayoutParams) linear_head.getLayoutParams();
        linLayoutParam1.height = state_height + BasicsUtil.dp2px(this, 40);
        linear_head.setLayoutParams(linLayoutParam1);

        View view = nav_menu_view.getHeaderView(0);
        View imageScene = view.findViewById(R.id.imgScene);
        View imageMask = view.findViewById(R.id.imgMask);
        View linearHeader = (View) imageScene.getParent();
        LinearLayout.LayoutParams linLayoutParam = (LinearLayout.LayoutParams) linearHeader.getLayoutParams();
        linLayoutParam.height = state_height + BasicsUtil.dp2px(this, 220);
        linearHeader.setLayoutParams(linLayoutParam);
        // The same LayoutParams object is handed to the mask, so image and mask share one top
        // margin.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageScene.getLayoutParams();
        layoutParams.topMargin = state_height + BasicsUtil.dp2px(this, 40);
        imageScene.setLayoutParams(layoutParams);
        imageMask.setLayoutParams(layoutParams);
    }

    /**
     * Depth-first search returning the first Switch among the group's descendants in child order,
     * or null for a null group or when none is found.
     */
    private Switch findSwitch(ViewGroup group) {
        if (group != null) {
            Switch found;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = group.getChildAt(i);
                if (v instanceof Switch) {
                    return (Switch) v;
                }
                if (v instanceof ViewGroup) {
                    found = findSwitch((ViewGroup) v);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Recolours and resizes the NavigationView's separator lines, color being an ARGB int and
     * height in pixels.
     */
    private static void setNavigationMenuLineStyle(NavigationView navigationView, final @ColorInt int color, final int height) {
        try {
            // The divider views are only reachable through the menu's internal presenter
            Field presenterField = navigationView.getClass().getDeclaredField("presenter");
            presenterField.setAccessible(true);
            NavigationMenuPresenter presenter = (NavigationMenuPresenter) presenterField.get(navigationView);
            Field menuViewField = presenter.getClass().getDeclaredField("menuView");
            menuViewField.setAccessible(true);
            final NavigationMenuView mMenuView = (NavigationMenuView) menuViewField.get(presenter);

            // Menu rows are RecyclerView children created as they attach, so each separator is
            // styled on attach rather than once; a separator is recognised by the simple class
            // name of its view holder.
            mMenuView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    RecyclerView.ViewHolder viewHolder = mMenuView.getChildViewHolder(view);
                    if (viewHolder != null && "SeparatorViewHolder".equals(viewHolder.getClass().getSimpleName()) && viewHolder.itemView != null && viewHolder.itemView instanceof FrameLayout) {
                        FrameLayout mFrameLayout = (FrameLayout) viewHolder.itemView;
                        View mDivider = mFrameLayout.getChildAt(0);
                        mDivider.setBackgroundColor(color);
                        mDivider.getLayoutParams().height = height;
                        mDivider.setLayoutParams(mDivider.getLayoutParams());
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                }
            });
        } catch (Throwable throwable) {
            // Any reflective failure, such as a missing field or a failed cast, is printed and
            // leaves the default dividers in place.
            throwable.printStackTrace();
        }
    }

    /**
     * Only the hiding direction ends the app: message 0 stops the periodic scan, the listeners are
     * removed, then the application exits.
     */
    private AnimatorHeight.OnAnimatorFinishListener animatorFinishListener = new AnimatorHeight.OnAnimatorFinishListener() {
        @Override
        public void onFinish(boolean toShown) {
            if (!toShown) {
                handlerMsg.sendEmptyMessage(0);
                bleManager.removeOnBluetoothDiscoveryListener(bluetoothDiscoveryListener);
                bleManager.removeOnBluetoothStateListener(bluetoothStateListener);
                KonshineApplication.exit();            }
        }
    };

    /**
     * 选择添加设备对应的房间
     */
    private void startBleDeviceScanActivity() {
        // Clears the add-device request so later adapter-on events return to the background scan.
        isAddBleDev = false;
        Bundle args = new Bundle();
        // Tab 0 is all devices, so tab n maps to roomList index n - 1 with that room's id and
        // name; tab 0 or an empty room list passes roomId -1 and an empty name. Example: position
        // 2 passes roomList.get(1).
        if (roomList != null && roomList.size() > 0) {
            tabSelected = room_tabs.getSelectedTabPosition();
            if (tabSelected > 0) {
                Room room = roomList.get(tabSelected - 1);
                args.putInt("roomId", room.getRoomID());
                args.putString("room", room.getRoomName());
            } else {
                args.putInt("roomId", -1);
                args.putString("room", "");
            }
        } else {
            args.putInt("roomId", -1);
            args.putString("room", "");
        }
        ActivityUtil.startActivity(MainActivity.this, BleDeviceScanActivity.class, args);
    }
}
