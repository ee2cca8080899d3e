/*
 * Shows a dialog with six LoopView pickers for year, month, day, hour, minute and second, seeded
 * from a given Date or from the current time. The constructors only store the title, time and
 * listeners. onCreate inflates and themes the layout through initTheme, builds the item lists and
 * centres each picker on the matching part of the time. A shared item listener rebuilds the day
 * list when the year or month picker changes, keeping the chosen day inside that month.
 * getTimeString, getTime and getTimeMillisecond read the pickers, so they need onCreate to have
 * run first.
 */
package com.ixreno.konshine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.R;
import com.ixreno.konshine.util.TimeUtil;
import com.ixreno.konshine.view.loopview.LoopView;

import java.util.ArrayList;
import java.util.Date;

/**
 * 自定义日期时间选择对话框
 */
public class DateTimePickerDialog extends Dialog implements View.OnClickListener {

    /**
     * 对话框标题
     */
    private CharSequence title;

    /**
     * Picker views are assigned in initTheme and stay null until onCreate runs.
     */
    private LoopView loopYear;
    private LoopView loopMonth;
    private LoopView loopDay;
    private LoopView loopHour;
    private LoopView loopMinute;
    private LoopView loopSecond;
    private Button butCancel;
    private Button btnOk;
    private TextView textTitle;
    /**
     * Set in onStart from the year picker; nothing else in this class reads it.
     */
    private int oldYear;//记录显示时选中的年份
    /**
     * Read only in onCreate, so a value set after the pickers are filled does not move them.
     */
    private Date time = null;//指定的选择展示时间
    private UserDialog.OnConfirmListener confirmListener;//确认按钮点击事件
    /**
     * Null keeps the button text from the layout; applied only in onCreate.
     */
    private CharSequence cancelTitle = null;
    private CharSequence confirmTitle = null;
    /**
     * Kept here as well so the cancel button can call it directly in onClick.
     */
    private DialogInterface.OnCancelListener cancelListener;

    /**
     * 加载年列表
     */
    private ArrayList<String> YearList;

    /**
     * 加载月份列表
     */
    private ArrayList<String> MonthList;

    /**
     * 加载日列表
     */
    private ArrayList<String> DayList;

    /**
     * 加载小时列表
     */
    private ArrayList<String> HourList;

    /**
     * 加载分钟列表
     */
    private ArrayList<String> MinuteList;

    /**
     * 加载秒数列表
     */
    private ArrayList<String> SecondList = new ArrayList<String>();

    /**
     * Decides how the next year-wheel selection is handled: when false, the year list is rebuilt
     * around the chosen year and then the day list; when true, only the day list is rebuilt.
     * onCreate starts it as true, and each branch flips it.
     */
    private boolean isSetYear;

    /**
     * 日期时间选择对话框
     *
     * @param context  上下文
     * @param title    标题
     * @param time     指定的时间
     * @param cancelable 点击空白是否能取消
     * @param confirm  确认按钮单击监听器
     * @param cancel   取消按钮单击监听器
     */
    public DateTimePickerDialog(Context context, CharSequence title, Date time, boolean cancelable,
            UserDialog.OnConfirmListener confirm, OnCancelListener cancel) {
        // The base constructor registers the cancel listener with the Dialog, so back-key or
        // outside cancels also reach it.
        super(context, cancelable, cancel);
        // A null title falls back to the date_time_title string resource.
        this.title = title == null ? getContext().getString(R.string.date_time_title) : title;
        // A null time means the pickers open on the current moment.
        this.time = time == null ? new Date() : time;
        this.confirmListener = confirm;
        this.cancelListener = cancel;
    }

    /**
     * Chains with a null title, so the default title and the current time are used.
     */
    public DateTimePickerDialog(Context context) {
        this(context, null);
    }

    /**
     * 日期时间选择对话框
     *
     * @param context  上下文
     * @param confirm  确认按钮单击监听器
     * @param cancel   取消按钮单击监听器
     */
    public DateTimePickerDialog(Context context, UserDialog.OnConfirmListener confirm, OnCancelListener cancel) {
        // Passes cancelable false, default title and current time; cancelling is then possible
        // only through the cancel button.
        this(context, null, null, false, confirm, cancel);
    }

    /**
     * 日期时间选择对话框
     *
     * @param context  上下文
     * @param title    标题
     */
    public DateTimePickerDialog(Context context, CharSequence title) {
        // A null time here becomes the current time in the main constructor.
        this(context, title, null);
    }

    /**
     * 日期时间选择对话框
     *
     * @param context  上下文
     * @param title    标题
     * @param time     指定的时间
     */
    public DateTimePickerDialog(Context context, CharSequence title, Date time) {
        // Not cancelable from outside the dialog, and neither listener is set.
        this(context, title, time, false, null);
    }

    /**
     * 日期时间选择对话框
     *
     * @param context  上下文
     * @param title    标题
     * @param cancelable 点击空白是否能取消
     * @param cancel   取消按钮单击监听器
     */
    public DateTimePickerDialog(Context context, CharSequence title, boolean cancelable, OnCancelListener cancel) {
        // Passes a null time, so the pickers start at the current time.
        this(context, title, null, cancelable, cancel);
    }

    /**
     * 日期时间选择对话框
     *
     * @param context  上下文
     * @param title    标题
     * @param time     指定的时间
     * @param cancelable 点击空白是否能取消
     * @param cancel   取消按钮单击监听器
     */
    public DateTimePickerDialog(Context context, CharSequence title, Date time, boolean cancelable, OnCancelListener cancel) {
        // No confirm listener; one can be added later with setOnConfirmListener.
        this(context, title, time, cancelable, null, cancel);
    }

    /**
     * Keeps the field in step so onCreate shows this text in textTitle; a call after onCreate
     * changes only the field and the window title, not textTitle.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        this.title = title;
    }

    /**
     * 设置对话框标题
     *
     * @param titleId 标题文本资源
     */
    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        // Resolves the resource to text so textTitle shows the same string as the window title.
        this.title = getContext().getText(titleId);
    }

    /**
     * 设置时间
     *
     * @param time
     */
    public void setTime(Date time) {
        // Unlike the constructor, this stores null as given instead of falling back to the current
        // time.
        this.time = time;
    }

    /**
     * 设置确认文本
     *
     * @param confirmTitle 确认文本
     */
    public void setConfirmTitle(CharSequence confirmTitle) {
        // Takes effect only when onCreate applies it, so it must be set before the dialog is first
        // shown.
        this.confirmTitle = confirmTitle;
    }

    /**
     * 设置确认文本
     *
     * @param titleId 确认文本资源
     */
    public void setConfirmTitle(int titleId) {
        setConfirmTitle(getContext().getText(titleId));
    }

    /**
     * 设置取消文本
     *
     * @param cancelTitle 取消文本
     */
    public void setCancelTitle(CharSequence cancelTitle) {
        this.cancelTitle = cancelTitle;
    }

    /**
     * 设置取消文本
     *
     * @param titleId 取消文本资源
     */
    public void setCancelTitle(int titleId) {
        setCancelTitle(getContext().getText(titleId));
    }

    /**
     * 设置确认单击事件监听器
     *
     * @param listener 确认单击事件监听器
     */
    public void setOnConfirmListener(UserDialog.OnConfirmListener listener) {
        // Called from onClick when the OK button is pressed; the dialog stays open unless the
        // listener closes it.
        this.confirmListener = listener;
    }

    /**
     * 设置取消单击事件监听器
     *
     * @param listener 取消单击事件监听器
     */
    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        // The base Dialog gets it too, so it also runs on back or outside cancel; the base
        // constructor reaches the base through this method.
        super.setOnCancelListener(listener);
        this.cancelListener = listener;
    }


    /**
     * 获取时间
     *
     * @return 返回Date类型
     */
    public Date getTime() {
        // Wraps the parsed millisecond value, so it carries whatever getTimeMillisecond returns.
        return new Date(getTimeMillisecond());
    }

    /**
     * 获取时间
     *
     * @return 返回时间毫秒
     */
    public long getTimeMillisecond() {
        // The pattern matches the exact layout that getTimeString builds, so the two must change
        // together.
        return TimeUtil.getTimeLong("yyyy-MM-dd HH:mm:ss", getTimeString());
    }

    /**
     * 获取时间
     *
     * @return yyyy-MM-dd HH:mm:ss
     */
    public String getTimeString() {
        // Each value is the text of the centred item; month through second are two-digit strings,
        // and the year is unpadded.
        String year = loopYear.getItem(loopYear.getSelectedItem());
        String month = loopMonth.getItem(loopMonth.getSelectedItem());
        String day = loopDay.getItem(loopDay.getSelectedItem());
        String hour = loopHour.getItem(loopHour.getSelectedItem());
        String minute = loopMinute.getItem(loopMinute.getSelectedItem());
        String second = loopSecond.getItem(loopSecond.getSelectedItem());

        // The result has the form yyyy-MM-dd HH:mm:ss, with single-digit parts already zero-padded
        // by the item lists.
        return year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because it inflates the layout and assigns every view used below.
        initTheme();
        textTitle.setText(title);
        //设置按钮文本
        if (cancelTitle != null) {
            butCancel.setText(cancelTitle);
        }
        if (confirmTitle != null) {
            btnOk.setText(confirmTitle);
        }

        // Each part is formatted as text so it can match the picker entries directly, for example
        // "07" for minute seven.
        String YYYY = TimeUtil.getTimeString(time.getTime(), "yyyy");
        String MM = TimeUtil.getTimeString(time.getTime(), "MM");
        String HH = TimeUtil.getTimeString(time.getTime(), "HH");
        String mm = TimeUtil.getTimeString(time.getTime(), "mm");
        String SS = TimeUtil.getTimeString(time.getTime(), "ss");
        // The year anchors the 60-entry year list, so the starting year always sits in the middle.
        int y = Integer.parseInt(YYYY);// 获取年默认值(当前年)
        // 加载年
        setYears(y);
        // Starting true makes the first year selection rebuild only the days, keeping this list
        // built around the starting year.
        isSetYear = true;
        loopYear.setItems(YearList);
        // YYYY is always present, because setYears(y) covers y - 30 to y + 29.
        loopYear.setCurrentPosition(YYYY);

        // 加载月、时、分
        setLoopItems();
        // setLoopItems must run before this, because it creates MonthList, HourList, MinuteList
        // and SecondList.
        loopMonth.setItems(MonthList);
        loopMonth.setCurrentPosition(MM);

        // 加载日
        int m = Integer.parseInt(MM);// 获取月
        // The day list length depends on both year and month, so it is built after both are known.
        int dayOfm = TimeUtil.getDaysInMonth(y, m);
        setDays(dayOfm);
        loopDay.setItems(DayList);
        // Falls back to day 1 if the parsed day is beyond the list built for this month.
        int day = Integer.parseInt(TimeUtil.getTimeString(time.getTime(), "dd"));
        if(day > dayOfm){
            day = 1;
        }
        // Padded to match DayList entries; day 5 becomes "05".
        loopDay.setCurrentPosition(day < 10 ? "0" + day : "" + day);

        // 加载小时
        loopHour.setItems(HourList);
        loopHour.setCurrentPosition(HH);

        // 加载分钟
        loopMinute.setItems(MinuteList);
        loopMinute.setCurrentPosition(mm);

        // 加载秒数
        loopSecond.setItems(SecondList);
        // Seconds use the same 00 to 59 list shape as minutes.
        loopSecond.setCurrentPosition(SS);
    }

    /**
     * 记录当前选中的年份
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Depends on onCreate having filled the year picker; it runs again each time the dialog
        // starts.
        oldYear = Integer.parseInt(loopYear.getItem(loopYear.getSelectedItem()));
    }

    /**
     * 初始化风格
     */
    private void initTheme() {
        // The layout must be set before findViewById, or every lookup below would return null.
        setContentView(R.layout.date_time_picker_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();// 获取对话框当前的参数值
        Point point = new Point();
        display.getSize(point);
        // Uses 95% of the display width; on a 1080-pixel-wide display the dialog becomes 1026
        // pixels wide.
        lp.width = (int) (point.x * 0.95);
        getWindow().setAttributes(lp);// 设置生效
        loopYear = findViewById(R.id.loopYear);
        loopMonth = findViewById(R.id.loopMonth);
        loopDay = findViewById(R.id.loopDay);
        loopHour = findViewById(R.id.loopHour);
        loopMinute = findViewById(R.id.loopMinute);
        loopSecond = findViewById(R.id.loopSecond);
        butCancel = findViewById(R.id.butCancel);
        btnOk = findViewById(R.id.btnOk);
        textTitle = findViewById(R.id.textTitle);


        // These separator labels are coloured to match the centre text of the pickers.
        TextView textSplit_1 = findViewById(R.id.textSplit_1);
        TextView textSplit_2 = findViewById(R.id.textSplit_2);
        TextView textSplit_3 = findViewById(R.id.textSplit_3);
        TextView textSplit_4 = findViewById(R.id.textSplit_4);



        int loopColor = 0;
        int buttonStyleResId = 0;
        // Theme 0 and theme 1 get their own colours; any other value uses the dark styling.
        if (KonshineApplication.getThemeID() == 0) {
            ((ViewGroup) textTitle.getParent()).setBackgroundResource(R.color.colorAccent_1);
            textTitle.setBackgroundResource(R.color.colorPrimary);
            loopColor = getContext().getResources().getColor(R.color.colorPrimary);
            buttonStyleResId = R.drawable.orange_button_style;

        } else if (KonshineApplication.getThemeID() == 1) {
            ((ViewGroup) textTitle.getParent()).setBackgroundResource(R.color.colorAccent_1);
            textTitle.setBackgroundResource(R.color.skyblue);
            loopColor = getContext().getResources().getColor(R.color.skyblue);
            buttonStyleResId = R.drawable.sky_blue_rectangle_button_style;
        } else {
            ((ViewGroup) textTitle.getParent()).setBackgroundResource(R.color.color_Dark);
            textTitle.setBackgroundResource(R.color.colorPrimaryDark);
            loopColor = getContext().getResources().getColor(R.color.colorAccent_1);
            buttonStyleResId = R.drawable.dark_rectangle_button_style;
        }
        // The colour chosen above is applied to the centre text of all six pickers.
        loopYear.setCenterTextColor(loopColor);
        loopMonth.setCenterTextColor(loopColor);
        loopDay.setCenterTextColor(loopColor);
        loopHour.setCenterTextColor(loopColor);
        loopMinute.setCenterTextColor(loopColor);
        loopSecond.setCenterTextColor(loopColor);

        textSplit_1.setTextColor(loopColor);
        textSplit_2.setTextColor(loopColor);
        textSplit_3.setTextColor(loopColor);
        textSplit_4.setTextColor(loopColor);

        // Both buttons share one background drawable chosen by theme.
        butCancel.setBackgroundResource(buttonStyleResId);
        btnOk.setBackgroundResource(buttonStyleResId);

        // Both buttons send clicks to onClick, which tells them apart by view id.
        butCancel.setOnClickListener(this);
        btnOk.setOnClickListener(this);

        // All six pickers share one listener, but only the year and month branches do any work.
        loopYear.setListener(itemSelectedListener);
        loopMonth.setListener(itemSelectedListener);
        loopDay.setListener(itemSelectedListener);
        loopHour.setListener(itemSelectedListener);
        loopMinute.setListener(itemSelectedListener);
        loopSecond.setListener(itemSelectedListener);
    }


    @Override
    public void onClick(View v) {
        // dismiss does not fire the Dialog cancel callback, so the listener is called by hand to
        // run exactly once.
        if (v.getId() == R.id.butCancel) {
            if (cancelListener != null) {
                cancelListener.onCancel(this);
            }
            dismiss();

        } else if (v.getId() == R.id.btnOk) {
            // Confirm does not dismiss; the listener reads the time and closes the dialog if
            // needed.
            if (confirmListener != null) {
                confirmListener.onConfirm(this);
            }
        }
    }


    /**
     * 设置年
     */
    private void setYears(int y) {
        // Makes 60 years from y - 30 to y + 29; y = 2000 gives 1970 through 2029, with 2000 at
        // index 30.
        YearList = new ArrayList<String>();
        int index = 0;
        for(int  i = y - 30; index < 60 ; i++, index++){
            YearList.add(String.valueOf(i));
        }
    }

    /**
     * 设置日
     */
    private void setDays(int maxDay) {
        // A new list is built each time, so the list held by the day picker is replaced, not
        // changed in place.
        DayList = new ArrayList<String>();
        // Days 1..maxDay, zero padded: 9 gives "01" to "09".
        for (int i = 0; i < maxDay; i++) {
            int j = i + 1;
            String value = j < 10 ? "0" + j : "" + j;
            DayList.add(value);
        }
    }

    private void setLoopItems() {
        MonthList = new ArrayList<String>();
        HourList = new ArrayList<String>();
        MinuteList = new ArrayList<String>();
        SecondList = new ArrayList<String>();
        // One pass from 0 to 59 fills all four lists: months 01 to 12 (i + 1 while i < 12), hours
        // 00 to 23, and minutes and seconds 00 to 59.
        for (int i = 0; i < 60; i++) {
            if (i < 12) {// 月
                int k = i + 1;
                String kValue = k < 10 ? "0" + k : "" + k;
                MonthList.add(kValue);
            }
            if (i < 24) {// 小时
                String value = i < 10 ? "0" + i : "" + i;
                HourList.add(value);
            }

            String value = i < 10 ? "0" + i : "" + i;
            MinuteList.add(value);
            SecondList.add(value);
        }
    }

    /**
     * Keeps the day list valid for the chosen year and month; the other pickers need no follow-up.
     */
    private LoopView.OnItemSelectedListener itemSelectedListener = new LoopView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(View view, int index) {
            if(view.getId() == R.id.loopYear){
                // The year is read from the picker's own items at the index passed in.
                int y =  Integer.parseInt(loopYear.getItem(index));
                if(!isSetYear) {
                    // Rebuilds the list with y in the middle, so the user can keep scrolling 30
                    // years either way.
                    setYears(y);
                    isSetYear = true;
                    loopYear.setItems(YearList);
                    // After the rebuild, y sits at index 30 of the new list.
                    loopYear.setCurrentPosition(String.valueOf(y));
                    // setCurrentPosition does not call back, so the day list for the chosen year
                    // is rebuilt here by the other branch.
                    onItemSelected(view, loopYear.getSelectedItem());
                }
                else{
                    // Reset so the next year selection recentres the list again.
                    isSetYear = false;
                    // The month picker already holds a value here, so only the year part of the
                    // day count changes.
                    String item = loopMonth.getItem(loopMonth.getSelectedItem());
                    int m = Integer.parseInt(item);// 获取月份值
                    int dayOfm = TimeUtil.getDaysInMonth(y, m);// 获取日,最大范围
                    // 加载日列表
                    String dStr = loopDay.getItem(loopDay.getSelectedItem());
                    int dayOfD = Integer.parseInt(dStr);// 获取日
                    setDays(dayOfm);
                    loopDay.setItems(DayList);
                    // Keeps the old day if it fits; with 31 selected and a month of 30 days, the
                    // day becomes 30.
                    int d = dayOfD > dayOfm ? dayOfm : dayOfD;
                    loopDay.setCurrentPosition(d < 10 ? "0" + d : "" + d);
                }
            }
            else if (view.getId() == R.id.loopMonth){
                // The year comes from the year picker, while the month comes from the index this
                // callback gives.
                int year = Integer.parseInt(loopYear.getItem(loopYear.getSelectedItem()));// 获取年
                String item = loopMonth.getItem(index);
                int m = Integer.parseInt(item);// 获取月份值
                int dayOfm = TimeUtil.getDaysInMonth(year, m);// 获取日,最大范围
                // 加载日列表
                String dStr = loopDay.getItem(loopDay.getSelectedItem());
                int dayOfD = Integer.parseInt(dStr);// 获取日
                // Same rebuild and clamp as in the year branch, keyed to the newly chosen month.
                setDays(dayOfm);
                loopDay.setItems(DayList);
                int d = dayOfD > dayOfm ? dayOfm : dayOfD;
                loopDay.setCurrentPosition(d < 10 ? "0" + d : "" + d);
            }
            else if (view.getId() == R.id.loopDay){

            }
            else if (view.getId() == R.id.loopHour){

            }
            else if (view.getId() == R.id.loopMinute){

            }
            else if (view.getId() == R.id.loopSecond){

            }
        }
    };
}
