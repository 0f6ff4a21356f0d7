/*
 * Realm model exposing only read access to an article's integer key, clave_articulo, and its name.
 */
package com.zallalio.ventasnudito.models;

import io.realm.RealmObject;

//Artículos sincronizados del servidor
public class Articles extends RealmObject {

    private int clave_articulo;
    private String nombre_articulo;

    public int getClave_articulo() {
        return clave_articulo;
    }

    public String getNombre_articulo() {
        return nombre_articulo;
    }
}
