package com.dorletro.standard.dorletro.passenger.materialintro.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.materialintro.animation.MaterialIntroListener;
import com.dorletro.standard.dorletro.passenger.materialintro.shape.Focus;
import com.dorletro.standard.dorletro.passenger.materialintro.shape.FocusGravity;
import com.dorletro.standard.dorletro.passenger.materialintro.shape.ShapeType;

/**
 * One step of the introduction tour: an overlay over the whole activity that masks the screen
 * in the mask colour except for a hole at the target view, and shows the step's layout (its title
 * and info texts filled from the Builder) below the hole (above it when the hole is in the lower
 * half). A tap anywhere removes the overlay and then calls the listener with the step's usage id,
 * which is how the caller moves to the next step. Built and shown only through {@link Builder}.
 */
public class MaterialIntroView extends FrameLayout {
    private View target;
    private String usageId;
    private MaterialIntroListener listener;
    private int maskColor = 0xCC000000;
    private ShapeType shape = ShapeType.CIRCLE;
    private Focus focusType = Focus.NORMAL;
    private FocusGravity focusGravity = FocusGravity.CENTER;
    private int delayMillis;
    private boolean fadeAnimation;
    private boolean dotAnimation;
    private boolean clickTarget;
    /**
     * True when the last touch went down inside the hole; a tap there also clicks the target
     * when performClick(true) was set.
     */
    private boolean touchInHole;

    private final RectF hole = new RectF();
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float padding;
    private final LinearLayout card;
    private final TextView titleTv;
    private final TextView infoTv;

    private MaterialIntroView(Context context, int layoutResId) {
        super(context);
        setWillNotDraw(false);
        setClickable(true);
        padding = 8 * getResources().getDisplayMetrics().density;
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        dotPaint.setColor(0x99FFFFFF);

        // The step's layout, whose title and info texts the Builder fills.
        card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        int margin = (int) (2 * padding);
        card.setPadding(margin, 0, margin, 0);
        View step = LayoutInflater.from(context).inflate(layoutResId, card, false);
        titleTv = (TextView) step.findViewById(R.id.intro_title_tv);
        infoTv = (TextView) step.findViewById(R.id.intro_info_tv);
        card.addView(step);
        addView(card, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (clickTarget && touchInHole && target != null) {
                    target.performClick();
                }
            }
        });
    }

    /**
     * Every touch goes to the overlay itself, so a tap on the step's layout dismisses it too.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchInHole = hole.contains(event.getX(), event.getY());
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (target == null) {
            return;
        }
        // The target's place relative to this overlay. LEFT focuses on the middle of the left
        // half, MINIMUM uncovers half of what NORMAL does.
        int[] targetPos = new int[2];
        int[] ownPos = new int[2];
        target.getLocationInWindow(targetPos);
        getLocationInWindow(ownPos);
        float width = target.getWidth();
        float height = target.getHeight();
        float halfWidth = focusGravity == FocusGravity.LEFT ? width / 4 : width / 2;
        float halfHeight = height / 2;
        float centerX = targetPos[0] - ownPos[0] + halfWidth;
        float centerY = targetPos[1] - ownPos[1] + halfHeight;
        if (focusType == Focus.MINIMUM) {
            halfWidth /= 2;
            halfHeight /= 2;
        }
        hole.set(centerX - halfWidth - padding, centerY - halfHeight - padding,
                centerX + halfWidth + padding, centerY + halfHeight + padding);
        if (centerY < getHeight() / 2f) {
            card.setTranslationY(hole.bottom + padding);
        } else {
            card.setTranslationY(hole.top - padding - card.getHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(maskColor);
        if (shape == ShapeType.CIRCLE) {
            canvas.drawCircle(hole.centerX(), hole.centerY(), Math.max(hole.width(), hole.height()) / 2, holePaint);
        } else {
            canvas.drawRoundRect(hole, padding, padding, holePaint);
        }
        canvas.restoreToCount(save);
        // The dot marks the focus point.
        if (dotAnimation) {
            canvas.drawCircle(hole.centerX(), hole.centerY(), padding, dotPaint);
        }
        super.dispatchDraw(canvas);
    }

    private void show(final Activity activity) {
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || getParent() != null) {
                    return;
                }
                decorView.addView(MaterialIntroView.this, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (fadeAnimation) {
                    setAlpha(0f);
                    animate().alpha(1f).setDuration(400);
                }
            }
        }, delayMillis);
    }

    /**
     * Removed before the listener runs, so the listener may show the next step at once.
     */
    private void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            listener.onUserClicked(usageId);
        }
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialIntroView view;

        public Builder(Activity activity, int layoutResId) {
            this.activity = activity;
            this.view = new MaterialIntroView(activity, layoutResId);
        }

        public Builder setFocusGravity(FocusGravity focusGravity) {
            view.focusGravity = focusGravity;
            return this;
        }

        public Builder setFocusType(Focus focusType) {
            view.focusType = focusType;
            return this;
        }

        public Builder setDelayMillis(int delayMillis) {
            view.delayMillis = delayMillis;
            return this;
        }

        public Builder setMaskColor(int maskColor) {
            view.maskColor = maskColor;
            return this;
        }

        public Builder enableFadeAnimation(boolean fadeAnimation) {
            view.fadeAnimation = fadeAnimation;
            return this;
        }

        public Builder setListener(MaterialIntroListener listener) {
            view.listener = listener;
            return this;
        }

        /**
         * With true, a tap inside the hole also clicks the target.
         */
        public Builder performClick(boolean clickTarget) {
            view.clickTarget = clickTarget;
            return this;
        }

        public Builder setShape(ShapeType shape) {
            view.shape = shape;
            return this;
        }

        public Builder setTitleText(String title) {
            view.titleTv.setText(title);
            return this;
        }

        public Builder setInfoText(String info) {
            view.infoTv.setText(info);
            return this;
        }

        public Builder enableDotAnimation(boolean dotAnimation) {
            view.dotAnimation = dotAnimation;
            return this;
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setUsageId(String usageId) {
            view.usageId = usageId;
            return this;
        }

        /**
         * Adds the overlay to the activity's window after the delay.
         */
        public MaterialIntroView show() {
            view.show(activity);
            return view;
        }
    }
}
