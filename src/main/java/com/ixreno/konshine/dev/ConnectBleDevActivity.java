/*
 * Shows a small translucent panel that connects to one BLE device whose address comes from the
 * launching intent. onCreate applies the theme and layout, sizes the panel, then binds the
 * Bluetooth service and registers a receiver for GATT broadcasts. Once the service is bound and
 * initialized, a delayed handler message asks it to connect to that address. The receiver then
 * updates the status text and closes the screen: with result 105 when services are discovered, or
 * one second after a failure. mServiceConnectedState gates both the connect message and the
 * teardown.
 */
package com.ixreno.konshine.dev;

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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.BaseActivity;
import com.ixreno.konshine.R;
import com.ixreno.konshine.blemanager.BluetoothLeService;

/**
 * 整体连接蓝牙设备，开启服务并初始化蓝牙
 * */
public class ConnectBleDevActivity extends BaseActivity {

	private final static String TAG = "ConnectBleDevActivity";

	private TextView textState;
	private LinearLayout linearLayoutStroke;
	private BluetoothLeService mBluetoothLeService;
	String Addr;
	//标识Activity是否被初始化
	boolean initActivity;
	//服务绑定是否完成
	private boolean mServiceConnectedState = false;

	/**
	 * Status messages loaded from the connect_describe array and read by index: 1 for starting, 4
	 * for connected, 5 for services found, 7 for failure. Each use falls back to an English string
	 * when the array is too short.
	 */
	private String[] connectDescribe;
	private static final int MSG_CONNECT_DEV = 1000;

	/**
	 * Only MSG_CONNECT_DEV does anything, and only after binding finished with a live service, so
	 * a message handled after initialization failed or the service dropped is ignored. Every
	 * message is consumed by returning true.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MSG_CONNECT_DEV && mServiceConnectedState && mBluetoothLeService != null) {
				mBluetoothLeService.connect(Addr);
			}

			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initTheme must run first because it inflates the layout and assigns linearLayoutStroke,
		// which setMainView resizes.
		initTheme();
		setMainView();
		initActivity = true;
		bindService();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService();
	}
	
	/** 设置屏幕显示大小 */
	private void setMainView(){
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int deviceWidth = displayMetrics.widthPixels;
		int deviceHeight = displayMetrics.heightPixels;
		// Portrait 1080x1920 gives a 972x768 panel (1080*0.9, 1920/2.5); landscape swaps the
		// factors between the two axes.
		if (deviceHeight > deviceWidth) {
			setViewSize(linearLayoutStroke, (int)(deviceWidth * 0.9), (int)(deviceHeight / 2.5));
		} else {
			setViewSize(linearLayoutStroke, (int)(deviceWidth / 2.5), (int)(deviceHeight * 0.9));
		}

	}
	
	/** 设置View大小 
	 * @param width View的宽
	 * @param height View 的高*/
	private void setViewSize(View view, int width, int height){
		// Relies on the view already having layout params from inflation; otherwise params is
		// null.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = width;
		params.height = height;
		view.setLayoutParams(params);
	}

	/**
	 * 绑定蓝牙服务
	 */
	private void bindService() {
		bindService(new Intent(ConnectBleDevActivity.this, BluetoothLeService.class), mServiceConnection, BIND_AUTO_CREATE);
		// The receiver is registered together with the bind and is removed only in unbindService.
		registerReceiver(gattUpdateReceiver, makeGattUpdateIntentFilter());
	}
	
	/**
	 * 解除绑定服务
	 */
	private void unbindService() {
		try {
			// Both unbind and unregister are skipped unless onServiceConnected has run; any
			// exception here is logged, not thrown.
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
	 * 绑定服务
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			// On failure the reference is cleared and finish is requested, but the connect message
			// is still posted; the handler's null check then stops the connect call.
			if (!mBluetoothLeService.initialize()) {
				Log.e("BleDeviceScanActivity", "Unable to initialize Bluetooth");
				mBluetoothLeService = null;
				finish();
			}
			// The flag is set right after posting, well before the 100 ms delay ends, so the
			// handler sees it as true.
			handler.sendEmptyMessageDelayed(MSG_CONNECT_DEV, 100);
			mServiceConnectedState = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
		}
	};
	
	/**
	 * 根据蓝牙的各种状态执行相应操作
	 */
	private final BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.ixreno.konshine.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				Log.e(TAG, "蓝牙连接成功");
				textState.setText(connectDescribe != null && connectDescribe.length > 4 ? connectDescribe[4] :"Connected to remote device, start to find service, please wait......");
			} else if ("com.ixreno.konshine.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
				Log.e(TAG, "蓝牙连接断开");
			} else if ("com.ixreno.konshine.bluetooth.le.ACTION_GATT_FAILURE".equals(action)) {
				// The service is closed at once, and finish is delayed 1000 ms while the failure
				// text is on screen.
				mBluetoothLeService.close();

				textState.setText(connectDescribe != null && connectDescribe.length > 7 ? connectDescribe[7] :"Failed to connect to remote device!");
				Log.e(TAG, "蓝牙连接失败");
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						finish();
					}
				}, 1000);
			} else if ("com.ixreno.konshine.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				Log.e(TAG, "找到BLE服务");

				textState.setText(connectDescribe != null && connectDescribe.length > 5 ? connectDescribe[5] :"The Bluetooth service of the remote device has been found. It is allowed to start the data receiving and sending processing!");
				// Result 105 is set only on this path; the failure and disconnect paths leave the
				// result untouched.
				ConnectBleDevActivity.this.setResult(105);
				finish();
			}
		}
	};
	
	private void initTheme(){
		// Theme ID 0, 1 or any other value selects one of three themes; the same mapping picks the
		// panel background below.
		if (KonshineApplication.getThemeID() == 0) {
			this.setTheme(R.style.TransparentTheme);
		} else if (KonshineApplication.getThemeID() == 1) {
			this.setTheme(R.style.SkyBlueTransparentTheme);
		} else {
			this.setTheme(R.style.DarkTransparentTheme);
		}
		setStatusBar();
		setContentView(R.layout.activity_connect_ble_dev);
		linearLayoutStroke = findViewById(R.id.LinearLayoutStroke);
		if (KonshineApplication.getThemeID() == 0) {
			linearLayoutStroke.setBackgroundResource(R.drawable.rectangle_translucent_fill);
		} else if (KonshineApplication.getThemeID() == 1) {
			linearLayoutStroke.setBackgroundResource(R.drawable.sky_blue_rectangle_translucent_fill);
		} else {
			linearLayoutStroke.setBackgroundResource(R.drawable.dark_rectangle_translucent_fill);
		}
		textState = findViewById(R.id.textState);
		connectDescribe = getResources().getStringArray(R.array.connect_describe);

		/**获取起初绑定的设备Device的地址*/
		Addr = getIntent().getExtras().getString("addr");
		boolean black = getIntent().getBooleanExtra("black", false);
		if (black){
			// With the "black" extra, theme 0 uses gray text and other themes use colorAccent_1,
			// the same color used without the extra.
			textState.setTextColor(getResources().getColor(KonshineApplication.getThemeID() ==0 ? R.color.gray : R.color.colorAccent_1));
		}else{
			textState.setTextColor(getResources().getColor(R.color.colorAccent_1));
		}
		if (Addr != null){
			textState.setText(connectDescribe != null && connectDescribe.length > 1 ? connectDescribe[1] :"Start connecting to the specified device......");
		}

	}

	/**
	 * 过滤蓝牙状态
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		// These four actions are exactly the ones onReceive compares against.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ixreno.konshine.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.ixreno.konshine.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.ixreno.konshine.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.ixreno.konshine.bluetooth.le.ACTION_GATT_FAILURE");
		return intentFilter;
	}

}
