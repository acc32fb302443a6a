package com.veltanix.controlesperiodicos.georgia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veltanix.controlesperiodicos.georgia.contexto.Contexto;
import com.veltanix.controlesperiodicos.georgia.cp.ControlesActivity;
import com.veltanix.controlesperiodicos.georgia.settings.SettingsActivity;
import com.veltanix.controlesperiodicos.georgia.util.LoginAsyncTask;
import com.veltanix.controlesperiodicos.georgia.util.LoginResult;
import com.veltanix.controlesperiodicos.georgia.util.PermissionsHelper;

/**
 * The app's start: opens a new Contexto with the current settings, logs in through
 * LoginAsyncTask, loads the user's saved session and shows the controls.
 */
public class LoginActivity extends Activity {

    private static final int REQUEST_CODE_PERMISO_MEMORIA = 1;

    private EditText mUsuario;
    private EditText mPassword;
    private TextView mError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mUsuario = (EditText) findViewById(R.id.usuario);
        mPassword = (EditText) findViewById(R.id.password);
        mError = (TextView) findViewById(R.id.error_login);

        findViewById(R.id.btn_ingresar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ingresar();
            }
        });
        findViewById(R.id.btn_configuracion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, SettingsActivity.class));
            }
        });

        // Sessions, photos and logs are kept in the app's external storage.
        PermissionsHelper.solicitarPermisoDeLecturaYEscrituraAMemoriaExternaSiEsNecesario(this, REQUEST_CODE_PERMISO_MEMORIA);
    }

    private void ingresar() {
        final String usuario = mUsuario.getText().toString().trim();
        String password = mPassword.getText().toString();
        mError.setText("");

        // A Contexto left open (e.g. by a screen that was not closed through logout) is replaced,
        // so the settings are read again.
        if (Contexto.getCurrentContext() != null)
            Contexto.getCurrentContext().cerrarContexto();
        final Contexto contexto;
        try {
            contexto = Contexto.abrirNuevoContexto(this);
        } catch (IllegalArgumentException e) {
            mError.setText(e.getMessage());
            return;
        }

        LoginAsyncTask loginTask = new LoginAsyncTask(this);
        loginTask.setOnLoginFinishedListener(new LoginAsyncTask.OnLoginFinishedListener() {
            @Override
            public void onLoginFinished(LoginResult loginResult) {
                if (!loginResult.isLoginOK()) {
                    contexto.cerrarContexto();
                    mError.setText(loginResult.getError());
                    return;
                }

                contexto.cargarSesionDeDisco(usuario);
                mPassword.setText("");
                Intent intent = new Intent(LoginActivity.this, ControlesActivity.class);
                intent.putExtra(ControlesActivity.EXTRA_DESDE_LOGIN, true);
                startActivity(intent);
            }
        });
        loginTask.execute(usuario, password);
    }
}
