/*
 * Shows the periodic controls held by the current Contexto as a list sorted by their order value:
 * tapping one opens SectoresActivity for it, and a long press shows its company's details in a
 * dialog. When opened from login with no saved state, onCreate skips the first load and onStart
 * asks the sync fragment to sync asynchronously. sincronizacionCompleta then decides, from the
 * result and from mForzarRecargaDeControlesSiSeCancelaSincronizacion, whether to reload the list,
 * show a toast or show a dialog. Coming back from the sectors screen also reloads the list.
 */
package com.veltanix.controlesperiodicos.georgia.cp;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanix.controlesperiodicos.georgia.ActivityConDialogReference;
import com.veltanix.controlesperiodicos.georgia.R;
import com.veltanix.controlesperiodicos.georgia.SincronizarDatosFragment;
import com.veltanix.controlesperiodicos.georgia.contexto.Contexto;
import com.veltanix.controlesperiodicos.georgia.modelo.ControlPeriodico;
import com.veltanix.controlesperiodicos.georgia.modelo.EstadoControlPeriodico;
import com.veltanix.controlesperiodicos.georgia.modelo.TipoControlPeriodico;
import com.veltanix.controlesperiodicos.georgia.settings.SettingsActivity;
import com.veltanix.controlesperiodicos.georgia.util.ActivityHelper;
import com.veltanix.controlesperiodicos.georgia.util.NumberFormats;
import com.veltanix.controlesperiodicos.georgia.util.logging.Logger;

import java.util.Comparator;
import java.util.List;

public class ControlesActivity extends ActivityConDialogReference implements
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        SincronizarDatosFragment.SincronizarDatosFragmentListener
{
    /**
     * Passed to the context check in onCreate and used to log every activity result.
     */
    private final Logger logger = new Logger(getClass().getSimpleName());

    /**
     * Intent extra key; it is only read when savedInstanceState is null, so a recreated activity
     * does not sync again.
     */
    public static final String EXTRA_DESDE_LOGIN = "desde_login";

    /**
     * onActivityResult matches this code to reload the list whatever the result code is.
     */
    private static final int REQUEST_CODE_VER_SECTORES = 997;

    private ListView mList;

    private SincronizarDatosFragment mSyncFragment;

    /**
     * Set in onCreate and used once in onStart, which splits the sync trigger from view setup.
     */
    private boolean mSincronizarDatosOnStart = false;

    /**
     * True only while a sync started by onStart is pending; it makes sincronizacionCompleta load
     * the list and report errors as toasts rather than a dialog.
     */
    private boolean mForzarRecargaDeControlesSiSeCancelaSincronizacion = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // When the helper returns true, all later setup is skipped, so mList and mSyncFragment
        // stay unset.
        if(ActivityHelper.finalizarActividadSiNoHayContexto(this, logger))
        {
            return;
        }

        setContentView(R.layout.activity_actividades);

        mList = (ListView) findViewById(R.id.listview);

        mSyncFragment = ActivityHelper.cargarSyncFragmentEnActividad(this);

        // The extra alone is not enough: a restored instance (savedInstanceState not null) never
        // syncs on start.
        if(savedInstanceState == null && getIntent().getBooleanExtra(EXTRA_DESDE_LOGIN, false))
        {
            mSincronizarDatosOnStart = true;
        }

        // The load is left out when a sync is pending, because sincronizacionCompleta loads the
        // list once the sync ends.
        if(!mSincronizarDatosOnStart)
        {
            cargarControlesPeriodicosEnListView();
        }

        mList.setOnItemClickListener(this);

        mList.setOnItemLongClickListener(this);

        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        if(mSincronizarDatosOnStart)
        {
            // The flag is cleared before the sync starts, so a later onStart, for example after
            // returning from another activity, does not sync again.
            mSincronizarDatosOnStart = false;
            mForzarRecargaDeControlesSiSeCancelaSincronizacion = true;
            mSyncFragment.sincronizarDatosAsync();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The adapter holds ControlPeriodico items, so the cast matches what
        // cargarControlesPeriodicosEnListView put in.
        ControlPeriodico controlPeriodico = (ControlPeriodico) parent.getItemAtPosition(position);

        Intent intentaVerSectores = new Intent(this, SectoresActivity.class);
        // Only the control's id is passed. On return, onActivityResult reloads the list from
        // Contexto.
        intentaVerSectores.putExtra("controlperiodico", controlPeriodico.getId());
        startActivityForResult(intentaVerSectores, REQUEST_CODE_VER_SECTORES);

        // Called right after startActivityForResult so the slide animation applies to this
        // transition.
        overridePendingTransition(R.anim.slide_right_to_left_in, R.anim.slide_right_to_left_out);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        ControlPeriodico controlPeriodico = (ControlPeriodico) parent.getItemAtPosition(position);

        View infoEmpresaView = ActivityHelper.getInfoEmpresaView(this, controlPeriodico.getEmpresa());

        // The dialog is kept in the inherited mDialogoAbierto field, as the sync error dialog is.
        mDialogoAbierto = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle("Información de " + controlPeriodico.getEmpresa().getNombre())
                .setView(infoEmpresaView)
                .setPositiveButton("Cerrar", null)
                .create();

        mDialogoAbierto.show();

        // Returning true consumes the long press, so onItemClick does not also fire for the same
        // touch.
        return true;
    }

    @Override
    public void onBackPressed()
    {
        ActivityHelper.preguntarEIrALogin(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_base, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_salir:
                ActivityHelper.preguntarEIrALogin(this);
                return true;

            case R.id.menu_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        ActivityHelper.logActivityResult(logger, requestCode, resultCode, data);

        switch (requestCode)
        {
            case REQUEST_CODE_VER_SECTORES:
                // The result code is ignored: the list is rebuilt even if the user just backed out
                // of the sectors screen.
                cargarControlesPeriodicosEnListView();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void sesionCaducada()
    {
        ActivityHelper.mostrarDialogoPorSesionCaducadaYSalir(this);
    }

    @Override
    public void sincronizacionCompleta(boolean exito, boolean hayError, boolean sinConexion)
    {
        // With exito true and the flag false (a sync not started by onStart), nothing is reloaded
        // here.
        if(exito)
        {
            if(mForzarRecargaDeControlesSiSeCancelaSincronizacion)
            {
                cargarControlesPeriodicosEnListView();
                mForzarRecargaDeControlesSiSeCancelaSincronizacion = false;
            }
        }
        else if(hayError)
        {
            // An error during the start-up sync still loads whatever controls Contexto already
            // holds, because onCreate skipped that load.
            if(mForzarRecargaDeControlesSiSeCancelaSincronizacion)
            {
                if(sinConexion)
                {
                    Toast.makeText(ControlesActivity.this
                            , "El dispositivo no se encuentra conectado a internet. No se realizó la sincronizacion."
                            , Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(ControlesActivity.this
                            , "Ocurrió un error al sincronizar los datos. No se realizó la sincronizacion."
                            , Toast.LENGTH_LONG).show();
                }

                cargarControlesPeriodicosEnListView();
                mForzarRecargaDeControlesSiSeCancelaSincronizacion = false;
            }
            else
            {
                // For an error on a sync not started by onStart, the list is left as it is and
                // only the dialog is shown.
                mDialogoAbierto = ActivityHelper.mostrarDialogoPorErrorDeSincronizacion(this, sinConexion);
            }
        }
        else
        {
            // If neither exito nor hayError is set, the list is always reloaded, whatever the flag
            // says.
            cargarControlesPeriodicosEnListView();
        }
    }

    /**
     * A null or empty list shows the lista_vacia view and hides the ListView. Otherwise a new
     * adapter is built and sorted on every call, so repeated reloads replace the list's contents
     * rather than add to them.
     */
    private void cargarControlesPeriodicosEnListView()
    {
        List<ControlPeriodico> controlesPeriodicos = Contexto.getCurrentContext().getControlesPeriodicos();

        TextView emptyListView = (TextView) findViewById(R.id.lista_vacia);

        if(controlesPeriodicos == null || controlesPeriodicos.size() <= 0)
        {
            emptyListView.setVisibility(View.VISIBLE);
            mList.setVisibility(View.GONE);

            return;
        }

        ActividadesListViewAdapter adapter = new ActividadesListViewAdapter(this, controlesPeriodicos);
        // Sorting happens before setAdapter, so the first draw is already in getOrden order.
        adapter.sort(new OrdenDeControlesPeriodicosComparator());
        mList.setAdapter(adapter);

        emptyListView.setVisibility(View.GONE);
        mList.setVisibility(View.VISIBLE);
    }

    public class ActividadesListViewAdapter extends ArrayAdapter<ControlPeriodico>
    {
        public ActividadesListViewAdapter(Context context, List<ControlPeriodico> controlesPeriodicos)
        {
            // Resource id 0 is passed because getView below inflates its own row layout, and the
            // ArrayAdapter default row is never used.
            super(context, 0, controlesPeriodicos);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled row is reused as it is. Every field below is set again, and the schedule
            // row's visibility is reset in both branches, so no value from another control carries
            // over.
            if(convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listviewitem_actividad, null);
            }

            TextView tipoActividadTextView = (TextView) convertView.findViewById(R.id.tipo_actividad);
            TextView nroControlTextView = (TextView) convertView.findViewById(R.id.nro_control);
            TextView nombreClienteTextView = (TextView) convertView.findViewById(R.id.nombre_cliente);
            TextView direccionTextView = (TextView) convertView.findViewById(R.id.direccion);
            TextView estadoControlTextView = (TextView) convertView.findViewById(R.id.estado_control);
            TextView horarioVisitaTextView = (TextView) convertView.findViewById(R.id.horario_visita);

            ControlPeriodico controlPeriodico = getItem(position);

            tipoActividadTextView.setText(TipoControlPeriodico.getString(controlPeriodico.getTipoControl()));

            nroControlTextView.setText(NumberFormats.getDefault().format(controlPeriodico.getNumeroControl()));

            nombreClienteTextView.setText(controlPeriodico.getEmpresa().getNombre());

            direccionTextView.setText(controlPeriodico.getEmpresa().getDireccion());

            estadoControlTextView.setText("Estado " + EstadoControlPeriodico.getString(controlPeriodico.getEstadoControl()));

            // An empty visiting-hours string hides the row entirely rather than showing the label
            // with no value.
            if(controlPeriodico.getEmpresa().getHorarioDeVisita().length() > 0)
            {
                horarioVisitaTextView.setText("Horario de atención: " + controlPeriodico.getEmpresa().getHorarioDeVisita());
                horarioVisitaTextView.setVisibility(View.VISIBLE);
            }
            else
            {
                horarioVisitaTextView.setVisibility(View.GONE);
            }

            // Color del estado: 0 programada, 1 realizada, 2 iniciada
            int colorRes = 0;
            // The cases are not in numeric order, but each one sets its own color, so their order
            // does not matter.
            switch (controlPeriodico.getEstadoControl())
            {
                case 0 :
                    colorRes = R.color.estadoactividad_programada;
                    break;

                case 2 :
                    colorRes = R.color.estadoactividad_iniciada;
                    break;

                case 1 :
                    colorRes = R.color.estadoactividad_realizada;
                    break;
            }
            // colorRes holds a resource id, so it is resolved through getResources before it is
            // set as the text color.
            estadoControlTextView.setTextColor(getResources().getColor(colorRes));

            return convertView;
        }
    }

    /**
     * Orders controls by ascending getOrden. For example, orden 3 against orden 1 returns 1, so
     * orden 1 comes first. Equal values and null items compare as 0 and keep their relative place.
     */
    static class OrdenDeControlesPeriodicosComparator implements Comparator<ControlPeriodico>
    {
        @Override
        public int compare(ControlPeriodico c1, ControlPeriodico c2) {
            if(c1 == null || c2 == null) {
                return 0;
            } else if(c1.getOrden() > c2.getOrden()) {
                return 1;
            } else if(c1.getOrden() < c2.getOrden()) {
                return -1;
            }
            return 0;
        }
    }
}
