/*
 * Lists BLE devices as rows with an icon, alias, address and one plus or minus button. The
 * constructor flag picks which icon every row's button shows. The adapter never changes the device
 * list itself: each button tap is passed with its row position to the registered listener, and any
 * change to the list is left to that caller. Each row's icon comes from a stored thumbnail, an
 * image file or a built-in image for the device type, in that order.
 */
package com.ixreno.konshine.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore.Images;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.R;
import com.ixreno.konshine.dev.BleDevice;

import java.util.List;

public class RoomDevAdapter extends BaseAdapter {

	private Context context;
	/**
	 * May be null; taps are then ignored.
	 */
	private OnItemButtonClickListener buttonClickListener;

	public void setOnItemButtonClickListener(OnItemButtonClickListener buttonClickListener) {
		this.buttonClickListener = buttonClickListener;
	}

	public interface OnItemButtonClickListener {
		public void onButtonClick(View view, int position);
	}

	private List<BleDevice> bleDeviceList;
	/**
	 * True shows a plus button on every row, false a minus button.
	 */
	private boolean notRoomDev;

	public RoomDevAdapter(Context context, List<BleDevice> bleDeviceList, boolean notRoomDev) {
		this.context = context;
		this.bleDeviceList = bleDeviceList;
		this.notRoomDev = notRoomDev;
	}

	@Override
	public int getCount() {
		return bleDeviceList != null ? bleDeviceList.size() : 0;
	}

	@Override
	public BleDevice getItem(int position) {
		return bleDeviceList != null ? bleDeviceList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.room_devlist, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		BleDevice bleDevice = bleDeviceList.get(position);

		viewHolder.textDevName.setText(bleDevice.getAlias());
		viewHolder.textDevAddr.setText(bleDevice.getAddr());
		viewHolder.setDevIcon(bleDevice.getIconId(), bleDevice.getDevType(), bleDevice.getIconPath());
		viewHolder.img_add_or_minus.setImageResource(notRoomDev ? R.mipmap.plus : R.mipmap.minus);
		// The tag holds the current position, so a recycled button reports the row it shows now.
		viewHolder.img_add_or_minus.setTag(position);
		// The listener field is checked at tap time, so a listener set after binding still gets
		// the clicks.
		viewHolder.img_add_or_minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (buttonClickListener != null) {
					buttonClickListener.onButtonClick(view, (int) view.getTag());
				}
			}
		});
		return convertView;
	}

	/**
	 * Inner class so setDevIcon can reach the adapter's context for the content resolver.
	 */
	class ViewHolder {

		private ImageView img_add_or_minus;
		private ImageView img_dev;
		private TextView textDevName;
		private TextView textDevAddr;

		ViewHolder(View convertView) {
			img_dev = convertView.findViewById(R.id.img_dev);
			img_add_or_minus = convertView.findViewById(R.id.img_add_or_minus);
			textDevName = convertView.findViewById(R.id.textDevName);
			textDevAddr = convertView.findViewById(R.id.textDevAddr);

			// The theme id is read only when a holder is built; themes 0 and 1 get black names
			// with grey addresses, other ids white names with the offline color.
			if (KonshineApplication.getThemeID() == 0 || KonshineApplication.getThemeID() == 1) {
				textDevName.setTextColor(convertView.getResources().getColor(android.R.color.black));
				textDevAddr.setTextColor(convertView.getResources().getColor(R.color.gray));
			} else {
				textDevName.setTextColor(convertView.getResources().getColor(android.R.color.white));
				textDevAddr.setTextColor(convertView.getResources().getColor(R.color.offline_color));
			}
		}

		/**
		 * Picks the icon in order: a MediaStore micro thumbnail when iconId is positive, else a
		 * bitmap decoded from a non-empty iconPath, and when that gives no bitmap, a built-in
		 * image chosen by devType. For example iconId 0, an empty path and devType 2 give
		 * voice_ceiling_lamp_002; an unlisted type such as 5 gives empty_1.
		 */
		public void setDevIcon(long iconId, int devType, String iconPath) {
			Bitmap iconBitmap = null;
			// Only one source is tried: a positive iconId skips iconPath even when its thumbnail
			// lookup returns null.
			if (iconId > 0) {
				iconBitmap = Images.Thumbnails.getThumbnail(context.getContentResolver(), iconId, Images.Thumbnails.MICRO_KIND, null);
			} else if (iconPath != null && iconPath.length() > 0) {
				// decodeFile returns null when the file can't be read or decoded, which falls
				// through to the type image.
				iconBitmap = BitmapFactory.decodeFile(iconPath);
			}
			if (iconBitmap != null) {
				img_dev.setImageBitmap(iconBitmap);
			} else if (devType == 0) {
				img_dev.setImageResource(R.mipmap.voice_ceiling_lamp_000);
			} else if (devType == 1) {
				img_dev.setImageResource(R.mipmap.voice_ceiling_lamp_001);
			} else if (devType == 2) {
				img_dev.setImageResource(R.mipmap.voice_ceiling_lamp_002);
			} else if (devType == 100) {
				img_dev.setImageResource(R.mipmap.voice_ceiling_lamp_100);
			} else if (devType == 101) {
				img_dev.setImageResource(R.mipmap.voice_ceiling_lamp_101);
			} else {
				img_dev.setImageResource(R.mipmap.empty_1);
			}
		}

	}

}
