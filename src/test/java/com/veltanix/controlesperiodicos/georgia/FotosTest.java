/*
 * Checks that an inspection cannot be finished without a photo, and tests the camera screen that
 * takes one, on Robolectric. The first test logs in against the rule's server and reaches
 * inspection 1104 through the controls and sectors screens. From there it goes through the
 * missing-photo warning, the camera permission request, then adding, viewing and deleting a photo,
 * and finally finishing with one and finding it in the persisted session. sacarFoto feeds photos
 * in by writing a JPEG and delivering the camera screen's result intent. The second test drives
 * CamaraActivity on its own with a shadow back camera, through a discard, a state save and a
 * recreation. Both tests share the static Contexto, which cerrar closes once queued background
 * tasks have ended.
 */
package com.veltanix.controlesperiodicos.georgia;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanix.controlesperiodicos.georgia.contexto.Contexto;
import com.veltanix.controlesperiodicos.georgia.cp.ControlesActivity;
import com.veltanix.controlesperiodicos.georgia.cp.SectoresActivity;
import com.veltanix.controlesperiodicos.georgia.cp.inspecciones.InspeccionActivity;
import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.Inspeccion;
import com.veltanix.controlesperiodicos.georgia.util.SesionData;
import com.veltanix.controlesperiodicos.georgia.util.StorageUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import static com.veltanix.controlesperiodicos.georgia.Pantallas.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Required photos, with debug mode off: a production login against the stand-in web service, whose
 * parameters make photos required. CamaraActivity needs a camera, so the test hands the inspection
 * screen the result the camera screen returns, with a small JPEG written where it saves photos.
 */
@RunWith(RobolectricTestRunner.class)
public class FotosTest {

    /**
     * JUnit makes a new instance of this field for each test and applies the rule around that
     * test.
     */
    @Rule
    public final ServidorDePrueba servidor = new ServidorDePrueba();

    /**
     * Runs after every test, because the Contexto is a static current context and would otherwise
     * carry the session into the next test; the tasks are awaited first so their save does not run
     * against a closed context.
     */
    @After
    public void cerrar() {
        esperarTareas(); // a sync saves the session in the background, from the open Contexto
        if (Contexto.getCurrentContext() != null)
            Contexto.getCurrentContext().cerrarContexto();
    }

    /**
     * Logs in as the production user and returns once the list holds exactly two controls, the
     * count this server's data gives, so callers can tap position 0 straight away.
     */
    private ControlesActivity ingresarContraElServidor() {
        ControlesActivity controles = ingresar(iniciarApp(), "inspector", "inspector123");
        ListView lista = controles.findViewById(R.id.listview);
        esperar(() -> lista.getAdapter() != null && lista.getCount() == 2);
        return controles;
    }

    /** Hands back what CamaraActivity returns after a photo is taken and described. */
    private static File sacarFoto(InspeccionActivity pantalla, String nombre, String comentario) throws IOException {
        // Takes the pending start-for-result request, which is consumed, so each call handles one
        // camera launch; it must name CamaraActivity with the inspection id as its prefijo.
        ShadowActivity.IntentForResult camara = shadowOf(pantalla).getNextStartedActivityForResult();
        assertEquals(CamaraActivity.class.getName(), camara.intent.getComponent().getClassName());
        assertEquals("1104", camara.intent.getStringExtra("prefijo"));
        // The pics folder of the user "inspector" under the app's base path, created if missing so
        // the JPEG can be written.
        File fotos = new File(ControlesPeriodicosApplication.instance().getAppBasePath(), "userdata/inspector/pics");
        File foto = new File(fotos, nombre);
        assertTrue(fotos.isDirectory() || fotos.mkdirs());
        // A real 8x8 image is written because the photo grid later decodes the file, and the test
        // checks that the thumbnail is 8 pixels wide.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", foto);
        // Delivers RESULT_OK with the url and comentarios extras to the inspection screen's
        // onActivityResult, as the camera screen would on finishing.
        shadowOf(pantalla).receiveResult(camara.intent, Activity.RESULT_OK,
                new Intent().putExtra("url", foto.getPath()).putExtra("comentarios", comentario));
        return foto;
    }

    /**
     * Callers whose finish succeeds ignore the dialog this returns.
     */
    private static AlertDialog finalizar(InspeccionActivity pantalla) {
        shadowOf(pantalla).clickMenuItem(R.id.menu_finalizar_inspeccion);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void sinFotoFinalizarOfreceLaCamaraYLaFotoSeAgregaSeVeYSeQuita() throws IOException {
        ControlesActivity controles = ingresarContraElServidor();
        ((ListView) controles.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        // Tapping the first control starts SectoresActivity for a result.
        SectoresActivity sectores = abrir(shadowOf(controles).getNextStartedActivityForResult().intent);
        // A one-element array lets abrirParaResultado hand back the request along with the screen
        // it opens.
        ShadowActivity.IntentForResult[] pedido = new ShadowActivity.IntentForResult[1];
        // Group 0, child 3 of the sectors list; the assertion below pins it to inspection 1104.
        tocarPuesto(sectores, 0, 3);
        InspeccionActivity pantalla = abrirParaResultado(sectores, pedido);
        assertEquals(1104, pedido[0].intent.getIntExtra("inspeccion", 0));
        // The model object itself is kept, so later checks see the changes the screen makes to it.
        Inspeccion inspeccion = Contexto.getCurrentContext().buscarInspeccion(1104);

        // The camera permission is asked first; the camera opens once it is granted.
        AlertDialog aviso = finalizar(pantalla);
        assertEquals("Debe cargar al menos una foto para la inspección", shadowOf(aviso).getTitle().toString());
        // Accepting the warning leads to the camera, but CAMERA is not granted yet, so the screen
        // requests it first.
        pulsar(aviso, AlertDialog.BUTTON_POSITIVE);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(pantalla).getLastRequestedPermission().requestedPermissions);
        // What opens is the system's permission request, not the camera.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(pantalla).getNextStartedActivityForResult().intent.getAction());
        // The grant only changes the shadow's permission state, so the test then opens the camera
        // itself from the action bar item.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(pantalla).clickMenuItem(R.id.ab_tomar_foto);
        File primera = sacarFoto(pantalla, "img_1.jpeg", "Baliza rota");
        assertEquals("Foto agregada a la inspección", ShadowToast.getTextOfLatestToast());
        // The comment passed to sacarFoto becomes the photo's description.
        assertEquals("Baliza rota", inspeccion.getFotos().get(0).getDescripcion());

        // Seen in the photo menu, selected and removed.
        shadowOf(pantalla).clickMenuItem(R.id.ab_ver_fotos);
        AlertDialog fotos = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title counts the inspection's photos, here 1.
        assertEquals("Fotos de la inspección (1)", shadowOf(fotos).getTitle().toString());
        GridView grilla = fotos.findViewById(R.id.grilla_fotos);
        android.view.View miniatura = grilla.getAdapter().getView(0, null, grilla);
        // The thumbnail is decoded from the file written in sacarFoto, so its width is 8.
        assertEquals(8, ((BitmapDrawable) ((ImageView) miniatura.findViewById(R.id.foto_imagen)).getDrawable()).getBitmap().getWidth());
        // Selecting the thumbnail marks it, and the dialog's positive button then asks to delete
        // the selection.
        grilla.performItemClick(miniatura, 0, 0);
        pulsar(fotos, AlertDialog.BUTTON_POSITIVE);
        AlertDialog confirmar = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation counts the selected photos, here 1.
        assertEquals("¿Está seguro de eliminar 1 foto(s)?", shadowOf(confirmar).getMessage().toString());
        pulsar(confirmar, AlertDialog.BUTTON_POSITIVE);
        assertTrue(inspeccion.getFotos().isEmpty());
        // Removing a photo also deletes its file.
        assertFalse(primera.exists());

        // With the permission now granted, accepting the warning opens the camera directly, which
        // sacarFoto checks.
        pulsar(finalizar(pantalla), AlertDialog.BUTTON_POSITIVE);
        File segunda = sacarFoto(pantalla, "img_2.jpeg", "Cartel de salida caído");
        assertEquals(segunda.getPath(), inspeccion.getFotos().get(0).getPath());
        // With one photo, finishing succeeds: the screen closes, the inspection moves to state 1
        // and control 1001 to state 2.
        finalizar(pantalla);
        assertTrue(pantalla.isFinishing());
        assertEquals(1, inspeccion.getEstado());
        assertEquals(2, Contexto.getCurrentContext().buscarControl(1001).getEstadoControl());
        // The session is saved in the background, so this polls until the stored copy shows one
        // photo and state 1 for inspection 1104.
        esperar(() -> {
            SesionData sesion = StorageUtil.cargarSesionPersistida("inspector");
            return sesion != null && sesion.getControles().get(0).buscarInspeccion(1104).getFotos().size() == 1
                    && sesion.getControles().get(0).buscarInspeccion(1104).getEstado() == 1;
        });
    }

    /**
     * Sends a press and a release at (1,1) through dispatchTouchEvent, so that touch listeners run
     * as they would for a real tap; performClick does not call them.
     */
    private static void tocar(android.view.View boton) {
        boton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        boton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void laCamaraGuardaLaFotoDescritaTrasDescartarUnaYRotarLaPantalla() {
        // Logs in only so that a Contexto is open for the camera screen.
        ingresarEnModoDebug(iniciarApp());
        // Registers a back-facing camera at index 0 in ShadowCamera, so the screen has a camera to
        // open.
        Camera.CameraInfo trasera = new Camera.CameraInfo();
        trasera.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, trasera);
        ActivityController<CamaraActivity> camara = controlar(new Intent(RuntimeEnvironment.getApplication(), CamaraActivity.class).putExtra("prefijo", "1104"));
        // The screen's private sHolder callback is read by reflection and called by hand to start
        // the preview at 100x100.
        SurfaceHolder.Callback superficie = ReflectionHelpers.getField(camara.get(), "sHolder");
        superficie.surfaceCreated(null);
        superficie.surfaceChanged(null, 0, 100, 100);
        // Takes a photo, then discards it, so the flow below starts again from a fresh shot.
        tocar(camara.get().findViewById(R.id.layout_pantalla_camara_btn_tomarfoto));
        camara.get().findViewById(R.id.layout_pantalla_camara_btn_descartar).performClick();
        // The screen goes to the background: its saved state is parceled.
        Bundle estado = new Bundle();
        camara.pause().saveInstanceState(estado).resume();
        // writeBundle throws if any saved value cannot be parceled, which is what this line
        // checks.
        Parcel.obtain().writeBundle(estado);

        // The second photo is taken before recreate, so it must survive into the new instance that
        // rotada holds.
        tocar(camara.get().findViewById(R.id.layout_pantalla_camara_btn_tomarfoto));
        CamaraActivity rotada = camara.recreate().get();
        rotada.findViewById(R.id.layout_pantalla_camara_btn_guardarfoto).performClick();
        // Saving asks for a description in a dialog, and its text becomes the comentarios extra of
        // the result.
        AlertDialog comentarios = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) comentarios.findViewById(R.id.comentarios)).setText("Matafuego golpeado");
        pulsar(comentarios, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(rotada).getResultCode());
        assertEquals("Matafuego golpeado", shadowOf(rotada).getResultIntent().getStringExtra("comentarios"));
        // The url extra must point to a file that really exists.
        assertTrue(new File(shadowOf(rotada).getResultIntent().getStringExtra("url")).isFile());
    }
}
