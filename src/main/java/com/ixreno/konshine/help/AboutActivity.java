/*
 * Shows the app's about screen, colored to match the app-wide theme id from KonshineApplication: 0
 * is the default theme, 1 is sky blue, and any other value is dark. onCreate first calls
 * initTheme. initTheme applies the style, inflates the layout, looks up every view (including the
 * textHttp field), colors them and fills in the version line. Only after that does onCreate attach
 * click listeners. A click on the return image closes the screen, and a click on the website text
 * enables link navigation.
 */
package com.ixreno.konshine.help;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.BaseActivity;
import com.ixreno.konshine.R;
import com.ixreno.konshine.util.StatusBarUtil;
import com.ixreno.konshine.util.TimeUtil;

/**
 * 关于界面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Assigned only inside initTheme, so it stays null until initTheme has run. Any use before
     * that throws a NullPointerException.
     */
    TextView textHttp;    //关于，官网地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before any findViewById call. initTheme calls setContentView, and until then
        // the lookups below would return null.
        initTheme();
        findViewById(R.id.imgReturn).setOnClickListener(this);
        ((TextView)findViewById(R.id.TextTitle)).setText(R.string.about);
        // Safe here only because initTheme has already assigned textHttp.
        textHttp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgReturn) {
            finish();
        } else if (v.getId() == R.id.textHttp) {
            // Link handling is installed on the first tap rather than in onCreate. getInstance
            // returns a shared instance, so later taps just set the same method again.
            textHttp.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * 初始化主题
     */
    private void initTheme(){
        // Only id 0 gets AppTheme. Ids 1 and above both get DarkTheme here, and the per-id colors
        // chosen below are applied on top of it.
        setTheme(KonshineApplication.getThemeID() == 0 ? R.style.AppTheme : R.style.DarkTheme);
        StatusBarUtil.setNoTitle(this);
        // Inflating after setTheme lets the chosen style apply to the inflated views.
        setContentView(R.layout.activity_about);

        LinearLayout linearLayout = findViewById(R.id.linear_about_title);
        ImageView imgLogo = findViewById(R.id.imaLogo);
        ImageView imgSplitLine_1 = findViewById(R.id.imgSplitLine_1);
        ImageView imgSplitLine_2 = findViewById(R.id.imgSplitLine_2);
        ImageView imgSplitLine_3 = findViewById(R.id.imgSplitLine_3);
        ImageView imgSplitLine_4 = findViewById(R.id.imgSplitLine_4);
        ImageView imgSplitLine_5 = findViewById(R.id.imgSplitLine_5);
        TextView textCulture = findViewById(R.id.textCulture);
        TextView textWebTable = findViewById(R.id.textWebTable);
        textHttp = findViewById(R.id.textHttp);
        TextView textTelTable = findViewById(R.id.textTelTable);
        TextView textTelVal = findViewById(R.id.textTelVal);
        TextView textTaxTable = findViewById(R.id.textTaxTable);
        TextView textTaxVal = findViewById(R.id.textTaxVal);
        TextView textVerTable = findViewById(R.id.textVerTable);
        TextView textVerVal = findViewById(R.id.textVerVal);
        TextView textCopyright = findViewById(R.id.textCopyright);
        //根据不同主题更改布局颜色
        int black;
        // gray and black name roles, not fixed colors. Labels take gray and values take black, but
        // in the dark branch they hold pale and white.
        int gray;
        int drawable;
        if (KonshineApplication.getThemeID() == 0) {    //默认主题
            // Setting the status bar color needs API 21 (Lollipop) or later. On older devices the
            // status bar keeps its default color.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
            }
            ((ViewGroup) linearLayout.getParent()).setBackgroundResource(R.color.pale);
            linearLayout.setBackgroundResource(R.color.colorPrimary);
            imgSplitLine_1.setBackgroundResource(R.color.colorPrimary);
            gray = getResources().getColor(R.color.gray);
            black = getResources().getColor(android.R.color.black);
            textHttp.setLinkTextColor(getResources().getColor(R.color.blue));
            drawable = R.drawable.gradient_horizontal_style_1;
        }else if (KonshineApplication.getThemeID() == 1) {    //天蓝色主题
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimarySkyBlue));
            }
            ((ViewGroup) linearLayout.getParent()).setBackgroundResource(R.color.pale);
            linearLayout.setBackgroundResource(R.color.colorPrimarySkyBlue);
            imgSplitLine_1.setBackgroundResource(R.color.skyblue);
            gray = getResources().getColor(R.color.gray);
            black = getResources().getColor(android.R.color.black);
            textHttp.setLinkTextColor(getResources().getColor(R.color.dark_red));
            drawable = R.drawable.sky_blue_gradient_horizontal_style_1;
        }else{//黑色主题
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimaryDark));
            }
            ((ViewGroup) linearLayout.getParent()).setBackgroundResource(R.color.color_Dark);
            linearLayout.setBackgroundResource(R.color.colorPrimaryDark);
            imgSplitLine_1.setBackgroundResource(R.color.colorAccent_1);
            gray = getResources().getColor(R.color.pale);
            black = getResources().getColor(android.R.color.white);
            textHttp.setLinkTextColor(getResources().getColor(R.color.light_blue));
            drawable = R.drawable.dark_gradient_horizontal_style_1;
        }
        imgSplitLine_2.setImageResource(drawable);
        imgSplitLine_3.setImageResource(drawable);
        imgSplitLine_4.setImageResource(drawable);
        imgSplitLine_5.setImageResource(drawable);

        // Label texts share the gray role color.
        textCulture.setTextColor(gray);
        textWebTable.setTextColor(gray);
        textTelTable.setTextColor(gray);
        textTaxTable.setTextColor(gray);
        textVerTable.setTextColor(gray);
        textCopyright.setTextColor(gray);

        // Value texts, including the website text, share the black role color.
        textHttp.setTextColor(black);
        textTelVal.setTextColor(black);
        textTaxVal.setTextColor(black);
        textVerVal.setTextColor(black);
        // For a version name of 1.2 this shows "V1.2 (" plus the year-month of the last update
        // plus ")". If the lookup fails, getAppVersionName returns null and the text becomes
        // "Vnull".
        textVerVal.setText("V" + getAppVersionName());
    }

    //获取软件版本号和发布时间
    private String getAppVersionName() {
        // Stays null when any exception is thrown below, and that null is what the caller
        // receives.
        String versionName = null;
        try {
            // ---get the package info---
            PackageManager pm = getPackageManager();
            // Flags 0 ask for the basic package info only, which is enough for versionName and
            // lastUpdateTime.
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            // lastUpdateTime is in epoch milliseconds. It is formatted with the year-month
            // pattern, so only year and month appear.
            String temp=TimeUtil.getTimeString(pi.lastUpdateTime, "yyyy-MM");
            versionName = pi.versionName  + " (" + temp + ")";
        } catch (Exception e) {
            // The error is only logged, so the screen still opens, with null as the version value.
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }
}
