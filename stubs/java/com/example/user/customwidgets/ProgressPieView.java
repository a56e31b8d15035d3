// Stand-in for the customwidgets library's ProgressPieView: a view drawing a pie that fills
// clockwise from the top with the progress (0..100), with the percentage or an image in the middle.
package com.example.user.customwidgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

public class ProgressPieView extends View {

    public interface OnProgressListener {
        void onProgressChanged(int currentProgress, int maxProgress);

        void onProgressCompleted();
    }

    private static final int MAX_PROGRESS = 100;

    private int progress;
    private boolean showText = true;
    private boolean showImage;
    private Drawable image;
    private OnProgressListener progressListener;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF pieBounds = new RectF();

    public ProgressPieView(Context context) {
        this(context, null);
    }

    public ProgressPieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressPieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        backgroundPaint.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
        progressPaint.setColor(Color.rgb(0x33, 0xB5, 0xE5));
        strokePaint.setColor(Color.rgb(0x33, 0xB5, 0xE5));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        invalidate();
        if (progressListener != null) {
            progressListener.onProgressChanged(this.progress, MAX_PROGRESS);
            if (this.progress == MAX_PROGRESS) {
                progressListener.onProgressCompleted();
            }
        }
    }

    public void setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
    }

    public boolean isTextShowing() {
        return showText;
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
        invalidate();
    }

    public boolean isImageShowing() {
        return showImage;
    }

    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
        invalidate();
    }

    public void setImageResource(int resId) {
        image = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float inset = strokePaint.getStrokeWidth();
        float diameter = Math.min(width, height) - 2 * inset;
        if (diameter <= 0) {
            return;
        }
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;
        pieBounds.set(centerX - diameter / 2f, centerY - diameter / 2f, centerX + diameter / 2f, centerY + diameter / 2f);

        canvas.drawOval(pieBounds, backgroundPaint);
        canvas.drawArc(pieBounds, -90f, 360f * progress / MAX_PROGRESS, true, progressPaint);
        canvas.drawOval(pieBounds, strokePaint);

        if (showText) {
            float baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(progress + "%", centerX, baseline, textPaint);
        }
        if (showImage && image != null) {
            int half = (int) (diameter / 4f);
            image.setBounds((int) centerX - half, (int) centerY - half, (int) centerX + half, (int) centerY + half);
            image.draw(canvas);
        }
    }
}
