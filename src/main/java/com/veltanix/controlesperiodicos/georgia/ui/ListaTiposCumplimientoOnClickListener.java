/*
 * Click listener that opens a dialog listing compliance states 1 to 4 by their EstadoCumplimiento
 * text. Picking one writes that text into the clicked TextView, after which the base class passes
 * the choice on to the optional callback.
 */
package com.veltanix.controlesperiodicos.georgia.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.veltanix.controlesperiodicos.georgia.modelo.EstadoCumplimiento;

public class ListaTiposCumplimientoOnClickListener extends OnClickListenerWithCallback {

    private Context mContext = null;
    private TextView mClickedView;

    public ListaTiposCumplimientoOnClickListener(
            Context context,
            DialogInterface.OnClickListener onClickListener)
    {
        super(onClickListener);
        mContext = context;
    }

    @Override
    protected void processOnClick(View v) {
        // The clicked view must be a TextView; it is kept so the later dialog choice knows where
        // to write.
        mClickedView = (TextView)v;
        CharSequence[] valoresDialog = new CharSequence[4];
        valoresDialog[0] = EstadoCumplimiento.getString(1);
        valoresDialog[1] = EstadoCumplimiento.getString(2);
        valoresDialog[2] = EstadoCumplimiento.getString(3);
        valoresDialog[3] = EstadoCumplimiento.getString(4);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setCancelable(true)
                .setTitle("Seleccione un estado")
                .setItems(valoresDialog, this);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void processOnDialogOptionClick(DialogInterface dialogInterface, int i) {
        // List index i holds state i+1, so the third entry, i = 2, writes
        // EstadoCumplimiento.getString(3).
        mClickedView.setText(EstadoCumplimiento.getString(i+1));
    }
}
