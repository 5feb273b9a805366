package com.dorletro.standard.dorletro.passenger.uis;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame whose children shimmer while started: they are drawn faded to the base alpha, and a
 * bright band sweeps across them from left to right once every 1500 ms. Stopped, the children
 * are drawn as usual.
 */
public class ShimmerFrameLayout extends FrameLayout {
    private float baseAlpha = 1f;
    /**
     * Null whenever no shimmer runs.
     */
    private ValueAnimator animator;
    private float progress;
    private final Paint maskPaint = new Paint();

    public ShimmerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setBaseAlpha(float alpha) {
        baseAlpha = alpha;
        invalidate();
    }

    /**
     * A second call while the shimmer runs is ignored.
     */
    public void startShimmerAnimation() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopShimmerAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopShimmerAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (animator == null || w == 0 || h == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        // The faded children first, then the children again, kept only under the band.
        int save = canvas.saveLayerAlpha(0, 0, w, h, (int) (baseAlpha * 255));
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
        save = canvas.saveLayer(0, 0, w, h, null);
        super.dispatchDraw(canvas);
        float band = w / 3f;
        float x = -band + progress * (w + 2 * band);
        maskPaint.setShader(new LinearGradient(x - band, 0, x + band, 0,
                new int[]{0x00000000, 0xFF000000, 0x00000000}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, maskPaint);
        canvas.restoreToCount(save);
    }
}
