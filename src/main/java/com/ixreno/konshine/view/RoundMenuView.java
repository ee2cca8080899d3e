/*
 * Draws a ring of four sectors around a round centre button and turns touches into clicks. Sector
 * i is centred on i * 90 degrees, measured clockwise from the right, and hit() uses the same
 * angles to map a point to a sector, CORE or NONE. onTouchEvent records the part under ACTION_DOWN
 * in pressed and drops it if the finger moves onto another part. On ACTION_UP it fires the
 * matching listener only if the finger is still on that part. onDraw darkens the pressed part.
 * Every RoundMenu setter invalidates the outer view, so style changes redraw at once.
 */
package com.ixreno.konshine.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import com.ixreno.konshine.R;

/**
 * 圆形方向转盘：中心按键外围一圈四个扇区，序号 0 右、1 下、2 左、3 上。
 * 扇区点击回调 OnItemClickListener.onItemClick(序号)；中心按键回调 View.OnClickListener，参数为转盘自身。
 */
public class RoundMenuView extends View {
    /**
     * Sentinels for pressed and hit results, kept apart from the sector indices 0 to 3.
     */
    private static final int NONE = -2;
    private static final int CORE = -1;
    /** 相邻扇区之间留的缝（度） */
    private static final float GAP = 2;

    /** 一个扇区 */
    public class RoundMenu {
        private Object tag;
        /**
         * A size of 0 or less draws no outline for the sector.
         */
        private int strokeSize = 1;
        private String text;
        private Drawable drawable;
        private int solidColor = Color.TRANSPARENT;

        public void setTag(Object tag) {
            this.tag = tag;
        }

        public Object getTag() {
            return tag;
        }

        public void setStrokeSize(int strokeSize) {
            this.strokeSize = strokeSize;
            invalidate();
        }

        public void setText(String text) {
            this.text = text;
            invalidate();
        }

        public void setDrawable(Drawable drawable) {
            // 着色只用于本转盘：同一图片的其他使用共享未 mutate 的状态
            this.drawable = drawable == null ? null : drawable.mutate();
            invalidate();
        }

        public void setSolidColor(int solidColor) {
            this.solidColor = solidColor;
            invalidate();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    /**
     * A fixed set of four sectors; the array index is the direction index that hit and onDraw use.
     */
    private final RoundMenu[] menus = {new RoundMenu(), new RoundMenu(), new RoundMenu(), new RoundMenu()};
    private OnItemClickListener onItemClickListener;
    private OnClickListener onCoreMenuClickListener;
    private int coreColor = Color.TRANSPARENT;
    private boolean coreSolid = true;
    /** 文字、图标与描边的颜色，取主题的主文字颜色 */
    private final int foreColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int pressed = NONE;

    public RoundMenuView(Context context) {
        this(context, null);
    }

    public RoundMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the theme's primary text colour; gray is used if the theme does not define it.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        foreColor = a.getColor(0, Color.GRAY);
        // A TypedArray must be recycled after use.
        a.recycle();
        setClickable(true);
    }

    /** @param index 0 右、1 下、2 左、3 上 */
    public RoundMenu getRoundMenu(int index) {
        // An index outside 0..3 throws ArrayIndexOutOfBoundsException.
        return menus[index];
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnCoreMenuClickListener(OnClickListener listener) {
        onCoreMenuClickListener = listener;
    }

    /**
     * @param solid true 以该颜色填充中心按键，false 只以该颜色描边
     */
    public void setCoreMenuColor(int color, boolean solid) {
        coreColor = color;
        coreSolid = solid;
        invalidate();
    }

    private float outerRadius() {
        // Half the smaller content side; for example, a 300 x 200 content area gives 100, and
        // coreRadius then gives 40.
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    private float coreRadius() {
        return outerRadius() * 0.4f;
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    /** 触点落在哪个扇区：CORE 中心，0..3 扇区，NONE 转盘外 */
    private int hit(float x, float y) {
        double dx = x - centerX(), dy = y - centerY();
        double d = Math.hypot(dx, dy);
        if (d <= coreRadius()) {
            return CORE;
        }
        if (d > outerRadius()) {
            return NONE;
        }
        // 屏幕坐标 y 向下，角度从右方顺时针增加，所以 90 度为下方
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 360 + 45) % 360;
        // The angle above is shifted by 45 degrees, so sector i covers [i*90 - 45, i*90 + 45). For
        // example, a point straight below gives atan2 90 and (90 + 405) % 360 = 135, which is
        // index 1; a point up-left gives -135, then 270, which is index 3. The GAP between sectors
        // is not excluded, so a touch in a gap counts for a neighbouring sector.
        return (int) (angle / 90);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // When disabled, nothing is consumed and no press is shown.
            return false;
        }
        int target = hit(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = target;
                invalidate();
                // Touches outside the disc are not consumed, so the later events of that gesture
                // go elsewhere.
                return target != NONE;
            case MotionEvent.ACTION_MOVE:
                // Sliding off the pressed part cancels the press; moving back does not restore it,
                // so the release then clicks nothing.
                if (target != pressed && pressed != NONE) {
                    pressed = NONE;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (target == pressed && target != NONE) {
                    playSoundEffect(SoundEffectConstants.CLICK);
                    if (target == CORE) {
                        if (onCoreMenuClickListener != null) {
                            onCoreMenuClickListener.onClick(this);
                        }
                    } else if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(target);
                    }
                }
                pressed = NONE;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressed = NONE;
                invalidate();
                return true;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = centerX(), cy = centerY(), r = outerRadius(), rc = coreRadius();
        // There is nothing to draw before layout, or when the padding leaves no content area.
        if (r <= 0) {
            return;
        }
        RectF outer = new RectF(cx - r, cy - r, cx + r, cy + r);
        RectF inner = new RectF(cx - rc, cy - rc, cx + rc, cy + rc);
        float rMid = (r + rc) / 2;
        // A third of the ring width; for example, r 100 and rc 40 give icon size 20, text size 10,
        // and icons placed on the radius-70 midline.
        int iconSize = (int) ((r - rc) / 3);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(iconSize / 2f);
        for (int i = 0; i < 4; i++) {
            RoundMenu menu = menus[i];
            // Sector i spans 90 - GAP degrees centred on i * 90; for example, i = 1 starts at 46
            // and sweeps 88 degrees to 134.
            float start = i * 90 - 45 + GAP / 2;
            path.reset();
            path.arcTo(outer, start, 90 - GAP);
            // The inner arc runs backwards from the outer arc's end angle, so close() joins the
            // two arcs into one ring segment.
            path.arcTo(inner, start + 90 - GAP, -(90 - GAP));
            path.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(menu.solidColor);
            canvas.drawPath(path, paint);
            if (pressed == i) {
                // Translucent black drawn over the sector's fill marks it as pressed.
                paint.setColor(0x33000000);
                canvas.drawPath(path, paint);
            }
            if (menu.strokeSize > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(menu.strokeSize);
                paint.setColor(foreColor);
                canvas.drawPath(path, paint);
            }
            // 图标在扇区中线上，文字在图标下方
            double a = Math.toRadians(i * 90);
            float x = (float) (cx + rMid * Math.cos(a));
            float y = (float) (cy + rMid * Math.sin(a));
            if (menu.drawable != null) {
                // SRC_IN keeps the icon's shape and replaces its colours with foreColor.
                menu.drawable.setColorFilter(new PorterDuffColorFilter(foreColor, PorterDuff.Mode.SRC_IN));
                // The icon sits in a square just above the midline point, and the text baseline is
                // 0.6 icon sizes below that point.
                menu.drawable.setBounds((int) x - iconSize / 2, (int) y - iconSize, (int) x + iconSize / 2, (int) y);
                menu.drawable.draw(canvas);
            }
            if (menu.text != null) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(foreColor);
                canvas.drawText(menu.text, x, y + iconSize * 0.6f, paint);
            }
        }
        // 中心按键
        paint.setStyle(coreSolid ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(coreColor);
        // Drawn GAP inside coreRadius so the button stays apart from the ring's inner edge.
        canvas.drawCircle(cx, cy, rc - GAP, paint);
        if (pressed == CORE) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x33000000);
            canvas.drawCircle(cx, cy, rc - GAP, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(foreColor);
        paint.setTextSize(rc / 3);
        // Shifting the baseline by half of ascent plus descent centres the label vertically on cy.
        canvas.drawText(getResources().getString(R.string.round_menu_core), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
