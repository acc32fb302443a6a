/*
 * Text field widget with the comments layout that hides its label when the label text is empty.
 */
package com.veltanix.controlesperiodicos.georgia.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.veltanix.controlesperiodicos.georgia.R;

public class ComentariosWidget extends CampoTextualWidget {

    public ComentariosWidget(Context context) {
        super(context);
    }

    public ComentariosWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComentariosWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView(Context context)
    {
        super.initView(context);
        // Checked once, right after inflation; a label set later through setLabelText leaves the
        // visibility as it was, so a hidden label stays hidden.
        if (getLabelText() == null || getLabelText().length() == 0) {
            mTextView.setVisibility(View.GONE);
        } else {
            mTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.comentarios_widget_layout;
    }
}
