/*
 * Lets the user pick a breathing-light rate from 1 to 255 on a wheel and saves it to the device's
 * database row. When the run switch is on, it also sends the rate over Bluetooth LE before
 * returning it to the caller with result code 48. A set click either finishes at once or starts a
 * chain of steps. If needed, Bluetooth is switched on and the connect screen opened. Then a status
 * read is written, the broadcast receiver parses the reply into isVoice and isRGB, and msgHandler
 * writes one command per message, 100 ms apart, ending with the rate byte and MSG_FINISH. All
 * these steps share the bound BluetoothLeService, and each write first checks
 * mServiceConnectedState.
 */
package com.ixreno.konshine.dev;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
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
import android.widget.Switch;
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
import com.ixreno.konshine.util.BasicsUtil;
import com.ixreno.konshine.util.Constants;
import com.ixreno.konshine.util.StatusBarUtil;
import com.ixreno.konshine.view.loopview.LoopView;

import java.util.ArrayList;
import java.util.Date;

public class BleBeatingSetActivity extends BaseActivity implements View.OnClickListener{
    private final static String TAG = BleBeatingSetActivity.class.getSimpleName();
	/**
	 * Current rate, read from the caller's "Rate" extra (or the default) and replaced by the wheel
	 * value on a valid click.
	 */
	private short Rate;
	/**
	 * The caller's extras, read without a null check in onCreate. They are returned with the
	 * updated "Rate" and also supply "addr" for the database update.
	 */
	private Bundle Data;
	/**
	 * isWriteData and isEnabledBle are set together when Bluetooth has to be switched on first.
	 * They carry that pending write across the Bluetooth-on callback and the connect screen's
	 * result. isWriteData alone is set when only the connect screen is needed.
	 */
	boolean isWriteData,isEnabledBle;
	BleManager bleManager;

	/**
	 * isReadState marks that the next data notification is the status reply. isVoice and isRGB are
	 * decoded from that reply and decide which commands msgHandler writes.
	 */
	private boolean isReadState,isVoice,isRGB;
	/**
	 * Set once the service is bound and initialized. Service calls check it first.
	 */
	private boolean mServiceConnectedState = false;
	
	private static final int MSG_CONNECT_DEV = 1000;
	private static final int MSG_WRITE_DATA = 1001;
	private static final int MSG_CMD_TIME_CLOSE_VALUE = 1002;
	private static final int MSG_FINISH = 1003;
	private static final int MSG_WRITE_BREATHE_DATA = 1004;

	private BluetoothLeService mBluetoothLeService;

	private Switch switch_run;
	private ImageView imgReturn,imgDividerLeftTop,imgDividerRightTop,imgDividerLeftBottom,imgDividerRightBottom;
	private Button butSet;
	private TextView TextTitle;
    private LoopView loopMS;

	/**
	 * Reacts to adapter changes reported by BleManager. If Bluetooth was switched on for a pending
	 * write, the connect screen opens 100 ms later. Turning Bluetooth off drops any pending write.
	 */
	OnBluetoothStateListener bluetoothStateListener = new OnBluetoothStateListener() {
		@Override
		public void onBluetoothOn() {
			if (isEnabledBle) {
				msgHandler.sendEmptyMessageDelayed(MSG_CONNECT_DEV, 100);
				isEnabledBle = false;
			}
		}
		@Override
		public void onBluetoothOff() {
			isWriteData = false;
			isEnabledBle = false;
		}

		@Override
		public void onTurningBluetoothOn() {}
		@Override
		public void onTurningBluetoothOff() {}
	};
	
	/**
	 * Runs the steps of the Bluetooth write on the main thread. Spacing them as delayed messages
	 * keeps each single-byte write apart from the next.
	 */
	private Handler msgHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == MSG_CONNECT_DEV){
				ActivityUtil.startActivity(BleBeatingSetActivity.this, ConnectBleDevActivity.class, 105, Data);
			}else if(msg.what == MSG_WRITE_DATA){
				// Arms dataAnalysis so that the next notification is read as the reply to this
				// status request.
				isReadState = true;
				if (mServiceConnectedState) {
					if (mBluetoothLeService.isServicesDiscovered()) {
						mBluetoothLeService.writeCharacteristic(new byte[]{Constants.CMD_GET_STATUS}, 300);
						Log.e(TAG, "handler::发送读读状态命令->" + Integer.toHexString(0xff));
						// %02x on a byte prints its unsigned two-digit form, so a negative byte
						// still logs as two hex digits.
						String cmd = String.format("%02x", Constants.CMD_GET_STATUS);
						DatabaseManager.insertLogData(new Date(), cmd, "Reading status", true);//add write data to DB
					}
				}
			}else if(msg.what == MSG_WRITE_BREATHE_DATA){
				if (mServiceConnectedState) {
					if (mBluetoothLeService.isServicesDiscovered()) {
						// 切换语音
						if (isVoice) {
							mBluetoothLeService.writeCharacteristic(new byte[]{Constants.CMD_SOUND_MUSIC}, 300);
							isVoice = false;
							msgHandler.sendEmptyMessageDelayed(MSG_WRITE_BREATHE_DATA, 100);
							Log.e(TAG, "handler::发送语音切换命令->" + Integer.toHexString(0x20));
							String cmd = String.format("%02x", Constants.CMD_SOUND_MUSIC);
							DatabaseManager.insertLogData(new Date(), cmd, "Voice switching", true);//add write data to DB
						}
						else {
							// 开RGB
							if (!isRGB) {
								mBluetoothLeService.writeCharacteristic(new byte[]{Constants.CMD_OPEN_RGB}, 300);
								isRGB = true;
								msgHandler.sendEmptyMessageDelayed(MSG_WRITE_BREATHE_DATA, 100);
								Log.e(TAG, "handler::发送开RGB命令->" + Integer.toHexString(0xf8));
								String cmd = String.format("%02x", Constants.CMD_OPEN_RGB);
								DatabaseManager.insertLogData(new Date(), cmd, "On colored lights", true);//add write data to DB
							}
							else {
								// 打开呼吸灯
								if (msg.arg1 == 0) {
									Message msgNew = new Message();
									mBluetoothLeService.writeCharacteristic(new byte[]{Constants.CMD_OPEN_BREATHE}, 300);
									msgNew.what = MSG_WRITE_BREATHE_DATA;
									msgNew.arg1 = 1;
									msgHandler.sendMessageDelayed(msgNew, 100);
									Log.e(TAG, "handler::发送开呼吸灯命令->" + Integer.toHexString(0xfe));
								}
								if (msg.arg1 == 1) {
									// The rate travels as one byte. For example, 200 casts to -56,
									// which is 0xc8 on the wire and is logged as c8 through the &
									// 0xff mask.
									mBluetoothLeService.writeCharacteristic(new byte[]{(byte) Rate}, 300);
									msgHandler.sendEmptyMessageDelayed(MSG_FINISH,100);
									Log.e(TAG, "handler::发送呼吸灯频率->" + Integer.toHexString(Rate & 0xff));

									// Logs the breathe command's hex next to the rate's, e.g. the
									// rate part is "14" for a rate of 20.
									String cmd = String.format("%02x", Constants.CMD_OPEN_BREATHE)+" "+String.format("%02x",Rate);
									DatabaseManager.insertLogData(new Date(), cmd, "Set the frequency of breathing lamp", true);//add write data to DB
								}
							}
						}
					}
				}

			}else if(msg.what == MSG_FINISH){
				// Returns the caller's extras with the new Rate under result code 48, the same as
				// the path with the switch off.
				Data.putShort("Rate",Rate);
				Intent intent=getIntent();
				intent.putExtras(Data);
				BleBeatingSetActivity.this.setResult(48, intent);

				BleBeatingSetActivity.this.finish();
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        initTheme();
		initLoopMS();
		Data = this.getIntent().getExtras();
		Rate=Data.getShort("Rate", Constants.BREATHE_DEFAULT_TIME);
		setRateView(Rate);
		bleManager = BleManager.getInstance();
		imgReturn.setOnClickListener(this);
		butSet.setOnClickListener(this);
		bleManager.registerOnBluetoothStateListener(bluetoothStateListener);
		
		bindService();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		bleManager.removeOnBluetoothStateListener(bluetoothStateListener);
		bleManager = null;
		// Drops any queued steps so that no write or finish runs after the activity is gone.
		msgHandler.removeCallbacksAndMessages(null);
		unbindService();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 105 is both the request code for the connect screen and the result code this check
		// treats as a successful connection. Any other result leaves the pending-write flags as
		// they are.
		if (requestCode == 105 && resultCode == 105) {
			if (mServiceConnectedState && mBluetoothLeService.isServicesDiscovered()) {
				mBluetoothLeService.setCharacteristicNotification(true);
				// Notifications are switched on for the new connection before the status read is
				// queued, so the reply can reach gattUpdateReceiver.
				if (isWriteData) {
					msgHandler.sendEmptyMessageDelayed(MSG_WRITE_DATA, 100);
					isWriteData = false;
					isEnabledBle = false;
				}
			}
		}
    }
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgReturn) {
			BleBeatingSetActivity.this.finish();
		} else if (v.getId() == R.id.butSet2) {
			// Wheel items are zero-padded text such as "042", which parseInt reads as 42.
			int rate = Integer.parseInt(loopMS.getItem(loopMS.getSelectedItem()));
			if (rate <= 0 || rate >= 256) {
				Toast.makeText(this, getText(R.string.beating_set_err), Toast.LENGTH_LONG).show();
			} else {
				Rate =  (short) rate;
				ContentValues cv = new ContentValues();
				cv.put("Rate", Rate);
				// The rate is stored on the Device row whose addr matches the caller's "addr"
				// extra. If the update returns false, nothing else happens.
				if (DatabaseManager.update(KonshineApplication.liteDatabase, "Device", cv, "addr=?", new String[]{Data.getString("addr")})) {
					// With the switch off, the rate is only saved and returned. With it on, it is
					// also sent to the device.
					if (switch_run.isChecked()) {
						if (bleManager.isEnabled()) {
							if (mServiceConnectedState) {
								if (mBluetoothLeService.isServicesDiscovered()) {
									// 只读取设备状态判断当前是否打开，为打开则写配置，为关闭则打开并写配置。
									mBluetoothLeService.setCharacteristicNotification(true);
									msgHandler.sendEmptyMessage(MSG_WRITE_DATA);
								} else {
									// Services were not discovered, so the link is torn down and
									// the connection is made again through the connect screen.
									// isWriteData makes its result send the rate.
									isWriteData = true;
									mBluetoothLeService.disconnect();
									mBluetoothLeService.close();
									msgHandler.sendEmptyMessage(MSG_CONNECT_DEV);
								}
							}
						} else {
							// Bluetooth is off, so enabling it leads through onBluetoothOn to the
							// connect screen. That screen's result then starts the status read.
							isWriteData = true;
							isEnabledBle = true;
							bleManager.enable();
						}
					}
					else {
						Data.putShort("Rate",Rate);
						Intent intent=getIntent();
						intent.putExtras(Data);
						BleBeatingSetActivity.this.setResult(48, intent);
						BleBeatingSetActivity.this.finish();
					}
				}
			}
		}
	}

	private void setRateView(short rate)
    {
        // Zero falls back to the default. The value is then padded to three digits to match the
        // wheel text, e.g. 7 becomes "007" and 42 becomes "042".
        if(rate==0) rate=Constants.BREATHE_DEFAULT_TIME;

        String speed;
        if(rate<10) speed="00"+rate;
        else if(rate<100) speed="0"+rate;
        else speed=String.valueOf(rate);

        loopMS.setInitPosition(speed);
    }

    private void initLoopMS()
    {
        ArrayList<String> list=new ArrayList<>();
        // Builds 255 items, "001" to "255", so an item's index is its value minus one.
        for(int i=1;i<256;i++)
        {
            String item;
            if(i<10) item="00"+i;
            else if(i<100) item="0"+i;
            else item=String.valueOf(i);
            list.add(item);
        }

        loopMS.setItems(list);
    }

	/**
	 * 服务绑定
	 */
	private void bindService() {
		Intent gattServiceIntent = new Intent(BleBeatingSetActivity.this,BluetoothLeService.class);
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
		// The receiver is registered together with the bind so that status replies reach
		// dataAnalysis.
		registerReceiver(gattUpdateReceiver, makeIntentFilter());
	}

	/**
	 * 解除绑定
	 */
	private void unbindService() {
		try {
			// Unbinding and unregistering are done only once the service connection has come up.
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

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,IBinder service) {
			// The LocalBinder hands back the service object running in this process.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			if (!mBluetoothLeService.initialize()){
				Log.e(TAG, "Unable to initialize Bluetooth");
				//初始化失败   退出当前activity
				BleBeatingSetActivity.this.finish();
			}
			// On API 18 and up, notifications are enabled on the service's notify characteristic
			// so that device replies arrive as broadcasts.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2)
				mBluetoothLeService.setCharacteristicNotification(mBluetoothLeService.getNotifyServiceUUID(), mBluetoothLeService.getNotifyCharaUUID(), true);
			mServiceConnectedState = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {

		}
	};

	private final BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			
			// Only data notifications are handled, and a non-null payload is passed on to
			// dataAnalysis.
			if ("com.ixreno.konshine.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
				byte[] bytes = intent.getByteArrayExtra("com.ixreno.konshine.bluetooth.le.EXTRA_DATA");
				if (bytes != null) {
					dataAnalysis(bytes, bytes.length);
				}
				Log.e(TAG, "handler::收到数据->" + bytes);
			}
		}
	};

	/**
	 * Acts only while a status read is pending. With two or more bytes led by CMD_GET_STATUS, the
	 * status is the second byte. Any other multi-byte payload uses its first byte, and a single
	 * byte is used as is. STATUS_RETURN_00 to 03 clear isRGB and 80 to 83 set it. 00, 01, 80 and
	 * 81 set isVoice, while the others clear it. Any other byte leaves both flags unchanged.
	 */
	public void dataAnalysis(byte[] tmpArray, int length) {

		if (length > 0 && isReadState){
			byte[] byteArr = new byte[]{0x00};
			if (length > 1) {
				if (tmpArray[0] == Constants.CMD_GET_STATUS) {
					byteArr[0] = tmpArray[1];
				}
				else
					byteArr = tmpArray;
			}
			else if (length == 1)
				byteArr[0] = tmpArray[0];

			if (byteArr != null) {
				if (byteArr[0] == Constants.STATUS_RETURN_00) {
					isRGB = false;
					isVoice = true;
				}
				else if (byteArr[0] == Constants.STATUS_RETURN_01) {
					isRGB = false;
					isVoice = true;
				}
				else if (byteArr[0] == Constants.STATUS_RETURN_02) {
					isRGB = false;
					isVoice = false;
				}
				else if (byteArr[0] == Constants.STATUS_RETURN_03) {
					isRGB = false;
					isVoice = false;
                }
                else if (byteArr[0] == Constants.STATUS_RETURN_80) {
					isRGB = true;
					isVoice = true;
				}
                else if (byteArr[0] == Constants.STATUS_RETURN_81) {
					isRGB = true;
					isVoice = true;
				}
                else if (byteArr[0] == Constants.STATUS_RETURN_82) {
					isRGB = true;
					isVoice = false;
				}
                else if (byteArr[0] == Constants.STATUS_RETURN_83) {
					isRGB = true;
					isVoice = false;
				}
				// This starts the write sequence for the status reply, whatever status byte it
				// carried. Clearing isReadState keeps later replies from starting it again.
				msgHandler.sendEmptyMessageDelayed(MSG_WRITE_BREATHE_DATA, 100);
				isReadState = false;
			}
			String status = BasicsUtil.bytesToHexString(byteArr);
			DatabaseManager.insertLogData(new Date(), status, "Return to device status", false);//add read status data to DB
		}
	}

	/**
	 * Matches the action string that gattUpdateReceiver checks.
	 */
	private static IntentFilter makeIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ixreno.konshine.bluetooth.le.ACTION_DATA_AVAILABLE");
		return intentFilter;
	}

	private void initTheme(){
		// The theme must be set before setContentView so the layout inflates with it. ID 0 picks
		// the orange look, 1 the sky-blue look, and any other value the dark one.
		if(KonshineApplication.getThemeID()==0)
            setTheme(R.style.AppTheme);
        else if(KonshineApplication.getThemeID()==1)
            setTheme(R.style.SkyBlueTheme);
        else
            setTheme(R.style.DarkTheme);

 		StatusBarUtil.setNoTitle(this);

		setContentView(R.layout.activity_ble_beating_set);

		TextTitle= findViewById(R.id.TextTitle);
		TextTitle.setText(R.string.title_beating_set);

		imgDividerRightTop=findViewById(R.id.imgDividerRightTop);
		imgDividerRightBottom=findViewById(R.id.imgDividerRightBottom);

		switch_run= findViewById(R.id.switch_run);

		imgReturn = findViewById(R.id.imgReturn);
		butSet = findViewById(R.id.butSet2);

        loopMS=findViewById(R.id.loopMS);

        LinearLayout linearRoomSetTitle = findViewById(R.id.linearRoomSetTitle);
        TextView textTips= findViewById(R.id.textTips);
        LinearLayout textTipsArea = findViewById(R.id.linear_loop);

        // Each theme branch colours the status bar (API 21 and up), the title bar and its parent,
        // the tips area, the wheel's centre text, the switch and the button.
        if (KonshineApplication.getThemeID() == 0) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.colorPrimary));

            ((ViewGroup) linearRoomSetTitle.getParent()).setBackgroundResource(R.color.pale);

			linearRoomSetTitle.setBackgroundResource(R.color.colorPrimary);
            // 鲜橙色
            textTips.setTextColor(getResources().getColor(R.color.gray));
            textTipsArea.setBackgroundResource(R.color.colorAccent_1);
            loopMS.setCenterTextColor(getResources().getColor(R.color.colorPrimary));

            switch_run.setTextColor(getResources().getColor(R.color.gray));
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
            {
                switch_run.setThumbResource(R.drawable.switch_custom_thumb_selector);
                switch_run.setTrackResource(R.drawable.switch_custom_track_selector);
            }

            butSet.setBackgroundResource(R.drawable.orange_button_style);
        } else if (KonshineApplication.getThemeID() == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.colorPrimarySkyBlue));

            ((ViewGroup) linearRoomSetTitle.getParent()).setBackgroundResource(R.color.pale);
            linearRoomSetTitle.setBackgroundResource(R.color.colorPrimarySkyBlue);

             // 天蓝色
            textTips.setTextColor(getResources().getColor(R.color.gray));
            textTipsArea.setBackgroundResource(R.color.colorAccent_1);
            loopMS.setCenterTextColor(getResources().getColor(R.color.skyblue));

            switch_run.setTextColor(getResources().getColor(R.color.gray));
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
            {
                switch_run.setThumbResource(R.drawable.sky_blue_switch_custom_thumb_selector);
                switch_run.setTrackResource(R.drawable.sky_blue_switch_custom_track_selector);
            }

            butSet.setBackgroundResource(R.drawable.sky_blue_rectangle_button_style); //按钮
		} else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.colorPrimaryDark));

            ((ViewGroup) linearRoomSetTitle.getParent()).setBackgroundResource(R.color.color_Dark);
            linearRoomSetTitle.setBackgroundResource(R.color.colorPrimaryDark);

            // 水泥深灰色
            textTips.setTextColor(getResources().getColor(R.color.pale_1));
            textTipsArea.setBackgroundResource(R.color.colorDark);
            loopMS.setCenterTextColor(getResources().getColor(R.color.colorAccent_1));

            switch_run.setTextColor(getResources().getColor(R.color.pale_1));
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
            {
                switch_run.setThumbResource(R.drawable.dark_switch_custom_thumb_selector);
                switch_run.setTrackResource(R.drawable.dark_switch_custom_track_selector);
            }

            butSet.setBackgroundResource(R.drawable.dark_rectangle_button_style); //按钮
		}
	}
}
