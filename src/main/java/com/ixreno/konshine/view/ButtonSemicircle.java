/*
 * Draws a button whose outline is a rectangle with one corner arc or one side half-circle, filled
 * with a colour or drawable that changes while pressed, optionally stroked, with an image, text,
 * or both centred over it. The outline path is built from the measured size on the first draw, and
 * the same path is used for both painting and touch hit testing. onTouchEvent tracks a press,
 * schedules a long-press check on a Timer that posts back to the UI thread, and fires the click on
 * release unless the finger moved more than 20 px or the long-click listener returned true.
 * Setters update fields and paints, then invalidate; only the style and stroke-width setters also
 * rebuild the path.
 */
package com.ixreno.konshine.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.ixreno.konshine.R;
import com.ixreno.konshine.util.BasicsUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 半圆按键
 */
public class ButtonSemicircle extends View {
    private static final String TAG = "ButtonSemicircle";
    /**
     * The style is read from the semicircleStyle attribute as a plain integer; a value outside
     * these constants gets the default rectangle in buildButtonPath.
     */
    public static final int NOT_SEMICIRCLE = 0; // 不是半圆
    public static final int RIGHT_TOP = 1; // 右上角
    public static final int LEFT_TOP = 2; // 左上角
    public static final int RIGHT_BOTTOM = 3; // 右下角
    public static final int LEFT_BOTTOM = 4; // 左下角
    public static final int RIGHT_SEMICIRCLE = 5; // 右半圆
    public static final int LEFT_SEMICIRCLE = 6; // 左半圆


    /**
     * Selects both the path shape in buildButtonPath and the horizontal centre used for the image
     * and text in onDraw.
     */
    private int mSemicircleStyle = NOT_SEMICIRCLE; // 半圆所在区域
    private boolean mStroke = true; // 是否描边
    /**
     * Field initialisers run after the View constructor has returned, so getContext() is already
     * set; these pixel defaults are then overridden by any matching XML attribute.
     */
    private int mStrokeWidth = BasicsUtil.dp2px(getContext(), 1); // 描边宽度
    private int mStrokeColor = Color.WHITE; // 描边颜色
    /**
     * Filled into the path while not pressed. A ColorDrawable gives a flat paint colour; any other
     * drawable is rendered into a view-sized bitmap and used as a shader.
     */
    private Drawable mBackground; // 背景
    /**
     * Used in place of mBackground while isPressing is true, converted the same way.
     */
    private Drawable mPressedBackground; // 按下背景
    private String mText; // 文字
    private int mTextColor = Color.BLACK; // 文字颜色
    private int mTextSize = BasicsUtil.sp2px(getContext(), 16); // 文字大小
    private Typeface mTypeface; // 字体
    /**
     * Scaled into an imageSize square at the content centre; null means only text is drawn.
     */
    private Bitmap image; // 图片
    private int tintColor = Color.BLACK; // 染色
    /**
     * Side length in raw pixels of the square the image is scaled into; DrawableToBitmap also uses
     * it as the bitmap size when a drawable has no intrinsic size.
     */
    private int imageSize = 40; // 图片宽高
    /**
     * Both flags are applied through setClickable and setFocusable in the constructor only.
     */
    private boolean mClickable = true; // 是否可点击
    private boolean mFocusable = true; // 是否可获得焦点


    /**
     * The paints are created once in the constructor; the setters change them in place.
     */
    private Paint mBackPaint; // 背景笔
    private Paint mStrokePaint; // 描边笔
    private TextPaint textPaint; // 文字笔
    /**
     * Its SRC_IN colour filter keeps the image's alpha and replaces its colours with tintColor, so
     * an icon becomes a one-colour silhouette.
     */
    private Paint bitmapPaint; // 图片笔

    /**
     * Null until the first draw. Once built it is shared by onDraw and isInside.
     */
    private Path mPath = null; // 路径

    /**
     * Kept here rather than passed to View, because onTouchEvent calls them directly.
     */
    private View.OnClickListener onClickListener; // 点击监听
    private View.OnLongClickListener onLongClickListener; // 长按监听

    /**
     * True from a down inside the path until up, cancel, or a move past the threshold; it selects
     * the pressed background and gates both listeners.
     */
    private boolean isPressing = false; // 是否在按压
    /**
     * Holds the long-click listener's return value; true suppresses the click on release.
     */
    private boolean isLongClick = false; // 是否是长按
    /**
     * The down position, which ACTION_MOVE compares against to detect a drag.
     */
    private float last_x;
    private float last_y;

    //定时器以及执行的时间节点
    private Timer timer;
    private static final int LONGPRESSTIME = 300;
    private TimerTask timerTaskLongDown;
    /**
     * Chooses whether the image is drawn with bitmapPaint's colour filter or with no paint at all.
     */
    private boolean isTint = false;

    /**
     * A view created in code chains with no attributes, so every field keeps its default.
     */
    public ButtonSemicircle(Context context) {
        this(context, null);
    }

    public ButtonSemicircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("Recycle")
    public ButtonSemicircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Each getter below falls back to the field's current value, so an absent attribute leaves
        // the default in place.
        TypedArray mTypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ButtonSemicircle);
        mSemicircleStyle = mTypedArray.getInteger(R.styleable.ButtonSemicircle_semicircleStyle, mSemicircleStyle); // 半圆样式
        mStroke = mTypedArray.getBoolean(R.styleable.ButtonSemicircle_stroke, mStroke); // 是否描边
        mStrokeWidth = mTypedArray.getDimensionPixelOffset(R.styleable.ButtonSemicircle_strokeWidth, mStrokeWidth); // 描边宽度
        mStrokeColor = mTypedArray.getColor(R.styleable.ButtonSemicircle_strokeColor, mStrokeColor); // 描边颜色
        mBackground = mTypedArray.getDrawable(R.styleable.ButtonSemicircle_background); // 背景
        mPressedBackground = mTypedArray.getDrawable(R.styleable.ButtonSemicircle_pressedBackground); // 按下背景
        mText = mTypedArray.getString(R.styleable.ButtonSemicircle_text); // 文字
        mTextColor = mTypedArray.getColor(R.styleable.ButtonSemicircle_textColor, mTextColor); // 文字颜色
        mTextSize = mTypedArray.getDimensionPixelOffset(R.styleable.ButtonSemicircle_textSize, mTextSize); // 文字大小
        // Typeface style constants, combined with the family chosen below.
        int textStyle = mTypedArray.getInteger(R.styleable.ButtonSemicircle_textStyle, Typeface.NORMAL); // 文字样式
        int textType = mTypedArray.getInt(R.styleable.ButtonSemicircle_typeface, 0); // 字体

        // 1: sans, 2: serif, 3: monospace
        if (textType == 3) mTypeface = Typeface.create(Typeface.MONOSPACE, textStyle);
        else if (textType == 1) mTypeface = Typeface.create(Typeface.SANS_SERIF, textStyle);
        else if (textType == 2)  mTypeface = Typeface.create(Typeface.SERIF, textStyle);
        else mTypeface = Typeface.defaultFromStyle(textStyle);

        // 获取图片矢量图
        int vector = mTypedArray.getResourceId(R.styleable.ButtonSemicircle_srcVec, 0);
        // A resource id of 0 means no image. If the conversion yields null, the same id is tried
        // as a bitmap resource.
        if (vector != 0) {
            image = VectorDrawableToBitmap(vector);
            if (image == null) image = BitmapFactory.decodeResource(getResources(), vector); // 获取图片
        }

        imageSize = mTypedArray.getDimensionPixelOffset(R.styleable.ButtonSemicircle_imageSize, imageSize); // 图片宽高
        // The tint is applied only when the attribute is present; otherwise the image keeps its
        // own colours, even though tintColor has a default.
        isTint = mTypedArray.hasValue(R.styleable.ButtonSemicircle_tintColor); // 染色
        if (isTint) tintColor = mTypedArray.getColor(R.styleable.ButtonSemicircle_tintColor, tintColor); // 染色

        mClickable = mTypedArray.getBoolean(R.styleable.ButtonSemicircle_clickable, mClickable); // 是否点击
        mFocusable = mTypedArray.getBoolean(R.styleable.ButtonSemicircle_focusable, mFocusable); // 是否获得焦点

        // These apply the XML flags to the View itself.
        setFocusable(mFocusable);
        setClickable(mClickable);

        mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 描边笔
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(mStrokeWidth);
        mStrokePaint.setColor(mStrokeColor);

        mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 背景笔
        mBackPaint.setStyle(Paint.Style.FILL);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG); // 文字笔
        textPaint.setColor(mTextColor);
        textPaint.setTextSize(mTextSize);
        textPaint.setTypeface(mTypeface);

        // The filter is built from the tint colour known at construction; setTintColor replaces it
        // later.
        bitmapPaint = new Paint(); // 图片笔
        bitmapPaint.setStyle(Paint.Style.STROKE);
        bitmapPaint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));

        // Recycling hands the TypedArray back, so it must come after every read above.
        mTypedArray.recycle();
    }

    /**
     * Uses View's default measuring, under which wrap_content takes the full size offered by the
     * parent.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The path is built from the size measured at the first draw. Style and stroke width setters
     * rebuild it; later size changes do not.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The path is built here because the measured size is not final until layout has run.
        if (null == mPath) buildButtonPath();

        if (mPath != null) {
            // Nothing is filled when neither background is set. If only the pressed background is
            // set, the unpressed state gets a transparent fill, because drawable2Bitmap returns
            // null for a null drawable.
            if (mBackground != null || mPressedBackground != null) {
                // Each draw starts from an opaque paint without a shader, so neither a shader nor
                // a colour's alpha from the last draw is left on the fill.
                mBackPaint.setShader(null);
                mBackPaint.setAlpha(255);
                if (!isPressing) {
                    if (mBackground instanceof ColorDrawable) mBackPaint.setColor(((ColorDrawable) mBackground).getColor());
                    else {
                        // A new bitmap the size of the view is rendered on every draw. The CLAMP
                        // shader maps it from the view's top-left corner, so the drawable is
                        // stretched over the whole view and then cut to the path.
                        Bitmap bitmap = drawable2Bitmap(mBackground, getMeasuredWidth(), getMeasuredHeight());
                        if (bitmap != null) mBackPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                        else mBackPaint.setColor(Color.TRANSPARENT);
                    }
                } else {
                    // 设置按下背景色
                    if (mPressedBackground instanceof ColorDrawable) mBackPaint.setColor(((ColorDrawable) mPressedBackground).getColor());
                    else {
                        Bitmap bitmap = drawable2Bitmap(mPressedBackground, getMeasuredWidth(), getMeasuredHeight());
                        if (bitmap != null) mBackPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                        else mBackPaint.setColor(Color.TRANSPARENT);
                    }
                }
                // The fill comes before the stroke so the outline sits on top of it.
                canvas.drawPath(mPath, mBackPaint);
            }

            // The stroke is centred on the path line, which is why buildButtonPath insets the
            // edges by half the stroke width.
            if (mStroke) canvas.drawPath(mPath, mStrokePaint);
        }

        // The centre shifts away from the arc. For example, at width 300 and height 100,
        // RIGHT_SEMICIRCLE gives (300 - 50) / 2 = 125, and a right corner style with radius 69
        // gives (300 - 69) / 2 = 115.5. A style value that matches no branch leaves x at 0.
        PointF center = new PointF(); // 图片位置
        // Recomputed here with the same 10 dp as in buildButtonPath.
        int shadowRadius = BasicsUtil.dp2px(getContext(), 10);
        // This must match the radius used in buildButtonPath so content lines up with the arc. For
        // example, a height of 100, a shadowRadius of 30 and a stroke of 3 give 100 - 30 - 1 = 69,
        // because integer division makes 3 / 2 = 1.
        float circleRadius = getMeasuredHeight() - shadowRadius - mStrokeWidth / 2;

        // 设置图片和文字的水平位置
        if (mSemicircleStyle == NOT_SEMICIRCLE) center.x = getMeasuredWidth() / 2;
        else if (mSemicircleStyle == RIGHT_SEMICIRCLE) center.x = (getMeasuredWidth() - getMeasuredHeight() / 2) / 2;
        else if (mSemicircleStyle == LEFT_SEMICIRCLE) center.x = (getMeasuredWidth() + getMeasuredHeight() / 2) / 2;
        else if (mSemicircleStyle == RIGHT_TOP || mSemicircleStyle == RIGHT_BOTTOM) center.x = (getMeasuredWidth() - circleRadius) / 2f;
        else if (mSemicircleStyle == LEFT_TOP || mSemicircleStyle == LEFT_BOTTOM) center.x = (getMeasuredWidth() + circleRadius) / 2f;

        // With both image and text, the image goes above the text; with neither, nothing is drawn
        // over the background.
        if (image != null && mText != null && mText.length() > 0) {
            float textWidth = 0;
            // Ascent is negative, so this is the full line height from the top of the glyphs to
            // the bottom of the descenders.
            float textHeight = textPaint.descent() - textPaint.ascent();

            if (mText != null) textWidth = textPaint.measureText(mText);

            // For example, a height of 100 and a textHeight of 20 put the image centre at 40.
            center.y = (getMeasuredHeight() - textHeight) / 2f;

            // imageSize / 2 is integer division, so an odd size such as 41 gives 20 on each side
            // and a 40-pixel square.
            RectF centerRect = new RectF(center.x - imageSize / 2, center.y - imageSize / 2, center.x + imageSize / 2, center.y + imageSize / 2);

            // A null source rectangle scales the whole bitmap into centerRect.
            canvas.drawBitmap(image, null, centerRect, isTint ? bitmapPaint : null);

            // The baseline sits one line height below the image's bottom edge. In the example
            // above, with imageSize 40, the image spans 20 to 60 and the baseline falls at 80.
            canvas.drawText(mText, center.x - textWidth / 2f, center.y + imageSize / 2 + textHeight, textPaint);
        } else if (image != null && (mText == null || mText.length() == 0)) {
            // With an image alone, it is centred vertically; height / 2 uses integer division.
            center.y = getMeasuredHeight() / 2;
            RectF centerRect = new RectF(center.x - imageSize / 2, center.y - imageSize / 2, center.x + imageSize / 2, center.y + imageSize / 2);
            canvas.drawBitmap(image, null, centerRect, isTint ? bitmapPaint : null);
        } else if (image == null && mText != null && mText.length() != 0) {
            float textWidth = 0;
            float textHeight = textPaint.descent() - textPaint.ascent();

            if (mText != null) textWidth = textPaint.measureText(mText);

            // With text alone, the baseline sits half a line height below the middle. A height of
            // 100 and a textHeight of 20 give a baseline at 60, which roughly centres the glyphs.
            center.y = getMeasuredHeight() / 2;

            // 绘制文字
            canvas.drawText(mText, center.x - textWidth / 2f, center.y + textHeight / 2f, textPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch point is in view coordinates, the same space as mPath.
        float x = event.getX(), y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on a down outside the shape means the view receives none of the
                // rest of that gesture, so a touch in the cut-away area can reach views behind it.
                if (!isInside(x, y)) return false;
                // A new Timer is created on every press. The previous one is cancelled on move, up
                // or cancel.
                timer = new Timer();
                timerTaskLongDown = new TimerTask() {
                    @Override
                    public void run() {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // The stored result decides on release whether the click is still
                                // delivered.
                                if (isPressing && null != onLongClickListener) isLongClick = onLongClickListener.onLongClick(ButtonSemicircle.this);
                            }
                        });
                    }
                };
                // The long-press task first fires 300 ms after the press, then repeats once every
                // 86400000 ms (24 h), so in practice it runs once per press. The Timer's own thread
                // posts onLongClick to the UI thread, where it runs only if the press still holds.
                timer.schedule(timerTaskLongDown, LONGPRESSTIME, DateUtils.DAY_IN_MILLIS);
                // Marking the press and invalidating makes the next draw use the pressed
                // background.
                isPressing = true;
                last_x = x;
                last_y = y;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isPressing) return false;
                // The threshold is 20 raw pixels on either axis. A down at (50,50) and a move to
                // (71,50) differ by 21, which ends the press and stops the timer, so the later up
                // gives no click.
                boolean distanceXMove = Math.abs(last_x - x) > 20;
                boolean distanceYMove = Math.abs(last_y - y) > 20;
                if (distanceXMove || distanceYMove) {
                    isPressing = false;
                    if (null != timerTaskLongDown) timerTaskLongDown.cancel();
                    if (null != timer) timer.cancel();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends the press like an up, but without a click.
                isPressing = false;
            // A cancel reaches this block with isPressing already false, so the click condition
            // fails, but the timer and flags are still reset.
            case MotionEvent.ACTION_UP:
                // A click fires only if the press survived and the long-click listener did not
                // return true. A listener that returned false still lets the click fire on
                // release.
                if (isPressing && !isLongClick && onClickListener != null) onClickListener.onClick(this);
                if (null != timerTaskLongDown) timerTaskLongDown.cancel();
                if (null != timer) timer.cancel();
                isPressing = false;
                // Both flags are cleared so the next gesture starts fresh.
                isLongClick = false;
                invalidate();
                break;
        }
        // Every gesture that began inside the shape is reported as handled.
        return true;
    }

    // 矢量图转为位图
    private Bitmap VectorDrawableToBitmap(int vec) {
        // mutate() gives this view its own drawable state, so rendering it does not change copies
        // shared from the same resource.
        @SuppressLint("RestrictedApi")
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), vec)).mutate();
        return DrawableToBitmap(drawable);
    }

    // 转为位图
    private Bitmap DrawableToBitmap(Drawable drawable) {
        // A null drawable, as when an image is cleared, yields no image.
        if (drawable == null) return null;
        // 如果是BitmapDrawable，直接取出Bitmap
        BitmapDrawable bitmapDrawable = null;
        // A drawable that is not a BitmapDrawable throws ClassCastException here; it is printed
        // and caught, leaving null so the drawable is rendered instead.
        try {
            bitmapDrawable = (BitmapDrawable) drawable;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A BitmapDrawable is returned as its bitmap without being drawn again.
        if (bitmapDrawable != null) return bitmapDrawable.getBitmap();

        // Rendering uses the intrinsic size. A drawable without one, such as a ColorDrawable,
        // is rendered at imageSize, since Bitmap.createBitmap throws for sizes of 0 or less.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : imageSize;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : imageSize;
        // Drawables with any transparency need ARGB_8888 to keep alpha; opaque ones use RGB_565,
        // which has no alpha channel and takes half the memory.
        Bitmap bitmap = Bitmap.createBitmap(
                width, height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565
        );
        Canvas canvas = new Canvas(bitmap);
        // The bounds cover the whole bitmap, so the drawable fills it.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 创建按键路径
     */
    private void buildButtonPath() {
        // A new Path replaces any earlier one, so a rebuild does not add to the old shape.
        mPath = new Path();
        int shadowRadius = BasicsUtil.dp2px(getContext(), 10);
        // The arc radius is taken from the height. For example, a height of 100, a shadowRadius of
        // 30 and a stroke of 3 give 69.
        float circleRadius = getMeasuredHeight() - shadowRadius - mStrokeWidth / 2;
        // The right and bottom edges move in by half the stroke, or by 1 when the width is 1 or
        // less, so the outline is not clipped at the view edge. Widths of 3 and 4 give insets of 1
        // and 2.
        float right = getMeasuredWidth() - (mStrokeWidth > 1 ? mStrokeWidth / 2 : 1);
        float bottom = getMeasuredHeight() - (mStrokeWidth > 1 ? mStrokeWidth / 2 : 1);

        switch (mSemicircleStyle) {
            // arcTo first adds a line from the current point to the start of the arc. At width
            // 300, radius 69 and shadow 30, the arc runs counter-clockwise from its top point
            // (300,30) to its left point (231,99).
            case RIGHT_TOP:
                // 右上角半圆
                RectF rightTopRect = new RectF(getMeasuredWidth() - circleRadius, shadowRadius, getMeasuredWidth() + circleRadius, shadowRadius + circleRadius * 2);
                mPath.lineTo(0, 0); // 左上角
                mPath.lineTo(right, 0); // 右上角
                mPath.arcTo(rightTopRect, -90, -90); // 半圆
                mPath.lineTo(0, bottom); // 左下角
                break;
            // The circle is centred on the top-right corner. Its quarter runs clockwise from
            // (width, r) to (width - r, 0), and close then returns along the top edge.
            case RIGHT_BOTTOM:
                // 右下角半圆
                RectF rightBottomRect = new RectF(getMeasuredWidth() - circleRadius, -circleRadius, getMeasuredWidth() + circleRadius, circleRadius);
                mPath.lineTo(0, 0); // 左上角
                mPath.lineTo(0, bottom); // 左下角
                mPath.lineTo(right, bottom); // 右下角
                mPath.arcTo(rightBottomRect, 90, 90); // 半圆
                break;
            // The circle's centre is at (0, shadowRadius + r); the arc runs from its top point at
            // (0, shadowRadius) clockwise to (r, shadowRadius + r).
            case LEFT_TOP:
                // 左上角半圆
                RectF leftTopRect = new RectF(-circleRadius, shadowRadius, circleRadius, shadowRadius + circleRadius * 2);
                mPath.lineTo(0, 0); // 左上角
                mPath.arcTo(leftTopRect, -90, 90); // 半圆
                mPath.lineTo(right, bottom); // 右下角
                mPath.lineTo(right, 0); // 右上角
                break;
            // The path starts at the top-right with moveTo. The circle is centred on the origin,
            // and the arc runs from (0, r) counter-clockwise to (r, 0), after which close returns
            // to the start.
            case LEFT_BOTTOM:
                // 左下角半圆
                RectF leftBottomRect = new RectF(-circleRadius, -circleRadius, circleRadius, circleRadius);
                mPath.moveTo(right, 0); // 右上角
                mPath.lineTo(right, bottom); // 右下角
                mPath.lineTo(0, bottom); // 左下角
                mPath.arcTo(leftBottomRect, 90, -90); // 半圆
                break;
            // The radius is half the inset height; for example, a bottom of 99 gives 49.5. The arc
            // starts at (right, 0) and sweeps counter-clockwise through (right - 49.5, 49.5) to
            // (right, 99).
            case RIGHT_SEMICIRCLE:
                // 右半圆
                float rightMiddleRadius = bottom / 2f;
                RectF rightMiddleRect = new RectF(right - rightMiddleRadius, 0, right + rightMiddleRadius, bottom);
                mPath.moveTo(0, 0); // 左上角
                mPath.lineTo(right, 0); // 右上角
                mPath.arcTo(rightMiddleRect, -90, -180); // 半圆
                mPath.lineTo(right, bottom); // 右下角
                mPath.lineTo(0, bottom); // 左下角
                break;
            // The circle is centred on the left edge. Starting at (0, bottom), the arc bulges
            // right to (radius, bottom/2) and ends at (0, 0).
            case LEFT_SEMICIRCLE:
                // 左半圆
                float leftMiddleRadius = bottom / 2f;
                RectF leftMiddleRect = new RectF(-leftMiddleRadius, 0, leftMiddleRadius, bottom);
                mPath.moveTo(0, 0); // 左上角
                mPath.lineTo(right, 0); // 右上角
                mPath.lineTo(right, bottom); // 右下角
                mPath.lineTo(0, bottom); // 左下角
                mPath.arcTo(leftMiddleRect, 90, -180); // 半圆
                break;
            // NOT_SEMICIRCLE and any unknown style value produce the inset rectangle.
            default:
                mPath.lineTo(0, 0); // 左上角
                mPath.lineTo(0, bottom); // 左下角
                mPath.lineTo(right, bottom); // 右下角
                mPath.lineTo(right, 0); // 右上角
                break;
        }
        // close() adds the last edge back to the path's first point.
        mPath.close();
    }

    // 判断点是否在Path内
    private boolean isInside(float x, float y) {
        // The path is turned into a Region clipped to its own bounds. Points outside those bounds
        // are never inside, and fractional coordinates are truncated, so 10.7 counts as 10.
        RectF bounds = new RectF();
        mPath.computeBounds(bounds, true); // 路径边界
        Region re = new Region(); // 区域
        re.setPath(mPath, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
        return re.contains((int) x, (int) y); // 是否包含
    }

    /**
     * Drawable -> Bitmap
     */
    private Bitmap drawable2Bitmap(Drawable drawable, int width, int height) {
        // The drawable is stretched to exactly the requested size; onDraw passes the measured view
        // size, and a new bitmap is made on every call.
        if (drawable == null) return null;
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 设置背景图片
     *
     * @param background Drawable
     */
    @Override
    public void setBackground(Drawable background) {
        // The drawable is kept only in mBackground, which onDraw fills into the path; View's own
        // background is not set by this override.
        this.mBackground = background;
        invalidate();
    }

    /**
     * 根据资源id设置背景图片
     *
     * @param id 资源id
     */
    @Override
    public void setBackgroundResource(int id) {
        // This goes through setBackground so it uses the same storage and redraw.
        setBackground(getResources().getDrawable(id));
    }

    /**
     * 设置背景颜色
     *
     * @param color 颜色
     */
    @Override
    public void setBackgroundColor(int color) {
        // Wrapping the colour in a ColorDrawable makes onDraw take the flat-colour branch instead
        // of rendering a bitmap.
        setBackground(new ColorDrawable(color));
    }

    /**
     * 设置背景颜色
     *
     * @param color 颜色
     */
    public void setBackgroundColor(String color) {
        // Color.parseColor accepts forms like "#FF0000" or colour names. An unknown string throws,
        // which is logged and leaves the background as it was.
        try {
            setBackgroundColor(Color.parseColor(color));
        } catch (Exception e) {
            Log.e(TAG, "setBackgroundColor::" + e.getMessage());
        }
    }

    /**
     * 设置按下背景图片
     *
     * @param background Drawable
     */
    public void setPressedBackground(Drawable background) {
        // No redraw is requested here; the value is used the next time a press triggers a draw.
        this.mPressedBackground = background;
    }

    /**
     * 设置按下背景图片
     *
     * @param id 资源id
     */
    public void setPressedBackgroundResource(int id) {
        setPressedBackground(getResources().getDrawable(id));
    }

    /**
     * 设置按下背景颜色
     *
     * @param color 颜色
     */
    public void setPressedBackgroundColor(int color) {
        // As with the normal background, the colour becomes a ColorDrawable for the flat-colour
        // branch.
        setPressedBackground(new ColorDrawable(color));
    }

    /**
     * 设置按下背景颜色
     *
     * @param color 颜色
     */
    public void setPressedBackgroundColor(String color) {
        // A string that cannot be parsed is logged and leaves the pressed background unchanged.
        try {
            setPressedBackgroundColor(Color.parseColor(color));
        } catch (Exception e) {
            Log.e(TAG, "setPressedBackgroundColor::" + e.getMessage());
        }
    }

    /**
     * 设置图片染色颜色
     *
     * @param color 颜色
     */
    public void setTintColor(int color) {
        // A new filter replaces the old one, and isTint turns the filter on for the image.
        this.tintColor = color;
        bitmapPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        isTint = true;
        invalidate();
    }

    /**
     * 设置图片染色颜色
     *
     * @param color 颜色
     */
    public void setTintColor(Color color) {
        // Color objects exist only from API 26 (O); on earlier versions this does nothing. A null
        // Color turns tinting off without a redraw.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (color == null) isTint = false;
            else setTintColor(color.toArgb());
        }
    }

    /**
     * 设置图片染色颜色
     *
     * @param color 颜色
     */
    public void setTintColor(String color) {
        // A string that cannot be parsed turns tinting off after the error is logged.
        try {
            setTintColor(Color.parseColor(color));
        } catch (Exception e) {
            Log.e(TAG, "setTintColor::" + e.getMessage());
            isTint = false;
        }
    }

    public int getTintColor() {
        return tintColor;
    }

    /**
     * 根据Bitmap设置图片
     *
     * @param bitmap Bitmap
     */
    public void setImageBitmap(Bitmap bitmap) {
        // Passing null removes the image, so onDraw falls back to text only.
        this.image = bitmap;
        invalidate();
    }

    /**
     * 根据Drawable设置图片
     *
     * @param drawable Drawable
     */
    public void setImageDrawable(Drawable drawable) {
        // The drawable is turned into a bitmap once, so later changes to it do not show on this
        // button.
        setImageBitmap(DrawableToBitmap(drawable));
    }

    /**
     * 根据资源id设置图片
     *
     * @param id 资源id
     */
    public void setImageResource(int id) {
        // From API 21 (Lollipop) the overload with an explicit theme is used; here the theme is
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setImageDrawable(getResources().getDrawable(id, null));
        } else {
            setImageDrawable(getResources().getDrawable(id));
        }
    }

    /**
     * 根据Icon设置图片
     *
     * @param icon Icon
     */
    public void setImageIcon(Icon icon) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The Icon's drawable is turned into a bitmap like any other. Before API 23 (M) the
            // call does nothing.
            setImageDrawable(icon.loadDrawable(getContext()));
        }
    }

    /**
     * 根据Uri设置图片
     *
     * @param uri Uri
     */
    public void setImageURI(Uri uri) {
        // The bitmap is decoded at the content's full size. An IOException is logged and leaves
        // the current image in place.
        try {
            setImageBitmap(MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), uri));
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "setImageURI::" + e.getMessage());
        }
    }

    public Bitmap getImage() {
        return image;
    }

    /**
     * 设置图片大小
     *
     * @param imageSize 图片大小
     */
    public void setImageSize(int imageSize) {
        // This only changes the square the image is scaled into; the path is not affected.
        this.imageSize = imageSize;
        invalidate();
    }

    public int getImageSize() {
        return imageSize;
    }

    /**
     * 设置半圆位置
     *
     * @param mSemicircleStyle 半圆位置
     */
    public void setSemicircleStyle(int mSemicircleStyle) {
        // A path already built is rebuilt in the new shape; otherwise the next draw builds it.
        this.mSemicircleStyle = mSemicircleStyle;
        if (mPath != null) buildButtonPath();
        invalidate();
    }

    public int getSemicircleStyle() {
        return mSemicircleStyle;
    }

    /**
     * 设置是否描边
     *
     * @param mStroke 是否描边
     */
    public void setStroke(boolean mStroke) {
        // Turning the stroke off only skips drawing it; the path keeps the insets for the current
        // stroke width.
        this.mStroke = mStroke;
        invalidate();
    }

    public boolean isStroke() {
        return mStroke;
    }

    /**
     * 设置描边颜色
     *
     * @param mStrokeColor 描边颜色
     */
    public void setStrokeColor(int mStrokeColor) {
        // The stroke paint is updated in place, so the next draw uses the new colour.
        this.mStrokeColor = mStrokeColor;
        mStrokePaint.setColor(this.mStrokeColor);
        invalidate();
    }

    /**
     * 设置描边颜色
     *
     * @param mStrokeColor 描边颜色
     */
    public void setStrokeColor(String mStrokeColor) {
        // A string that cannot be parsed is logged and leaves the stroke colour unchanged.
        try {
            setStrokeColor(Color.parseColor(mStrokeColor));
        } catch (Exception e) {
            Log.e(TAG, "setStrokeColor::" + e.getMessage());
        }
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    /**
     * 设置描边宽度
     *
     * @param mStrokeWidth 描边宽度
     */
    public void setStrokeWidth(int mStrokeWidth) {
        // A path already built is rebuilt for the new width; otherwise the next draw builds it.
        this.mStrokeWidth = mStrokeWidth;
        mStrokePaint.setStrokeWidth(this.mStrokeWidth);
        if (mPath != null) buildButtonPath();
        invalidate();
    }

    public int getStrokeWidth() {
        return mStrokeWidth;
    }

    /**
     * 设置文字
     *
     * @param text 要显示的文字
     */
    public void setText(String text) {
        // Null or empty text hides the text on the next draw.
        this.mText = text;
        invalidate();
    }

    public String getText() {
        return mText;
    }

    /**
     * 设置文字颜色
     *
     * @param mTextColor 文字颜色
     */
    public void setTextColor(int mTextColor) {
        this.mTextColor = mTextColor;
        // The text paint takes the new colour directly.
        textPaint.setColor(this.mTextColor);
        invalidate();
    }

    /**
     * 设置文字颜色
     *
     * @param textColor 文字颜色
     */
    public void setTextColor(String textColor) {
        try {
            // A string that cannot be parsed is logged and leaves the text colour unchanged.
            setTextColor(Color.parseColor(textColor));
        } catch (Exception e) {
            Log.e(TAG, "setTextColor::" + e.getMessage());
        }
    }

    public int getTextColor() {
        return mTextColor;
    }

    /**
     * 设置文字大小
     *
     * @param mTextSize 文字大小
     */
    public void setTextSize(int mTextSize) {
        // The value is in pixels; the XML attribute is converted to pixels when read.
        this.mTextSize = mTextSize;
        textPaint.setTextSize(this.mTextSize);
        invalidate();
    }

    public int getTextSize() {
        return mTextSize;
    }

    /**
     * 设置字体
     *
     * @param mTypeface 字体
     */
    public void setTypeface(Typeface mTypeface) {
        // The paint takes the typeface directly; null falls back to the paint's default typeface.
        this.mTypeface = mTypeface;
        textPaint.setTypeface(this.mTypeface);
        invalidate();
    }

    public Typeface getTypeface() {
        return mTypeface;
    }

    /**
     * 设置字体样式
     *
     * @param style 字体样式
     */
    public void setTextStyle(int style) {
        // Values outside NORMAL (0) to BOLD_ITALIC (3) fall back to NORMAL, so a style of 5 gives
        // plain text. The style is applied to the current typeface family.
        if (style < Typeface.NORMAL || style > Typeface.BOLD_ITALIC) style = Typeface.NORMAL;
        setTypeface(Typeface.create(mTypeface, style));
    }

    /**
     * 设置点击监听
     *
     * @param onClickListener 点击监听
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // Only stored; onTouchEvent calls it directly, and View's own listener and clickable flag
        // are not changed.
        this.onClickListener = onClickListener;
    }

    /**
     * 设置长按监听
     *
     * @param onLongClickListener 长按监听
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        // Only stored; it is called from the long-press timer's posted runnable.
        this.onLongClickListener = onLongClickListener;
    }
}
