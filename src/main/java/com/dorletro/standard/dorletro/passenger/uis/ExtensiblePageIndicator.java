package com.dorletro.standard.dorletro.passenger.uis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.dorletro.standard.dorletro.passenger.R;

/**
 * Page dots bound to a ViewPager, centred in the view: one dot per page, the current page's dot
 * stretched to a bar three dots wide.
 */
public class ExtensiblePageIndicator extends View {
    private ViewPager viewPager;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float dotSize;

    public ExtensiblePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotSize = 8 * getResources().getDisplayMetrics().density;
    }

    /**
     * Reads the page count from the pager's adapter at each draw, so set the adapter first or
     * later, either works.
     */
    public void initViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, resolveSize((int) (dotSize * 2), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        int current = viewPager.getCurrentItem();
        // Each dot takes two dot sizes (dot and gap); the current one four.
        float x = (getWidth() - dotSize * (2 * count + 2)) / 2f;
        float top = (getHeight() - dotSize) / 2f;
        for (int i = 0; i < count; i++) {
            float width = i == current ? dotSize * 3 : dotSize;
            paint.setColor(ContextCompat.getColor(getContext(), i == current ? R.color.colorPrimary : R.color.color_tab_money_text));
            rect.set(x + dotSize / 2, top, x + dotSize / 2 + width, top + dotSize);
            canvas.drawRoundRect(rect, dotSize / 2, dotSize / 2, paint);
            x += width + dotSize;
        }
    }
}
