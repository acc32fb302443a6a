package com.veltanix.controlesperiodicos.georgia.util;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.veltanix.controlesperiodicos.georgia.contexto.Contexto;
import com.veltanix.controlesperiodicos.georgia.contexto.LoginException;
import com.veltanix.controlesperiodicos.georgia.contexto.RequestCanceladoException;

/**
 * Realiza el login del usuario al sistema
 * Utiliza la username y password pasada como parametros y realiza el login contra el servidor.
 * Se mostrará un ventana de progreso mientra se realiza el login.
 * Para que se llame al listener onLoginFinished notificando que el login terminó, se debe utilizar el metodo
 * execute pasandole la username y password. Ej. llamarAlServicioAsykcTask.execute(editTextUsuario.getText(), EditTextClave.getText());
 */
public class LoginAsyncTask extends AsyncTask<String, String, LoginResult> {

    public LoginAsyncTask(Context context)
    {
        this.ctx = context;
    }

    private Context ctx;
    private Dialog mDialog;

    /**
     * Fixes the argument order to username first and password second, as doInBackground reads it.
     */
    public final void execute(String username, String password) {
        super.execute(username, password);
    }

    /**
     * The request in Contexto is cancelled before the task, so the login call blocked in
     * doInBackground can return.
     */
    void cancelarLogin()
    {
        Contexto.getCurrentContext().cancelarLogin();
        this.cancel(true);
    }

    @Override
    protected void onPreExecute() {
        mDialog = ProgressDialogHelper.crearProgressDialogCancelable(ctx,
                "Autenticando al usuario...",
                "Aguarde un momento...",
                new ProgressDialogHelper.OnCancelDialogListener() {
                    @Override
                    public boolean dialogCanceled() {
                        cancelarLogin();
                        // Returning true presumably tells ProgressDialogHelper that the cancel was
                        // handled.
                        return true;
                    }
                });
        mDialog.show();
    }

    @Override
    protected LoginResult doInBackground(String... params) {
        String username = params[0];
        String password = params[1];

        try {
            Contexto.getCurrentContext().login(username, password, ctx);
        } catch (LoginException e) {
            return new LoginResult(false, false, e.getMessage());
        } catch (RequestCanceladoException e)
        {
            // El request se cancela en cancelarLogin(), quizas antes de que el task quede cancelado.
            return new LoginResult(false, true, "Login cancelado");
        }

        // If login returned normally but the task was cancelled meanwhile, the result is reported
        // as cancelled, not as OK.
        if (isCancelled())
            return new LoginResult(false, true, "Login cancelado");
        return new LoginResult(true, false, "");
    }

    @Override
    protected void onProgressUpdate(String... values) {
        mDialog.setTitle(values[0]);
    }

    @Override
    protected void onPostExecute(LoginResult result) {
        mDialog.dismiss();
        mDialog = null;
        if (mLoginFinishedListener != null)
            mLoginFinishedListener.onLoginFinished(result);
    }

    @Override
    protected void onCancelled(LoginResult result) {
        if (mDialog.isShowing())
            mDialog.dismiss();
        mDialog = null;
        if (mLoginFinishedListener != null)
            mLoginFinishedListener.onLoginFinished(result);
    }

    /**
     * The listener must be set before the task finishes, or the result is dropped.
     */
    private OnLoginFinishedListener mLoginFinishedListener;

    public void setOnLoginFinishedListener(OnLoginFinishedListener onLoginFinishedListener) {
        mLoginFinishedListener = onLoginFinishedListener;
    }

    public interface OnLoginFinishedListener
    {
        void onLoginFinished(LoginResult loginResult);
    }
}
