/*
 * Draws a ring whose short side sets every size: the stroke is a tenth of it and the text a third.
 * A progress arc starts at twelve o'clock and sweeps clockwise over progress/max of the full
 * circle, with the number centred. Each setter redraws.
 */
package com.valdevex.bettersleep.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with an arc for progress out of max, and the progress number at its centre.
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int roundColor = Color.DKGRAY;
    private int cricleProgressColor = Color.WHITE;
    private int textColor = Color.WHITE;
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a 200 by 300 view, size is 200, the ring is 20 wide and the radius is 90, so the
        // stroke's outer edge reaches exactly 100 from the centre and stays inside the view.
        float size = Math.min(getWidth(), getHeight());
        float ringWidth = size / 10;
        float radius = (size - ringWidth) / 2;
        float centreX = getWidth() / 2f;
        float centreY = getHeight() / 2f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(roundColor);
        canvas.drawCircle(centreX, centreY, radius, paint);

        paint.setColor(cricleProgressColor);
        oval.set(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
        // Minus 90 degrees is twelve o'clock; progress 25 of max 100 sweeps 90 degrees, a quarter
        // turn.
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(size / 3);
        paint.setTextAlign(Paint.Align.CENTER);
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the glyphs are centred vertically.
        canvas.drawText(String.valueOf(progress), centreX,
                centreY - (paint.descent() + paint.ascent()) / 2, paint);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Values above max are capped at max, so the arc never passes a full circle.
        this.progress = Math.min(progress, max);
        invalidate();
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.cricleProgressColor = cricleProgressColor;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }
}
