/*
 * Text field widget that uses the integer numeric layout, with "0" as the hint whenever the
 * attributes give none.
 */
package com.veltanix.controlesperiodicos.georgia.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.veltanix.controlesperiodicos.georgia.R;

public class CampoNumericoWidget extends CampoTextualWidget
{
    @SuppressWarnings("UnusedDeclaration")
    public CampoNumericoWidget(Context context)
    {
        super(context);
        this.fixHint();
    }

    public CampoNumericoWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.fixHint();
    }

    @SuppressWarnings("UnusedDeclaration")
    public CampoNumericoWidget(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.fixHint();
    }

    private void fixHint() {
        // The base getHint returns null only when no hint was set, so an explicit hint from the
        // attributes is kept.
        if (this.getHint() == null) this.setHint("0");
    }

    @Override
    protected int getLayoutResourceId()
    {
        // Its layout must supply the label and text ids read by the base initView.
        return R.layout.campo_numerico_widget_layout;
    }
}
