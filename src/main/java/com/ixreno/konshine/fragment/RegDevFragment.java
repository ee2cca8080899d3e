/*
 * Shows the BLE devices registered to one room in a grid, with an empty-state panel and an add
 * button, for a BaseActivity host. newInstance puts the room id into the arguments, and onAttach
 * reads it back and keeps the host. onCreateView applies the theme colours, sizes the empty-state
 * image and calls setGridView, which fetches the room's device list from the host and builds a new
 * adapter around it. The item click listeners are held in fields and reach the adapter only when
 * setGridView runs, so they must be set before it to take effect. setDeviceOnline, removeAllData
 * and the notify methods then change or redraw the list the adapter was built with.
 */
package com.ixreno.konshine.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.BaseActivity;
import com.ixreno.konshine.R;
import com.ixreno.konshine.adapter.RegDeviceAdapter;
import com.ixreno.konshine.dev.BleDevice;

import java.util.ArrayList;
import java.util.List;

public class RegDevFragment extends Fragment
{
    /**
     * Host activity, cast in onAttach, so a host that is not a BaseActivity fails there;
     * setGridView skips fetching the list while this is still null.
     */
    private BaseActivity activity;

    private GridView grid_register_dev;
    private RegDeviceAdapter regDeviceAdapter = null;
    /**
     * Starts empty so getDeviceList and setDeviceOnline work before setGridView runs; setGridView
     * then replaces it with the list returned by the host, and getDeviceList hands out that same
     * reference.
     */
    private List<BleDevice> regDevList = new ArrayList<BleDevice>();

    private Button button_addDev;//添加设备
    private ImageView img_no_back; //无设备背景图片
    private LinearLayout linear_noDev; //无设备图片
    private AdapterView.OnItemClickListener itemClickListener;//短按事件
    private AdapterView.OnItemLongClickListener itemLongClickListener;//长按事件
    private View.OnClickListener onaddButtonClickListener;//添加按键监听


    /**
     * Stays -1 until onAttach reads the ROOM_ID argument.
     */
    private int roomId = -1;
    /**
     * Random value from 1 to 100: Math.random() lies in [0,1), so times 100 plus 1 truncates to
     * 1..100. It is used only in log lines to tell instances apart, and two instances can draw the
     * same value.
     */
    private int fragmentId;

    /**
     * Passing the room id through the arguments bundle rather than a field lets onAttach read it
     * again whenever the framework recreates the fragment.
     */
    public static RegDevFragment newInstance(int roomId)
    {
        RegDevFragment fragment = new RegDevFragment();
        Bundle args = new Bundle();
        args.putInt("ROOM_ID", roomId);
        fragment.setArguments(args);
        Log.e("newInstance","房间ID："+roomId);
        return fragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.activity = (BaseActivity)context;
        // Requires creation through newInstance; without arguments getArguments returns null and
        // this line throws.
        this.roomId = getArguments().getInt("ROOM_ID");
        this.fragmentId = (int) (Math.random()*100+1);
        Log.e("onAttach","房间ID："+roomId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_reg_dev, container, false);
        grid_register_dev = view.findViewById(R.id.grid_register_dev);
        linear_noDev = view.findViewById(R.id.linear_noDev);
        button_addDev = view.findViewById(R.id.button_addDev);
        // Themes 0 and 1 pick their own button styles, and any other theme id falls through to the
        // dark styles, which also use a lighter colour for the empty-state text.
        if (KonshineApplication.getThemeID() == 0) {
            button_addDev.setBackgroundResource(R.drawable.fillet_button_style);
            button_addDev.setTextColor(getContext().getResources().getColor(R.color.button_textcolor_style));
            ((TextView)view.findViewById(R.id.textNoDevice)).setTextColor(getContext().getResources().getColor(R.color.gray));
        } else if (KonshineApplication.getThemeID() == 1) {
            button_addDev.setBackgroundResource(R.drawable.sky_blue_fillet_button_style);
            button_addDev.setTextColor(getContext().getResources().getColor(R.color.skyblue));
            ((TextView)view.findViewById(R.id.textNoDevice)).setTextColor(getContext().getResources().getColor(R.color.gray));
        } else {
            button_addDev.setBackgroundResource(R.drawable.dark_fillet_button_style);
            button_addDev.setTextColor(getContext().getResources().getColor(R.color.colorAccent_1));
            ((TextView)view.findViewById(R.id.textNoDevice)).setTextColor(getContext().getResources().getColor(R.color.pale_1));
        }
        img_no_back = view.findViewById(R.id.img_no_back);
        // Must follow the lookup of img_no_back above, since setNoDevImage changes that view's
        // layout params.
        setNoDevImage();
        // 显示房间已经注册设备
        setGridView(this.roomId);
        Log.e("onCreateView","房间ID："+roomId);

        // 添加按钮监听
        button_addDev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                if(onaddButtonClickListener != null){
                    onaddButtonClickListener.onClick(view);
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * 设置短按事件
     * @param itemClickListener
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener)
    {
        // Stored only; setGridView hands it to the adapter, so a listener set after setGridView
        // has run takes effect on the next setGridView call.
        this.itemClickListener = itemClickListener;
    }

    /**
     * 设置长按事件
     * @param itemLongClickListener
     */
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener itemLongClickListener)
    {
        // Same rule as the short-press listener: the adapter gets it only in setGridView.
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * 设置添加按键监听
     * @param l
     */
    public void setOnAddButtonClickListener(View.OnClickListener l){
        this.onaddButtonClickListener = l;
    }

    /**
     * 获取当前的列表的所有设备列表
     */
    public List<BleDevice> getDeviceList()
    {
        return regDevList;
    }

    /**
     * 刷新注册设备列表
     */
    public void notifyDataSetChanged()
    {
        if(regDeviceAdapter != null) {
            regDeviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新注册设备列表
     */
    public void notifyDataSetInvalidated()
    {
        if(regDeviceAdapter != null) {
            regDeviceAdapter.notifyDataSetInvalidated();
        }
    }

    /**
     * 移除所有数据
     */
    public void removeAllData(){
        // Clears the list in place and needs the adapter built by setGridView, since
        // regDeviceAdapter is not null-checked here.
        regDevList.removeAll(regDevList);
        regDeviceAdapter.notifyDataSetInvalidated();
    }

    /**
     * 设备上线
     * @param address 设备地址
     * @param online true 在线
     * @param rssi 信号强度
     */
    public void setDeviceOnline(String address, boolean online, short rssi)
    {
        Log.e("setDeviceOnline","FragmentID:"+fragmentId);
        // Addresses are compared case-insensitively, so "aa:bb" finds a device stored as "AA:BB".
        // A null address throws, and the break means only the first match is updated.
        if(regDevList!=null) {
            for (int i = 0; i < regDevList.size(); i++) {
                if (regDevList.get(i).getAddr().toUpperCase().equals(address.toUpperCase())) {
                    if (regDevList.get(i).isOnline() != online || regDevList.get(i).getRssi() != rssi) {
                        regDevList.get(i).setOnline(online);
                        regDevList.get(i).setRssi(rssi);
                        // Refreshes only on a real change of state or signal, which avoids redrawing
                        // the grid for repeated reports.
                        regDeviceAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }

    }

    //设置没有设备背景图片大小
    private void setNoDevImage(){
        // Sizes the empty-state image to a third of the shorter screen side; on a 1080x1920 screen
        // the height becomes 360 pixels. It needs an attached activity and an image whose params
        // are LinearLayout params.
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int screenWidth  = outMetrics.widthPixels;
        int screenHeight = outMetrics.heightPixels;
        int dimen = 0;
        if(screenHeight>screenWidth){
            dimen = screenWidth/3;
        }else{
            dimen = screenHeight/3;
        }
        LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) img_no_back.getLayoutParams();
        linearParams.weight = dimen;
        linearParams.height = dimen;
        img_no_back.setLayoutParams(linearParams);
    }

    /**
     * 设置桌面图标的适配器(房间设备)
     * @param roomId 房间id
     */
    public void setGridView(int roomId)
    {
        // Before onAttach the activity is null, so the list and adapter are left as they are, but
        // the empty-state panel below is still refreshed from the current list.
        if(activity != null) {
            this.regDevList = activity.getRegisterBleDevice(roomId);
            Log.e("setGridView","房间id:"+roomId+" 注册设备:"+regDevList.size()+"FragmentID:"+fragmentId);
            regDeviceAdapter = new RegDeviceAdapter(getContext(),this.regDevList);
            grid_register_dev.setAdapter(regDeviceAdapter);
            regDeviceAdapter.notifyDataSetInvalidated();
            regDeviceAdapter.setOnItemClickListener(itemClickListener);
            regDeviceAdapter.setOnItemLongClickListener(itemLongClickListener);
        }
        if(linear_noDev != null) {
            // The panel shows when the list is null or empty and hides once it holds at least one
            // device.
            linear_noDev.setVisibility(regDevList != null && regDevList.size() != 0 ? View.GONE : View.VISIBLE);
        }

    }
}
