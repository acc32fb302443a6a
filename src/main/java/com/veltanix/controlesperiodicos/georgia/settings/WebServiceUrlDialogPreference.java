/*
 * A preference that edits the web service URL in a dialog and stores it under the fixed key
 * "ws_url". The dialog's positive button is rewired so that a click validates the text first. An
 * invalid URL opens an error alert and leaves the dialog open, while a valid one sets a flag and
 * dismisses the dialog. When the dialog closes, that flag, not the framework's button result,
 * decides whether the text is persisted.
 */
package com.veltanix.controlesperiodicos.georgia.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.veltanix.controlesperiodicos.georgia.R;

public class WebServiceUrlDialogPreference extends DialogPreference
{
    private static final int RES_LAYOUT_ID = R.layout.layout_dialog_pref_urlws;

    private EditText mEditTextUrl = null;
    /**
     * True only after a click that passed validation; every other way of closing leaves it false,
     * so nothing is saved.
     */
    private boolean mDialogPositiveResult = false;

    public WebServiceUrlDialogPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.setPersistent(true);
        this.setKey("ws_url");
        this.setDialogLayoutResource(RES_LAYOUT_ID);
    }

    @Override
    protected void onBindDialogView(View view)
    {
        super.onBindDialogView(view);
        mEditTextUrl = (EditText)view.findViewById(R.id.layout_dialog_pref_urlws_url);
        // Shows the stored URL, or the literal default when nothing has been stored yet.
        mEditTextUrl.setText(this.getPersistedString("http://203.0.113.10:88"));
    }

    @Override
    protected void showDialog(Bundle state)
    {
        // Reset first so that a dialog reopened and then cancelled does not save again.
        mDialogPositiveResult = false;
        super.showDialog(state);
        // The button exists only once super.showDialog has shown the dialog; replacing its
        // listener drops the default auto-dismiss.
        Button positiveButton = ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new DialogOnClickListener(getDialog()));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult)
    {
        // Passing its own flag makes the base class see the validated result rather than the raw
        // button result.
        super.onDialogClosed(mDialogPositiveResult);
        if (mDialogPositiveResult) {
            persistString(mEditTextUrl.getText().toString());
        }
    }

    // Validates the URL before letting the positive button close the dialog
    private class DialogOnClickListener implements View.OnClickListener
    {
        private Dialog mDialogoAsociado = null;
        public DialogOnClickListener(Dialog dialogoAsociado) {
            super();
            mDialogoAsociado = dialogoAsociado;
        }
        @Override
        public void onClick(View view)
        {
            if (!this.isValidUrl(mEditTextUrl.getText().toString())) {
                (new AlertDialog.Builder(getContext()))
                        .setTitle("La url ingresada no es válida.")
                        .setMessage("Verifique que la misma no tenga espacios ni caracteres inválidos.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .create()
                        .show();
                return;
            }
            mDialogPositiveResult = true;
            this.mDialogoAsociado.dismiss();
        }
        private boolean isValidUrl(String url)
        {
            // Spaces are refused up front, then the whole string must match Patterns.WEB_URL.
            if (url.contains(" ")) return false;
            return Patterns.WEB_URL.matcher(url).matches();
        }
    }
}
