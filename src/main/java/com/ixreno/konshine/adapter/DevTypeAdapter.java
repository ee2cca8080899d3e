/*
 * Shows DeviceType objects as dev_type_view cells, each with an image, a name and a transmission
 * label. When a cell is first inflated, the ViewHolder sizes its image from the display size. On
 * each bind, getView copies the type id into the holder, where getTypeId can read it back. The
 * image comes from the type's image string parsed as a Uri, or a placeholder when that string is
 * null or empty.
 */
package com.ixreno.konshine.adapter;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixreno.konshine.R;
import com.ixreno.konshine.devicetype.DeviceType;
import com.ixreno.konshine.util.BasicsUtil;

import java.util.List;

/**
 * 设备类型列表适配器
 * 设备类型页面每项的适配器
 */
public class DevTypeAdapter extends BaseAdapter {
    private Context context;//当前活动
    private List<DeviceType> deviceTypeList;//设备类型列表

    /**
     * 构造方法
     *
     * @param context
     * @param devices 设备类型列表
     */

    public DevTypeAdapter(Context context, List<DeviceType> devices) {
        // The device type list is kept by reference, not copied.
        this.context = context;
        this.deviceTypeList = devices;
    }

    @Override
    public int getCount() {
        return deviceTypeList != null ? deviceTypeList.size() : 0;
    }

    @Override
    public DeviceType getItem(int position) {
        // A null list gives null here and zero from getCount.
        return deviceTypeList != null ? deviceTypeList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DevTypeAdapter.ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.dev_type_view, null);
            holder = new DevTypeAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DevTypeAdapter.ViewHolder) convertView.getTag();
        }
        DeviceType deviceType = deviceTypeList.get(position);
        // Only a non-empty string is parsed as a Uri. Otherwise the placeholder is set, so a
        // recycled cell does not keep the previous image.
        if(deviceType.getTypeImige() != null && deviceType.getTypeImige().length() > 0){
            holder.image_type.setImageURI(Uri.parse(deviceType.getTypeImige()));
        }
        else holder.image_type.setImageResource(R.mipmap.empty_1);
        holder.text_devtype_name.setText(deviceType.getTypeName());
        // The id is overwritten on every bind, so a recycled holder always carries the id of the
        // type now shown.
        holder.setTypeId(deviceType.getTypeId());
        //根据不同的数据传输方式显示不同的文字标识
        if(deviceType.getTransmission() ==0){//蓝牙
            holder.text_transmission_mode.setText("(蓝牙)");
            holder.text_transmission_mode.setVisibility(View.VISIBLE);
        }else if(deviceType.getTransmission() ==1){//WiFi
            holder.text_transmission_mode.setText("(Wifi)");
            holder.text_transmission_mode.setVisibility(View.VISIBLE);
        }else{
            holder.text_transmission_mode.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * 定义ViewHolder类，更加方便的调用各个子项组件
     */
    class ViewHolder {
        ImageView image_type;
        TextView text_devtype_name;
        TextView text_transmission_mode;
        /**
         * Holds the type id bound last, read back through getTypeId.
         */
        int typeId;

        public ViewHolder(View view) {
            image_type = view.findViewById(R.id.image);
            text_devtype_name = view.findViewById(R.id.text_devtype_name);
            text_transmission_mode = view.findViewById(R.id.text_transmission_mode);
            setImageTypeSize(image_type);
        }

        public void setTypeId(int id) {
            this.typeId = id;
        }

        public int getTypeId() {
            return typeId;
        }

        /**
         * 设置图片大小
         *
         * @param view 图片组件
         */
        private void setImageTypeSize(View view) {
            // The side length is (display x minus 50dp in pixels) / 3 / 2, using integer division.
            // For example, with an x of 1080 and 50dp at 150 px, (1080 − 150) / 3 / 2 = 155 px.
            // The cast needs a LinearLayout parent, and width equals height, so the image is
            // square.
            Point devTypePoint = BasicsUtil.getDisplaySize(view.getContext());
            int spacing = BasicsUtil.dp2px(view.getContext(), 50);
            int imageTypeSize = (devTypePoint.x - spacing) / 3 / 2;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.width = params.height = imageTypeSize;
            view.setLayoutParams(params);
        }
    }
}
