/*
 * Maps a list of integer device-type ids to rows, each showing a fixed icon, a name string
 * resource and a model label. Rows are inflated from ble_type_view and reused through a ViewHolder
 * kept in the row's tag. The holder styles the row for the current theme once, at creation. On
 * each bind, getView also stores the row position as the tag of the name text's parent layout. Ids
 * other than 0, 1, 2, 100 and 101 show a placeholder icon, an unknown-device name and an empty
 * model label.
 */
package com.ixreno.konshine.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.R;

import java.util.List;

/**
 * 设备类型列表适配器
 */
public class BleDevTypeAdapter extends BaseAdapter {
    private Context context;//当前活动
    private List<Integer> devTypeIdList;//设备类型id列表

    /**
     * 构造方法
     *
     * @param context
     * @param devTypeId 设备类型id列表
     */

    public BleDevTypeAdapter(Context context, List<Integer> devTypeId) {
        // The id list is kept by reference, so edits to it change the rows the adapter reports.
        this.context = context;
        this.devTypeIdList = devTypeId;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return devTypeIdList != null ? devTypeIdList.size() : 0;
    }

    @Override
    public Integer getItem(int position) {
        // When the list is null this returns 0, which is the same value as the first known type
        // id.
        return devTypeIdList != null ? devTypeIdList.get(position) : 0;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // New rows get a holder and their theme styling. Recycled rows reuse the holder from their
        // tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.ble_type_view, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ((ViewGroup)holder.textTypeName.getParent()).setTag(position);

        // Comparing the boxed Integer with an int literal unboxes it, so the test is by value; a
        // null element would throw. Every branch sets the icon, name and model, so a recycled row
        // never shows its old values. For example, id 100 shows voice_ceiling_lamp_100 with the
        // ble_dev_name_100 string.
        if(devTypeIdList.get(position)== 0){
            holder.imgType.setImageResource(R.mipmap.voice_ceiling_lamp_000);
            holder.textTypeName.setText(R.string.ble_dev_name_0);
            holder.textTypeModel.setText("KS-AI-CN-TK-XXW");

        }else if(devTypeIdList.get(position)== 1){
            holder.imgType.setImageResource(R.mipmap.voice_ceiling_lamp_001);
            holder.textTypeName.setText(R.string.ble_dev_name_1);
            holder.textTypeModel.setText("KS-AI-CLN-XXW");

        }else if(devTypeIdList.get(position)== 2){
            holder.imgType.setImageResource(R.mipmap.voice_ceiling_lamp_002);
            holder.textTypeName.setText(R.string.ble_dev_name_2);
            holder.textTypeModel.setText("KS-AI-CN-SE-XXW");

        }else if(devTypeIdList.get(position)== 100){
            holder.imgType.setImageResource(R.mipmap.voice_ceiling_lamp_100);
            holder.textTypeName.setText(R.string.ble_dev_name_100);
            holder.textTypeModel.setText("KS-AI-CLS-XXW-VER-1");

        }else if(devTypeIdList.get(position)== 101){
            holder.imgType.setImageResource(R.mipmap.voice_ceiling_lamp_101);
            holder.textTypeName.setText(R.string.ble_dev_name_101);
            holder.textTypeModel.setText("KS-AI-CLS-XXW-VER-2");
        }else{
            holder.imgType.setImageResource(R.mipmap.empty_1);
            holder.textTypeName.setText(R.string.ble_dev_name_unknown);
            // The model is cleared so that a recycled row does not keep the previous device's
            // model.
            holder.textTypeModel.setText("");
        }

        return convertView;
    }

    /**
     * 定义ViewHolder类，更加方便的调用各个子项组件
     */
    class ViewHolder {
        ImageView imgType;
        /**
         * This image is only tinted by the holder; getView does not change it.
         */
        ImageView imgTypeforward;
        TextView textTypeName;
        TextView textTypeModel;


        /**
         * The theme is applied once, per inflated row. Ids 0 and 1 share text colours and differ
         * only in background. Any other id uses the dark background, colorAccent_1 for the name
         * and pale_1 for the model.
         */
        ViewHolder(View view) {
            textTypeName = view.findViewById(R.id.textTypeName);
            textTypeModel = view.findViewById(R.id.textTypeModel);
            imgType = view.findViewById(R.id.imgType);
            imgTypeforward = view.findViewById(R.id.imgTypeforward);

            PorterDuffColorFilter porterDuffColorFilter;
            if (KonshineApplication.getThemeID() == 0) {
                view.setBackgroundResource(R.drawable.list_style);
                textTypeName.setTextColor(view.getResources().getColor(android.R.color.black));
                textTypeModel.setTextColor(view.getResources().getColor(R.color.gray));
                // SRC_IN recolours the forward arrow with the tint while keeping its shape.
                porterDuffColorFilter = new PorterDuffColorFilter(view.getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_IN);
            } else if (KonshineApplication.getThemeID() == 1) {
                view.setBackgroundResource(R.drawable.sky_blue_list_style);
                textTypeName.setTextColor(view.getResources().getColor(android.R.color.black));
                textTypeModel.setTextColor(view.getResources().getColor(R.color.gray));
                porterDuffColorFilter = new PorterDuffColorFilter(view.getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_IN);
            } else {
                view.setBackgroundResource(R.drawable.dark_list_style);
                textTypeName.setTextColor(view.getResources().getColor(R.color.colorAccent_1));
                textTypeModel.setTextColor(view.getResources().getColor(R.color.pale_1));
                porterDuffColorFilter = new PorterDuffColorFilter(view.getResources().getColor(R.color.pale), PorterDuff.Mode.SRC_IN);
            }
            // The filter is set once here and persists across every rebind of the row.
            imgTypeforward.setColorFilter(porterDuffColorFilter);
        }
    }
}
