/*
 * Renders a drawable resource, such as a vector image, into a new ARGB_8888 bitmap at the
 * drawable's intrinsic size.
 */
package com.ixreno.konshine.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * 图片工具
 */
public class ImageUtils {

    /** 把（矢量）图片资源画成位图；无法画时为 null */
    public static Bitmap VectorDrawableToBitmap(Context context, int resId) {
        try {
            Drawable drawable = ContextCompat.getDrawable(context, resId);
            // Drawables without an intrinsic size report -1, and createBitmap throws for sizes of
            // 0 or less, so those cases return null.
            if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The bounds cover the whole bitmap, so the drawable fills it exactly at its intrinsic
            // size.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (RuntimeException e) {
            // Unknown resource ids and other runtime failures also give null instead of throwing.
            return null;
        }
    }
}
