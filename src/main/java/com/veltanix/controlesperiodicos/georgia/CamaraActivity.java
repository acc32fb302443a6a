/*
 * Runs a full-screen capture screen on the back camera. The inner surface helper opens and
 * configures the camera and drives the preview. Releasing a touch on the shutter button calls
 * takePicture, and onPictureTaken decodes the JPEG into a bitmap, downsamples and rotates it, and
 * swaps the buttons to discard and save. Saving shows a comments dialog whose buttons store the
 * bitmap through StorageUtil and finish with the returned URL and optional comments. The activity
 * and its helper share mCamera, the preview flag and the captured bitmap; across a rotation the
 * bitmap travels through onRetainNonConfigurationInstance and the dialog state through the saved
 * Bundle.
 */
package com.veltanix.controlesperiodicos.georgia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.veltanix.controlesperiodicos.georgia.contexto.Contexto;
import com.veltanix.controlesperiodicos.georgia.util.ActivityHelper;
import com.veltanix.controlesperiodicos.georgia.util.DisplayUtils;
import com.veltanix.controlesperiodicos.georgia.util.ImagenUtil;
import com.veltanix.controlesperiodicos.georgia.util.SizeUtils;
import com.veltanix.controlesperiodicos.georgia.util.SoundUtil;
import com.veltanix.controlesperiodicos.georgia.util.StorageUtil;
import com.veltanix.controlesperiodicos.georgia.util.logging.Logger;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CamaraActivity extends Activity implements ShutterCallback, PictureCallback {

	/**
	 * Extra keys of the result Intent: url carries the stored image location, foto_sacada is set
	 * true when a shot was taken but yielded no bitmap, mensaje_error carries a user-facing
	 * message with RESULT_ERROR, and comentarios carries the dialog text. EXTRA_PREFIJO_FOTO is
	 * instead read from the starting Intent and passed to StorageUtil with the image.
	 */
	public static final String EXTRA_RESULT_URL = "url";
	public static final String EXTRA_RESULT_FOTO_SACADA = "foto_sacada";
	public static final String EXTRA_PREFIJO_FOTO = "prefijo";
	public static final String EXTRA_RESULT_ERROR = "mensaje_error";
	public static final String EXTRA_RESULT_COMENTARIOS = "comentarios";
	
	/**
	 * Equals RESULT_FIRST_USER, so callers can tell a failure apart from RESULT_OK and
	 * RESULT_CANCELED.
	 */
	public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 0; 
	
	/**
	 * Opened in surfaceCreated, and released and nulled in surfaceDestroyed or after any
	 * configuration error.
	 */
	private Camera mCamera;
	/**
	 * Holds the decoded, rotated shot between onPictureTaken and the save or discard; null while
	 * no shot is pending.
	 */
	private transient Bitmap mImagenTomada = null;
	private String mPrefijoFoto = "";
	private SurfaceHolderHelper sHolder = new SurfaceHolderHelper();
	
	/**
	 * Stays true from the moment the comments dialog is shown until one of its buttons is pressed;
	 * onPause does not clear it, so a recreated activity reopens the dialog.
	 */
	private boolean mMostrarDialogoDeComentariosDeFotos = false;
	private String mComentariosDeFoto = "";
	
	private Logger logger = new Logger(CamaraActivity.class.getSimpleName());
	
	Button btnDescartar, btnGuardar, btnTomarFoto, btnCancelar;
	Dialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Returns early when the helper has already finished the activity, so no window or camera
		// setup runs.
		if (ActivityHelper.finalizarActividadSiNoHayContexto(this, logger)) {
			return;
		}
		
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The prefix extra is optional; without it mPrefijoFoto stays the empty string.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.containsKey(EXTRA_PREFIJO_FOTO)) {
				mPrefijoFoto = b.getString(EXTRA_PREFIJO_FOTO);
			}
		}

		getActionBar().hide();
		// The surface callback added next is what opens the camera, so no camera work happens in
		// onCreate itself.
		setContentView(R.layout.activity_camara);  
		((SurfaceView) findViewById(R.id.layout_pantalla_camara_surface)).getHolder()
				.addCallback(sHolder);

		configurarBotones();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// The typed text is copied into mComentariosDeFoto before the dismiss so
		// onSaveInstanceState can store it, and the dialog is dismissed so it does not outlive the
		// window.
		if (mDialog != null) {
			if (mMostrarDialogoDeComentariosDeFotos) {
				mComentariosDeFoto = ((EditText) mDialog.getWindow().findViewById(R.id.comentarios)).getText().toString();
			}
			mDialog.dismiss();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putBoolean("MostrarDialogoDeComentariosDeFotos", mMostrarDialogoDeComentariosDeFotos);
		savedInstanceState.putString("ComentariosDeFoto", mComentariosDeFoto);
		// The captured bitmap is too big for the saved state; onRetainNonConfigurationInstance
		// hands it to the activity recreated after a rotation.
		
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands the bitmap object to the next instance, where onRestoreInstanceState picks it up
		// through getLastNonConfigurationInstance; null when no shot is pending.
		return mImagenTomada;
	}

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	
    	mImagenTomada = (Bitmap) getLastNonConfigurationInstance();
    	
    	mMostrarDialogoDeComentariosDeFotos = savedInstanceState.getBoolean("MostrarDialogoDeComentariosDeFotos");
    	String comentariosDeFoto = savedInstanceState.getString("ComentariosDeFoto");
    	
    	// Reopens the comments dialog with the text saved by onPause; the restored bitmap is what
    	// its buttons will save.
    	if (mMostrarDialogoDeComentariosDeFotos) {
    		pedirComentariosDeFotoYSalir(comentariosDeFoto);
    	}
    }
	
	private void configurarBotones() {
		CamaraActivity thisRef = this;

		btnDescartar = (Button) findViewById(R.id.layout_pantalla_camara_btn_descartar);
		btnGuardar = (Button) findViewById(R.id.layout_pantalla_camara_btn_guardarfoto);
		btnTomarFoto = (Button) findViewById(R.id.layout_pantalla_camara_btn_tomarfoto);
		
		btnCancelar = (Button) findViewById(R.id.layout_pantalla_camara_btn_cancelar);

		// The picture is taken on ACTION_UP rather than on a click, so a finger released outside
		// the button or a multi-touch gesture does not shoot. touching blocks a second ACTION_DOWN
		// until the gesture ends; focused gates the shot when autofocus is in use.
		btnTomarFoto.setOnTouchListener(new View.OnTouchListener() {
			boolean touching = false;
			boolean focused = false;

			private boolean usaAutoFocus() {
				return false;
			}

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (touching)
						return false;
					touching = true;
					focused = false;

					// With usaAutoFocus returning false, ACTION_DOWN only records the touch and
					// returns false, and the autofocus request below is not made.
					if (!usaAutoFocus())
						return false;

					thisRef.mCamera.autoFocus(new Camera.AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							// A focus result arriving after the finger lifted or the gesture was
							// cancelled is ignored.
							if (!touching)
								return;
							if (success) {
								focused = true;
								SoundUtil.playFocusComplete(thisRef);
							}
						}
					});
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					try {
						// Each early return below ends the gesture without a shot; the finally
						// block resets both flags on every path, including after tomarFoto.
						if (!touching)
							return false;

						if (event.getPointerCount() > 1) {
							return false;
						}

						if (usaAutoFocus() && !focused)
							return false;
						// A release outside the view, for example at x = -5 or below its height,
						// means the finger slid off the button, so no picture is taken.
						if (event.getX() < 0 || event.getY() < 0
								|| event.getX() > v.getWidth() || event.getY() > v.getHeight())
							return false;
						tomarFoto();
						return true;
					} finally {
						reset();
					}
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					reset();
					return true;
				}
				return false;
			}

			private void reset() {
				touching = false;
				focused = false;
			}

			private void tomarFoto() {
				logger.logInformation("Tomando foto...");

				try {
					// The shutter callback is onShutter, which plays a sound; the raw callback is
					// null; the JPEG callback is onPictureTaken, which receives the compressed
					// bytes.
					thisRef.mCamera.takePicture(thisRef, null, thisRef);
				} catch (Exception e) {
					logger.logError("Error al tomar una foto.", e);
					// If takePicture throws, the preview is stopped, the pending image is dropped
					// and the activity ends with RESULT_ERROR.
					thisRef.sHolder.stopPreview();
					mImagenTomada = null;
					finalizarActividadConError("No fue posible tomar la foto. Vuelva a intentarlo.");
				}
			}
		});

		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logger.logInformation("Cancelando toma de foto");

				// The pending shot will not be saved, so it is recycled; the result is
				// RESULT_CANCELED with no extras.
				if (mImagenTomada != null)
					mImagenTomada.recycle();

				thisRef.setResult(Activity.RESULT_CANCELED);
				thisRef.finish();
			}
		});
		
		btnDescartar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logger.logInformation("Descartando foto tomada");
				// Restores the capture buttons, frees the rejected bitmap and restarts the
				// preview; startPreview acts here because onPictureTaken cleared the preview flag.
				btnTomarFoto.setVisibility(View.VISIBLE);
				btnCancelar.setVisibility(View.VISIBLE);
				btnDescartar.setVisibility(View.GONE);
				btnGuardar.setVisibility(View.GONE);
				
				mImagenTomada.recycle();
				mImagenTomada = null;
				
				sHolder.startPreview();
			}
		});
		
		btnGuardar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logger.logInformation("Guardando foto...");				
				
				// Saving always goes through the comments dialog, starting with empty text.
				pedirComentariosDeFotoYSalir("");
			}
		});
	}
	
	/**
	 * Shows the comments dialog and ends the activity from either of its buttons, which share one
	 * listener; comentariosIniciales prefills the text only when non-empty, as on restore after a
	 * rotation.
	 */
	private void pedirComentariosDeFotoYSalir(String comentariosIniciales) {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View dialogView = inflater.inflate(R.layout.comentarios_foto, null);
		
		if (comentariosIniciales != null && comentariosIniciales.length() > 0) {
			((EditText) dialogView.findViewById(R.id.comentarios)).setText(comentariosIniciales);
		}
		
		final CamaraActivity thisRef = this;
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// mDialog is cleared and the flag reset first, so a later onPause neither reads
				// the text nor dismisses this dialog again.
				mDialog = null;
				dialog.dismiss();
				mMostrarDialogoDeComentariosDeFotos = false;
				
				String url = null;

				// The bitmap is recycled and nulled in finally even when guardarImagen throws, so
				// its memory is freed before the exception leaves the listener.
				if (mImagenTomada != null) {
					try {
						url = StorageUtil.guardarImagen(Contexto.getCurrentContext().getUsername(), mPrefijoFoto, mImagenTomada);;
					} finally {
						if (mImagenTomada != null) {
							mImagenTomada.recycle();
							mImagenTomada = null;
						}
					}
				}

				// A null url means nothing was stored; the result is RESULT_CANCELED with no
				// Intent.
				if (url == null) {
					if (mImagenTomada != null)
						logger.logWarning("No se pudo guardar la imagen.");
					else
						logger.logWarning("No se pudo guardar la imagen: mImagenTomada = null.");
					thisRef.setResult(Activity.RESULT_CANCELED, null);
				} else {
					logger.logDebug("Imagen guardada en: " + url);
					Intent valorDevuelto = new Intent();
					valorDevuelto.putExtra(EXTRA_RESULT_URL, url);
					
					// Only the positive button returns the typed comments; the negative button
					// returns the url alone.
					if(which == DialogInterface.BUTTON_POSITIVE) {
						EditText mEtxtComen = (EditText) dialogView.findViewById(R.id.comentarios);
						valorDevuelto.putExtra(EXTRA_RESULT_COMENTARIOS, mEtxtComen.getText().toString());
					}
					
					thisRef.setResult(Activity.RESULT_OK, valorDevuelto);
				}
				thisRef.finish();
			}
		};
		
		mDialog = new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.fotos_comentario_text))
			.setView(dialogView)
			.setIcon(R.drawable.icon_social_chat)
			.setPositiveButton("Guardar descripción", listener)
	 		.setNegativeButton("Sin descripción", listener)
		.create();
		
		mDialog.show();
		// Set after show so that onSaveInstanceState records that the dialog must be recreated.
		mMostrarDialogoDeComentariosDeFotos = true;
	}

	@Override
	public void onShutter() {
		SoundUtil.playPictureTaken(this);
	}
	
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		logger.logInformation("Foto tomada!");

		// Cancels any autofocus request still pending now that the shot is done.
		mCamera.cancelAutoFocus();

		//
		// Convertimos la imagen tomada a bitmap
		// 
		
		if (data == null){
			logger.logWarning("No se pudo decodificar la imagen tomada por la camara. data == null");
			mImagenTomada = null;
			finalizarActividadSinFoto();
			return;
		}
		
		// The camera stops its preview once the picture is taken; calling stopPreview here also
		// clears enPreview so the discard button's startPreview really restarts it.
		sHolder.stopPreview(); 

		// The first decode reads only outWidth and outHeight without allocating pixels; the second
		// pass uses them to pick the sample size.
		BitmapFactory.Options bmOpts = new BitmapFactory.Options();
		bmOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, bmOpts);
		bmOpts.inJustDecodeBounds = false;
		
		// Las imágenes de más de 2048x1536 píxeles se decodifican a la mitad de resolución
		if (bmOpts.outHeight * bmOpts.outWidth > 2048 * 1536) 
			bmOpts.inSampleSize = 2;
		
		// Example: a 3264x2448 JPEG has 7,990,272 pixels, above 2048 * 1536 = 3,145,728, so with
		// inSampleSize 2 it decodes to 1632x1224, a quarter of the memory; a 2048x1536 image is
		// not reduced.
		try {
			mImagenTomada = BitmapFactory.decodeByteArray(data, 0, data.length, bmOpts);
		}
		catch (OutOfMemoryError e) {
			// Running out of memory is caught rather than propagated and ends the activity as a
			// shot with no bitmap, with foto_sacada set.
			logger.logError("No hay suficiente memoria para guardar una imagen. size = " + Integer.toString(data.length) + " bytes", e);
			mImagenTomada = null;
			finalizarActividadSinFoto();
			return;
		}
		
		// decodeByteArray returns null when the bytes cannot be decoded.
		if (mImagenTomada == null) {
			if (data == null)
				logger.logWarning("No se pudo decodificar la imagen tomada por la camara. data == null");
			else
				logger.logWarning(String.format("No se pudo decodificar la imagen tomada por la camara. data.length: %d", data.length));			
			
			finalizarActividadSinFoto();
			return;
		}

		logger.logDebug(String.format("Nueva foto tomada w:%d h:%d", mImagenTomada.getWidth(), mImagenTomada.getHeight()));
		
		// Rotates the bitmap by the same correction applied to the preview so the stored image
		// matches what was shown; the unrotated original is recycled once the rotated copy exists.
		int rotacion = sHolder.getCameraDisplayOrientationCorrection();
		if (rotacion != 0) {
			logger.logInformation("Corrigiendo rotación de imagen.");
			Bitmap rotated = ImagenUtil.rotarImagen(mImagenTomada, rotacion);
			mImagenTomada.recycle();
			mImagenTomada = rotated;
		}
		
		// Switches to review mode: only discard and save remain visible.
		btnTomarFoto.setVisibility(View.GONE);
		btnCancelar.setVisibility(View.GONE);
		btnDescartar.setVisibility(View.VISIBLE);
		btnGuardar.setVisibility(View.VISIBLE);
	}

	/**
	 * Used when a shot was taken but yielded no bitmap: RESULT_CANCELED with foto_sacada true, so
	 * a caller can tell this apart from the cancel button, which returns no extras.
	 */
	private void finalizarActividadSinFoto() {
		Intent valorDevuelto = new Intent();
		valorDevuelto.putExtra(EXTRA_RESULT_FOTO_SACADA, true);
		setResult(Activity.RESULT_CANCELED, valorDevuelto);
		finish();
	}
	
	/**
	 * Ends with RESULT_ERROR, putting a message meant for the user in mensaje_error.
	 */
	private void finalizarActividadConError(String mensaje) {
		Intent valorDevuelto = new Intent();
		valorDevuelto.putExtra(EXTRA_RESULT_ERROR, mensaje);
		setResult(RESULT_ERROR, valorDevuelto);
		finish();
	}
	
	/**
	 * Ties the camera's life to the preview surface: surfaceCreated opens and configures it,
	 * surfaceChanged sets the preview size and starts the preview, surfaceDestroyed stops and
	 * releases it. The framework calls them in that order.
	 */
	private class SurfaceHolderHelper implements SurfaceHolder.Callback {

		/**
		 * Fallback ratio, used only until surfaceCreated reads the real display ratio.
		 */
		private float mDisplayAspectRatio = 1.77f;
		
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			// The preview must be stopped before its size changes; the null check covers an open
			// or configuration failure in surfaceCreated.
			stopPreview();
			if (mCamera == null)
				return;
			logger.logDebug(String.format("surfaceChanged surface size w: %d h:%d", width, height));

			Parameters parameters = mCamera.getParameters();
			// Chosen by the same rule as the picture size, so preview and photo share the
			// display's ratio when the camera offers it.
			Size previewSize = getBestPreviewSizeForRatio(parameters, mDisplayAspectRatio);
			parameters.setPreviewSize(previewSize.width, previewSize.height);
			
			try {
				mCamera.setParameters(parameters);
			} catch (RuntimeException e) {
				logger.logError("Error al setear los parametros de mCamera en SurfaceHolderHelper.surfaceChanged(): " + e.getMessage(), e);
				// On failure the camera is released and mCamera nulled before finishing, so
				// surfaceDestroyed does not release it a second time.
				try {
					mCamera.release();
				} catch (Exception e2) {
					// Nothing to do here
				}
				mCamera = null;
				finalizarActividadConError("No fue posible configurar la camará para tomar una foto.");
				return;
			}
			
			startPreview();
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			mDisplayAspectRatio = DisplayUtils.getDisplayAspectRatio(CamaraActivity.this);

			try {
				mCamera = Camera.open(); 
			} catch (RuntimeException e) {
				logger.logWarning("Error SurfaceHolderHelper.surfaceCreated()", e);
				
				mCamera = null;
				enPreview = false;
				finalizarActividadConError("No fue posible conectarse a la camará. Vuelva a intentarlo.");
				return;
			}

			showCameraInfo(mCamera.getParameters());
			configurarCamara(holder);
		}

		/**
		 * Sets the picture size, AUTO flash when any flash mode is listed, and FOCUS_MODE_AUTO
		 * when supported, then binds the preview to the holder and sets its orientation. Each step
		 * fails the same way: release, null the field and finish with RESULT_ERROR, skipping the
		 * later steps.
		 */
		private void configurarCamara(SurfaceHolder holder) {
			Parameters parameters = mCamera.getParameters();
			
			Size pictureSize = getBestPictureSizeForRatio(parameters, mDisplayAspectRatio);
			parameters.setPictureSize(pictureSize.width, pictureSize.height);			
			if (parameters.getSupportedFlashModes() != null) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
			}
			
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Parameters.FOCUS_MODE_AUTO)) {
				parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
			}
			
			try {
				mCamera.setParameters(parameters);
			} catch (RuntimeException e) {
				logger.logWarning("Error al setear los parametros de mCamera en SurfaceHolderHelper.configurarCamara(): " + e.getMessage(), e);
				try { mCamera.release(); } catch (Exception e2) { }
				mCamera = null;
				finalizarActividadConError("No fue posible configurar la camará para tomar una foto.");
				return;
			}

			try {
				mCamera.setPreviewDisplay(holder);
			} catch (IOException e) {
				logger.logWarning("Error en SurfaceHolderHelper.configurarCamara(): " + e.getMessage(), e);
				try { mCamera.release(); } catch (Exception e2) { }
				mCamera = null;
				finalizarActividadConError("No fue posible configurar la camará para tomar una foto.");
				return;
			} 
			
			try {
				setCameraDisplayOrientation(mCamera);
			} catch (RuntimeException e) {
				logger.logError("Error al setear la orientación de la camara en SurfaceHolderHelper.configurarCamara(): " + e.getMessage(), e);
				try { mCamera.release(); } catch (Exception e2) { }
				mCamera = null;
				finalizarActividadConError("No fue posible configurar la camará para tomar una foto.");
				return;
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			stopPreview();

			if (mCamera != null) {
				mCamera.release();
				mCamera = null; 
			}
		}
		
		/**
		 * Tracks whether mCamera.startPreview has run without a matching stop, so repeated calls
		 * of startPreview or stopPreview do nothing.
		 */
		boolean enPreview = false;
		
		public void startPreview() {
			if(enPreview)
				return;
			
			mCamera.startPreview();
			
			enPreview = true;
		}
		
		private void stopPreview() {
			if(enPreview) {
				mCamera.stopPreview();
				enPreview = false;
			}
		}
		
		private void setCameraDisplayOrientation(Camera camera) throws RuntimeException {
		     camera.setDisplayOrientation(getCameraDisplayOrientationCorrection());
		 }
		
		/**
		 * Example: with a sensor orientation of 90, a display at 0 degrees gives 90; at 90 it
		 * gives 0, so no rotation; at 270 it gives (90 - 270 + 360) % 360 = 180. Adding 360 keeps
		 * the result non-negative before the modulo.
		 */
		public int getCameraDisplayOrientationCorrection() {
			CameraInfo cameraInfo = getBackFacingCameraCameraInfo();
			int rotation = DisplayUtils.getDisplayRotationInDegrees(CamaraActivity.this);
			return (cameraInfo.orientation - rotation + 360) % 360;			
		}
			
		/**
		 * Scans camera ids from highest to lowest and returns the info of the first back-facing
		 * one found; returns null when there is none.
		 */
		private Camera.CameraInfo getBackFacingCameraCameraInfo() {
			CameraInfo cameraInfo = new CameraInfo();
			int numberOfCameras = Camera.getNumberOfCameras();
			while (--numberOfCameras >= 0) {
			    Camera.getCameraInfo(numberOfCameras, cameraInfo);
			    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
			        return cameraInfo;
			    }
			}
			return null;
		}

		/**
		 * Logs at verbose level the supported picture sizes with their width/height ratio, the
		 * preview sizes, picture formats, flash modes and focus modes, then the current focus
		 * mode. Each list has its trailing ", " trimmed, and a null list is logged as Null.
		 */
		private void showCameraInfo(Parameters params) {
			StringBuilder sb;
			String newLine = System.getProperty("line.separator");
			
			// Show the picture sizes supported by the camera.
			sb = new StringBuilder("Picture sizes:" + newLine);
			List<Camera.Size> sizes = params.getSupportedPictureSizes();
			if (sizes != null) {
				for (Camera.Size size : sizes)
					sb.append(String.format("[%d,%d, %f], ", size.width, size.height, ((float)size.width)/((float)size.height)));
				sb.setLength(sb.length() - 2);
			} else
				sb.append("Null");
			
			logger.logVerbose(sb.toString());

			// Show the preview sizes supported by the camera.
			sizes = params.getSupportedPreviewSizes();
			sb = new StringBuilder("Preview sizes:" + newLine);
			if (sizes != null) {
				for (Camera.Size size : sizes)
					sb.append(String.format("[%d,%d, %f], ", size.width, size.height, ((float)size.width)/((float)size.height)));
				sb.setLength(sb.length() - 2);
			} else
				sb.append("Null");
			logger.logVerbose(sb.toString());
			
			List<Integer> formats = params.getSupportedPictureFormats();
			sb = new StringBuilder("Picture formats:" + newLine);
			if (formats != null) {
				for (Integer format : formats)
					sb.append(String.format("%d, ", format));					
				sb.setLength(sb.length() - 2);
			} else
				sb.append("Null");
			logger.logVerbose(sb.toString());
			
			List<String> modes = params.getSupportedFlashModes();
			sb = new StringBuilder("Flash modes:" + newLine);
			if (modes != null) {
				for (String mode : modes)
					sb.append(String.format("%s, ", mode));					
				sb.setLength(sb.length() - 2);
			} else
				sb.append("Null");
			logger.logVerbose(sb.toString());
			
			List<String> focusModes = params.getSupportedFocusModes();
			sb = new StringBuilder("Autofocus modes:" + newLine);
			if (focusModes != null) {
				for (String mode : focusModes)
					sb.append(String.format("%s, ", mode));					
				sb.setLength(sb.length() - 2);
			} else
				sb.append("Null");
			logger.logVerbose(sb.toString());
			
			logger.logVerbose("Current focus mode: " + params.getFocusMode());
		}
		
		/**
		 * Sorts the supported sizes in place by pixel count, largest first, and returns the first
		 * whose ratio equals deseadRatio exactly, or else the largest. Example: given 4000x3000,
		 * 3264x1836 and 1920x1080, with the two 16:9 sizes matching, 3264x1836 is returned.
		 */
		private Size getBestPictureSizeForRatio(Camera.Parameters parameters, float deseadRatio) {
			List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
			Collections.sort(sizes, new Comparator<Camera.Size>() {
				public int compare(Camera.Size s1, Camera.Size s2) {
					if (s1.height * s1.width > s2.height * s2.width)
						return -1;
					if (s1.height * s1.width < s2.height * s2.width)
						return 1;
					return 0;
				}
			});
			for (int i = 0; i < sizes.size(); ++i) {
				Camera.Size current = sizes.get(i);
				if (deseadRatio == SizeUtils.getSizeAspectRatio(current.width, current.height)) {
					return current;
				}
			}
			// Si ninguna relación de aspecto coincide con la preferida agarraríamos la más grande
			return sizes.get(0);
		}
		
		/**
		 * Applies the same rule to the supported preview sizes, which the camera lists separately
		 * from picture sizes.
		 */
		private Size getBestPreviewSizeForRatio(Camera.Parameters parameters, float deseadRatio) {
			List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
			Collections.sort(sizes, new Comparator<Camera.Size>() {
				public int compare(Camera.Size s1, Camera.Size s2) {
					if (s1.height * s1.width > s2.height * s2.width)
						return -1;
					if (s1.height * s1.width < s2.height * s2.width)
						return 1;
					return 0;
				}
			});
			for (int i = 0; i < sizes.size(); ++i) {
				Camera.Size current = sizes.get(i);
				if (deseadRatio == SizeUtils.getSizeAspectRatio(current.width, current.height)) {
					return current;
				}
			}
			// Si ninguna relación de aspecto coincide con la preferida agarraríamos la más grande
			return sizes.get(0);
		}
	}
}
