/*
 * Shows either the service agreement or the privacy policy, chosen by the boolean intent extra
 * "PrivacyPolicy" (false or absent means the agreement). The text is an HTML string resource
 * rendered with Html.fromHtml. initTheme picks one of three styles from the app theme id, colors
 * the title bar and status bar, and in the dark theme rewrites the HTML before rendering. onCreate
 * only adds the return-button handler after initTheme has inflated the layout.
 */
package com.ixreno.konshine.help;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.BaseActivity;
import com.ixreno.konshine.R;
import com.ixreno.konshine.util.StatusBarUtil;

/**
 * 服务条款界面
 */

public class ClauseActivity extends BaseActivity implements  View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTheme();
        findViewById(R.id.imgReturn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgReturn) {
            finish();
        }
    }

    /**
     * 初始化主题
     */
    private void initTheme(){

        // Unlike the about screen, id 1 gets its own SkyBlueTheme style here.
        if (KonshineApplication.getThemeID() == 0) {
            setTheme(R.style.AppTheme);
        }else if(KonshineApplication.getThemeID() == 1){
            setTheme(R.style.SkyBlueTheme);
        }else{
            setTheme(R.style.DarkTheme);
        }
        StatusBarUtil.setNoTitle(this);
        // Views are looked up only after this inflation, so the order must stay as is.
        setContentView(R.layout.activity_clause);

        TextView title = findViewById(R.id.TextTitle);
        TextView textContent = findViewById(R.id.text_content);
        LinearLayout mLinearClauseTitle = findViewById(R.id.linearClauseTitle);

        // The launching intent must carry an extras bundle. Without one, getExtras returns null
        // and this line throws; a bundle that simply lacks the key falls back to false.
        boolean privacyPolicy = getIntent().getExtras().getBoolean("PrivacyPolicy", false);

        //设置标题
        title.setText(privacyPolicy ? R.string.policy :R.string.clause);

        //设置内容
        String agreement = getResources().getString(
                privacyPolicy ? R.string.privacy_policy
                        : R.string.agreement);
        // The colors chosen per theme id mirror the style chosen above, so the three branches must
        // stay in step with it.
        if (KonshineApplication.getThemeID() == 0) {    //默认主题
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
            }
            ((ViewGroup) mLinearClauseTitle.getParent()).setBackgroundResource(R.color.pale);
            mLinearClauseTitle.setBackgroundResource(R.color.colorPrimary);
            textContent.setTextColor(getResources().getColor(R.color.gray));
        }else if (KonshineApplication.getThemeID() == 1) {    //天蓝色主题
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimarySkyBlue));
            }
            ((ViewGroup) mLinearClauseTitle.getParent()).setBackgroundResource(R.color.pale);
            mLinearClauseTitle.setBackgroundResource(R.color.colorPrimarySkyBlue);
            textContent.setTextColor(getResources().getColor(R.color.gray));
        }else{//黑色主题
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimaryDark));
            }
            ((ViewGroup) mLinearClauseTitle.getParent()).setBackgroundResource(R.color.color_Dark);
            mLinearClauseTitle.setBackgroundResource(R.color.colorPrimaryDark);
            textContent.setTextColor(getResources().getColor(R.color.pale_1));
            // In the dark theme, the literal "#000000" in the HTML is replaced with "#ffffff", so
            // text marked black renders white on the dark background. Colors written in any other
            // form are left unchanged.
            agreement=agreement.replaceAll("#000000", "#ffffff");
            // Logs the entire rewritten HTML at error level each time the dark theme opens this
            // screen.
            Log.e("ClauseActivity", "替换后"+agreement);
        }
        // The content is parsed as HTML only after any dark-theme rewriting, so the replacement
        // takes effect in the rendered text.
        textContent.setText(Html.fromHtml(agreement));
    }
}
