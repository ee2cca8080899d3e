/*
 * Lists BLE devices found in a scan, one ble_scan_dev_view row each, showing an icon, a
 * signal-strength image, the name and the address. Rows reuse a ViewHolder kept in the row's tag.
 * The holder applies theme styling once and resolves the device icon from a media-store thumbnail,
 * a file path or a per-type default. getImgResId sorts the RSSI into six signal images.
 * isRepeatAddr lets callers check, ignoring case, whether an address is already listed. A null
 * device list makes the adapter empty.
 */
package com.ixreno.konshine.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.R;
import com.ixreno.konshine.dev.BleDevice;

import java.util.ArrayList;

/**
 * 蓝牙扫描设备的适配器
 */
public class BleScanDeviceAdapter extends BaseAdapter {
    private Context context;//当前活动
    private ArrayList<BleDevice> devicesList;//设备列表

    /**
     * 构造方法
     *
     * @param context
     */

    public BleScanDeviceAdapter(Context context) {
        // Starts with no list, so getCount reports 0 and getItem returns null.
        this(context,null);
    }

    /**
     * 构造方法
     *
     * @param context
     * @param devicesList 设备列表
     */
    public BleScanDeviceAdapter(Context context, ArrayList<BleDevice> devicesList) {
        this.context = context;
        // The ArrayList is held by reference, so devices added to it by the caller show up on the
        // next refresh.
        this.devicesList = devicesList;
    }

    @Override
    public int getCount() {
        return devicesList != null ? devicesList.size() : 0;
    }

    @Override
    public BleDevice getItem(int position) {
        return devicesList != null ? devicesList.get(position) : null;
    }

    /**
     * Scans the whole list linearly and compares upper-cased copies, so "aa:bb" matches "AA:BB".
     * The list, each stored address and testAddr must all be non-null, because size() and
     * toUpperCase are called without checks.
     */
    public boolean isRepeatAddr(String testAddr){
        for(int i=0;i<devicesList.size();i++){
            if((devicesList.get(i).getAddr()).toUpperCase().equals(testAddr.toUpperCase())){
                return true;
            }
        }
        return false;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.ble_scan_dev_view, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getView reads the list directly, so it expects a non-null list holding this position.
        BleDevice device = devicesList.get(position);
        // The icon is resolved again on every bind, so a recycled row always shows the current
        // device's icon.
        holder.setDevIcon(device.getIconId(),device.getDevType(),device.getIconPath());
        holder.image_rssi.setImageResource(getImgResId(device.getRssi()));
        holder.text_devName.setText(device.getDevName());
        holder.text_devAddr.setText(device.getAddr());
        return convertView;
    }

    /**
     * 根据rssi强度，获取信号强度图片资源ID
     * @param rssi
     * @return
     */
    private int getImgResId(short rssi){
        // Buckets RSSI in 14 dB steps. At -64 or above the row shows stat_5_1, from -78 up to -64
        // stat_4_1, and so on down to -120. Anything below -120 shows stat_0_1. For example, -80
        // fails the -78 test but passes -92, so it gives stat_3_1.
        int iResId;
        if(rssi>=-64){
            iResId = R.mipmap.stat_5_1 ;
        }else if(rssi< -64 && rssi>= -78){
            iResId = R.mipmap.stat_4_1 ;
        }else if(rssi< -78 && rssi>= -92){
            iResId = R.mipmap.stat_3_1 ;
        }else if(rssi< -92 && rssi>= -106){
            iResId = R.mipmap.stat_2_1 ;
        }else if(rssi< -106 && rssi>= -120){
            iResId = R.mipmap.stat_1_1 ;
        }else{
            iResId = R.mipmap.stat_0_1 ;
        }
        return iResId;
    }

    /**
     * 定义ViewHolder类，更加方便的调用各个子项组件
     */
    class ViewHolder {
        ImageView devImage;
        ImageView image_rssi;
        TextView text_devName;
        TextView text_devAddr;

        /**
         * Styling is applied once, per inflated row. Any theme id other than 0 or 1 uses the dark
         * rounded border, colorAccent_1 for the name and offline_color for the address.
         */
        ViewHolder(View view) {
            devImage = view.findViewById(R.id.img_ble_scan_dev);
            image_rssi = view.findViewById(R.id.image_rssi);
            text_devName = view.findViewById(R.id.text_dev_name);
            text_devAddr = view.findViewById(R.id.text_dev_addr_1);
            if (KonshineApplication.getThemeID() == 0) {
                view.setBackgroundResource(R.drawable.rounded_border_style);
                text_devName.setTextColor(view.getResources().getColor(android.R.color.black));
                text_devAddr.setTextColor(view.getResources().getColor(R.color.gray));
            } else if (KonshineApplication.getThemeID() == 1) {
                view.setBackgroundResource(R.drawable.sky_blue_rounded_border_style);
                text_devName.setTextColor(view.getResources().getColor(android.R.color.black));
                text_devAddr.setTextColor(view.getResources().getColor(R.color.gray));
            } else {
                view.setBackgroundResource(R.drawable.dark_rounded_border_style);
                text_devName.setTextColor(view.getResources().getColor(R.color.colorAccent_1));
                text_devAddr.setTextColor(view.getResources().getColor(R.color.offline_color));
            }
        }

        /**
         * 对设备设置图标
         *
         * @param iconId    图标id
         * @param devType   设备类型
         * @param iconPath  图标路径
         */
        public void setDevIcon(long iconId,int devType,String iconPath) {
            // A positive iconId is looked up as a micro thumbnail through the outer adapter's
            // content resolver. Otherwise a non-empty path is decoded from file. Either lookup can
            // yield null, which then falls through to the per-type default.
            Bitmap mbitmap = null;
            //当图标Id有效时，获取缩略图
            if (iconId > 0) {
                mbitmap = MediaStore.Images.Thumbnails.getThumbnail(
                        context.getContentResolver(), iconId,
                        MediaStore.Images.Thumbnails.MICRO_KIND,
                        null);
            //当图标id无效时，从图标路径获取图片
            } else if (null != iconPath && iconPath.length() > 0) {
                mbitmap = BitmapFactory.decodeFile(iconPath);
            }

            // A null bitmap means neither source produced an image.
            if (mbitmap != null) {//当图片有效时，设置其图片
                devImage.setImageBitmap(mbitmap);
            }else{//图片无效时，设置图片为默认图片
                // These are the same type ids and icons used by BleDevTypeAdapter. For example,
                // devType 2 shows voice_ceiling_lamp_002; unknown types show empty_1.
                if(devType== 0){
                    devImage.setImageResource(R.mipmap.voice_ceiling_lamp_000);
                }else if(devType== 1){
                    devImage.setImageResource(R.mipmap.voice_ceiling_lamp_001);
                }else if(devType== 2){
                    devImage.setImageResource(R.mipmap.voice_ceiling_lamp_002);
                }else if(devType== 100){
                    devImage.setImageResource(R.mipmap.voice_ceiling_lamp_100);
                }else if(devType== 101){
                    devImage.setImageResource(R.mipmap.voice_ceiling_lamp_101);
                }else{
                    devImage.setImageResource(R.mipmap.empty_1);
                }

            }
        }
    }
}
