/*
 * Shows the room list in two modes. In normal mode the list sits inside a scroll view at 50 dp per
 * row, and tapping a row opens its settings. In edit mode the list is moved into a full-height
 * layout, and rows removed through the adapter are only collected. Tapping the edit icon again
 * deletes the collected rooms by name and, if the list reported a swap, renumbers every orderID
 * from the list order. The back key and the return icon leave edit mode without saving by
 * reloading the list, and the imgEdit tag and removeRoomList carry the mode state between these
 * handlers.
 */
package com.ixreno.konshine.room;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.BaseActivity;
import com.ixreno.konshine.R;
import com.ixreno.konshine.adapter.RoomAdapter;
import com.ixreno.konshine.database.DatabaseManager;
import com.ixreno.konshine.util.ActivityUtil;
import com.ixreno.konshine.util.BasicsUtil;
import com.ixreno.konshine.util.StatusBarUtil;
import com.ixreno.konshine.view.DragListView;

import java.util.ArrayList;
import java.util.List;

public class RoomManagerActivity extends BaseActivity implements View.OnClickListener {
    TextView TextTitle;
    ImageView imgReturn, imgEdit;
    List<Room> roomList;
    DragListView room_listView;
    RoomAdapter roomAdapter;
    Button button_addRoom;
    /**
     * The two alternative parents of room_listView: temp_scroll holds it in normal mode and
     * temp_linear in edit mode, and only one of them is visible at a time.
     */
    LinearLayout temp_linear;
    ScrollView temp_scroll;
    /**
     * Rooms marked for deletion in the current edit session; it is null while none are pending,
     * created by the remove listener, and cleared and reset to null on every exit from edit mode.
     */
    List<Room> removeRoomList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTheme();
        imgReturn.setOnClickListener(this);
        imgEdit.setOnClickListener(this);
        button_addRoom.setOnClickListener(this);

        // setRoomList unboxes imgEdit's tag, so it must follow initTheme, which seeds that tag
        // with false.
        setRoomList();
        room_listView.setDraggerViewId(R.id.img_forward);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when coming back from AddRoomActivity or RoomSettingActivity, so changes made there
        // show up; the current edit-mode tag is applied to the new adapter.
        setRoomList();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 编辑状态下按返回键退出编辑
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back in edit mode leaves edit mode without saving, and returning true keeps the
            // activity open. The tag is set false before setRoomList so that the reloaded adapter
            // starts in normal mode.
            if (roomAdapter != null && roomAdapter.isShowEdit() == true) {
                roomAdapter.showEdit(false, false);
                roomAdapter.hideDeviceCount(false);
                temp_scroll.setVisibility(View.VISIBLE);

                // This assumes the list is in temp_linear, as it is during edit mode; addView
                // below would throw if the list still had a parent.
                temp_linear.removeView(room_listView);
                ViewGroup viewGroup = (ViewGroup) temp_scroll.getChildAt(0);
                viewGroup.addView(room_listView, 0);

                temp_linear.setVisibility(View.GONE);
                // Restores the fixed height, because edit mode replaced the layout params with
                // MATCH_PARENT; for example, 4 rooms give 200 dp in pixels.
                setListViewHeight(roomList.size());
                room_listView.setLock(false);
                imgEdit.setImageResource(R.drawable.ic_wrap_text_black_24dp);
                imgEdit.setTag(false);

                setRoomList();
                if (removeRoomList != null) {
                    removeRoomList.clear();
                    removeRoomList = null;
                }
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgReturn:
                // This follows the same discard path as the back key; outside edit mode the screen
                // simply closes.
                if (roomAdapter != null && roomAdapter.isShowEdit()) {
                    roomAdapter.showEdit(false, false);
                    roomAdapter.hideDeviceCount(false);
                    temp_scroll.setVisibility(View.VISIBLE);

                    temp_linear.removeView(room_listView);
                    ViewGroup viewGroup = (ViewGroup) temp_scroll.getChildAt(0);
                    viewGroup.addView(room_listView, 0);

                    temp_linear.setVisibility(View.GONE);
                    setListViewHeight(roomList.size());
                    room_listView.setLock(false);
                    imgEdit.setImageResource(R.drawable.ic_wrap_text_black_24dp);
                    imgEdit.setTag(false);

                    setRoomList();
                    if (removeRoomList != null) {
                        removeRoomList.clear();
                        removeRoomList = null;
                    }
                } else {
                    finish();
                }
                break;
            case R.id.imgEdit:
                if (roomAdapter != null) {
                    // A tap while editing saves and returns to normal mode; a tap otherwise enters
                    // edit mode.
                    if (roomAdapter.isShowEdit()) {
                        imgEdit.setImageResource(R.drawable.ic_wrap_text_black_24dp);
                        imgEdit.setTag(false);

                        if (removeRoomList != null && removeRoomList.size() > 0) {
                            // Builds one placeholder per removed room, bound in the same order as
                            // strings; for example, two rooms give roomName=? followed by the
                            // appended or roomName=? clause, with both names as arguments.
                            String strWhere = null;
                            String[] strings = new String[removeRoomList.size()];
                            for (int i = 0; i < removeRoomList.size(); i++) {
                                strWhere = (strWhere == null) ? "roomName=?" : strWhere + "or roomName=?";
                                strings[i] = removeRoomList.get(i).getRoomName();
                            }
                            // Rows are matched by name only. Renumbering and the toast happen only
                            // when delete returns true; otherwise the screen still leaves edit
                            // mode, with no message.
                            boolean result = DatabaseManager.delete(KonshineApplication.liteDatabase, "Room", strWhere, strings);
                            if (result) {
                                int failureNum = 0;
                                // Each room's orderID becomes its 1-based position in roomList, so
                                // the room now third gets 3. Rows are matched by roomID and name,
                                // and failed updates are counted. The swap flag is reset so the
                                // next session renumbers only after a new swap.
                                if (room_listView.isSwapDataEvent()) {
                                    for (int i = 0; i < roomList.size(); i++) {
                                        roomList.get(i).setOrderID(i + 1);
                                        //更新房间排序
                                        String updValue = "orderID=" + roomList.get(i).getOrderID();
                                        String updWhere = "roomID=" + roomList.get(i).getRoomID() + " and roomName='" + roomList.get(i).getRoomName().replace("'", "''") + "'";
                                        boolean flag = DatabaseManager.update(KonshineApplication.liteDatabase, "Room", updValue, updWhere);
                                        if (!flag) {
                                            failureNum++;
                                        }
                                    }
                                    room_listView.setSwapDataEvent(false);
                                }
                                Toast toast;
                                // Success shows msg[1]; otherwise the failure count is placed
                                // between msg[2] and msg[3], so 2 failures read msg[2] + "2" +
                                // msg[3].
                                if (failureNum == 0) {
                                    toast = Toast.makeText(RoomManagerActivity.this, this.getResources().getStringArray(R.array.msg)[1], Toast.LENGTH_LONG);
                                    BasicsUtil.setToast(toast, R.drawable.ic_check_black_24dp, Color.WHITE, true);
                                } else {
                                    toast = Toast.makeText(RoomManagerActivity.this, this.getResources().getStringArray(R.array.msg)[2] + failureNum + this.getResources().getStringArray(R.array.msg)[3], Toast.LENGTH_LONG);
                                    BasicsUtil.setToast(toast, R.drawable.ic_clear_black_24dp, Color.WHITE, true);
                                }
                                toast.show();
                            }
                        } else if (room_listView.isSwapDataEvent()) {
                            int failureNum = 0;
                            for (int i = 0; i < roomList.size(); i++) {
                                roomList.get(i).setOrderID(i + 1);
                                //更新房间排序
                                String updValue = "orderID=" + roomList.get(i).getOrderID();
                                String updWhere = "roomID=" + roomList.get(i).getRoomID() + " and roomName='" + roomList.get(i).getRoomName().replace("'", "''") + "'";
                                boolean flag = DatabaseManager.update(KonshineApplication.liteDatabase, "Room", updValue, updWhere);
                                if (!flag) {
                                    failureNum++;
                                }
                            }
                            room_listView.setSwapDataEvent(false);
                            Toast toast;
                            if (failureNum == 0) {
                                toast = Toast.makeText(RoomManagerActivity.this, this.getResources().getStringArray(R.array.msg)[1], Toast.LENGTH_LONG);
                                BasicsUtil.setToast(toast, R.drawable.ic_check_black_24dp, Color.WHITE, true);
                            } else {
                                toast = Toast.makeText(RoomManagerActivity.this, this.getResources().getStringArray(R.array.msg)[2] + failureNum + this.getResources().getStringArray(R.array.msg)[3], Toast.LENGTH_LONG);
                                BasicsUtil.setToast(toast, R.drawable.ic_clear_black_24dp, Color.WHITE, true);
                            }
                            toast.show();
                        }

                        temp_scroll.setVisibility(View.VISIBLE);

                        // removeSelfFromParent works whichever parent currently holds the list,
                        // before the list is put back as the first child of the scroll view's
                        // content.
                        removeSelfFromParent(room_listView);
                        ViewGroup viewGroup = (ViewGroup) temp_scroll.getChildAt(0);
                        viewGroup.addView(room_listView, 0);

                        temp_linear.setVisibility(View.GONE);
                        setListViewHeight(roomList.size());
                        room_listView.setLock(false);

                        if (removeRoomList != null) {
                            removeRoomList.clear();
                            removeRoomList = null;
                        }
                    } else {
                        // Entering edit mode moves the list into temp_linear with MATCH_PARENT
                        // params, so it fills the space instead of using the per-row height, and
                        // hides the scroll view.
                        imgEdit.setImageResource(R.mipmap.icon_save_normal);
                        imgEdit.setTag(true);
                        removeSelfFromParent(room_listView);
                        temp_linear.addView(room_listView);
                        temp_linear.setVisibility(View.VISIBLE);
                        temp_scroll.setVisibility(View.GONE);

                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        room_listView.setLayoutParams(param);
                        room_listView.setLock(true);
                    }
                    // The flip happens after the branch, so the isShowEdit check above still saw
                    // the old mode; device counts are hidden exactly while editing.
                    roomAdapter.showEdit(!roomAdapter.isShowEdit(), false);
                    roomAdapter.hideDeviceCount(!roomAdapter.isHideDevCount());
                }
                break;
            case R.id.button_addRoom:
                ActivityUtil.startActivity(this, AddRoomActivity.class);
                break;
        }
    }

    //设置房间
    private void setRoomList() {
        // An empty table gets an empty adapter too, so the list is cleared when the last room
        // disappears.
        roomList = getRoom(true);
        if (roomList != null) {
            // A new adapter is built on every reload, which is why both listeners are attached
            // again each time.
            roomAdapter = new RoomAdapter(this, roomList);
            room_listView.setAdapter(roomAdapter);
            setListViewHeight(roomList.size());
            setroomAdapterRemoveListener();
            setItemClickListener();
            // The tag mirrors edit mode, so a reload during editing keeps the new adapter in edit
            // mode with device counts hidden.
            boolean isShowEdit = (Boolean) imgEdit.getTag();
            roomAdapter.showEdit(isShowEdit, false);
            roomAdapter.hideDeviceCount(isShowEdit);
        }

    }

    /**
     * Removal only collects the room, so nothing reaches the database until the edit icon is
     * tapped again; a null room is ignored.
     */
    private void setroomAdapterRemoveListener() {
        if (roomAdapter != null) {
            roomAdapter.setOnRemoveItemListener(new RoomAdapter.OnRemoveItemListener() {
                @Override
                public void onRemove(int position, Room room) {
                    // Rows are removed only in edit mode, where the list keeps its full height.
                    if (room != null) {
                        if (removeRoomList == null) {
                            removeRoomList = new ArrayList<>();
                        }
                        removeRoomList.add(room);
                    }
                }
            });
        }
    }

    /**
     * Taps are ignored in edit mode; otherwise RoomSettingActivity opens with the room's name
     * under RoomName and its ID under RoomId.
     */
    private void setItemClickListener() {
        if (roomAdapter != null) {
            roomAdapter.setOnItemClickListener(new RoomAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (!roomAdapter.isShowEdit()) {
                        Bundle extras = new Bundle();
                        extras.putString("RoomName", roomAdapter.getItem(position).getRoomName());
                        extras.putInt("RoomId", roomAdapter.getItem(position).getRoomID());
                        ActivityUtil.startActivity(RoomManagerActivity.this, RoomSettingActivity.class, 0, extras);
                    }
                }
            });
        }
    }

    /**
     * Sets the height to dp2px(50) times the room count so the whole list lays out inside the
     * scroll view; for example, if dp2px returns 100, then 3 rooms give 300 px, and 0 rooms give a
     * height of 0.
     */
    private void setListViewHeight(int size) {
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) room_listView.getLayoutParams();
        param.height = BasicsUtil.dp2px(this, 50) * size;
        room_listView.setLayoutParams(param);
    }

    //把自己在父布局中移除
    private void removeSelfFromParent(View v) {

        // Detaches v so it can be added to another parent; a null view or a view without a parent
        // is left as it is.
        if (v != null) {
            ViewGroup vp = (ViewGroup) v.getParent();
            if (vp != null) {
                if (vp instanceof ViewGroup) {
                    vp.removeView(v);
                }
            }
        }
    }

    /**
     * Must run first in onCreate, because it inflates the layout, fills every view field and seeds
     * the imgEdit tag with false, which later toggles between true and false with edit mode.
     */
    private void initTheme() {
        //根据用户选择主题设置样式
        if (KonshineApplication.getThemeID() == 0) {
            this.setTheme(R.style.AppTheme);
        } else if (KonshineApplication.getThemeID() == 1) {
            this.setTheme(R.style.SkyBlueTheme);
        } else {
            this.setTheme(R.style.DarkTheme);
        }
        StatusBarUtil.setNoTitle(this);
        this.setContentView(R.layout.activity_room_manager);

        TextTitle = findViewById(R.id.TextTitle);
        TextTitle.setText(R.string.title_room_manage);
        imgReturn = findViewById(R.id.imgReturn);
        imgEdit = findViewById(R.id.imgEdit);
        imgEdit.setTag(false);
        button_addRoom = findViewById(R.id.button_addRoom);
        room_listView = findViewById(R.id.room_listView);
        temp_linear = findViewById(R.id.temp_linear);
        temp_scroll = findViewById(R.id.temp_scroll);

        // Theme 0 uses an orange title, theme 1 sky blue, and any other ID the dark style, each
        // with a matching page background, add-button style and divider gradient.
        if (KonshineApplication.getThemeID() == 0) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(this, this.getResources().getColor(R.color.colorPrimary));
            }
            ((ViewGroup) temp_scroll.getParent()).setBackgroundResource(R.color.pale);
            findViewById(R.id.lineaRoomTitle).setBackgroundResource(R.color.orange);
            button_addRoom.setBackgroundResource(R.drawable.orange_button_style);
            room_listView.setBackgroundResource(android.R.color.white);
            Drawable drawable = this.getResources().getDrawable(R.drawable.gradient_horizontal_style);
            room_listView.setDivider(drawable);
        } else if (KonshineApplication.getThemeID() == 1) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(this, this.getResources().getColor(R.color.colorPrimarySkyBlue));
            }
            ((ViewGroup) temp_scroll.getParent()).setBackgroundResource(R.color.pale);
            findViewById(R.id.lineaRoomTitle).setBackgroundResource(R.color.colorPrimarySkyBlue);
            button_addRoom.setBackgroundResource(R.drawable.sky_blue_rectangle_button_style);
            room_listView.setBackgroundResource(android.R.color.white);
            Drawable drawable = this.getResources().getDrawable(R.drawable.sky_blue_gradient_horizontal_style);
            room_listView.setDivider(drawable);
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(this, this.getResources().getColor(R.color.colorPrimaryDark));
            }
            ((ViewGroup) temp_scroll.getParent()).setBackgroundResource(R.color.color_Dark);
            findViewById(R.id.lineaRoomTitle).setBackgroundResource(R.color.colorPrimaryDark);
            button_addRoom.setBackgroundResource(R.drawable.dark_rectangle_button_style);
            room_listView.setBackgroundResource(R.color.colorDark);
            Drawable drawable = this.getResources().getDrawable(R.drawable.dark_gradient_horizontal_style);
            room_listView.setDivider(drawable);
        }
        // Set after the divider drawable, so the 2 px height applies to whichever drawable the
        // branch chose.
        room_listView.setDividerHeight(2);
    }
}
