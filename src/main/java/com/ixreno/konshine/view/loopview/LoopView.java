/*
 * A single-selection wheel whose whole position is offset, a scroll distance in pixels; item i is
 * centred when offset equals i * itemHeight. Drags change offset directly. On release, a fling or
 * a short settle scroll starts on the OverScroller, and scrollStep, posted each animation frame,
 * copies the scroller's position into offset, snaps to the nearest item, and finally reports the
 * selection. getSelectedItem rounds offset to an index, and onDraw paints the rows around it with
 * fading alpha.
 */
package com.ixreno.konshine.view.loopview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.ixreno.konshine.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直排列的文字项，手指拖动或甩动后停在某一项上，选中项居中显示。
 * 项可由 setItems 给出，也可在布局中用 app:lvItems="@array/..." 给出。
 */
public class LoopView extends View {

    /** 选中项停稳后回调，view 为 LoopView 本身 */
    public interface OnItemSelectedListener {
        void onItemSelected(View view, int index);
    }

    /**
     * Rows shown at once; the measured height is five item heights plus padding.
     */
    private static final int VISIBLE_ITEMS = 5;

    private List<String> items = new ArrayList<>();
    private OnItemSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int centerTextColor = Color.BLACK;
    private int outerTextColor = Color.GRAY;
    private final int itemHeight;
    /** 第 0 项居中时为 0，第 i 项居中时为 i * itemHeight */
    private float offset;
    private float lastY;
    /**
     * The selection when the gesture began; the listener fires only if the settled item differs
     * from it.
     */
    private int touchStartItem;
    /**
     * Stays true from the first down until the scroll settles, so a new down during a fling keeps
     * the original start item.
     */
    private boolean touched;
    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private final int minFling, maxFling;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        // Each row is twice the text size; for example, 18 sp at 2x density gives 36 px text and
        // 72 px rows.
        itemHeight = (int) Math.ceil(paint.getTextSize() * 2);
        scroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoopView);
        CharSequence[] array = a.getTextArray(R.styleable.LoopView_lvItems);
        a.recycle();
        if (array != null) {
            for (CharSequence s : array) {
                items.add(s.toString());
            }
        }
    }

    public void setItems(List<String> list) {
        items = list != null ? list : new ArrayList<String>();
        scroller.forceFinished(true);
        // getSelectedItem clamps the old offset into the new list, so offset snaps onto a valid
        // row; for example, an offset at item 7 with a 3-item list moves to item 2.
        offset = getSelectedItem() * itemHeight;
        // The width depends on the longest text, so layout is redone.
        requestLayout();
        invalidate();
    }

    /** 越界或无项时返回 null */
    public String getItem(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public int getSelectedItem() {
        if (items.isEmpty()) {
            return 0;
        }
        // The nearest row: an offset of 1.6 item heights rounds to 2, and the index is then
        // limited to the list.
        int index = Math.round(offset / itemHeight);
        return Math.max(0, Math.min(items.size() - 1, index));
    }

    /** 选中与 text 相同的项，不回调监听器；找不到时不变 */
    public void setCurrentPosition(String text) {
        // indexOf uses equals and picks the first match.
        int index = items.indexOf(text);
        if (index >= 0) {
            scroller.forceFinished(true);
            // Jumps straight to the row without starting scrollStep or calling the listener
            // itself.
            offset = index * itemHeight;
            invalidate();
        }
    }

    public void setInitPosition(String text) {
        setCurrentPosition(text);
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
        invalidate();
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (String s : items) {
            textWidth = Math.max(textWidth, paint.measureText(s));
        }
        // The widest text plus one item height of side room and the padding; resolveSize then
        // applies the parent's constraints.
        int w = (int) textWidth + itemHeight + getPaddingLeft() + getPaddingRight();
        int h = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        paint.setColor(outerTextColor);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Baseline shift that centres the glyphs vertically on each row's y.
        float baseline = -(fm.ascent + fm.descent) / 2f;
        // Covers two rows of context plus one spare row on each side; for example, an offset of
        // 3.2 rows gives first 0 and draws rows 0 to 7, skipping any row outside the list.
        int first = (int) Math.floor(offset / itemHeight) - VISIBLE_ITEMS / 2 - 1;
        for (int i = first; i <= first + VISIBLE_ITEMS + 2; i++) {
            if (i < 0 || i >= items.size()) {
                continue;
            }
            float y = centerY + i * itemHeight - offset;
            float distance = Math.abs(y - centerY);
            paint.setColor(distance < itemHeight / 2f ? centerTextColor : outerTextColor);
            // Alpha falls with distance over 2.5 rows and is floored at 20%; for example, one row
            // away gives 0.6, which is alpha 153.
            paint.setAlpha((int) (255 * Math.max(0.2f, 1 - distance / (itemHeight * (VISIBLE_ITEMS / 2f + 0.5f)))));
            canvas.drawText(items.get(i), centerX, y + baseline, paint);
        }
        paint.setAlpha(255);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running fling or settle, so the wheel follows the finger.
                removeCallbacks(scrollStep);
                scroller.forceFinished(true);
                if (!touched) {
                    touchStartItem = getSelectedItem();
                }
                touched = true;
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up raises offset toward later items; clamp keeps it between
                // item 0 and the last item.
                offset = clamp(offset + lastY - event.getY());
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFling);
                float vy = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // A fast release flings within the same bounds as clamp, and a slow one settles at
                // once; either way scrollStep takes over and snaps any fling end point afterward.
                if (Math.abs(vy) > minFling) {
                    scroller.fling(0, (int) offset, 0, (int) -vy, 0, 0, 0, (items.size() - 1) * itemHeight);
                } else {
                    settle();
                }
                // Removing first keeps a single scrollStep chain running.
                removeCallbacks(scrollStep);
                postOnAnimation(scrollStep);
                break;
        }
        return true;
    }

    private float clamp(float value) {
        return Math.max(0, Math.min((items.size() - 1) * itemHeight, value));
    }

    /** 从当前位置滑到最近的项 */
    private void settle() {
        int target = getSelectedItem() * itemHeight;
        // A 200 ms glide from the current offset to the nearest item's exact position.
        scroller.startScroll(0, (int) offset, 0, target - (int) offset, 200);
    }

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                offset = clamp(scroller.getCurrY());
                invalidate();
                postOnAnimation(this);
            } else if (offset != getSelectedItem() * itemHeight) {
                settle();
                postOnAnimation(this);
            } else if (touched) {
                touched = false;
                if (listener != null && getSelectedItem() != touchStartItem) {
                    listener.onItemSelected(LoopView.this, getSelectedItem());
                }
            }
        }
    };
}
