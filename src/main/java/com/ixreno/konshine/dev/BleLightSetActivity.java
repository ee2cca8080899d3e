/*
 * Shows a settings menu for one Bluetooth device, with visible rows chosen by the devType extra,
 * and opens a sub-screen for whichever row is tapped. Each sub-screen gets the device address from
 * this screen's extras, and the two mode screens also get a set_mode string and devType. The
 * beating row opens with request code 48, and the Rate it returns is written into the kept extras
 * bundle and set as this screen's result with code 48. initTheme inflates the layout, finds the
 * rows and styles them for the current theme, so it must run before onCreate touches any row.
 */
package com.ixreno.konshine.dev;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.BaseActivity;
import com.ixreno.konshine.R;
import com.ixreno.konshine.util.ActivityUtil;
import com.ixreno.konshine.util.StatusBarUtil;

/**
 * 蓝牙灯光设置
 */
public class BleLightSetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Each of these TextViews acts as a menu row button; all six are found in initTheme.
     */
    private TextView txt_time_off, txt_beating_set, txt_meeting, txt_voice_talk, txt_pain, txt_male_female_voice_switch;
    private TextView TextTitle;
    /**
     * Extras this screen was started with; kept so clicks can read addr, Rate and devType, and
     * updated in place when a new Rate comes back.
     */
    Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTheme();
        bundle = getIntent().getExtras();
        // Visible rows per devType: 0 shows time off, meeting and voice talk; 1 only meeting; 2
        // time off and meeting; 100 time off and beating; 101 all six. Any other value keeps the
        // layout's own visibility, and a missing devType reads as 0.
        if (bundle.getInt("devType") == 0) {
            txt_time_off.setVisibility(View.VISIBLE);
            txt_beating_set.setVisibility(View.GONE);
            txt_meeting.setVisibility(View.VISIBLE);
            txt_voice_talk.setVisibility(View.VISIBLE);
            txt_male_female_voice_switch.setVisibility(View.GONE);
            txt_pain.setVisibility(View.GONE);
        } else if (bundle.getInt("devType") == 1) {
            txt_time_off.setVisibility(View.GONE);
            txt_beating_set.setVisibility(View.GONE);
            txt_meeting.setVisibility(View.VISIBLE);
            txt_voice_talk.setVisibility(View.GONE);
            txt_male_female_voice_switch.setVisibility(View.GONE);
            txt_pain.setVisibility(View.GONE);
        } else if (bundle.getInt("devType") == 2) {
            txt_time_off.setVisibility(View.VISIBLE);
            txt_beating_set.setVisibility(View.GONE);
            txt_meeting.setVisibility(View.VISIBLE);
            txt_voice_talk.setVisibility(View.GONE);
            txt_male_female_voice_switch.setVisibility(View.GONE);
            txt_pain.setVisibility(View.GONE);
        } else if (bundle.getInt("devType") == 100) {
            txt_time_off.setVisibility(View.VISIBLE);
            txt_beating_set.setVisibility(View.VISIBLE);
            txt_meeting.setVisibility(View.GONE);
            txt_voice_talk.setVisibility(View.GONE);
            txt_male_female_voice_switch.setVisibility(View.GONE);
            txt_pain.setVisibility(View.GONE);
        } else if (bundle.getInt("devType") == 101) {
            txt_time_off.setVisibility(View.VISIBLE);
            txt_beating_set.setVisibility(View.VISIBLE);
            txt_meeting.setVisibility(View.VISIBLE);
            txt_voice_talk.setVisibility(View.VISIBLE);
            txt_male_female_voice_switch.setVisibility(View.VISIBLE);
            txt_pain.setVisibility(View.VISIBLE);
        }

        // Listeners are set on hidden rows too; a row set to GONE cannot be tapped, so visibility
        // alone decides what the user can open.
        findViewById(R.id.imgReturn).setOnClickListener(this);
        txt_beating_set.setOnClickListener(this);
        txt_meeting.setOnClickListener(this);
        txt_voice_talk.setOnClickListener(this);
        txt_time_off.setOnClickListener(this);
        txt_pain.setOnClickListener(this);
        txt_male_female_voice_switch.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result code of 48 for request 48 is taken: the returned Rate replaces the stored
        // one, so reopening the beating screen starts from it, and the updated extras become this
        // screen's result with code 48. The screen stays open.
        if (requestCode == 48 && resultCode == 48) {
            Bundle bd = data.getExtras();
            bundle.putShort("Rate", bd.getShort("Rate"));
            Intent intent = getIntent();
            intent.putExtras(bundle);
            this.setResult(48, intent);
        }
    }

    @Override
    public void onClick(View v) {
        // A fresh bundle carrying this device's address is built on each click and passed to
        // whichever sub-screen opens.
        Bundle bd = new Bundle();
        bd.putString("addr", bundle.getString("addr"));
        if (v.getId() == R.id.imgReturn) {
            finish();
        } else if (v.getId() == R.id.txt_time_off) {
            ActivityUtil.startActivity(this, BleTimeOffActivity.class, bd);
        } else if (v.getId() == R.id.txt_beating_set) {
            // Only the beating screen receives the current Rate and is opened with request code
            // 48, which onActivityResult matches.
            bd.putShort("Rate", bundle.getShort("Rate"));
            ActivityUtil.startActivity(this, BleBeatingSetActivity.class, 48, bd);
        } else if (v.getId() == R.id.txt_meeting) {
            bd.putString("set_mode", "meeting");
            // devType falls back to 0 when absent; one mode screen serves both meeting and voice
            // talk, told apart by set_mode.
            bd.putInt("devType", bundle.getInt("devType", 0));
            ActivityUtil.startActivity(this, BleModeSetActivity.class, bd);
        } else if (v.getId() == R.id.txt_voice_talk) {
            bd.putString("set_mode", "voice_talk");
            bd.putInt("devType", bundle.getInt("devType", 0));
            ActivityUtil.startActivity(this, BleModeSetActivity.class, bd);
        } else if (v.getId() == R.id.txt_male_female_voice_switch) {
            ActivityUtil.startActivity(this, MaleFemaleSwitchActivity.class, bd);
        }else if (v.getId() == R.id.txt_pain) {
            ActivityUtil.startActivity(this, SetBluetoothPinActivity.class, bd);
        }
    }

    //初始化主题
    private void initTheme() {
        // Theme id 0 sets the light style and any other id the dark style; this happens before
        // setContentView so the inflated views pick it up.
        if (KonshineApplication.getThemeID() == 0)
            this.setTheme(R.style.AppTheme);
        else
            this.setTheme(R.style.DarkTheme);

        //去除标题栏
        StatusBarUtil.setNoTitle(this);
        setContentView(R.layout.activity_ble_light_set);

        TextTitle = findViewById(R.id.TextTitle);
        TextTitle.setText(R.string.title_lamp_set);

        txt_meeting = findViewById(R.id.txt_meeting);
        txt_voice_talk = findViewById(R.id.txt_voice_talk);
        txt_time_off = findViewById(R.id.txt_time_off);
        txt_pain = findViewById(R.id.txt_pain);
        txt_beating_set = findViewById(R.id.txt_beating_set);
        txt_male_female_voice_switch = findViewById(R.id.txt_male_female_voice_switch);

        LinearLayout linear_title = findViewById(R.id.linear_title);
        // The three styling branches run the same steps with different colors: themes 0 and 1 use
        // a pale page, gray text and their own row background, and any other id uses a dark page
        // with accent-colored text.
        if (KonshineApplication.getThemeID() == 0) {
            // The status bar color is changed only on Lollipop and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(this, this.getResources().getColor(R.color.colorPrimary));
            }
            ((ViewGroup) linear_title.getParent()).setBackgroundResource(R.color.pale);
            linear_title.setBackgroundResource(R.color.colorPrimary);
            ((ViewGroup) txt_time_off.getParent()).setBackgroundResource(R.color.pale);

            // One arrow drawable is tinted once with SRC_IN and set as the right-hand icon of all
            // six rows, so the arrow matches the text color.
            int color = getResources().getColor(R.color.gray);
            int res = R.drawable.list_white_style;
            Drawable drawable = getResources().getDrawable(R.mipmap.forward);
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            txt_time_off.setTextColor(color);
            txt_time_off.setBackgroundResource(res);
            txt_time_off.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            txt_beating_set.setTextColor(color);
            txt_beating_set.setBackgroundResource(res);
            txt_beating_set.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            txt_meeting.setTextColor(color);
            txt_meeting.setBackgroundResource(res);
            txt_meeting.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            txt_voice_talk.setTextColor(color);
            txt_voice_talk.setBackgroundResource(res);
            txt_voice_talk.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            txt_pain.setTextColor(color);
            txt_pain.setBackgroundResource(res);
            txt_pain.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            txt_male_female_voice_switch.setTextColor(color);
            txt_male_female_voice_switch.setBackgroundResource(res);
            txt_male_female_voice_switch.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        } else if (KonshineApplication.getThemeID() == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(this, this.getResources().getColor(R.color.colorPrimarySkyBlue));
            }
            ((ViewGroup) linear_title.getParent()).setBackgroundResource(R.color.pale);
            // Same steps as theme 0, except the title bar and status bar use the sky-blue primary
            // color and the rows use the sky-blue background drawable.
            linear_title.setBackgroundResource(R.color.colorPrimarySkyBlue);
            ((ViewGroup) txt_time_off.getParent()).setBackgroundResource(R.color.pale);

            int color = getResources().getColor(R.color.gray);
            int res = R.drawable.sky_blue_list_white_style;
            Drawable drawable = getResources().getDrawable(R.mipmap.forward);
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            txt_time_off.setTextColor(color);
            txt_time_off.setBackgroundResource(res);
            txt_time_off.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            txt_beating_set.setTextColor(color);
            txt_beating_set.setBackgroundResource(res);
            txt_beating_set.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            txt_meeting.setTextColor(color);
            txt_meeting.setBackgroundResource(res);
            txt_meeting.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            txt_voice_talk.setTextColor(color);
            txt_voice_talk.setBackgroundResource(res);
            txt_voice_talk.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            txt_pain.setTextColor(color);
            txt_pain.setBackgroundResource(res);
            txt_pain.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            txt_male_female_voice_switch.setTextColor(color);
            txt_male_female_voice_switch.setBackgroundResource(res);
            txt_male_female_voice_switch.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(this, this.getResources().getColor(R.color.colorPrimaryDark));
            }
            ((ViewGroup) linear_title.getParent()).setBackgroundResource(R.color.color_Dark);
            // Dark branch: a dark page and header, with accent-colored text and arrows on the dark
            // row background.
            linear_title.setBackgroundResource(R.color.colorPrimaryDark);
            ((ViewGroup) txt_time_off.getParent()).setBackgroundResource(R.color.color_Dark);

            int color = getResources().getColor(R.color.colorAccent_1);
            int res = R.drawable.dark_list_white_style;
            Drawable drawable = getResources().getDrawable(R.mipmap.forward);
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            txt_time_off.setTextColor(color);
            txt_time_off.setBackgroundResource(res);
            txt_time_off.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            txt_beating_set.setTextColor(color);
            txt_beating_set.setBackgroundResource(res);
            txt_beating_set.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            txt_meeting.setTextColor(color);
            txt_meeting.setBackgroundResource(res);
            txt_meeting.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            txt_voice_talk.setTextColor(color);
            txt_voice_talk.setBackgroundResource(res);
            txt_voice_talk.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            txt_pain.setTextColor(color);
            txt_pain.setBackgroundResource(res);
            txt_pain.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            txt_male_female_voice_switch.setTextColor(color);
            txt_male_female_voice_switch.setBackgroundResource(res);
            txt_male_female_voice_switch.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
    }
}
