/*
 * Registers a Bluetooth LE device into the local Device table. It shows the name, address and room
 * passed in the launch extras, asks the device for its type through the bound BLE service, and
 * lets the user set an alias, room and type before saving. The type probe runs as a small state
 * machine. Once the service connects, the handler sends a status command, and the broadcast
 * receiver passes replies to dataAnalysis. dataAnalysis either settles on type 100 or schedules a
 * version read, which ends with the reply's first byte or, after 2 s of silence, type 101. Every
 * type decision goes through setDevType, which also enables the submit button.
 */
package com.ixreno.konshine.dev;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.DatabaseUtils;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.BaseActivity;
import com.ixreno.konshine.R;
import com.ixreno.konshine.blemanager.BluetoothLeService;
import com.ixreno.konshine.database.DatabaseManager;
import com.ixreno.konshine.devicetype.BleDevTypeSelectionActivity;
import com.ixreno.konshine.room.RoomSelectActivity;
import com.ixreno.konshine.util.ActivityUtil;
import com.ixreno.konshine.util.Constants;
import com.ixreno.konshine.util.StatusBarUtil;

// 蓝牙设备编辑界面，各种蓝牙设备的状态显示和配置

public class BleDeviceRegActivity extends BaseActivity implements View.OnClickListener{
	private final static String TAG = "BleDeviceActivity";
	/**
	 * Handler message codes: 1 writes the status command, 2 writes the version command, 3 fires
	 * when no version reply came within the wait, and 4 carries a type in arg1 to display.
	 */
	private static final int MSG_GET_STATUS = 1;
	private static final int MSG_READ_VERSION = 2;
	private static final int MSG_READ_VERSION_TIMEOUT = 3;

	private static final int MSG_REFRESH_ONLY = 4;

	private ImageView imgReturn;    //  标题栏的“返回”鍵
	private Intent intent;
	private boolean initialize;
	private ImageView image_submit;
	private ImageView image_room_select; // 房间选择按钮
	private ImageView image_dev_type_select; // 设备类型选择按钮
	private ImageView image_dev_type;// 设备类型图标


	private TextView text_blename;// 蓝牙名称
	private TextView text_bleaddr;// 蓝牙地址
	private TextView text_room;// 房间名称
	private TextView text_dev_type_name;// 设备类型名称，编辑后保存到数据库的DevName信息
	private EditText edit_blealias;// 别名编辑框

	/**
	 * The flag below is set just before a command is written, so dataAnalysis knows which command
	 * the next reply answers; dataAnalysis clears both flags after any non-empty packet.
	 */
	private boolean isReadState;// 是否读取状态
	private boolean isReadVer;// 是否读版本号
	private boolean isFinish;// 是否退出界面

	private String addr;


	/**
	 * Assigned in onServiceConnected. The handler messages that write through it are only posted
	 * after that point.
	 */
	private BluetoothLeService mBluetoothLeService;

	//设备类型
	private int devType;
	/**
	 * Created with the no-looper constructor, so it uses the looper of the thread that constructs
	 * the activity, the main thread; the view updates in setDevType therefore run there.
	 */
	private Handler msgHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MSG_GET_STATUS) {
				isReadState =true;
				//  发送设备信息请求,读取设备类型和版本
				mBluetoothLeService.writeCharacteristic(new byte[]{Constants.CMD_GET_STATUS},200 );

			}else if(msg.what==MSG_READ_VERSION){
				isReadVer =true;

				mBluetoothLeService.writeCharacteristic(new byte[]{Constants.CMD_READ_VERSION}, 200);
				// The timeout is removed in dataAnalysis when a reply arrives; if none comes
				// within 2000 ms, message 3 runs.
				msgHandler.sendEmptyMessageDelayed(MSG_READ_VERSION_TIMEOUT, 2000);
			}else if(msg.what==MSG_READ_VERSION_TIMEOUT){

				// Fallback when the version command got no answer in time: the device is shown as
				// type 101.
				setDevType(101);
				Log.e(TAG, "handler::版本->" + devType);

			}else if (msg.what == MSG_REFRESH_ONLY) {

				// arg1 holds the type chosen in dataAnalysis, either 100 or the first byte of the
				// version reply.
				setDevType(msg.arg1);
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first: it sets the theme before setContentView and fills every view field used
		// below.
		initTheme();

		intent = getIntent();
		Bundle extras = intent.getExtras();
		// Submit stays disabled until setDevType runs, so a device cannot be saved before some
		// type is known.
		image_submit.setEnabled(false);
		imgReturn.setOnClickListener(this);
		image_submit.setOnClickListener(this);
		image_room_select.setOnClickListener(this);
		image_dev_type_select.setOnClickListener(this);

		// Expected extras are Addr, Name, roomId and room; getInt("roomId") yields 0 when the key
		// is missing.
		this.addr = extras.getString("Addr",null);
		String name=extras.getString("Name",null);
		int roomId = extras.getInt("roomId");
		String room = extras.getString("room");


		text_blename.setText(name);
		text_bleaddr.setText(addr);
		text_room.setText(room);
		// The room id travels in the view's tag; onClick reads it back with an (int) cast for the
		// insert and for the room picker.
		text_room.setTag(roomId);
		initialize = true;
		// Binds the service and registers the receiver; the type probe starts only once
		// onServiceConnected runs.
		bindService();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending status, version or timeout message so none writes to the service after
		// it is unbound below.
		msgHandler.removeCallbacksAndMessages(null);
		unbindService();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both pickers report back under request code 0, and the result code tells them apart: 100
		// comes from the room picker and 101 from the type picker.
		if (requestCode == 0 && resultCode == 100) {
			Bundle b = data.getExtras();
			if (b != null) {
				String room = b.getString("room");
				// -1 is stored when the picker returns no roomId.
				int roomId =b.getInt("roomId",-1);
				text_room.setText(room);
				text_room.setTag(roomId);
			}
		}else if (requestCode == 0 && resultCode == 101) {
			Bundle b = data.getExtras();
			if (b != null) {
				// The type picker returns its choice under VerId, the same key onClick sends; a
				// missing key gives 0, which setDevType shows as its first named entry.
				setDevType( b.getInt("VerId"));
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key acts like the return button: it returns RESULT_OK with the launch intent
		// and saves nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgReturn) {
			setResult(RESULT_OK, intent);
			finish();
		} else if (v.getId() == R.id.image_submit) {

			// A row is inserted only when no Device row has this address. If one exists it is left
			// untouched, and the screen still closes with RESULT_OK. sqlEscapeString quotes the
			// address so it is compared as a literal.
			if(!DatabaseManager.sqlFind(KonshineApplication.liteDatabase,
					"Device", "addr=" + DatabaseUtils.sqlEscapeString(text_bleaddr.getText().toString()))){

				// The new ID comes from DatabaseManager.getFirstNotExistNumber over the ID column,
				// not from the database.
				int insertId = DatabaseManager.getFirstNotExistNumber(KonshineApplication.liteDatabase,
						"Device", "ID");
				ContentValues values = new ContentValues();
				values.put("ID", insertId);
				values.put("devName", text_blename.getText().toString());
				// A blank alias is stored as an empty string rather than leaving the column out.
				if(!TextUtils.isEmpty(edit_blealias.getText())){
					values.put("alias", edit_blealias.getText().toString());
				}else {
					values.put("alias", "");
				}
				values.put("addr", text_bleaddr.getText().toString());
				values.put("port", 0);
				values.put("devType" ,devType);
				values.put("Rate" ,Constants.BREATHE_DEFAULT_TIME);
				// Unboxes the tag set in onCreate or onActivityResult; it holds the extras value
				// or -1.
				values.put("roomID" ,(int)text_room.getTag());
			DatabaseManager.insert(KonshineApplication.liteDatabase,
						"Device", values );
			}

			 setResult(RESULT_OK,intent);
			finish();

		}else if (v.getId() == R.id.image_room_select){
			Bundle bb = new Bundle();
			bb.putString("room", text_room.getText().toString());
			// A null tag is sent as -1.
			bb.putInt("roomId", text_room.getTag() !=null ? (int) text_room.getTag():-1);

			ActivityUtil.startActivity(BleDeviceRegActivity.this,
					RoomSelectActivity.class, 0, bb);

		}
		else if (v.getId() == R.id.image_dev_type_select){
			Bundle bb = new Bundle();
			// The current type goes out under VerId, the key onActivityResult reads back.
			bb.putInt("VerId", devType);

			ActivityUtil.startActivity(BleDeviceRegActivity.this,
					BleDevTypeSelectionActivity.class, 0, bb);

		}

	}

	/**
	 * The no-argument helper resolves to Context.bindService by overload. The receiver is
	 * registered alongside the binding, so replies to commands sent after connection are caught.
	 */
	private void bindService() {

		bindService(new Intent(this, BluetoothLeService.class),
				mServiceConnection, Context.BIND_AUTO_CREATE);
		registerReceiver(gattUpdateReceiver, makeIntentFilter());
	}

	/**
	 * Any exception from either release call is logged and swallowed so onDestroy completes.
	 */
	private void unbindService() {
		try {
			// The binding and the receiver date from onCreate, so both are released even before
			// the service has connected.
			unbindService(mServiceConnection);
			unregisterReceiver(gattUpdateReceiver);
			mBluetoothLeService = null;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
	}

	//  BLE服务连接
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
									   IBinder service) {
			// The cast needs the binder returned by the service to be its LocalBinder.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			if (!mBluetoothLeService.initialize()) {
				Log.e(TAG, "Unable to initialize Bluetooth");
				finish();
			}

			// Notification on the service's notify characteristic is enabled only from API 18,
			// where the platform's BLE GATT APIs exist. After it, the status request is posted
			// with a 100 ms delay.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				mBluetoothLeService.setCharacteristicNotification(mBluetoothLeService.getNotifyServiceUUID(),mBluetoothLeService.getNotifyCharaUUID(), true);
			 }

			//  主动发送状态请求命令
			msgHandler.sendEmptyMessageDelayed(MSG_GET_STATUS, 100);
		}

		// Nothing is done on disconnect; mBluetoothLeService keeps its reference until
		// unbindService clears it.
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
		}
	};

	//  蓝牙相关操作的广播 接收处理函数
	private final BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver()  {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Only the data action is acted on; the other three actions in the filter arrive and
			// are ignored.
			if ("com.ixreno.konshine.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
				byte[] SingleData= intent
						.getByteArrayExtra("com.ixreno.konshine.bluetooth.le.EXTRA_DATA");
				if (SingleData != null) {
					dataAnalysis(SingleData, SingleData.length);
					// toString on a byte array logs its identity, not the bytes.
					Log.e(TAG, "handler::收到数据->"+SingleData.toString());
				}
			}
		}
	};

	/**
	 * Interprets one notification packet against whichever command is outstanding; an empty packet
	 * changes nothing, flags included.
	 */
	public void dataAnalysis(byte[] data, int length) {

		if (length > 0) {

			if (isReadState) {

				// In status mode there are three outcomes. A reply longer than one byte that
				// starts with CMD_GET_STATUS means type 100. A one-byte reply starts the version
				// read 100 ms later. Any other reply is dropped.
				if (data.length > 1 && data[0] == Constants.CMD_GET_STATUS) {
					Message posMsg = new Message();
					posMsg.what = MSG_REFRESH_ONLY;
					posMsg.arg1 = 100;// 新的设备类型
					msgHandler.sendMessage(posMsg);
					// This logs the old devType, because setDevType runs only when the handler
					// processes the message.
					Log.e(TAG, "handler::版本->"+devType);
				} else if (data.length == 1) {
					//  读取版本号
					msgHandler.sendEmptyMessageDelayed(MSG_READ_VERSION, 100);
				}
			} else if (isReadVer) {
				// Cancels the 2 s fallback so it cannot overwrite the type with 101.
				msgHandler.removeMessages(MSG_READ_VERSION_TIMEOUT);
				Message posMsg = new Message();
				posMsg.what = MSG_REFRESH_ONLY;
				// The byte widens with its sign. For example, 0x02 gives 2 and a named entry,
				// while 0xC8 gives -56, which setDevType shows as plain text.
				posMsg.arg1 =  data[0];// 新的设备类型
				msgHandler.sendMessage(posMsg);
				Log.e(TAG, "handler::版本->"+devType);
			}
			// Both flags are cleared after every packet, so only the first packet after each
			// command is interpreted. The delayed version read sets isReadVer again after this
			// clear, so the 100 ms delay keeps that order.
			isReadState = false;
			isReadVer = false;
		}
	}

	// 广播接收器过滤器设置    Intent过滤
	private IntentFilter makeIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ixreno.konshine.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.ixreno.konshine.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.ixreno.konshine.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.ixreno.konshine.bluetooth.le.ACTION_DATA_AVAILABLE");
		return intentFilter;
	}

	//  设置设备类型描述信息，用于配置窗口刷新和各种控件状态
	private void setDevType(int devType) {
		// Stored so that submit and the type picker use the latest decision, whichever path it
		// came from.
		this.devType = devType;

		// Codes 0, 1, 2, 100 and 101 have their own icon and name; any other value gets an empty
		// icon and its number as the name.
		if (devType == 0) {
			image_dev_type.setImageResource(R.mipmap.voice_ceiling_lamp_000);
			text_dev_type_name.setText("KS-AI-CN-TK-XXW");
		} else if (devType == 1) {
			image_dev_type.setImageResource(R.mipmap.voice_ceiling_lamp_001);
			text_dev_type_name.setText("KS-AI-CLN-XXW");
		}else if (devType == 2) {
			image_dev_type.setImageResource(R.mipmap.voice_ceiling_lamp_002);
			text_dev_type_name.setText("KS-AI-CN-SE-XXW");
		} else if (devType == 100) {
			image_dev_type.setImageResource(R.mipmap.voice_ceiling_lamp_100);
			text_dev_type_name.setText("KS-AI-CLS-XXW-VER-1");
		}else if (devType == 101) {
			image_dev_type.setImageResource(R.mipmap.voice_ceiling_lamp_101);
			text_dev_type_name.setText("KS-AI-CLS-XXW-VER-2");
		}  else {
			image_dev_type.setImageResource(R.mipmap.empty_1);
			text_dev_type_name.setText(devType + "");
		}
		text_dev_type_name.setTag(devType);
		// Any path that reaches here unlocks saving: the device reply, the timeout or the type
		// picker.
		image_submit.setEnabled(true);

	}

	/**
	 * Applies theme id 0, 1 or, for any other value, the dark theme, then inflates the layout,
	 * finds the views and colors them to match.
	 */
	private void initTheme() {
		// setTheme has to come before setContentView, because the layout is inflated with the
		// theme active at that moment.
		if (KonshineApplication.getThemeID() == 0) {
			setTheme(R.style.AppTheme);

		} else if (KonshineApplication.getThemeID() == 1) {
			setTheme(R.style.SkyBlueTheme);

		} else {
			setTheme(R.style.DarkTheme);
		}

		StatusBarUtil.setNoTitle(this);

		setContentView(R.layout.activity_ble_device_reg);

		TextView titleView = findViewById(R.id.TextTitle);
		titleView.setText(R.string.title_ble_dev_reg);

		imgReturn = findViewById(R.id.imgReturn);
		image_submit =findViewById(R.id.image_submit);
		image_dev_type =findViewById(R.id.image_dev_type);

		text_blename = findViewById(R.id.text_blename);
		text_bleaddr = findViewById(R.id.text_bleaddr);
		text_room = findViewById(R.id.text_room);
		text_dev_type_name = findViewById(R.id.text_dev_type_name);
		edit_blealias = findViewById(R.id.edit_blealias);
		image_room_select =findViewById(R.id.image_room_select);
		image_dev_type_select =findViewById(R.id.image_dev_type_select);

		TextView text_blename_label = findViewById(R.id.text_blename_label);
		TextView text_blealias_label = findViewById(R.id.text_blealias_lable);
		TextView text_addr_label = findViewById(R.id.text_addr_lable);
		TextView text_room_label = findViewById(R.id.text_room_lable);
		TextView text_type_label = findViewById(R.id.text_type_lable);

		// Every branch below assigns a filter, and it is applied to both picker icons at the end.
		PorterDuffColorFilter colorFilter = null;
		if (KonshineApplication.getThemeID() == 0) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Setting the status bar color is limited to API 21 and later.
				StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.colorPrimary));
			}

			((ViewGroup)(image_submit.getParent().getParent())).setBackgroundResource(R.color.pale);
			((ViewGroup)(image_submit.getParent())).setBackgroundResource(R.color.orange);
			((ViewGroup)(text_blename_label.getParent())).setBackgroundResource(R.color.colorAccent_1);
			((ViewGroup)(text_blealias_label.getParent())).setBackgroundResource(R.color.colorAccent_1);
			((ViewGroup)(text_addr_label.getParent())).setBackgroundResource(R.color.colorAccent_1);
			((ViewGroup)(text_room_label.getParent())).setBackgroundResource(R.color.colorAccent_1);
			((ViewGroup)(text_type_label.getParent())).setBackgroundResource(R.color.colorAccent_1);
			text_blename_label.setTextColor(getResources().getColor(R.color.gray ));
			text_blealias_label.setTextColor(getResources().getColor(R.color.gray ));
			text_addr_label.setTextColor(getResources().getColor(R.color.gray ));
			text_room_label.setTextColor(getResources().getColor(R.color.gray ));
			text_type_label.setTextColor(getResources().getColor(R.color.gray ));

			text_blename.setTextColor(getResources().getColor(android.R.color.black));
			edit_blealias.setTextColor(getResources().getColor(android.R.color.black));
			text_bleaddr.setTextColor(getResources().getColor(android.R.color.black));
			text_room.setTextColor(getResources().getColor(android.R.color.black));
			text_dev_type_name.setTextColor(getResources().getColor(android.R.color.black));
			colorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.gray),PorterDuff.Mode.SRC_IN);
			image_room_select.setBackgroundResource(R.drawable.button_style);
			image_dev_type_select.setBackgroundResource(R.drawable.button_style);
			image_dev_type.setBackgroundResource(R.color.colorAccent_1);

		} else if (KonshineApplication.getThemeID() == 1) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.colorPrimarySkyBlue));
			}
			((ViewGroup)(image_submit.getParent().getParent())).setBackgroundResource(R.color.pale);
			((ViewGroup)(image_submit.getParent())).setBackgroundResource(R.color.colorPrimarySkyBlue);
			((ViewGroup)(text_blename_label.getParent())).setBackgroundResource(R.color.colorAccent_1);
			((ViewGroup)(text_blealias_label.getParent())).setBackgroundResource(R.color.colorAccent_1);
			((ViewGroup)(text_addr_label.getParent())).setBackgroundResource(R.color.colorAccent_1);
			((ViewGroup)(text_room_label.getParent())).setBackgroundResource(R.color.colorAccent_1);
			((ViewGroup)(text_type_label.getParent())).setBackgroundResource(R.color.colorAccent_1);
			text_blename_label.setTextColor(getResources().getColor(R.color.gray ));
			text_blealias_label.setTextColor(getResources().getColor(R.color.gray ));
			text_addr_label.setTextColor(getResources().getColor(R.color.gray ));
			text_room_label.setTextColor(getResources().getColor(R.color.gray ));
			text_type_label.setTextColor(getResources().getColor(R.color.gray ));

			text_blename.setTextColor(getResources().getColor(android.R.color.black));
			edit_blealias.setTextColor(getResources().getColor(android.R.color.black));
			text_bleaddr.setTextColor(getResources().getColor(android.R.color.black));
			text_room.setTextColor(getResources().getColor(android.R.color.black));
			text_dev_type_name.setTextColor(getResources().getColor(android.R.color.black));
			colorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.gray),PorterDuff.Mode.SRC_IN);
			image_room_select.setBackgroundResource(R.drawable.sky_blue_button_style);
			image_dev_type_select.setBackgroundResource(R.drawable.sky_blue_button_style);
			image_dev_type.setBackgroundResource(R.color.colorAccent_1);

		} else {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.colorPrimaryDark));
			}
			((ViewGroup)(image_submit.getParent().getParent())).setBackgroundResource(R.color.color_Dark);
			((ViewGroup)(image_submit.getParent())).setBackgroundResource(R.color.colorPrimaryDark);
			((ViewGroup)(text_blename_label.getParent())).setBackgroundResource(R.color.colorDark);
			((ViewGroup)(text_blealias_label.getParent())).setBackgroundResource(R.color.colorDark);
			((ViewGroup)(text_addr_label.getParent())).setBackgroundResource(R.color.colorDark);
			((ViewGroup)(text_room_label.getParent())).setBackgroundResource(R.color.colorDark);
			((ViewGroup)(text_type_label.getParent())).setBackgroundResource(R.color.colorDark);
			text_blename_label.setTextColor(getResources().getColor(R.color.offline_color ));
			text_blealias_label.setTextColor(getResources().getColor(R.color.offline_color ));
			text_addr_label.setTextColor(getResources().getColor(R.color.offline_color ));
			text_room_label.setTextColor(getResources().getColor(R.color.offline_color ));
			text_type_label.setTextColor(getResources().getColor(R.color.offline_color ));
			text_blename.setTextColor(getResources().getColor(R.color.colorAccent_1));
			edit_blealias.setTextColor(getResources().getColor(R.color.colorAccent_1));
			text_bleaddr.setTextColor(getResources().getColor(R.color.colorAccent_1));
			text_room.setTextColor(getResources().getColor(R.color.colorAccent_1));
			text_dev_type_name.setTextColor(getResources().getColor(R.color.colorAccent_1));
			colorFilter =new PorterDuffColorFilter(getResources().getColor(R.color.pale),PorterDuff.Mode.SRC_IN);
			image_room_select.setBackgroundResource(R.drawable.dark_button_style);
			image_dev_type_select.setBackgroundResource(R.drawable.dark_button_style);
			image_dev_type.setBackgroundResource(R.color.colorDark);
		}
		// SRC_IN draws the branch's color over the icon's opaque pixels, tinting both picker
		// icons.
		image_room_select.setColorFilter(colorFilter);
		image_dev_type_select.setColorFilter(colorFilter);



	}
}
