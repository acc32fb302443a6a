/*
 * Text field widget that uses the decimal numeric layout, with "0" as the hint whenever the
 * attributes give none.
 */
package com.veltanix.controlesperiodicos.georgia.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.veltanix.controlesperiodicos.georgia.R;

public class CampoNumericoDecimalWidget extends CampoTextualWidget
{
    @SuppressWarnings("UnusedDeclaration")
    public CampoNumericoDecimalWidget(Context context)
    {
        super(context);
        // Runs after the base constructor, because only then has the hint been read from the
        // attributes and applied to the field.
        this.fixHint();
    }

    public CampoNumericoDecimalWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.fixHint();
    }

    @SuppressWarnings("UnusedDeclaration")
    public CampoNumericoDecimalWidget(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.fixHint();
    }

    private void fixHint() {
        // The base getHint returns null when no hint attribute was set.
        if (this.getHint() == null) this.setHint("0");
    }

    @Override
    protected int getLayoutResourceId()
    {
        // The layout must provide the label and text ids that the base initView looks up.
        return R.layout.campo_numerico_decimal_widget_layout;
    }
}
