/*
 * The clear control is the platform clear icon set as the right compound drawable, sized 1.5 times
 * the text size. updateClearControl adds or removes it on every text or focus change, and
 * onTouchEvent claims touches that land on it while shown, clearing the text on release. The left,
 * top and bottom drawables keep their places.
 */
package com.dorletro.standard.dorletro.passenger.uis;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * An EditText with a clear control at its right end, shown while the field has focus and text.
 * Tapping the control empties the field.
 */
public class ClearableEditText extends AppCompatEditText {
    /**
     * Null only while the superclass constructor runs; see updateClearControl.
     */
    private Drawable clearDrawable;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        // Example: 16 px text gives a 24 px square. The bounds must be set because
        // setCompoundDrawables uses them as they are, unlike the WithIntrinsicBounds variant.
        int size = (int) (getTextSize() * 1.5f);
        clearDrawable.setBounds(0, 0, size, size);
        updateClearControl();
    }

    private void updateClearControl() {
        // Called from TextView's constructor through onTextChanged, before the drawable exists.
        if (clearDrawable == null) {
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = hasFocus() && length() > 0 ? clearDrawable : null;
        // Index 2 is the right drawable; the identity check skips setCompoundDrawables when
        // nothing changed, so typing does not trigger a layout on each keystroke.
        if (drawables[2] != right) {
            setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearControl();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearControl();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit zone runs from the icon's width left of the right padding to the right edge:
        // width 400, padding 16 and a 24 px icon means x of 360 or more.
        if (getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
            // Every action in the zone is consumed so the field does not also handle it; only
            // ACTION_UP clears, and the empty text then hides the control through onTextChanged.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
