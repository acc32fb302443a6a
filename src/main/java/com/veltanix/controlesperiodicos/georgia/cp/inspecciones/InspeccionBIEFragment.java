/*
 * Edits the quarterly hydrant inspection by tying six checkboxes to the boolean fields of the
 * InspeccionBIE held in the inherited mInspeccion. onCreateView inflates the layout and attaches
 * listeners that write each toggle straight into the inspection object. onResume then calls
 * cargarInspeccion to copy the stored values back into the checkboxes. mInspeccion must therefore
 * be set to an InspeccionBIE before the fragment resumes.
 */
package com.veltanix.controlesperiodicos.georgia.cp.inspecciones;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.veltanix.controlesperiodicos.georgia.R;
import com.veltanix.controlesperiodicos.georgia.modelo.elemento.Elemento;
import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.InspeccionBIE;

public class InspeccionBIEFragment extends InspeccionFragment {
    private TextView mTitle;
    private CheckBox mTieneValvula;
    private CheckBox mTieneVidrio;
    private CheckBox mTienePico;
    private CheckBox mTieneLanza;
    private CheckBox mTieneLlave;
    private CheckBox mTieneTarjeta;

    public InspeccionBIEFragment() {
        // Lets this fragment add items to the host activity's options menu.
        setHasOptionsMenu(true);
    }

    private InspeccionBIE getInspeccion() {
        // The cast fails with ClassCastException on the first load or toggle if the base class
        // holds a different inspection type.
        return (InspeccionBIE) mInspeccion;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.inspeccion_bie_fragment, container, false);

        mTitle = (TextView) v.findViewById(R.id.no_name_title);
        mTieneValvula = (CheckBox) v.findViewById(R.id.tiene_valvula);
        mTienePico = (CheckBox) v.findViewById(R.id.tiene_pico);
        mTieneLanza = (CheckBox) v.findViewById(R.id.tiene_lanza);
        mTieneLlave = (CheckBox) v.findViewById(R.id.tiene_llave);
        mTieneTarjeta = (CheckBox) v.findViewById(R.id.tiene_tarjeta);
        mTieneVidrio = (CheckBox) v.findViewById(R.id.tiene_vidrio);

        // Each listener writes straight into the model with no separate save step, so the
        // inspection object always holds what the user last toggled.
        mTieneValvula.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getInspeccion().setTieneValvula(isChecked);
            }
        });
        mTienePico.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getInspeccion().setTienePico(isChecked);
            }
        });
        mTieneLlave.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getInspeccion().setTieneLlave(isChecked);
            }
        });
        mTieneVidrio.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getInspeccion().setTieneVidrio(isChecked);
            }
        });
        mTieneLanza.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getInspeccion().setTieneLanza(isChecked);
            }
        });
        mTieneTarjeta.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getInspeccion().setTieneTarjeta(isChecked);
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume makes the checkboxes match the model again after the fragment
        // returns to the foreground.
        cargarInspeccion();
    }

    @Override
    protected void cargarInspeccion() {
        mTitle.setText("Inspección trimestral de hidrante");
        // setChecked fires the listeners attached in onCreateView whenever the state changes, so
        // loading writes the same values back into the inspection with no net effect.
        mTieneValvula.setChecked(getInspeccion().getTieneValvula());
        mTieneVidrio.setChecked(getInspeccion().getTieneVidrio());
        mTienePico.setChecked(getInspeccion().getTienePico());
        mTieneLanza.setChecked(getInspeccion().getTieneLanza());
        mTieneLlave.setChecked(getInspeccion().getTieneLlave());
        mTieneTarjeta.setChecked(getInspeccion().getTieneTarjeta());
    }

    @Override
    public boolean validarElementoAntesDeCargarlo(Elemento elementoAvalidar, int index) {
        // Accepts every element at any index unconditionally.
        return true;
    }
}
