/*
 * Shows stored log rows in a list, filtered by a start/end time range and by the IsWrite flag, and
 * deletes the rows that match the same filter. onCreate calls initTheme first, which sets the
 * theme, inflates the layout and binds the views, so listDevLog exists before the adapter is
 * attached. Every click goes through onClick. Query and delete both build their where clause in
 * rawQueryOrDeleteLog from the current time text and switch states. devLogList is shared with
 * DevLogAdapter, so it is cleared and refilled in place and the adapter is told afterwards.
 */
package com.ixreno.konshine.dev;

import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.BaseActivity;
import com.ixreno.konshine.R;
import com.ixreno.konshine.adapter.DevLogAdapter;
import com.ixreno.konshine.database.DatabaseManager;
import com.ixreno.konshine.dialog.DateTimePickerDialog;
import com.ixreno.konshine.dialog.UserDialog;
import com.ixreno.konshine.util.BasicsUtil;
import com.ixreno.konshine.util.StatusBarUtil;
import com.ixreno.konshine.util.TimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OperationLogActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Backing list handed to DevLogAdapter; each map holds LogTime, LogData, Describe and IsWrite
     * for one row, and the list object is never replaced so the adapter keeps seeing it.
     */
    private List<Map<String, Object>> devLogList;
    private TextView textStartTime, textEndTime;
    private Switch switchWrite, switchAll;
    private ListView listDevLog;
    private ImageButton imgButtonQuery;
    private DevLogAdapter devLogAdapter;
    /**
     * Set at the end of onCreate so onWindowFocusChanged only touches views that initTheme has
     * already bound.
     */
    private boolean isInit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the adapter lines, since listDevLog is only assigned inside initTheme.
        initTheme();
        devLogList = new ArrayList<>();
        devLogAdapter = new DevLogAdapter(this, devLogList);
        listDevLog.setAdapter(devLogAdapter);
        isInit = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isInit) {
            // Theme 0 tints the arrow with the hint color, and every other theme uses the accent
            // color.
            int color = getResources().getColor(KonshineApplication.getThemeID() == 0 ? R.color.hint_color : R.color.colorAccent_1);
            // A single Drawable instance is shared by both time fields, so any later change to it
            // shows on both.
            Drawable endDrawable = getResources().getDrawable(R.drawable.ic_expand_more_black_24dp);
            int size = BasicsUtil.dp2px(this, 24);
            // setCompoundDrawables uses these bounds as given, so without them the arrow would
            // have zero size and not be drawn.
            endDrawable.setBounds(0, 0, size, size);
            // setTint needs API 21; older devices get the same look through an SRC_IN color
            // filter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                endDrawable.setTint(color);
            } else {
                endDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
            textStartTime.setCompoundDrawables(null, null, endDrawable, null);
            textEndTime.setCompoundDrawables(null, null, endDrawable, null);
        }
    }

    /**
     * Picks the style from the theme id (0, 1, anything else) before setContentView so the
     * inflated views pick it up, then binds fields and colors the views for that theme.
     */
    private void initTheme() {
        if (KonshineApplication.getThemeID() == 0) {
            setTheme(R.style.AppTheme);
        } else if (KonshineApplication.getThemeID() == 1) {
            setTheme(R.style.SkyBlueTheme);
        } else {
            setTheme(R.style.DarkTheme);
        }
        StatusBarUtil.setNoTitle(this);
        setContentView(R.layout.activity_operation_log);
        textStartTime = findViewById(R.id.textStartTime);
        // The layout id carries the doubled t, and onClick checks the same id.
        textEndTime = findViewById(R.id.texttEndTime);
        switchWrite = findViewById(R.id.switchWrite);
        switchAll = findViewById(R.id.switchAll);
        listDevLog = findViewById(R.id.listDevLog);
        imgButtonQuery = findViewById(R.id.imgButtonQuery);

        TextView textTitle = findViewById(R.id.TextTitle);
        textTitle.setText(R.string.devlog);

        TextView textDescription = findViewById(R.id.textQueryDescription);
        TextView textTipsStartTime = findViewById(R.id.textTipsStartTime);
        TextView textTipsEndTime = findViewById(R.id.textTipsEndTime);
        LinearLayout linearDevLogTitle = findViewById(R.id.linearDevLogTitle);
        LinearLayout linearHeader = findViewById(R.id.linearHeader);
        ImageView imgLine = findViewById(R.id.imgLine);

        // colorTips colors labels and switch text, colorValue the time text, editID is the
        // background drawable of the time fields; each branch below assigns all three.
        int colorTips, colorValue, editID;
        if (KonshineApplication.getThemeID() == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
            }
            ((ViewGroup) linearDevLogTitle.getParent()).setBackgroundResource(R.color.pale);
            linearDevLogTitle.setBackgroundResource(R.color.colorPrimary);
            colorTips = getResources().getColor(R.color.gray);
            colorValue = getResources().getColor(android.R.color.black);
            editID = R.drawable.edit_style;

            // The thumb and track setters on Switch need API 16, so older devices keep the default
            // switch look.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                switchWrite.setThumbResource(R.drawable.switch_custom_thumb_selector);
                switchWrite.setTrackResource(R.drawable.switch_custom_track_selector);
                switchAll.setThumbResource(R.drawable.switch_custom_thumb_selector);
                switchAll.setTrackResource(R.drawable.switch_custom_track_selector);
            }
            linearHeader.setBackgroundResource(R.color.colorPrimary);
            imgLine.setBackgroundResource(R.drawable.connecting_line);
            imgButtonQuery.setBackgroundResource(R.drawable.orange_button_style);
        } else if (KonshineApplication.getThemeID() == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimarySkyBlue));
            }
            ((ViewGroup) linearDevLogTitle.getParent()).setBackgroundResource(R.color.pale);
            linearDevLogTitle.setBackgroundResource(R.color.colorPrimarySkyBlue);
            colorTips = getResources().getColor(R.color.gray);
            colorValue = getResources().getColor(android.R.color.black);
            editID = R.drawable.sky_blue_edit_style;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                switchWrite.setThumbResource(R.drawable.sky_blue_switch_custom_thumb_selector);
                switchWrite.setTrackResource(R.drawable.sky_blue_switch_custom_track_selector);
                switchAll.setThumbResource(R.drawable.sky_blue_switch_custom_thumb_selector);
                switchAll.setTrackResource(R.drawable.sky_blue_switch_custom_track_selector);
            }

            linearHeader.setBackgroundResource(R.color.skyblue);
            imgLine.setBackgroundResource(R.drawable.sky_blue_connecting_line);
            imgButtonQuery.setBackgroundResource(R.drawable.sky_blue_rectangle_button_style);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimaryDark));
            }
            ((ViewGroup) linearDevLogTitle.getParent()).setBackgroundResource(R.color.color_Dark);
            linearDevLogTitle.setBackgroundResource(R.color.colorPrimaryDark);
            colorTips = getResources().getColor(R.color.pale_1);
            colorValue = getResources().getColor(R.color.colorAccent_1);
            editID = R.drawable.dark_edit_style;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                switchWrite.setThumbResource(R.drawable.dark_switch_custom_thumb_selector);
                switchWrite.setTrackResource(R.drawable.dark_switch_custom_track_selector);
                switchAll.setThumbResource(R.drawable.dark_switch_custom_thumb_selector);
                switchAll.setTrackResource(R.drawable.dark_switch_custom_track_selector);
            }

            linearHeader.setBackgroundResource(R.color.colorPrimaryDark);
            imgLine.setBackgroundResource(R.drawable.dark_connecting_line);
            imgButtonQuery.setBackgroundResource(R.drawable.dark_rectangle_button_style);
        }
        // Applied once after the branches, so a new theme only has to assign the three shared
        // values.
        textDescription.setTextColor(colorTips);
        textTipsStartTime.setTextColor(colorTips);
        textTipsEndTime.setTextColor(colorTips);
        switchWrite.setTextColor(colorTips);
        switchAll.setTextColor(colorTips);
        textStartTime.setTextColor(colorValue);
        textStartTime.setBackgroundResource(editID);
        textEndTime.setTextColor(colorValue);
        textEndTime.setBackgroundResource(editID);

        // The activity is the single listener for every clickable view, and onClick tells them
        // apart by id.
        findViewById(R.id.imgDell).setOnClickListener(this);
        findViewById(R.id.imgReturn).setOnClickListener(this);
        textStartTime.setOnClickListener(this);
        textEndTime.setOnClickListener(this);
        switchWrite.setOnClickListener(this);
        switchAll.setOnClickListener(this);
        imgButtonQuery.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets RESULT_OK before finishing, the same as the return icon, so the calling screen
        // can react to it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgReturn) {
            setResult(RESULT_OK);
            finish();
        } else if (v.getId() == R.id.imgButtonQuery) {
            // Query mode, so a cursor comes back; the list is cleared even when the cursor is
            // null.
            Cursor cursor = rawQueryOrDeleteLog(false);
            devLogList.clear();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Map<String, Object> map = new HashMap<>();
                    // Reads by column name, so the query must return the LogTime, LogData,
                    // Describe and IsWrite columns.
                    map.put("LogTime", cursor.getLong(cursor.getColumnIndex("LogTime")));
                    map.put("LogData", cursor.getString(cursor.getColumnIndex("LogData")));
                    map.put("Describe", cursor.getString(cursor.getColumnIndex("Describe")));
                    // Any nonzero IsWrite is stored as true, zero as false.
                    map.put("IsWrite", cursor.getInt(cursor.getColumnIndex("IsWrite")) == 0 ? false : true);
                    devLogList.add(map);
                }
                cursor.close();
                // Only called when a cursor came back, after all rows are copied and the cursor is
                // closed.
                devLogAdapter.notifyDataSetInvalidated();
            }
        } else if (v.getId() == R.id.imgDell) {
            // Deletes with the same filter the query would use, then empties the shown list
            // without querying again.
            rawQueryOrDeleteLog(true);
            devLogList.clear();
            devLogAdapter.notifyDataSetInvalidated();
        } else if (v.getId() == R.id.switchWrite) {
            // Keeps the two switches opposite: checking Write clears All, and clearing it checks
            // All.
            switchAll.setChecked(!switchWrite.isChecked());
        } else if (v.getId() == R.id.switchAll) {
            switchWrite.setChecked(!switchAll.isChecked());
        } else if (v.getId() == R.id.textStartTime || v.getId() == R.id.texttEndTime) {
            TextView textView = (TextView) v;
            String timeVal = textView.getText().toString();
            // Passes the current text so the picker can open on the time already shown.
            setTime(textView, timeVal);
        }
    }

    private void setTime(final TextView textView, String timeVal) {
        // On confirm, the picked time is written back as text into the same field that was
        // clicked.
        UserDialog.OnConfirmListener onConfirmListener = new UserDialog.OnConfirmListener() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                DateTimePickerDialog dateTimePickerDialog = (DateTimePickerDialog) dialog;
                textView.setText(dateTimePickerDialog.getTimeString());
                dialog.dismiss();
            }
        };
        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        };
        DateTimePickerDialog dialog;
        // The text is parsed with the same yyyy-MM-dd HH:mm:ss pattern that rawQueryOrDeleteLog
        // uses to turn it into a long.
        if (timeVal != null) {
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timeVal);
                dialog = new DateTimePickerDialog(this, null, date, false, onConfirmListener, onCancelListener);
            } catch (ParseException e) {
                e.printStackTrace();
                // Text that does not parse, such as an empty field, opens the picker with its
                // default time.
                dialog = new DateTimePickerDialog(this, onConfirmListener, onCancelListener);
            }
        } else {
            dialog = new DateTimePickerDialog(this, onConfirmListener, onCancelListener);
        }
        dialog.show();
    }

    /**
     * Builds one where clause and its ordered argument list from the two time fields and the
     * switches, then deletes with it and returns null, or queries and returns the cursor.
     */
    private Cursor rawQueryOrDeleteLog(boolean delete) {
        StringBuffer stringBuffer = new StringBuffer();
        List<String> list = new ArrayList<>();
        // Zero means the field is empty, and each branch below treats 0 that way.
        long l_startTime = 0, l_endTime = 0;
        if (textStartTime.getText() != null && textStartTime.getText().length() > 0) {
            l_startTime = TimeUtil.getTimeLong("yyyy-MM-dd HH:mm:ss", textStartTime.getText().toString());
        }
        if (textEndTime.getText() != null && textEndTime.getText().length() > 0) {
            l_endTime = TimeUtil.getTimeLong("yyyy-MM-dd HH:mm:ss", textEndTime.getText().toString());
        }
        // A start with no end matches every row from the start time on, and an end with no
        // start every row before the end time.
        if (l_startTime > l_endTime && l_endTime > 0) {
            // Start later than a set end matches only rows at exactly the start time; for example
            // start 2000 and end 1000 give "LogTime=?" with ["2000"].
            stringBuffer.append("LogTime=?");
            list.add(String.valueOf(l_startTime));
        } else if (l_startTime == l_endTime && l_startTime > 0) {
            stringBuffer.append("LogTime=?");
            list.add(String.valueOf(l_startTime));
        } else if (l_startTime == 0 && l_endTime == 0) {
            stringBuffer.append("");
        } else if (l_startTime > 0 && l_endTime == 0) {
            stringBuffer.append("LogTime>=?");
            list.add(String.valueOf(l_startTime));
        } else if (l_startTime == 0 && l_endTime > 0) {
            stringBuffer.append("LogTime<?");
            list.add(String.valueOf(l_endTime));
        } else {
            stringBuffer.append("LogTime>=? and LogTime<?");
            list.add(String.valueOf(l_startTime));
            list.add(String.valueOf(l_endTime));
        }
        // With All unchecked, rows are limited to one IsWrite value, joined with "and" only if a
        // time clause already exists.
        if (!switchAll.isChecked()) {
            if (stringBuffer.length() > 0)
                stringBuffer.append(" and IsWrite=?");
            else
                stringBuffer.append("IsWrite=?");
            // Write checked filters to IsWrite 1, otherwise to 0.
            list.add(String.valueOf(switchWrite.isChecked() ? 1 : 0));
        }
        // The argument order matches the order of the ? marks appended above.
        String[] conditions = new String[list.size()];
        list.toArray(conditions);

        if (delete) {
            DatabaseManager.deleteLogData(stringBuffer.toString(), conditions);
            return null;
        }
        return DatabaseManager.rawQueryLogData(stringBuffer.toString(), conditions);
    }
}
