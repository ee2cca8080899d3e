/*
 * Shows device log entries as dev_log rows, where each entry is a map keyed LogData, Describe,
 * IsWrite and LogTime. getView writes the data and description text, marks write entries by
 * setting the selected state of imgIsWrite, and formats LogTime twice through TimeUtil into
 * separate date and time strings. The ViewHolder applies one text colour and a theme-specific
 * background to that image when a row is first inflated.
 */
package com.ixreno.konshine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.R;
import com.ixreno.konshine.util.TimeUtil;

import java.util.List;
import java.util.Map;

/**
 * 设备日志适配器
 */
public class DevLogAdapter extends BaseAdapter {

    private List<Map<String, Object>> devLogList; //日志列表
    private Context context; //当前activity

    /**
     * 构造方法
     * @param context
     * @param devLog 数据
     */
    public DevLogAdapter(Context context, List<Map<String, Object>> devLog){
        this.context=context;
        // The list is kept by reference; entries added to it appear after the list view refreshes.
        devLogList=devLog;
    }

    public int getCount() {
        return devLogList!=null ? devLogList.size() : 0;
    }

    public Map<String, Object> getItem(int position) {
        return devLogList!=null ? devLogList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if(convertView == null) {
            convertView = View.inflate(context, R.layout.dev_log, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        }
        else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Each map must hold all four keys. A missing LogData or Describe throws on toString.
        // IsWrite and LogTime are cast and unboxed, so they must be a non-null Boolean and a
        // non-null Long, or the casts throw.
        Map<String, Object> item = devLogList.get(position);
        //设置日志数据
        vh.textLogData.setText(item.get("LogData").toString());
        //设置日志描述
        vh.textDescribe.setText(item.get("Describe").toString());
        //读写标志
        boolean isWrite= (boolean) item.get("IsWrite");
        // Selection changes only the view's state; how a write entry looks depends on the
        // background drawable chosen by the holder for that state.
        vh.imgIsWrite.setSelected(isWrite);
        //设置日志时间
        long curTime = (long)item.get("LogTime");
        // The same timestamp is formatted with two patterns, so the date and the time can sit in
        // separate text views.
        String date = TimeUtil.getTimeString(curTime,"yyyy-MM-dd");
        String time = TimeUtil.getTimeString(curTime,"HH:mm:ss");
        //设置日志年月日
        vh.textLogDate.setText(date);
        //设置日志时分秒
        vh.textLogTime.setText(time);
        return convertView;
    }

    /**
     * 定义ViewHolder类，更加方便的调用各个子项组件
     */
    class  ViewHolder{
        TextView textLogId;
        TextView textLogDate;
        TextView textLogTime;
        TextView textLogData;
        TextView textDescribe;
        ImageView imgIsWrite;

        /**
         * The theme is read once per inflated row. Themes 0 and 1 share the gray text colour and
         * differ only in the image background; any other id uses pale_1 text and the dark
         * background.
         */
        ViewHolder(View view){
            textLogDate= view.findViewById(R.id.textLogDate);
            textLogTime= view.findViewById(R.id.textLogTime);
            textLogData= view.findViewById(R.id.textLogData);
            textDescribe= view.findViewById(R.id.textDescribe);
            imgIsWrite= view.findViewById(R.id.imgIsWrite);
            int textColor;

            if(KonshineApplication.getThemeID()==0){
                textColor=view.getResources().getColor(R.color.gray);
                imgIsWrite.setBackgroundResource(R.drawable.chack_style_1);
            }else if(KonshineApplication.getThemeID()==1){
                textColor=view.getResources().getColor(R.color.gray);
                imgIsWrite.setBackgroundResource(R.drawable.sky_blue_chack_style_1);
            }else{
                textColor=view.getResources().getColor(R.color.pale_1);
                imgIsWrite.setBackgroundResource(R.drawable.dark_chack_style_1);
            }
            // All four texts share the one colour picked above.
            textLogDate.setTextColor(textColor);
            textLogTime.setTextColor(textColor);
            textLogData.setTextColor(textColor);
            textDescribe.setTextColor(textColor);
        }
    }
}
