/*
 * Builds the form for adding a device type: it binds the views, wires the return button and an
 * image browse button, and makes three mode switches act as one group. The browse button opens an
 * image picker, and the path it returns is shown in the type image. Selecting mode switch 1 or 2
 * disables the free-text field; selecting mode switch 3 enables it.
 */
package com.ixreno.konshine.devicetype;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.ixreno.konshine.BaseActivity;
import com.ixreno.konshine.R;
import com.ixreno.konshine.browse.BrowseImageActivity;
import com.ixreno.konshine.util.ActivityUtil;
import com.ixreno.konshine.util.StatusBarUtil;

public class AddDeviceTypeActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

    /**
     * edit_other is the free-text field that onCheckedChanged enables or disables, depending on
     * which mode switch fired last.
     */
    EditText edit_type_name,edit_other,edit_image_path;
    ImageView imgReturn,img_save_type,image_type;
    Button button_image_browse;
    Switch switch_mode_1,switch_mode_2,switch_mode_3;
    TextView TextTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除状态栏
        StatusBarUtil.setNoTitle(this);
        setContentView(R.layout.activity_add_device_type);
        TextTitle = findViewById(R.id.TextTitle);
        edit_type_name = findViewById(R.id.edit_type_name);
        edit_other = findViewById(R.id.edit_other);
        edit_image_path = findViewById(R.id.edit_image_path);
        imgReturn = findViewById(R.id.imgReturn);
        img_save_type = findViewById(R.id.img_save_type);
        image_type = findViewById(R.id.image_type);
        button_image_browse = findViewById(R.id.button_image_browse);
        switch_mode_1 = findViewById(R.id.switch_mode_1);
        switch_mode_2 = findViewById(R.id.switch_mode_2);
        switch_mode_3 = findViewById(R.id.switch_mode_3);
        TextTitle.setText(R.string.title_dev_type_edit);
        imgReturn.setOnClickListener(this);
        img_save_type.setOnClickListener(this);
        button_image_browse.setOnClickListener(this);
        switch_mode_1.setOnCheckedChangeListener(this);
        switch_mode_2.setOnCheckedChangeListener(this);
        switch_mode_3.setOnCheckedChangeListener(this);

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the one passed when BrowseImageActivity is started from onClick;
        // its "imagePath" extra (the picked file's path) is read only on RESULT_OK.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK){
                //取得返回的Uri,基于文件形式的地址
                String imagePath = data.getStringExtra("imagePath");
                Uri uri = Uri.parse(imagePath);
                image_type.setImageURI(uri);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgReturn){
            // These are two separate checks, not else-if; the view ids differ, so at most one of
            // them acts on a click.
            finish();
        }
        if (v.getId() == R.id.button_image_browse){
            ActivityUtil.startActivity(this, BrowseImageActivity.class, 0);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any toggle of switch 1 or 2, on or off, clears the other two switches and disables
        // edit_other. A toggle of switch 3 clears the others and enables it. Calling
        // setChecked(false) on a switch that was on fires this listener again, so the calls can
        // nest.
        if (buttonView.getId() == R.id.switch_mode_1){
            switch_mode_2.setChecked(false);
            switch_mode_3.setChecked(false);
            edit_other.setEnabled(false);
        }else if (buttonView.getId() == R.id.switch_mode_2){
            switch_mode_1.setChecked(false);
            switch_mode_3.setChecked(false);
            edit_other.setEnabled(false);
        }else if (buttonView.getId() == R.id.switch_mode_3){
            switch_mode_2.setChecked(false);
            switch_mode_1.setChecked(false);
            edit_other.setEnabled(true);
        }

        // This restores the state the user asked for after nested callbacks. For example, with
        // switch 2 on, the user turns switch 1 on: clearing switch 2 calls back here and clears
        // switch 1. This line then checks switch 1 again, and its own callback re-clears switches
        // 2 and 3 with no further change.
        buttonView.setChecked(isChecked);

    }
}
