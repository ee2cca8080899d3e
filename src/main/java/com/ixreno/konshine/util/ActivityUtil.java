/*
 * Static helpers that build an explicit Intent for the target Activity class, optionally add a
 * Bundle of extras, and launch it from the given activity; the overloads with a request code use
 * startActivityForResult, so the result returns to that activity's onActivityResult with the same
 * code.
 */
package com.ixreno.konshine.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 启动界面；带请求码的启动等待结果
 */
public class ActivityUtil {

    public static void startActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    public static void startActivity(Activity activity, Class<?> cls, Bundle extras) {
        activity.startActivity(new Intent(activity, cls).putExtras(extras));
    }

    public static void startActivity(Activity activity, Class<?> cls, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }

    public static void startActivity(Activity activity, Class<?> cls, int requestCode, Bundle extras) {
        activity.startActivityForResult(new Intent(activity, cls).putExtras(extras), requestCode);
    }
}
