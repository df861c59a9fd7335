/*
 * Draws a grey full ring with a green arc over it, whose sweep follows the clamped percent, inside
 * the largest square that fits within the padding, and centres the text in the ring. Each setter
 * stores its value and invalidates the view, so onDraw repaints with it.
 */
package com.tallavik.android.nabuutility.views.custom_ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top with the progress in percent, with a text in its
 * centre. It only shows a value; touches are left to click listeners.
 */
public class CircularSeekBar extends View {

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    private int mProgress = 0;
    private String mText = "";

    public CircularSeekBar(Context context) {
        super(context);
        init();
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Stroke width and text size are given in dp and scaled by density: at density 3, the 6 dp
        // stroke becomes 18 px.
        float density = getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(6 * density);
        mTrackPaint.setColor(Color.LTGRAY);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(6 * density);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.rgb(0x44, 0xD6, 0x2C));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(18 * density);
        mTextPaint.setColor(Color.DKGRAY);
    }

    /**
     * Percent; values above 100 show a full ring.
     */
    public void setProgress(int progress) {
        // Clamped to 0..100: 150 becomes 100, and -5 becomes 0, which draws no arc.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke, because the stroke is centred on the oval's edge
        // and would otherwise be clipped at the sides of the square.
        float inset = mTrackPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Centres the square along the longer axis: a 300 by 200 view without padding gives size
        // 200, left 50 and top 0.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        mOval.set(left + inset, top + inset, left + size - inset, top + size - inset);

        canvas.drawOval(mOval, mTrackPaint);
        // The arc starts at -90 degrees, the top, and sweeps 360 * progress / 100 clockwise, so 25
        // draws a quarter ring ending at three o'clock.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100f, false, mProgressPaint);

        // The ascent is negative, so subtracting half of descent plus ascent moves the baseline
        // down until the glyphs' vertical middle sits on the centre.
        float textY = mOval.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mText, mOval.centerX(), textY, mTextPaint);
    }
}
