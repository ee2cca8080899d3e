/*
 * Horizontal scroll container that only supplies the three standard view constructors, each
 * passing straight to HorizontalScrollView; scrolling and child layout are inherited unchanged.
 */
package com.ixreno.konshine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 路径导航栏：横向滚动，内含一个放 PathView 的 LinearLayout
 */
public class PathNavigationLayout extends HorizontalScrollView {

    public PathNavigationLayout(Context context) {
        super(context);
    }

    public PathNavigationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PathNavigationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
