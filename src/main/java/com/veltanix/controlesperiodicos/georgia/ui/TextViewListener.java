package com.veltanix.controlesperiodicos.georgia.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher that reports each change as strings: the text before and after the change, the
 * fragment that was replaced and the fragment that replaced it.
 */
public abstract class TextViewListener implements TextWatcher {

    private String mViejoTexto = "";

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        mViejoTexto = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String nuevoTexto = s.toString();
        // "before" characters from "start" were replaced by "count" new characters.
        onTextChanged(mViejoTexto, nuevoTexto,
                mViejoTexto.substring(start, start + before),
                nuevoTexto.substring(start, start + count));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    protected abstract void onTextChanged(String viejoTexto, String nuevoTexto,
                                          String subSecuenciaCortadaInicial,
                                          String subSecuenciaCortadaFinal);
}
