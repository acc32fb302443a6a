/*
 * Base activity that keeps one alert dialog, which subclasses or callers register through the
 * setter, and dismisses it whenever the activity pauses.
 */
package com.veltanix.controlesperiodicos.georgia;

import android.app.Activity;
import android.app.AlertDialog;

public abstract class ActivityConDialogReference extends Activity
{
    protected AlertDialog mDialogoAbierto = null;


    public ActivityConDialogReference()
    {
    }

    public AlertDialog getDialog()
    {
        return this.mDialogoAbierto;
    }
    public void setDialog(AlertDialog dialogo)
    {
        this.mDialogoAbierto = dialogo;
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Null means no dialog was registered, so pausing then leaves nothing to dismiss.
        if (this.mDialogoAbierto != null)
        {
            mDialogoAbierto.dismiss();;
        }
    }
}
