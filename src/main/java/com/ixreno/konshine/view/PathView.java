/*
 * Draws one segment of a breadcrumb-style path bar: a filled shape with an optional notch on the
 * left (concave), an optional point on the right (convex), a label shortened with "..." to fit,
 * and an optional split line along the right edge. During measurement the view checks whether its
 * parent is a LinearLayout inside a PathNavigationLayout. If so, its index in that row decides
 * which arrows and split bar it shows and gives it a default label. Middle and last segments get a
 * negative left margin so they overlap the segment before, and the last one posts a scroll of that
 * layout. onDraw builds the outline that isInterior also hit-tests, so a press counts only inside
 * the drawn shape. onTouchEvent runs its own press, click and long-press handling, using a Timer
 * whose callback is posted back through mHandler, and calls the listeners kept by the overridden
 * setters.
 */
package com.ixreno.konshine.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;

import com.ixreno.konshine.R;
import com.ixreno.konshine.util.BasicsUtil;

import java.util.Timer;
import java.util.TimerTask;

public class PathView extends View {
	/**
	 * Start value of longPressTime, the delay in milliseconds before the Timer task in
	 * onTouchEvent fires.
	 */
	private static final int DEFAULT_LONG_PRESS_TIME = 500; // long click show
															// time default
	private final int MIN_WIDTH = BasicsUtil.dp2px(getContext(), 30); // default
																		// min
																		// width
	private final int CALCULATE_OFFSET = 4; // expected deviation
	/**
	 * Holds what the long-click listener returned; when true, the following ACTION_UP skips the
	 * click. It is cleared on release and whenever a press is cancelled.
	 */
	private boolean usingLongClick;
	private int longPressTime = DEFAULT_LONG_PRESS_TIME; // long click show
															// time
	private View.OnClickListener onClickListener;
	private View.OnLongClickListener onLongClickListener;

	// properties
	private int textColor = Color.BLACK; // text color
	/**
	 * Pixel size; the textSize attribute, read in the constructor, overrides it.
	 */
	private int textSize = BasicsUtil.sp2px(getContext(), 14); // text size
	private int textStyle = Typeface.NORMAL; // text style
	private Typeface typeface; // custom font
	/**
	 * Taken from the View's own background the first time onDraw runs, after which the View
	 * background is cleared so only the path shape gets filled.
	 */
	private Drawable background; // path background
	/**
	 * Fill used while isPressed is set; without the pressedBackground attribute it is a plain gray
	 * ColorDrawable.
	 */
	private Drawable pressedBackground; // path pressed background
	private int splitBarColor = 0xff808080; // arrow color
	private String text; // text content
	private String path; // path content
	/**
	 * onMeasure overwrites concave, convex and splitBar when the view sits in a
	 * PathNavigationLayout, so setter values last only until the next measure there.
	 */
	private boolean concave = true; // arrow at left,concave
	private boolean convex = true; // arrow at right,convex
	/**
	 * Both widths are half the measured height, or 0 when that side has no arrow; onDraw uses them
	 * to place and limit the text.
	 */
	private float concaveArrowWidth; // concave width
	private float convexArrowWidth; // convex width
	private boolean splitBar = true; // show split line
	/**
	 * View padding plus paddingOffset on each side, rebuilt on every measure.
	 */
	private Rect padding = new Rect(); // padding
	// CALCULATE_OFFSET
	private int paddingOffset = CALCULATE_OFFSET;
	/**
	 * Upper bound for the measured width; a longer label is cut by drawText instead.
	 */
	private int maxWidth = BasicsUtil.dp2px(getContext(), 150); // max width
	private int minWidth = MIN_WIDTH; // min width
	// paint
	TextPaint textPaint;
	Paint arrowPaint;

	// press/move/up
	private float last_x, last_y;
	/**
	 * True from an ACTION_DOWN inside the shape until release, a move past 20 px, or loss of
	 * focusability; it selects pressedBackground in onDraw and gates the click and long-press
	 * callbacks.
	 */
	private boolean isPressed = false;
	/**
	 * Set by an accepted ACTION_DOWN so that one event returns true, which keeps the rest of the
	 * gesture coming to this view, then cleared at once.
	 */
	private boolean noPenetration = false;
	/**
	 * A fresh Timer is made for each press and cancelled on release, on a large move, or when the
	 * view is not focusable.
	 */
	private Timer timer;
	private TimerTask timerTaskLongDown;

	// enclosing navigation layout, used for scrolling
	private PathNavigationLayout rootLayout = null;
	/**
	 * Handler on the thread that built the view; long-press callbacks and mScrollTo are posted
	 * through it so they run on that thread.
	 */
	private final Handler mHandler = new Handler();

	public PathView(Context context) {
		this(context, null);
	}

	public PathView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PathView(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PathView);
		text = array.getString(R.styleable.PathView_text);
		textColor = array.getColor(R.styleable.PathView_textColor, textColor);
		textSize = array.getDimensionPixelOffset(R.styleable.PathView_textSize, textSize);
		textStyle = array.getInteger(R.styleable.PathView_textStyle, textStyle);
		// typeface attribute: 1 picks sans serif, 2 serif, 3 monospace; any other value gives the
		// default family, each in textStyle.
		int fontStyle = array.getInteger(R.styleable.PathView_typeface, 0);
		if (fontStyle == 1) {
			typeface = Typeface.create(Typeface.SANS_SERIF, textStyle);
		} else if (fontStyle == 2) {
			typeface = Typeface.create(Typeface.SERIF, textStyle);
		} else if (fontStyle == 3) {
			typeface = Typeface.create(Typeface.MONOSPACE, textStyle);
		} else {
			typeface = Typeface.defaultFromStyle(textStyle);
		}
		splitBarColor = array.getColor(R.styleable.PathView_splitBarColor, splitBarColor);
		concave = array.getBoolean(R.styleable.PathView_concave, concave);
		convex = array.getBoolean(R.styleable.PathView_convex, convex);
		maxWidth = array.getDimensionPixelOffset(R.styleable.PathView_maxWidth, maxWidth);
		int pressedResourceId = array.getResourceId(R.styleable.PathView_pressedBackground, 0);
		if (pressedResourceId == 0) {
			pressedBackground = new ColorDrawable(0xffa0a0a0);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				pressedBackground = getContext().getDrawable(pressedResourceId);
			} else {
				pressedBackground = AppCompatResources.getDrawable(getContext(), pressedResourceId);
			}
		}

		setClickable(array.getBoolean(R.styleable.PathView_android_clickable, true));
		setLongClickable(array.getBoolean(R.styleable.PathView_android_longClickable, true));
		// android:focusable is first read as an integer; when that gives 0 it is read again as a
		// boolean defaulting to true, otherwise the view is made focusable. onTouchEvent ignores
		// all touches when the view is not focusable.
		int focusable = array.getInt(R.styleable.PathView_android_focusable, 0);
		if (focusable == 0) {
			setFocusable(array.getBoolean(R.styleable.PathView_android_focusable, true));
		} else {
			setFocusable(true);
		}
		// init paint
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(textSize);
		textPaint.setColor(textColor);
		textPaint.setTypeface(typeface);

		arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		arrowPaint.setStyle(Paint.Style.STROKE);
		arrowPaint.setColor(splitBarColor);
		// The TypedArray must not be used after this line.
		array.recycle(); // reclaim view properties
	}

	/**
	 * Width comes from the label, both arrow widths and the padding, clamped to minWidth and
	 * maxWidth. Height is font height plus vertical padding. The measure size passed in by the
	 * parent does not limit either value.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ViewGroup parent = (ViewGroup) getParent();
		boolean _offset = false; // offset flag
		if (parent instanceof LinearLayout) {
			boolean _vertical = false;
			LinearLayout linearLayout = (LinearLayout) parent;
			// check vertical orientation
			if (linearLayout.getOrientation() == LinearLayout.VERTICAL) {
				_vertical = true;
			}

			// get instance for rootLayout
			ViewGroup _parent = (ViewGroup) parent.getParent();
			// Only a PathNavigationLayout grandparent triggers the automatic arrow layout;
			// elsewhere the current flags are kept as they are.
			if (_parent != null && _parent instanceof PathNavigationLayout) {
				rootLayout = (PathNavigationLayout) _parent;
				int index = parent.indexOfChild(this);
				// With three children, index 0 gets only the point and split bar, index 1 gets
				// both arrows and the split bar plus the margin offset, and index 2 gets only the
				// notch, the offset and the scroll.
				if (!_vertical) {
					if (index == 0 && index == parent.getChildCount() - 1) {
						// if first and last, the PathView not have arrow
						concave = false;
						convex = false;
						splitBar = false;
					} else {
						if (index == 0) {
							// first PathView, no concave arrow and exist
							// splitbar
							concave = false;
							splitBar = true;
						} else if (index == parent.getChildCount() - 1) {
							// last PathView, no convex arrow and not exist
							// splitbar
							convex = false;
							splitBar = false;
							// last PathView, must call to scroll
							mHandler.post(mScrollTo);
							_offset = true;
						} else {
							concave = true;
							convex = true;
							splitBar = true;
							_offset = true;
						}
					}
				} else {
					// vertical: convex arrow only
					concave = false;
					convex = true;
					splitBar = false;
				}

				// Empty labels become the label_path string plus the 1-based position, for example
				// "…3" for index 2.
				if (text == null || text.length() == 0) {
					text = getContext().getString(R.string.label_path) + (index + 1);
				}
			}

		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			minWidth = getMinimumWidth();
		}

		// getMinimumWidth returns 0 when no minimum is set, so MIN_WIDTH is used then.
		if (minWidth <= 0) {
			minWidth = MIN_WIDTH;
		}

		// padding
		padding.top = getPaddingTop() + paddingOffset;
		padding.bottom = getPaddingBottom() + paddingOffset;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			int start = getPaddingStart();
			// Start padding is used when it is non-zero, otherwise left padding; end and right are
			// handled the same way.
			padding.left = (start == 0 ? getPaddingLeft() : getPaddingStart()) + paddingOffset;
			int end = getPaddingEnd();
			padding.right = (end == 0 ? getPaddingRight() : getPaddingEnd()) + paddingOffset;
		} else {
			padding.left = getPaddingLeft() + paddingOffset;
			padding.right = getPaddingRight() + paddingOffset;
		}

		// calculate wrap_content
		float textWidth = 0.0f;
		if (text != null) {
			textWidth = textPaint.measureText(text);// string length
		}
		float _fontHeight = textPaint.descent() - textPaint.ascent(); // font
																		// height
		// arrow width
		concaveArrowWidth = concave ? (padding.top + _fontHeight + padding.bottom) / 2 : 0;
		convexArrowWidth = convex ? (padding.top + _fontHeight + padding.bottom) / 2 : 0;
		// Continuing the example, 60 px of text + 14 + 14 + 4 + 4 = 96, which becomes 100 after
		// CALCULATE_OFFSET when it lies between minWidth and maxWidth.
		int calculateWidth = (int) (textWidth + concaveArrowWidth + convexArrowWidth + padding.left + padding.right);
		// clamp to max/min width, otherwise add the offset
		if (calculateWidth > maxWidth) {
			calculateWidth = maxWidth;
		} else {
			if (calculateWidth < minWidth) {
				calculateWidth = minWidth;
			} else {
				calculateWidth += CALCULATE_OFFSET;
			}
		}

		int calculateHeight = (int) _fontHeight + padding.top + padding.bottom;

		// A left margin of minus half the height, -14 for a 28 px height, slides this segment's
		// notch under the previous segment's point.
		if (_offset) {
			ViewGroup.MarginLayoutParams lpl = (ViewGroup.MarginLayoutParams) getLayoutParams();
			lpl.leftMargin = -calculateHeight / 2; // offset
			setLayoutParams(lpl);
		}

		setMeasuredDimension(calculateWidth, calculateHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A non-focusable view drops any pending long press, clears its press state and returns
		// false, so it takes no part in the gesture.
		if (!isFocusable()) {
			if (timerTaskLongDown != null) {
				timerTaskLongDown.cancel();
			}
			if (timer != null) {
				timer.cancel();
			}
			isPressed = false;
			usingLongClick = false;
			invalidate();
			return false;
		} else {
			float _x = event.getX(), _y = event.getY();
			if (event.getAction() == MotionEvent.ACTION_DOWN) { // down
				// Touches in the notch or beyond the point don't start a press, and this
				// ACTION_DOWN then returns false.
				if (isInterior((int) _x, (int) _y)) {
					if (isLongClickable()) {
						timer = new Timer();
						// Runs on the Timer's own thread after longPressTime, so the listener call
						// is posted back to the UI thread.
						timerTaskLongDown = new TimerTask() {

							@Override
							public void run() {
								// This runs on the Timer thread, so the listener is posted to the
								// UI thread. A press already ended there by a move or release is
								// skipped.
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										if (!isPressed) {
											return;
										}
										usingLongClick = false;

										if (onLongClickListener != null) {
											usingLongClick = onLongClickListener.onLongClick(PathView.this);
										}
										Log.e("onLongClickListener", String.valueOf(text));
									}
								});
							}
						};
						// One-shot schedule; cancelling timerTaskLongDown or timer before it fires
						// keeps the listener from running.
						timer.schedule(timerTaskLongDown, longPressTime);
					}
					last_x = _x;
					last_y = _y;
					isPressed = true;
					invalidate();
					noPenetration = true;
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {// move
				if (isPressed) {
					// Example: a press at (50, 10) that moves to (75, 10) has moved 25 px on x, so
					// the press ends and the long press is cancelled.
					if (Math.abs(last_x - _x) > 20f || Math.abs(last_y - _y) > 20f) {
						isPressed = false;
						if (timerTaskLongDown != null) {
							timerTaskLongDown.cancel();
						}
						if (timer != null) {
							timer.cancel();
						}
					} else {
						// Small moves are consumed and leave the press and timer running.
						return true;
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {// up
				// long click not execute
				if (isPressed && !usingLongClick && isClickable()) {
					// Reached only when the press is still live, no long-press listener returned
					// true, and the view is clickable; the listener is the one kept by this
					// class's setOnClickListener.
					if (onClickListener != null) {
						onClickListener.onClick(PathView.this);
					}
					Log.e("onClickListener", String.valueOf(text));
				}

				if (timerTaskLongDown != null) {
					timerTaskLongDown.cancel();
				}
				if (timer != null) {
					timer.cancel();
				}
				isPressed = false;
				usingLongClick = false;
				invalidate();
			}
			// Only the accepting ACTION_DOWN reaches this with the flag set; releases and large
			// moves fall through to the reset below and return false.
			if (noPenetration) {
				noPenetration = false;
				return true;
			}
			if (timerTaskLongDown != null) {
				timerTaskLongDown.cancel();
			}
			if (timer != null) {
				timer.cancel();
			}
			isPressed = false;
			usingLongClick = false;
			invalidate();
			return false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Example, 100 × 28 with both arrows: (0,0), (86,0), (100,14), (86,28), (0,28), (14,14),
		// closed back to the start before filling.
		Path path = new Path();// background
		if (concave && convex) {
			/* paint border */
			path.moveTo(0, 0);// start
			path.lineTo(getMeasuredWidth() - getMeasuredHeight() / 2, 0);// top
			path.lineTo(getMeasuredWidth(), getMeasuredHeight() / 2);// right
			path.lineTo(getMeasuredWidth() - getMeasuredHeight() / 2, getMeasuredHeight());// bottom
			path.lineTo(0, getMeasuredHeight());// left
			path.lineTo(getMeasuredHeight() / 2, getMeasuredHeight() / 2);// left
			// concave --
		} else if (concave) {
			/* paint border */
			path.moveTo(0, 0);// start
			path.lineTo(getMeasuredWidth(), 0);// top
			path.lineTo(getMeasuredWidth(), getMeasuredHeight());// right
			path.lineTo(0, getMeasuredHeight());// bottom
			path.lineTo(getMeasuredHeight() / 2, getMeasuredHeight() / 2);// left
			// concave
		} else if (convex) {
			/* paint border */
			path.moveTo(0, 0);// start
			path.lineTo(getMeasuredWidth() - getMeasuredHeight() / 2, 0);// top
			path.lineTo(getMeasuredWidth(), getMeasuredHeight() / 2);// right
			// convex
			path.lineTo(getMeasuredWidth() - getMeasuredHeight() / 2, getMeasuredHeight());// bottom
			path.lineTo(0, getMeasuredHeight());// left
		} else {
			// Neither arrow: a plain rectangle filling the whole view.
			path.addRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), Path.Direction.CW); // Rect
		}

		// Runs only on the first draw while background is still null; clearing the View background
		// stops the framework from filling the full rectangle behind the shape.
		if (background == null) {
			background = getBackground(); // get background
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				setBackground(null);
			} else {
				setBackgroundResource(0);
			}
		}
		Drawable bgDrawable;
		if (isPressed) {
			bgDrawable = pressedBackground;
		} else {
			bgDrawable = background;
		}
		if (bgDrawable != null) {
			Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
			Bitmap src;
			// A ColorDrawable fills the path with its color directly; any other drawable is
			// rendered into a view-sized bitmap and applied through a clamped shader, so it shows
			// only inside the path.
			if (bgDrawable instanceof ColorDrawable) {
				ColorDrawable cd = (ColorDrawable) bgDrawable;
				backgroundPaint.setStyle(Paint.Style.FILL);
				backgroundPaint.setColor(cd.getColor());
			} else {
				src = drawable2Bitmap(bgDrawable, getMeasuredWidth(), getMeasuredHeight());
				backgroundPaint.setShader(
						new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			}

			path.close();
			canvas.drawPath(path, backgroundPaint); // background
		}

		float textBeginPosition;
		float textMaxWidth;
		// paint text
		textBeginPosition = concaveArrowWidth + padding.left;
		textMaxWidth = getMeasuredWidth() - convexArrowWidth - padding.right - padding.left - concaveArrowWidth;
		drawText(canvas, textBeginPosition, textMaxWidth, text);

		// splitBarColor is drawn along the point's two edges, or as a vertical line at the right
		// edge when there is no point; the -1 keeps the stroke inside the view.
		if (splitBar) {
			// splitbar
			Path bar = new Path();
			if (convex) {
				bar.moveTo(getMeasuredWidth() - getMeasuredHeight() / 2, 0);// top
				// convex
				bar.lineTo(getMeasuredWidth() - 1, getMeasuredHeight() / 2);// right
				bar.lineTo(getMeasuredWidth() - getMeasuredHeight() / 2, getMeasuredHeight() - 1);// bottom
			} else {
				bar.moveTo(getMeasuredWidth() - 1, 0);// top
				bar.lineTo(getMeasuredWidth() - 1, getMeasuredHeight() - 1);// bottom
			}
			canvas.drawPath(bar, arrowPaint); // border
		}

	}

	/**
	 * drawText,autoshort
	 */
	private void drawText(Canvas canvas, float textBeginPosition, float textMaxWidth, String text) {
		// Too-long text is cut to the longest prefix that fits with "..." appended. The first
		// guess for the prefix length is the free width divided by one dot's width, capped at the
		// text length, and it shrinks one character at a time. Example: 64 px free and a 4 px dot
		// start at 16 characters, then drop characters until prefix width + 12 ≤ 64.
		if (text != null && text.length() > 0) {
			// if length larger than setting, will shorted
			if (textPaint.measureText(text) > textMaxWidth) {
				String special = "...";
				// add "...", over size
				// so, textMaxWidth must more than "..." length
				float pointLen = textPaint.measureText(".");// a point length
				pointLen = pointLen * 3;// ... length
				int loadCount = (int) (textMaxWidth / (pointLen / 3));
				loadCount = text.length() < loadCount ? text.length() : loadCount;
				String front = null;
				while (loadCount > 0) {
					if (textPaint.measureText(text, 0, loadCount) + pointLen <= textMaxWidth) {
						front = text.substring(0, loadCount) + special;
						break;
					} else {
						loadCount--;
					}
				}
				text = front;
			}
			// nothing fits in the available width
			if (text == null) {
				// front stays null when not even one character fits beside "...", and then nothing
				// is drawn.
				return;
			}
			// Baseline y = (height - fontHeight) / 2 + fontHeight / 1.25; for a 28 px height and
			// 20 px font that is 4 + 16 = 20.
			float _fontHeight = textPaint.descent() - textPaint.ascent(); // font
			// height
			canvas.drawText(text, textBeginPosition, (getMeasuredHeight() - _fontHeight) / 2 + _fontHeight / (1 + 0.25f),
					textPaint); // string
		}
	}

	/**
	 * drawabele to bitmap
	 */
	private Bitmap drawable2Bitmap(Drawable drawable, int width, int height) {
		// Uses ARGB_8888 unless the drawable reports itself opaque, in which case RGB_565. The
		// bounds are set before drawing so the drawable fills the whole bitmap.
		if (drawable == null) {
			return null;
		}
		Bitmap.Config config = drawable.getOpacity() != android.graphics.PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565;
		Bitmap bitmap = Bitmap.createBitmap(width, height, config);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * judge hit within the virtual area
	 */
	private boolean isInterior(int x, int y) {
		// Same shape as onDraw: the notch case adds the two triangles left of x = h/2, the
		// rectangle runs from x = 0 or h/2 to w or w - h/2, and the point triangle is tested
		// separately. A hit in any part ends the test with true.
		Rect border = new Rect();
		Point xPoint = new Point(x, y);
		boolean judge = false;
		if (concave) {
			judge = isTriangleInterior(new Point(0, 0), new Point(getMeasuredHeight() / 2, 0),
					new Point(getMeasuredHeight() / 2, getMeasuredHeight() / 2), xPoint);
			if (!judge) {
				judge = isTriangleInterior(new Point(0, getMeasuredHeight()),
						new Point(getMeasuredHeight() / 2, getMeasuredHeight() / 2),
						new Point(getMeasuredHeight() / 2, getMeasuredHeight()), xPoint);
			}
			if (!judge) {
				border.left = getMeasuredHeight() / 2;
				border.top = 0;
			}
		} else {
			border.left = 0;
			border.top = 0;
		}

		if (!judge) {
			if (convex) {
				judge = isTriangleInterior(new Point(getMeasuredWidth() - getMeasuredHeight() / 2, 0),
						new Point(getMeasuredWidth(), getMeasuredHeight() / 2),
						new Point(getMeasuredWidth() - getMeasuredHeight() / 2, getMeasuredHeight()), xPoint);
				if (!judge) {
					border.right = getMeasuredWidth() - getMeasuredHeight() / 2;
					border.bottom = getMeasuredHeight();
				}
			} else {
				border.right = getMeasuredWidth();
				border.bottom = getMeasuredHeight();
			}
			if (!judge && x >= border.left && x <= border.right && y >= border.top && y <= border.bottom) {
				judge = true;
			}
		}

		return judge;
	}

	/**
	 * judge point within triangle
	 *
	 * @param p0
	 *            , p1 , p2 , x is three triangle Coordinate and isPressed
	 *            Coordinate
	 */
	private boolean isTriangleInterior(Point p0, Point p1, Point p2, Point x) {

		// L1, L2 and L3 are the edge lengths; L4, L5 and L6 are the distances from the touch point
		// to each vertex. The point is rejected when, at some vertex, its distance is greater than
		// both edges meeting there. This is a distance comparison, not a side-of-edge test.
		// Example: triangle (0,0), (14,0), (14,14) and point (20,0) give L4 = 20, above both 14
		// and 19.8, so the point is rejected.
		float L1 = (float) Math.sqrt(Math.pow((p0.y - p1.y), 2) + Math.pow((p0.x - p1.x), 2));
		float L2 = (float) Math.sqrt(Math.pow((p1.y - p2.y), 2) + Math.pow((p1.x - p2.x), 2));
		float L3 = (float) Math.sqrt(Math.pow((p2.y - p0.y), 2) + Math.pow((p2.x - p0.x), 2));
		float L4 = (float) Math.sqrt(Math.pow((p0.y - x.y), 2) + Math.pow((p0.x - x.x), 2));
		float L5 = (float) Math.sqrt(Math.pow((p1.y - x.y), 2) + Math.pow((p1.x - x.x), 2));
		float L6 = (float) Math.sqrt(Math.pow((p2.y - x.y), 2) + Math.pow((p2.x - x.x), 2));

		if (L4 > L1 && L4 > L3) {
			return false;
		}

		if (L5 > L1 && L5 > L2) {
			return false;
		}
		if (L6 > L2 && L6 > L3) {
			return false;
		}
		return true;
	}

	/* property access,set and get */

	/**
	 * set concave whether or not show
	 */
	public void setConcave(boolean concave) {
		// Inside a PathNavigationLayout the requested layout runs onMeasure again, which
		// recomputes concave from the view's index.
		this.concave = concave;
		requestLayout();
		invalidate();
	}

	/**
	 * concave
	 */
	public boolean isConcave() {
		return concave;
	}

	/**
	 * set convex
	 */
	public void setConvex(boolean convex) {
		this.convex = convex;
		requestLayout(); // reset position
		invalidate();
	}

	/**
	 * convex
	 */
	public boolean isConvex() {
		return convex;
	}

	/**
	 * obtain leftArrow width
	 */
	public float getConcaveArrowWidth() {
		return concaveArrowWidth;
	}

	/**
	 * obtain rightArrow width
	 */
	public float getConvexArrowWidth() {
		return convexArrowWidth;
	}

	/**
	 * setText name
	 */
	public void setText(String text) {
		this.text = text;
		requestLayout();
		invalidate();
	}

	/**
	 * get view's text name
	 */
	public String getText() {
		return text;
	}

	/**
	 * set text style
	 *
	 * @param textStyle
	 *            Typeface.NORMAL,Typeface.BOLD,Typeface.ITALIC,Typeface.
	 *            BOLD_ITALIC
	 */
	public void setTextStyle(int textStyle) {
		this.textStyle = textStyle;
		// Rebuilds the current typeface with the new style, which also triggers relayout and
		// redraw.
		setTypeface(typeface);
	}

	/**
	 * obtain text style
	 */
	public int getTextStyle() {
		return textStyle;
	}

	/**
	 * set custom typeface
	 */
	public void setTypeface(Typeface typeface) {
		// The given typeface is combined with textStyle, so a later setTextStyle keeps the family.
		this.typeface = Typeface.create(typeface, textStyle);
		if (textPaint == null) {
			textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setTextSize(BasicsUtil.dp2px(getContext(), 14));
			textPaint.setColor(textColor);
		}
		textPaint.setTypeface(this.typeface);
		requestLayout();
		invalidate();
	}

	/**
	 * set custom fontTypeface
	 *
	 * @param path
	 *            font family name
	 */
	@SuppressWarnings("unused")
	private void setTypeface(String path) {
		typeface = Typeface.create(path, textStyle);
		if (textPaint == null) {
			textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setTextSize(BasicsUtil.dp2px(getContext(), 14));
			textPaint.setColor(textColor);
		}
		textPaint.setTypeface(typeface);
		requestLayout();
		invalidate();
	}

	/**
	 * return custom font
	 */
	public Typeface getTypeface() {
		return typeface;
	}

	/**
	 * set text size
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
		if (textPaint == null) {
			textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setColor(textColor);
			textPaint.setTypeface(typeface);
		}
		textPaint.setTextSize(this.textSize);
		requestLayout();
		invalidate();
	}

	/**
	 * obtain textSize
	 */
	public int getTextSize() {
		return textSize;
	}

	/**
	 * set text color
	 *
	 * @param textColor
	 *            Format: int color = Color.RED;
	 */
	public void setTextColor(int textColor) {
		// Color does not change the size, so only a redraw is requested when textPaint already
		// exists.
		this.textColor = textColor;
		if (textPaint == null) {
			textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setTypeface(typeface);
			textPaint.setTextSize(this.textSize);
			requestLayout();
		}
		textPaint.setColor(this.textColor);
		invalidate();
	}

	/**
	 * set text color
	 *
	 * @param textColor
	 *            Format: String textColor = "#ffe6e6e6";
	 */
	public void setTextColor(String textColor) {
		// An unparseable string is caught and printed, and the color stays as it was.
		try {
			int c = Color.parseColor(textColor);
			setTextColor(c);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getTextColor() {
		return textColor;
	}

	/**
	 * set splitBar
	 *
	 * @param color
	 *            color = 0xFFF8F8F8
	 */
	public void setSplitBarColor(int color) {
		splitBarColor = color;
		if (arrowPaint == null) {
			arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
		arrowPaint.setColor(splitBarColor);
		invalidate();
	}

	/**
	 * set splitBar
	 *
	 * @param color
	 *            Format: String color = "#ffe6e6e6";
	 */
	public void setSplitBarColor(String color) {
		try {
			int c = Color.parseColor(color);
			setSplitBarColor(c);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * get splitBar color
	 */
	public int getSplitBarColor() {
		return splitBarColor;
	}

	/**
	 * whether or not show splitBar
	 */
	public void setSplitBar(boolean splitBar) {
		// Redraw only; inside a PathNavigationLayout the next measure sets splitBar again.
		this.splitBar = splitBar;
		invalidate();
	}

	/**
	 * whether or not show splitBar
	 */
	public boolean isSplitBar() {
		return splitBar;
	}

	/**
	 * set path
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * set path
	 */
	public void setPath(Uri path) {
		// Only the path part of the Uri is kept, so scheme and authority are lost and getPathUri
		// returns a Uri with just that path.
		this.path = path.getPath();
	}

	/**
	 * obtain path String
	 */
	public String getPath() {
		return path;
	}

	/**
	 * obtain path Uri
	 */
	public Uri getPathUri() {
		return Uri.parse(path);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#setOnClickListener(android.view.View.
	 * OnClickListener)
	 */
	@Override
	public void setOnClickListener(View.OnClickListener onClickListener) {
		// Kept only in this class, not passed to View, so it fires only from onTouchEvent.
		this.onClickListener = onClickListener;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#setOnLongClickListener(android.view.View.
	 * OnLongClickListener)
	 */
	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		setOnLongClickListener(l, DEFAULT_LONG_PRESS_TIME);
	}

	/**
	 * set long click listener
	 *
	 * @param l
	 *            LongClickListener
	 * @param longPressTime
	 *            time(ms), currently not used
	 */
	public void setOnLongClickListener(OnLongClickListener l, long longPressTime) {
		// The time argument is not stored; longPressTime keeps its current value.
		this.onLongClickListener = l;
	}

	/**
	 * scrolls the navigation layout to the end
	 */
	private Runnable mScrollTo = new Runnable() {

		@Override
		public void run() {
			// Runs on the UI thread after the measure pass that posted it; rootLayout was set in
			// that pass before posting.
			rootLayout.fullScroll(View.FOCUS_RIGHT);
		}
	};

}
