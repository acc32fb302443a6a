package com.veltanix.controlesperiodicos.georgia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.veltanix.controlesperiodicos.georgia.contexto.Contexto;
import com.veltanix.controlesperiodicos.georgia.modelo.ControlPeriodico;
import com.veltanix.controlesperiodicos.georgia.modelo.Foto;
import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.Inspeccion;
import com.veltanix.controlesperiodicos.georgia.util.ActivityHelper;
import com.veltanix.controlesperiodicos.georgia.util.ImageCache;
import com.veltanix.controlesperiodicos.georgia.util.PermissionsHelper;
import com.veltanix.controlesperiodicos.georgia.util.PersistirSesionAsyncTask;
import com.veltanix.controlesperiodicos.georgia.util.StorageUtil;
import com.veltanix.controlesperiodicos.georgia.util.logging.Logger;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Menú de fotos de una inspección, como fragment sin vista: sacar una foto con CamaraActivity, ver
 * las fotos de la inspección y eliminar las seleccionadas. Recibe los argumentos enteros
 * "id_control" e "id_inspeccion".
 */
public class FotosFragment extends Fragment {

    public static final String ARG_ID_CONTROL = "id_control";
    public static final String ARG_ID_INSPECCION = "id_inspeccion";

    private static final int REQUEST_CODE_CAMARA = 20;
    private static final int REQUEST_CODE_PERMISO_CAMARA = 21;

    private final Logger logger = new Logger(getClass().getSimpleName());
    private AlertDialog mDialogoAbierto;

    @Override
    public void setArguments(Bundle args) {
        // Sin los dos ids no hay inspección a la que agregar fotos.
        if (args == null || !args.containsKey(ARG_ID_CONTROL) || !args.containsKey(ARG_ID_INSPECCION)) {
            throw new InvalidParameterException("FotosFragment requiere los argumentos id_control e id_inspeccion.");
        }
        super.setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fotos_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ab_tomar_foto:
                iniciarActividadDeCamara();
                return true;
            case R.id.ab_ver_fotos:
                mostrarFotos();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDialogoAbierto != null) {
            mDialogoAbierto.dismiss();
        }
    }

    /**
     * Abre la cámara para agregar una foto a la inspección. Si falta el permiso de cámara, solo lo
     * pide: una vez otorgado, el usuario vuelve a elegir la acción.
     */
    public void iniciarActividadDeCamara() {
        Inspeccion inspeccion = buscarInspeccion();
        if (inspeccion == null) {
            return;
        }

        if (!PermissionsHelper.solicitarPermisoDeAccesoACamaraSiEsNecesario(getActivity(), REQUEST_CODE_PERMISO_CAMARA)) {
            return;
        }

        Intent intent = new Intent(getActivity(), CamaraActivity.class);
        intent.putExtra(CamaraActivity.EXTRA_PREFIJO_FOTO, inspeccion.getPrefijoDeFotos());
        startActivityForResult(intent, REQUEST_CODE_CAMARA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityHelper.logActivityResult(logger, requestCode, resultCode, data);

        if (requestCode != REQUEST_CODE_CAMARA) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (resultCode == Activity.RESULT_OK && data != null) {
            String url = data.getStringExtra(CamaraActivity.EXTRA_RESULT_URL);
            Inspeccion inspeccion = buscarInspeccion();
            if (url == null || inspeccion == null) {
                return;
            }

            // "Sin descripción" devuelve la foto sin comentarios.
            String comentarios = data.getStringExtra(CamaraActivity.EXTRA_RESULT_COMENTARIOS);
            inspeccion.addFoto(url, comentarios == null ? "" : comentarios);
            new PersistirSesionAsyncTask(logger).execute();
            Toast.makeText(getActivity(), "Foto agregada a la inspección", Toast.LENGTH_SHORT).show();
        } else if (resultCode == CamaraActivity.RESULT_ERROR && data != null) {
            mostrarError(data.getStringExtra(CamaraActivity.EXTRA_RESULT_ERROR));
        } else if (data != null && data.getBooleanExtra(CamaraActivity.EXTRA_RESULT_FOTO_SACADA, false)) {
            mostrarError("No fue posible procesar la foto tomada. Vuelva a intentarlo.");
        }
    }

    private Inspeccion buscarInspeccion() {
        int idControl = getArguments().getInt(ARG_ID_CONTROL);
        int idInspeccion = getArguments().getInt(ARG_ID_INSPECCION);

        Contexto contexto = Contexto.getCurrentContext();
        ControlPeriodico control = contexto == null ? null : contexto.buscarControl(idControl);
        Inspeccion inspeccion = control == null ? null : control.buscarInspeccion(idInspeccion);
        if (inspeccion == null) {
            logger.logWarning(String.format(Locale.getDefault(),
                    "No se encuentra la inspección %d del control %d.", idInspeccion, idControl));
        }
        return inspeccion;
    }

    private void mostrarError(String mensaje) {
        mDialogoAbierto = new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle("No se pudo agregar la foto")
                .setMessage(mensaje)
                .setIcon(R.drawable.ic_dialog_alert_holo_dark)
                .setPositiveButton("OK", null)
                .create();
        mDialogoAbierto.show();
    }

    /**
     * Muestra las miniaturas de las fotos de la inspección; tocar una la marca o desmarca para
     * eliminarla.
     */
    private void mostrarFotos() {
        final Inspeccion inspeccion = buscarInspeccion();
        if (inspeccion == null) {
            return;
        }
        if (inspeccion.getFotos().size() == 0) {
            Toast.makeText(getActivity(), "La inspección no tiene fotos", Toast.LENGTH_SHORT).show();
            return;
        }

        final List<Foto> fotos = new ArrayList<>(inspeccion.getFotos());
        View vista = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialog_fotos, null);
        final GridView grilla = (GridView) vista.findViewById(R.id.grilla_fotos);
        // En modo de selección múltiple la grilla marca cada FotoWidget, que es Checkable.
        grilla.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        grilla.setAdapter(new FotosAdapter(fotos));

        mDialogoAbierto = new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(String.format(Locale.getDefault(), "Fotos de la inspección (%d)", fotos.size()))
                .setView(vista)
                .setPositiveButton("Eliminar seleccionadas", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<Foto> seleccionadas = new ArrayList<>();
                        SparseBooleanArray posiciones = grilla.getCheckedItemPositions();
                        for (int i = 0; i < fotos.size(); i++) {
                            if (posiciones != null && posiciones.get(i)) {
                                seleccionadas.add(fotos.get(i));
                            }
                        }
                        confirmarEliminacion(inspeccion, seleccionadas);
                    }
                })
                .setNegativeButton("Cerrar", null)
                .create();
        mDialogoAbierto.show();
    }

    private void confirmarEliminacion(final Inspeccion inspeccion, final List<Foto> fotos) {
        if (fotos.size() == 0) {
            Toast.makeText(getActivity(), "No se seleccionó ninguna foto", Toast.LENGTH_SHORT).show();
            return;
        }

        mDialogoAbierto = new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle("Eliminar fotos")
                .setMessage(String.format(Locale.getDefault(), "¿Está seguro de eliminar %d foto(s)?", fotos.size()))
                .setIcon(R.drawable.ic_dialog_alert_holo_dark)
                .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        eliminarFotos(inspeccion, fotos);
                    }
                })
                .setNegativeButton("No", null)
                .create();
        mDialogoAbierto.show();
    }

    private void eliminarFotos(Inspeccion inspeccion, List<Foto> fotos) {
        for (Foto foto : fotos) {
            inspeccion.removeFoto(foto);
            StorageUtil.eliminarImagen(foto.getPath());
            ImageCache.quitarImagen(foto.getPath());
        }
        new PersistirSesionAsyncTask(logger).execute();
        Toast.makeText(getActivity(), "Fotos eliminadas", Toast.LENGTH_SHORT).show();
    }

    private class FotosAdapter extends ArrayAdapter<Foto> {

        FotosAdapter(List<Foto> fotos) {
            super(getActivity(), R.layout.foto_widget_item, fotos);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item = convertView;
            if (item == null) {
                item = LayoutInflater.from(getContext()).inflate(R.layout.foto_widget_item, parent, false);
            }

            ImageView imagen = (ImageView) item.findViewById(R.id.foto_imagen);
            Bitmap thumbnail = StorageUtil.recuperarThumbnail(getItem(position).getPath());
            if (thumbnail != null) {
                imagen.setImageBitmap(thumbnail);
            } else {
                // La imagen ya no está en disco o no se pudo leer.
                imagen.setImageResource(R.drawable.ic_dialog_alert_holo_dark);
            }
            return item;
        }
    }
}
