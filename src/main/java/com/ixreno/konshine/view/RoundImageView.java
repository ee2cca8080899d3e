/*
 * Draws an ImageView's picture and background clipped to a plain rectangle, an oval or circle, or
 * a rounded rectangle, with an optional outline stroke. Styled attributes read in the constructor
 * set the mode, corner radius, stroke and an optional fixed image size, and the public setters
 * change the same fields. On each draw the image is rendered into an offscreen bitmap and wrapped
 * in a BitmapShader, and the shape is filled with that shader, so only pixels inside the shape
 * appear. The background is kept in the background field and painted inside the shape, while the
 * view's own background is left empty.
 */
package com.ixreno.konshine.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.ixreno.konshine.R;

/**
 * 图片及背景的变形,如圆形、圆角、自定义矩形及背景颜色及描边
 */
public class RoundImageView extends ImageView {
    //正常矩形,无圆角;圆形;椭圆;带圆角的矩形
    private static final int MODE_NONE = 0, MODE_CIRCLE = 1, MODE_OVAL = 2, MODE_ROUND = 3;
    /**
     * mPaint fills the shape with the image shader and backPaint fills it with the background as a
     * solid color or a shader; strokePaint draws the outline, stays null until stroking is first
     * turned on, and is read only while stroke is true.
     */
    private Paint mPaint, backPaint, strokePaint;
    private Drawable background;
    //当前变形的模式，可以为圆形或圆角
    private int currMode = MODE_NONE;
    //当前变形的圆角半径
    private int currRound = dp2px(10f);
    //是否需要设置描边
    private boolean stroke = false;
    //描边颜色
    private int strokeColor = 0xffeaeaea;
    //描边宽度
    private int strokeWidth = 3;
    //是否自定义宽高
    private boolean userDefined = false;
    //自定义宽高
    private int userWidth = dp2px(32f), userHeight = dp2px(32f);

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Field initializers such as the dp2px defaults run after super returns, so getContext() is
     * already set for them; obtainStyledAttrs then replaces any value given in XML.
     */
    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        //获得我们所定义的自定义样式属性
        obtainStyledAttrs(context, attrs, defStyle);
    }

    /**
     * 获得我们所定义的自定义样式属性
     *
     * @param context  Context
     * @param attrs    AttributeSet
     * @param defStyle Int
     */
    private void obtainStyledAttrs(Context context, AttributeSet attrs, int defStyle) {
        //获得该属性器
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView, defStyle, 0);
        //依次给相关成员变量初始化
        currMode = array.hasValue(R.styleable.RoundImageView_currMode) ? array.getInt(R.styleable.RoundImageView_currMode, MODE_NONE) : MODE_NONE;
        // The 10dp default radius is kept unless the attribute is present.
        currRound = array.hasValue(R.styleable.RoundImageView_currRound) ? array.getDimensionPixelSize(R.styleable.RoundImageView_currRound, currRound) : currRound;
        stroke = array.hasValue(R.styleable.RoundImageView_stroke) ? array.getBoolean(R.styleable.RoundImageView_stroke, stroke) : stroke;
        userDefined = array.getBoolean(R.styleable.RoundImageView_userDefined, userDefined);
        userWidth = array.getDimensionPixelOffset(R.styleable.RoundImageView_userWidth, userWidth);
        userHeight = array.getDimensionPixelOffset(R.styleable.RoundImageView_userHeight, userHeight);
        // If one custom size is zero or negative it copies the other, e.g. width 0 and height 48
        // gives 48x48; if both are non-positive, onDraw ignores the custom size because it needs
        // both above zero.
        if (userWidth <= 0)
            userWidth = userHeight;
        else if (userHeight <= 0)
            userHeight = userWidth;
        strokeColor = array.getColor(R.styleable.RoundImageView_strokeColor, strokeColor);
        strokeWidth = array.getDimensionPixelOffset(R.styleable.RoundImageView_strokeWidth, strokeWidth);
        // Built here only when the stroke attribute is true, using the attribute width in pixels.
        if (stroke && strokePaint == null) {
            //设置paint的颜色，即边框颜色
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setColor(strokeColor);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeWidth);
        }
        // A background from XML is held here so onDraw paints it inside the shape.
        background = array.getDrawable(R.styleable.RoundImageView_android_background);
        initViews();
        array.recycle();//回收该对象，释放资源
    }

    /**
     * 初始化相关的变量
     */
    private void initViews() {
        //创建一个画笔
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In circle mode the measured size is forced square using the shorter side, e.g. 200x120
        // becomes 120x120, so the oval drawn later is a circle.
        if (currMode == MODE_CIRCLE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int width = Math.min(getMeasuredHeight(), getMeasuredWidth());
            //强制改变宽高
            setMeasuredDimension(width, width);
        } else super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 绘图工作,绘制作为源图像的bitmap
     *
     * @param canvas Canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Content size without padding; shapes are drawn from 0,0 after the canvas is moved by the
        // padding.
        int viewWidth = getWidth() - getPaddingRight() - getPaddingLeft();
        int viewHeight = getHeight() - getPaddingBottom() - getPaddingTop();
        Drawable drawable = getDrawable();
        Matrix imageMatrix = getImageMatrix();
        // The view's own background is taken over on the first draw and cleared from the view, so
        // the background is painted only inside the shaped area. The view's own setter is used, as
        // this class's setter would store null and redraw on every draw without a background.
        if (background == null) {
            background = getBackground();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                super.setBackground(null);
            } else {
                setBackgroundResource(0);
            }
        }
        // backPaint is rebuilt on every draw: a ColorDrawable becomes a solid fill, and any other
        // drawable is rendered at content size into a bitmap used as a clamped shader.
        if (background != null) {
            backPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            if (background instanceof ColorDrawable) {
                backPaint.setStyle(Paint.Style.FILL);
                backPaint.setColor(((ColorDrawable) background).getColor());
            } else {
                Bitmap b = drawable2Bitmap(background, viewWidth, viewHeight);
                backPaint.setShader(new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            }
        }
        // With no image, or one with zero intrinsic width or height, nothing is drawn, not even
        // the background.
        if (drawable == null)
            return;
        if (drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0)
            return;
        // This path draws the image directly, without a shape, background or stroke.
        if (imageMatrix == null && getPaddingTop() == 0 && getPaddingLeft() == 0)
            drawable.draw(canvas);
        else {
            // Restoring to this count at the end undoes the clip and translation made below.
            int saveCount = canvas.getSaveCount();
            canvas.save();
            // Canvas coordinates include the scroll offset, so it is added to keep the clip on the
            // padded area.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && getCropToPadding()) {
                final int scrollX = getScrollX();
                final int scrollY = getScrollY();
                canvas.clipRect(scrollX + getPaddingLeft(), scrollY + getPaddingTop(),
                        scrollX + getRight() - getLeft() - getPaddingRight(),
                        scrollY + getBottom() - getTop() - getPaddingBottom());
            }
            canvas.translate(getPaddingLeft(), getPaddingTop());
            // With a usable custom size the image is centered in a box of that size inside a
            // view-sized bitmap; otherwise it is drawn through the image matrix so its scaleType
            // position is kept.
            Bitmap b = userDefined && userWidth > 0 && userHeight > 0 ? drawable2Bitmap(drawable, userWidth, userHeight, getWidth(), getHeight()) : drawable2Bitmap(drawable);
            mPaint.setShader(new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            // Each mode paints background, then image, then stroke, so the outline stays on top
            // and the shape itself acts as the mask.
            if (currMode == MODE_CIRCLE || currMode == MODE_OVAL) {//绘制圆形或椭圆
                if (backPaint != null)
                    canvas.drawOval(new RectF(0, 0, viewWidth, viewHeight), backPaint);
                canvas.drawOval(new RectF(0, 0, viewWidth, viewHeight), mPaint);
                // The stroke rectangle is shrunk only on the right and bottom, e.g. a 100x100 area
                // with a 4px stroke gives 0,0,98,98.
                if (stroke)
                    canvas.drawOval(new RectF(0, 0, viewWidth - strokePaint.getStrokeWidth() / 2, viewHeight - strokePaint.getStrokeWidth() / 2), strokePaint);
            } else if (currMode == MODE_ROUND) {
                // The radius is capped at half the shorter side, e.g. a 300x200 view with radius
                // 120 uses 100; the cap is written back into currRound, so it stays lowered
                // afterwards.
                int round = getWidth() > getHeight() ? getHeight() : getWidth();
                round = round / 2;
                if (round < currRound)
                    currRound = round;
                if (backPaint != null)
                    canvas.drawRoundRect(new RectF(0, 0, viewWidth, viewHeight), currRound, currRound, backPaint);
                canvas.drawRoundRect(new RectF(0, 0, viewWidth, viewHeight), currRound, currRound, mPaint);
                if (stroke)
                    canvas.drawRoundRect(new RectF(0, 0, viewWidth - strokePaint.getStrokeWidth() / 2, viewHeight - strokePaint.getStrokeWidth() / 2), currRound, currRound, strokePaint);
            } else {
                // MODE_NONE and any other mode value end here.
                if (backPaint != null)
                    canvas.drawRect(new RectF(0, 0, viewWidth, viewHeight), backPaint);
                canvas.drawRect(new RectF(0, 0, viewWidth, viewHeight), mPaint);
                if (stroke)
                    canvas.drawRect(new RectF(0, 0, viewWidth - strokePaint.getStrokeWidth() / 2, viewHeight - strokePaint.getStrokeWidth() / 2), strokePaint);
            }
            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * 将drawable转化为bitmap
     *
     * @param drawable Drawable
     * @return Bitmap
     */
    private Bitmap drawable2Bitmap(Drawable drawable) {
        if (drawable == null)
            return null;
        // The bitmap is view-sized and the image matrix is applied, so the drawable keeps the
        // bounds and placement ImageView gave it.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Matrix imageMatrix = getImageMatrix();
        if (imageMatrix != null) canvas.concat(imageMatrix);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 将drawable转化为bitmap
     *
     * @param drawable Drawable
     * @param width    int
     * @param height   int
     * @return Bitmap
     */
    private Bitmap drawable2Bitmap(Drawable drawable, int width, int height) {
        if (drawable == null)
            return null;
        // An opaque drawable uses RGB_565, half the memory of ARGB_8888; the bounds are set to the
        // whole bitmap, so the drawable is stretched to fill it.
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 将drawable转化为bitmap,指定的大小
     *
     * @param drawable   Drawable
     * @param imgWidth   int 图片宽
     * @param imgHeight  int 图片高
     * @param viewWidth  int 控件宽
     * @param viewHeight int 控件高
     * @return Bitmap
     */
    private Bitmap drawable2Bitmap(Drawable drawable, int imgWidth, int imgHeight, int viewWidth, int viewHeight) {
        if (drawable == null)
            return null;
        // The box is capped at the view size and centered, e.g. view 200x100 with image 32x150
        // gives a 32x100 box at left 84, top 0.
        if (imgWidth > viewWidth) {
            imgWidth = viewWidth;
        }
        if (imgHeight > viewHeight) {
            imgHeight = viewHeight;
        }
        //创建出一个bitmap
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        int left = (viewWidth - imgWidth) / 2;
        int top = (viewHeight - imgHeight) / 2;
        drawable.setBounds(left, top, imgWidth + left, imgHeight + top);
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * 将dp值转换为像素值
     */
    private int dp2px(float dp) {
        // Scales by display density, e.g. 10dp at density 2.0 gives 20 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getContext().getResources().getDisplayMetrics());
    }

    /**
     * 设置是否需要描边
     */
    public void setStroke(boolean stroke) {
        this.stroke = stroke;
        // A paint created here gets a width of 3 pixels, not strokeWidth; a later setStrokeWidth
        // call while stroking replaces it.
        if (stroke && strokePaint == null) {
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setColor(strokeColor);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(3);
        }
        invalidate();
    }

    public boolean isStroke() {
        return stroke;
    }

    /**
     * 设置描边颜色
     */
    public void setStrokeColor(int color) {
        strokeColor = color;
        // While stroking is off only the field changes; a paint created later by setStroke reads
        // it.
        if (stroke) {
            if (strokePaint == null) {
                strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setStrokeWidth(strokeWidth);
            }
            strokePaint.setColor(strokeColor);
        }
        invalidate();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeWidth(int width) {
        this.strokeWidth = width;
        // While stroking is off only the field changes.
        if (stroke) {
            if (strokePaint == null) {
                strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                strokePaint.setColor(strokeColor);
                strokePaint.setStyle(Paint.Style.STROKE);
            }
            strokePaint.setStrokeWidth(width);
        }
        invalidate();
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * 控制外观模式：MODE_NONE,MODE_CIRCLE,MODE_OVAL,MODE_ROUND
     */
    public void setCurrMode(int mode) {
        currMode = mode;
        invalidate();
    }

    public int getCurrMode() {
        return currMode;
    }

    /**
     * 控制圆角弧度
     */
    public void setCurrRound(int round) {
        currRound = round;
        // The radius is drawn only in round mode, so other modes skip the redraw; onDraw still
        // caps the value.
        if (currMode == MODE_ROUND)
            invalidate();
    }

    public int getCurrRound() {
        return currRound;
    }

    /**
     * 控制是否自定义宽高
     */
    public void setUserDefined(boolean userDefined) {
        // The custom size setters do not invalidate; the values apply at the next draw.
        this.userDefined = userDefined;
    }

    public boolean isUserDefined() {
        return userDefined;
    }

    /**
     * 设置自定义宽
     */
    public void setUserWidth(int width) {
        userWidth = width;
    }

    public int getUserWidth() {
        return userWidth;
    }

    /**
     * 设置自定义高
     */
    public void setUserHeight(int height) {
        userHeight = height;
    }

    public int getUserHeight() {
        return userHeight;
    }

    @Override
    public void setBackground(Drawable background) {
        // These overrides change only the field, never the view's own background, so the
        // background appears only inside the shape.
        this.background = background;
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        background = new ColorDrawable(color);
        invalidate();
    }

    @Override
    public void setBackgroundResource(int resId) {
        background = getResources().getDrawable(resId);
        invalidate();
    }

    @Override
    public void setBackgroundTintList(ColorStateList tint) {
        // The tint is applied through the view, then the field is replaced by whatever background
        // the view itself now holds.
        super.setBackgroundTintList(tint);
        background = super.getBackground();
        invalidate();
    }
}
