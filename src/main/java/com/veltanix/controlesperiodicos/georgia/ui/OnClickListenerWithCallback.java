/*
 * Base for listeners that react both to a view click and to a choice in a dialog they open. Each
 * event goes to an abstract hook, and dialog choices then also reach an optional forwarded
 * listener.
 */
package com.veltanix.controlesperiodicos.georgia.ui;

import android.content.DialogInterface;
import android.view.View;

public abstract class OnClickListenerWithCallback implements View.OnClickListener, DialogInterface.OnClickListener {

    protected DialogInterface.OnClickListener mOnClickListener;

    public OnClickListenerWithCallback() {
        this(null);
    }

     public OnClickListenerWithCallback(DialogInterface.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
     }

    @Override
    public void onClick(View v) {
        processOnClick(v);
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        // The hook runs before the forwarded listener, so that listener sees the subclass's change
        // already applied.
        processOnDialogOptionClick(dialog, i);
        if (mOnClickListener != null) {
            mOnClickListener.onClick(dialog, i);
        }
    }

    protected abstract void processOnClick(View v);
    protected abstract void processOnDialogOptionClick(DialogInterface dialog, int i);
}
