/*
 * Compound widget of a label and an editable text field, inflated from a layout that subclasses
 * can swap. Label, text and hint are first read from XML attributes into fields, then copied into
 * the inflated views. The getters and setters use those views once they exist and fall back on the
 * fields before that. Every edit is forwarded with the full text to an OnTextChangedListener. The
 * widget saves and restores its own text, so several instances that share inner view ids don't
 * overwrite each other.
 */
package com.veltanix.controlesperiodicos.georgia.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanix.controlesperiodicos.georgia.R;
import com.veltanix.controlesperiodicos.georgia.ui.OnTextChangedListener;
import com.veltanix.controlesperiodicos.georgia.ui.TextViewListener;

public class CampoTextualWidget extends LinearLayout {

    /**
     * These hold the attribute values until the views exist; each may be null when its attribute
     * is absent.
     */
    private String mLabel = "";
    private String mText = "";
    private String mHint = "";

    private OnTextChangedListener mOnTextChangedListener = null;
    public OnTextChangedListener getOnTextChangedListener()
    {
        return mOnTextChangedListener;
    }
    public void setOnTextChangedListener(OnTextChangedListener onTextChangedListener)
    {
        mOnTextChangedListener = onTextChangedListener;
    }

    protected TextView mTextView;
    private EditText mEditText;

    public CampoTextualWidget(Context context) {
        super(context);
        // Attributes must be loaded before initView, which copies them into the inflated views.
        cargarAtributos(context, null, 0);
        initView(context);
    }

    public CampoTextualWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        cargarAtributos(context, attrs, 0);
        initView(context);
    }

    public CampoTextualWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        cargarAtributos(context, attrs, defStyle);
        initView(context);
    }

    public String getLabelText()
    {
        if (mTextView == null) return mLabel;
        if (mTextView.getText() == null) return "";
        return mTextView.getText().toString();
    }

    public void setLabelText(String text)
    {
        mLabel = text;
        if (mTextView == null) return;
        mTextView.setText(text);
        invalidate();
        requestLayout();
    }

    public String getText()
    {
        if (mEditText == null) return mText;
        if (mEditText.getText() == null) return "";
        return mEditText.getText().toString();
    }

    public void setText(String text)
    {
        mText = text;
        if (mEditText == null) return;
        mEditText.setText(text);
        invalidate();
        requestLayout();
    }

    public String getHint()
    {
        if (mEditText == null) return mHint;
        // Returns null, not an empty string, when the field has no hint; subclasses rely on this
        // to add their default.
        if (mEditText.getHint() == null) return null;
        return mEditText.getHint().toString();
    }

    public void setHint(String hint)
    {
        mHint = hint;
        if (mEditText == null) return;
        mEditText.setHint(hint);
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
        if (mEditText != null) {
            boolean viejoEstadoEnabled = mEditText.isEnabled();
            mEditText.setEnabled(enabled);
            // Disabling replaces the text with "N/A". Enabling a field that was disabled clears
            // it, while enabling an already enabled one keeps its text. Both writes fire the
            // text-changed listener.
            if (!enabled) mEditText.setText("N/A");
            else if (!viejoEstadoEnabled) mEditText.setText("");
        }
    }

    void cargarAtributos(Context context, AttributeSet attrs, int defStyle)
    {
        TypedArray attributes = context.obtainStyledAttributes(
                attrs, R.styleable.CampoTextualWidget, defStyle, 0);

        try {
            // Index 1 goes to the label, 2 to the text and 0 to the hint; an absent attribute
            // yields null.
            mLabel = attributes.getString(1);
            mText = attributes.getString(2);
            mHint = attributes.getString(0);
        } finally {
            attributes.recycle();
        }
    }

    protected void initView(Context context)
    {
        int resId = getLayoutResourceId();
        // Attaches the inflated layout to this widget, so the label and text views are found among
        // its children.
        LayoutInflater.from(context).inflate(resId, this);
        mTextView = (TextView)findViewById(R.id.label);
        mTextView.setText(mLabel);
        mEditText = (EditText)findViewById(R.id.text);
        mEditText.setText(mText);
        mEditText.setHint(mHint);
        // Only the new full text is forwarded; the old text and the changed subsequences passed in
        // are ignored.
        mEditText.addTextChangedListener(new TextViewListener() {
            @Override
            protected void onTextChanged(
                    String viejoTexto, String nuevoTexto, String subSecuenciaCortadaInicial,
                    String subSecuenciaCortadaFinal)
            {
                if (mOnTextChangedListener != null) {
                    mOnTextChangedListener.onTextChanged(mEditText.getText().toString());
                }
            }
        });
    }

    protected int getLayoutResourceId()
    {
        return R.layout.campo_textual_widget_layout;
    }

    // The inner field's id is the same in every widget, so the widget saves its text under its
    // own id instead of letting the inner views save theirs.
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle estado = new Bundle();
        estado.putParcelable("super", super.onSaveInstanceState());
        // The text is stored in a Bundle next to the parent's state, under the keys "text" and
        // "super".
        estado.putString("text", getText());
        return estado;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle estado = (Bundle) state;
        super.onRestoreInstanceState(estado.getParcelable("super"));
        // Setting the restored text also notifies the text-changed listener through the watcher
        // added in initView.
        setText(estado.getString("text"));
    }
}
