/*
 * Shows a grid of three colour themes and switches the app between them. onCreate calls initTheme,
 * which reads the stored theme id from KonshineApplication, applies the matching style and bar
 * colours, inflates the layout, and then fills the grid through initThemeList. Tapping a grid
 * entry whose position differs from the id read at start saves that position as the new theme id
 * and restarts this activity, so the new style is applied from the top. The back icon closes the
 * screen with result code 100. Ids 0 and 1 have their own branches, and any other id gets the dark
 * style.
 */
package com.ixreno.konshine.theme;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.BaseActivity;
import com.ixreno.konshine.R;
import com.ixreno.konshine.adapter.ThemeAdapter;
import com.ixreno.konshine.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class ThemeSetActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Result code set when the back icon closes the screen, so the caller's onActivityResult can
     * tell this screen returned.
     */
    private static final int SET_THEME_CODE = 100;
    private GridView grid_theme;
    private List<Theme> themeList = new ArrayList<>();
    private ThemeAdapter themeAdapter;
    /**
     * The theme id read at creation; onItemClick compares tapped positions against it.
     */
    private int oldThemeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTheme();
    }

    private void initThemeList(int themeID) {
        // The order of entries must match the theme ids, because onItemClick stores the tapped
        // position as the id: position 0 is orange, 1 is sky blue and 2 is dark blue. For ids 0, 1
        // or 2, exactly one entry is flagged as current.
        themeList.add(new Theme(getResources().getString(R.string.skin_color_orange), R.color.colorPrimary, 0 == themeID));
        themeList.add(new Theme(getResources().getString(R.string.skin_color_sky_blue), R.color.colorPrimarySkyBlue, 1 == themeID));
        themeList.add(new Theme(getResources().getString(R.string.skin_color_dark_blue), R.color.colorPrimaryDark, 2 == themeID));
        themeAdapter = new ThemeAdapter(this, themeList);
        grid_theme.setAdapter(themeAdapter);
        // The activity is handed to the adapter's listener rather than to the GridView, and taps
        // reach onItemClick that way.
        themeAdapter.setOnItemClickListener(this);
    }

    private void initTheme() {
        oldThemeId = KonshineApplication.getThemeID();
        // setTheme has to run before setContentView so the layout inflates with the chosen style's
        // attributes.
        if (oldThemeId == 0) {
            setTheme(R.style.AppTheme);
        } else if (oldThemeId == 1) {
            setTheme(R.style.SkyBlueTheme);
        } else {
            setTheme(R.style.DarkTheme);
        }
        StatusBarUtil.setNoTitle(this);
        setContentView(R.layout.activity_theme_set);
        ((TextView) findViewById(R.id.TextTitle)).setText(R.string.title_theme_set);
        grid_theme = findViewById(R.id.grid_theme);
        LinearLayout TitleLayout = findViewById(R.id.linearThemeTitle);

        // Each branch uses the same colour for the status bar and the title bar. The title bar's
        // parent gets R.color.pale for ids 0 and 1 and R.color.color_Dark for the dark theme.
        if (oldThemeId == 0) {
            // Status bar colouring is done only on API 21 (Lollipop) and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
            }
            ((ViewGroup) TitleLayout.getParent()).setBackgroundResource(R.color.pale);
            TitleLayout.setBackgroundResource(R.color.colorPrimary);
        } else if (oldThemeId == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimarySkyBlue));
            }
            ((ViewGroup) TitleLayout.getParent()).setBackgroundResource(R.color.pale);
            TitleLayout.setBackgroundResource(R.color.colorPrimarySkyBlue);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimaryDark));
            }
            ((ViewGroup) TitleLayout.getParent()).setBackgroundResource(R.color.color_Dark);
            TitleLayout.setBackgroundResource(R.color.colorPrimaryDark);
        }

        // Reads the id again rather than using oldThemeId; both are the same value at this point.
        initThemeList(KonshineApplication.getThemeID());

        findViewById(R.id.imgReturn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The result code is set before finish so it is delivered with the closing activity.
        if (id == R.id.imgReturn) {
            setResult(SET_THEME_CODE);
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the theme already in use does nothing. Otherwise the new id is saved, a fresh
        // instance is started and this one is finished, so only one copy stays on the back stack.
        if (oldThemeId != position) {
            KonshineApplication.setThemeID(position);
            startActivity(new Intent(this, ThemeSetActivity.class));
            // This must follow startActivity and finish for the custom enter and exit animations
            // to replace the default ones.
            overridePendingTransition(R.anim.start_anim, R.anim.out_anim);
            finish();
        }
    }
}
