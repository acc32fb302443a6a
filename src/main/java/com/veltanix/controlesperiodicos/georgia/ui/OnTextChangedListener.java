/*
 * Callback receiving a field's text as a String when it changes.
 */
package com.veltanix.controlesperiodicos.georgia.ui;

public interface OnTextChangedListener {
    void onTextChanged(String text);
}
