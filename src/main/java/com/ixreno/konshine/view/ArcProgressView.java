/*
 * Draws a circular gauge. It shows a background arc with a gap at the bottom and a progress arc
 * over it, then a filled inner circle with an optional tinted bitmap and up to three centred text
 * lines. Progress styles 1 and 2 add a draggable thumb, and style 2 also adds a pointer. Each
 * measure pass runs init, which works out the centre, radii, arc width, automatic text sizes, the
 * paints and the progress sweep from the view size and padding. Progress and sweep angle convert
 * into each other by a linear map from min..max onto 0..maxSweepAngle. Thumb drags set the sweep
 * directly, while taps on the ring and the public value setters animate it, and listeners hear
 * progress, tracking, animation and springback events.
 */
package com.ixreno.konshine.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ixreno.konshine.R;
import com.ixreno.konshine.util.BasicsUtil;
import com.ixreno.konshine.util.ImageUtils;

/**
 * Angles follow the canvas convention: 0 degrees points right and angles grow clockwise. The arc
 * starts at (360 - maxSweepAngle) / 2 + 90, so with the default 270 it starts at 135, ends at 45,
 * and leaves its gap centred straight down.
 */
public class ArcProgressView extends View {

    //View宽度
    private int width;
    //View高度
    private int height;
    //中心X轴坐标
    private float centerX;
    //中心Y轴坐标
    private float centerY;

    //半径
    private float radius;
    //外层圆弧半径
    private float arcRadius;
    //外层圆弧宽度
    private int mArcWidth ;
    //外层圆弧总弧度
    private float maxSweepAngle = 270;
    //外层圆弧进度弧度
    private float progressSweepAngle;
    //表盘最大值
    private float max = 100;
    //表盘最小值
    private float min = 0;
    //当前进度
    private float progress = 0;
    //外层圆弧背景颜色
    private int arcBackgroundColor = 0x40000000;
    //外层圆弧进度颜色
    private int arcProgressColor = 0xFFFF4A40;
    //内圆背景色
    private int circleBackgroundColor = 0xFF000000;

    //第一行文字
    private String firstText;
    //第二行文字
    private String secondText;
    //第三行文字
    private String thirdText;
    //第一行文字大小
    private int firstTextSize = 14;
    //第二行文字大小
    private int secondTextSize = 18;
    //第三行文字大小
    private int thirdTextSize = 14;
    //第一行文字是否自适应大小
    private boolean firstTextAutoSize = true;
    //第二行文字是否自适应大小
    private boolean secondTextAutoSize = true;
    //第三行文字是否自适应大小
    private boolean thirdTextAutoSize = true;
    //第一行文字颜色
    private int firstTextColor = 0xFFCCCCCC;
    //第二行文字颜色
    private int secondTextColor = 0xFFFFFFFF;
    //第三行文字颜色
    private int thirdTextColor = 0xFFCCCCCC;

    //第一行文字字体格式
    private int firstTextTypefaceIndex = 0;
    /**
     * Only the typeface setters and getters use this field. init picks typefaces from
     * firstTextTypefaceIndex, so any measure pass replaces a typeface set through this field.
     */
    private Typeface firstTextTypeface = Typeface.DEFAULT;
    //第一行文字风格
    private int firstTextStyle = Typeface.NORMAL;

    //第二行文字字体格式
    private int secondTextTypefaceIndex = 0;
    /**
     * Same role as firstTextTypeface, for the second line.
     */
    private Typeface secondTextTypeface = Typeface.DEFAULT;
    //第二行文字风格
    private int secondTextStyle = Typeface.NORMAL;

    //第三行文字字体格式
    private int thirdTextTypefaceIndex = 0;
    /**
     * Same role as firstTextTypeface, for the third line.
     */
    private Typeface thirdTextTypeface = Typeface.DEFAULT;
    //第三行文字风格
    private int thirdTextStyle = Typeface.NORMAL;

    //指示器颜色
    private int indicatorColor = 0xFFFFFFFF;
    //小圆点颜色
    private int thumbColor = 0xFFFFFFFF;
    //进度类型
    private int progressStyle = 0;

    //内圆背景画笔
    private Paint circlePaint;
    //第一行文字画笔
    private Paint firstTextPaint;
    //第二行文字画笔
    private Paint secondTextPaint;
    //第三行文字画笔
    private Paint thirdTextPaint;
    //圆弧画笔
    private Paint arcPaint;
    //进度指示器画笔
    private Paint indicatorPaint;

    //是否可以拖动
    private boolean draggingEnabled = false;
    //是否拖动
    private boolean isDragging;

    /**
     * Passed to onProgressChanged as fromUser. The public value setters set it to true before
     * animating, and touch handling and animation arrival reset it to false.
     */
    private boolean isFromUser = false;
    //进度改变监听器
    private OnArcProgressChangeListener changeListener;
    //进度改变监听
    public interface OnArcProgressChangeListener {
        /**
         * Called on each drag move that stays on the arc and on each animation frame, after
         * progress has been recomputed from the sweep.
         */
        void onProgressChanged(ArcProgressView view, float progress, boolean fromUser);
        /**
         * Called on ACTION_DOWN. isDragging is true when the thumb was hit and false when a tap on
         * the ring starts an animation.
         */
        void onStartTrackingTouch(ArcProgressView view, boolean isDragging);
        /**
         * Called on every ACTION_UP while dragging is enabled, with the drag flag as it was before
         * being cleared.
         */
        void onStopTrackingTouch(ArcProgressView view, boolean isDragging);
        /**
         * Called from setAnimator just before each animation starts.
         */
        void onStartAnimator(ArcProgressView view);
        /**
         * Called from an update frame once the animated sweep has reached or passed its target.
         */
        void onStopAnimator(ArcProgressView view);
    }
    //动画持续时间，默认1000毫秒
    private long duration = 1000;

    //背景图片
    private Bitmap bitmap;
    //是否使用tint着色
    private boolean isTint = false;
    //tint颜色
    private int tintColor = 0xFF000000;
    //tint画笔
    private Paint bitmapPaint;


    public ArcProgressView(Context context) {
        this(context, null);
    }

    /**
     * Both shorter constructors end in the three-argument one, which reads every attribute.
     */
    public ArcProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * When true, a released drag animates back to springbackProgress, and taps on the ring do not
     * move the progress.
     */
    private boolean springback;
    /**
     * Progress value, in min..max units, that a released drag returns to. It is read from the
     * springbackProgress attribute and defaults to 0.
     */
    private float springbackProgress;
    /**
     * Set on release just before the springback animation starts. The first update frame reports
     * it to springbackListener and clears it.
     */
    private boolean startSpringback;
    private OnSpringbackListener springbackListener;

    /**
     * Copies attributes into the fields and keeps the field defaults where an attribute is absent.
     * No paints or geometry exist until the first onMeasure calls init.
     */
    public ArcProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ArcProgressView);

        maxSweepAngle = typedArray.getFloat(R.styleable.ArcProgressView_maxSweepAngle, maxSweepAngle);
        max = typedArray.getFloat(R.styleable.ArcProgressView_max, max);
        min = typedArray.getFloat(R.styleable.ArcProgressView_min, min);
        progress = typedArray.getFloat(R.styleable.ArcProgressView_progress, progress);
        arcBackgroundColor = typedArray.getColor(R.styleable.ArcProgressView_arcBackgroundColor, arcBackgroundColor);
        arcProgressColor = typedArray.getColor(R.styleable.ArcProgressView_progressColor, arcProgressColor);
        circleBackgroundColor = typedArray.getColor(R.styleable.ArcProgressView_circleBackgroundColor, circleBackgroundColor);

        firstText = typedArray.getString(R.styleable.ArcProgressView_firstText);
        secondText = typedArray.getString(R.styleable.ArcProgressView_secondText);
        thirdText = typedArray.getString(R.styleable.ArcProgressView_thirdText);

        // XML text sizes are pixel offsets. The defaults 14, 18 and 14 are treated as sp and
        // converted, and auto-size, which is on by default, overwrites them in init.
        firstTextSize = typedArray.getDimensionPixelOffset(R.styleable.ArcProgressView_firstTextSize, BasicsUtil.sp2px(context, firstTextSize));
        secondTextSize = typedArray.getDimensionPixelOffset(R.styleable.ArcProgressView_secondTextSize, BasicsUtil.sp2px(context, secondTextSize));
        thirdTextSize = typedArray.getDimensionPixelOffset(R.styleable.ArcProgressView_thirdTextSize, BasicsUtil.sp2px(context, thirdTextSize));
        firstTextAutoSize = typedArray.getBoolean(R.styleable.ArcProgressView_firstTextAutoSize, firstTextAutoSize);
        secondTextAutoSize = typedArray.getBoolean(R.styleable.ArcProgressView_secondTextAutoSize, secondTextAutoSize);
        thirdTextAutoSize = typedArray.getBoolean(R.styleable.ArcProgressView_thirdTextAutoSize, thirdTextAutoSize);
        firstTextColor = typedArray.getColor(R.styleable.ArcProgressView_firstTextColor, firstTextColor);
        secondTextColor = typedArray.getColor(R.styleable.ArcProgressView_secondTextColor, secondTextColor);
        thirdTextColor = typedArray.getColor(R.styleable.ArcProgressView_thirdTextColor, thirdTextColor);

        // Typeface indices map to families in initTypeface(int, int): 1 is sans serif, 2 serif, 3
        // monospace, and any other value the default family.
        firstTextTypefaceIndex = typedArray.getInteger(R.styleable.ArcProgressView_firstTextTypeface, firstTextTypefaceIndex);
        secondTextTypefaceIndex = typedArray.getInteger(R.styleable.ArcProgressView_secondTextTypeface, secondTextTypefaceIndex);
        thirdTextTypefaceIndex = typedArray.getInteger(R.styleable.ArcProgressView_thirdTextTypeface, thirdTextTypefaceIndex);
        firstTextStyle = typedArray.getInteger(R.styleable.ArcProgressView_firstTextStyle, firstTextStyle);
        secondTextStyle = typedArray.getInteger(R.styleable.ArcProgressView_secondTextStyle, secondTextStyle);
        thirdTextStyle = typedArray.getInteger(R.styleable.ArcProgressView_thirdTextStyle, thirdTextStyle);

        indicatorColor = typedArray.getColor(R.styleable.ArcProgressView_indicatorColor, indicatorColor);
        thumbColor = typedArray.getColor(R.styleable.ArcProgressView_arcThumbColor, thumbColor);

        // Style 0 draws arcs only, 1 adds the thumb, and 2 adds the thumb plus a pointer and an
        // outline on the inner circle. Styles 1 and 2 also get a thinner arc in init and enable
        // thumb dragging.
        progressStyle = typedArray.getInteger(R.styleable.ArcProgressView_progressStyle, progressStyle);

        draggingEnabled = typedArray.getBoolean(R.styleable.ArcProgressView_draggingEnabled, draggingEnabled);
        // The attribute is read as an int and widened back to long.
        duration = typedArray.getInteger(R.styleable.ArcProgressView_duration,(int) duration);

        springback = typedArray.getBoolean(R.styleable.ArcProgressView_springback,false);
        springbackProgress = typedArray.getFloat(R.styleable.ArcProgressView_springbackProgress,0);

        // A resource id of 0 means no image. Otherwise the id is first converted as a vector
        // drawable and, when that yields null, decoded as a bitmap resource.
        int resId = typedArray.getResourceId(R.styleable.ArcProgressView_srcVec,0);
        if (resId != 0) {
            bitmap = ImageUtils.VectorDrawableToBitmap(context,resId);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getResources(),resId);
            }
        }

        // Tinting is switched on only when tintColor resolves to a resource id; a literal
        // colour value leaves isTint false.
        isTint = typedArray.getResourceId(R.styleable.ArcProgressView_tintColor,0) != 0;
        if (isTint) {
            tintColor = typedArray.getColor(R.styleable.ArcProgressView_tintColor,tintColor);
        }
        // Every value needed later has been copied into fields, so the TypedArray can be released
        // here.
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasureSize(widthMeasureSpec);
        height = getMeasureSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // init runs here, after width and height are known. As a result every requestLayout
        // rebuilds the geometry, the paints and progressSweepAngle from the current fields.
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Bounding square of the arc's centre line. The stroke, of width mArcWidth, falls half
        // inside and half outside arcRadius.
        RectF rect = new RectF(centerX - arcRadius, centerY - arcRadius, centerX + arcRadius, centerY + arcRadius);

        // Example: maxSweepAngle 270 gives (360 - 270) / 2 + 90 = 135, the lower left. The
        // background arc then runs clockwise through the top to 45, the lower right.
        float startAngle = (360 - maxSweepAngle) / 2 + 90;
        // Angle of the progress end, wrapped back under 360. For example, start 135 plus sweep 135
        // gives 270, straight up.
        float progressEndAngle = getArcEndAngle(startAngle,progressSweepAngle);

        // The start and end points of the full arc are stored in fields on every draw, for
        // getStartAnglePoint and getEndAnglePoint.
        startAnglePoint.x = (float) (centerX + arcRadius * Math.cos(startAngle * Math.PI / 180));
        startAnglePoint.y = (float) (centerY + arcRadius * Math.sin(startAngle * Math.PI / 180));

        float maxEndAngle = getArcEndAngle(startAngle,maxSweepAngle);
        endAnglePoint.x = (float) (centerX + arcRadius * Math.cos(maxEndAngle * Math.PI / 180));
        endAnglePoint.y = (float) (centerY + arcRadius * Math.sin(maxEndAngle * Math.PI / 180));

        // One paint draws both arcs, so its colour is switched before each drawArc. The progress
        // arc is drawn second and lands on top of the background arc.
        arcPaint.setColor(arcBackgroundColor);
        canvas.drawArc(rect, startAngle, maxSweepAngle, false, arcPaint);

        if (progress >= min || progress <= max) {
            arcPaint.setColor(arcProgressColor);
            canvas.drawArc(rect, startAngle, progressSweepAngle, false, arcPaint);
        }

        // The inner circle is drawn after the arcs and before the bitmap and texts, which sit on
        // top of it.
        canvas.drawCircle(centerX, centerY, radius, circlePaint);

        if (bitmap != null) {

            // The bitmap is scaled into a square of side radius centred on the view, which is half
            // the inner circle's diameter.
            Rect bmpRect = new Rect(
                    (int) (centerX - radius/2),
                    (int) (centerY - radius/2),
                    (int) (centerX + radius/2),
                    (int) (centerY + radius/2)
            );

            // A null paint draws the bitmap unchanged. The tint paint, built in init only when
            // isTint is true, recolours it through an SRC_IN colour filter.
            Paint paint = null;
            if (isTint && bitmapPaint != null) {
                paint = bitmapPaint;
            }
            canvas.drawBitmap(bitmap,null,bmpRect,paint);
        }

        // The pointer is a closed path: a 10 degree arc on the inner circle centred on the
        // progress end angle, then a line out to a point at radius + stroke width + 2. Its tip
        // therefore reaches toward the progress arc.
        if (progressStyle == 2) {
            Path path = new Path();
            PointF p = getCirclePoint(new PointF(centerX,centerY), radius + arcPaint.getStrokeWidth() + 2, progressEndAngle);
            rect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            path.addArc(rect,progressEndAngle - 5,10);
            path.lineTo(p.x,p.y);
            path.close();

            // The same paint fills the pointer and then strokes the inner circle outline at width
            // mArcWidth/4, so its style is switched between the two draws.
            indicatorPaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(path,indicatorPaint);
            indicatorPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX, centerY, radius, indicatorPaint);
        }

        if (progressStyle == 1 || progressStyle == 2) {

            // The thumb is three discs at the progress end point on the arc's centre line, with
            // radii 1.7, 1.2 and 0.6 times mArcWidth. The outer two use arcProgressColor passed
            // through BasicsUtil.setTransparency with 51 and 153, and the inner one is white. The
            // 1.7 radius equals the hit radius in checkThumb.
            PointF pointF = getCirclePoint(new PointF(centerX, centerY), arcRadius, progressEndAngle);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setStyle(Paint.Style.FILL);

            p.setColor(BasicsUtil.setTransparency(arcProgressColor, 51));
            canvas.drawCircle(pointF.x,pointF.y,mArcWidth * 1.7f,p);

            p.setColor(BasicsUtil.setTransparency(arcProgressColor, 153));
            canvas.drawCircle(pointF.x,pointF.y,mArcWidth * 1.2f,p);

            p.setColor(0xFFFFFFFF);
            canvas.drawCircle(pointF.x,pointF.y,mArcWidth * 0.6f,p);
        }

        // Each line height is descent minus ascent of its paint; these heights stack the three
        // centred lines around centerY.
        float firstTextHeight = firstTextPaint.descent() - firstTextPaint.ascent();
        float secondTextHeight = secondTextPaint.descent() - secondTextPaint.ascent();
        float thirdTextHeight = thirdTextPaint.descent() - thirdTextPaint.ascent();

        // A string is drawn only when it has at least one character. Null or empty texts leave
        // their line blank.
        if (firstText != null && firstText.length() > 0) {
            // The terms reduce to centerY - secondTextHeight/2. The first line's baseline
            // therefore sits where the second line's box begins, so its text lies just above the
            // centre.
            canvas.drawText(firstText, centerX, centerY - firstTextHeight /2 + firstTextHeight - firstTextHeight /2 - secondTextHeight/2, firstTextPaint);
        }
        if (secondText != null && secondText.length() > 0) {
            // The second line's baseline is half its height below centre, so its box is roughly
            // centred on centerY.
            canvas.drawText(secondText, centerX, centerY + secondTextHeight/2, secondTextPaint);
        }
        if (thirdText != null && thirdText.length() > 0) {
            // Reduces to centerY + secondTextHeight/2 + thirdTextHeight + 4, which is one
            // third-line height plus 4 px below the second line's baseline.
            canvas.drawText(thirdText, centerX, centerY + thirdTextHeight /2 + secondTextHeight/2 + thirdTextHeight/2 + 4, thirdTextPaint);
        }
    }

    /**
     * These objects are reused and mutated by each onDraw. The getters return them directly, so
     * callers see the values from the last draw.
     */
    private PointF startAnglePoint = new PointF();
    private PointF endAnglePoint = new PointF();

    /**
     * Runs before onTouchEvent for every event. In styles 1 or 2, a touch within the thumb's hit
     * circle asks the parent not to intercept, so an enclosing scroll container cannot take over
     * the drag. The event is always passed on unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (draggingEnabled) {
            float x = event.getX();
            float y = event.getY();
            if (progressStyle == 1 || progressStyle == 2) {

                float startAngle = (360 - maxSweepAngle) / 2 + 90;

                PointF thumbCenterPoint = getCirclePoint(new PointF(centerX, centerY), arcRadius, getArcEndAngle(startAngle, progressSweepAngle));
                if (checkThumb(x, y, thumbCenterPoint)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // With dragging disabled, the default View handling applies and none of the arc logic
        // runs.
        if (!draggingEnabled) return super.onTouchEvent(event);

        float x = event.getX();
        float y = event.getY();

        // Same start angle as in onDraw. The hit tests need it to place the thumb at start plus
        // the current sweep.
        float startAngle = (360 - maxSweepAngle) / 2 + 90;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (progressStyle == 1 || progressStyle == 2) {

                    PointF thumbCenterPoint = getCirclePoint(new PointF(centerX, centerY), arcRadius, getArcEndAngle(startAngle, progressSweepAngle));
                    // A touch on the thumb starts a drag and reports onStartTrackingTouch with
                    // true. No animation is started for a drag.
                    if (checkThumb(x, y, thumbCenterPoint)) {
                        isDragging = true;
                        isFromUser = false;
                        if (changeListener != null) {
                            changeListener.onStartTrackingTouch(this,isDragging);
                        }
                    }
                }
                // Otherwise, a touch inside the ring band whose angle lies on the arc, not in the
                // gap, animates the sweep to that position, unless springback is on.
                if (!isDragging) {
                    if (checkRing(x,y)) {
                        // With check true, getSweepAngle returns a Boolean telling whether the
                        // angle lies on the arc. With check false it returns the Float sweep.
                        boolean isSweepAngle = (boolean) getSweepAngle(x,y,true);
                        if (isSweepAngle && !springback) {
                            // The animation starts from the current sweep, moved 1 degree inward
                            // when it sits at either end: 0 becomes 1, and maxSweepAngle becomes
                            // maxSweepAngle - 1.
                            float tempSweep = progressSweepAngle;
                            if (progressSweepAngle <= 0) {
                                tempSweep += 1;
                            } else if (progressSweepAngle >= maxSweepAngle) {
                                tempSweep -= 1;
                            }
                            // The target sweep is stored at once, but the animator's update frames
                            // then overwrite progressSweepAngle, so drawing follows the animation.
                            progressSweepAngle = (float) getSweepAngle(x,y,false);
                            if (changeListener != null) {
                                // isDragging is still false here, which tells the listener that a
                                // tap, not a drag, began.
                                changeListener.onStartTrackingTouch(this,isDragging);
                            }
                            isFromUser = false;

                            setAnimator(tempSweep,progressSweepAngle);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    // While dragging, the sweep follows the finger angle directly, without
                    // animation, and progress is recomputed from it.
                    progressSweepAngle = (float) getSweepAngle(x,y,false);
                    // Sweeps that come out negative are wrapped into 0..360. Positions past
                    // maxSweepAngle are ignored, so the last valid value stays.
                    if (progressSweepAngle < 0) {
                        progressSweepAngle += 360;
                    }
                    if (progressSweepAngle <= maxSweepAngle) {
                        progress = sweepAngleToProgress(progressSweepAngle);
                        invalidate();
                        if (changeListener != null) {
                            changeListener.onProgressChanged(this,progress,isFromUser);
                        }
                    }
                } else {
                    // A finger that missed the thumb at ACTION_DOWN can still start a drag by
                    // sliding onto it. This path sets isDragging without calling
                    // onStartTrackingTouch.
                    if (progressStyle == 1 || progressStyle == 2) {

                        PointF thumbCenterPoint = getCirclePoint(new PointF(centerX, centerY), arcRadius, getArcEndAngle(startAngle, progressSweepAngle));
                        if (checkThumb(x, y, thumbCenterPoint)) {
                            isDragging = true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // On release, a drag either keeps the finger's sweep as the final progress or,
                // with springback, animates from the current sweep to the sweep of
                // springbackProgress. startSpringback lets the animator report the direction once.
                if (isDragging) {
                    if (!springback) {
                        progress = sweepAngleToProgress(progressSweepAngle);
                        Log.e("ACTION_UP", "当前进度:" + progress);
                    } else {
                        float sweepAngle = progressToSweepAngle(springbackProgress);
                        startSpringback = true;
                        setAnimator(progressSweepAngle,sweepAngle);
                    }
                }

                // onStopTrackingTouch fires on every release while dragging is enabled, including
                // taps that hit neither the thumb nor the ring. isDragging is cleared only
                // afterwards, so the listener still sees it.
                if (changeListener != null) {
                    changeListener.onStopTrackingTouch(this,isDragging);
                }

                isDragging = false;
            // ACTION_UP falls through to here, which only leaves the switch.
            default:
                break;
        }
        // Returning true for every event keeps the rest of the gesture, including MOVE and UP,
        // coming to this view even after a DOWN that hit nothing.
        return true;
    }

    /**
     * Derives all geometry and paints from the measured size, the padding and the fields. Example
     * for 300 x 300, no padding, style 0, API 17 or later: horizontal padding becomes 4 each side
     * and content is 292 x 300. mArcWidth is 292/20 = 14 and content shrinks to 278 x 286. radius
     * is 278/3 = 92 and arcRadius 278/2 = 139. Auto text sizes are 27 and 18, and the centre is
     * (150, 150).
     */
    private void init() {

        int paddingLeft,paddingRight,paddingTop,paddingBottom;
        // From API 17, start and end padding take precedence over left and right when non-zero,
        // and 4 px is added on each horizontal side. Before API 17 the raw left and right padding
        // are used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            paddingLeft = getPaddingStart() == 0 ? getPaddingLeft() + 4 : getPaddingStart() + 4;
            paddingRight = getPaddingEnd() == 0 ? getPaddingRight() + 4 : getPaddingEnd() + 4;
        } else {
            paddingLeft = getPaddingLeft();
            paddingRight = getPaddingRight();
        }

        paddingTop = getPaddingTop();
        paddingBottom = getPaddingBottom();

        // Integer division halves the size, and the centre then shifts by the padding difference.
        // For example, width 300 with left 20 and right 4 gives 150 + 20 - 4 = 166.
        centerX = width/2 + paddingLeft - paddingRight;
        centerY = height/2 + paddingTop - paddingBottom;

        int contentWidth = width - paddingLeft - paddingRight;
        int contentHeight = height - paddingTop - paddingBottom;

        int minSide;
        // Styles with a thumb use a thinner arc, 1/23 of the smaller side, and subtract three arc
        // widths from the content size. Style 0 uses 1/20 and subtracts one arc width, covering
        // the two halves of the stroke.
        if (progressStyle == 1 || progressStyle == 2) {
            minSide = (contentWidth < contentHeight ? contentWidth :contentHeight)/23;
            mArcWidth = minSide;
            contentWidth = contentWidth - 3 * mArcWidth;
            contentHeight = contentHeight - 3 * mArcWidth;
        } else {
            minSide = (contentWidth < contentHeight ? contentWidth :contentHeight)/20;
            mArcWidth = minSide;
            contentWidth = contentWidth - mArcWidth;
            contentHeight = contentHeight - mArcWidth;
        }


        // The inner circle's radius is a third of the smaller remaining side, while arcRadius
        // below is half of it, so the arc's centre line runs along the reduced content edge.
        minSide = (contentWidth < contentHeight ? contentWidth :contentHeight)/3;
        radius = minSide;

        // Auto sizes overwrite sizes from XML or the setters on every measure pass. The first and
        // third lines get two thirds of the second line's size, truncated: 27 gives 18.
        minSide = (contentWidth < contentHeight ? contentWidth : contentHeight)/10;
        if (secondTextAutoSize) {
            secondTextSize = minSide;
        }
        if (firstTextAutoSize) {
            firstTextSize = (int) (minSide/1.5f);
        }
        if (thirdTextAutoSize) {
            thirdTextSize = (int) (minSide/1.5f);
        }

        minSide = (contentWidth < contentHeight ? contentWidth :contentHeight)/2;
        arcRadius = minSide;

        // Every paint is recreated here, so anything set on the old paints is replaced by the
        // current fields. Text typefaces come from the index fields, not the Typeface fields.
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(circleBackgroundColor);
        circlePaint.setStyle(Paint.Style.FILL);

        firstTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        firstTextPaint.setColor(firstTextColor);
        firstTextPaint.setTextSize(firstTextSize);
        firstTextPaint.setTypeface(initTypeface(firstTextTypefaceIndex,firstTextStyle));
        firstTextPaint.setTextAlign(Paint.Align.CENTER);

        secondTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        secondTextPaint.setColor(secondTextColor);
        secondTextPaint.setTextSize(secondTextSize);
        secondTextPaint.setTypeface(initTypeface(secondTextTypefaceIndex,secondTextStyle));
        secondTextPaint.setTextAlign(Paint.Align.CENTER);

        thirdTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thirdTextPaint.setColor(thirdTextColor);
        thirdTextPaint.setTextSize(thirdTextSize);
        thirdTextPaint.setTypeface(initTypeface(thirdTextTypefaceIndex,thirdTextStyle));
        thirdTextPaint.setTextAlign(Paint.Align.CENTER);

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(mArcWidth);
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // mArcWidth/4 is integer division, so an arc width below 4 gives a stroke width of 0,
        // which Android draws as a one-pixel hairline.
        indicatorPaint.setStrokeWidth(mArcWidth/4);
        indicatorPaint.setColor(indicatorColor);

        // Built only when tinting is on; otherwise onDraw draws the bitmap with a null paint.
        if (isTint) {
            bitmapPaint = new Paint();
            bitmapPaint.setStyle(Paint.Style.STROKE);
            bitmapPaint.setAlpha(Color.alpha(tintColor));
            bitmapPaint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
        }

        if (progress >= min || progress <= max) {
            // Linear map from min..max onto 0..maxSweepAngle. Progress 50 in 0..100 with a 270
            // degree sweep gives 270 / 100 * 50 = 135.
            progressSweepAngle = maxSweepAngle / (max - min) * (progress - min);
        }
    }

    /**
     * Unknown indices, including the default 0, fall back to the default family in the requested
     * style.
     */
    private Typeface initTypeface(int typefaceIndex,int style) {
        Typeface tf;
        if (typefaceIndex == 1) { //sans
            tf = Typeface.create(Typeface.SANS_SERIF, style);
        } else if (typefaceIndex == 2) {//serif
            tf = Typeface.create(Typeface.SERIF, style);
        } else if (typefaceIndex == 3) {//monospace
            tf = Typeface.create(Typeface.MONOSPACE, style);
        } else {
            //default
            tf = Typeface.defaultFromStyle(style);
        }
        return tf;
    }

    private Typeface initTypeface(String familyName,int style) {

        return Typeface.create(familyName,style);
    }

    /**
     * Used by the typeface and style setters to combine the stored Typeface with the stored style.
     */
    private Typeface initTypeface(Typeface typeface,int style) {

        return Typeface.create(typeface,style);
    }

    /**
     * EXACTLY specs are honoured, AT_MOST is capped at 300 px, and UNSPECIFIED gets 300 px. For
     * example, wrap_content inside a 1080 px parent yields 300.
     */
    private int getMeasureSize(int measureSpec) {
        int defaultSize = 300;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        } else if (mode == MeasureSpec.AT_MOST) {
            return Math.min(defaultSize, size);
        } else {
            return defaultSize;
        }
    }

    //获取角度圆弧上点坐标
    private PointF getCirclePoint(PointF cPoint,float radius,float sweepAngle) {
        // Converts an angle in canvas degrees to a point on a circle. Angle 90 with radius 100
        // around (150, 150) gives (150, 250), straight below the centre.
        PointF point = new PointF();
        point.x = (float) (cPoint.x + radius*Math.cos(sweepAngle * Math.PI / 180));
        point.y = (float) (cPoint.y + radius*Math.sin(sweepAngle * Math.PI / 180));
        return point;
    }

    /**
     * Thumb hit test: true when the touch lies within 1.7 arc widths of the thumb centre, the
     * radius of its outer disc.
     */
    private boolean checkThumb(float x, float y, PointF pointF) {
        boolean flag = false;
        float distance = (float) Math.sqrt(Math.pow(x - pointF.x, 2) + Math.pow(y - pointF.y, 2));
        if (distance <= (mArcWidth * 1.7f)) {
            flag = true;
        }
        return flag;
    }

    /**
     * True when the touch's distance from the centre lies within the stroke band arcRadius ±
     * mArcWidth/2, ends included. mArcWidth/2 is integer division, so a width of 15 gives ±7.
     */
    private boolean checkRing(float x, float y) {
        boolean flag = false;
        float distance = (float) Math.sqrt(Math.pow(x - centerX,2) + Math.pow(y - centerY,2));
        float innerRadius = arcRadius - mArcWidth/2;
        float outerRadius = arcRadius + mArcWidth/2;

        if (distance >= innerRadius && distance <= outerRadius) {
            flag = true;
        }
        return flag;
    }

    /**
     * Maps a touch to a sweep measured from the arc start. It returns a Boolean when check is
     * true, telling whether the angle lies on the arc, and a Float sweep otherwise, so callers
     * cast to match the flag.
     */
    private Object getSweepAngle(float x,float y,boolean check) {
        // atan2 with (dx, -dy) measures clockwise from straight up, and adding 360 before the
        // modulo brings the result into 0..360. A touch straight left of centre gives atan2(-r, 0)
        // = -90, which becomes 270.
        float angle = (float) (Math.toDegrees(Math.atan2(x - centerX, centerY - y)) + 360);
        angle = angle % 360;
        angle = angle < 0 ? (float) ((2 * Math.PI) + angle) : angle;
        // Subtracting 90 and wrapping turns the up-based angle into canvas degrees, rounded to
        // whole degrees. For example, 270 becomes 180, the left side.
        float canvasAngle = Math.round(angle) - 90;
        canvasAngle = canvasAngle < 0 ? 360 + canvasAngle : canvasAngle;
        float startAngle = (360 - maxSweepAngle) / 2 + 90;
        float endAngle = getArcEndAngle(startAngle,maxSweepAngle);
        // With the default 270 sweep the gap spans canvas 45..135. Angles in its left part,
        // 90..135, snap to the start, and angles in 45..90 snap to the end. With check set, both
        // are rejected instead.
        if (canvasAngle < startAngle && canvasAngle > 90) {
            if (check) {
                return false;
            }
            canvasAngle = startAngle;
        } else if (canvasAngle > endAngle && canvasAngle <= 90) {
            if (check) {
                return false;
            }
            canvasAngle = endAngle;
        }
        if (check) {
            return true;
        }
        // Sweep is measured clockwise from the start and wraps through 0. Canvas 180 with start
        // 135 gives 45, while canvas 0 gives 0 - 135 + 360 = 225.
        float sweepAngle = canvasAngle - startAngle;
        return canvasAngle >= startAngle ? sweepAngle : 360 + sweepAngle;
    }

    //圆弧最终位置角度
    private float getArcEndAngle(float startAngle, float sweepAngle) {
        // Only a single 360 is subtracted; for example, 135 + 270 = 405 returns 45.
        float endAngle = startAngle + sweepAngle;
        return endAngle > 360 ? endAngle - 360 : endAngle;
    }

    /**
     * This inverts the degrees-per-unit ratio. With max 100, min 0 and a sweep of 270, each unit
     * is 2.7 degrees, so 135 degrees gives 50. min is then added back.
     */
    private float sweepAngleToProgress(float sweepAngle) {
        return sweepAngle / (maxSweepAngle / (max - min)) + min;
    }

    /**
     * Inverse of sweepAngleToProgress, reading the limits through the getters. With min 20, max
     * 120 and a 270 sweep, progress 70 maps to 2.7 * 50 = 135.
     */
    private float progressToSweepAngle(float progress) {
        return maxSweepAngle / (getMax() - getMin()) * (progress - getMin());
    }

    /**
     * Animates progressSweepAngle from currentSweep to endSweep over duration, redrawing and
     * recomputing progress on every frame. onStartAnimator fires before the start. The direction
     * decides which comparison detects arrival and which direction springback reports.
     */
    private void setAnimator(float currentSweep,float endSweep) {

        ValueAnimator animator = ValueAnimator.ofFloat(currentSweep,endSweep);
        animator.setDuration(duration);
        animator.setTarget(endSweep);
        // Captured once, since the start and end values are fixed for this animator's whole run.
        final boolean increasing = currentSweep < endSweep;
        ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value replaces whatever sweep touch handling or init last set, so
                // the animation controls what is drawn.
                progressSweepAngle = (float) animation.getAnimatedValue();
                invalidate();
                progress = sweepAngleToProgress(progressSweepAngle);
                if (changeListener != null) {
                    changeListener.onProgressChanged(ArcProgressView.this,progress,isFromUser);
                }
                // Arrival is detected by comparing against endSweep, so onStopAnimator fires on
                // the frame that reaches it. When start equals end, increasing is false and the <= branch
                // fires at once.
                if (increasing) {
                    if (progressSweepAngle >= endSweep) {
                        progress = sweepAngleToProgress(progressSweepAngle);
                        Log.e("onAnimationUpdate","动画完成1。当前进度:" + progress);
                        if (changeListener != null) {
                            changeListener.onStopAnimator(ArcProgressView.this);
                        }
                        isFromUser = false;
                    }

                    // startSpringback is checked on every frame but cleared after the first, so
                    // onSpringback fires once per springback, with false when the sweep grows.
                    if (startSpringback) {
                        if (springbackListener != null) {
                            springbackListener.onSpringback(ArcProgressView.this,false);
                        }
                        startSpringback = false;
                    }

                } else {
                    if (progressSweepAngle <= endSweep) {
                        progress = sweepAngleToProgress(progressSweepAngle);
                        Log.e("onAnimationUpdate","动画完成2。当前进度:" + progress);
                        if (changeListener != null) {
                            changeListener.onStopAnimator(ArcProgressView.this);
                        }
                        isFromUser = false;
                    }

                    // As in the branch above, but reports true, for a sweep that shrinks or stays
                    // the same.
                    if (startSpringback) {
                        if (springbackListener != null) {
                            springbackListener.onSpringback(ArcProgressView.this,true);
                        }
                        startSpringback = false;
                    }
                }
            }
        };
        animator.addUpdateListener(updateListener);
        if (changeListener != null) {
            changeListener.onStartAnimator(this);
        }
        animator.start();
    }

    /**
     * A single listener is kept, and setting another replaces it. Passing null stops all
     * callbacks, since every call site checks for null.
     */
    public void setOnArcProgressChangeListener(OnArcProgressChangeListener listener) {
        changeListener = listener;
    }

    /**
     * The springback listener is only called when a drag ends with springback on.
     */
    public void setOnSpringbackListener(OnSpringbackListener listener) { springbackListener = listener;}


    //回弹效果
    public interface OnSpringbackListener {

        /**
         * clockwise is true when the springback animation decreases or keeps the sweep, and false
         * when it increases it.
         */
        void onSpringback(ArcProgressView view, boolean clockwise);
    }


    /**
     * Sweeps below 10 degrees are raised to 10. The animation starts from the sweep of the current
     * progress, computed with the old sweep, and ends at the sweep of that progress under the new
     * value.
     */
    public void setMaxSweepAngle(float maxSweepAngle) {
        maxSweepAngle = maxSweepAngle < 10 ? 10 : maxSweepAngle;
        float currentSweep = progressToSweepAngle(getProgress());
        this.maxSweepAngle = maxSweepAngle;
        // requestLayout leads to init on the next measure, which rebuilds the geometry for the new
        // sweep, while the animator moves the drawn sweep from the old value to the new one.
        requestLayout();
        // Makes this animation's frames report fromUser as true to onProgressChanged, until the
        // frame that reaches the target resets it.
        isFromUser = true;
        setAnimator(currentSweep,progressToSweepAngle(getProgress()));
    }

    public void setMax(float max) {
        // A new max below min is raised: to progress if progress exceeds min, otherwise to min.
        // For example, min 0, progress 40 and setMax(-5) give max 40. Progress itself is not
        // clamped here.
        max = max < min ? min < progress ? progress : min : max;
        float currentSweep = progressToSweepAngle(getProgress());
        this.max = max;
        requestLayout();
        isFromUser = true;
        setAnimator(currentSweep,progressToSweepAngle(getProgress()));
    }

    public void setMin(float min) {
        // A new min above max is lowered: to progress if max exceeds progress, otherwise to max.
        // For example, max 100, progress 40 and setMin(150) give min 40.
        min = min > max ? max > progress ? progress : max : min;
        float currentSweep = progressToSweepAngle(getProgress());
        this.min = min;
        requestLayout();
        isFromUser = true;
        setAnimator(currentSweep,progressToSweepAngle(getProgress()));
    }

    public void setProgress(float progress) {
        // Clamps into min..max, so 150 with max 100 becomes 100. It then animates from the old
        // progress's sweep to the new one.
        progress = progress < min ? min : progress > max ? max : progress;
        float currentSweep = progressToSweepAngle(getProgress());
        this.progress = progress;
        requestLayout();
        isFromUser = true;
        setAnimator(currentSweep,progressToSweepAngle(getProgress()));
    }

    public void setArcBackgroundColor(int arcBackgroundColor) {
        this.arcBackgroundColor = arcBackgroundColor;
        invalidate();
    }

    public void setArcBackgroundColor(String colorString) {
        // Color.parseColor failures are caught and logged, which leaves the colour unchanged. The
        // other string colour setters work the same way.
        try {
            int color = Color.parseColor(colorString);
            setArcBackgroundColor(color);
        } catch (Exception e) {
            Log.e("setArcBackgroundColor", e.getMessage());
        }
    }

    public void setArcProgressColor(int arcProgressColor) {
        // onDraw loads this colour into arcPaint on every draw, so an invalidate is enough.
        this.arcProgressColor = arcProgressColor;
        invalidate();
    }

    public void setArcProgressColor(String colorString) {
        try {
            int color = Color.parseColor(colorString);
            setArcProgressColor(color);
        } catch (Exception e) {
            Log.e("setArcProgressColor", e.getMessage());
        }
    }

    public void setCircleBackgroundColor(int circleBackgroundColor) {
        this.circleBackgroundColor = circleBackgroundColor;
        // 画笔在首次测量时才创建，之后由init()按新颜色生成
        if (circlePaint != null) {
            circlePaint.setColor(this.circleBackgroundColor);
        }
        invalidate();
    }

    public void setCircleBackgroundColor(String colorString) {
        try {
            int color = Color.parseColor(colorString);
            setCircleBackgroundColor(color);
        } catch (Exception e) {
            Log.e("setCircleBackgroundColor", e.getMessage());
        }
    }

    public void setFirstText(String firstText) {
        // Null or empty text hides the line. No relayout is needed, since line positions depend
        // only on paint metrics.
        this.firstText = firstText;
        invalidate();
    }

    /**
     * 设置第一行文字字体格式
     * @param firstTextTypeface
     */
    public void setFirstTextTypeface(Typeface firstTextTypeface) {
        // Before the first measure pass there is no paint, so a temporary one is built from the
        // current fields. The next init replaces it with a paint whose typeface comes from
        // firstTextTypefaceIndex.
        this.firstTextTypeface = firstTextTypeface;
        if (firstTextPaint == null) {
            firstTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            firstTextPaint.setColor(getFirstTextColor());
            firstTextPaint.setTextSize(getFirstTextSize());
            firstTextPaint.setTextAlign(Paint.Align.CENTER);
        }
        firstTextPaint.setTypeface(initTypeface(getFirstTextTypeface(),getFirstTextStyle()));
        invalidate();
    }

    public void setFirstTextStyle(int firstTextStyle) {
        this.firstTextStyle = firstTextStyle;
        if (firstTextPaint == null) {
            firstTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            firstTextPaint.setColor(getFirstTextColor());
            firstTextPaint.setTextSize(getFirstTextSize());
            firstTextPaint.setTextAlign(Paint.Align.CENTER);
        }
        firstTextPaint.setTypeface(initTypeface(getFirstTextTypeface(),getFirstTextStyle()));
        invalidate();
    }

    public void setFirstTextSize(int firstTextSize) {
        // Ignored while auto-size is on, because init would overwrite the size anyway; auto-size
        // has to be turned off first.
        if (!isFirstTextAutoSize()) {
            this.firstTextSize = firstTextSize;
            if (firstTextPaint == null) {
                firstTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                firstTextPaint.setColor(getFirstTextColor());
                firstTextPaint.setTextAlign(Paint.Align.CENTER);
                firstTextPaint.setTypeface(initTypeface(getFirstTextTypeface(),getFirstTextStyle()));
            }
            firstTextPaint.setTextSize(getFirstTextSize());
            invalidate();
        }
    }

    //第一个文字是否自适应大小
    public void setFirstTextAutoSize(boolean firstTextAutoSize) {
        // Turning auto-size on requests a layout so init recomputes the size. Turning it off keeps
        // the last computed size until a size is set.
        this.firstTextAutoSize = firstTextAutoSize;
        if (this.firstTextAutoSize) {
            requestLayout();
            invalidate();
        }
    }

    public void setFirstTextColor(int firstTextColor) {
        this.firstTextColor = firstTextColor;
        if (firstTextPaint == null) {
            firstTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            firstTextPaint.setTextSize(getFirstTextSize());
            firstTextPaint.setTextAlign(Paint.Align.CENTER);
            firstTextPaint.setTypeface(initTypeface(getFirstTextTypeface(),getFirstTextStyle()));
        }
        firstTextPaint.setColor(this.firstTextColor);
        invalidate();
    }

    public void setFirstTextColor(String colorString) {
        try {
            int color = Color.parseColor(colorString);
            setFirstTextColor(color);
        } catch (Exception e) {
            Log.e("setFirstTextColor", e.getMessage());
        }
    }

    public void setSecondText(String secondText) {
        this.secondText = secondText;
        invalidate();
    }

    /**
     * Works like setFirstTextTypeface, for the second line.
     */
    public void setSecondTextTypeface(Typeface secondTextTypeface) {
        this.secondTextTypeface = secondTextTypeface;
        if (secondTextPaint == null) {
            secondTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            secondTextPaint.setColor(getSecondTextColor());
            secondTextPaint.setTextSize(getSecondTextSize());
            secondTextPaint.setTextAlign(Paint.Align.CENTER);
        }
        secondTextPaint.setTypeface(initTypeface(getSecondTextTypeface(),getSecondTextStyle()));
        invalidate();
    }

    public void setSecondTextStyle(int secondTextStyle) {
        this.secondTextStyle = secondTextStyle;
        if (secondTextPaint == null) {
            secondTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            secondTextPaint.setTextSize(getSecondTextSize());
            secondTextPaint.setColor(getSecondTextColor());
            secondTextPaint.setTextAlign(Paint.Align.CENTER);
        }
        secondTextPaint.setTypeface(initTypeface(getSecondTextTypeface(),getSecondTextStyle()));
        invalidate();
    }

    public void setSecondTextSize(int secondTextSize) {
        if (!isSecondTextAutoSize()) {
            this.secondTextSize = secondTextSize;
            if (secondTextPaint == null) {
                secondTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                secondTextPaint.setColor(getSecondTextColor());
                secondTextPaint.setTextAlign(Paint.Align.CENTER);
                secondTextPaint.setTypeface(initTypeface(getSecondTextTypeface(),getSecondTextStyle()));
            }
            secondTextPaint.setTextSize(getSecondTextSize());
            invalidate();
        }
    }
    public void setSecondTextAutoSize(boolean secondTextAutoSize) {
        this.secondTextAutoSize = secondTextAutoSize;
        if (this.secondTextAutoSize) {
            requestLayout();
            invalidate();
        }
    }

    public void setSecondTextColor(int secondTextColor) {
        this.secondTextColor = secondTextColor;
        if (secondTextPaint == null) {
            secondTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            secondTextPaint.setTextSize(getSecondTextSize());
            secondTextPaint.setTextAlign(Paint.Align.CENTER);
            secondTextPaint.setTypeface(initTypeface(getSecondTextTypeface(),getSecondTextStyle()));
        }
        secondTextPaint.setColor(this.secondTextColor);
        invalidate();
    }

    public void setSecondTextColor(String colorString) {
        try {
            int color = Color.parseColor(colorString);
            setSecondTextColor(color);
        } catch (Exception e) {
            Log.e("setSecondTextColor", e.getMessage());
        }
    }

    public void setThirdText(String thirdText) {
        this.thirdText = thirdText;
        invalidate();
    }

    public void setThirdTextTypeface(Typeface thirdTextTypeface) {
        this.thirdTextTypeface = thirdTextTypeface;
        if (thirdTextPaint == null) {
            thirdTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            thirdTextPaint.setColor(getThirdTextColor());
            thirdTextPaint.setTextSize(getThirdTextSize());
            thirdTextPaint.setTextAlign(Paint.Align.CENTER);
        }
        thirdTextPaint.setTypeface(initTypeface(getThirdTextTypeface(),getThirdTextStyle()));
        invalidate();
    }

    public void setThirdTextStyle(int thirdTextStyle) {
        this.thirdTextStyle = thirdTextStyle;
        if (thirdTextPaint == null) {
            thirdTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            thirdTextPaint.setColor(getThirdTextColor());
            thirdTextPaint.setTextSize(getThirdTextSize());
            thirdTextPaint.setTextAlign(Paint.Align.CENTER);
        }
        thirdTextPaint.setTypeface(initTypeface(getThirdTextTypeface(),getThirdTextStyle()));
        invalidate();
    }

    public void setThirdTextSize(int thirdTextSize) {
        if (!isThirdTextAutoSize()) {
            this.thirdTextSize = thirdTextSize;
            if (thirdTextPaint == null) {
                thirdTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                thirdTextPaint.setColor(getThirdTextColor());
                thirdTextPaint.setTextAlign(Paint.Align.CENTER);
                thirdTextPaint.setTypeface(initTypeface(getThirdTextTypeface(),getThirdTextStyle()));
            }
            thirdTextPaint.setTextSize(getThirdTextSize());
            invalidate();
        }
    }

    //第三个文字是否自适应大小
    public void setThirdTextAutoSize(boolean thirdTextAutoSize) {
        this.thirdTextAutoSize = thirdTextAutoSize;
        if (this.thirdTextAutoSize) {
            requestLayout();
            invalidate();
        }
    }

    public void setThirdTextColor(int thirdTextColor) {
        this.thirdTextColor = thirdTextColor;
        if (thirdTextPaint == null) {
            thirdTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            thirdTextPaint.setTextSize(getThirdTextSize());
            thirdTextPaint.setTextAlign(Paint.Align.CENTER);
            thirdTextPaint.setTypeface(initTypeface(getThirdTextTypeface(),getThirdTextStyle()));
        }
        thirdTextPaint.setColor(this.thirdTextColor);
        invalidate();
    }

    public void setThirdTextColor(String colorString) {
        try {
            int color = Color.parseColor(colorString);
            setThirdTextColor(color);
        } catch (Exception e) {
            Log.e("setThirdTextColor", e.getMessage());
        }
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        // Before the first measure there is no indicator paint. requestLayout leads to init, which
        // builds the paint with the new colour.
        if (indicatorPaint == null) {
            requestLayout();
        } else {
            indicatorPaint.setColor(this.indicatorColor);
        }
        invalidate();
    }

    public void setIndicatorColor(String colorString) {
        try {
            int color = Color.parseColor(colorString);
            setIndicatorColor(color);
        } catch (Exception e) {
            Log.e("setIndicatorColor", e.getMessage());
        }
    }

    public void setThumbColor(int thumbColor) {
        this.thumbColor = thumbColor;
        invalidate();
    }

    public void setThumbColor(String colorString) {
        try {
            int color = Color.parseColor(colorString);
            setThumbColor(color);
        } catch (Exception e) {
            Log.e("setThumbColor", e.getMessage());
        }
    }

    public void setProgressStyle(int progressStyle) {
        // Only invalidates, so the arc width and reserved space that init derives from the style
        // keep their old values until the next measure pass.
        this.progressStyle = progressStyle;
        invalidate();
    }

    public void setDragging(boolean dragging) {
        // Sets the in-progress drag flag, not draggingEnabled, which only the XML attribute sets.
        // onTouchEvent clears the flag on the next ACTION_UP.
        isDragging = dragging;
    }

    public void setDuration(long duration) {
        // Applies to animations started afterwards; a running animator keeps the duration it was
        // given.
        this.duration = duration;
    }

    public float getMaxSweepAngle() {
        return maxSweepAngle;
    }

    public float getMax() {
        return max;
    }

    public float getMin() {
        return min;
    }

    public float getProgress() {
        // During an animation or drag this returns the value from the latest frame or move.
        return progress;
    }

    public int getArcBackgroundColor() {
        return arcBackgroundColor;
    }

    public int getArcProgressColor() {
        return arcProgressColor;
    }

    public int getCircleBackgroundColor() {
        return circleBackgroundColor;
    }

    public String getFirstText() {
        return firstText;
    }

    public Typeface getFirstTextTypeface() {
        return firstTextTypeface;
    }

    public int getFirstTextStyle() {
        return firstTextStyle;
    }

    public int getFirstTextSize() {
        return firstTextSize;
    }

    public boolean isFirstTextAutoSize() {
        return firstTextAutoSize;
    }

    public int getFirstTextColor() {
        return firstTextColor;
    }

    public String getSecondText() {
        return secondText;
    }

    public Typeface getSecondTextTypeface() {
        return secondTextTypeface;
    }

    public int getSecondTextStyle() {
        return secondTextStyle;
    }

    public int getSecondTextSize() {
        return secondTextSize;
    }

    public boolean isSecondTextAutoSize() {
        return secondTextAutoSize;
    }

    public int getSecondTextColor() {
        return secondTextColor;
    }

    public String getThirdText() {
        return thirdText;
    }

    public Typeface getThirdTextTypeface() {
        return thirdTextTypeface;
    }

    public int getThirdTextStyle() {
        return thirdTextStyle;
    }

    public int getThirdTextSize() {
        return thirdTextSize;
    }

    public boolean isThirdTextAutoSize() {
        return thirdTextAutoSize;
    }

    public int getThirdTextColor() {
        return thirdTextColor;
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public int getThumbColor() {
        return thumbColor;
    }

    public int getProgressStyle() {
        return progressStyle;
    }

    public boolean isDraggingEnabled() {
        return draggingEnabled;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Returns the live object that onDraw updates. Its coordinates stay (0, 0) until the first
     * draw.
     */
    public PointF getStartAnglePoint() {
        return startAnglePoint;
    }

    public PointF getEndAnglePoint() {
        return endAnglePoint;
    }




}
