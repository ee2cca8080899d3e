/*
 * Shows the help page for scanning, with a titled header and two text blocks colored for the app
 * theme id: 0 is the default, 1 is sky blue, and any other value is dark. onCreate first runs
 * initTheme, which sets the style, inflates the layout and assigns all four view fields. Only then
 * is the return image given its click handler, which closes the screen.
 */
package com.ixreno.konshine.help;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.BaseActivity;
import com.ixreno.konshine.R;
import com.ixreno.konshine.util.StatusBarUtil;

/**
 *  扫描界面 使用帮助说明
 */
public class ScanHelpActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These four fields are filled by initTheme and are null before it runs.
     */
    TextView TextTitle;
    ImageView imgReturn;
    TextView text_scan_help_title;
    TextView text_scan_help;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTheme();
        // Relies on imgReturn having been assigned inside initTheme.
        imgReturn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgReturn) {//返回上级界面
            finish();
        }
    }

    /**
     * 初始化主题
     */
    private void initTheme(){
        // Only id 0 maps to AppTheme. Ids 1 and above use DarkTheme, while the branches below
        // still color the views per id.
        setTheme(KonshineApplication.getThemeID() == 0 ? R.style.AppTheme : R.style.DarkTheme);
        StatusBarUtil.setNoTitle(this);
        // The title text and view lookups depend on this inflation having happened first.
        setContentView(R.layout.activity_scan_help);
        TextTitle=findViewById(R.id.TextTitle);
        TextTitle.setText(R.string.title_user_help);
        text_scan_help_title=findViewById(R.id.text_scan_help_title);
        text_scan_help=findViewById(R.id.text_scan_help);
        imgReturn=findViewById(R.id.imgReturn);

        LinearLayout linearLayout=findViewById(R.id.lineartitle);
        // Status bar colors need API 21 or later. On older devices only the layout colors change.
        if (KonshineApplication.getThemeID() == 0) {    //默认主题
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
            }
            ((ViewGroup) linearLayout.getParent()).setBackgroundResource(R.color.pale);
            linearLayout.setBackgroundResource(R.color.colorPrimary);
            text_scan_help_title.setTextColor(getResources().getColor(android.R.color.black));
            // In the light-background themes, the help title is black and the body uses the
            // framework's tertiary_text_dark color.
            text_scan_help.setTextColor(getResources().getColor(android.R.color.tertiary_text_dark));
        }else if (KonshineApplication.getThemeID() == 1) {    //天蓝色主题
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimarySkyBlue));
            }
            ((ViewGroup) linearLayout.getParent()).setBackgroundResource(R.color.pale);
            linearLayout.setBackgroundResource(R.color.colorPrimarySkyBlue);
            text_scan_help_title.setTextColor(getResources().getColor(android.R.color.black));
            text_scan_help.setTextColor(getResources().getColor(android.R.color.tertiary_text_dark));
        }else{//黑色主题
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimaryDark));
            }
            ((ViewGroup) linearLayout.getParent()).setBackgroundResource(R.color.color_Dark);
            linearLayout.setBackgroundResource(R.color.colorPrimaryDark);
            // On the dark background, the title switches to white and the body to
            // secondary_text_light_nodisable.
            text_scan_help_title.setTextColor(getResources().getColor(android.R.color.white));
            text_scan_help.setTextColor(getResources().getColor(android.R.color.secondary_text_light_nodisable));
        }
    }
}
