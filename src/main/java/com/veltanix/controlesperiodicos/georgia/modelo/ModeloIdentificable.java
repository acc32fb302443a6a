/*
 * Abstract serializable base that gives subclasses an int id; the id stays -1 until it is set by
 * the id constructor or setId.
 */
package com.veltanix.controlesperiodicos.georgia.modelo;

import java.io.Serializable;

public abstract class ModeloIdentificable implements Serializable {

    private static final long serialVersionUID = -2772719588399243491L;

    public ModeloIdentificable() {
    }


    public ModeloIdentificable(int id) {
        this.setId(id);
    }


    private int mId = -1;

    public int getId() {
        return mId;
    }

    public void setId(int value) {
        mId = value;
    }

}
