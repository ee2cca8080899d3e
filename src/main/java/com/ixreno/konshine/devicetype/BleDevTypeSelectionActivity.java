/*
 * Shows a list of known Bluetooth device type ids and, beside it, the image, name and model label
 * of the current selection. The starting selection comes from the "VerId" extra. Tapping a row
 * updates the display through setDevType, which also stores the chosen id as a tag on the model
 * TextView. The finish button reads that tag back, writes it into the incoming Bundle and returns
 * it as the result. The layout is inflated and coloured from the application theme id before the
 * list is filled.
 */
package com.ixreno.konshine.devicetype;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.BaseActivity;
import com.ixreno.konshine.R;
import com.ixreno.konshine.adapter.BleDevTypeAdapter;
import com.ixreno.konshine.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class BleDevTypeSelectionActivity extends BaseActivity implements View.OnClickListener{
    /**
     * This is the starting Intent's extras. The same Bundle is sent back with VerId replaced, so
     * any other extras the caller passed are returned unchanged.
     */
    Bundle bundle;
    ImageView imgDevType;
    TextView TextTitle,textDevTypeName,textDevTypeNModel;
    ListView listDevType;
    /**
     * List positions line up with this list's indexes, and the adapter and the click listener rely
     * on that.
     */
    List<Integer> devTypeIdList = new ArrayList<>();
    BleDevTypeAdapter devTypeAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initTheme must run first. It sets the theme, inflates the layout and looks up
        // listDevType, which initTypeIdList and the click listener below both use.
        initTheme();
        initTypeIdList();

        findViewById(R.id.imgReturn).setOnClickListener(this);
        findViewById(R.id.imgFinish).setOnClickListener(this);
        listDevType.setOnItemClickListener(itemClickListener);
        bundle = getIntent().getExtras();
        // If no VerId is present, the display starts at id 0.
        int devType = bundle.getInt("VerId", 0);
        setDevType(devType);
    }

    /**
     * 设备类型Id集合（单独设置）
     */
    private void initTypeIdList(){

        // The order of these calls sets the list order. Each id added here needs a matching branch
        // in setDevType, or it shows as unknown.
        devTypeIdList.add(0);
        devTypeIdList.add(1);
        devTypeIdList.add(2);
        devTypeIdList.add(100);
        devTypeIdList.add(101);
        devTypeAdapter = new BleDevTypeAdapter(this, devTypeIdList);
        listDevType.setAdapter(devTypeAdapter);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgReturn){
            finish();
        }
        if (view.getId() == R.id.imgFinish){
            // The tag holds the id last passed to setDevType; the cast unboxes the stored Integer.
            // The result therefore carries the selection even when that id was unknown.
            bundle.putInt("VerId", (int)textDevTypeNModel.getTag());
            Intent intent = getIntent();
            intent.putExtras(bundle);
            // The result code is 101, not RESULT_OK, so the caller has to check for 101.
            setResult(101, intent);
            finish();
        }
    }

    /**
     * 选择点击事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes straight into devTypeIdList; for example, the fourth row
            // (position 3) selects id 100.
            setDevType(devTypeIdList.get(position));
        }
    };
    /**
     * 设置设备类型信息
     * @param devType   设备类型ID
     */
    private void setDevType(int devType){
        // Each known id sets a fixed image, name string and model label.
        if (devType == 0){
            imgDevType.setImageResource(R.mipmap.voice_ceiling_lamp_000);
            textDevTypeName.setText(R.string.ble_dev_name_0);
            textDevTypeNModel.setText("KS-AI-CN-TK-XXW");
        }else if (devType == 1){
            imgDevType.setImageResource(R.mipmap.voice_ceiling_lamp_001);
            textDevTypeName.setText(R.string.ble_dev_name_1);
            textDevTypeNModel.setText("KS-AI-CLN-XXW");
        }else if (devType == 2){
            imgDevType.setImageResource(R.mipmap.voice_ceiling_lamp_002);
            textDevTypeName.setText(R.string.ble_dev_name_2);
            textDevTypeNModel.setText("KS-AI-CN-SE-XXW");
        }
        else if (devType == 100){
            imgDevType.setImageResource(R.mipmap.voice_ceiling_lamp_100);
            textDevTypeName.setText(R.string.ble_dev_name_100);
            textDevTypeNModel.setText("KS-AI-CLS-XXW-VER-1");
        }
        else if (devType == 101){
            imgDevType.setImageResource(R.mipmap.voice_ceiling_lamp_101);
            textDevTypeName.setText(R.string.ble_dev_name_101);
            textDevTypeNModel.setText("KS-AI-CLS-XXW-VER-2");
        }else {
            // Any other id, such as 7, gets the placeholder image, the unknown name and an empty
            // model. The tag set below still stores the raw id, so the finish button returns 7 as
            // is.
            imgDevType.setImageResource(R.mipmap.empty_1);
            textDevTypeName.setText(R.string.ble_dev_name_unknown);
            textDevTypeNModel.setText("");
        }

        //存储devType
        textDevTypeNModel.setTag(devType);
    }

    /**
     * 设置主题
     */
    private void initTheme(){
        //加载主题色
        if(KonshineApplication.getThemeID() == 0) {
            // setTheme comes before setContentView so the chosen theme applies to the inflated
            // layout. Theme id 0 gives the default theme, 1 sky blue, and any other value the dark
            // theme.
            setTheme(R.style.AppTheme);
        }else if (KonshineApplication.getThemeID() == 1) {
            setTheme(R.style.SkyBlueTheme);
        }
        else {
            setTheme(R.style.DarkTheme);
        }

        //去除状态栏
        StatusBarUtil.setNoTitle(this);

        setContentView(R.layout.activity_ble_dev_type_selection);

        TextTitle = findViewById(R.id.TextTitle);
        TextTitle.setText(R.string.title_dev_type_manage);

        textDevTypeName = findViewById(R.id.textDevTypeName);
        textDevTypeNModel = findViewById(R.id.textDevTypeNModel);
        imgDevType  = findViewById(R.id.imgDevType);
        listDevType = findViewById(R.id.listDevType);

        // The title bar and name row are only needed here for their backgrounds, so they stay
        // local. The title bar's parent is recoloured as well.
        LinearLayout linearRoomSetTitle= findViewById(R.id.linearRoomSetTitle);
        LinearLayout linear_dev_type_name = findViewById(R.id.linear_dev_type_name);

        //设置主题颜色
        if(KonshineApplication.getThemeID() == 0) {
            // The status bar colour is set only on API 21 and up; older devices keep their
            // default.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
                // 设置状态栏底色颜色
                StatusBarUtil.setStatusBarColor(BleDevTypeSelectionActivity.this,getResources().getColor(R.color.colorPrimary));
            }
            ((ViewGroup)linearRoomSetTitle.getParent()).setBackgroundResource(R.color.pale);
            linearRoomSetTitle.setBackgroundResource(R.color.colorPrimary);
            linear_dev_type_name.setBackgroundResource(R.color.colorAccent_1);
            textDevTypeName.setTextColor(getResources().getColor(android.R.color.black));
            textDevTypeNModel.setTextColor(getResources().getColor(R.color.gray));
            listDevType.setBackgroundResource(R.color.colorAccent_1);

            listDevType.setDivider(getResources().getDrawable(R.drawable.gradient_horizontal_style));

        }else if(KonshineApplication.getThemeID() == 1){

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
                // 设置状态栏底色颜色
                StatusBarUtil.setStatusBarColor(BleDevTypeSelectionActivity.this,getResources().getColor(R.color.colorPrimarySkyBlue));
            }
            ((ViewGroup)linearRoomSetTitle.getParent()).setBackgroundResource(R.color.pale);
            linearRoomSetTitle.setBackgroundResource(R.color.colorPrimarySkyBlue);
            linear_dev_type_name.setBackgroundResource(R.color.colorAccent_1);
            textDevTypeName.setTextColor(getResources().getColor(android.R.color.black));
            textDevTypeNModel.setTextColor(getResources().getColor(R.color.gray));
            listDevType.setBackgroundResource(R.color.colorAccent_1);

            listDevType.setDivider(getResources().getDrawable(R.drawable.sky_blue_gradient_horizontal_style));
        }else {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
                // 设置状态栏底色颜色
                StatusBarUtil.setStatusBarColor(BleDevTypeSelectionActivity.this,getResources().getColor(R.color.colorPrimaryDark));
            }
            ((ViewGroup)linearRoomSetTitle.getParent()).setBackgroundResource(R.color.color_Dark);
            linearRoomSetTitle.setBackgroundResource(R.color.colorPrimaryDark);
            linear_dev_type_name.setBackgroundResource(R.color.colorDark);
            // The dark theme switches to light text colours to match the dark backgrounds set
            // above.
            textDevTypeName.setTextColor(getResources().getColor(R.color.colorAccent_1));
            textDevTypeNModel.setTextColor(getResources().getColor(R.color.pale_1));
            listDevType.setBackgroundResource(R.color.colorDark);

            listDevType.setDivider(getResources().getDrawable(R.drawable.dark_gradient_horizontal_style));

        }
        // ListView.setDivider resets the divider height to the drawable's intrinsic height. The
        // 1-pixel height is therefore set after whichever divider was chosen.
        listDevType.setDividerHeight(1);
    }
}
