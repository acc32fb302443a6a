package com.veltanix.controlesperiodicos.georgia.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Base of the widgets that offer options coded as integers. It inflates nothing: each subclass
 * builds its own views and calls OnOpcionSeleccionada when the user picks an option.
 */
public abstract class RadioButtonIntegerOptionsWidget extends LinearLayout {

    private OnOpcionIntegerSeleccionadaChangedListener mOnOpcionSeleccionadaChangedListener = null;

    public RadioButtonIntegerOptionsWidget(Context context) {
        super(context);
    }

    public RadioButtonIntegerOptionsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioButtonIntegerOptionsWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnOpcionSeleccionadaChangedListener(OnOpcionIntegerSeleccionadaChangedListener listener) {
        mOnOpcionSeleccionadaChangedListener = listener;
    }

    protected void OnOpcionSeleccionada(int opcion) {
        if (mOnOpcionSeleccionadaChangedListener != null) {
            mOnOpcionSeleccionadaChangedListener.opcionSeleccionadaChanged(opcion);
        }
    }
}
