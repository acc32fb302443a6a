/*
 * Widget of a label and a radio group with three choices, kept in sync with an integer option
 * code: 1 for the cumple button, 2 for no_cumple, 4 for no_aplica and 0 for none. The code comes
 * from XML attributes or from setOpcionSeleccionada, which checks the matching button. User
 * changes map back to the code and are passed to OnOpcionSeleccionada. Disabling the widget
 * disables each button and clears the selection.
 */
package com.veltanix.controlesperiodicos.georgia.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.veltanix.controlesperiodicos.georgia.R;

public class CumpleNoCumpleWidget extends RadioButtonIntegerOptionsWidget {

    private String mLabel = "";
    private int mOpcionSeleccionada = 0;
    private RadioGroup mRadioGroup;

    public CumpleNoCumpleWidget(Context context) {
        super(context);
        // Attributes are read before initView, which checks the button matching the loaded option.
        cargarAtributos(context, null, 0);
        initView(context);
    }

    public CumpleNoCumpleWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        cargarAtributos(context, attrs, 0);
        initView(context);
    }

    public CumpleNoCumpleWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        cargarAtributos(context, attrs, defStyle);
        initView(context);
    }

    public int getOpcionSeleccionada() {
        return mOpcionSeleccionada;
    }

    public void setOpcionSeleccionada(int opcion) {
        mOpcionSeleccionada = opcion;
        if (mRadioGroup == null) return;
        // Any other code, such as 3, clears the check. Once the change listener is attached,
        // checking a button here also runs that listener, which writes the code back and calls
        // OnOpcionSeleccionada.
        switch (mOpcionSeleccionada) {
            case 1:
                mRadioGroup.check(R.id.cumple);
                break;
            case 2:
                mRadioGroup.check(R.id.no_cumple);
                break;
            case 4:
                mRadioGroup.check(R.id.no_aplica);
                break;
            default:
                mRadioGroup.clearCheck();
                break;
        }
        invalidate();
        requestLayout();
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mRadioGroup != null) {
            mRadioGroup.setEnabled(enabled);
            mRadioGroup.findViewById(R.id.cumple).setEnabled(enabled);
            mRadioGroup.findViewById(R.id.no_cumple).setEnabled(enabled);
            mRadioGroup.findViewById(R.id.no_aplica).setEnabled(enabled);
            // When a button was checked, clearing it fires the change listener, which resets the
            // option to 0 and reports it. Enabling again does not bring the old choice back.
            if (!enabled) mRadioGroup.clearCheck();
        }
    }

    void cargarAtributos(Context context, AttributeSet attrs, int defStyle)
    {
        TypedArray attributes = context.obtainStyledAttributes(
                attrs, R.styleable.CumpleNoCumpleWidget, defStyle, 0);

        try {
            // Index 0 gives the label and index 1 the starting option code, which is 0 when
            // absent.
            mLabel = attributes.getString(0);
            mOpcionSeleccionada = attributes.getInteger(1, 0);
        } finally {
            attributes.recycle();
        }
    }

    private void initView(Context context)
    {
        int resId = getLayoutResourceId();
        LayoutInflater.from(context).inflate(resId, this);

        TextView labelTextView = (TextView)findViewById(R.id.label);
        labelTextView.setText(mLabel);

        mRadioGroup = (RadioGroup)findViewById(R.id.radiogroup);

        // Applied before the change listener is attached, so the starting option is not reported
        // to OnOpcionSeleccionada.
        setOpcionSeleccionada(mOpcionSeleccionada);

        mRadioGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Inverse of the mapping in setOpcionSeleccionada; a cleared group reports
                        // -1, which falls to the default, 0.
                        switch(checkedId) {
                            case R.id.cumple:
                                mOpcionSeleccionada = 1;
                                break;

                            case R.id.no_aplica:
                                mOpcionSeleccionada = 4;
                                break;

                            case R.id.no_cumple:
                                mOpcionSeleccionada = 2;
                                break;

                            default:
                                mOpcionSeleccionada = 0;
                        }
                        OnOpcionSeleccionada(mOpcionSeleccionada);
                    }
                }
        );
    }

    /**
     * The layout must contain the label, radiogroup, cumple, no_cumple and no_aplica ids used
     * above.
     */
    protected int getLayoutResourceId()
    {
        return R.layout.cumple_no_cumple_widget_layout;
    }
}
