package com.ixreno.konshine;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * On a phone an app targeting API 29 gets text toasts with the platform's view, which
 * BasicsUtil.setToast styles; Robolectric's toasts have none, so this gives them that view.
 * Registered for every test in robolectric.properties.
 */
@Implements(Toast.class)
public class TextToast extends ShadowToast {
    /**
     * Every text toast the app makes goes through here. Without a view, the styling code would
     * find nothing to style.
     */
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        toast.setView(ToastPresenter.getTextToastView(context, text));
        return toast;
    }
}
