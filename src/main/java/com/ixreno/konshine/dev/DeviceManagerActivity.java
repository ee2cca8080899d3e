/*
 * Lists registered Bluetooth devices in a checkable grid and lets the user delete the checked ones
 * from the Device table. onCreate builds the themed layout first. It then loads the list,
 * pre-checks the device whose address came in the "addr" extra, and hands the list to a
 * RegDeviceAdapter. Each selection change and each successful delete re-reads the checked count
 * from the adapter, which keeps selectCount, the remove button's enabled state and the title in
 * step. Deletion goes through one confirm dialog that is created on first use and reused
 * afterwards.
 */
package com.ixreno.konshine.dev;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.BaseActivity;
import com.ixreno.konshine.R;
import com.ixreno.konshine.adapter.RegDeviceAdapter;
import com.ixreno.konshine.database.DatabaseManager;
import com.ixreno.konshine.dialog.UserDialog;
import com.ixreno.konshine.util.StatusBarUtil;

import java.util.List;

public class DeviceManagerActivity extends BaseActivity implements View.OnClickListener {

    ImageView imgReturn;
    TextView TextTitle;
    Button button_remove_dev;
    GridView grid_register_dev;
    RegDeviceAdapter deviceAdapter;
    List<BleDevice> deviceList;
    UserDialog dialog;
    /**
     * Three title parts from R.array.title_dev_manager: index 0 is shown when nothing is checked,
     * and indexes 1 and 2 wrap the checked count.
     */
    String[] titles;
    /**
     * Mirrors the adapter's checked count; it starts at 0, and setSecectItem can raise it to at
     * most 1 before the adapter exists.
     */
    int selectCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any view is touched, because it sets the theme, inflates the layout and
        // assigns TextTitle, grid_register_dev and button_remove_dev.
        initTheme();

        titles = getResources().getStringArray(R.array.title_dev_manager);
        Bundle bundle = getIntent().getExtras();
        String addr = null;
        if(bundle != null){
            addr = bundle.getString("addr");
        }

        deviceList = getRegisterBleDevice(-1);
        setSecectItem(addr);
        deviceAdapter = new RegDeviceAdapter(this, deviceList);
        deviceAdapter.setEnableCheck(true);
        grid_register_dev.setAdapter(deviceAdapter);

        //没有选择时禁用"删除按钮"
        button_remove_dev.setEnabled(selectCount > 0);
        // With 2 devices checked the title reads titles[1] + "2" + titles[2]; with none it is
        // titles[0] alone.
        TextTitle.setText((selectCount == 0) ? titles[0] : titles[1] + selectCount + titles[2]);

        imgReturn.setOnClickListener(this);
        button_remove_dev.setOnClickListener(this);
        deviceAdapter.setOnSelectListener(selectListener);
    }

    @Override
    public void finish() {
        super.finish();
        // Because finish is overridden, the back arrow and any other caller of finish play the
        // bottom exit animation.
        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
    }

    //设置选择的项目
    private void setSecectItem(String addr) {
        // Marks only the first device whose address matches addr, ignoring case; a null list or a
        // null or empty addr leaves nothing checked.
        if (deviceList == null || addr == null || addr.length() <= 0)
            return;
        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).getAddr().toUpperCase().equals(addr.toUpperCase())) {
                deviceList.get(i).setSelect(true);
                selectCount++;
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgReturn) {
            finish();
        } else if (view.getId() == R.id.button_remove_dev) {
            //删除选择的设备
            if (dialog == null) {
                // Built on the first remove tap; later taps show the same dialog with the same
                // listener.
                dialog = new UserDialog(this, getString(R.string.lible_remove_device),
                        getString(R.string.msg_remove));
                dialog.setOnConfirmListener(new UserDialog.OnConfirmListener() {

                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        //从数据库删除
                        if(deviceList != null && deviceAdapter != null) {
                            List<BleDevice> delList = deviceAdapter.getSelectDevList();
                            if(delList != null) {
                                String[] addrList = new String[delList.size()];
                                // For three checked devices the loop builds "addr=? OR addr=? OR
                                // addr=?", and addrList holds the three addresses in the same
                                // order as the placeholders.
                                StringBuffer where = new StringBuffer();
                                for(int i=0; i<delList.size(); i++){
                                    where.append(where.length() == 0 ? "addr=?" : " OR addr=?");
                                    addrList[i] = delList.get(i).getAddr();
                                }
                                // The adapter and the count are updated only when the delete
                                // reports success; otherwise the checked items stay on screen.
                                if(DatabaseManager.delete(KonshineApplication.liteDatabase, "Device", where.toString(), addrList)) {
                                    deviceAdapter.removeSelect();
                                    selectCount = deviceAdapter.getCheckedCount();
                                    TextTitle.setText((selectCount == 0) ? titles[0] : titles[1] + selectCount + titles[2]);
                                }
                            }
                        }

                        // Runs whatever the delete outcome, so the button stays disabled until the
                        // next selection change enables it again.
                        button_remove_dev.setEnabled(false);

                        // Here dialog is the DialogInterface parameter, which shadows the field of
                        // the same name.
                        dialog.dismiss();
                    }
                });
            }
            dialog.show();
        }
    }

    private void initTheme() {
        // Theme id 0 picks AppTheme, 1 picks SkyBlueTheme, and any other value falls through to
        // DarkTheme.
        if (KonshineApplication.getThemeID() == 0)
            this.setTheme(R.style.AppTheme);
        else if (KonshineApplication.getThemeID() == 1)
            this.setTheme(R.style.SkyBlueTheme);
        else
            this.setTheme(R.style.DarkTheme);
        StatusBarUtil.setNoTitle(this);
        // Inflated after setTheme so the layout picks up the chosen style.
        setContentView(R.layout.activity_device_manager);

        TextTitle = findViewById(R.id.TextTitle);
        imgReturn = findViewById(R.id.imgReturn);
        grid_register_dev = findViewById(R.id.grid_register_dev);
        button_remove_dev = findViewById(R.id.button_remove_dev);
        LinearLayout linear = findViewById(R.id.linear_dev_manager_title);

        ColorStateList csl;
        if (KonshineApplication.getThemeID() == 0) {
            // The status bar colour is set only on Lollipop and later; older versions keep their
            // default.
            if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP)
                StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
            ((ViewGroup) linear.getParent()).setBackgroundResource(R.color.pale); // 橙白
            linear.setBackgroundResource(R.color.colorPrimary);
            button_remove_dev.setBackgroundResource(R.drawable.orange_button_style);
            csl = getResources().getColorStateList(R.color.button_textcolor_1_style);
        } else if (KonshineApplication.getThemeID() == 1) {
            if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP)
                StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimarySkyBlue));
            ((ViewGroup) linear.getParent()).setBackgroundResource(R.color.pale);  //天蓝白
            linear.setBackgroundResource(R.color.colorPrimarySkyBlue);
            button_remove_dev.setBackgroundResource(R.drawable.sky_blue_rectangle_button_style);
            csl = getResources().getColorStateList(R.color.button_textcolor_1_style);
        } else {
            if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP)
                StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimaryDark));
            ((ViewGroup) linear.getParent()).setBackgroundResource(R.color.color_Dark);  //深黑
            linear.setBackgroundResource(R.color.colorPrimaryDark);
            button_remove_dev.setBackgroundResource(R.drawable.dark_rectangle_button_style);
            csl = getResources().getColorStateList(R.color.dark_button_textcolor_style);
        }
        // Each of the three branches assigns csl, so the button text colour always follows the
        // theme.
        button_remove_dev.setTextColor(csl);
    }

    //选择改变
    private RegDeviceAdapter.OnSelectListener selectListener = new RegDeviceAdapter.OnSelectListener() {

        @Override
        public void onSelect(boolean isCanceled) {
            // The count is re-read from the adapter instead of being derived from isCanceled, so
            // it cannot drift from the checked items.
            selectCount = deviceAdapter.getCheckedCount();
            button_remove_dev.setEnabled(selectCount > 0);
            TextTitle.setText((selectCount == 0) ? titles[0] : titles[1] + selectCount + titles[2]);
        }
    };

}
