/*
 * Gates the log screen behind a code typed on a twelve-button on-screen keypad. initTheme binds
 * the keypad buttons by resource name, colors the views for the current theme and routes every
 * click to onClick, where digits are appended, the delete icon removes the last character, and the
 * enter button compares the text with LOG_ACCESS_CODE. On a match the field is cleared and
 * OperationLogActivity is started with 0; onActivityResult finishes this screen when request 0
 * returns RESULT_OK, which OperationLogActivity sets on back and return. Touching the eye icon at
 * the right of the field toggles whether the text is masked.
 */
package com.ixreno.konshine.dev;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.BaseActivity;
import com.ixreno.konshine.R;
import com.ixreno.konshine.util.ActivityUtil;
import com.ixreno.konshine.util.BasicsUtil;
import com.ixreno.konshine.util.StatusBarUtil;

public class QueryPwdLogActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    private TextView textPwdLog;
    /**
     * Filled in initTheme from ids btnDigit_1 to btnDigit_12, in that order.
     */
    private Button[] btnDigit = new Button[12];
    /**
     * The exact text the keypad input must equal to open the log screen.
     */
    private static final String LOG_ACCESS_CODE = "*400#9903#108*";
    /**
     * Set after onCreate so onWindowFocusChanged only touches views that initTheme has already
     * bound.
     */
    private boolean isInit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTheme();
        isInit = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each call of setEditTextDrawableRight flips the masking, so every focus change after
        // onCreate flips it too.
        if (isInit) {
            setEditTextDrawableRight();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {//接收其他活动的返回结果
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0://请求码
                if (resultCode == RESULT_OK) {//判断是否返回成功码
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets the style from the theme id before setContentView, then binds the views, colors them
     * per theme and registers the listeners.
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
        setContentView(R.layout.activity_query_pwd_log);

        TextView textTitle = findViewById(R.id.TextTitle);
        textTitle.setText(R.string.devlog);
        textPwdLog = findViewById(R.id.textPwdLog);
        LinearLayout linearTitle = findViewById(R.id.linear_query_pwd_title);
        Button btnInto = findViewById(R.id.btnGetIinto);
        ImageView imgDelete = findViewById(R.id.imgDell);

        // Tint for the delete icon: gray for themes 0 and 1, pale for any other theme.
        int color;
        if (KonshineApplication.getThemeID() == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
            }
            ((ViewGroup) linearTitle.getParent()).setBackgroundResource(R.color.pale);
            linearTitle.setBackgroundResource(R.color.colorPrimary);
            textPwdLog.setBackgroundResource(R.drawable.edit_style);
            textPwdLog.setTextColor(getResources().getColor(R.color.gray));
            textPwdLog.setHintTextColor(getResources().getColor(R.color.offline_color));

            btnInto.setBackgroundResource(R.drawable.fillet_button_style);
            btnInto.setTextColor(getResources().getColor(R.color.gray));

            imgDelete.setBackgroundResource(R.drawable.fillet_button_style);

            color = getResources().getColor(R.color.gray);
        } else if (KonshineApplication.getThemeID() == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimarySkyBlue));
            }
            ((ViewGroup) linearTitle.getParent()).setBackgroundResource(R.color.pale);
            linearTitle.setBackgroundResource(R.color.colorPrimarySkyBlue);
            textPwdLog.setBackgroundResource(R.drawable.sky_blue_edit_style);
            textPwdLog.setTextColor(getResources().getColor(R.color.gray));
            textPwdLog.setHintTextColor(getResources().getColor(R.color.offline_color));

            btnInto.setBackgroundResource(R.drawable.sky_blue_fillet_button_style);
            btnInto.setTextColor(getResources().getColor(R.color.gray));

            imgDelete.setBackgroundResource(R.drawable.sky_blue_fillet_button_style);

            color = getResources().getColor(R.color.gray);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimaryDark));
            }
            ((ViewGroup) linearTitle.getParent()).setBackgroundResource(R.color.color_Dark);
            linearTitle.setBackgroundResource(R.color.colorPrimaryDark);
            textPwdLog.setBackgroundResource(R.drawable.dark_edit_style);
            textPwdLog.setTextColor(getResources().getColor(R.color.colorAccent_1));
            textPwdLog.setHintTextColor(getResources().getColor(R.color.pale_1));

            btnInto.setBackgroundResource(R.drawable.dark_fillet_button_style);
            btnInto.setTextColor(getResources().getColor(R.color.pale_1));

            imgDelete.setBackgroundResource(R.drawable.dark_fillet_button_style);

            color = getResources().getColor(R.color.pale);
        }
        // Looks up each button by its resource name, btnDigit_1 up to btnDigit_12, so the layout
        // must define all twelve ids.
        for (int i = 0; i < 12; i++) {
            btnDigit[i] = findViewById(getId("btnDigit_" + (i + 1)));
            if (KonshineApplication.getThemeID() == 0) {
                btnDigit[i].setBackgroundResource(R.drawable.fillet_button_style);
                btnDigit[i].setTextColor(getResources().getColor(R.color.gray));
            } else if (KonshineApplication.getThemeID() == 1) {
                btnDigit[i].setBackgroundResource(R.drawable.sky_blue_fillet_button_style);
                btnDigit[i].setTextColor(getResources().getColor(R.color.gray));
            } else {
                btnDigit[i].setBackgroundResource(R.drawable.dark_fillet_button_style);
                btnDigit[i].setTextColor(getResources().getColor(R.color.pale_1));
            }
            btnDigit[i].setOnClickListener(this);
        }
        // SRC_IN recolors the icon's visible pixels with the theme color and keeps its shape.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        imgDelete.setColorFilter(filter);
        imgDelete.setOnClickListener(this);
        findViewById(R.id.imgReturn).setOnClickListener(this);
        btnInto.setOnClickListener(this);
        // Touch, not click, because the icon position is worked out from the touch's x coordinate
        // in onTouch.
        textPwdLog.setOnTouchListener(this);
    }


    /**
     * Toggles between masked and unmasked: if the field is a text password it becomes TYPE_NULL
     * with the eye_0 icon, otherwise it becomes a text password with eye_1.
     */
    private void setEditTextDrawableRight() {
        int size = BasicsUtil.dp2px(this, 24);
        Drawable drawable;
        if (textPwdLog.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            textPwdLog.setInputType(InputType.TYPE_NULL);
            drawable = getResources().getDrawable(R.mipmap.eye_0);
        } else {
            drawable = getResources().getDrawable(R.mipmap.eye_1);
            textPwdLog.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        int color;
        if (KonshineApplication.getThemeID() == 0 || KonshineApplication.getThemeID() == 1) {
            color = getResources().getColor(R.color.hint_color);
        } else {
            color = getResources().getColor(R.color.colorAccent_1);
        }
        // Shifts the 24dp icon 10 px left of its usual spot at the right edge.
        drawable.setBounds(-10, 0, size - 10, size);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable.setTint(color);
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        textPwdLog.setCompoundDrawables(null, null, drawable, null);
        // Resets the font to the normal default after the input type changes, so both states use
        // the same typeface.
        textPwdLog.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    /**
     * Resolves an id by name at runtime; the lookup gives 0 when no id of that name exists.
     */
    private int getId(String val) {
        return getResources().getIdentifier(val, "id", getPackageName());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgReturn) {
            finish();
        } else if (v.getId() == R.id.btnGetIinto) {
            // An exact string match only; the field is cleared whether or not the code matches.
            if (LOG_ACCESS_CODE.equals(textPwdLog.getText().toString())) {
                textPwdLog.setText("");
                ActivityUtil.startActivity(this, OperationLogActivity.class, 0);
            } else {
                Toast.makeText(this, getResources().getString(R.string.err_tips), Toast.LENGTH_LONG).show();
                textPwdLog.setText("");
            }
        } else if (v.getId() == R.id.imgDell) {
            // Deletes one character from the end, and does nothing when the field is empty.
            if (textPwdLog.getText() != null) {
                int len = textPwdLog.getText().length();
                if (len > 0) {
                    String temp = textPwdLog.getText().toString().substring(0, len - 1);
                    textPwdLog.setText(temp);
                }
            }
        } else {
            // Every other click is a keypad button, whose label is appended to the current text.
            String temp = textPwdLog.getText().toString();
            temp = temp + ((Button) v).getText().toString();
            textPwdLog.setText(temp);
        }
    }

    // 控件右侧有按钮存在的事件处理
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Logs each touch action under the tag event.
        Log.e("event", "Action=" + event.getAction());
        if (event.getAction() == MotionEvent.ACTION_UP) {
            TextView et = (TextView) v;
            // Index 2 of getCompoundDrawables is the right-hand drawable.
            Drawable drawable = et.getCompoundDrawables()[2];
            // 如果右边没有图片，不再处理
            if (drawable == null)
                return super.onTouchEvent(event);
            // The hit zone sits between half a height plus 20 px and 20 px from the right edge;
            // with width 600 and height 100 it is 530 < x < 580.
            boolean flag = (event.getX() > (v.getWidth() - v.getHeight() / 2 - 20))
                    && (event.getX() < (v.getWidth() - 20));
            if (flag)
                setEditTextDrawableRight();
        }
        return super.onTouchEvent(event);
    }
}
