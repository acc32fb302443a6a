/*
 * Builds indeterminate progress dialogs in three variants: with no button, with a "Cancelar"
 * button, or with a "Cerrar" button that also lets the back key close the dialog. The two button
 * variants share one helper that lets an OnCancelDialogListener decide whether a click dismisses
 * the dialog.
 */
package com.veltanix.controlesperiodicos.georgia.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public final class ProgressDialogHelper {

    public static ProgressDialog crearProgressDialogCancelable(Context context, String title, String message, final OnCancelDialogListener cancelDialogListener) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        // Not cancelable, so the back key and outside touches leave it open, and the button is the
        // only way to close it from the UI.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);

        agregarBotonQueCierraSiElListenerAcepta(progressDialog, "Cancelar", cancelDialogListener);

        return progressDialog;
    }

    /**
     * This dialog has no button and is not cancelable, so the caller must dismiss it in code.
     */
    public static ProgressDialog crearProgressDialog(Context context, String title, String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);

        return progressDialog;
    }

    public static ProgressDialog crearProgressDialogIgnorable(Context context, String title, String message, final OnCancelDialogListener cancelDialogListener) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        // The back key closes this one without asking the listener; only a button click goes
        // through it.
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);

        agregarBotonQueCierraSiElListenerAcepta(progressDialog, "Cerrar", cancelDialogListener);

        return progressDialog;
    }

    /**
     * The button's own click handler would close the dialog after any click; this one closes it
     * only when the listener agrees.
     */
    private static void agregarBotonQueCierraSiElListenerAcepta(final ProgressDialog progressDialog, String texto, final OnCancelDialogListener cancelDialogListener) {
        // A null listener is registered so the button exists; the real handler can only be
        // attached after the dialog is shown, because getButton returns null before that.
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, texto, (DialogInterface.OnClickListener) null);
        // This replaces any show listener set earlier on the same dialog, and a later
        // setOnShowListener call would drop the button handling.
        progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With no listener, every click dismisses.
                        if (cancelDialogListener == null || cancelDialogListener.dialogCanceled()) {
                            progressDialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    public interface OnCancelDialogListener {
        /*
            Returns true if you want the dialog to dismiss, false to ignore the click to dispose the alert.
         */
        boolean dialogCanceled();
    }
}
