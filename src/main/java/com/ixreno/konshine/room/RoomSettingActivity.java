/*
 * Edits one room: it renames the room and moves devices into or out of it, storing the changes in
 * the Device and Room tables. onCreate reads "RoomName" and "RoomId" from the intent, then fills
 * two lists, one for devices in the room and one for devices elsewhere. Each list has its own
 * adapter, and the row buttons move a device from one list to the other in memory only. Saving
 * first sets this room's devices to -1 and then writes this room's id to each listed address. A
 * rename is written at once from the dialog, after a check that no other room has that name.
 */
package com.ixreno.konshine.room;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.BaseActivity;
import com.ixreno.konshine.R;
import com.ixreno.konshine.adapter.RoomDevAdapter;
import com.ixreno.konshine.database.DatabaseManager;
import com.ixreno.konshine.dev.BleDevice;
import com.ixreno.konshine.dialog.UserDialog;
import com.ixreno.konshine.util.BasicsUtil;
import com.ixreno.konshine.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class RoomSettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView imgReturn,imgSave,imgForward;
    private TextView textRoomName;

    private ListView room_devlist;
    private ListView room_not_devlist;

    /**
     * Set from the intent extras; RoomName is updated only after a rename succeeds in the
     * database.
     */
    String RoomName;
    int RoomId;
    /**
     * Created on the first tap and reused for every later rename.
     */
    UserDialog dialog;

    /**
     * Working copies that the two adapters display; row buttons move a device between them, and
     * the database changes only on save.
     */
    private List<BleDevice> roomDevList = new ArrayList<>();
    private List<BleDevice> notRoomDevList = new ArrayList<>();
    RoomDevAdapter roomDevAdapter,notRoomDevAdapter;
    /**
     * Set by any move between the lists; only then does save touch the Device table.
     */
    boolean devChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTheme();
        findViewById(R.id.linearLayout).setOnClickListener(this);
        imgReturn.setOnClickListener(this);
        imgSave.setOnClickListener(this);
        imgForward.setOnClickListener(this);
        Bundle bundle;
        bundle = this.getIntent().getExtras();
        RoomName=bundle.getString("RoomName");
        // A missing "RoomId" extra reads as 0.
        RoomId = bundle.getInt("RoomId");
        textRoomName.setText(RoomName);
        // Both lists must be built before the user taps, because each list's button handler also
        // updates the other list's adapter.
        getRoomDevList(RoomId);
        getNotRoomDevList(RoomId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgReturn:
                finish();
                break;

            case R.id.imgSave:
                // With no moves, save just closes the screen; otherwise it writes the changes,
                // shows a toast, and then closes.
                if (devChange){
                    String[] msg = getResources().getStringArray(R.array.msg);
                    Toast toast;
                    // Runs in two steps: first clear this room's devices, then write the new set.
                    // The write runs only if the clear succeeded. The toast uses msg[6] on success
                    // and msg[7] if either step fails.
                    boolean b = removeRoomDevList(RoomId);
                    if(b) {
                        b = writeRoomDevList(RoomId);
                        if (b){
                            toast = Toast.makeText(RoomSettingActivity.this, msg[6], Toast.LENGTH_LONG);
                            BasicsUtil.setToast(toast, R.drawable.ic_check_black_24dp, Color.WHITE, true);
                        }else {
                            toast = Toast.makeText(RoomSettingActivity.this, msg[7], Toast.LENGTH_LONG);
                            BasicsUtil.setToast(toast, R.drawable.ic_clear_black_24dp, Color.WHITE, true);
                        };
                    }else {
                        toast = Toast.makeText(RoomSettingActivity.this, msg[7], Toast.LENGTH_LONG);
                        BasicsUtil.setToast(toast, R.drawable.ic_clear_black_24dp, Color.WHITE, true);
                    }
                    toast.show();
                    devChange=false;
                }
                // The activity closes whatever the save result.
                finish();
                break;

            case R.id.imgForward:
            case R.id.linearLayout:
                if (dialog == null) {
                    dialog = new UserDialog(RoomSettingActivity.this, getString(R.string.room_mane));
                    dialog.setInput(true);
                }
                // Fills the dialog with the current room name each time it opens.
                dialog.setInputData(textRoomName.getText());
                // A new confirm listener replaces the previous one each time the dialog opens.
                dialog.setOnConfirmListener(new UserDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(DialogInterface dlg) {
                        UserDialog dialog = (UserDialog) dlg;
                        final CharSequence str = dialog.getOutputData();
                        // Names are compared case-insensitively, so changing "Kitchen" to
                        // "kitchen" counts as no change and only closes the dialog.
                        if (str != null && !str.toString().toLowerCase().equals(textRoomName.getText().toString().toLowerCase())) {
                            // Single quotes are doubled so that a name such as O'Brien still forms
                            // a valid SQL string literal; sqlFind reports whether any Room row
                            // already has that name.
                            boolean sqlFind = DatabaseManager.sqlFind(KonshineApplication.liteDatabase,"Room","roomName='"+str.toString().replace("'", "''")+"'");
                            if (sqlFind){
                                Toast toast = Toast.makeText(RoomSettingActivity.this, getResources().getStringArray(R.array.msg)[0], Toast.LENGTH_LONG);
                                BasicsUtil.setToast(toast, -1, Gravity.BOTTOM, 0, 50);
                                toast.show();
                                // Returns before dismiss, so the dialog stays open and the user
                                // can enter another name.
                                return;
                            }else {
                                ContentValues values = new ContentValues();
                                values.put("roomName", str.toString());
                                // Updates the row that matches this room id; the label and
                                // RoomName change only if the update reports success.
                                boolean b = DatabaseManager.update(KonshineApplication.liteDatabase, "Room", values,"roomID=?", new String[]{RoomId+""});
                                if (b) {
                                    textRoomName.setText(dialog.getOutputData());
                                    RoomName = textRoomName.getText().toString();
                                }
                            }
                        }
                        dlg.dismiss();
                    }
                });
                dialog.show();
                break;
        }
    }

    /**
     * 清除房间设备列表
     */
    private boolean removeRoomDevList(int roomId) {
        // Only when the not-in-room list has entries, every Device row with this roomID is set to
        // -1. Otherwise it returns true without touching the database.
        if (notRoomDevList.size()>0) {
            ContentValues values = new ContentValues();
            values.put("roomID", -1);
            boolean b = DatabaseManager.update(KonshineApplication.liteDatabase, "Device", values, "roomID=?", new String[]{roomId + ""});
            if (b) {
                return true;
            } else {
                return false;
            }
        }else {
            return true;
        }
    }

    /**
     * 写入房间设备列表
     */
    private boolean writeRoomDevList(int roomId) {
        // An empty in-room list returns true without an update, since there are no addresses to
        // assign.
        if (roomDevList!=null && roomDevList.size()>0) {
            ContentValues values = new ContentValues();
            values.put("roomID", roomId);
            String[] values2=new String[roomDevList.size()];
            StringBuffer stringBuffer = new StringBuffer();
            for (int i=0; i<roomDevList.size(); i++) {
                // Builds one placeholder per device; for 3 devices the clause is "addr=? OR addr=?
                // OR addr=?", with the three addresses in values2.
                stringBuffer.append(stringBuffer.length()==0?"addr=?":" OR addr=?");
                values2[i]=roomDevList.get(i).getAddr();
            }
            boolean b = DatabaseManager.update(KonshineApplication.liteDatabase, "Device", values, stringBuffer.toString(), values2);
            if (b) {
                return true;
            } else {
                return false;
            }
        }else {
            return true;
        }
    }

    private void getRoomDevList(int roomId) {
        // The rows also carry roomName, so the query reads the Device and Room tables matched on
        // roomID, limited to this room's devices.
        Cursor cursor = DatabaseManager.rawQuery(KonshineApplication.liteDatabase,"Device","Room",
                "roomID","roomID",
                "Device.roomID=?",new String[]{roomId+""},true);
        if (cursor!=null) {
            while (cursor.moveToNext()) {
                String devName = cursor.getString(cursor.getColumnIndex("devName"));
                String alias = cursor.getString(cursor.getColumnIndex("alias"));
                String addr = cursor.getString(cursor.getColumnIndex("addr"));
                String roomName = cursor.getString(cursor.getColumnIndex("roomName"));
                int devType = cursor.getInt(cursor.getColumnIndex("devType"));

                BleDevice device = new BleDevice();
                device.setDevName(devName);
                device.setAlias(alias);
                device.setAddr(addr);
                device.setDevType(devType);
                device.setRoomId(roomId);
                device.setRoom(roomName);
                roomDevList.add(device);
            }
            roomDevAdapter = new RoomDevAdapter(this, roomDevList,false);
            room_devlist.setAdapter(roomDevAdapter);
            // Sizes the list so that all the fetched rows show at once.
            setListViewHeight(room_devlist, roomDevList.size());
            cursor.close();
            roomDevAdapter.setOnItemButtonClickListener(new RoomDevAdapter.OnItemButtonClickListener() {
                @Override
                public void onButtonClick(View v, int Pos) {
                    // Moves the tapped device to the not-in-room list. The row is added there
                    // before it is removed here, because Pos indexes roomDevList. Then both
                    // heights are refreshed.
                    notRoomDevList.add(roomDevList.get(Pos));
                    notRoomDevAdapter.notifyDataSetChanged();
                    roomDevList.remove(Pos);
                    roomDevAdapter.notifyDataSetChanged();
                    setListViewHeight(room_devlist, roomDevList.size());
                    setListViewHeight(room_not_devlist, notRoomDevList.size());
                    devChange = true;
                }
            });
        }

    }

    private void getNotRoomDevList(int roomId) {
        // Selects every device whose roomID differs from this room, which includes devices set to
        // -1.
        Cursor cursor = DatabaseManager.rawQuery(KonshineApplication.liteDatabase,"Device",
                "roomID<>?",new String[]{roomId+""});
        if (cursor!=null) {
            while (cursor.moveToNext()) {
                String devName = cursor.getString(cursor.getColumnIndex("devName"));
                String alias = cursor.getString(cursor.getColumnIndex("alias"));
                String addr = cursor.getString(cursor.getColumnIndex("addr"));
                int devType = cursor.getInt(cursor.getColumnIndex("devType"));

                BleDevice device = new BleDevice();
                device.setDevName(devName);
                device.setAlias(alias);
                device.setAddr(addr);
                device.setDevType(devType);
                device.setRoomId(roomId);
                notRoomDevList.add(device);
            }
            notRoomDevAdapter = new RoomDevAdapter(this, notRoomDevList,true);
            room_not_devlist.setAdapter(notRoomDevAdapter);
            // Sizes the list so that all of its rows show at once.
            setListViewHeight(room_not_devlist, notRoomDevList.size());
            cursor.close();
            notRoomDevAdapter.setOnItemButtonClickListener(new RoomDevAdapter.OnItemButtonClickListener() {
                @Override
                public void onButtonClick(View v, int Pos) {
                    // The reverse move: the device goes from the not-in-room list into this room's
                    // list, and both lists are resized.
                    roomDevList.add(notRoomDevList.get(Pos));
                    roomDevAdapter.notifyDataSetChanged();
                    notRoomDevList.remove(Pos);
                    notRoomDevAdapter.notifyDataSetChanged();
                    setListViewHeight(room_devlist, roomDevList.size());
                    setListViewHeight(room_not_devlist, notRoomDevList.size());
                    devChange = true;
                }
            });
        }

    }

    private void setListViewHeight(View view, int size) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        // Each row gets 68dp; for example, 2 devices make the list 2 × dp2px(68) pixels tall.
        params.height = BasicsUtil.dp2px(RoomSettingActivity.this, 68) * size;
        view.setLayoutParams(params);
    }

    /*******************************************************************************
     *                                                                              *
     *                         界面初始化设置来                                       *
     *                                                                              *
     *******************************************************************************/
    private void initTheme() {
        // 主题设置在setContentView前面
        if (KonshineApplication.getThemeID() == 0) {
            // Theme id 0 selects AppTheme and 1 selects SkyBlueTheme; any other value selects
            // DarkTheme.
            setTheme(R.style.AppTheme);
        } else if (KonshineApplication.getThemeID() == 1) {
            setTheme(R.style.SkyBlueTheme);
        } else {
            setTheme(R.style.DarkTheme);
        }
        StatusBarUtil.setNoTitle(RoomSettingActivity.this);

        // The layout is inflated after setTheme so that the theme applies to it.
        setContentView(R.layout.activity_room_setting);

        ((TextView) findViewById(R.id.TextTitle)).setText(R.string.title_room_set);
        imgReturn = findViewById(R.id.imgReturn);
        imgSave = findViewById(R.id.imgSave);
        imgForward = findViewById(R.id.imgForward);
        textRoomName = findViewById(R.id.textRoomName);
        room_devlist = findViewById(R.id.room_devlist);
        room_not_devlist = findViewById(R.id.room_not_devlist);

        LinearLayout linearRoomSetTitle = findViewById(R.id.linearRoomSetTitle);
        LinearLayout linearLayout = findViewById(R.id.linearLayout);
        TextView textRoomNamelable = findViewById(R.id.textRoomNamelable);
        TextView text_not_room_dev = findViewById(R.id.text_not_room_dev);

        if (KonshineApplication.getThemeID() == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //5.0以上修改状态栏
                StatusBarUtil.setStatusBarColor(RoomSettingActivity.this, getResources().getColor(R.color.colorPrimary));
            }
            ((ViewGroup) linearRoomSetTitle.getParent()).setBackgroundResource(R.color.pale);
            linearRoomSetTitle.setBackgroundResource(R.color.colorPrimary);

            linearLayout.setBackgroundResource(R.drawable.list_white_style);
            textRoomNamelable.setTextColor(getResources().getColor(R.color.gray));
            textRoomName.setTextColor(getResources().getColor(R.color.gray));
            // SRC_IN keeps the icon's shape but paints it in the theme's text colour.
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_IN);
            imgForward.setColorFilter(colorFilter);
            imgForward.setBackgroundResource(R.drawable.button_style);
            text_not_room_dev.setTextColor(getResources().getColor(R.color.gray));
            room_devlist.setBackgroundResource(R.color.colorAccent_1);
            room_devlist.setDivider(getResources().getDrawable(R.drawable.gradient_horizontal_style));
            room_not_devlist.setBackgroundResource(R.color.colorAccent_1);
            room_not_devlist.setDivider(getResources().getDrawable(R.drawable.gradient_horizontal_style));

        } else if (KonshineApplication.getThemeID() == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //5.0以上修改状态栏
                StatusBarUtil.setStatusBarColor(RoomSettingActivity.this, getResources().getColor(R.color.colorPrimarySkyBlue));
            }
            ((ViewGroup) linearRoomSetTitle.getParent()).setBackgroundResource(R.color.pale);
            linearRoomSetTitle.setBackgroundResource(R.color.colorPrimarySkyBlue);

            linearLayout.setBackgroundResource(R.drawable.list_white_style);
            textRoomNamelable.setTextColor(getResources().getColor(R.color.gray));
            textRoomName.setTextColor(getResources().getColor(R.color.gray));
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_IN);
            imgForward.setColorFilter(colorFilter);
            imgForward.setBackgroundResource(R.drawable.sky_blue_button_style);
            text_not_room_dev.setTextColor(getResources().getColor(R.color.gray));
            room_devlist.setBackgroundResource(R.color.colorAccent_1);
            room_devlist.setDivider(getResources().getDrawable(R.drawable.sky_blue_gradient_horizontal_style));
            room_not_devlist.setBackgroundResource(R.color.colorAccent_1);
            room_not_devlist.setDivider(getResources().getDrawable(R.drawable.sky_blue_gradient_horizontal_style));

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //5.0以上修改状态栏
                StatusBarUtil.setStatusBarColor(RoomSettingActivity.this, getResources().getColor(R.color.colorPrimaryDark));
            }
            ((ViewGroup) linearRoomSetTitle.getParent()).setBackgroundResource(R.color.color_Dark);
            linearRoomSetTitle.setBackgroundResource(R.color.colorPrimaryDark);

            linearLayout.setBackgroundResource(R.drawable.dark_list_white_style);
            textRoomNamelable.setTextColor(getResources().getColor(R.color.colorAccent_1));
            textRoomName.setTextColor(getResources().getColor(R.color.colorAccent_1));
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.colorAccent_1), PorterDuff.Mode.SRC_IN);
            imgForward.setColorFilter(colorFilter);
            imgForward.setBackgroundResource(R.drawable.dark_button_style);
            text_not_room_dev.setTextColor(getResources().getColor(R.color.colorAccent_1));
            room_devlist.setBackgroundResource(R.color.colorDark);
            room_devlist.setDivider(getResources().getDrawable(R.drawable.dark_gradient_horizontal_style));
            room_not_devlist.setBackgroundResource(R.color.colorDark);
            room_not_devlist.setDivider(getResources().getDrawable(R.drawable.dark_gradient_horizontal_style));
        }
        // setDivider resets the divider height to the drawable's own height, so both lists are set
        // back to 1 pixel here.
        room_devlist.setDividerHeight(1);
        room_not_devlist.setDividerHeight(1);
    }

}
