/*
 * Shows a list of rooms as rows with a name, an optional device count, a forward or drag icon and
 * a remove button, and lets rows be reordered and removed. The caller's list is used directly:
 * swapData and remove change it in place, so the caller sees the new order and removals. Drag
 * reordering runs through swapStart, swapData and swapStop, which use hidePosition to draw one row
 * invisible until the drag ends. The edit and device-count flags are read on every getView call,
 * so changing them and refreshing redraws each row. Removals and row taps are reported through the
 * two listener interfaces.
 */
package com.ixreno.konshine.adapter;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.R;
import com.ixreno.konshine.room.Room;

import java.util.Collections;
import java.util.List;

public class RoomAdapter extends DragListAdapter {

	private boolean showEdit;
	private boolean hideDevCount = false;
	private Context context;
	private List<Room> roomList;
	private OnItemClickListener itemClickListener;
	private OnRemoveItemListener removeItemListener;
	/**
	 * Row index drawn INVISIBLE, so it keeps its space but shows nothing; INVALID_POSITION matches
	 * no row, so all rows show.
	 */
	private int hidePosition = AdapterView.INVALID_POSITION;

	public void setOnRemoveItemListener(OnRemoveItemListener removeItemListener) {
		this.removeItemListener = null;
		this.removeItemListener = removeItemListener;
	}

	/**
	 * Called after the room is gone from the list and the adapter has been notified; position is
	 * the index the room had before removal.
	 */
	public interface OnRemoveItemListener {
		public void onRemove(int position, Room room);
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public interface OnItemClickListener {
		public void onItemClick(int position);
	}

	public RoomAdapter(Context context, List<Room> roomList) {
		this.context = context;
		this.roomList = roomList;
	}

	@Override
	public int getCount() {
		return roomList != null ? roomList.size() : 0;
	}

	@Override
	public Room getItem(int position) {
		return roomList != null ? roomList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void swapStart() {
	}

	@Override
	public boolean swapData(int startPosition, int endPosition) {
		// Swaps the two rooms in the caller's list, then hides the row now at endPosition; e.g.
		// swapData(2, 4) exchanges rooms 2 and 4 and draws row 4 invisible. Always returns true.
		Collections.swap(roomList, startPosition, endPosition);
		hidePosition = endPosition;
		notifyDataSetChanged();
		return true;
	}

	@Override
	public void swapStop() {
		// Clears the hidden row and invalidates, so every row is rebuilt visible.
		hidePosition = AdapterView.INVALID_POSITION;
		notifyDataSetInvalidated();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.room_view, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Room room = roomList.get(position);

		// Visibility is set both ways because a recycled view may still carry INVISIBLE from the
		// position it showed before.
		if (hidePosition == position)
			convertView.setVisibility(View.INVISIBLE);
		else
			convertView.setVisibility(View.VISIBLE);

		viewHolder.text_room.setText(room.getRoomName());

		// A count of 3 shows "3" followed by the label string; a count of 0 or less hides the text
		// even when hideDevCount is false.
		if (room.getDeviceCount() > 0) {
			String devCount = String.valueOf(room.getDeviceCount());
			String label = context.getString(R.string.label_dev_count);
			viewHolder.text_devCount.setText(devCount + label);
			viewHolder.text_devCount.setVisibility(hideDevCount ? View.GONE : View.VISIBLE);
		} else {
			viewHolder.text_devCount.setVisibility(View.GONE);
		}

		viewHolder.img_remove.setImageResource(R.mipmap.minus);
		// The position is rebound on every call, so a recycled button reports the row it shows
		// now; both click listeners below read it from here.
		viewHolder.img_remove.setTag(position);

		// In edit mode the forward icon becomes a drag handle and the remove button becomes
		// tappable; a new listener is attached on each bind.
		if (showEdit) {
			viewHolder.forward.setImageResource(R.drawable.ic_split_vertical);
			viewHolder.img_remove.setVisibility(View.VISIBLE);
			viewHolder.img_remove.setFocusable(true);
			viewHolder.img_remove.setClickable(true);
			viewHolder.img_remove.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					int index = (int) view.getTag();
					remove(index);
				}
			});
		} else {
			viewHolder.forward.setImageResource(R.mipmap.forward);
			viewHolder.img_remove.setVisibility(View.GONE);
			viewHolder.img_remove.setFocusable(false);
			viewHolder.img_remove.setClickable(false);
		}

		// Attached to the name label's parent only while a listener is set; the lookup below needs
		// img_remove to sit inside that same view.
		if (itemClickListener != null) {
			((ViewGroup) viewHolder.text_room.getParent()).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// the row position is kept in the remove button's tag
					int index = (int) view.findViewById(R.id.img_remove).getTag();
					itemClickListener.onItemClick(index);
				}
			});
		}

		return convertView;
	}

	/**
	 * Takes the room before removing it, so the listener gets both the old index and the Room
	 * itself; the adapter is notified before the listener runs. An index outside the list throws
	 * from List.get.
	 */
	public void remove(int index) {
		Room room = roomList.get(index);
		roomList.remove(index);
		notifyDataSetChanged();

		if (removeItemListener != null) {
			removeItemListener.onRemove(index, room);
		}

	}

	public void showEdit(boolean showEdit) {
		showEdit(showEdit, true);
	}

	/**
	 * With refresh false only the flag is stored, so a caller can change several settings before
	 * one redraw.
	 */
	public void showEdit(boolean showEdit, boolean refresh) {
		this.showEdit = showEdit;
		if (refresh)
			notifyDataSetInvalidated();
	}

	public boolean isShowEdit() {
		return showEdit;
	}

	public void hideDeviceCount(boolean hideDevCount) {
		hideDeviceCount(hideDevCount, true);
	}

	public void hideDeviceCount(boolean hideDevCount, boolean refresh) {
		this.hideDevCount = hideDevCount;
		if (refresh)
			notifyDataSetInvalidated();
	}

	public boolean isHideDevCount() {
		return hideDevCount;
	}

	/**
	 * The theme id is read only when a holder is built, so a recycled row keeps the colors picked
	 * at its first inflation.
	 */
	class ViewHolder {
		TextView text_room;
		TextView text_devCount;
		ImageView forward;
		ImageView img_remove;

		ViewHolder(View convertView) {
			text_room = convertView.findViewById(R.id.text_room_name);
			text_devCount = convertView.findViewById(R.id.text_dev_count);
			forward = convertView.findViewById(R.id.img_forward);
			img_remove = convertView.findViewById(R.id.img_remove);

			// Only theme 0 gets the light background; any other id, 1 included, gets the dark one.
			convertView.setBackgroundResource(
					KonshineApplication.getThemeID() == 0 ? R.drawable.list_style : R.drawable.dark_list_style);

			ColorFilter colorFilter;
			// Themes 0 and 1 use the light tertiary text color and a grey tint; any other id gets
			// white text and the accent tint. SRC_IN recolors the forward icon while keeping its
			// shape.
			if (KonshineApplication.getThemeID() == 0 || KonshineApplication.getThemeID() == 1) {
				text_room.setTextColor(convertView.getContext().getResources().getColor(android.R.color.tertiary_text_light));
				text_devCount.setTextColor(convertView.getContext().getResources().getColor(android.R.color.tertiary_text_light));
				colorFilter = new PorterDuffColorFilter(convertView.getContext().getResources().getColor(R.color.gray),
						PorterDuff.Mode.SRC_IN);
			} else {
				text_room.setTextColor(convertView.getContext().getResources().getColor(android.R.color.white));
				text_devCount.setTextColor(convertView.getContext().getResources().getColor(android.R.color.white));
				colorFilter = new PorterDuffColorFilter(convertView.getContext().getResources().getColor(R.color.colorAccent_1),
						PorterDuff.Mode.SRC_IN);
			}
			forward.setColorFilter(colorFilter);

		}
	}
}
