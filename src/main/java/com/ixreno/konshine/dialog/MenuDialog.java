/*
 * Shows a full-width menu pinned to the bottom of the screen, with two option buttons and a cancel
 * button styled by the application theme. onCreate calls initTheme to inflate the layout and find
 * the buttons, then sizes and places the window and attaches the click handler. The cancel button
 * calls the cancel listener and dismisses the menu. Either option button reports its position
 * among the sibling buttons to a DialogInterface.OnClickListener, and the menu stays open.
 */
package com.ixreno.konshine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.R;

/**
 * 自定义菜单
 */
public class MenuDialog extends Dialog implements View.OnClickListener {
    /**
     * Assigned in initTheme, so they are null until onCreate runs.
     */
    Button but_photograph;
    Button but_album;
    Button but_cancel;
    /**
     * Also given to the base Dialog, so it runs on back-key and outside cancels as well as on the
     * cancel button.
     */
    private DialogInterface.OnCancelListener cancelListener;
    /**
     * Receives the index of the option button that was pressed.
     */
    private DialogInterface.OnClickListener clickListener;

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public MenuDialog(Context context) {
        // Sets no cancel listener; one can be set later with setOnCancelListener.
        super(context);
    }

    /**
     * 构造方法
     *
     * @param context 上下文
     * @param theme 主题资源
     */
    public MenuDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 构造方法
     *
     * @param context    上下文
     * @param cancelable 是否可以点击空白处取消
     * @param cancel   取消监听器
     */
    protected MenuDialog(Context context, boolean cancelable, OnCancelListener cancel) {
        // The base constructor registers the listener with the Dialog; storing it here lets
        // onClick call it directly.
        super(context, cancelable, cancel);
        this.cancelListener = cancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the listener setup below, because it assigns the buttons.
        initTheme();
        Window win = getWindow();
        // Pins the window to the bottom edge, and the transparent background lets the layout's own
        // background show.
        win.setGravity(Gravity.BOTTOM);
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Point point = new Point();
        display.getSize(point);
        // Takes the full display width, so the menu spans edge to edge.
        lp.width = point.x;// 设置对话框宽度为屏幕宽度
        getWindow().setAttributes(lp);// 设置生效
        but_photograph.setOnClickListener(this);
        but_album.setOnClickListener(this);
        but_cancel.setOnClickListener(this);
    }

    /**
     * 设置取消监听器
     *
     * @param listener 取消监听
     */
    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        // The base Dialog gets it too, so it also runs on back or outside cancel; the base
        // constructor reaches the base through this method.
        super.setOnCancelListener(listener);
        this.cancelListener = listener;
    }

    /**
     * 设置点击监听器
     *
     * @param listener 点击监听
     */
    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        // Only the option buttons reach this listener; the cancel button goes to the cancel
        // listener.
        this.clickListener = listener;
    }

    private void initTheme() {
        setContentView(R.layout.botton_dialog);
        but_photograph = findViewById(R.id.but_photograph);
        but_album = findViewById(R.id.but_album);
        but_cancel = findViewById(R.id.but_cancel);
        ImageView dividingLine = findViewById(R.id.menu_dividing_line);

        // Themes 0 and 1 share one text colour list; any other theme uses the dark one.
        ColorStateList colorStateList = null;
        if (KonshineApplication.getThemeID() == 0) {
            ((ViewGroup) but_photograph.getParent()).setBackgroundResource(R.color.pale);

            but_photograph.setBackgroundResource(R.drawable.button_transparent_style);
            but_album.setBackgroundResource(R.drawable.button_transparent_style);
            but_cancel.setBackgroundResource(R.drawable.button_transparent_style);

            dividingLine.setBackgroundResource(R.drawable.split_tricolor_style);

            colorStateList = getContext().getResources().getColorStateList(R.color.button_textcolor_2_style);
        } else if (KonshineApplication.getThemeID() == 1) {
            ((ViewGroup) but_photograph.getParent()).setBackgroundResource(R.color.pale);

            but_photograph.setBackgroundResource(R.drawable.sky_blue_button_transparent_style);
            but_album.setBackgroundResource(R.drawable.sky_blue_button_transparent_style);
            but_cancel.setBackgroundResource(R.drawable.sky_blue_button_transparent_style);

            dividingLine.setBackgroundResource(R.drawable.sky_blue_split_tricolor_style);

            colorStateList = getContext().getResources().getColorStateList(R.color.button_textcolor_2_style);
        } else {
            ((ViewGroup) but_photograph.getParent()).setBackgroundResource(R.color.color_Dark);

            but_photograph.setBackgroundResource(R.drawable.dark_button_transparent_style);
            but_album.setBackgroundResource(R.drawable.dark_button_transparent_style);
            but_cancel.setBackgroundResource(R.drawable.dark_button_transparent_style);

            dividingLine.setBackgroundResource(R.drawable.dark_split_tricolor_style);

            colorStateList = getContext().getResources().getColorStateList(R.color.dark_button_textcolor_style);
        }
        but_photograph.setTextColor(colorStateList);
        but_album.setTextColor(colorStateList);
        but_cancel.setTextColor(colorStateList);
    }

    @Override
    public void onClick(View v) {
        // dismiss does not fire the Dialog cancel callback, so the listener is called here before
        // closing.
        if (v.getId() == R.id.but_cancel) {
            if (cancelListener != null) {
                cancelListener.onCancel(this);
            }
            dismiss();

        } else {
            // 计算被点击按钮在同级按钮中的序号
            ViewGroup buttonGroup = (ViewGroup) v.getParent();
            // Starts at -1 so the first Button found gives 0; non-Button siblings are skipped, so
            // a parent holding button, image view, button reports 1 for the second button.
            int which = -1;
            for(int i = 0; i < buttonGroup.getChildCount(); i++){
                View view = buttonGroup.getChildAt(i);
                if(view instanceof Button){
                    which++;
                    if(view == v){
                        break;
                    }
                }
            }
            // The menu is not dismissed here, so the listener must close it if needed.
            if (clickListener != null){
                clickListener.onClick(MenuDialog.this, which);
            }
        }

    }
}
