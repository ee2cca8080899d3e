/*
 * An Android screen that sends one mode command byte to a BLE device, switching conference mode or
 * voice-talk mode on or off depending on the "set_mode" extra and the switch state. A button click
 * takes one of two routes before the write. If Bluetooth is off, it turns Bluetooth on, then opens
 * ConnectBleDevActivity. If the service is bound but its services are not discovered, it drops the
 * GATT link and opens ConnectBleDevActivity. msgHandler does the write, stores a log entry in the
 * database and closes the screen. The flags isWriteData and isEnabledBle carry a pending write
 * across these asynchronous steps.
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
import android.widget.Switch;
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

public class BleModeSetActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes for msgHandler: MSG_CONNECT_DEV opens the connect screen, MSG_WRITE_DATA
	 * builds and sends the command byte, MSG_FINISH closes this activity.
	 */
	private static final int MSG_CONNECT_DEV = 1000;
	private static final int MSG_FINISH = 1003;
	private static final int MSG_WRITE_DATA = 1001;
	private static final String TAG="BleModeSetActivity";
	/**
	 * Kept so the same extras (set_mode, devType) are forwarded to ConnectBleDevActivity.
	 */
	Bundle bundle;
	private BluetoothLeService mBluetoothLeService;
	/**
	 * Set only in onServiceConnected; every use of mBluetoothLeService checks it first, and
	 * unbindService undoes the binding only when it is true.
	 */
	private boolean mServiceConnectedState=false;
	private ImageView imgReturn;
	private Button btn_meeting_set;
    private Switch switch__mode;
	private TextView TextTitle, textTips;
	BleManager bleManager; 
	
	 /**
	  * isWriteData marks a write still owed after a reconnect; isEnabledBle marks that this screen
	  * itself asked Bluetooth to turn on, so onBluetoothOn reacts only in that case.
	  */
	 boolean isWriteData,isEnabledBle;
	/**
	 * A value of 1 reverses what the switch means for conference mode; 0 when the extra is absent.
	 */
	private int devType = 0;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first: it sets the content view and looks up the views the lines below write
		// to.
		initTheme();
		//get info
		bundle = this.getIntent().getExtras();
		if(bundle!=null)
		{
			String setMode = bundle.getString("set_mode");
			devType=bundle.getInt("devType", 0);
			if(setMode!=null)
			{
				if(setMode.equals("meeting"))
				{
					TextTitle.setText(R.string.title_meeting_mode);
                    textTips.setText(R.string.lable_meeting_switch_explain);
                    switch__mode.setText(R.string.lable_enter_meeting);
					// The tag (1 conference, 2 voice talk) is what MSG_WRITE_DATA reads to pick
					// the command; any other set_mode value sets no tag.
					TextTitle.setTag(1);
				}else if(setMode.equals("voice_talk")){
					TextTitle.setText(R.string.title_start_talk_mode);
                    textTips.setText(R.string.lable_voice_switch_explain);
                    switch__mode.setText(R.string.lable_start_talk);
                    // Voice-talk mode starts with the switch checked, so turning it off selects
                    // the enter-mute command.
                    switch__mode.setChecked(true);
					TextTitle.setTag(2);
				}
			}
		}
		bleManager = BleManager.getInstance();
		imgReturn.setOnClickListener(this);
		btn_meeting_set.setOnClickListener(this);		
		
		bleManager.registerOnBluetoothStateListener(bluetoothStateListener);
		bindService();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		bleManager.removeOnBluetoothStateListener(bluetoothStateListener);
		bleManager = null;
		// Drops delayed MSG_CONNECT_DEV or MSG_FINISH messages so they cannot run after the
		// activity is destroyed.
		msgHandler.removeCallbacksAndMessages(null);
		unbindService();
	}
	
	   /**
     * Listener for changes to the state of Bluetooth.
     */
	OnBluetoothStateListener bluetoothStateListener = new OnBluetoothStateListener() {
		
		@Override
		public void onTurningBluetoothOn() {
		}
		
		@Override
		public void onTurningBluetoothOff() {
		}
		
		@Override
		public void onBluetoothOn() {
			// Only when the button turned Bluetooth on: the connect screen opens 100 ms later, and
			// the flag is cleared so a later on event does not open it again.
			if (isEnabledBle) {
				msgHandler.sendEmptyMessageDelayed(MSG_CONNECT_DEV, 100);
				isEnabledBle = false;
			}			
		}
		
		@Override
		public void onBluetoothOff() {
			// Bluetooth going off cancels any write still pending from a click.
			isWriteData=false;
			isEnabledBle = false;
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 105 is both the request code sent by MSG_CONNECT_DEV and the result code expected back;
		// any other result does nothing and leaves isWriteData set.
		if (requestCode == 105 && resultCode == 105) {
			if (mServiceConnectedState && mBluetoothLeService.isServicesDiscovered()) {		
				mBluetoothLeService.setCharacteristicNotification(true);
				// Writes only when a click left a write pending; the 100 ms delay follows the
				// notification enable above.
				if(isWriteData){
				msgHandler.sendEmptyMessageDelayed(MSG_WRITE_DATA, 100);	
				isWriteData=false;
				isEnabledBle = false;
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgReturn) {
			finish();		
		}else if(v.getId() == R.id.btn_meeting_set){
			// Three outcomes: write now, reconnect then write, or enable Bluetooth then reconnect
			// then write.
			if (bleManager.isEnabled()) {//蓝牙可用
				if(mServiceConnectedState){		
				if (mBluetoothLeService.isServicesDiscovered()) {		
				mBluetoothLeService.setCharacteristicNotification(true);
						msgHandler.sendEmptyMessage(MSG_WRITE_DATA);
					}else{
					// Services were not discovered, so the old GATT link is dropped before asking
					// the user to connect again. isWriteData makes its result send the mode.
					isWriteData=true;
					mBluetoothLeService.disconnect();
					mBluetoothLeService.close(); 
					msgHandler.sendEmptyMessage(MSG_CONNECT_DEV);
				}
				}
			} else {// BLE 未开启
				// Both flags are set so onBluetoothOn opens the connect screen and its result then
				// triggers the write.
				isWriteData=true;
				isEnabledBle=true;
				bleManager.enable(); 			
			}
		}
			
			
		}
	
	
	private Handler msgHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MSG_CONNECT_DEV) {
				// Request code 105 routes the connect screen's result back into onActivityResult.
				ActivityUtil.startActivity(BleModeSetActivity.this, ConnectBleDevActivity.class, 105,bundle);

			} else if (msg.what ==MSG_WRITE_DATA) {
            	byte[] data = new byte[1];
            	int toByte = 0;
            	// Example: tag 1 with devType 0 and the switch checked gives CMD_ENTER_CONFERENCE,
            	// while devType 1 checked gives CMD_EXIT_CONFERENCE; tag 2 checked gives
            	// CMD_EXIT_MUTE.
            	if ((Integer)TextTitle.getTag() ==1) {
            		if (devType ==1) {
            			// The byte 0xB0 is negative (-80) when stored in the int, which
            			// is still non-zero. The "& 0xFF" in the log shows it as b0 again.
            			toByte = switch__mode.isChecked() ? Constants.CMD_EXIT_CONFERENCE : Constants.CMD_ENTER_CONFERENCE;
            		} else {
            			toByte = switch__mode.isChecked() ? Constants.CMD_ENTER_CONFERENCE : Constants.CMD_EXIT_CONFERENCE;
            		}
				} else if((Integer)TextTitle.getTag() ==2) {
					toByte = switch__mode.isChecked() ? Constants.CMD_EXIT_MUTE : Constants.CMD_ENTER_MUTE;
				}
            	// toByte still 0 means no command was chosen; then, or with no connected service,
            	// nothing is written and the screen stays open.
            	if ( toByte !=0 && mServiceConnectedState && mBluetoothLeService.isServicesDiscovered()) {		
            		data[0] = (byte) toByte;
            		/*********************写日志信息到数据库中*******************************/	                
	            	mBluetoothLeService.writeCharacteristic(data,300);
					// The screen closes 100 ms after the write is queued.
					msgHandler.sendEmptyMessageDelayed(MSG_FINISH, 100);
					Log.e(TAG, "msgHandler::写模式命令->"+Integer.toHexString(data[0]&0xFF));	
					// For a byte, %02x prints two unsigned hex digits, e.g. a byte holding -1
					// becomes "ff".
					String cmdContext = String.format("%02x", (byte) toByte);
					String mode ="";
					// Any tag other than 1 is logged as voice dialogue mode.
					if ((Integer)TextTitle.getTag() ==1) {
						mode="Conference mode";
					}else{
						mode="Voice dialogue mode";
					}					
					Date currentTime = new Date();
					// Stores the time, the hex command text, the mode name and true in the log
					// table.
					DatabaseManager.insertLogData(currentTime, cmdContext,mode, true);
				}
			}else if(msg.what==MSG_FINISH){
				finish();	
			}
			return true;
		}
	});
	
	
	private void bindService() {
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		// BIND_AUTO_CREATE starts the service if needed; the receiver registered next is
		// unregistered only inside unbindService.
		this.bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
		registerReceiver(gattUpdateReceiver, makeIntentFilter());
	}
	
	private void unbindService(){
		try {
			// Unbinding and unregistering happen only after onServiceConnected set the flag; any
			// exception from either call is logged and not rethrown.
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
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			// If the service cannot initialize Bluetooth, the activity closes.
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



	private final BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			 // The only action the filter below registers, so other broadcasts never reach this
			 // receiver.
			 if ("com.ixreno.konshine.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
				byte[] data = intent.getByteArrayExtra("com.ixreno.konshine.bluetooth.le.EXTRA_DATA");
				if (data != null) {
					dataAnalysis(data,data.length);
				}				
				Log.e(TAG, "handler::收到数据->"+data);
			}
		}
	};
	
	
	/**
	 * Receives every non-null payload from gattUpdateReceiver; its body is empty, so received data
	 * is only logged.
	 */
	public void dataAnalysis(byte[] data, int bytes) {
	}
	

	private IntentFilter makeIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		// Must match the action string tested in onReceive.
		intentFilter.addAction("com.ixreno.konshine.bluetooth.le.ACTION_DATA_AVAILABLE");
		return intentFilter;
	}
	
	/**
	 * 初始化主题
	 */
	private void initTheme() {

		// The theme has to be set before setContentView below: 0 is the default theme, 1 sky blue,
		// any other value dark.
		if(KonshineApplication.getThemeID() == 0)
			setTheme(R.style.AppTheme);
		else if(KonshineApplication.getThemeID() == 1)
			setTheme(R.style.SkyBlueTheme);
		else
			setTheme(R.style.DarkTheme);
		
		StatusBarUtil.setNoTitle(this);
		this.setContentView(R.layout.activity_ble_mode_set);
		
		imgReturn = findViewById(R.id.imgReturn);
		TextTitle = findViewById(R.id.TextTitle);
        textTips = findViewById(R.id.textTips);
        switch__mode = findViewById(R.id.switch__mode);

		btn_meeting_set = findViewById(R.id.btn_meeting_set);
		
		
		
		// Each theme branch styles the same views, differing only in colors and drawables.
		LinearLayout linear_title = findViewById(R.id.linear_title);
		if(KonshineApplication.getThemeID() == 0)
		{		
			// Setting the status bar color is limited to Lollipop and later.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
		    	StatusBarUtil.setStatusBarColor(this, this.getResources().getColor(R.color.colorPrimary));
		    }
			((ViewGroup)btn_meeting_set.getParent()).setBackgroundResource(R.color.pale);
			linear_title.setBackgroundResource(R.color.colorPrimary);
            textTips.setTextColor(getResources().getColor(R.color.gray));
            switch__mode.setBackgroundResource(R.color.colorAccent_1);
            switch__mode.setTextColor(getResources().getColor(R.color.gray));
            // setThumbResource and setTrackResource on Switch need Jelly Bean or later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                switch__mode.setThumbResource(R.drawable.switch_custom_thumb_selector);
                switch__mode.setTrackResource(R.drawable.switch_custom_track_selector);
            }
			btn_meeting_set.setBackgroundResource(R.drawable.orange_button_style);

		}
		else if(KonshineApplication.getThemeID() == 1)
		{
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
		    	StatusBarUtil.setStatusBarColor(this, this.getResources().getColor(R.color.colorPrimarySkyBlue));
		    }
			((ViewGroup)btn_meeting_set.getParent()).setBackgroundResource(R.color.pale);
			linear_title.setBackgroundResource(R.color.colorPrimarySkyBlue);
            textTips.setTextColor(getResources().getColor(R.color.gray));
            switch__mode.setBackgroundResource(R.color.colorAccent_1);
            switch__mode.setTextColor(getResources().getColor(R.color.gray));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                switch__mode.setThumbResource(R.drawable.sky_blue_switch_custom_thumb_selector);
                switch__mode.setTrackResource(R.drawable.sky_blue_switch_custom_track_selector);
            }
			btn_meeting_set.setBackgroundResource(R.drawable.sky_blue_rectangle_button_style);
		}
		else
		{
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
		    	StatusBarUtil.setStatusBarColor(this, this.getResources().getColor(R.color.colorPrimaryDark));
		    }
			((ViewGroup)btn_meeting_set.getParent()).setBackgroundResource(R.color.color_Dark);
			linear_title.setBackgroundResource(R.color.colorPrimaryDark);
			textTips.setTextColor(getResources().getColor(R.color.pale_1));
			switch__mode.setBackgroundResource(R.color.colorDark);
			switch__mode.setTextColor(getResources().getColor(R.color.pale_1));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				switch__mode.setThumbResource(R.drawable.dark_switch_custom_thumb_selector);
				switch__mode.setTrackResource(R.drawable.dark_switch_custom_track_selector);
			}
			btn_meeting_set.setBackgroundResource(R.drawable.dark_rectangle_button_style);
		}
	    
	}

}
