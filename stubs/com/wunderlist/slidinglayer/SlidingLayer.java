/*
 * Stand-in for the SlidingLayer widget library, which Maven Central does not serve: a layer stuck
 * to the bottom of its parent. Closed, its content sits below its bounds but for the offset (or
 * the preview offset, when that is not -1); a swipe up from the bottom edge opens it, and
 * closeLayer closes it. Only the members that this app calls are here.
 */
package com.wunderlist.slidinglayer;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout {
    public static final int STICK_TO_BOTTOM = -4;
    private static final int EDGE_DP = 24;

    private int stickTo = STICK_TO_BOTTOM;
    private int shadowSize;
    private Drawable shadowDrawable;
    private int offsetDistance;
    private int previewOffsetDistance = -1;
    private boolean opened;
    private float downY = -1;

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * Stored but never read: this stub always sticks to the bottom, unlike the library, where each
     * side constant moves the layer to that side.
     */
    public void setStickTo(int stickTo) {
        this.stickTo = stickTo;
    }

    public void setShadowSize(int shadowSize) {
        this.shadowSize = shadowSize;
        invalidate();
    }

    public void setShadowSizeRes(int resId) {
        setShadowSize(getResources().getDimensionPixelSize(resId));
    }

    public void setShadowDrawable(Drawable drawable) {
        shadowDrawable = drawable;
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        setShadowDrawable(getResources().getDrawable(resId));
    }

    public void setOffsetDistance(int offsetDistance) {
        this.offsetDistance = offsetDistance;
        moveTo(false);
    }

    /**
     * -1 turns the preview off.
     */
    public void setPreviewOffsetDistance(int previewOffsetDistance) {
        this.previewOffsetDistance = previewOffsetDistance;
        moveTo(false);
    }

    public boolean isOpened() {
        return opened;
    }

    public void openLayer(boolean smoothAnim) {
        opened = true;
        moveTo(smoothAnim);
    }

    public void closeLayer(boolean smoothAnim) {
        opened = false;
        moveTo(smoothAnim);
    }

    /** How much of the layer shows while closed. */
    private int closedVisible() {
        return previewOffsetDistance >= 0 ? previewOffsetDistance : offsetDistance;
    }

    private void moveTo(boolean smoothAnim) {
        int target = opened ? 0 : -(getHeight() - closedVisible());
        ObjectAnimator.ofInt(this, "scrollY", target).setDuration(smoothAnim ? 250 : 0).start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scrollTo(0, opened ? 0 : -(h - closedVisible()));
    }

    /**
     * Closed, the layer takes only touches that start in its bottom edge, and opens on a swipe up
     * from there; the rest fall through to the views below it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (opened) {
            return super.dispatchTouchEvent(ev);
        }
        float edge = Math.max(closedVisible(), EDGE_DP * getResources().getDisplayMetrics().density);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (ev.getY() < getHeight() - edge) {
                    return false;
                }
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0 && downY - ev.getY() > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    downY = -1;
                    openLayer(true);
                }
                return true;
            default:
                downY = -1;
                return true;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (shadowDrawable != null && shadowSize > 0) {
            // Just above the content's top edge (y 0 of the scrolled content).
            shadowDrawable.setBounds(0, -shadowSize, getWidth(), 0);
            shadowDrawable.draw(canvas);
        }
    }
}
