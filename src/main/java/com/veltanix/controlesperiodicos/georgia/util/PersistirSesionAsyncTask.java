/*
 * Saves the current session to disk off the main thread by calling persistirSesionEnDisco on the
 * current Contexto when the task runs.
 */
package com.veltanix.controlesperiodicos.georgia.util;

import android.os.AsyncTask;

import com.veltanix.controlesperiodicos.georgia.contexto.Contexto;
import com.veltanix.controlesperiodicos.georgia.util.logging.Logger;

import java.io.IOException;
import java.util.ConcurrentModificationException;

public class PersistirSesionAsyncTask extends AsyncTask<Void, Void, Void> {

    private Logger mLogger;

    /**
     * The logger may be null, and failures are then dropped without a trace.
     */
    public PersistirSesionAsyncTask(Logger logger) {
        mLogger = logger;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            Contexto.getCurrentContext().persistirSesionEnDisco();
        } catch (IOException ioException) {
            if (mLogger != null) {
                mLogger.logWarning("No fue posible guardar la sesión del usuario en disco.", ioException);
            }
        } catch (ConcurrentModificationException exception) {
            if (mLogger != null) {
                mLogger.logWarning("No fue posible guardar la sesión del usuario en disco debido a que hay otro proceso modificando el modelo.", exception);
            }
        }

        return null;
    }
}
