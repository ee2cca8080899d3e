/*
 * Adds four side images to an AppCompatTextView, each with its own box size, fit mode, transform
 * matrix and tint, set from XML attributes or from setters. init reads the attributes once. Each
 * setter stores its value and calls the overridden invalidate, which raises mDrawablesChanged;
 * onSizeChanged raises it too. The next onDraw sizes each present side's box, with a 0 dimension
 * falling back to the image's intrinsic size or the view size, and reshapes the image by its
 * ScaleType, often by painting it into a new bitmap. It then tints the result and hands all four
 * to setCompoundDrawables before TextView draws. The getters return the stored source images and
 * settings, not the reshaped copies on screen.
 */
package com.ixreno.konshine.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixreno.konshine.R;

/**
 *
 * android标准控件TextView自定义属性和扩展类。属性分别为:
 *drawableLeft: CompatTextView左边图片
 *drawableRight: CompatTextView右边图片
 *drawableTop: CompatTextView上面图片
 *drawableBottom: CompatTextView下面图片
 *leftDrawableWidth: CompatTextView左边图片宽度，默认图片自身宽度
 *leftDrawableHeight: CompatTextView左边图片高度，默认控件高度
 *rightDrawableWidth: CompatTextView右边图片宽度，默认图片自身宽度
 *rightDrawableHeight: CompatTextView右边图片高度，默认控件高度
 *topDrawableWidth: CompatTextView上面图片宽度，默认控件宽度
 *topDrawableHeight: CompatTextView上面图片高度，默认图片自身高度
 *bottomDrawableWidth: CompatTextView下面图片宽度，默认控件宽度
 *bottomDrawableHeight: CompatTextView下面图片高度，默认图片自身高度
 *leftDrawableScaleType: CompatTextView左边图片填充方式，默认居中:center
 *rightDrawableScaleType: CompatTextView右边图片填充方式，默认居中:center
 *topDrawableScaleType: CompatTextView上面图片填充方式，默认居中:center
 *bottomDrawableScaleType: CompatTextView下面图片填充方式，默认居中:center
 *leftTint: CompatTextView左边图片着色
 *leftTintMode: CompatTextView左边图片着色模式
 *topTint: CompatTextView上面图片着色
 *topTintMode: CompatTextView上面图片着色模式
 *rightTint: CompatTextView右边图片着色
 *rightTintMode: CompatTextView右边图片着色模式
 *bottomTint: CompatTextView下面图片着色
 *bottomTintMode: CompatTextView下面图片着色模式
 * 之后可以使用CompatTextView来替代控件TextView
 *
 * Android标准控件TextView自定义属性和扩展类
 **/

public class CompatTextView extends AppCompatTextView {

    /* CompatTextView左边图片 */
    private Drawable mDrawableLeft = null;

    /* CompatTextView右边图片 */
    private Drawable mDrawableRight = null;

    /* CompatTextView上面图片 */
    private Drawable mDrawableTop = null;

    /* CompatTextView下面图片 */
    private Drawable mDrawableBottom = null;

    /* CompatTextView左边图片宽度 */
    private int mLeftDrawableWidth = 0;
    /* CompatTextView左边图片高度 */
    private int mLeftDrawableHeight = 0;

    /* CompatTextView右边图片宽度 */
    private int mRightDrawableWidth = 0;
    /* CompatTextView右边图片高度 */
    private int mRightDrawableHeight = 0;

    /* CompatTextView上面图片宽度 */
    private int mTopDrawableWidth = 0;
    /* CompatTextView上面图片高度 */
    private int mTopDrawableHeight = 0;

    /* CompatTextView下面图片宽度 */
    private int mBottomDrawableWidth = 0;
    /* CompatTextView下面图片高度 */
    private int mBottomDrawableHeight = 0;

    /* CompatTextView左边图片填充方式 */
    private ScaleType mLeftDrawableScaleType = ScaleType.CENTER;

    /* CompatTextView右边图片填充方式 */
    private ScaleType mRightDrawableScaleType = ScaleType.CENTER;

    /* CompatTextView上面图片填充方式 */
    private ScaleType mTopDrawableScaleType = ScaleType.CENTER;

    /* CompatTextView下面图片填充方式 */
    private ScaleType mBottomDrawableScaleType = ScaleType.CENTER;

    /* CompatTextView左边图片Tint */
    private ColorStateList mLeftTintList = null;

    /* CompatTextView左边图片Tint标记 */
    private boolean mHasDrawableLeftTint = false;

    /* CompatTextView左边图片TintMode */
    private PorterDuff.Mode mDrawableLeftTintMode = null;

    /* CompatTextView左边图片TintMode标记 */
    private boolean mHasDrawableLeftTintMode = false;

    /* CompatTextView上面图片Tint */
    private ColorStateList mTopTintList = null;

    /* CompatTextView上面图片Tint标记 */
    private boolean mHasDrawableTopTint = false;

    /* CompatTextView上面图片TintMode */
    private PorterDuff.Mode mDrawableTopTintMode = null;

    /* CompatTextView上面图片TintMode标记 */
    private boolean mHasDrawableTopTintMode = false;

    /* CompatTextView右边图片Tint */
    private ColorStateList mRightTintList = null;

    /* CompatTextView右边图片Tint标记 */
    private boolean mHasDrawableRightTint = false;

    /* CompatTextView右边图片TintMode */
    private PorterDuff.Mode mDrawableRightTintMode = null;

    /* CompatTextView右边图片TintMode标记 */
    private boolean mHasDrawableRightTintMode = false;

    /* CompatTextView下面图片Tint */
    private ColorStateList mBottomTintList = null;

    /* CompatTextView下面图片Tint标记 */
    private boolean mHasDrawableBottomTint = false;

    /* CompatTextView下面图片TintMode */
    private PorterDuff.Mode mDrawableBottomTintMode = null;

    /* CompatTextView下面图片TintMode标记 */
    private boolean mHasDrawableBottomTintMode = false;

    /* CompatTextView左边图片ImageViewMatrix值 */
    private Matrix mLeftMatrix = null;

    /* CompatTextView右边图片ImageViewMatrix值 */
    private Matrix mRightMatrix = null;

    /* CompatTextView上面图片ImageViewMatrix值 */
    private Matrix mTopMatrix = null;

    /* CompatTextView下面图片ImageViewMatrix值 */
    private Matrix mBottomMatrix = null;

    /* CompatTextView图片需要重建标记 */
    private boolean mDrawablesChanged = true;

    /*
     * 枚举：ScaleType
     */
    public enum ScaleType {
        /**
         * The nativeInt values run 0 to 7 in declaration order, so each constant's nativeInt
         * equals its ordinal. init relies on this when it passes CENTER.ordinal() as the attribute
         * default and then looks the number up by nativeInt.
         */
        MATRIX(0), FIT_XY(1), FIT_START(2), FIT_CENTER(3), FIT_END(4), CENTER(5), CENTER_CROP(6), CENTER_INSIDE(7);
        private ScaleType(int nativeInt) {
            this.nativeInt = nativeInt;
        }
        final int nativeInt;
        /**
         * Linear search over the eight constants. For example, 6 returns CENTER_CROP, and any
         * number outside 0 to 7, such as 42 or -1, falls through the loop and returns MATRIX, so
         * an unknown attribute value never yields null.
         */
        public static ScaleType getScaleType(int value) {
            for(ScaleType item : ScaleType.values()){  //遍历所有枚举值
                if(item.nativeInt == value){
                    return item;
                }
            }
            return MATRIX;
        }
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public CompatTextView(Context context) {
        // Delegates with null attributes. obtainStyledAttributes accepts a null set, so init then
        // gives every side its default: no image, 0 sizes, CENTER fit and no tint.
        this(context, null);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs AttributeSet
     */
    public CompatTextView(Context context, AttributeSet attrs) {
        // Delegates with a default style attribute of 0, so every constructor path ends in the
        // three-argument constructor and runs init exactly once.
        this(context, attrs, 0);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs AttributeSet
     * @param defStyleAttr
     */
    public CompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The superclass must be built first so the standard TextView attributes are applied. The
        // field initializers then run before init overwrites them with the values from XML.
        super(context, attrs, defStyleAttr);

        // init only fills fields. Nothing is sized or drawn here, because the view has no width or
        // height yet; that work waits for onDraw.
        init(context, attrs);
    }

    /**
     * 初始化函数
     *
     * @param context 上下文
     * @param attrs AttributeSet
     */
    private void init(Context context, AttributeSet attrs) {
        /* 属性值获取 */
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CompatTextView);

        // The start attribute is read first and the left one only as a fallback, so when a layout
        // gives both, the start image wins.
        mDrawableLeft = typedArray.getDrawable(R.styleable.CompatTextView_drawableStart);

        if (mDrawableLeft == null) {
            mDrawableLeft = typedArray.getDrawable(R.styleable.CompatTextView_drawableLeft);
        }

        // Same rule for the right side: the end attribute takes priority and the right attribute
        // is used only when no end image was given.
        mDrawableRight = typedArray.getDrawable(R.styleable.CompatTextView_drawableEnd);

        if (mDrawableRight == null) {
            mDrawableRight = typedArray.getDrawable(R.styleable.CompatTextView_drawableRight);
        }

        // The top and bottom images each have one attribute, with no start or end alternative.
        mDrawableTop = typedArray.getDrawable(R.styleable.CompatTextView_drawableTop);
        mDrawableBottom = typedArray.getDrawable(R.styleable.CompatTextView_drawableBottom);

        // A default of 0 here means "not set". onDraw treats 0 as a request for the default box
        // size, not as an empty box, so 0 can never be a real size.
        mLeftDrawableWidth = typedArray.getDimensionPixelSize(R.styleable.CompatTextView_leftDrawableWidth, 0);
        mLeftDrawableHeight = typedArray.getDimensionPixelSize(R.styleable.CompatTextView_leftDrawableHeight, 0);
        mRightDrawableWidth = typedArray.getDimensionPixelSize(R.styleable.CompatTextView_rightDrawableWidth, 0);
        mRightDrawableHeight = typedArray.getDimensionPixelSize(R.styleable.CompatTextView_rightDrawableHeight, 0);

        mTopDrawableWidth = typedArray.getDimensionPixelSize(R.styleable.CompatTextView_topDrawableWidth, 0);
        mTopDrawableHeight = typedArray.getDimensionPixelSize(R.styleable.CompatTextView_topDrawableHeight, 0);
        mBottomDrawableWidth = typedArray.getDimensionPixelSize(R.styleable.CompatTextView_bottomDrawableWidth, 0);
        mBottomDrawableHeight = typedArray.getDimensionPixelSize(R.styleable.CompatTextView_bottomDrawableHeight, 0);

        // The default passed here is 5, which getScaleType maps back to CENTER. A stored number
        // outside 0 to 7 becomes MATRIX.
        mLeftDrawableScaleType = ScaleType.getScaleType(typedArray.getInt(R.styleable.CompatTextView_leftDrawableScaleType, ScaleType.CENTER.ordinal()));
        mRightDrawableScaleType = ScaleType.getScaleType(typedArray.getInt(R.styleable.CompatTextView_rightDrawableScaleType, ScaleType.CENTER.ordinal()));
        mTopDrawableScaleType = ScaleType.getScaleType(typedArray.getInt(R.styleable.CompatTextView_topDrawableScaleType, ScaleType.CENTER.ordinal()));
        mBottomDrawableScaleType = ScaleType.getScaleType(typedArray.getInt(R.styleable.CompatTextView_bottomDrawableScaleType, ScaleType.CENTER.ordinal()));

        // Giving a tint also switches the mode on, set to SRC_ATOP. The mode attribute is checked
        // after this, so an explicit mode in the same layout replaces that default.
        if (typedArray.hasValue(R.styleable.CompatTextView_leftTint)) {
            mLeftTintList = typedArray.getColorStateList(R.styleable.CompatTextView_leftTint);

            mHasDrawableLeftTint = true;

            mDrawableLeftTintMode = PorterDuff.Mode.SRC_ATOP;
            mHasDrawableLeftTintMode = true;
        }

        if (typedArray.hasValue(R.styleable.CompatTextView_leftTintMode)) {
            // The attribute number is mapped by hand: 3 to SRC_OVER, 5 to SRC_IN, 9 to SRC_ATOP,
            // 12 to ADD, 13 to MULTIPLY and 14 to SCREEN. For example, 5 gives SRC_IN. Any other
            // number, including the -1 default, leaves the mode as it was: SRC_ATOP if a tint was
            // given, otherwise null.
            int value = typedArray.getInt(R.styleable.CompatTextView_leftTintMode, -1);

            if (value == 3) {
                mDrawableLeftTintMode = PorterDuff.Mode.SRC_OVER;
            } else if (value == 5) {
                mDrawableLeftTintMode = PorterDuff.Mode.SRC_IN;
            } else if (value == 9) {
                mDrawableLeftTintMode = PorterDuff.Mode.SRC_ATOP;
            } else if (value == 12) {
                mDrawableLeftTintMode = PorterDuff.Mode.ADD;
            } else if (value == 13) {
                mDrawableLeftTintMode = PorterDuff.Mode.MULTIPLY;
            } else if (value == 14) {
                mDrawableLeftTintMode = PorterDuff.Mode.SCREEN;
            }

            // The mode flag is raised whenever the attribute is present, even when the number
            // matched none of the listed cases.
            mHasDrawableLeftTintMode = true;
        }

        // The top side follows the same two-step rule as the left: the tint sets SRC_ATOP as the
        // default mode, then an explicit mode attribute overrides it.
        if (typedArray.hasValue(R.styleable.CompatTextView_topTint)) {
            mTopTintList = typedArray.getColorStateList(R.styleable.CompatTextView_topTint);

            mHasDrawableTopTint = true;

            mDrawableTopTintMode = PorterDuff.Mode.SRC_ATOP;
            mHasDrawableTopTintMode = true;
        }

        // Same number-to-mode table as the left side. An unlisted number keeps the earlier mode
        // but still raises the flag.
        if (typedArray.hasValue(R.styleable.CompatTextView_topTintMode)) {
            int value = typedArray.getInt(R.styleable.CompatTextView_topTintMode, -1);

            if (value == 3) {
                mDrawableTopTintMode = PorterDuff.Mode.SRC_OVER;
            } else if (value == 5) {
                mDrawableTopTintMode = PorterDuff.Mode.SRC_IN;
            } else if (value == 9) {
                mDrawableTopTintMode = PorterDuff.Mode.SRC_ATOP;
            } else if (value == 12) {
                mDrawableTopTintMode = PorterDuff.Mode.ADD;
            } else if (value == 13) {
                mDrawableTopTintMode = PorterDuff.Mode.MULTIPLY;
            } else if (value == 14) {
                mDrawableTopTintMode = PorterDuff.Mode.SCREEN;
            }

            mHasDrawableTopTintMode = true;
        }

        // The right side repeats the rule: the tint turns on SRC_ATOP, and the mode attribute
        // below can replace it.
        if (typedArray.hasValue(R.styleable.CompatTextView_rightTint)) {
            mRightTintList = typedArray.getColorStateList(R.styleable.CompatTextView_rightTint);

            mHasDrawableRightTint = true;
            mDrawableRightTintMode = PorterDuff.Mode.SRC_ATOP;
            mHasDrawableRightTintMode = true;
        }

        // The right side uses the same mapping table as the other three sides.
        if (typedArray.hasValue(R.styleable.CompatTextView_rightTintMode)) {
            int value = typedArray.getInt(R.styleable.CompatTextView_rightTintMode, -1);

            if (value == 3) {
                mDrawableRightTintMode = PorterDuff.Mode.SRC_OVER;
            } else if (value == 5) {
                mDrawableRightTintMode = PorterDuff.Mode.SRC_IN;
            } else if (value == 9) {
                mDrawableRightTintMode = PorterDuff.Mode.SRC_ATOP;
            } else if (value == 12) {
                mDrawableRightTintMode = PorterDuff.Mode.ADD;
            } else if (value == 13) {
                mDrawableRightTintMode = PorterDuff.Mode.MULTIPLY;
            } else if (value == 14) {
                mDrawableRightTintMode = PorterDuff.Mode.SCREEN;
            }

            mHasDrawableRightTintMode = true;
        }

        // The bottom side repeats the tint-then-mode order, so an explicit mode wins over the
        // SRC_ATOP default.
        if (typedArray.hasValue(R.styleable.CompatTextView_bottomTint)) {
            mBottomTintList = typedArray.getColorStateList(R.styleable.CompatTextView_bottomTint);

            mHasDrawableBottomTint = true;
            mDrawableBottomTintMode = PorterDuff.Mode.SRC_ATOP;
            mHasDrawableBottomTintMode = true;
        }

        // Last of the four identical mode tables. Unknown numbers keep the previous mode and still
        // set the flag.
        if (typedArray.hasValue(R.styleable.CompatTextView_bottomTintMode)) {
            int value = typedArray.getInt(R.styleable.CompatTextView_bottomTintMode, -1);

            if (value == 3) {
                mDrawableBottomTintMode = PorterDuff.Mode.SRC_OVER;
            } else if (value == 5) {
                mDrawableBottomTintMode = PorterDuff.Mode.SRC_IN;
            } else if (value == 9) {
                mDrawableBottomTintMode = PorterDuff.Mode.SRC_ATOP;
            } else if (value == 12) {
                mDrawableBottomTintMode = PorterDuff.Mode.ADD;
            } else if (value == 13) {
                mDrawableBottomTintMode = PorterDuff.Mode.MULTIPLY;
            } else if (value == 14) {
                mDrawableBottomTintMode = PorterDuff.Mode.SCREEN;
            }

            mHasDrawableBottomTintMode = true;
        }

        // Each side starts with an identity matrix, so a MATRIX fit with no matrix setter call
        // draws an unchanged copy of the image.
        mLeftMatrix = new Matrix();
        mRightMatrix = new Matrix();
        mTopMatrix = new Matrix();
        mBottomMatrix = new Matrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The images are rebuilt only after a change. Setting them invalidates the view, so
        // rebuilding on every draw would redraw it without end.
        if (!mDrawablesChanged) {
            // A clean pass only draws the compound drawables TextView already holds, so no bitmaps
            // are made again.
            super.onDraw(canvas);
            return;
        }

        // A side with no source image keeps null here. Passing that null to setCompoundDrawables
        // removes any image shown on that side before.
        Drawable leftDrawable = null;
        Drawable topDrawable = null;
        Drawable rightDrawable = null;
        Drawable bottomDrawable = null;

        /* CompatTextView左边图片显示 */
        if (mDrawableLeft != null) {
            // The left box is the image's own width by the full view height unless set. For
            // example, a 24-pixel-wide image in a 100-pixel-tall view with no sizes set gets a
            // 24x100 box.
            int desWidth = mLeftDrawableWidth == 0 ? mDrawableLeft.getIntrinsicWidth() : mLeftDrawableWidth;
            int desHeight = mLeftDrawableHeight == 0 ? getHeight() : mLeftDrawableHeight;
            Drawable tDrawable = mDrawableLeft;

            // Each case either changes the bounds of the source itself or replaces tDrawable with
            // a new bitmap-backed drawable of the box. Either way, the stored mDrawableLeft keeps
            // pointing at the source.
            switch (mLeftDrawableScaleType) {
                case FIT_XY: {
                    // The source is stretched to the box with no copy. Its own bounds are changed,
                    // so the same object shown elsewhere is affected too.
                    tDrawable.setBounds(0, 0, desWidth, desHeight);
                }
                break;
                case FIT_START: {
                    // The bitmap is a strip as wide as the box and as tall as the whole view, and
                    // tag 0 puts the scaled image at its top-left. For example, a 40x40 image with
                    // height 20 in a 100-pixel view is drawn as 20x20 at the top of a 40x100
                    // strip.
                    tDrawable = FitStartOrEndDrawable(tDrawable, desWidth, getHeight(), desWidth, desHeight, 0);
                    tDrawable.setBounds(0, 0, desWidth, getHeight());
                }
                break;
                case FIT_END: {
                    // Tag 1 anchors the scaled image to the bottom of the same strip. In the 40x40
                    // example it lands at y 80 to 100.
                    tDrawable = FitStartOrEndDrawable(tDrawable, desWidth, getHeight(), desWidth, desHeight, 1);
                    tDrawable.setBounds(0, 0, desWidth, getHeight());
                }
                break;
                case FIT_CENTER: {
                    // Only the source's bounds change, and tDrawable stays the source, so any tint
                    // below is applied to the stored image itself.
                    FitCenterDrawable(tDrawable, desWidth, desHeight);
                }
                break;
                case CENTER: {
                    // CenterDrawable draws the source at its own size, centred in the box. Only a
                    // source that already matches the box keeps its own drawable.
                    if (tDrawable.getIntrinsicWidth() != desWidth || tDrawable.getIntrinsicHeight() != desHeight) {
                        tDrawable = CenterDrawable(tDrawable, desWidth, desHeight);
                    }

                    tDrawable.setBounds(0, 0, desWidth, desHeight);
                }
                break;
                case CENTER_CROP: {
                    // A new bitmap of exactly the box size is always made, even when the source
                    // already fits.
                    tDrawable = CenterCropDrawable(tDrawable, desWidth, desHeight);
                    tDrawable.setBounds(0, 0, desWidth, desHeight);
                }
                break;
                case CENTER_INSIDE: {
                    // Only an image larger than the box on either axis is shrunk into a new
                    // bitmap. A smaller one is left as it is and drawn at its own size from the
                    // box's top-left, not centred.
                    if (tDrawable.getIntrinsicWidth() > desWidth || tDrawable.getIntrinsicHeight() > desHeight) {
                        tDrawable = CenterInsideDrawable(tDrawable, desWidth, desHeight);
                    }

                    // The bounds come from the possibly shrunk image rather than the box, so the
                    // area it takes can be smaller than desWidth by desHeight.
                    tDrawable.setBounds(0, 0, tDrawable.getIntrinsicWidth(), tDrawable.getIntrinsicHeight());
                }
                break;
                case MATRIX: {
                    // The matrix is applied while copying into a new bitmap. The bounds below then
                    // stretch that result to fill the box, so a matrix that doubles the size still
                    // ends up desWidth by desHeight.
                    tDrawable = matrixDrawable(tDrawable, mLeftMatrix);
                    tDrawable.setBounds(0, 0, desWidth, desHeight);
                }
                break;
                // All eight constants have their own case, so this branch covers none of them.
                default:
                    break;
            }

            // From Lollipop on, the tint list and mode are set on the drawable itself. Older
            // versions can only take a single colour filter, so they use the list's default colour
            // and lose any state-based colours. A drawable from resources shares its state with
            // the resource's other users, so it is mutated before it is tinted.
            if (mHasDrawableLeftTint) {
                // When no bitmap was made, tDrawable is still the stored source, and mutate gives
                // it its own state before the tint is set on it.
                tDrawable = tDrawable.mutate();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tDrawable.setTintList(mLeftTintList);

                    // Without the mode flag, the drawable keeps whatever tint mode it already had
                    // instead of receiving one.
                    if (mHasDrawableLeftTintMode) {
                        tDrawable.setTintMode(mDrawableLeftTintMode);
                    }
                } else {
                    // SRC_ATOP is the fallback for the colour filter when no mode was chosen.
                    PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;

                    if (mHasDrawableLeftTintMode) {
                        mode = mDrawableLeftTintMode;
                    }

                    // On old versions only the list's default colour is used, so a list with a
                    // pressed colour shows its default colour in every state.
                    tDrawable.setColorFilter(mLeftTintList.getDefaultColor(), mode);
                }
            }

            // The finished drawable has its bounds already set. setCompoundDrawables uses those
            // bounds as given, which is why every case sets them.
            leftDrawable = tDrawable;
        }

        /* CompatTextView上面图片显示 */
        if (mDrawableTop != null) {
            // The top box mirrors the left one on the other axis: the full view width by the
            // image's own height unless set.
            int desWidth = mTopDrawableWidth == 0 ? getWidth() : mTopDrawableWidth;
            int desHeight = mTopDrawableHeight == 0 ? mDrawableTop.getIntrinsicHeight() : mTopDrawableHeight;
            Drawable tDrawable = mDrawableTop;

            switch (mTopDrawableScaleType) {
                case FIT_XY: {
                    tDrawable.setBounds(0, 0, desWidth, desHeight);
                }
                break;
                case FIT_START: {
                    // The strip for the top side is as wide as the view and as tall as the box,
                    // and tag 0 places the scaled image at its left end.
                    tDrawable = FitStartOrEndDrawable(tDrawable, getWidth(), desHeight, desWidth, desHeight, 0);
                    tDrawable.setBounds(0, 0, getWidth(), desHeight);
                }
                break;
                case FIT_END: {
                    // Tag 2 places the scaled image at the right end of the view-wide strip, so
                    // the top side's FIT_END aligns right, not down.
                    tDrawable = FitStartOrEndDrawable(tDrawable, getWidth(), desHeight, desWidth, desHeight, 2);
                    tDrawable.setBounds(0, 0, getWidth(), desHeight);
                }
                break;
                case FIT_CENTER: {
                    FitCenterDrawable(tDrawable, desWidth, desHeight);
                }
                break;
                case CENTER: {
                    // The bitmap copy is made only when the intrinsic size differs from the box.
                    // For example, a 24x24 image in a 24x24 box is used directly.
                    if (tDrawable.getIntrinsicWidth() != desWidth || tDrawable.getIntrinsicHeight() != desHeight) {
                        tDrawable = CenterDrawable(tDrawable, desWidth, desHeight);
                    }

                    tDrawable.setBounds(0, 0, desWidth, desHeight);
                }
                break;
                case CENTER_CROP: {
                    // Same cover-and-crop copy as the left side, sized to the top box.
                    tDrawable = CenterCropDrawable(tDrawable, desWidth, desHeight);
                    tDrawable.setBounds(0, 0, desWidth, desHeight);
                }
                break;
                case CENTER_INSIDE: {
                    // Same rule as the left side: only an image too big for the box is shrunk into
                    // a new bitmap.
                    if (tDrawable.getIntrinsicWidth() > desWidth || tDrawable.getIntrinsicHeight() > desHeight) {
                        tDrawable = CenterInsideDrawable(tDrawable, desWidth, desHeight);
                    }

                    tDrawable.setBounds(0, 0, tDrawable.getIntrinsicWidth(), tDrawable.getIntrinsicHeight());
                }
                break;
                case MATRIX: {
                    // Uses the top side's own matrix, which is kept apart from the other three
                    // sides' matrices.
                    tDrawable = matrixDrawable(tDrawable, mTopMatrix);
                    tDrawable.setBounds(0, 0, desWidth, desHeight);
                }
                break;
                default:
                    break;
            }

            // The top tint follows the same version split as the left: a tint list on newer
            // systems, and a single colour filter from the default colour before that.
            if (mHasDrawableTopTint) {
                tDrawable = tDrawable.mutate();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tDrawable.setTintList(mTopTintList);

                    if (mHasDrawableTopTintMode) {
                        tDrawable.setTintMode(mDrawableTopTintMode);
                    }
                } else {
                    PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;

                    if (mHasDrawableTopTintMode) {
                        mode = mDrawableTopTintMode;
                    }

                    tDrawable.setColorFilter(mTopTintList.getDefaultColor(), mode);
                }
            }

            // Stored for the single setCompoundDrawables call that follows all four sides.
            topDrawable = tDrawable;
        }

        /* CompatTextView右边图片显示 */
        if (mDrawableRight != null) {
            // The right box uses the same defaults as the left: the image's own width by the view
            // height.
            int desWidth = mRightDrawableWidth == 0 ? mDrawableRight.getIntrinsicWidth() : mRightDrawableWidth;
            int desHeight = mRightDrawableHeight == 0 ? getHeight() : mRightDrawableHeight;
            Drawable tDrawable = mDrawableRight;

            switch (mRightDrawableScaleType) {
                case FIT_XY: {
                    tDrawable.setBounds(0, 0, desWidth, desHeight);
                }
                break;
                case FIT_START: {
                    // Tags 3 and 4 place the right image at the right of its strip, at the top or
                    // the bottom.
                    tDrawable = FitStartOrEndDrawable(tDrawable, desWidth, getHeight(), desWidth, desHeight, 3);
                    tDrawable.setBounds(0, 0, desWidth, getHeight());
                }
                break;
                case FIT_END: {
                    // Tag 4 places the scaled image at the bottom-right of the strip, so it sits
                    // at the bottom of the right side's strip.
                    tDrawable = FitStartOrEndDrawable(tDrawable, desWidth, getHeight(), desWidth, desHeight, 4);
                    tDrawable.setBounds(0, 0, desWidth, getHeight());
                }
                break;
                case FIT_CENTER: {
                    // Like the other sides, FIT_CENTER only changes the source's bounds and
                    // creates no bitmap.
                    FitCenterDrawable(tDrawable, desWidth, desHeight);
                }
                break;
                case CENTER: {
                    if (tDrawable.getIntrinsicWidth() != desWidth || tDrawable.getIntrinsicHeight() != desHeight) {
                        tDrawable = CenterDrawable(tDrawable, desWidth, desHeight);
                    }

                    tDrawable.setBounds(0, 0, desWidth, desHeight);
                }
                break;
                case CENTER_CROP: {
                    // The right side's cover-and-crop copy fills the whole box, like the other
                    // sides' copies.
                    tDrawable = CenterCropDrawable(tDrawable, desWidth, desHeight);
                    tDrawable.setBounds(0, 0, desWidth, desHeight);
                }
                break;
                case CENTER_INSIDE: {
                    if (tDrawable.getIntrinsicWidth() > desWidth || tDrawable.getIntrinsicHeight() > desHeight) {
                        tDrawable = CenterInsideDrawable(tDrawable, desWidth, desHeight);
                    }

                    tDrawable.setBounds(0, 0, tDrawable.getIntrinsicWidth(), tDrawable.getIntrinsicHeight());
                }
                break;
                case MATRIX: {
                    // Uses the right side's own matrix.
                    tDrawable = matrixDrawable(tDrawable, mRightMatrix);
                    tDrawable.setBounds(0, 0, desWidth, desHeight);
                }
                break;
                default:
                    break;
            }

            // The right tint follows the same rules as the left, including mutating the source
            // when no bitmap was made.
            if (mHasDrawableRightTint) {
                tDrawable = tDrawable.mutate();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tDrawable.setTintList(mRightTintList);

                    if (mHasDrawableRightTintMode) {
                        tDrawable.setTintMode(mDrawableRightTintMode);
                    }
                } else {
                    PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;

                    if (mHasDrawableRightTintMode) {
                        mode = mDrawableRightTintMode;
                    }

                    tDrawable.setColorFilter(mRightTintList.getDefaultColor(), mode);
                }
            }

            rightDrawable = tDrawable;
        }

        /* CompatTextView下面图片显示 */
        if (mDrawableBottom != null) {
            // The bottom box uses the same defaults as the top: the view width by the image's own
            // height.
            int desWidth = mBottomDrawableWidth == 0 ? getWidth() : mBottomDrawableWidth;
            int desHeight = mBottomDrawableHeight == 0 ? mDrawableBottom.getIntrinsicHeight() : mBottomDrawableHeight;
            Drawable tDrawable = mDrawableBottom;

            switch (mBottomDrawableScaleType) {
                case FIT_XY: {
                    tDrawable.setBounds(0, 0, desWidth, desHeight);
                }
                break;
                case FIT_START: {
                    // The bottom side uses the top side's tags, so its FIT_START sits at the left
                    // end and its FIT_END at the right end of a view-wide strip.
                    tDrawable = FitStartOrEndDrawable(tDrawable, getWidth(), desHeight, desWidth, desHeight, 0);
                    tDrawable.setBounds(0, 0, getWidth(), desHeight);
                }
                break;
                case FIT_END: {
                    tDrawable = FitStartOrEndDrawable(tDrawable, getWidth(), desHeight, desWidth, desHeight, 2);
                    tDrawable.setBounds(0, 0, getWidth(), desHeight);
                }
                break;
                case FIT_CENTER: {
                    FitCenterDrawable(tDrawable, desWidth, desHeight);
                }
                break;
                case CENTER: {
                    // Same size check as the other sides, so a box that matches the image reuses
                    // the source.
                    if (tDrawable.getIntrinsicWidth() != desWidth || tDrawable.getIntrinsicHeight() != desHeight) {
                        tDrawable = CenterDrawable(tDrawable, desWidth, desHeight);
                    }

                    tDrawable.setBounds(0, 0, desWidth, desHeight);
                }
                break;
                case CENTER_CROP: {
                    tDrawable = CenterCropDrawable(tDrawable, desWidth, desHeight);
                    // The bottom side's cover-and-crop copy fills its box.
                    tDrawable.setBounds(0, 0, desWidth, desHeight);
                }
                break;
                case CENTER_INSIDE: {
                    if (tDrawable.getIntrinsicWidth() > desWidth || tDrawable.getIntrinsicHeight() > desHeight) {
                        tDrawable = CenterInsideDrawable(tDrawable, desWidth, desHeight);
                    }

                    tDrawable.setBounds(0, 0, tDrawable.getIntrinsicWidth(), tDrawable.getIntrinsicHeight());
                }
                break;
                case MATRIX: {
                    // Uses the bottom side's own matrix.
                    tDrawable = matrixDrawable(tDrawable, mBottomMatrix);
                    tDrawable.setBounds(0, 0, desWidth, desHeight);
                }
                break;
                default:
                    break;
            }

            // The bottom tint uses the same version split as the other three sides.
            if (mHasDrawableBottomTint) {
                tDrawable = tDrawable.mutate();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tDrawable.setTintList(mBottomTintList);

                    if (mHasDrawableBottomTintMode) {
                        tDrawable.setTintMode(mDrawableBottomTintMode);
                    }
                } else {
                    PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;

                    if (mHasDrawableBottomTintMode) {
                        mode = mDrawableBottomTintMode;
                    }

                    tDrawable.setColorFilter(mBottomTintList.getDefaultColor(), mode);
                }
            }

            bottomDrawable = tDrawable;
        }

        // A draw pass after a change rebuilds the bitmaps for the scaled types and passes the
        // results back to TextView before its own drawing. This is why the compound drawables
        // follow the current view size and settings.
        setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, bottomDrawable);
        // The flag is cleared only after setCompoundDrawables. Its internal invalidation reaches
        // the overridden invalidate and sets the flag back to true, so clearing it first would
        // make the very next draw rebuild everything again.
        mDrawablesChanged = false;

        // The text and the new compound drawables are drawn by TextView in the same pass.
        super.onDraw(canvas);
    }

    @Override
    public void invalidate() {
        // Every setter ends here, so its change is rebuilt on the next draw.
        mDrawablesChanged = true;
        // The flag is raised before the redraw is requested, so the draw that follows already sees
        // it.
        super.invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only the flag is set here, with no redraw request. The rebuild happens on whatever draw
        // pass follows the size change.
        super.onSizeChanged(w, h, oldw, oldh);
        // The default image sizes follow the view size.
        mDrawablesChanged = true;
    }

    /**
     * CompatTextView左边图片设置
     *
     * @param drawableLeft CompatTextView左边图片
     */
    public void setDrawableLeft(Drawable drawableLeft) {
        // Only the reference is stored. Sizing, copying and tinting wait for the next draw, and
        // this reference stays the source for every later rebuild.
        mDrawableLeft = drawableLeft;

        invalidate();
    }

    /**
     * CompatTextView左边图片设置
     *
     * @param resId CompatTextView左边图片资源Id：R.drawable.id
     */
    public void setDrawableLeft(int resId) {
        // A resource id of 0 clears the left image. Any other id is loaded through the resources
        // without a theme.
        Drawable drawableLeft = resId == 0 ? null : getContext().getResources().getDrawable(resId);

        setDrawableLeft(drawableLeft);
    }

    /**
     * CompatTextView左边图片设置
     *
     * @param icon CompatTextView左边图片Icon对象
     */
    public void setDrawableLeft(Icon icon) {
        Drawable drawableLeft = null;

        // An Icon is loaded only on Android M and later. On older versions, as with a null icon,
        // the image stays null and the left side is cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (icon != null) {
                drawableLeft = icon.loadDrawable(getContext());
            }
        }

        setDrawableLeft(drawableLeft);
    }

    /**
     * CompatTextView左边图片设置
     *
     * @param bitmap CompatTextView左边图片Bitmap对象
     */
    public void setDrawableLeft(Bitmap bitmap) {
        // The bitmap is wrapped with this view's resources, so its intrinsic size is scaled for
        // the screen density. A null bitmap clears the side.
        Drawable drawableLeft = bitmap == null ? null : new BitmapDrawable(getContext().getResources(), bitmap);

        setDrawableLeft(drawableLeft);
    }

    /**
     * CompatTextView左边图片获取
     *
     * @return CompatTextView左边图片
     */
    public Drawable getDrawableLeft() {
        // Returns the stored source, not the scaled, cropped or tinted copy that TextView draws.
        return mDrawableLeft;
    }

    /**
     * CompatTextView右边图片设置
     *
     * @param drawableRight CompatTextView右边图片
     */
    public void setDrawableRight(Drawable drawableRight) {
        mDrawableRight = drawableRight;

        invalidate();
    }

    /**
     * CompatTextView右边图片设置
     *
     * @param resId CompatTextView右边图片资源Id：R.drawable.id
     */
    public void setDrawableRight(int resId) {
        // Same rule as the left side: 0 clears the image.
        Drawable drawableRight = resId == 0 ? null : getContext().getResources().getDrawable(resId);

        setDrawableRight(drawableRight);
    }

    /**
     * CompatTextView右边图片设置
     *
     * @param icon CompatTextView右边图片Icon对象
     */
    public void setDrawableRight(Icon icon) {
        Drawable drawableRight = null;

        // Below M the right side is cleared, not left as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (icon != null) {
                drawableRight = icon.loadDrawable(getContext());
            }
        }

        setDrawableRight(drawableRight);
    }

    /**
     * CompatTextView右边图片设置
     *
     * @param bitmap CompatTextView右边图片Bitmap对象
     */
    public void setDrawableRight(Bitmap bitmap) {
        Drawable drawableRight = bitmap == null ? null : new BitmapDrawable(getContext().getResources(), bitmap);

        setDrawableRight(drawableRight);
    }

    /**
     * CompatTextView右边图片获取
     *
     * @return CompatTextView右边图片
     */
    public Drawable getDrawableRight() {
        // Returns the stored source image for the right side.
        return mDrawableRight;
    }

    /**
     * CompatTextView上面图片设置
     *
     * @param drawableTop CompatTextView上面图片
     */
    public void setDrawableTop(Drawable drawableTop) {
        mDrawableTop = drawableTop;

        invalidate();
    }

    /**
     * CompatTextView上面图片设置
     *
     * @param resId CompatTextView上面图片资源Id：R.drawable.id
     */
    public void setDrawableTop(int resId) {
        // An id of 0 removes the top image.
        Drawable drawableTop = resId == 0 ? null : getContext().getResources().getDrawable(resId);

        setDrawableTop(drawableTop);
    }

    /**
     * CompatTextView上面图片设置
     *
     * @param icon CompatTextView上面图片Icon对象
     */
    public void setDrawableTop(Icon icon) {
        Drawable drawableTop = null;

        // The top image from an Icon also needs M or later, or the side is cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (icon != null) {
                drawableTop = icon.loadDrawable(getContext());
            }
        }

        setDrawableTop(drawableTop);
    }

    /**
     * CompatTextView上面图片设置
     *
     * @param bitmap CompatTextView上面图片Bitmap对象
     */
    public void setDrawableTop(Bitmap bitmap) {
        Drawable drawableTop = bitmap == null ? null : new BitmapDrawable(getContext().getResources(), bitmap);

        setDrawableTop(drawableTop);
    }

    /**
     * CompatTextView上面图片获取
     *
     * @return CompatTextView上面图片
     */
    public Drawable getDrawableTop() {
        return mDrawableTop;
    }

    /**
     * CompatTextView下面图片设置
     *
     * @param drawableBottom CompatTextView下面图片
     */
    public void setDrawableBottom(Drawable drawableBottom) {
        mDrawableBottom = drawableBottom;

        invalidate();
    }

    /**
     * CompatTextView下面图片设置
     *
     * @param resId CompatTextView下面图片资源Id：R.drawable.id
     */
    public void setDrawableBottom(int resId) {
        // An id of 0 removes the bottom image.
        Drawable drawableBottom = resId == 0 ? null : getContext().getResources().getDrawable(resId);

        setDrawableBottom(drawableBottom);
    }

    /**
     * CompatTextView下面图片设置
     *
     * @param icon CompatTextView下面图片Icon对象
     */
    public void setDrawableBottom(Icon icon) {
        Drawable drawableBottom = null;

        // Below M, or with a null icon, the bottom side is cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (icon != null) {
                drawableBottom = icon.loadDrawable(getContext());
            }
        }

        setDrawableBottom(drawableBottom);
    }

    /**
     * CompatTextView下面图片设置
     *
     * @param bitmap CompatTextView下面图片Bitmap对象
     */
    public void setDrawableBottom(Bitmap bitmap) {
        Drawable drawableBottom = bitmap == null ? null : new BitmapDrawable(getContext().getResources(), bitmap);

        setDrawableBottom(drawableBottom);
    }

    /**
     * CompatTextView下面图片获取
     *
     * @return CompatTextView下面图片
     */
    public Drawable getDrawableBottom() {
        return mDrawableBottom;
    }

    /**
     * CompatTextView左边图片宽度设置
     *
     * @param leftDrawableWidth CompatTextView左边图片宽度
     */
    public void setLeftDrawableWidth(int leftDrawableWidth) {
        // Setting 0 gives the default width back, the image's own width, rather than a zero-width
        // box.
        mLeftDrawableWidth = leftDrawableWidth;

        invalidate();
    }

    /**
     * CompatTextView左边图片宽度获取
     *
     * @return CompatTextView左边图片宽度
     */
    public int getLeftDrawableWidth() {
        return mLeftDrawableWidth;
    }

    /**
     * CompatTextView左边图片高度设置
     *
     * @param leftDrawableHeight CompatTextView左边图片高度
     */
    public void setLeftDrawableHeight(int leftDrawableHeight) {
        // Setting 0 gives the default height back, the full view height.
        mLeftDrawableHeight = leftDrawableHeight;

        invalidate();
    }

    /**
     * CompatTextView左边图片高度获取
     *
     * @return CompatTextView左边图片高度
     */
    public int getLeftDrawableHeight() {
        return mLeftDrawableHeight;
    }

    /**
     * CompatTextView右边图片宽度设置
     *
     * @param rightDrawableWidth CompatTextView右边图片宽度
     */
    public void setRightDrawableWidth(int rightDrawableWidth) {
        // Setting 0 gives the default width back, the image's own width.
        mRightDrawableWidth = rightDrawableWidth;

        invalidate();
    }

    /**
     * CompatTextView右边图片宽度获取
     *
     * @return CompatTextView右边图片宽度
     */
    public int getRightDrawableWidth() {
        return mRightDrawableWidth;
    }

    /**
     * CompatTextView右边图片高度设置
     *
     * @param rightDrawableHeight CompatTextView右边图片高度
     */
    public void setRightDrawableHeight(int rightDrawableHeight) {
        // Setting 0 gives the default height back, the view height.
        mRightDrawableHeight = rightDrawableHeight;

        invalidate();
    }

    /**
     * CompatTextView右边图片高度获取
     *
     * @return CompatTextView右边图片高度
     */
    public int getRightDrawableHeight() {
        return mRightDrawableHeight;
    }

    /**
     * CompatTextView上面图片宽度设置
     *
     * @param topDrawableWidth CompatTextView上面图片宽度
     */
    public void setTopDrawableWidth(int topDrawableWidth) {
        // Setting 0 gives the default width back, the view width.
        mTopDrawableWidth = topDrawableWidth;

        invalidate();
    }

    /**
     * CompatTextView上面图片宽度获取
     *
     * @return CompatTextView上面图片宽度
     */
    public int getTopDrawableWidth() {
        return mTopDrawableWidth;
    }

    /**
     * CompatTextView上面图片高度设置
     *
     * @param topDrawableHeight CompatTextView上面图片高度
     */
    public void setTopDrawableHeight(int topDrawableHeight) {
        // Setting 0 gives the default height back, the image's own height.
        mTopDrawableHeight = topDrawableHeight;

        invalidate();
    }

    /**
     * CompatTextView上面图片高度获取
     *
     * @return CompatTextView上面图片高度
     */
    public int getTopDrawableHeight() {
        return mTopDrawableHeight;
    }

    /**
     * CompatTextView下面图片宽度设置
     *
     * @param bottomDrawableWidth CompatTextView下面图片宽度
     */
    public void setBottomDrawableWidth(int bottomDrawableWidth) {
        // Setting 0 gives the default width back, the view width.
        mBottomDrawableWidth = bottomDrawableWidth;

        invalidate();
    }

    /**
     * CompatTextView下面图片宽度获取
     *
     * @return CompatTextView下面图片宽度
     */
    public int getBottomDrawableWidth() {
        return mBottomDrawableWidth;
    }

    /**
     * CompatTextView下面图片高度设置
     *
     * @param bottomDrawableHeight CompatTextView下面图片高度
     */
    public void setBottomDrawableHeight(int bottomDrawableHeight) {
        // Setting 0 gives the default height back, the image's own height.
        mBottomDrawableHeight = bottomDrawableHeight;

        invalidate();
    }

    /**
     * CompatTextView下面图片高度获取
     *
     * @return CompatTextView下面图片高度
     */
    public int getBottomDrawableHeight() {
        return mBottomDrawableHeight;
    }

    /**
     * CompatTextView左边图片填充方式设置
     *
     * @param leftDrawableScaleType CompatTextView左边图片填充方式
     */
    public void setLeftDrawableScaleType(ScaleType leftDrawableScaleType) {
        // The new fit mode is applied on the next draw, starting again from the stored source, so
        // switching modes does not stack one reshaping on top of another.
        mLeftDrawableScaleType = leftDrawableScaleType;

        invalidate();
    }

    /**
     * CompatTextView左边图片填充方式获取
     *
     * @return CompatTextView左边图片填充方式
     */
    public ScaleType getLeftDrawableScaleType() {
        return mLeftDrawableScaleType;
    }

    /**
     * CompatTextView右边图片填充方式设置
     *
     * @param rightDrawableScaleType CompatTextView右边图片填充方式
     */
    public void setRightDrawableScaleType(ScaleType rightDrawableScaleType) {
        mRightDrawableScaleType = rightDrawableScaleType;

        invalidate();
    }

    /**
     * CompatTextView右边图片填充方式获取
     *
     * @return CompatTextView右边图片填充方式
     */
    public ScaleType getRightDrawableScaleType() {
        return mRightDrawableScaleType;
    }

    /**
     * CompatTextView上面图片填充方式设置
     *
     * @param topDrawableScaleType CompatTextView上面图片填充方式
     */
    public void setTopDrawableScaleType(ScaleType topDrawableScaleType) {
        mTopDrawableScaleType = topDrawableScaleType;

        invalidate();
    }

    /**
     * CompatTextView上面图片填充方式获取
     *
     * @return CompatTextView上面图片填充方式
     */
    public ScaleType getTopDrawableScaleType() {
        return mTopDrawableScaleType;
    }

    /**
     * CompatTextView下面图片填充方式设置
     *
     * @param bottomDrawableScaleType CompatTextView下面图片填充方式
     */
    public void setBottomDrawableScaleType(ScaleType bottomDrawableScaleType) {
        mBottomDrawableScaleType = bottomDrawableScaleType;

        invalidate();
    }

    /**
     * CompatTextView下面图片填充方式获取
     *
     * @return CompatTextView下面图片填充方式
     */
    public ScaleType getBottomDrawableScaleType() {
        return mBottomDrawableScaleType;
    }

    /**
     * CompatTextView左边图片ImageViewMatrix值设置
     *
     * @param matrix CompatTextView左边图片ImageViewMatrix值
     */
    public void setLeftImageMatrix(Matrix matrix) {
        // The matrix object itself is stored. Later edits to it are read only when a rebuild runs,
        // which needs a call that ends in invalidate.
        mLeftMatrix = matrix;

        invalidate();
    }

    /**
     * CompatTextView右边图片ImageViewMatrix值设置
     *
     * @param matrix CompatTextView右边图片ImageViewMatrix值
     */
    public void setRightImageMatrix(Matrix matrix) {
        mRightMatrix = matrix;

        invalidate();
    }

    /**
     * CompatTextView上面图片ImageViewMatrix值设置
     *
     * @param matrix CompatTextView上面图片ImageViewMatrix值
     */
    public void setTopImageMatrix(Matrix matrix) {
        mTopMatrix = matrix;

        invalidate();
    }

    /**
     * CompatTextView下面图片ImageViewMatrix值设置
     *
     * @param matrix CompatTextView下面图片ImageViewMatrix值
     */
    public void setBottomImageMatrix(Matrix matrix) {
        mBottomMatrix = matrix;

        invalidate();
    }

    /**
     * CompatTextView图片ImageViewMatrix值设置
     *
     * @param matrixLeft CompatTextView左边图片ImageViewMatrix值
     * @param matrixTop CompatTextView上面图片ImageViewMatrix值
     * @param matrixRight CompatTextView右边图片ImageViewMatrix值
     * @param matrixBottom CompatTextView下面图片ImageViewMatrix值
     */
    public void setImageMatrix(Matrix matrixLeft, Matrix matrixTop, Matrix matrixRight, Matrix matrixBottom) {
        // All four matrices are replaced before the single invalidate, so the next draw uses them
        // together.
        mLeftMatrix = matrixLeft;
        mTopMatrix = matrixTop;
        mRightMatrix = matrixRight;
        mBottomMatrix = matrixBottom;

        invalidate();
    }

    /**
     * CompatTextView左边图片着色设置
     *
     * @param tintList 左边图片着色对象
     */
    public void setLeftImageTintList(ColorStateList tintList) {
        // The flag stays raised after this call, and the list is applied on every rebuild from now
        // on.
        mLeftTintList = tintList;

        mHasDrawableLeftTint = true;

        invalidate();
    }

    /**
     * CompatTextView左边图片着色设置
     *
     * @param color 左边图片颜色，如：0xFF0000ff
     */
    public void setLeftImageTint(int color) {
        try {
            // One colour with a single empty state set matches every state, so the tint is this
            // colour whatever the view's state.
            int[] colors = {color};
            int[][] states = {new int[]{}};

            ColorStateList tintList = new ColorStateList(states, colors);

            // Goes through the list setter, so the flag and the redraw request are handled in one
            // place.
            setLeftImageTintList(tintList);
        } catch(Exception e) {
            // Any failure is only logged. The current tint is left unchanged and nothing is thrown
            // to the caller.
            Log.e("CompatTextView.setLeftImageTint", e.getMessage());
        }
    }

    /**
     * CompatTextView左边图片着色设置
     *
     * @param color 左边图片颜色，如："#0000ff"
     */
    public void setLeftImageTint(String color) {
        try {
            // parseColor accepts forms such as "#0000ff" or "#800000ff" and some colour names. It
            // throws on other strings, which the catch below logs and then ignores.
            int colorValue = Color.parseColor(color);

            setLeftImageTint(colorValue);
        } catch(Exception e) {
            Log.e("CompatTextView.setLeftImageTint", e.getMessage());
        }
    }

    /**
     * CompatTextView左边图片着色获取
     *
     * @return 左边图片着色
     */
    public ColorStateList getLeftImageTintList() {
        return mLeftTintList;
    }

    /**
     * CompatTextView上面图片着色设置
     *
     * @param tintList 上面图片着色对象
     */
    public void setTopImageTintList(ColorStateList tintList) {
        // As on the left, this raises the top tint flag and requests a rebuild.
        mTopTintList = tintList;

        mHasDrawableTopTint = true;

        invalidate();
    }

    /**
     * CompatTextView上面图片着色设置
     *
     * @param color 上面图片颜色，如：0xFF0000ff
     */
    public void setTopImageTint(int color) {
        try {
            // A single empty state set makes the colour apply in every state.
            int[] colors = {color};
            int[][] states = {new int[]{}};

            ColorStateList tintList = new ColorStateList(states, colors);

            setTopImageTintList(tintList);
        } catch(Exception e) {
            Log.e("CompatTextView.setTopImageTint", e.getMessage());
        }
    }

    /**
     * CompatTextView上面图片着色设置
     *
     * @param color 上面图片颜色，如："#0000ff"
     */
    public void setTopImageTint(String color) {
        try {
            int colorValue = Color.parseColor(color);

            setTopImageTint(colorValue);
        } catch(Exception e) {
            Log.e("CompatTextView.setTopImageTint", e.getMessage());
        }
    }

    /**
     * CompatTextView上面图片着色获取
     *
     * @return 上面图片着色
     */
    public ColorStateList getTopImageTintList() {
        return mTopTintList;
    }

    /**
     * CompatTextView右边图片着色设置
     *
     * @param tintList 右边图片着色
     */
    public void setRightImageTintList(ColorStateList tintList) {
        // Raises the right tint flag, so the list is applied on every rebuild.
        mRightTintList = tintList;

        mHasDrawableRightTint = true;

        invalidate();
    }

    /**
     * CompatTextView右边图片着色设置
     *
     * @param color 右边图片颜色，如：0xFF0000ff
     */
    public void setRightImageTint(int color) {
        try {
            // One colour for all states, built the same way as the left side's.
            int[] colors = {color};
            int[][] states = {new int[]{}};

            ColorStateList tintList = new ColorStateList(states, colors);

            setRightImageTintList(tintList);
        } catch(Exception e) {
            Log.e("CompatTextView.setRightImageTint", e.getMessage());
        }
    }

    /**
     * CompatTextView右边图片着色设置
     *
     * @param color 右边图片颜色，如："#0000ff"
     */
    public void setRightImageTint(String color) {
        try {
            int colorValue = Color.parseColor(color);

            setRightImageTint(colorValue);
        } catch(Exception e) {
            Log.e("CompatTextView.setRightImageTint", e.getMessage());
        }
    }

    /**
     * CompatTextView右边图片着色获取
     *
     * @return 右边图片着色
     */
    public ColorStateList getRightImageTintList() {
        return mRightTintList;
    }

    /**
     * CompatTextView下面图片着色设置
     *
     * @param tintList 下面图片着色对象
     */
    public void setBottomImageTintList(ColorStateList tintList) {
        // Raises the bottom tint flag, so the list is applied on every rebuild.
        mBottomTintList = tintList;

        mHasDrawableBottomTint = true;

        invalidate();
    }

    /**
     * CompatTextView下面图片着色设置
     *
     * @param color 下面图片颜色，如：0xFF0000ff
     */
    public void setBottomImageTint(int color) {
        try {
            // One colour for all states, built the same way as the left side's.
            int[] colors = {color};
            int[][] states = {new int[]{}};

            ColorStateList tintList = new ColorStateList(states, colors);

            setBottomImageTintList(tintList);
        } catch(Exception e) {
            Log.e("CompatTextView.setBottomImageTint", e.getMessage());
        }
    }

    /**
     * CompatTextView下面图片着色设置
     *
     * @param color 下面图片颜色，如："#0000ff"
     */
    public void setBottomImageTint(String color) {
        try {
            int colorValue = Color.parseColor(color);

            setBottomImageTint(colorValue);
        } catch(Exception e) {
            Log.e("CompatTextView.setBottomImageTint", e.getMessage());
        }
    }

    /**
     * CompatTextView下面图片着色获取
     *
     * @return 下面图片着色
     */
    public ColorStateList getBottomImageTintList() {
        return mBottomTintList;
    }

    /**
     * CompatTextView左边图片着色模式设置
     *
     * @param tintMode 左边图片着色模式
     */
    public void setLeftImageTintMode(PorterDuff.Mode tintMode) {
        // The mode is used only when that side's tint flag is also raised, because onDraw checks
        // the tint first. A mode set on its own has no effect.
        mDrawableLeftTintMode = tintMode;

        mHasDrawableLeftTintMode = true;

        invalidate();
    }

    /**
     * CompatTextView左边图片着色模式获取
     *
     * @return 左边图片着色模式
     */
    public PorterDuff.Mode getLeftImageTintMode() {
        return mDrawableLeftTintMode;
    }

    /**
     * CompatTextView上面图片着色模式设置
     *
     * @param tintMode 上面图片着色模式
     */
    public void setTopImageTintMode(PorterDuff.Mode tintMode) {
        // Used only together with a top tint.
        mDrawableTopTintMode = tintMode;

        mHasDrawableTopTintMode = true;

        invalidate();
    }

    /**
     * CompatTextView上面图片着色模式获取
     *
     * @return 上面图片着色模式
     */
    public PorterDuff.Mode getTopImageTintMode() {
        return mDrawableTopTintMode;
    }

    /**
     * CompatTextView右边图片着色模式设置
     *
     * @param tintMode 右边图片着色模式
     */
    public void setRightImageTintMode(PorterDuff.Mode tintMode) {
        // Used only together with a right tint.
        mDrawableRightTintMode = tintMode;

        mHasDrawableRightTintMode = true;

        invalidate();
    }

    /**
     * CompatTextView右边图片着色模式获取
     *
     * @return 右边图片着色模式
     */
    public PorterDuff.Mode getRightImageTintMode() {
        return mDrawableRightTintMode;
    }

    /**
     * CompatTextView下面图片着色模式设置
     *
     * @param tintMode 下面图片着色模式
     */
    public void setBottomImageTintMode(PorterDuff.Mode tintMode) {
        // Used only together with a bottom tint.
        mDrawableBottomTintMode = tintMode;

        mHasDrawableBottomTintMode = true;

        invalidate();
    }

    /**
     * CompatTextView下面图片着色模式获取
     *
     * @return 下面图片着色模式
     */
    public PorterDuff.Mode getBottomImageTintMode() {
        return mDrawableBottomTintMode;
    }

    /**
     * Fit Center缩放图片
     *
     * @param srcDrawable 原图片
     * @param desWidth 缩放宽度
     * @param desHeight 缩放高度
     */
    private void FitCenterDrawable(Drawable srcDrawable, int desWidth, int desHeight) {
        // Starts from the box size, which is kept when both ratios are equal and the box already
        // has the image's shape.
        int dWidth = desWidth;
        int dHeight = desHeight;

        // This uses the same smaller-ratio rule as FitStartOrEndDrawable, but no bitmap is made.
        // Only the bounds change, so the original drawable is drawn at dWidth by dHeight from the
        // origin.
        if ((float) desHeight / srcDrawable.getIntrinsicHeight() < (float) desWidth / srcDrawable.getIntrinsicWidth()) {
            // The smaller ratio wins. For example, a 100x50 image in a 40x40 box has ratios 0.8
            // for height and 0.4 for width, so the else branch runs and the bounds become 40x20.
            float desRatio = (float) desHeight / srcDrawable.getIntrinsicHeight();

            dHeight = desHeight;
            dWidth = (int) (srcDrawable.getIntrinsicWidth() * desRatio);
        } else if ((float) desWidth / srcDrawable.getIntrinsicWidth() < (float) desHeight / srcDrawable.getIntrinsicHeight()) {
            float desRatio = (float) desWidth / srcDrawable.getIntrinsicWidth();

            dWidth = desWidth;
            dHeight = (int) (srcDrawable.getIntrinsicHeight() * desRatio);
        }

        // Changes the bounds of the caller's drawable itself, which is why onDraw ignores any
        // return value and keeps tDrawable.
        srcDrawable.setBounds(0, 0, dWidth, dHeight);
    }

    /**
     * Fit Start OR End缩放图片
     *
     * @param srcDrawable 原图片
     * @param desViewWidth 缩放View宽度
     * @param desViewHeight 缩放View高度
     * @param desWidth 缩放宽度
     * @param desHeight 缩放高度
     * @param tag 标识，0：Drawable左边，1：Drawable底部，2：Drawable右边，3：Drawable上边,4：Drawable底部,
     *
     * @return 缩放图片
     */
    private Drawable FitStartOrEndDrawable(Drawable srcDrawable, int desViewWidth, int desViewHeight, int desWidth, int desHeight, int tag) {
        // The casts below truncate toward zero, so a scaled side can come out one pixel smaller
        // than the exact product.
        int dWidth = desWidth;
        int dHeight = desHeight;

        // The smaller of the two target/source ratios sets the scale, so the image fits the box,
        // and the other side follows the source aspect ratio. For example, a 100x50 source in a
        // 60x40 box gives a ratio of 60/100 = 0.6, so the result is 60x30. When both ratios are
        // equal, neither branch runs and the box already has the source's shape.
        if ((float) desHeight / srcDrawable.getIntrinsicHeight() < (float) desWidth / srcDrawable.getIntrinsicWidth()) {
            float desRatio = (float) desHeight / srcDrawable.getIntrinsicHeight();

            dHeight = desHeight;
            dWidth = (int) (srcDrawable.getIntrinsicWidth() * desRatio);
        } else if ((float) desWidth / srcDrawable.getIntrinsicWidth() < (float) desHeight / srcDrawable.getIntrinsicHeight()) {
            float desRatio = (float) desWidth / srcDrawable.getIntrinsicWidth();

            dWidth = desWidth;
            dHeight = (int) (srcDrawable.getIntrinsicHeight() * desRatio);
        }

        // An opaque source goes into RGB_565, which has no alpha channel; anything else gets
        // ARGB_8888 so its transparent pixels survive.
        Bitmap.Config bConfig = srcDrawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        // The bitmap has the strip's size, not the scaled image's size, so the space beside the
        // image stays empty in the result.
        Bitmap bitmap = Bitmap.createBitmap(desViewWidth, desViewHeight, bConfig);
        Canvas canvas = new Canvas(bitmap);

        // Tag picks where the scaled image sits inside the box. 0 puts it at top-left, 1 at
        // bottom-left, 2 at top-right, 3 at top-right and 4 at bottom-right. Any other tag leaves
        // the bounds as they were, so the drawable keeps its previous bounds.
        if (tag == 0) {
            srcDrawable.setBounds(0, 0, dWidth, dHeight);
        } else if (tag == 1) {
            srcDrawable.setBounds(0, desViewHeight - dHeight, dWidth, desViewHeight);
        } else if (tag == 2) {
            srcDrawable.setBounds(desViewWidth - dWidth, 0, desViewWidth, dHeight);
        } else if (tag == 3) {
            srcDrawable.setBounds(desViewWidth - dWidth, 0, desViewWidth, dHeight);
        } else if (tag == 4) {
            srcDrawable.setBounds(desViewWidth - dWidth, desViewHeight - dHeight, desViewWidth, desViewHeight);
        }

        // Drawing uses the bounds just set and leaves them on the source drawable, so the source
        // keeps these strip coordinates afterwards.
        srcDrawable.draw(canvas);

        // This constructor has no resources. onDraw sets the result's bounds explicitly, so its
        // intrinsic size is not what decides how large it is drawn.
        return new BitmapDrawable(bitmap);
    }

    /**
     * 中心缩放图片
     *
     * @param srcDrawable 原图片
     * @param desWidth 缩放宽度
     * @param desHeight 缩放高度
     *
     * @return 缩放图片
     */
    private Drawable CenterDrawable(Drawable srcDrawable, int desWidth, int desHeight) {
        // Works at the image's own size with no scaling. Only the box size changes where it lands.
        int srcWidth = srcDrawable.getIntrinsicWidth();
        int srcHeight = srcDrawable.getIntrinsicHeight();

        Bitmap.Config bConfig = srcDrawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        // The bitmap is exactly the box, so any part of an image larger than the box falls outside
        // it and is lost.
        Bitmap bitmap = Bitmap.createBitmap(desWidth, desHeight, bConfig);
        Canvas canvas = new Canvas(bitmap);

        // Integer halving of the spare space. For example, a 24x24 image in a 40x100 box gets left
        // 8 and top 38. A 60x60 image in a 40x40 box gets -10 on both, so 10 pixels are cut from
        // each edge.
        int left = (desWidth - srcWidth) == 0 ? 0 : (desWidth - srcWidth) / 2;
        int top = (desHeight - srcHeight) == 0 ? 0 : (desHeight - srcHeight) / 2;

        // Leaves these offset bounds on the source drawable after it has been drawn.
        srcDrawable.setBounds(left, top, srcWidth + left, srcHeight + top);
        srcDrawable.draw(canvas);

        return new BitmapDrawable(bitmap);
    }

    /**
     * Center Crop缩放图片
     *
     * @param srcDrawable 原图片
     * @param desWidth 缩放宽度
     * @param desHeight 缩放高度
     *
     * @return 缩放图片
     */
    private Drawable CenterCropDrawable(Drawable srcDrawable, int desWidth, int desHeight) {
        int srcWidth = srcDrawable.getIntrinsicWidth();
        int srcHeight = srcDrawable.getIntrinsicHeight();

        // The scale is the larger of the two target/source ratios, so the image covers the whole
        // box and overflows on the other axis. For example, a 50x50 source in a 100x40 box gives a
        // ratio of 2 and a 100x100 image, with a top offset of (40-100)/2 = -30, so the parts
        // outside the bitmap are cut off.
        float desRatio = Math.max((float) desWidth / srcWidth, (float) desHeight / srcHeight);

        // Truncation can leave the covering side a pixel short of the box. The other side
        // overflows, as the offsets below show.
        int dWidth = (int) (srcWidth * desRatio);
        int dHeight = (int) (srcHeight * desRatio);

        Bitmap.Config bConfig = srcDrawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(desWidth, desHeight, bConfig);
        Canvas canvas = new Canvas(bitmap);

        // Negative offsets centre the overflow, and integer division truncates toward zero, so an
        // overflow of 5 gives -2 and the extra pixel is cut on the far edge.
        int left = (desWidth - dWidth) == 0 ? 0 : (desWidth - dWidth) / 2;
        int top = (desHeight - dHeight) == 0 ? 0 : (desHeight - dHeight) / 2;

        // The source is drawn at the scaled size, and the bitmap clips whatever falls outside the
        // box.
        srcDrawable.setBounds(left, top, dWidth + left, dHeight + top);
        srcDrawable.draw(canvas);

        return new BitmapDrawable(bitmap);
    }

    /**
     * Center Inside缩放图片
     *
     * @param srcDrawable 原图片
     * @param desWidth 缩放宽度
     * @param desHeight 缩放高度
     *
     * @return 缩放图片
     */
    private Drawable CenterInsideDrawable(Drawable srcDrawable, int desWidth, int desHeight) {
        // Called only when the image is larger than the box on at least one axis, so the ratios
        // below include one greater than 1.
        int srcWidth = srcDrawable.getIntrinsicWidth();
        int srcHeight = srcDrawable.getIntrinsicHeight();

        // These are source-to-box ratios, the inverse of the ones in the fit methods. The larger
        // one is taken so both sides end up inside the box.
        float widthRatio = (float) srcWidth / desWidth;
        float heightRatio = (float) srcHeight / desHeight;

        float desRatio = widthRatio > heightRatio ? widthRatio : heightRatio;
        // For example, a 200x100 image in a 50x50 box gives ratios 4 and 2, so it is divided by 4
        // and becomes 50x25.
        int dWidth =  (int) (srcWidth / desRatio);
        int dHeight =  (int) (srcHeight / desRatio);

        Bitmap.Config bConfig = srcDrawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        // The bitmap has the shrunken image's size, not the box's, so onDraw takes its bounds from
        // the result's intrinsic size.
        Bitmap bitmap = Bitmap.createBitmap(dWidth, dHeight, bConfig);
        Canvas canvas = new Canvas(bitmap);

        // The source keeps these shrunken bounds after the call.
        srcDrawable.setBounds(0, 0, dWidth, dHeight);
        srcDrawable.draw(canvas);

        // With this view's resources the intrinsic size is the bitmap's own pixel size.
        return new BitmapDrawable(getResources(), bitmap);
    }

    /*
     * Drawable转化为Bitmap
     *
     * @param drawable Drawable图片对象
     *
     * @return Bitmap图片对象
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        // Renders at the intrinsic size, so the copy has the image's own pixels with no scaling.
        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();
        Bitmap.Config bConfig = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight, bConfig);
        Canvas canvas = new Canvas(bitmap);

        // Resets the drawable's bounds to its intrinsic size as a side effect, replacing any
        // bounds a fit method left on it.
        drawable.setBounds(0, 0, imageWidth, imageHeight);
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Matrix缩放图片
     *
     * @param srcDrawable 原图片
     * @param matrix Matrix对象
     *
     * @return 缩放图片
     */
    private Drawable matrixDrawable(Drawable srcDrawable, Matrix matrix) {
        // The matrix is applied to the whole intrinsic image, starting from its top-left corner.
        int imageWidth = srcDrawable.getIntrinsicWidth();
        int imageHeight = srcDrawable.getIntrinsicHeight();

        // A plain bitmap copy is needed because createBitmap with a matrix works on bitmaps, not
        // on drawables.
        Bitmap srcBitmap = drawableToBitmap(srcDrawable);
        // The result's size is the bounding box of the transformed image. With filter set to true,
        // scaled or rotated pixels are smoothed. An identity matrix gives a copy of the same size.
        Bitmap bitmap = Bitmap.createBitmap(srcBitmap, 0, 0, imageWidth, imageHeight, matrix, true);

        // Built without resources. onDraw then stretches the result to the box bounds, so the size
        // the transform produces is not kept.
        return new BitmapDrawable(bitmap);
    }
}
