/*
 * A custom Android view that draws a hue ring with a draggable marker and a tappable center
 * circle, and turns touches into an angle in degrees (0 at the top, clockwise) and a current ARGB
 * color. onMeasure derives the ring center and radii from size and padding, and onDraw paints a
 * cached ring bitmap, places the marker from angle through setInitMarkToXY, then draws the center
 * disc, glow and optional image. onTouchEvent keeps press state in the isRingDown,
 * isMarkPointRangeDown and isButtonClick flags: a drag updates angle, a release folds that angle
 * into the hue of currentColor, and a tap in the center toggles checked, while a 300 ms Timer
 * handles long press. Angle changes reach OnRingColorPickerChangeListener only from onDraw, so
 * they arrive after an invalidate, and isFromUser tells touch-driven changes from setter calls.
 */
package com.ixreno.konshine.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.ixreno.konshine.R;
import com.ixreno.konshine.util.ColorUnit;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class RingColorPicker extends View {
    private static final int CENTER_CIRCLE_WIDTH = 5;
    private static final String TAG = "RingColorPicker";
    /**
     * Sweep gradient stops spaced evenly round the ring; interpCircleColor reads the same array to
     * color the marker. The first and last entries are equal so the gradient closes without a seam
     * at the top.
     */
    private final int[] mCircleColors = {0xFFFF0000, 0xFFFFFF00,
            0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};
    /**
     * 长按时间
     */
    private static final int LONGPRESSTIME = 300;
    /**
     * 圆环宽度
     */
    private int RingWidth = 20;
    /**
     * 圆环画笔
     */
    private Paint paintCircleRing;
    /**
     * 色相环渐变
     */
    private Shader shader;
    /**
     * 滑标绘制样式 默认标志在圆环内
     */
    private PickerStyle colorPickerStyle = PickerStyle.MARK_RING_INNER;
    /**
     * 滑标背景色
     */
    private int colorMarkFill = 0xAFFFFFFF;
    /**
     * 滑标描边绘制
     */
    private boolean markStroke = false;
    /**
     * 滑标边框颜色
     */
    private int colorMarkStroke = 0xFF000000;
    /**
     * 滑标位置（0度在顶部居中，角度向右增加，如90度在右侧居中）
     */
    private float angle = 0;
    /**
     * 自动颜色
     */
    private boolean markAutoColor = true;
    /**
     * 径向背景Alpha（值为0~255）
     */
    private int spreadAlpha = 128;
    /**
     * 滑标边框宽度
     */
    private int markStrokeWidth = 1;
    /**
     * 滑标位置X
     */
    private float markPointX;
    /**
     * 滑标位置Y
     */
    private float markPointY;
    /**
     * 滑标绘制画笔
     */
    private Paint paintSelecter;
    /**
     * 滑标边框绘制画笔
     */
    private Paint paintSelecterStroke;
    /**
     * 中间按钮画笔
     */
    private Paint centerPaint;
    /**
     * 在中间绘制位图
     */
    private Bitmap centerBitmap = null;
    /**
     * 中间按钮画笔Bitmap
     */
    private Paint centerBitmapPaint;
    /**
     * 中间按钮使能，ture 启用按钮事件
     */
    private boolean enableCenterButton = true;
    /**
     * Bitmap 着色
     */
    private int tintColor = 0xFF000000;
    /**
     * Bitmap 着色状态
     */
    private boolean isTint = false;
    /**
     * 位图绘制的Alpha值
     */
    private int centerImageAlpha = 255;
    /**
     * 按钮选中状态
     * true 时中间绘制当前色
     */
    private boolean checked = false;
    /**
     * 外圆半径
     */
    private float outerRadius;
    /**
     * 内圆半径
     */
    private float innerRadius;
    /**
     * 圆环中心
     */
    private float circleX, circleY;
    /**
     * 控件宽高
     */
    private int width, height;
    /**
     * 颜色渐变数组
     */
    private int[] tintArrayColor;
    /**
     * 中间圆半径
     */
    private float centerRadius;
    /**
     * 当前色
     */
    private int currentColor;
    /**
     * 触摸状态管理
     */
    private boolean isRingDown = false, isMarkPointRangeDown = false, isFromUser = false;
    /**
     * 回调监听
     */
    private OnRingColorPickerChangeListener onRingColorPickerChangeListener;
    private OnCheckedChangeListener onCheckedChangeListener;
    /**
     * Both View listeners are kept here instead of in View, so they are called only from the
     * center-button logic in onTouchEvent and never by the standard View click handling.
     */
    private View.OnClickListener onClickListener;
    private View.OnLongClickListener onLongClickListener;

    /**
     * 上次回调的角度
     */
    private float oldAngle = 0;

    /**
     * 圆环模式
     */
    public static enum PickerStyle {
        // 滑标在圆环内
        MARK_RING_INNER(0),
        // 滑标在圆外边缘中部
        MARK_RING_OUTER(1),
        // 滑标在圆环内，按下时扩散显示
        MARK_RING_DOWN_OUTER(2);
        /**
         * Numeric code matching the rcpStyle attribute value read in the constructor (0, 1 or 2).
         */
        private int style;

        PickerStyle(int style) {
            this.style = style;
        }

        public int getStyle() {
            return this.style;
        }
    }

    public void setOnRingColorPickerChangeListener(OnRingColorPickerChangeListener onRingColorPickerChangeListener) {
        this.onRingColorPickerChangeListener = onRingColorPickerChangeListener;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    /**
     * Overridden so the listener fires only for taps inside the center circle, not for taps
     * anywhere on the view.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Geometry below depends on the measured size, so it is rebuilt on every measure pass;
        // setColorPickerStyle repeats the same steps when the style changes later.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = this.getMeasuredWidth();
        height = this.getMeasuredHeight();
        int startX, endX, startY, endY;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Start/end padding is preferred so layouts that set it are honoured; a zero start
            // value falls back to left padding. The extra 4 px keeps the antialiased edge off the
            // view border.
            startX = (getPaddingStart() == 0 ? getPaddingLeft() : getPaddingStart()) + 4;
            endX   = (getPaddingEnd() == 0 ? getPaddingRight() : getPaddingEnd()) + 4;
        } else {
            startX = getPaddingLeft() + 4;
            endX   = getPaddingRight() + 4;
        }
        startY = getPaddingTop() + 4;
        endY = getPaddingBottom() + 4;
        // The outer styles draw a marker of radius RingWidth centered on the ring's middle, so it
        // overhangs the ring by RingWidth/2; insetting each side by that amount keeps it inside
        // the view. With RingWidth 20, each inset grows by 10.
        if (colorPickerStyle == PickerStyle.MARK_RING_OUTER || colorPickerStyle == PickerStyle.MARK_RING_DOWN_OUTER) {
            startX = startX + RingWidth / 2;
            endX   = endX + RingWidth / 2;
            startY = startY + RingWidth / 2;
            endY   = endY + RingWidth / 2;
        }
        // The diameter is the smaller of the two free extents so the ring fits both ways. Example:
        // 200x300 view, no padding, inner style: insets are 4, free space 192x292, so w = 192,
        // center (100, 150), outerRadius 96.
        int w = ((width - startX - endX) > (height - startY - endY)) ? (height - startY - endY) : (width - startX - endX);
        // Integer division happens before the float conversion, so the center lands on whole
        // pixels.
        circleX = (width - startX - endX) / 2 + startX;
        circleY = (height - startY - endY) / 2 + startY;
        outerRadius = w / 2;
        innerRadius = outerRadius - RingWidth;
        // The sweep gradient is anchored to the ring center, so it must be recreated whenever the
        // center moves.
        shader = new SweepGradient(circleX, circleY, mCircleColors, null);
        paintCircleRing.setShader(shader);
        // Drops the cached ring so onDraw rebuilds it at the new size and center.
        bitmapColorRing = null;
    }

    /**
     * 底层圆环
     */
    private Bitmap bitmapColorRing = null;

    /**
     * 自定义控件重写onDraw方法来绘制内容。
     * 每一次invalidate()调用后都会通过onDraw(Canvas) 重新绘制。
     *
     * @param canvas 画布
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring bitmap is built lazily on the first draw after a measure or style change and
        // reused until then, so redraws during drags only paint the marker and center.
        if (bitmapColorRing == null) bitmapColorRing = getColorRing();
        if (bitmapColorRing != null) canvas.drawBitmap(bitmapColorRing, 0, 0, null);
        // 重置标志位置
        setInitMarkToXY(angle);
        // 内部绘制
        float markPointR = ((colorPickerStyle == PickerStyle.MARK_RING_INNER) ||
                (colorPickerStyle == PickerStyle.MARK_RING_DOWN_OUTER)) ?
                RingWidth / 2 : RingWidth;
        // Auto color makes the marker fill match the ring color under it; this overwrites the fill
        // color on the paint.
        if (markAutoColor) {
            paintSelecter.setColor(interpCircleColor(mCircleColors, angle));
        }
        // While pressed in the spread style, a translucent disc of radius RingWidth, twice the
        // normal marker radius, replaces the marker; ColorUnit.toColor is given alpha 80 with
        // either the ring color or the fill color.
        if (colorPickerStyle == PickerStyle.MARK_RING_DOWN_OUTER && isMarkPointRangeDown) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            int alpha = 80;
            int spreadColor = markAutoColor ? interpCircleColor(mCircleColors, angle) : colorMarkFill;
            paint.setColor(ColorUnit.toColor(spreadColor, alpha));
            canvas.drawCircle(markPointX, markPointY, RingWidth, paint);
        } else {
            canvas.drawCircle(markPointX, markPointY, markPointR, paintSelecter);
        }
        // 描边绘制
        if (markStroke || colorPickerStyle != PickerStyle.MARK_RING_OUTER) {
            // Shrinking the radius by half the stroke width keeps the stroke inside the marker
            // edge. The outline is skipped only for the outer style when markStroke is off.
            canvas.drawCircle(markPointX, markPointY, markPointR - markStrokeWidth / 2, paintSelecterStroke);
        }
        /*内部环绘制
         *———————————————————————————————————————————————————————————————————*/
        centerRadius = innerRadius / 2;
        // When checked, a radial glow whose reach grows with the brightness of currentColor is
        // drawn under a solid disc. Example: innerRadius 76, RingWidth 20, centerRadius 38: value
        // 1 gives 38 + (38 + 10) = 86, reaching mid-ring; value 0 gives 38, hidden behind the
        // disc.
        if (checked) {
            centerPaint.setStyle(Paint.Style.FILL);
            float[] hsv = new float[3];
            ColorUnit.colorToHSV(currentColor, hsv);
            float centerRadiusIn = centerRadius + (innerRadius - centerRadius + RingWidth / 2) * hsv[2];
            centerPaint.setShader(new RadialGradient(circleX, circleY, centerRadiusIn,
                    new int[]{currentColor, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
            canvas.drawCircle(circleX, circleY, centerRadiusIn, centerPaint);
            // Clearing the shader is needed because the same paint draws the solid disc and the
            // outline next.
            centerPaint.setShader(null);
            centerPaint.setColor(currentColor);
            canvas.drawCircle(circleX, circleY, centerRadius, centerPaint);
        }
        // 中间圆边框绘制
        centerPaint.setStyle(Paint.Style.STROKE);
        // The outline is always drawn, checked or not, in white with a 3 px stroke.
        centerPaint.setColor(0xFFFFFFFF);
        centerPaint.setStrokeWidth(3);
        canvas.drawCircle(circleX, circleY, centerRadius, centerPaint);
        if (centerBitmap != null) {
            // r is half the center radius, so the image fills a square of side centerRadius inside
            // the center circle; with centerRadius 38 it is a 38x38 box.
            int r = (int) (centerRadius / 2);
            // Two or more gradient colors take priority over the single tint color; the image is
            // recolored by getGradientBitmap and the result is stored back into centerBitmap.
            if (tintArrayColor != null && tintArrayColor.length > 1) {
                centerBitmap = getGradientBitmap(centerBitmap, tintArrayColor);
                canvas.drawBitmap(centerBitmap, null, new Rect((int) (circleX - r), (int) (circleY - r), (int) (circleX + r), (int) (circleY + r)), null);
            } else {
                // The tint paint, which also carries centerImageAlpha, is used only on this path
                // and only when isTint is set.
                canvas.drawBitmap(centerBitmap, null, new Rect((int) (circleX - r), (int) (circleY - r), (int) (circleX + r), (int) (circleY + r)), isTint ? centerBitmapPaint : null);
            }
        }
    }

    public RingColorPicker(Context context) {
        this(context, null);
    }

    public RingColorPicker(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the XML attributes into fields, then init() builds the paints from those values, so
     * attributes must be read before init() runs.
     */
    public RingColorPicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 获取控件属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RingColorPicker);

        angle = a.getFloat(R.styleable.RingColorPicker_rcpAngle, angle);
        colorMarkFill = a.getColor(R.styleable.RingColorPicker_rcpMarkBackground, colorMarkFill);
        colorMarkStroke = a.getColor(R.styleable.RingColorPicker_rcpMarkStrokeColor, colorMarkStroke);
        markStroke = a.getBoolean(R.styleable.RingColorPicker_rcpMarkStroke, markStroke);
        // The default width is given in dp and converted to pixels; all later geometry works in
        // pixels.
        RingWidth = a.getDimensionPixelOffset(R.styleable.RingColorPicker_rcpRingWidth, dp2px(context, RingWidth));
        markAutoColor = a.getBoolean(R.styleable.RingColorPicker_rcpMarkAutoColor, markAutoColor);
        spreadAlpha = a.getInt(R.styleable.RingColorPicker_rcpSpreadAlpha, spreadAlpha);
        markStrokeWidth = a.getDimensionPixelOffset(R.styleable.RingColorPicker_rcpMarkStrokeWidth, dp2px(context, markStrokeWidth));
        // Logo属性
        int resourceId = a.getResourceId(R.styleable.RingColorPicker_rcpCenterImage, 0);
        // A vector drawable is rasterized first; if that yields nothing the resource is decoded as
        // a plain bitmap.
        if (resourceId != 0) {
            centerBitmap = VectorDrawableToBitmap(resourceId);
            if (centerBitmap == null) centerBitmap = BitmapFactory.decodeResource(getResources(), resourceId);
        }
        centerImageAlpha = a.getInt(R.styleable.RingColorPicker_rcpCenterImageAlpha, centerImageAlpha);
        // Tint is turned on only when the attribute refers to a resource, since getResourceId
        // returns the default 0 otherwise; a literal color value leaves tint off.
        isTint = a.getResourceId(R.styleable.RingColorPicker_rcpTintColor, 0) != 0;
        if (isTint) tintColor = a.getColor(R.styleable.RingColorPicker_rcpTintColor, tintColor);
        checked = a.getBoolean(R.styleable.RingColorPicker_rcpChecked, checked);
        // 指示器初始角度 初始颜色 从0点方向顺时针开始
        String markColor = a.getString(R.styleable.RingColorPicker_rcpMarkColor);
        // A start color sets the angle to its hue; without one, the color is the hue at the start
        // angle with full saturation and value. Color.parseColor throws on a string it cannot
        // parse.
        if (markColor != null) {
            float[] hsv = new float[3];
            currentColor = Color.parseColor(markColor);
            ColorUnit.colorToHSV(currentColor, hsv);
            angle = hsv[0];
            if (angle > 360) angle = angle - 360;
        } else {
            currentColor = ColorUnit.HSVToColor(0xFF, angle < 0 ? angle + 360 : angle, 1, 1);
        }
        // Style
        int type = a.getInteger(R.styleable.RingColorPicker_rcpStyle, 0);
        // Values other than 0, 1 or 2 leave the default inner style.
        if (type == 0) colorPickerStyle = PickerStyle.MARK_RING_INNER;
        else if (type == 1) colorPickerStyle = PickerStyle.MARK_RING_OUTER;
        else if (type == 2) colorPickerStyle = PickerStyle.MARK_RING_DOWN_OUTER;
        // center button click
        enableCenterButton = a.getBoolean(R.styleable.RingColorPicker_rcpEnableCenterButton, enableCenterButton);
        init();
        a.recycle();
    }

    /**
     * 构造方法结束后执行初始化方法
     */
    private void init() {
        // All paints are created once here and reused by every draw; setters change their colors
        // and widths in place.
        paintCircleRing = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintCircleRing.setAntiAlias(true);
        paintCircleRing.setStyle(Paint.Style.FILL);
        paintSelecter = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintSelecter.setColor(colorMarkFill);
        paintSelecter.setAntiAlias(true);
        paintSelecter.setStrokeWidth(10);
        paintSelecterStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintSelecterStroke.setColor(colorMarkStroke);
        paintSelecterStroke.setStyle(Paint.Style.STROKE);
        paintSelecterStroke.setStrokeWidth(markStrokeWidth);
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setAntiAlias(true);
        centerPaint.setStrokeWidth(CENTER_CIRCLE_WIDTH);
        centerBitmapPaint = new Paint();
        centerBitmapPaint.setStyle(Paint.Style.STROKE);
        centerBitmapPaint.setAlpha(centerImageAlpha);
        // SRC_IN with a solid color keeps the image's alpha and replaces every pixel's color with
        // tintColor, giving a one-color silhouette.
        centerBitmapPaint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
    }

    private Bitmap getColorRing() {
        // The bitmap covers the whole view so it can be drawn at 0,0 without offsets.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas newCanvas = new Canvas(bitmap);
        Path path = new Path();
        RectF outerRect = new RectF(circleX - outerRadius, circleY - outerRadius, circleX + outerRadius, circleY + outerRadius);
        RectF innerRect = new RectF(circleX - innerRadius, circleY - innerRadius, circleX + innerRadius, circleY + innerRadius);
        // The outer circle is traced clockwise and the inner one counter-clockwise (sweep -360),
        // so the default winding fill leaves the inner disc empty and only the band is painted.
        path.addArc(outerRect, 0, 360);
        path.arcTo(innerRect, 359, -360);
        path.close();
        // SweepGradient starts at 3 o'clock. Rotating by -90 puts the first color (red) at the
        // top, matching angle 0 and interpCircleColor. The pivot is the ring center
        // circleX/circleY, so uneven padding does not move the ring.
        newCanvas.rotate(-90, circleX, circleY);
        newCanvas.drawPath(path, paintCircleRing);
        return bitmap;
    }

    private static int dp2px(Context context, float dp) {
        // Converts dp to pixels with the display density; the cast truncates, so 1.5 px becomes 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /*
     * 设置标志位的位置
     *  @param angle 角度
     */
    private void setInitMarkToXY(float angle) {
        // Places the marker in the middle of the band with 0 degrees at the top, moving clockwise.
        // Example: outerRadius 96, RingWidth 20, angle 90 gives (circleX + 86, circleY); angle 180
        // gives (circleX, circleY + 86).
        markPointX = (float) (circleX + (outerRadius - RingWidth / 2) * Math.sin(angle * Math.PI / 180));
        markPointY = (float) (circleY - (outerRadius - RingWidth / 2) * Math.cos(angle * Math.PI / 180));
        // 角度改变回调
        if (onRingColorPickerChangeListener != null && oldAngle != angle) {
            onRingColorPickerChangeListener.onChangeListener(this, angle, isFromUser);
            oldAngle = angle;
        }
        isFromUser = false;
    }

    private boolean isMarkPointRange(float x, float y) {
        float distance = (float) Math.sqrt(Math.pow((x - markPointX), 2) + Math.pow((y - markPointY), 2));
        // The hit radius matches the drawn marker radius: RingWidth/2 for the styles with the
        // marker inside the ring, RingWidth for the outer style.
        return colorPickerStyle == PickerStyle.MARK_RING_INNER || colorPickerStyle == PickerStyle.MARK_RING_DOWN_OUTER ?
                distance <= RingWidth / 2 : distance <= RingWidth;
    }

    private boolean isCenterButton(float x, float y) {
        // innerRadius/2 is the same radius onDraw uses for the center circle, so the tappable area
        // matches the drawn circle.
        return (float) Math.sqrt(Math.pow((x - circleX), 2) + Math.pow((y - circleY), 2)) <= (innerRadius / 2);
    }

    private boolean isPointRange(float x, float y) {
        float distance = (float) Math.sqrt(Math.pow((x - circleX), 2) + Math.pow((y - circleY), 2));
        // Both bounds are inclusive, so a touch exactly on the ring's edge counts as on the ring.
        return distance >= innerRadius && distance <= outerRadius;
    }

    private void setAngle(float x, float y) {
        // These place the marker on the outer edge, but the next draw replaces them through
        // setInitMarkToXY, which puts it mid-ring.
        markPointX = (float) (circleX + outerRadius * Math.cos(Math.atan2(x - circleX, circleY - y) - Math.PI / 2));
        markPointY = (float) (circleY + outerRadius * Math.sin(Math.atan2(x - circleX, circleY - y) - Math.PI / 2));
        // atan2 of (dx, -dy) measures from the top, clockwise in screen coordinates. Example: a
        // touch 50 px right of center gives atan2(50, 0) = 90 degrees; 50 px left gives -90, then
        // +360 and %360 give 270.
        angle = (float) (Math.toDegrees(Math.atan2(x - circleX, circleY - y)) + 360) % 360;
        if (angle < 0) angle = (float) (angle + 2 * Math.PI);
        // The angle is kept to whole degrees, so tiny finger moves do not trigger new change
        // callbacks.
        angle = Math.round(angle);
        invalidate();
    }

    /**
     * 在圆环或滑标上按下时禁止父控件拦截触摸事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        if (isPointRange(x, y) || isMarkPointRange(x, y)) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    private float lastX, lastY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates are view-local, the same frame as circleX and circleY.
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press in the band starts tracking; away from the marker it jumps the marker to
                // the finger, while on the marker it only grabs it for dragging.
                if (isPointRange(x, y)) {
                    // 监听
                    if (onRingColorPickerChangeListener != null)
                        onRingColorPickerChangeListener.onStartTrackingTouch(this);
                    isRingDown = true;
                    if (!isMarkPointRange(x, y)) {
                        isFromUser = true;
                        // The spread style shows its pressed disc at once, even when the marker
                        // jumped rather than being grabbed.
                        if (colorPickerStyle == PickerStyle.MARK_RING_DOWN_OUTER) isMarkPointRangeDown = true;
                        setAngle(x, y);
                    } else {
                        isMarkPointRangeDown = true;
                        if (colorPickerStyle == PickerStyle.MARK_RING_DOWN_OUTER) invalidate();
                    }
                } else {
                    // With the outer style the marker overhangs the ring, so it can be grabbed
                    // from outside the band; onStartTrackingTouch is not sent for such a press.
                    isRingDown = false;
                    if (isMarkPointRange(x, y)) {
                        isMarkPointRangeDown = true;
                        if (colorPickerStyle == PickerStyle.MARK_RING_DOWN_OUTER) invalidate();
                    }
                }
                // Long press: the task runs once after 300 ms unless the finger moves or lifts
                // first. It runs on the Timer's own thread, so the listener is posted to the UI
                // thread, where a press already ended by a move or release is skipped. The 24-hour
                // period means it effectively never repeats before it is cancelled.
                if (isCenterButton(x, y) && enableCenterButton) {
                    timer = new Timer();
                    timerTaskLongDown = new TimerTask() {
                        @Override
                        public void run() {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isButtonClick) return;
                                    isButtonClick = false;
                                    // A true return marks the long press as consumed, which
                                    // suppresses the toggle and click on release.
                                    if (onLongClickListener != null)
                                        isLongClick = onLongClickListener.onLongClick(RingColorPicker.this);
                                }
                            });
                        }
                    };
                    isButtonClick = true;
                    // lastX/lastY anchor the movement check in ACTION_MOVE.
                    timer.schedule(timerTaskLongDown, LONGPRESSTIME, DateUtils.DAY_IN_MILLIS);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isRingDown) {
                    // Dragging follows the finger only once the marker is grabbed; a press in the
                    // band away from it takes over dragging once the finger reaches the marker.
                    if (isMarkPointRangeDown) {
                        isFromUser = true;
                        setAngle(x, y);
                    } else {
                        if (isMarkPointRange(x, y)) {
                            isMarkPointRangeDown = true;
                            // 扩散模式下重绘
                            if (colorPickerStyle == PickerStyle.MARK_RING_DOWN_OUTER) invalidate();
                        }
                    }
                } else {
                    // A marker grabbed outside the band keeps following the finger wherever it
                    // moves.
                    if (isMarkPointRangeDown) {
                        isFromUser = true;
                        setAngle(x, y);
                    }
                }
                if (isButtonClick) {
                    // Moving more than 20 px along either axis from the press point cancels the
                    // pending long press; the release can still toggle if it lands in the center.
                    if (Math.abs(lastX - x) > 20 || Math.abs(lastY - y) > 20) {
                        isButtonClick = false;
                        if (timerTaskLongDown != null) timerTaskLongDown.cancel();
                        if (timer != null) timer.cancel();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isRingDown || isMarkPointRangeDown) {
                    float[] hsv = new float[3];
                    ColorUnit.colorToHSV(currentColor, hsv);
                    // Only the hue changes: saturation and value of the previous color are kept.
                    // Example: a color with saturation 0.5, value 1 and angle 120 becomes hue 120,
                    // saturation 0.5, value 1.
                    currentColor = ColorUnit.HSVToColor(0xFF, angle < 0 ? angle + 360 : angle, hsv[1], hsv[2]);
                    if (onRingColorPickerChangeListener != null)
                        onRingColorPickerChangeListener.onStopTrackingTouch(this);
                }
                // The toggle depends on where the finger lifts, not where it went down, and is
                // skipped when a long press was consumed or the button is disabled.
                if (isCenterButton(x, y)) {
                    if (!isLongClick && enableCenterButton) {
                        // The toggle goes through the private overload so the checked listener
                        // learns it came from a tap.
                        setChecked(!checked, true);
                        if (onClickListener != null)
                            onClickListener.onClick(this);
                    }
                }
                invalidate();
                // The timer is cancelled on every release so its thread does not outlive the
                // gesture; all press flags reset for the next gesture.
                if (timerTaskLongDown != null) timerTaskLongDown.cancel();
                if (timer != null) timer.cancel();
                isRingDown = false;
                isMarkPointRangeDown = false;
                isButtonClick = false;
                isLongClick = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.e("onTouchEvent", "取消操作");
                // A cancelled gesture ends the press as a release does, without a click.
                if (timerTaskLongDown != null) timerTaskLongDown.cancel();
                if (timer != null) timer.cancel();
                isRingDown = isMarkPointRangeDown = isButtonClick = isLongClick = false;
                invalidate();
                break;
        }
        // Every event is consumed so the view keeps receiving the rest of the gesture, whether or
        // not the press hit the ring.
        return true;
    }

    /**
     * A new Timer is created for each center press and cancelled on move, release or cancel.
     */
    private Timer timer;
    private TimerTask timerTaskLongDown;
    /**
     * True while a center press may still become a long press; the posted runnable checks it
     * before firing.
     */
    private boolean isButtonClick = false;
    private boolean isLongClick    = false;

    /**
     * Only moves the marker; currentColor keeps its value until a touch release or a
     * setCurrentColor call.
     */
    public void setAngle(float angle) {
        this.angle = angle;
        isFromUser = false;
        invalidate();
    }

    public float getAngle() {
        return angle;
    }

    public void setRingWidth(int ringWidth) {
        // The argument is in dp and stored in pixels, so getRingWidth returns pixels. Radii built
        // from it are recomputed in onMeasure and setColorPickerStyle, not here.
        RingWidth = dp2px(getContext(), ringWidth);
        invalidate();
    }

    public int getRingWidth() {
        return RingWidth;
    }

    public void setMarkBackground(int colorMarkFill) {
        this.colorMarkFill = colorMarkFill;
        // The paint color is set too, since onDraw only reads the paint; with auto color on it is
        // overwritten on the next draw.
        paintSelecter.setColor(this.colorMarkFill);
        invalidate();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void setMarkBackground(Color color) {
        // The runtime check repeats the API annotation so the Color overload does nothing on older
        // devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setMarkBackground(color.toArgb());
        }
    }

    public void setMarkBackground(String color) {
        try {
            // A string Color.parseColor rejects is logged and the current color kept.
            setMarkBackground(Color.parseColor(color));
        } catch (Exception e) {
            Log.e("setMarkBackground", e.getMessage());
        }
    }

    public int getMarkBackground() {
        return colorMarkFill;
    }

    public void setMarkStrokeColor(int colorMarkStroke) {
        this.colorMarkStroke = colorMarkStroke;
        paintSelecterStroke.setColor(this.colorMarkStroke);
        invalidate();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void setMarkStrokeColor(Color color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setMarkStrokeColor(color.toArgb());
        }
    }

    public void setMarkStrokeColor(String color) {
        try {
            setMarkStrokeColor(Color.parseColor(color));
        } catch (Exception e) {
            Log.e("setMarkStrokeColor", e.getMessage());
        }
    }

    public int getMarkStrokeColor() {
        return colorMarkStroke;
    }

    public void setMarkStroke(boolean markStroke) {
        this.markStroke = markStroke;
        invalidate();
    }

    public boolean isMarkStroke() {
        return markStroke;
    }

    /**
     * 滑标绘制
     *
     * @param colorPickerStyle 样式 PickerStyle.MARK_RING_INNER
     */
    public void setColorPickerStyle(PickerStyle colorPickerStyle) {
        // Recomputes the same geometry as onMeasure from the last measured size, because switching
        // between inner and outer styles changes the inset and thus the radii.
        this.colorPickerStyle = colorPickerStyle;
        /*
         *初始化参数
         * ----------------------------------------
         */
        int startX, endX, startY, endY;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            startX = (getPaddingStart() == 0 ? getPaddingLeft() : getPaddingStart()) + 4;
            endX   = (getPaddingEnd() == 0 ? getPaddingRight() : getPaddingEnd()) + 4;
        } else {
            startX = getPaddingLeft() + 4;
            endX   = getPaddingRight() + 4;
        }
        startY = getPaddingTop() + 4;
        endY = getPaddingBottom() + 4;
        if (colorPickerStyle == PickerStyle.MARK_RING_OUTER || colorPickerStyle == PickerStyle.MARK_RING_DOWN_OUTER) {
            startX = startX + RingWidth / 2;
            endX   = endX + RingWidth / 2;
            startY = startY + RingWidth / 2;
            endY   = endY + RingWidth / 2;
        }
        int w = ((width - startX - endX) > (height - startY - endY)) ? (height - startY - endY) : (width - startX - endX);
        circleX = (width - startX - endX) / 2 + startX;
        circleY = (height - startY - endY) / 2 + startY;
        outerRadius = w / 2;
        innerRadius = outerRadius - RingWidth;
        shader = new SweepGradient(circleX, circleY, mCircleColors, null);
        paintCircleRing.setShader(shader);
        bitmapColorRing = null;
        // ----------------------------------------
        invalidate();
    }

    public PickerStyle getColorPickerStyle() {
        return colorPickerStyle;
    }

    public void setMarkAutoColor(boolean autoColor) {
        this.markAutoColor = autoColor;
        invalidate();
    }

    public boolean isMarkAutoColor() {
        return markAutoColor;
    }

    public void setSpreadAlpha(int spreadAlpha) {
        // Values are clamped to 0..255; 300 becomes 255 and -5 becomes 0.
        if (spreadAlpha < 0) {
            spreadAlpha = 0;
        } else if (spreadAlpha > 0xff) {
            spreadAlpha = 0xff;
        }
        this.spreadAlpha = spreadAlpha;
        invalidate();
    }

    public void setSpreadAlpha(float spreadAlpha) {
        if (spreadAlpha < 0) {
            spreadAlpha = 0;
        } else if (spreadAlpha > 1) {
            spreadAlpha = 1;
        }
        // The fraction is clamped to 0..1 and scaled; 0.5 gives 127 because the cast truncates
        // 127.5.
        setSpreadAlpha((int) (spreadAlpha * 0xff));
    }

    public int getSpreadAlpha() {
        return spreadAlpha;
    }

    public void setMarkStrokeWidth(int markStrokeWidth) {
        // Takes dp and stores pixels, like setRingWidth, and pushes the width to the stroke paint.
        this.markStrokeWidth = dp2px(getContext(), markStrokeWidth);
        paintSelecterStroke.setStrokeWidth(this.markStrokeWidth);
        invalidate();
    }

    public int getMarkStrokeWidth() {
        return markStrokeWidth;
    }

    public void setCenterImageBitmap(Bitmap bitmap) {
        centerBitmap = bitmap;
        invalidate();
    }

    public void setCenterImageDrawable(Drawable drawable) {
        setCenterImageBitmap(DrawableToBitmap(drawable));
    }

    public void setCenterImageResource(int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The Lollipop overload passes a null theme; older versions use the themeless call.
            setCenterImageDrawable(getResources().getDrawable(resId, null));
        } else {
            setCenterImageDrawable(getResources().getDrawable(resId));
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void setImageIcon(@Nullable Icon icon) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Requires the icon to load as a BitmapDrawable. Any other drawable type throws. A
            // null icon clears the image.
            setCenterImageBitmap(icon == null ? null : ((BitmapDrawable) icon.loadDrawable(getContext())).getBitmap());
        }
    }

    public void setCenterImageURI(Uri uri) {
        try {
            // On an IOException the error is logged and the previous image stays.
            setCenterImageBitmap(MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), uri));
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    public Bitmap getCenterImageBitmap() {
        return centerBitmap;
    }

    public void setCenterImageAlpha(int centerImageAlpha) {
        // This alpha applies only when the tint paint is used, that is when tint is on and no
        // gradient array is set.
        this.centerImageAlpha = centerImageAlpha;
        centerBitmapPaint.setAlpha(this.centerImageAlpha);
        invalidate();
    }

    public float getCenterImageAlpha() {
        return centerImageAlpha;
    }

    public void setChecked(boolean CheckedState) {
        // Reports clicked = false to the checked listener and redraws so the center disc appears
        // or disappears.
        setChecked(CheckedState, false);
        invalidate();
    }

    private void setChecked(boolean checked, boolean clicked) {
        // The listener fires on every call, even when the state does not change.
        this.checked = checked;
        if (onCheckedChangeListener != null)
            onCheckedChangeListener.onCheckedChanged(this, checked, clicked);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
        // Setting any color turns tint on; a new filter is built because the color is baked into
        // it.
        centerBitmapPaint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
        isTint = true;
        invalidate();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void setTintColor(Color color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A null color turns tint off but keeps the last tintColor.
            if (color != null) {
                setTintColor(color.toArgb());
            } else {
                isTint = false;
                invalidate();
            }
        }
    }

    public void setTintColor(String color) {
        try {
            setTintColor(Color.parseColor(color));
        } catch (Exception e) {
            Log.e("setTintColor", e.getMessage());
            // An unparseable string turns tint off rather than keeping the old tint.
            isTint = false;
            invalidate();
        }
    }

    public int getTintColor() {
        return tintColor;
    }

    public void setTintArrayColor(int[] arraysColor) {
        // Two or more colors make onDraw draw a gradient version of the image instead of the tint;
        // null or one color falls back to the tint path.
        this.tintArrayColor = arraysColor;
        invalidate();
    }

    public int[] getTintArrayColor() {
        return tintArrayColor;
    }

    /**
     * The angle is the hue of the color, as in the constructor, folded once into range.
     */
    public void setCurrentColor(int currentColor) {
        // The angle follows the new color's hue, so the marker moves to match; no stop-tracking
        // callback is sent.
        this.currentColor = currentColor;
        float[] hsv = new float[3];
        ColorUnit.colorToHSV(this.currentColor, hsv);
        angle = hsv[0];
        if (angle > 360) angle = angle - 360;
        isFromUser = false;
        invalidate();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void setCurrentColor(Color color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setCurrentColor(color.toArgb());
        }
    }

    public void setCurrentColor(String color) {
        try {
            setCurrentColor(Color.parseColor(color));
        } catch (Exception e) {
            Log.e("setCurrentColor", e.getMessage());
        }
    }

    /**
     * 设置当前颜色（HSV）
     *
     * @param hsv HSV值
     */
    public void setCurrentColor(float[] hsv) {
        setCurrentColor(ColorUnit.HSVToColor(hsv));
    }

    /**
     * 设置当前颜色（HSV）
     *
     * @param h H值
     * @param s S值
     * @param v V值
     */
    public void setCurrentColor(float h, float s, float v) {
        // Unlike the other color setters, the angle comes straight from h and onStopTrackingTouch
        // is fired after the redraw request.
        angle = h;
        if (angle > 360) angle = angle - 360;
        currentColor = ColorUnit.HSVToColor(h, s, v, false);
        isFromUser = false;
        invalidate();
        //回调颜色改变
        if (onRingColorPickerChangeListener != null)
            onRingColorPickerChangeListener.onStopTrackingTouch(this);
    }

    public int getCurrentColor() {
        return currentColor;
    }

    /**
     * 获取渐变位图
     *
     * @param drawableId 位图drawable
     * @param arrayColor int[] 渐变数组
     * @return 返回着色后的Bitmap
     */
    public Bitmap getGradientBitmap(int drawableId, int[] arrayColor) {
        // The decoded bitmap is copied as mutable ARGB_8888 because a Canvas can only draw into a
        // mutable bitmap.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableId).copy(Bitmap.Config.ARGB_8888, true);
        addGradient(bitmap, arrayColor);
        return bitmap;
    }

    /**
     * 获取渐变位图
     *
     * @param source 位图bitmap
     * @param arrayColor int[] 渐变数组
     * @return 返回着色后的Bitmap
     */
    public Bitmap getGradientBitmap(Bitmap source, int[] arrayColor) {
        // The source is copied, not changed, so the caller's bitmap stays as it was.
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        addGradient(bitmap, arrayColor);
        return bitmap;
    }

    /**
     * Affects only center taps and long presses; drawing of the checked state is unaffected.
     */
    public void setEnableCenterButton(boolean enableCenterButton) {
        this.enableCenterButton = enableCenterButton;
    }

    public boolean isEnableCenterButton() {
        return enableCenterButton;
    }

    /*
     * =================================
     * 计算RGB差值
     * =================================
     */
    private int ave(int s, int e, float p) {
        // Linear interpolation of one channel, rounded. Example: ave(255, 0, 0.5) = 255 +
        // round(-127.5) = 128.
        return s + java.lang.Math.round(p * (e - s));
    }

    /*
     * =================================
     * 颜色值插入算法
     * =================================
     */
    private int interpCircleColor(int colors[], float unit) {
        //根据渐变原理可知色环只需在色组之间按夹角换算比例进行渐变
        //夹角比例 = 夹角 * (色组数-1） / 360°
        if (unit < 0) {
            unit = unit + 360;
        }
        // p is the position along the stop list. Example with 7 stops: unit 90 gives p = 90 * 6 /
        // 360 = 1.5, so i = 1 and the result is halfway between stops 1 and 2.
        float p = unit * (colors.length - 1) / (360);
        int i = (int) p;
        Log.e("interpCircleColor", "颜色位置:" + i);
        // At unit 360, p is 6 and i would go past the last pair, so it is clamped to 5 with
        // fraction 1, giving the last stop.
        i = i > colors.length - 2 ? colors.length - 2 : i;
        p -= i;
        int c0 = colors[i];
        int c1 = colors[i + 1];
        int a = ave(Color.alpha(c0), Color.alpha(c1), p);
        int r = ave(Color.red(c0), Color.red(c1), p);
        int g = ave(Color.green(c0), Color.green(c1), p);
        int b = ave(Color.blue(c0), Color.blue(c1), p);
        return Color.argb(a, r, g, b);
    }

    /**
     * A BitmapDrawable returns its own bitmap; a failed cast is caught, leaving bd null, so other
     * drawables are rendered at their intrinsic size. Opaque drawables get RGB_565, others
     * ARGB_8888 to keep transparency. createBitmap throws if the intrinsic size is not positive.
     */
    private Bitmap DrawableToBitmap(Drawable drawable) {
        BitmapDrawable bd = null;
        try {
            bd = ((BitmapDrawable) drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bd != null) {
            return bd.getBitmap();
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap b = Bitmap.createBitmap(w, h, drawable.getOpacity() !=
                PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(c);
        return b;
    }

    private Bitmap VectorDrawableToBitmap(int VectorDrawableId) {
        Drawable vectorDrawable;
        // mutate() gives this drawable its own state so changes made while rasterizing do not
        // reach other users of the same resource.
        vectorDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), VectorDrawableId)).mutate();
        return DrawableToBitmap(vectorDrawable);
    }

    private Bitmap addGradient(Bitmap mutableBitmap, int[] colors) {
        // Null or empty arrays fall back to a fixed two-color pair; a single color is doubled
        // because LinearGradient needs at least two colors.
        if (colors == null || colors.length == 0) {
            colors = new int[2];
            colors[0] = Color.parseColor("#ff9900");
            colors[1] = Color.parseColor("#ff9900");
        }
        if (colors.length == 1) {
            colors = new int[]{colors[0], colors[0]};
        }
        //获取图片宽高
        int w = mutableBitmap.getWidth();
        int h = mutableBitmap.getHeight();
        Canvas canvas = new Canvas(mutableBitmap);
        Paint paint = new Paint();
        //从左上到右下的线性渐变
        paint.setShader(new LinearGradient(0, 0, w, h, colors, null, Shader.TileMode.CLAMP));
        // SRC_IN keeps the bitmap's alpha and replaces its colors with the gradient, so only the
        // drawn shape is recolored.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawRect(0, 0, w, h, paint);
        return mutableBitmap;
    }

    /**
     * onChangeListener comes from onDraw when the angle changed; onStartTrackingTouch comes on a
     * press inside the ring band; onStopTrackingTouch comes on release after a ring or marker
     * press and from setCurrentColor(h, s, v).
     */
    public interface OnRingColorPickerChangeListener {
        void onChangeListener(RingColorPicker ringColorPicker, float angle, boolean fromUser);

        void onStartTrackingTouch(RingColorPicker ringColorPicker);

        void onStopTrackingTouch(RingColorPicker ringColorPicker);
    }

    /**
     * clicked is true when a center tap caused the change and false for setChecked calls from
     * code.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(RingColorPicker ringColorPicker, boolean checked, boolean clicked);
    }
}
