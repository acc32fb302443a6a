package com.veltanix.controlesperiodicos.georgia.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class ProgressDialogHelper {

    public static ProgressDialog crearProgressDialogCancelable(Context context, String title, String message, final OnCancelDialogListener cancelDialogListener) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);

        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (cancelDialogListener == null || cancelDialogListener.dialogCanceled()) {
                    dialogInterface.dismiss();
                }
            }
        });

        return progressDialog;
    }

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
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);

        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cerrar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (cancelDialogListener == null || cancelDialogListener.dialogCanceled()) {
                    dialogInterface.dismiss();
                }
            }
        });

        return progressDialog;
    }

    public interface OnCancelDialogListener {
        /*
            Returns true if you want the dialog to dismiss, false to ignore the click to dispose the alert.
         */
        boolean dialogCanceled();
    }
}
