/*
 * This activity reads and changes the PIN of a Bluetooth LE serial device over BluetoothLeService.
 * onCreate binds the service and registers gattUpdateReceiver. When the service connects, the
 * screen either writes the get-PIN command or first turns Bluetooth on and opens
 * ConnectBleDevActivity (request 105). The device's reply is parsed by dataAnalysis into olePwd,
 * and Save compares the typed old PIN against it before writing a set-PIN packet built by
 * getBluetoothSetPwdData. Boolean flags carry the pending operation across the Bluetooth-on
 * callback, the connect screen's result and the delayed msgHandler messages.
 */
package com.ixreno.konshine.dev;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.BaseActivity;
import com.ixreno.konshine.R;
import com.ixreno.konshine.blemanager.BleManager;
import com.ixreno.konshine.blemanager.BluetoothLeService;
import com.ixreno.konshine.blemanager.OnBluetoothStateListener;
import com.ixreno.konshine.database.DatabaseManager;
import com.ixreno.konshine.dialog.UserDialog;
import com.ixreno.konshine.util.ActivityUtil;
import com.ixreno.konshine.util.BasicsUtil;
import com.ixreno.konshine.util.Constants;
import com.ixreno.konshine.util.StatusBarUtil;

import java.util.Date;

/**
 * 蓝牙串口密码设置界面
 */

public class SetBluetoothPinActivity extends BaseActivity implements
        View.OnClickListener,  View.OnTouchListener, TextWatcher {
    /**
     * What codes msgHandler handles; every sender posts them with a 100 ms delay rather than
     * running the step inline.
     */
    private static final int MSG_CONNECT_DEV  = 1000;
    private static final int MSG_WRITE_GET_PASSWORD = 1005;
    private static final int MSG_WRITE_SET_PASSWORD = 1006;
    private static final String TAG = "SetBluetoothPinActivity";

    /**
     * True from onCreate until the first onWindowFocusChanged, so the eye icons are applied once,
     * after the fields have a measured height.
     */
    private boolean isInit;
    /**
     * Set when the forget-PIN dialog is confirmed; it makes MSG_WRITE_SET_PASSWORD send "0000"
     * instead of the new-PIN field, and makes onActivityResult restore the controls.
     */
    private boolean isInitialPwd = false;
    /**
     * Armed just before a set-PIN write; the receiver acts on one following disconnect or GATT
     * failure and then clears it.
     */
    private boolean isSetBluetoothPwdReconnect = false;
    /**
     * Pending set-PIN write to run in onActivityResult once the connect screen returns with 105.
     */
    private boolean isSetBluetoothPwd = false;
    /**
     * Pending get-PIN write to run in onActivityResult; checked before isSetBluetoothPwd, so a
     * read takes priority.
     */
    private boolean isGetBluetoothPwd = false;
    /**
     * True only when this screen itself called bleManager.enable(), so onBluetoothOn continues to
     * the connect screen just for its own requests.
     */
    private boolean isEnabledBleAndConnect = false;
    /**
     * Becomes true at the end of onServiceConnected; it guards every use of mBluetoothLeService
     * and decides whether unbindService does anything.
     */
    private boolean mServiceConnectedState = false;

    private BleManager bleManager;
    private BluetoothLeService mBluetoothLeService;

    /**
     * Extras of the launching intent, reused as the bundle for ConnectBleDevActivity with "black"
     * set to true.
     */
    Bundle bundleMsg;
    UserDialog dialog;
    ImageView imgReturn,image_tips;
    TextView TextTitle,text_tips_title,text_tips_msg,text_finish,text_forget_pwd;
    EditText editOlePwd,editNewPwd;
    Button button_save;
    ProgressBar progress_wait;
    /**
     * PIN read back from the device as a hex string by dataAnalysis. It stays null until a
     * matching reply arrives and is cleared before each set-PIN write, so Save reports a mismatch
     * until the device answers again.
     */
    private String olePwd;

    /**
     * Reacts to adapter state changes from BleManager; it is registered in onCreate and removed in
     * onDestroy.
     */
    OnBluetoothStateListener bluetoothStateListener = new OnBluetoothStateListener() {
        @Override
        public void onBluetoothOff() {//蓝牙已关闭
            // Turning Bluetooth off drops any pending read, because the connection it relied on is
            // gone.
            isGetBluetoothPwd = false;
            isEnabledBleAndConnect = false;
        }

        @Override
        public void onBluetoothOn() {//蓝牙已开启
            if (isEnabledBleAndConnect) {//如果是本界面请求开启的蓝牙，则开启后继续连接设备
                msgHandler.sendEmptyMessageDelayed(MSG_CONNECT_DEV,100);
                // The flag is cleared here so a later Bluetooth-on event not caused by this screen
                // does not reopen the connect screen.
                isEnabledBleAndConnect = false;
            }
        }

        @Override
        public void onTurningBluetoothOff() {

        }

        @Override
        public void onTurningBluetoothOn() {
            //正在开启蓝牙
        }
    };

    // 设置蓝牙密码对话框----确认按钮点击事件
    private UserDialog.OnConfirmListener dialogConfirmListener = new UserDialog.OnConfirmListener() {
        // Resets the device PIN to "0000" along the same three paths as Save: write now, reconnect
        // first, or enable Bluetooth first. If Bluetooth is on but the service has not connected
        // yet, nothing is queued and the dialog just closes.
        @Override
        public void onConfirm(DialogInterface dialog) {
            isInitialPwd = true;
            if (bleManager.isEnabled()) {//蓝牙开启
                if (mServiceConnectedState) {//服务已连接
                    if (mBluetoothLeService.isServicesDiscovered()) {
                        mBluetoothLeService.setCharacteristicNotification(true);
                        msgHandler.sendEmptyMessageDelayed(MSG_WRITE_SET_PASSWORD, 100);
                    } else {
                        // The old connection is dropped and closed before the connect screen runs.
                        // isSetBluetoothPwd then tells onActivityResult to write once the device
                        // is connected again.
                        mBluetoothLeService.disconnect();
                        mBluetoothLeService.close();
                        isSetBluetoothPwd = true;
                        msgHandler.sendEmptyMessageDelayed(MSG_CONNECT_DEV, 100);
                    }
                }
            } else {//蓝牙关闭
                isSetBluetoothPwd = true;
                isEnabledBleAndConnect = true;
                bleManager.enable();//请求打开蓝牙
            }
            dialog.dismiss();
        }
    };

    /**
     * Runs every delayed step on the main thread, so the UI updates in these branches are safe
     * from the Bluetooth callbacks.
     */
    private Handler msgHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_CONNECT_DEV) {//连接设备
                // The request code 105 must match the check in onActivityResult, which continues
                // the pending read or write.
                bundleMsg.putBoolean("black", true);
                ActivityUtil.startActivity(SetBluetoothPinActivity.this, ConnectBleDevActivity.class,
                        105, bundleMsg);
                hideWait();
            } else if (msg.what == MSG_WRITE_GET_PASSWORD) {// 写获取密码指令
                // The get-PIN write is sent only when the service is bound and its services are
                // discovered; otherwise the message is dropped without feedback.
                if (mServiceConnectedState && mBluetoothLeService.isServicesDiscovered()) {
                    mBluetoothLeService.writeCharacteristic(Constants.GET_PASSWORD);
                    Log.e(TAG, "msgHandler::写获取PIN命令->0xAC,0x69,0x25,0xB4, 0xBF, 0xBF,0xEF");
                    String data = BasicsUtil.bytesToHexString(Constants.GET_PASSWORD);
                    DatabaseManager.insertLogData(new Date(), data, "Read Bluetooth pin key", true);
                }
            } else if (msg.what == MSG_WRITE_SET_PASSWORD) {// 写设置密码指令
                byte dataBytes[] = null;
                // Reset path: the old-PIN field is cleared and "0000" is sent. For example, "0000"
                // becomes the two PIN bytes inside the 7-byte packet.
                if (isInitialPwd) {
                    editOlePwd.setText("");
                    dataBytes = getBluetoothSetPwdData("0000");
                } else {
                    // Normal path: the new-PIN field is used as typed. Anything other than exactly
                    // 4 characters yields null, and nothing below runs.
                    dataBytes = getBluetoothSetPwdData(editNewPwd.getText().toString());
                }
                if (dataBytes != null) {
                    // From here the screen expects the link to drop after the write. Save and
                    // forget-PIN stay disabled until onActivityResult restores them in the reset
                    // case or finishes the activity.
                    isSetBluetoothPwdReconnect = true;
                    // Clearing the stored PIN forces a fresh device reply before the old-PIN check
                    // can pass again.
                    olePwd = null;
                    button_save.setEnabled(false);
                    text_forget_pwd.setEnabled(false);
                    text_finish.setText(R.string.waiting);
                    showWait();
                    if (mServiceConnectedState && mBluetoothLeService.isServicesDiscovered()) {
                        mBluetoothLeService.writeCharacteristic(dataBytes);//写入新密码
                        String data = BasicsUtil.bytesToHexString(dataBytes);
                        String title;
                        if (isInitialPwd) {
                            title = "Initialize Bluetooth pin key";
                        } else {
                            title = "Modify Bluetooth pin key";
                        }
                        // Each write is logged as hex with a title telling a reset apart from a
                        // change.
                        DatabaseManager.insertLogData(new Date(), data, title, true);
                    }
                }
            }
            return true;
        }
    });

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The service is local, so the binder is cast to BluetoothLeService.LocalBinder to
            // reach the instance directly.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            if (!mBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
            }
            // The first action after binding is reading the current PIN. If services are already
            // discovered the read is queued; otherwise the screen reconnects or enables Bluetooth
            // first and marks the read as pending.
            if (bleManager.isEnabled()) {//蓝牙开启
                if (mBluetoothLeService.isServicesDiscovered()) {
                    mBluetoothLeService.setCharacteristicNotification(true);
                    msgHandler.sendEmptyMessageDelayed(MSG_WRITE_GET_PASSWORD, 100);
                } else {
                    mBluetoothLeService.disconnect();
                    mBluetoothLeService.close();
                    isGetBluetoothPwd = true;
                    msgHandler.sendEmptyMessageDelayed(MSG_CONNECT_DEV, 100);
                }
            } else {//蓝牙关闭
                isGetBluetoothPwd = true;
                isEnabledBleAndConnect = true;
                bleManager.enable();//蓝牙开启
            }
            // Set last. The queued messages run 100 ms later and by then see the service as
            // connected.
            mServiceConnectedState = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    /**
     * Listens for the service's GATT broadcasts using the action strings registered in
     * makeIntentFilter.
     */
    private final BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixreno.konshine.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {//接收到数据
                byte[] data = intent.getByteArrayExtra("com.ixreno.konshine.bluetooth.le.EXTRA_DATA");
                if (data != null) {
                    // Only the byte array extra is parsed; a broadcast without it is ignored.
                    dataAnalysis(data, data.length);
                    Log.e(TAG, "handler::收到数据->" + data.toString());
                }

            } else if ("com.ixreno.konshine.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                //设备已连接
            } else if ("com.ixreno.konshine.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {//设备已断开
                // Only a drop that follows a set-PIN write is handled. The GATT is closed and the
                // connect screen reopened, which leads back to onActivityResult.
                if (isSetBluetoothPwdReconnect) {//重新连接设备
                    // Below API 18 nothing reconnects, but the flag is still cleared.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        if (mBluetoothLeService != null && mBluetoothLeService.getBluetoothGatt() != null) {
                            Log.e("onConnectionFail", "地址：" + mBluetoothLeService.getBluetoothGatt().getDevice().getAddress());
                            mBluetoothLeService.close();
                        }
                        msgHandler.sendEmptyMessageDelayed(MSG_CONNECT_DEV, 100);
                        text_finish.setText(R.string.reconnect);
                    }
                    isSetBluetoothPwdReconnect = false;
                }
            } else if ("com.ixreno.konshine.bluetooth.le.ACTION_GATT_FAILURE".equals(action)) {//连接失败
                // A GATT failure after a set-PIN write is handled exactly like a disconnect.
                if (isSetBluetoothPwdReconnect) {//重新连接设备
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        if (mBluetoothLeService != null && mBluetoothLeService.getBluetoothGatt() != null) {
                            Log.e("onConnectionFail", "地址：" + mBluetoothLeService.getBluetoothGatt().getDevice().getAddress());
                            mBluetoothLeService.close();
                        }
                        msgHandler.sendEmptyMessageDelayed(MSG_CONNECT_DEV, 100);
                        text_finish.setText(R.string.reconnect);
                    }
                    isSetBluetoothPwdReconnect = false;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initTheme sets the theme, calls setContentView and looks up every view, so it must run
        // before any view field is touched below.
        initTheme();//加载主题
        TextTitle.setText(R.string.title_bluetooth_password);
        text_tips_title.setVisibility(View.INVISIBLE);
        text_tips_msg.setVisibility(View.INVISIBLE);
        text_finish.setVisibility(View.INVISIBLE);
        progress_wait.setVisibility(View.INVISIBLE);
        image_tips.setVisibility(View.INVISIBLE);

        imgReturn.setOnClickListener(this);
        button_save.setOnClickListener(this);
        text_forget_pwd.setOnClickListener(this);
        // Both fields get the touch listener for the eye icon and the text watcher that hides
        // tips.
        editOlePwd.setOnTouchListener(this);
        editNewPwd.setOnTouchListener(this);
        editOlePwd.addTextChangedListener(this);
        editNewPwd.addTextChangedListener(this);

        bleManager = BleManager.getInstance();
        bleManager.registerOnBluetoothStateListener(bluetoothStateListener);//注册蓝牙状态监听
        // May be null when the activity was started without extras; it is used later only as the
        // connect screen's bundle.
        bundleMsg = getIntent().getExtras();
        isInit = true;
        // Binding is the last step, so the listeners above exist before onServiceConnected can
        // queue any work.
        bindService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bleManager.removeOnBluetoothStateListener(bluetoothStateListener);//取消蓝牙状态监听
        // Pending delayed messages are removed so none runs against a destroyed activity.
        msgHandler.removeCallbacksAndMessages(null);
        unbindService();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The connect screen must return result 105 as well as request 105, and the device must be
        // discovered; otherwise nothing happens.
        if (requestCode == 105 && resultCode == 105) {
            if (mServiceConnectedState && mBluetoothLeService.isServicesDiscovered()) {
                mBluetoothLeService.setCharacteristicNotification(true);
                // The pending flags are checked in priority order: read, then set, then reset,
                // then finish. After a forget-PIN write, only isInitialPwd is still true, so the
                // controls come back; after a normal Save write, no flag is set and the activity
                // finishes.
                if (isGetBluetoothPwd) {
                    msgHandler.sendEmptyMessageDelayed(MSG_WRITE_GET_PASSWORD, 100);
                    isGetBluetoothPwd = false;
                    isEnabledBleAndConnect = false;
                } else if (isSetBluetoothPwd) {
                    isSetBluetoothPwd = false;
                    isEnabledBleAndConnect = false;
                    msgHandler.sendEmptyMessageDelayed(MSG_WRITE_SET_PASSWORD, 100);
                } else if (isInitialPwd) {
                    text_forget_pwd.setEnabled(true);
                    button_save.setEnabled(true);
                    isInitialPwd = false;
                    // Puts olePwd, as last parsed by dataAnalysis, into the old-PIN field.
                    editOlePwd.setText(olePwd);
                } else {
                    finish();
                }
            }
        }
    }

    // activity加载完成之后调用
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Window focus arrives after layout, when getHeight() is non-zero;
        // setEditTextDrawableRight sizes the icon from that height.
        if (isInit) {
            setEditTextDrawableRight(editOlePwd, false);
            setEditTextDrawableRight(editNewPwd, false);
            isInit = false;
        }
    }

    @Override
    public void afterTextChanged(Editable arg0) {

    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {

    }

    /**
     * 当密码框中内容改变时调用此方法
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit in either PIN field hides the wait indicator and error tips.
        hideWait();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgReturn) {
            finish();
        }
        else if (v.getId() == R.id.text_forget_pwd) {
            // The dialog is created once and reused on later taps.
            if (dialog == null) {
                dialog = new UserDialog(this, getString(R.string.restore_pwd),getString(R.string.restore_pwd_msg));
                dialog.setOnConfirmListener(dialogConfirmListener);
            }
            dialog.show();
        }
        else if (v.getId() == R.id.button_save) {
            // Indices into info_tips: 0 empty old PIN, 1 too short (shared by both fields), 2 old
            // PIN differs from the device, 3 empty new PIN.
            String[] tips = getResources().getStringArray(R.array.info_tips);
            if (TextUtils.isEmpty(editOlePwd.getText())) {//密码为空
                text_tips_msg.setText(tips[0]);
                editOlePwd.setFocusable(true);
                showMsg(true);
            }
            else if (editOlePwd.getText().length() < 4) {//密码长度小于4
                text_tips_msg.setText(tips[1]);
                editOlePwd.setFocusable(true);
                showMsg(true);
            }
            else if (!editOlePwd.getText().toString().equals(olePwd)) {//和设备返回的密码不一致
                text_tips_msg.setText(tips[2]);
                editOlePwd.setText("");
                editOlePwd.setFocusable(true);
                showMsg(true);
            }
            else if (TextUtils.isEmpty(editNewPwd.getText())) {//密码为空
                text_tips_msg.setText(tips[3]);
                editNewPwd.setFocusable(true);
                showMsg(true);
            }
            else if (editNewPwd.getText().length() < 4) {//密码长度小于4
                text_tips_msg.setText(tips[1]);
                editNewPwd.setFocusable(true);
                showMsg(true);
            }
            else {
                isInitialPwd = false;
                // Without a bound service, Save does nothing after validation passes.
                if (mServiceConnectedState) {
                    if (bleManager.isEnabled()) {//蓝牙开启
                        if (mBluetoothLeService.isServicesDiscovered()) {
                            mBluetoothLeService.setCharacteristicNotification(true);
                            msgHandler.sendEmptyMessageDelayed(MSG_WRITE_SET_PASSWORD, 100);
                        }
                        else {
                            mBluetoothLeService.disconnect();
                            mBluetoothLeService.close();
                            isSetBluetoothPwd = true;
                            msgHandler.sendEmptyMessageDelayed(MSG_CONNECT_DEV, 100);
                        }
                    }
                    else {//蓝牙关闭
                        isSetBluetoothPwd = true;
                        isEnabledBleAndConnect = true;
                        bleManager.enable();//蓝牙开启
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The eye icon's hit zone is measured from the right edge. For example, width 600 and
        // height 100 give 600-50-20 = 530 < x < 580.
        boolean isEyeIconTapped = false;
        if (event.getAction() == MotionEvent.ACTION_UP) {// 判断动作发生
            if (v.getId() == R.id.editOlePwd
                    || v.getId() == R.id.editNewPwd) {// 监听的是密码编辑框
                EditText editText = (EditText) v;
                // Index 2 of getCompoundDrawables is the right drawable, which is set only by
                // setEditTextDrawableRight.
                if (editText.getCompoundDrawables()[2] != null) {
                    if (event.getX() > v.getWidth()
                            - v.getHeight() / 2 - 20
                            && event.getX() < v.getWidth() - 20) {
                        isEyeIconTapped = true;
                    }
                    if (isEyeIconTapped) {// 点击眼睛图标所做出的反应，显示/隐藏密码
                        if (isShowPwdEditText(editText)) {
                            setEditTextDrawableRight(editText, false);
                        } else {
                            setEditTextDrawableRight(editText, true);
                        }
                    }
                }
            }
        }
        // Returns the activity's own onTouchEvent result; when that is false, the EditText still
        // handles the touch itself.
        return super.onTouchEvent(event);
    }
    /**
     * 设置密码是否显示
     *
     * @param editText
     *            密码编辑框
     * @param show
     *            是否显示密码
     */

    private void setEditTextDrawableRight(EditText editText, boolean show) {
        // Sets the field's input type and right-hand eye icon together, so isShowPwdEditText can
        // later read the state back from the input type.
        Drawable eyeDrawable = null;
        // The icon size is half the field height. For example, height 100 gives b = 50 and bounds
        // from -10 to 40, a 50-pixel icon shifted 10 pixels left.
        int b = editText.getHeight() / 2;
        boolean softShow = false;
        // 获得键盘布局器实例
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 判断当前屏幕是否显示软键盘
        softShow = BasicsUtil.isSoftShowing(this);

        if (show) {// 显示密码
            eyeDrawable = getResources().getDrawable(R.mipmap.eye_0);//设置显示图标
            // Plain numeric input shows the digits. The soft keyboard is re-requested only if it
            // was already showing.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            if (softShow) {
                //显示键盘
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            // Numeric password variation masks the digits; isShowPwdEditText compares against
            // exactly this combination.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            eyeDrawable = getResources().getDrawable(R.mipmap.eye_1);//设置隐藏图标
        }
        int color = 0;
        // The icon tint follows the theme: themes 0 and 1 use colorPrimaryDark, any other theme
        // uses colorAccent_1.
        if(KonshineApplication.getThemeID() == 0||KonshineApplication.getThemeID() == 1){
            color = getResources().getColor(R.color.colorPrimaryDark);
        }else{
            color = getResources().getColor(R.color.colorAccent_1);
        }
        //设置图标大小;
        eyeDrawable.setBounds(-10, 0, b-10, b);

        // setTint exists from API 21; older versions use an SRC_IN color filter for the same
        // effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            eyeDrawable.setTint(color);
        }else {
            eyeDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        editText.setCompoundDrawables(null, null, eyeDrawable,
                null);

        // 使光标始终保持在文本末尾
        Editable etable = editText.getText();
        Selection.setSelection(etable, etable.length());
    }

    private boolean isShowPwdEditText(EditText editText) {
        // Any input type other than numeric-password counts as visible, so toggling always
        // switches between the two types set above.
        return editText.getInputType() != (InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    /**
     * error true shows the error icon with the tip title and message; false shows the finish icon
     * and text_finish. Either way the progress bar is hidden.
     */
    private void showMsg(boolean error) {
        image_tips.setVisibility(View.VISIBLE);
        progress_wait.setVisibility(View.INVISIBLE);
        if(error){
            text_tips_title.setVisibility(View.VISIBLE);
            text_tips_msg.setVisibility(View.VISIBLE);
            text_finish.setVisibility(View.INVISIBLE);
            image_tips.setImageResource(R.mipmap.error);
        }
        else{
            text_tips_title.setVisibility(View.INVISIBLE);
            text_tips_msg.setVisibility(View.INVISIBLE);
            text_finish.setVisibility(View.VISIBLE);
            image_tips.setImageResource(R.mipmap.finish);
        }
    }

    /**
     * Shows text_finish (set to "waiting" by the caller) with the spinner and hides every tip.
     */
    private void showWait() {
        text_finish.setVisibility(View.VISIBLE);//发送中...
        progress_wait.setVisibility(View.VISIBLE);

        text_tips_title.setVisibility(View.INVISIBLE);
        text_tips_msg.setVisibility(View.INVISIBLE);
        image_tips.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides every status view; called on any text change and when the connect screen is opened.
     */
    private void hideWait() {
        text_finish.setVisibility(View.INVISIBLE);
        progress_wait.setVisibility(View.INVISIBLE);

        text_tips_title.setVisibility(View.INVISIBLE);
        text_tips_msg.setVisibility(View.INVISIBLE);
        image_tips.setVisibility(View.INVISIBLE);
    }

    /**
     * 获取蓝牙串口转串口设置密码指令
     *
     * @param pwd：任意四位十六进制值
     * @return byte[7]：4字节指令头 + 2字节密码 + 0xEF
     */
    private byte[] getBluetoothSetPwdData(String pwd) {
        // Anything other than exactly four characters returns null, and the caller then skips the
        // write.
        if (pwd == null || pwd.length() != 4) {
            return null;
        }
        byte[] pwdBytes = BasicsUtil.hexStringToBytes(pwd);
        // Packet layout: the four header bytes, two bytes converted from the four hex characters,
        // then the end byte. dataAnalysis expects the same layout in replies.
        byte data[] = new byte[] { Constants.SET_BLUETOOTH_PASSWORD_HEAD[0],
                Constants.SET_BLUETOOTH_PASSWORD_HEAD[1], Constants.SET_BLUETOOTH_PASSWORD_HEAD[2],
                Constants.SET_BLUETOOTH_PASSWORD_HEAD[3], pwdBytes[0], pwdBytes[1], Constants.SET_BLUETOOTH_PASSWORD_END };
        return data;
    }

    /**
     * The receiver is registered together with the bind, so broadcasts are received from the
     * start.
     */
    private void bindService() {
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
        registerReceiver(gattUpdateReceiver, makeIntentFilter());
    }

    private void unbindService() {
        try {
            // Unbinding and unregistering run only if the service actually connected; if it never
            // did, both are skipped.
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
     * Only 7-byte packets are considered. One with the set-PIN header at bytes 0 to 3 and the end
     * byte at 6 updates olePwd from bytes 4 and 5. Every 7-byte packet is logged as received data,
     * matching or not.
     */
    public void dataAnalysis(byte[] data, int len) {
        if (len == 7) {
            if (data[0] == Constants.SET_BLUETOOTH_PASSWORD_HEAD[0] && data[1] == Constants.SET_BLUETOOTH_PASSWORD_HEAD[1]
                    && data[2] == Constants.SET_BLUETOOTH_PASSWORD_HEAD[2] && data[3] == Constants.SET_BLUETOOTH_PASSWORD_HEAD[3]
                    && data[6] == Constants.SET_BLUETOOTH_PASSWORD_END) {
                byte pwdByte[] = new byte[] { data[4], data[5] };
                olePwd = BasicsUtil.bytesToHexString(pwdByte);
                Log.e("onCharacteristicChanged", "password:" + olePwd);
            }

            String hexString = BasicsUtil.bytesToHexString(data);
            DatabaseManager.insertLogData(new Date(), hexString, "Bluetooth pin password", false);
        }
    }

    /**
     * These four actions are the only ones gattUpdateReceiver handles.
     */
    private IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixreno.konshine.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.ixreno.konshine.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.ixreno.konshine.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.ixreno.konshine.bluetooth.le.ACTION_GATT_FAILURE");
        return intentFilter;
    }

    /**
     * setTheme must come before setContentView for the theme to apply to the inflated layout.
     * Theme id 0 and 1 each get their own style, and any other id gets the dark style.
     */
    private void initTheme(){
        //1.设置主题
        if (KonshineApplication.getThemeID() == 0)
            setTheme(R.style.AppTheme);
        else if (KonshineApplication.getThemeID() == 1)
            setTheme(R.style.SkyBlueTheme);
        else
            setTheme(R.style.DarkTheme);

        //2.设置无标题
        StatusBarUtil.setNoTitle(this);

        setContentView(R.layout.activity_set_bluetooth_pin);

        imgReturn = findViewById(R.id.imgReturn);
        image_tips = findViewById(R.id.image_tips);
        TextTitle = findViewById(R.id.TextTitle);
        text_tips_title = findViewById(R.id.text_tips_title);
        text_tips_msg = findViewById(R.id.text_tips_msg);
        text_finish = findViewById(R.id.text_finish);
        text_forget_pwd = findViewById(R.id.text_forget_pwd);
        progress_wait = findViewById(R.id.progress_wait);
        editOlePwd = findViewById(R.id.editOlePwd);
        editNewPwd = findViewById(R.id.editNewPwd);
        button_save = findViewById(R.id.button_save);

        //3.设置主题颜色
        LinearLayout linearRoomSetTitle = findViewById(R.id.linearRoomSetTitle);
        TextView text_ole_lable = findViewById(R.id.text_ole_lable);
        TextView text_new_lable = findViewById(R.id.text_new_lable);
        ColorStateList csl;

        // Each theme branch sets the status bar, title bar, background, labels, field colors and
        // backgrounds, forget-PIN link color and Save button style; only theme 2 and above change
        // the label and field text colors.
        if(KonshineApplication.getThemeID() == 0){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
            }
            ViewGroup parentLayout = (ViewGroup) linearRoomSetTitle.getParent();
            parentLayout.setBackgroundResource(R.color.pale);
            linearRoomSetTitle.setBackgroundResource(R.color.colorPrimary);

            text_ole_lable.setTextColor(getResources().getColor(R.color.gray));
            text_new_lable.setTextColor(getResources().getColor(R.color.gray));

            editOlePwd.setTextColor(getResources().getColor(android.R.color.black));
            editOlePwd.setHintTextColor(getResources().getColor(R.color.hint_color));
            editOlePwd.setBackgroundResource(R.drawable.edit_style);

            editNewPwd.setTextColor(getResources().getColor(android.R.color.black));
            editNewPwd.setHintTextColor(getResources().getColor(R.color.hint_color));
            editNewPwd.setBackgroundResource(R.drawable.edit_style);

            text_forget_pwd.setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
            button_save.setBackgroundResource(R.drawable.orange_button_style);
            csl = getResources().getColorStateList(R.color.button_textcolor_1_style);

        }else if(KonshineApplication.getThemeID() == 1){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimarySkyBlue));
            }
            ViewGroup parentLayout = (ViewGroup) linearRoomSetTitle.getParent();
            parentLayout.setBackgroundResource(R.color.pale);
            linearRoomSetTitle.setBackgroundResource(R.color.colorPrimarySkyBlue);

            text_ole_lable.setTextColor(getResources().getColor(R.color.gray));
            text_new_lable.setTextColor(getResources().getColor(R.color.gray));

            editOlePwd.setTextColor(getResources().getColor(android.R.color.black));
            editOlePwd.setHintTextColor(getResources().getColor(R.color.hint_color));
            editOlePwd.setBackgroundResource(R.drawable.sky_blue_edit_style);

            editNewPwd.setTextColor(getResources().getColor(android.R.color.black));
            editNewPwd.setHintTextColor(getResources().getColor(R.color.hint_color));
            editNewPwd.setBackgroundResource(R.drawable.sky_blue_edit_style);

            text_forget_pwd.setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
            button_save.setBackgroundResource(R.drawable.sky_blue_rectangle_button_style);
            csl = getResources().getColorStateList(R.color.button_textcolor_1_style);
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimaryDark));
            }
            ViewGroup parentLayout = (ViewGroup) linearRoomSetTitle.getParent();
            parentLayout.setBackgroundResource(R.color.color_Dark);
            linearRoomSetTitle.setBackgroundResource(R.color.colorPrimaryDark);

            text_ole_lable.setTextColor(getResources().getColor(R.color.pale_1));
            text_new_lable.setTextColor(getResources().getColor(R.color.pale_1));

            editOlePwd.setTextColor(getResources().getColor(R.color.colorAccent_1));
            editOlePwd.setHintTextColor(getResources().getColor(R.color.hint_color));
            editOlePwd.setBackgroundResource(R.drawable.dark_edit_style);

            editNewPwd.setTextColor(getResources().getColor(R.color.colorAccent_1));
            editNewPwd.setHintTextColor(getResources().getColor(R.color.hint_color));
            editNewPwd.setBackgroundResource(R.drawable.dark_edit_style);

            text_forget_pwd.setTextColor(getResources().getColor(android.R.color.holo_blue_bright));
            button_save.setBackgroundResource(R.drawable.dark_rectangle_button_style);
            csl = getResources().getColorStateList(R.color.dark_button_textcolor_style);
        }
        // csl is assigned in every branch, so the button always gets a theme-specific color state
        // list.
        button_save.setTextColor(csl);
    }
}
