/*
 * Lists Bluetooth LE devices and lets the user pick several of them. getView binds the icon,
 * online label, alias, address and signal icon; in check mode it swaps the online label and signal
 * icon for a checkbox. checkedCount mirrors how many devices have isSelect set, and the
 * constructors, checkbox clicks, addItem, remove, removeSelect, setDevicesList and setSelectAll
 * keep it in step. Row and checkbox clicks find their device through the position stored in the
 * checkbox tag, and the OnSelectListener reports each checkbox change.
 */
package com.ixreno.konshine.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.R;
import com.ixreno.konshine.dev.BleDevice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RegDeviceAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
    private Context context;
    private List<BleDevice> devicesList;
    private boolean enableCheck = false;
    /**
     * Recounted from isSelect in the constructor and in setDevicesList, and set outright by
     * removeSelect and setSelectAll. Elsewhere it moves by one and is kept from going below zero.
     */
    private int checkedCount = 0;

    public RegDeviceAdapter(Context context) {
        this(context, null);
    }

    public RegDeviceAdapter(Context context, List<BleDevice> devicesList) {
        this.context = context;
        this.devicesList = devicesList;
        // A null list is allowed: it leaves the count at zero, and getCount then reports 0.
        if (this.devicesList != null) {
            for (int i = 0; i < devicesList.size(); i++) {
                if (devicesList.get(i).isSelect())
                    checkedCount++;
            }
        }
    }

    public interface OnSelectListener{
        void onSelect(boolean isChecked);
    }
    private OnSelectListener selectListener;

    @Override
    public int getCount() {
        return devicesList == null ? 0 : devicesList.size();
    }

    @Override
    public BleDevice getItem(int i) {
        return devicesList == null ? null : devicesList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = View.inflate(context, R.layout.register_dev_view, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder) view.getTag();

        // Reads the list directly. getCount returns 0 for a null list, so no row is requested in
        // that case.
        BleDevice devItem = devicesList.get(i);
        viewHolder.setDevIcon(devItem.getIconId(),devItem.getDevType(),devItem.getIconPath());

        viewHolder.text_online.setSelected(devItem.isOnline());
        viewHolder.text_online.setText(devItem.isOnline() ? R.string.label_online : R.string.label_offline);

        viewHolder.text_devName.setText(devItem.getAlias());
        viewHolder.text_devAddr.setText(devItem.getAddr());

        viewHolder.image_rssi.setImageResource(getImgResId(devItem.getRssi(),devItem.isOnline()));

        // The tag is set even while the checkbox is hidden, because row clicks and long clicks
        // read the position from it.
        viewHolder.check_item.setTag(i);
        viewHolder.check_item.setChecked(devItem.isSelect());
        // Check mode hides the online label and signal icon, and the checkbox click listener is
        // attached only in this mode.
        if (enableCheck) {
            viewHolder.check_item.setVisibility(View.VISIBLE);
            viewHolder.text_online.setVisibility(View.GONE);
            viewHolder.image_rssi.setVisibility(View.GONE);

            viewHolder.check_item.setOnClickListener(this);
        }
        else {
            viewHolder.check_item.setVisibility(View.GONE);
            viewHolder.text_online.setVisibility(View.VISIBLE);
            viewHolder.image_rssi.setVisibility(View.VISIBLE);
        }
        // Row taps and long presses are caught on the root view and forwarded to clickListener and
        // longClickListener.
        viewHolder.rootView.setOnClickListener(this);
        viewHolder.rootView.setOnLongClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {

        if (v.getId()==R.id.check_item){
            // The CheckBox has already toggled when onClick runs, so isChecked is the new state,
            // and it is copied to the device.
            boolean isChecked = ((CheckBox)v).isChecked();
            devicesList.get((int)v.getTag()).setSelect(isChecked);
            if (isChecked)
                checkedCount++;
            else if (checkedCount > 0)
                checkedCount--;
            // The select listener gets only the new checked state, not the position;
            // getCheckedCount gives the running total.
            if (selectListener != null)
                selectListener.onSelect(isChecked);
        }
        else if (v.getId() == R.id.linear_root && clickListener != null){
            // The position comes from the checkbox tag inside the row, and the row's parent is
            // cast to the AdapterView. The position is also passed as the id, as getItemId returns
            // it.
            View itemView = v.findViewById(R.id.check_item);
            if (itemView != null){
                int position = (int) itemView.getTag();
                clickListener.onItemClick((AdapterView) v.getParent(),v,position,position);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.linear_root && longClickListener != null){
            View itemView = v.findViewById(R.id.check_item);
            if (itemView != null){
                int position = (int) itemView.getTag();
                // The long-click listener's result decides whether the long press is consumed.
                // Without a listener the method returns false, so normal handling continues.
                return longClickListener.onItemLongClick((AdapterView) v.getParent(),v,position,position);
            }
        }
        return false;
    }

    public void addItem(BleDevice bleDevice){
        if (devicesList == null)
            devicesList = new ArrayList<>();
        devicesList.add(bleDevice);
        // A device added already marked selected counts toward checkedCount.
        if (bleDevice.isSelect())
            checkedCount++;
        notifyDataSetChanged();
    }

    public void remove(int position){
        // A null list and out-of-range positions are ignored. A removed selected device lowers the
        // count first.
        if (devicesList != null && position >= 0 && position < devicesList.size()) {
            if (devicesList.get(position).isSelect() && checkedCount > 0)
                checkedCount--;
            devicesList.remove(position);
            notifyDataSetChanged();
        }
    }

    public void removeSelect(){
        // Needs a non-null list. Removing through the iterator allows deletion during the walk,
        // and since every selected device goes, the count becomes zero.
        if (devicesList.size() > 0) {
            Iterator<BleDevice> iterator = devicesList.iterator();
            while (iterator.hasNext()) {
                BleDevice device = iterator.next();
                if (device.isSelect())
                    iterator.remove();
            }
            checkedCount = 0;
            notifyDataSetChanged();
        }
    }

    public List<BleDevice> getSelectDevList(){
        List<BleDevice> list = null;
        // Returns null when the list is empty. With devices present but none selected, it returns
        // an empty list.
        if (devicesList.size() > 0) {
            list = new ArrayList<>();
            for (int i = 0; i < devicesList.size(); i++) {
                if (devicesList.get(i).isSelect()) {
                    list.add(devicesList.get(i));
                }
            }
        }
        return list;
    }

    public void setEnableCheck(boolean enable){
        this.enableCheck = enable;
        notifyDataSetChanged();
    }

    public boolean isEnableCheck(){
        return enableCheck;
    }

    public void setDevicesList(List<BleDevice> devicesList){
        // Recounts selections from the new list, or leaves zero for a null one.
        checkedCount = 0;
        this.devicesList = devicesList;
        if (this.devicesList != null) {
            for (int i = 0; i < devicesList.size(); i++) {
                if (devicesList.get(i).isSelect())
                    checkedCount++;
            }
        }
    }

    public void setSelectAll(boolean selAll){
        for (int i = 0; i < devicesList.size(); i++) {
            devicesList.get(i).setSelect(selAll);
        }
        // For example, seven devices with selAll true give checkedCount 7; false gives 0.
        if (selAll)
            checkedCount = devicesList.size();
        else
            checkedCount = 0;
        notifyDataSetChanged();
    }

    public int getCheckedCount(){
        return checkedCount;
    }

    public void setOnSelectListener(OnSelectListener selectListener){
        this.selectListener = selectListener;
    }

    private AdapterView.OnItemClickListener clickListener;
    public void setOnItemClickListener(AdapterView.OnItemClickListener clickListener){
        this.clickListener = clickListener;
    }

    private AdapterView.OnItemLongClickListener longClickListener;
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener longClickListener){
        this.longClickListener = longClickListener;
    }

    class ViewHolder{
        View rootView;
        ImageView devImage;
        TextView text_online;
        TextView text_devName;
        TextView text_devAddr;
        ImageView image_rssi;
        CheckBox check_item;

        ViewHolder(View view){
            rootView = view;
            devImage = view.findViewById(R.id.img_dev);
            text_online = view.findViewById(R.id.text_online);
            text_devName = view.findViewById(R.id.text_dev_alias_name);
            text_devAddr = view.findViewById(R.id.text_devAddr);
            image_rssi = view.findViewById(R.id.image_rssi);
            check_item = view.findViewById(R.id.check_item);
            // Themes 0 and 1 differ only in the row background. Any other theme id gets the dark
            // background with accent and pale text colours.
            switch (KonshineApplication.getThemeID()){
                case 0:
                    rootView.setBackgroundResource(R.drawable.rounded_border_style);
                    text_devName.setTextColor(view.getContext().getResources().getColor(android.R.color.black));
                    text_devAddr.setTextColor(view.getContext().getResources().getColor(R.color.gray));
                    break;
                case 1:
                    rootView.setBackgroundResource(R.drawable.sky_blue_rounded_border_style);
                    text_devName.setTextColor(view.getContext().getResources().getColor(android.R.color.black));
                    text_devAddr.setTextColor(view.getContext().getResources().getColor(R.color.gray));
                    break;
                default:
                    rootView.setBackgroundResource(R.drawable.dark_rounded_border_style);
                    text_devName.setTextColor(view.getContext().getResources().getColor(R.color.colorAccent_1));
                    text_devAddr.setTextColor(view.getContext().getResources().getColor(R.color.pale_1));
            }
        }

        public void setDevIcon(long iconId,int devType,String iconPath){
            Bitmap bitmap = null;
            // A positive iconId loads the MediaStore micro thumbnail; otherwise a non-empty
            // iconPath is decoded as a file. If neither yields a bitmap, a built-in picture is
            // chosen by devType, with the placeholder for types not listed.
            if (iconId > 0) {
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), iconId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
            }
            else if (iconPath != null && iconPath.length() > 0){
                bitmap = BitmapFactory.decodeFile(iconPath);
            }
            if (bitmap != null) {
                devImage.setImageBitmap(bitmap);
            } else {
                switch (devType){
                    case 0:
                        devImage.setImageResource(R.mipmap.voice_ceiling_lamp_000);
                        break;
                    case 1:
                        devImage.setImageResource(R.mipmap.voice_ceiling_lamp_001);
                        break;
                    case 2:
                        devImage.setImageResource(R.mipmap.voice_ceiling_lamp_002);
                        break;
                    case 100:
                        devImage.setImageResource(R.mipmap.voice_ceiling_lamp_100);
                        break;
                    case 101:
                        devImage.setImageResource(R.mipmap.voice_ceiling_lamp_101);
                        break;
                    default:
                        devImage.setImageResource(R.mipmap.empty_1);
                }
            }
        }
    }

    /**
     * Maps RSSI to six levels in 14-unit steps. -64 and above gives level 5, each step down one
     * level, down to level 1 at -120, and lower values level 0; offline devices always get level
     * 0. For example, -80 fails the -78 test but passes -92, giving stat_3_1.
     */
    private int getImgResId(short rssi,boolean isOnline){
        if (isOnline) {
            if (rssi >= -64) {
                return R.mipmap.stat_5_1;
            } else if (rssi < -64 && rssi >= -78) {
                return R.mipmap.stat_4_1;
            } else if (rssi < -78 && rssi >= -92) {
                return R.mipmap.stat_3_1;
            } else if (rssi < -92 && rssi >= -106) {
                return R.mipmap.stat_2_1;
            } else if (rssi < -106 && rssi >= -120) {
                return R.mipmap.stat_1_1;
            } else {
                return R.mipmap.stat_0_1;
            }
        }
        else {
            return R.mipmap.stat_0_1;
        }
    }
}
