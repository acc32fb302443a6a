/*
 * Turns the strike-through paint flag of a TextView on or off with a bitwise OR or AND-NOT,
 * leaving its other paint flags unchanged.
 */
package com.veltanix.controlesperiodicos.georgia.util;

import android.graphics.Paint;
import android.widget.TextView;

public final class ViewUtils {

    public static void setStrikeThroughToTextView(TextView textView, boolean showStrikeThru) {
        if (showStrikeThru) {
            textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            textView.setPaintFlags(textView.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
        }
    }
}
