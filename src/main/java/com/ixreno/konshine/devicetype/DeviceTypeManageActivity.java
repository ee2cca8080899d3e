/*
 * Shows device types in a grid and handles the add button. On API 23 and up, the add button either
 * sends the user to the system screen for write-settings access or, if access is already granted,
 * creates a directory through FileUtil. On return from that screen, a toast reports whether access
 * is now granted, and a directory is created either way. A grant for request code 1 opens the file
 * explorer.
 */
package com.ixreno.konshine.devicetype;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.konshine.BaseActivity;
import com.ixreno.konshine.R;
import com.ixreno.konshine.adapter.DevTypeAdapter;
import com.ixreno.konshine.browse.explorer.FSExplorerActivity;
import com.ixreno.konshine.util.ActivityUtil;
import com.ixreno.konshine.util.FileUtil;
import com.ixreno.konshine.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceTypeManageActivity extends BaseActivity implements View.OnClickListener{
    ImageView imgReturn,img_addDevtype;
    TextView TextTitle;
    GridView grid_dev_type;
    DevTypeAdapter devTypeAdapter;
    List<DeviceType> deviceTypeList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除状态栏
        StatusBarUtil.setNoTitle(this);
        setContentView(R.layout.activity_device_type_manage);
        TextTitle = findViewById(R.id.TextTitle);
        TextTitle.setText(R.string.title_dev_type_manage);
        imgReturn = findViewById(R.id.imgReturn);
        img_addDevtype = findViewById(R.id.img_addDevtype);
        grid_dev_type = findViewById(R.id.grid_dev_type);
        imgReturn.setOnClickListener(this);
        img_addDevtype.setOnClickListener(this);

        //测试数据集
        for (int i = 0; i < 11; i++){
            DeviceType deviceType = new DeviceType();
            deviceType.setTypeId(i+1);
            deviceType.setTypeName("吸顶灯" + (i+1));
            deviceType.setTransmission(0);
            deviceTypeList.add(deviceType);
        }

        devTypeAdapter  = new DevTypeAdapter(this, deviceTypeList);
        grid_dev_type.setAdapter(devTypeAdapter);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode  == 1){
            // Only the first grant result is checked. If it was granted, the file explorer opens.
            if (grantResults[0]==PackageManager.PERMISSION_GRANTED){
                ActivityUtil.startActivity(this, FSExplorerActivity.class);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // Code 101 matches the one used when the write-settings screen is opened from onClick.
            // That screen's result code is ignored, and access is read again through canWrite. The
            // "test" directory is created whether or not access was granted.
            if (requestCode == 101){
                if (!Settings.System.canWrite(this)){
                    Toast.makeText(this,"修改系统设置权限未被允许。",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(this,"修改系统设置权限被允许。",Toast.LENGTH_SHORT).show();
                }
                FileUtil.createDir("test");
            }
        }
    }



    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgReturn){
            finish();
        }
        if (v.getId() == R.id.img_addDevtype){
            // Below API 23 the add button does nothing. On API 23 and up, it either asks for
            // write-settings access or, if access is already granted, creates test/1234/tts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if (!Settings.System.canWrite(this)){
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));//获取修改系统设置权限
                    // Started in this task: a new task would answer at once with a cancelled result.
                    startActivityForResult(intent,101);
                }else{
                    FileUtil.createDir("test/1234/tts");
                }
            }

        }
    }
}
