package com.veltanix.controlesperiodicos.georgia;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.veltanix.controlesperiodicos.georgia.contexto.Contexto;
import com.veltanix.controlesperiodicos.georgia.contexto.SesionCaducadaException;
import com.veltanix.controlesperiodicos.georgia.contexto.SinInternetException;
import com.veltanix.controlesperiodicos.georgia.util.ProgressDialogHelper;
import com.veltanix.controlesperiodicos.georgia.util.logging.Logger;

public class SincronizarDatosFragment extends Fragment {

	// Clase que representa el listener de este fragment. El mismo debera de
	// implementar
	// todos estos metodos para poder atender el resultado de la sincronizacion
	public interface SincronizarDatosFragmentListener {

		// Metodo llamado cuando la sesion del usuario se encuentra caducada.
		void sesionCaducada();

		// Metodo llamado cuando termino la sincronizacion de datos. Se le
		// indicara si fue
		// cancelada, erronea o exitosa.
		void sincronizacionCompleta(boolean sincronizacionCancelada, boolean sincronizacionConError,
				boolean sinInternet);
	}

	private SincronizarDatosFragmentListener mListener;
	private SincronizarAsyncTask mSyncTask;
	private ProgressDialog mProgressDialogSincronizacion;
	private final Logger logger = new Logger(getClass().getSimpleName());

	// Bandera que indica si la sincronizacion esta en progreso
	private boolean mSincronizacionEnProgreso = false;

	public SincronizarDatosFragment() {
		// Retaining the instance keeps mSyncTask, the progress flag and the listener callbacks
		// alive across activity recreation, so a running sync is not lost on rotation and onAttach
		// can show the dialog again.
		setRetainInstance(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Se le indica al fragment que va a tener su propio menu
		setHasOptionsMenu(true);

		// Si se pasa un Bundle al onCreate, el fragment se esta recreando;
		// volvemos a mostrar el progressdialog de sincronizacion
		if (savedInstanceState != null && mSincronizacionEnProgreso) {
			// A non-null bundle means the fragment is being recreated; the sync dialog is shown
			// again only while a sync of this instance runs (none survives the process).
			mostrarProgressDialogDeSincronizacion();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement SincronizarDatosFragmentListener, or this cast throws
		// ClassCastException.
		mListener = (SincronizarDatosFragmentListener) activity;

		// En este momento el fragment esta siendo unido a la activity, no
		// obstante debemos verificar
		// si el fragment no se encuentra en la mitad de una sincronizacion. Si
		// es asi,
		// vamos a desplegar el progressdialog de sincronizacion
		if (mSincronizacionEnProgreso) {
			mostrarProgressDialogDeSincronizacion();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		mListener = null;

		// No forzamos el parar la sincronizacion.
		// Simplemente quitamos el progressdialog de la activity, para poder
		// volver a construirlo al volver al fragment
		if (mProgressDialogSincronizacion != null) {
			// The dialog belongs to the old activity and is dismissed so the window does not
			// outlive it. The task keeps running, and onAttach rebuilds the dialog if
			// mSincronizacionEnProgreso is still true.
			mProgressDialogSincronizacion.dismiss();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_fragment_sincronizacion, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.ab_sincronizar) {
			sincronizarDatosAsync();
			return true;
		}

		// Por defecto, llamamos al super del metodo
		return super.onOptionsItemSelected(item);
	}

	// Este metodo efectua la sincronizacion de datos asincronamente
	// mediante un asynctask, y al regresar se usara el listener
	// proporcionado por el fragment
	public void sincronizarDatosAsync() {

		// Si ya existe un task de sincronizacion, no debemos de hacer nada.
		if (mSyncTask != null) {
			// Only one sync task runs at a time. Repeated taps on the menu item are ignored until
			// the current task ends or is cancelled.
			return;
		}

		logger.logInformation("Iniciando sincronzacion de datos");

		// Crear un task de sincronizacion para realizar la sincronizacion de
		// datos
		// asincronamente
		mSyncTask = new SincronizarAsyncTask();
		mSyncTask.execute();

		// Mostramos el progressdalog de sincronizacion
		mostrarProgressDialogDeSincronizacion();

		// Marcamos el flag de sincronizacion como activo
		mSincronizacionEnProgreso = true;
	}

	// Metodo privado para mostrar el progress dialog de sincronizacion
	private void mostrarProgressDialogDeSincronizacion() {
		mProgressDialogSincronizacion = ProgressDialogHelper.crearProgressDialogCancelable(getActivity(),
				"Sincronizando datos", "Aguarde un momento...",
				new ProgressDialogHelper.OnCancelDialogListener() {

					@Override
					public boolean dialogCanceled() {

						// En esta parte el usuario cancelo el progressdialog de
						// sincronizacion.
						// No matamos el proceso,
						// simplemente cancelamos el asynctask de
						// sincronizacion.

						// Si el sync task aun existiera, lo cancelamos
						if (mSyncTask != null) {
							mSyncTask.cancel();
							// Clearing the reference here lets a new sync be started right after
							// the user cancels, without waiting for onCancelled.
							mSyncTask = null;
						}

						mSincronizacionEnProgreso = false;
						// Returning true reports the cancellation as handled to
						// ProgressDialogHelper.
						return true;
					}
				});

		mProgressDialogSincronizacion.show();
	}

	// Clase privada para ejecutar la sincronizacion de datos asincronamente
	private class SincronizarAsyncTask extends AsyncTask<Void, Void, SincronizarAsyncTaskResult> {

		private boolean mSesionCaducada = false;
		// Taken when the task is created: the fragment may be detached while the sync runs.
		private final Context mContext = getActivity().getApplicationContext();

		public boolean cancel() {
			// Indicarle al contexto del sistema que se cancele la sincronizacion
			Contexto.getCurrentContext().cancelarSync();
			// Passing true may interrupt the worker thread. Contexto is told first so that the
			// synchronization it runs can stop too, not only this task.
			return super.cancel(true);
		}

		@Override
		protected SincronizarAsyncTaskResult doInBackground(Void... params) {
			// Revisamos que no estemos cancelado antes de iniciar la
			// sincronizacion
			if (isCancelled()) {
				return new SincronizarAsyncTaskResult(true, false, false);
			}

			logger.logInformation("Sincronizando datos...");
			mSesionCaducada = false;

			// Sincronizar los datos
			boolean sincronizacionExitosa;
			try {
				sincronizacionExitosa = Contexto.getCurrentContext().sincronizarDatos(mContext);
			} catch (SesionCaducadaException e) {

				logger.logWarning("Sincronizacion cancelada. Sesion caducada.");

				mSesionCaducada = true;
				return new SincronizarAsyncTaskResult(false, true, false);
			} catch (SinInternetException sinEx) {

				logger.logWarning("Sincronizacion cancelada. No hay internet.");

				mSesionCaducada = false;
				// A missing connection is reported as an error with sinInternet also set, so the
				// listener can tell it apart from a failed sync.
				return new SincronizarAsyncTaskResult(false, true, true);
			}

			// Revisamos una ultima vez que no estemos cancelado
			if (isCancelled()) {

				logger.logWarning("Sincronizacion cancelada.");

				// Cancellation may arrive while sincronizarDatos is running. This second check
				// reports it as cancelled rather than as a result.
				return new SincronizarAsyncTaskResult(true, false, false);
			}

			logger.logInformation("Sincronizacion completa. Resultado: " + sincronizacionExitosa);

			// The error flag is the inverse of the success value. For example, sincronizarDatos
			// returning false yields (false, true, false).
			return new SincronizarAsyncTaskResult(false, !sincronizacionExitosa, false);
		}

		@Override
		protected void onCancelled(SincronizarAsyncTaskResult result) {
			// After cancel(true), AsyncTask calls onCancelled instead of onPostExecute. Both
			// routes run the same cleanup, which resets the task reference, the dialog and the flag
			// unless a newer sync owns them.
			// A task cancelled before doInBackground ran has no result.
			processEndOfExecution(result != null ? result : new SincronizarAsyncTaskResult(true, false, false));
		}

		@Override
		protected void onPostExecute(SincronizarAsyncTaskResult result) {
			processEndOfExecution(result);
		}

		private void processEndOfExecution(SincronizarAsyncTaskResult result) {
			// A task the user cancelled can end after a new sync started; the new task keeps its
			// reference, its dialog and the flag.
			if (mSyncTask == null || mSyncTask == this) {
				// Eliminamos la referencia al async task que ejecuto el doInBackground
				mSyncTask = null;

				// Descartamos el progress dialog de sincronizacion
				if (mProgressDialogSincronizacion != null) {
					mProgressDialogSincronizacion.dismiss();
				}

				// La sincronizacion de datos ha terminado en este punto
				mSincronizacionEnProgreso = false;
			}

			// A detached fragment has no listener, so an outcome that arrives then is only logged
			// and cleaned up, never delivered.
			if (mListener != null) {
				// mSesionCaducada is written on the background thread and read here on the UI
				// thread after it finishes. When it is set, the listener gets sesionCaducada()
				// instead of sincronizacionCompleta(), so the (false, true, false) result from
				// that path is never delivered.
				if (mSesionCaducada) {
					mListener.sesionCaducada();
				} else {
					mListener.sincronizacionCompleta(result.sincronizacionCancelada, result.sincronizacionConError, result.sinInternet);
				}
			}
		}
	}

	private class SincronizarAsyncTaskResult {

		public boolean sincronizacionCancelada = false;
		public boolean sincronizacionConError = false;
		public boolean sinInternet = false;

		public SincronizarAsyncTaskResult(boolean sincronizacionCancelada, boolean sincronizacionConError,
				boolean sinInternet) {
			this.sincronizacionCancelada = sincronizacionCancelada;
			this.sincronizacionConError = sincronizacionConError;
			this.sinInternet = sinInternet;
		}
	}
}
