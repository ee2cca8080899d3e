/*
 * A set of unrelated static helpers with no shared state. They read the display size, convert dp
 * and sp to pixels, convert between hex strings and byte arrays, run a long-click listener after a
 * delay, restyle toasts, guess whether the soft keyboard is up, and replace a colour's alpha byte.
 */
package com.ixreno.konshine.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.konshine.R;

public class BasicsUtil {
    /**
     * Reads the default display's metrics through WindowManager and returns width and height in
     * pixels.
     */
    public static Point getDisplaySize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    public static int dp2px(Context context, float dipValue) {
        // Multiplies by the display density and truncates toward zero: 10 dp at density 2.75 gives
        // 27.5, returned as 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
    }

    public static int sp2px(Context context, int spValue) {
        // SP scaling also includes the user's font-size setting; the result is truncated the same
        // way.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources().getDisplayMetrics());
    }

    /**
     * 把16进制字符串转换成字节数组
     *
     * @param hexString
     * @return byte[]
     */
    public static byte[] hexStringToBytes(String hexString) {
        hexString = hexString.toUpperCase();
        int length = hexString.length();
        // Expects an even number of hex digits, two per output byte, with the first digit as the
        // high nibble. For example, "1F" gives (1 << 4) + 15 = 31, and "FF" gives 255, which is
        // stored as byte -1.
        byte[] bytes = new byte[length / 2];
        for (int i = 0; i < length; i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character.digit(hexString.charAt(i + 1), 16));
        }
        return bytes;
    }


    /**
     * byte[]转化成16进制字符串
     * 0x abcd0e
     *
     * @param bytes
     * @return
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuffer hexString = new StringBuffer(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF stops sign extension: byte -1 would otherwise print as "ffffffff"
            // and masked it prints as "ff". A single digit is zero-padded, so 0x0A gives "0A". The
            // output is uppercase, two characters per byte, with no separators.
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() < 2) {
                hexString.append(0);
            }
            hexString.append(hex.toUpperCase());
        }
        return hexString.toString();
    }

    public static void setLongClick(final View longClickView, long delayMillis, final View.OnLongClickListener longClickListener) {
        longClickView.setOnLongClickListener(new View.OnLongClickListener() {
            // The listener's delay is 500 ms shorter than requested; a delayMillis below 500
            // runs it at once.
            private long newDelayMillis = delayMillis - 500;

            @Override
            public boolean onLongClick(View v) {
                // The callback is posted to the view, so it runs on the UI thread.
                longClickView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (longClickListener != null)
                            longClickListener.onLongClick(longClickView);
                    }
                }, newDelayMillis);
                // Returning true marks the long press as handled, so the view does no further
                // default long-click handling.
                return true;
            }
        });
    }

    /**
     * Defaults to centred gravity; the next overload adds zero offsets.
     */
    public static void setToast(Toast toast, int textColor) {
        setToast(toast, textColor, Gravity.CENTER);
    }

    public static void setToast(Toast toast, int textColor, int gravity) {
        setToast(toast, textColor, gravity, 0, 0);
    }

    public static void setToast(Toast toast, int textColor, int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
        // Requires the toast's view to be a LinearLayout that holds the platform message TextView.
        // The background is replaced with R.drawable.toast_back.
        LinearLayout toastView = (LinearLayout) toast.getView();
        TextView textView = toastView.findViewById(android.R.id.message);
        textView.setTextColor(textColor);
        toastView.setBackgroundResource(R.drawable.toast_back);
    }

    public static void setToast(Toast toast, int drawableID, int textColor, boolean drawableChangeColor) {
        setToast(toast, drawableID, textColor, drawableChangeColor, Gravity.CENTER);
    }

    public static void setToast(Toast toast, int drawableID, int textColor, boolean drawableChangeColor, int gravity) {
        toast.setGravity(gravity, 0, 0);
        LinearLayout toastView = (LinearLayout) toast.getView();
        TextView textView = toastView.findViewById(android.R.id.message);
        textView.setTextColor(textColor);
        toastView.setBackgroundResource(R.drawable.toast_back);
        ImageView icon = new ImageView(toastView.getContext());
        icon.setImageResource(drawableID);
        if (drawableChangeColor) {
            icon.setColorFilter(textColor);
        }
        // The icon goes in at index 0, ahead of the message text. When drawableChangeColor is set,
        // it is tinted with the text colour.
        toastView.addView(icon, 0);
        // The layout params are read only after addView, because the LinearLayout assigns them
        // when the child is added.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) icon.getLayoutParams();
        layoutParams.topMargin = dp2px(toastView.getContext(), 10);
        icon.setLayoutParams(layoutParams);
    }

    public static boolean isSoftShowing(Context context) {
        // The context must be an Activity, since it is cast to one to reach the window.
        View decorView = ((Activity) context).getWindow().getDecorView();
        if (decorView != null) {
            int screenHeight = decorView.getHeight();
            Rect rect = new Rect();
            decorView.getWindowVisibleDisplayFrame(rect);
            // The keyboard counts as showing when the visible frame ends above two thirds of the
            // decor height. With a height of 1920 the limit is 1280, so a bottom of 1000 returns
            // true and 1800 returns false.
            return screenHeight * 2 / 3 > rect.bottom;
        }
        return false;
    }

    /**
     * 设置透明度,取值范围[0-255]
     *
     * @param color
     * @param transparency
     * @return
     */
    public static int setTransparency(int color, int transparency) {
        // Keeps the RGB bytes and replaces the top byte. For example, 0xFF336699 with 128 gives
        // 0x80336699.
        return (color & 0X00ffffff) | (transparency << 24);
    }
}
