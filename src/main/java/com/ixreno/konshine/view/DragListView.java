/*
 * A ListView whose rows can be reordered by dragging. While the list is locked, a down on a row's
 * handle view is intercepted, the row is snapshotted into a bitmap, and the adapter's swapStart is
 * called. Later moves go to onTouchEvent, which steps dragPosition one row at a time toward the
 * row under the finger and asks swapData at each step; an up or cancel calls swapStop.
 * dispatchDraw paints the snapshot at the finger's height. dragPosition doubles as the drag flag:
 * INVALID_POSITION means no drag is under way and the list behaves normally.
 */
package com.ixreno.konshine.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ixreno.konshine.adapter.DragListAdapter;

/**
 * 可拖动排序的列表：锁定（编辑状态）时，按住行内的拖动把手（setDraggerViewId）上下拖动，
 * 经过相邻行时由适配器 swapData 逐行交换，松手时 swapStop；未锁定时与普通 ListView 相同
 */
public class DragListView extends ListView {
    private int draggerViewId;
    private boolean lock;
    /**
     * Set on every accepted swap and never cleared here; callers reset it through
     * setSwapDataEvent.
     */
    private boolean swapDataEvent;
    private int dragPosition = INVALID_POSITION;
    // 拖动中的行图像，跟随手指画在列表上
    private Bitmap dragBitmap;
    private int dragOffsetY, dragY;

    public DragListView(Context context) {
        super(context);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 只有按在行内这个 id 的控件上才开始拖动 */
    public void setDraggerViewId(int viewId) {
        draggerViewId = viewId;
    }

    /** true：可拖动 */
    public void setLock(boolean lock) {
        this.lock = lock;
    }

    /** 拖动后是否交换过数据 */
    public boolean isSwapDataEvent() {
        return swapDataEvent;
    }

    public void setSwapDataEvent(boolean swapDataEvent) {
        this.swapDataEvent = swapDataEvent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (lock && ev.getActionMasked() == MotionEvent.ACTION_DOWN && getAdapter() instanceof DragListAdapter) {
            int x = (int) ev.getX(), y = (int) ev.getY();
            int position = pointToPosition(x, y);
            if (position != INVALID_POSITION) {
                View item = getChildAt(position - getFirstVisiblePosition());
                View dragger = item.findViewById(draggerViewId);
                Rect rect = new Rect();
                if (dragger != null && dragger.isShown()) {
                    dragger.getDrawingRect(rect);
                    // getDrawingRect is in the handle's own coordinates; converting it to list
                    // coordinates makes it comparable with the touch point.
                    offsetDescendantRectToMyCoords(dragger, rect);
                    if (rect.contains(x, y)) {
                        dragPosition = position;
                        // Touch offset inside the row, so the snapshot keeps the same grip; for
                        // example, a touch at y 130 on a row whose top is 100 draws the bitmap at
                        // dragY - 30.
                        dragOffsetY = y - item.getTop();
                        dragY = y;
                        dragBitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
                        item.draw(new Canvas(dragBitmap));
                        // Keeps scrolling parents from taking over the gesture while the row is
                        // dragged.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        ((DragListAdapter) getAdapter()).swapStart();
                        invalidate();
                        // Intercepting sends the rest of the gesture to onTouchEvent.
                        return true;
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        DragListAdapter adapter = (DragListAdapter) getAdapter();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragY = (int) ev.getY();
                int to = positionAtY(dragY);
                // 一次只与相邻行交换，快速拖过几行时逐行移动
                while (to != dragPosition) {
                    // Example: with dragPosition 2 and the finger over row 5, one move makes the
                    // swaps 2-3, 3-4 and 4-5.
                    int next = dragPosition + (to > dragPosition ? 1 : -1);
                    // A refused swap ends stepping for this move, and the row stays at the last
                    // accepted position.
                    if (!adapter.swapData(dragPosition, next)) {
                        break;
                    }
                    dragPosition = next;
                    swapDataEvent = true;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                dragBitmap = null;
                adapter.swapStop();
                invalidate();
                break;
        }
        return true;
    }

    /** 手指所在的行；列表上方算第一行，下方算最后一行 */
    private int positionAtY(int y) {
        int last = getChildCount() - 1;
        // The last child is left out of the loop, so any y below the other rows' bottoms,
        // including below the list, maps to it.
        for (int i = 0; i < last; i++) {
            if (y < getChildAt(i).getBottom()) {
                return getFirstVisiblePosition() + i;
            }
        }
        return getFirstVisiblePosition() + last;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, getPaddingLeft(), dragY - dragOffsetY, null);
        }
    }
}
