/*
 * Contract for objects that keep a list of photos: add one from a path and description, remove
 * one, and expose a photo prefix and an empty-photo flag.
 */
package com.veltanix.controlesperiodicos.georgia.modelo;

import java.util.ArrayList;

public interface ContenedorDeFotos {

    ArrayList<Foto> getFotos();

    void addFoto(String path, String descripcion);

    void removeFoto(Foto foto);

    String getPrefijoDeFotos();

    boolean getPermitirFotosVacias();

    void setPermitirFotosVacias(boolean permitirFotosVacias);

}
