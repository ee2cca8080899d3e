/*
 * Draws three concentric rings and, while scanning, a rotating sweep. Two Runnables on a
 * main-thread Handler drive it: frame turns the sweep and redraws every FRAME_TIME ms, and tick
 * counts the time down once a second. start() resets both loops and the counter. end() is reached
 * from the last tick or from stop(); it removes both loops, clears scanning and reports onEnd.
 */
package com.ixreno.konshine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扫描雷达：同心圆与旋转的扫描扇形，带倒计时；倒计时结束或 stop() 时回调 onEnd()
 */
public class RadarView extends View {
    /** 倒计时（秒） */
    private static final int COUNT_DOWN = 30;
    /** 扫描线每帧转过的角度与帧间隔 */
    private static final int SWEEP_STEP = 6;
    /**
     * In milliseconds; at 6 degrees per 40 ms the sweep turns 150 degrees a second, which is one
     * full turn in 2.4 s.
     */
    private static final int FRAME_TIME = 40;

    public interface OnCountDown {
        /** 每秒回调一次剩余秒数 */
        void onRunning(int time);

        void onEnd();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnCountDown onCountDown;
    private boolean scanning;
    private int time;
    private int angle;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            time--;
            if (onCountDown != null) {
                onCountDown.onRunning(time);
            }
            // Starting from 30, the callbacks report 29 down to 0, and the tick that reaches 0
            // ends the scan about 30 s after start().
            if (time <= 0) {
                end();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            angle = (angle + SWEEP_STEP) % 360;
            invalidate();
            handler.postDelayed(this, FRAME_TIME);
        }
    };

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2);
        circlePaint.setColor(Color.WHITE);
    }

    public void setOnCountDown(OnCountDown onCountDown) {
        this.onCountDown = onCountDown;
    }

    /** 开始（或重新开始）倒计时与扫描动画 */
    public void start() {
        // Removing pending posts first keeps a restart from running two loops of each Runnable.
        handler.removeCallbacks(tick);
        handler.removeCallbacks(frame);
        scanning = true;
        time = COUNT_DOWN;
        handler.postDelayed(tick, 1000);
        handler.post(frame);
    }

    /** 停止正在进行的扫描，并回调 onEnd() */
    public void stop() {
        // The guard keeps onEnd from firing again once the scan has already ended.
        if (scanning) {
            end();
        }
    }

    public boolean isScanning() {
        return scanning;
    }

    private void end() {
        scanning = false;
        handler.removeCallbacks(tick);
        handler.removeCallbacks(frame);
        invalidate();
        if (onCountDown != null) {
            onCountDown.onEnd();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is inset by the stroke width so the outer ring is not clipped at the view
        // edge.
        float radius = Math.min(cx, cy) - circlePaint.getStrokeWidth();
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, radius * i / 3, circlePaint);
        }
        if (scanning) {
            // The gradient runs from transparent to translucent white around the centre, and
            // rotating the canvas by angle moves its bright edge; the shader is rebuilt each draw
            // with the current centre.
            sweepPaint.setShader(new SweepGradient(cx, cy, Color.TRANSPARENT, Color.argb(160, 255, 255, 255)));
            canvas.save();
            canvas.rotate(angle, cx, cy);
            canvas.drawCircle(cx, cy, radius, sweepPaint);
            canvas.restore();
        }
    }
}
