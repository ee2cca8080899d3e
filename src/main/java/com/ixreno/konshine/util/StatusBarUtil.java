/*
 * Window helpers for hiding the action bar, colouring the status bar, and reading the status bar
 * height from the platform's dimension resource.
 */
package com.ixreno.konshine.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * 标题栏与状态栏
 */
public class StatusBarUtil {

    /** 隐藏标题栏；也可在 setContentView 之后调用 */
    public static void setNoTitle(Activity activity) {
        // Only activities with an AppCompat support action bar are affected; for other activities,
        // or when no bar exists, the call does nothing.
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // The window must draw the system bar backgrounds itself for setStatusBarColor to take
        // effect.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }

    /** 状态栏高度（像素） */
    public static int getSystemStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, so the height falls
        // back to 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
