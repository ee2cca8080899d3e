/*
 * Creates a room: the user types a name or taps one of the preset name buttons, then saves it as a
 * new row in the Room table. onCreate must call initTheme before anything else, because initTheme
 * sets the theme, inflates the layout and looks up the views that the click listeners are then
 * attached to. initTheme colours the title bar, edit panel and labels for theme 0, theme 1 or any
 * other ID, then passes the same ID to setButtonsView, which labels the preset buttons from the
 * room_array resource. saveRoom refuses a duplicate name with a toast; otherwise it inserts the
 * row and closes the screen.
 */
package com.ixreno.konshine.room;

import android.content.ContentValues;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.BaseActivity;
import com.ixreno.konshine.R;
import com.ixreno.konshine.database.DatabaseManager;
import com.ixreno.konshine.util.BasicsUtil;
import com.ixreno.konshine.util.StatusBarUtil;
import com.ixreno.konshine.view.PathNavigationLayout;

public class AddRoomActivity extends BaseActivity implements View.OnClickListener {
    TextView TextTitle;
    ImageView imgReturn, img_save;
    EditText editRoomName;
    /**
     * Holds at most 11 buttons, so setButtonsView indexes past the end if room_array ever has more
     * than 11 entries.
     */
    Button[] buttons = new Button[11];
    PathNavigationLayout patn_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initTheme must come first because it fills imgReturn and img_save, which are still null
        // until then; the two listener calls below would fail if the order were swapped.
        super.onCreate(savedInstanceState);
        initTheme();
        imgReturn.setOnClickListener(this);
        img_save.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // All eleven preset buttons share one branch, and only buttons that setButtonsView found
        // and registered can reach it.
        switch (v.getId()) {
            case R.id.imgReturn:
                finish();
                break;
            case R.id.img_save:
                saveRoom();
                break;
            case R.id.butRoom_1:
            case R.id.butRoom_2:
            case R.id.butRoom_3:
            case R.id.butRoom_4:
            case R.id.butRoom_5:
            case R.id.butRoom_6:
            case R.id.butRoom_7:
            case R.id.butRoom_8:
            case R.id.butRoom_9:
            case R.id.butRoom_10:
            case R.id.butRoom_11:
                // The preset label replaces whatever was typed, and the cursor moves to the end so
                // the user can append to it; for example, a six-character label puts the cursor at
                // index 6.
                Button button = (Button) v;
                editRoomName.setText(button.getText());
                editRoomName.setSelection(editRoomName.getText().length());
                break;

        }
    }

    //保存房间
    private void saveRoom() {
        // An empty name returns silently, with no toast, and the screen stays open; a name made
        // only of spaces has a length above zero and is saved as typed.
        String roomName = editRoomName.getText().toString();
        if (roomName != null && roomName.length() > 0) {
            // 单引号转义，防止拼接SQL出错
            boolean roomNameExists = DatabaseManager.sqlFind(KonshineApplication.liteDatabase, "Room", "roomName='" + roomName.replace("'", "''") + "'");
            // A name already present shows the first msg string and returns without finishing, so
            // the user can change the name and save again.
            if (roomNameExists) {
                Toast mToast = Toast.makeText(this, this.getResources().getStringArray(R.array.msg)[0], Toast.LENGTH_LONG);
                BasicsUtil.setToast(mToast, Color.WHITE, Gravity.BOTTOM, 0, 50);
                mToast.show();
                return;
            }
            // roomID is whatever getFirstNotExistNumber yields for the roomID column, while
            // orderID is the current maximum plus one so the new room sorts last; for example,
            // existing orderIDs 1, 2 and 3 give the new room 4.
            int roomID = DatabaseManager.getFirstNotExistNumber(KonshineApplication.liteDatabase, "Room", "roomID");
            int orderID = DatabaseManager.getColumnMax(KonshineApplication.liteDatabase, "Room", "orderID");
            ContentValues cv = new ContentValues();
            cv.put("roomID", roomID);
            cv.put("orderID", orderID + 1);
            cv.put("roomName", roomName);
            DatabaseManager.insert(KonshineApplication.liteDatabase, "Room", cv);
            // Finishing returns to the room list, whose onRestart reloads the rooms so the new one
            // appears.
            finish();
        }
    }

    /**
     * IDs 0 and 1 choose the two light styles, and every other value falls back to the dark style;
     * the same three-way split is repeated below for colours and in setButtonsView, so a new theme
     * needs a branch in each place.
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
        // The theme has to be set before the layout is inflated, and every findViewById below
        // depends on this call having run.
        this.setContentView(R.layout.activity_add_room);
        LinearLayout linearTitle = findViewById(R.id.linearAddRoomTitle);
        LinearLayout linearEditRoom = findViewById(R.id.linearEditRoom);
        TextTitle = findViewById(R.id.TextTitle);
        TextTitle.setText(R.string.title_room_add);
        imgReturn = findViewById(R.id.imgReturn);
        img_save = findViewById(R.id.img_save);

        editRoomName = findViewById(R.id.editRoomName);

        // The two light themes differ only in status bar and title colour and share a pale outer
        // background, a white edit panel and gray labels. The dark branch uses dark backgrounds,
        // white input text and offline_color labels. The status bar colour is only set on API 21
        // and above.
        if (KonshineApplication.getThemeID() == 0) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(this, this.getResources().getColor(R.color.colorPrimary));
            }
            ((ViewGroup) linearTitle.getParent()).setBackgroundResource(R.color.pale);
            linearTitle.setBackgroundResource(R.color.colorPrimary);
            linearEditRoom.setBackgroundResource(android.R.color.white);
            TextView textViewRoom = findViewById(R.id.textViewRoom);
            textViewRoom.setTextColor(this.getResources().getColor(R.color.gray));
            editRoomName.setTextColor(this.getResources().getColor(android.R.color.black));
            TextView text_brightness_val = findViewById(R.id.text_brightness_val);
            text_brightness_val.setTextColor(this.getResources().getColor(R.color.gray));
        } else if (KonshineApplication.getThemeID() == 1) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(this, this.getResources().getColor(R.color.colorPrimarySkyBlue));
            }
            ((ViewGroup) linearTitle.getParent()).setBackgroundResource(R.color.pale);
            linearTitle.setBackgroundResource(R.color.colorPrimarySkyBlue);
            linearEditRoom.setBackgroundResource(android.R.color.white);
            TextView textViewRoom = findViewById(R.id.textViewRoom);
            textViewRoom.setTextColor(this.getResources().getColor(R.color.gray));
            editRoomName.setTextColor(this.getResources().getColor(android.R.color.black));
            TextView text_brightness_val = findViewById(R.id.text_brightness_val);
            text_brightness_val.setTextColor(this.getResources().getColor(R.color.gray));
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(this, this.getResources().getColor(R.color.colorPrimaryDark));
            }
            ((ViewGroup) linearTitle.getParent()).setBackgroundResource(R.color.color_Dark);
            linearTitle.setBackgroundResource(R.color.colorPrimaryDark);
            linearEditRoom.setBackgroundResource(R.color.colorDark);
            TextView textViewRoom = findViewById(R.id.textViewRoom);
            textViewRoom.setTextColor(this.getResources().getColor(R.color.offline_color));
            editRoomName.setTextColor(this.getResources().getColor(android.R.color.white));
            TextView text_brightness_val = findViewById(R.id.text_brightness_val);
            text_brightness_val.setTextColor(this.getResources().getColor(R.color.offline_color));
        }
        setButtonsView(KonshineApplication.getThemeID());
    }

    /**
     * Button views are found by building their resource name, so entry i of room_array goes to the
     * view named butRoom_(i+1); for example, index 2 lands on butRoom_3. A name with no matching
     * view leaves its array slot null and that button unregistered. The lookup uses the fixed
     * package name given here.
     */
    private void setButtonsView(int themeID) {
        String[] roomName = getResources().getStringArray(R.array.room_array);
        if (roomName != null && roomName.length > 0) {
            for (int i = 0; i < roomName.length; i++) {
                String id = "butRoom_" + (i + 1);
                int value = this.getResources().getIdentifier(id, "id", "com.ixreno.konshine");
                buttons[i] = findViewById(value);
                if (buttons[i] != null) {
                    buttons[i].setText(roomName[i]);
                    if (themeID == 0) {
                        buttons[i].setBackgroundResource(R.drawable.fillet_button_style);
                        buttons[i].setTextColor(this.getResources().getColor(R.color.button_textcolor_style));
                    } else if (themeID == 1) {
                        buttons[i].setBackgroundResource(R.drawable.sky_blue_fillet_button_style);
                        buttons[i].setTextColor(this.getResources().getColor(R.color.skyblue));
                    } else {
                        buttons[i].setBackgroundResource(R.drawable.dark_fillet_button_style);
                        buttons[i].setTextColor(this.getResources().getColor(R.color.dark_button_textcolor_style));
                    }
                    // Registering here is what lets onClick's preset branch fire; buttons beyond
                    // the length of room_array never get a listener.
                    buttons[i].setOnClickListener(this);
                }
            }
        }
    }


}
