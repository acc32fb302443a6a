/*
 * Frame layout that keeps a checked flag and adds the platform state_checked to its drawable state
 * while checked, so state-list drawables on it can show the selection. setChecked and toggle
 * update the flag and refresh that state.
 */
package com.veltanix.controlesperiodicos.georgia.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

public class FotoWidget extends FrameLayout implements Checkable {
    private boolean mChecked = false;

    private final static int[] CheckedStateSet = {
            android.R.attr.state_checked
    };

    public FotoWidget(Context context) {
        super(context);
    }

    public FotoWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FotoWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so state_checked can be merged in without growing the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CheckedStateSet);
        }
        return drawableState;
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean b) {
        mChecked = b;
        refreshDrawableState();
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }
}
