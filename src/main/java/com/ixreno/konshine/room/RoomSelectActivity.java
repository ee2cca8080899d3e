/*
 * Shows the user's rooms in a list and lets them pick one, then returns the choice to the screen
 * that opened it. The theme and layout are set up first, then the list is filled, then the
 * starting name and id are read from the intent extras. Tapping a row copies its name into
 * textRoomName and its id into that view's tag. The finish button reads both back and returns them
 * with result code 100. The list is rebuilt on every restart, so a room added in AddRoomActivity
 * appears when the user comes back.
 */
package com.ixreno.konshine.room;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.BaseActivity;
import com.ixreno.konshine.R;
import com.ixreno.konshine.adapter.RoomAdapter;
import com.ixreno.konshine.util.ActivityUtil;
import com.ixreno.konshine.util.BasicsUtil;
import com.ixreno.konshine.util.StatusBarUtil;

import java.util.List;

public class RoomSelectActivity extends BaseActivity implements View.OnClickListener {

    private TextView TextTitle;
    /**
     * Holds the current selection: the visible text is the room name and the tag is the integer
     * room id, which the finish button reads back.
     */
    private TextView textRoomName;
    private List<Room> roomList;
    private ListView listRoom;
    private RoomAdapter roomAdapter;
    Button button_addRoom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because initTheme calls setContentView and binds textRoomName and
        // listRoom, which the lines below use.
        initTheme();
        findViewById(R.id.imgReturn).setOnClickListener(this);
        findViewById(R.id.imgFinish).setOnClickListener(this);
        setRoomList();
        //获取其他页面传过来的参数
        Bundle bundle = this.getIntent().getExtras();
        String roomName = bundle.getString("room");
        // A missing "roomId" extra becomes -1, so the result carries -1 unless the user picks a
        // row.
        int roomId = bundle.getInt("roomId", -1);
        textRoomName.setText(roomName);
        textRoomName.setTag(roomId);
    }


    @Override
    protected void onRestart() {

        super.onRestart();
        // Rebuilds the list when the user comes back from AddRoomActivity, so a newly added room
        // is shown.
        setRoomList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgReturn:
                finish();
                break;
            case R.id.imgFinish:
                Bundle bundle = new Bundle();
                // When no room name is shown, nothing is returned and the activity stays open.
                if (!TextUtils.isEmpty(textRoomName.getText())) {
                    bundle.putString("room", textRoomName.getText().toString());
                    // The cast works because the tag is only ever set to an int room id, either in
                    // onCreate or by a row click.
                    bundle.putInt("roomId", (Integer) textRoomName.getTag());
                    this.getIntent().putExtras(bundle);
                    // Sends result code 100 back on the launching intent, which now carries the
                    // "room" and "roomId" extras.
                    setResult(100, getIntent());
                    finish();
                }
                break;
            case R.id.button_addRoom:
                ActivityUtil.startActivity(RoomSelectActivity.this, AddRoomActivity.class);
                break;
        }
    }

    private void setRoomList() {
        roomList = getRoom();
        // Each call makes a new adapter and registers the click listener again, replacing the
        // previous ones.
        roomAdapter = new RoomAdapter(RoomSelectActivity.this, roomList);
        listRoom.setAdapter(roomAdapter);
        roomAdapter.setOnItemClickListener(new RoomAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Copies the tapped row's name and id into textRoomName, where the finish button
                // picks them up.
                textRoomName.setText(roomAdapter.getItem(pos).getRoomName());
                textRoomName.setTag(roomAdapter.getItem(pos).getRoomID());
            }
        });
        // If the room list is null, the list height is left as it is.
        if(roomList != null) {
            setListViewHeight(roomList.size());
        }
    }

    private void setListViewHeight(int size) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listRoom.getLayoutParams();
        // Sizes the list to show every row at once, at 52dp per row; for example, 3 rooms give a
        // height of 3 × dp2px(52).
        params.height = BasicsUtil.dp2px(RoomSelectActivity.this,52)*size;
        listRoom.setLayoutParams(params);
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
        StatusBarUtil.setNoTitle(RoomSelectActivity.this);
        // The layout is inflated after setTheme so that its views pick up the chosen theme.
        setContentView(R.layout.activity_room_select);

        TextTitle = findViewById(R.id.TextTitle);
        textRoomName = findViewById(R.id.textRoomName);
        listRoom = findViewById(R.id.listRoom);

        TextTitle.setText(R.string.title_room_select);

        LinearLayout linearSelectRoom = findViewById(R.id.linearSelectRoom);
        LinearLayout linearEditRoom = findViewById(R.id.linearEditRoom);
        TextView textViewRoom = findViewById(R.id.textViewRoom);

        TextView textRoomListTitle = findViewById(R.id.textRoomListTitle);
        button_addRoom = findViewById(R.id.button_addRoom);

        if (KonshineApplication.getThemeID() == 0) {
            // Each theme branch sets the status bar colour, backgrounds, text colours, list
            // divider and add-button style to match.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //5.0以上修改状态栏
                StatusBarUtil.setStatusBarColor(RoomSelectActivity.this, getResources().getColor(R.color.colorPrimary));
            }
            ((ViewGroup) linearSelectRoom.getParent()).setBackgroundResource(R.color.pale);
            linearSelectRoom.setBackgroundResource(R.color.colorPrimary);
            linearEditRoom.setBackgroundResource(android.R.color.white);
            textViewRoom.setTextColor(getResources().getColor(R.color.gray));
            textRoomName.setTextColor(getResources().getColor(R.color.gray));
            textRoomListTitle.setTextColor(getResources().getColor(R.color.gray));
            listRoom.setBackgroundResource(R.color.colorAccent_1);
            listRoom.setDivider(getResources().getDrawable(R.drawable.gradient_horizontal_style));
            button_addRoom.setBackgroundResource(R.drawable.orange_button_style);
        } else if (KonshineApplication.getThemeID() == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //5.0以上修改状态栏
                StatusBarUtil.setStatusBarColor(RoomSelectActivity.this, getResources().getColor(R.color.colorPrimarySkyBlue));
            }
            ((ViewGroup) linearSelectRoom.getParent()).setBackgroundResource(R.color.pale);
            linearSelectRoom.setBackgroundResource(R.color.colorPrimarySkyBlue);
            linearEditRoom.setBackgroundResource(android.R.color.white);
            textViewRoom.setTextColor(getResources().getColor(R.color.gray));
            textRoomName.setTextColor(getResources().getColor(R.color.gray));
            textRoomListTitle.setTextColor(getResources().getColor(R.color.gray));
            listRoom.setBackgroundResource(R.color.colorAccent_1);
            listRoom.setDivider(getResources().getDrawable(R.drawable.sky_blue_gradient_horizontal_style));
            button_addRoom.setBackgroundResource(R.drawable.sky_blue_rectangle_button_style);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //5.0以上修改状态栏
                StatusBarUtil.setStatusBarColor(RoomSelectActivity.this, getResources().getColor(R.color.colorPrimaryDark));
            }
            ((ViewGroup) linearSelectRoom.getParent()).setBackgroundResource(R.color.color_Dark);
            linearSelectRoom.setBackgroundResource(R.color.colorPrimaryDark);
            linearEditRoom.setBackgroundResource(R.color.colorDark);
            textViewRoom.setTextColor(getResources().getColor(R.color.offline_color));
            textRoomName.setTextColor(getResources().getColor(R.color.offline_color));
            textRoomListTitle.setTextColor(getResources().getColor(R.color.offline_color));
            listRoom.setBackgroundResource(R.color.color_Dark);
            listRoom.setDivider(getResources().getDrawable(R.drawable.dark_gradient_horizontal_style));
            button_addRoom.setBackgroundResource(R.drawable.dark_rectangle_button_style);
        }
        button_addRoom.setOnClickListener(RoomSelectActivity.this);
        // setDivider resets the divider height to the drawable's own height, so it is set back to
        // 1 pixel afterwards.
        listRoom.setDividerHeight(1);
    }
}
