/*
 * Adds a clear icon to an auto-complete text field. A text watcher puts the icon in the right
 * compound-drawable slot whenever the text is non-empty and removes it when the text is empty. The
 * touch handler treats touches over that icon as a request to clear the text.
 */
package com.cyrimex.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

// The search box: its clear button shows while it holds text, and touching it empties the box
public class ClearableAutoCompleteTextView extends AutoCompleteTextView {

    private final Drawable clearButton;

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearButton = ContextCompat.getDrawable(context, R.drawable.ic_clear);
        // Bounds must be set before setCompoundDrawables, which draws a drawable at its bounds;
        // here they are the icon's natural size.
        clearButton.setBounds(0, 0, clearButton.getIntrinsicWidth(), clearButton.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setCompoundDrawables(null, null, s.length() > 0 ? clearButton : null, null);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Slot 2 is the right drawable, so this only applies while the icon shows. The hit area is
        // the icon's width inside the right padding: with width 600, padding 16 and an icon 48
        // wide, touches from x 536 on count.
        if (getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearButton.getIntrinsicWidth()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
            }
            // Down and move events over the icon are consumed too, so the field does not start its
            // own touch handling, but only the lift clears the text.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
