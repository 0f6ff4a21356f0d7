/*
 * A seller's numeric key and display name as stored in Realm; the departures screen lists these
 * names, trimmed, in its seller spinner.
 */
package com.zallalio.ventasnudito.models;

import io.realm.RealmObject;

//Personal sincronizado del servidor (vendedores)
public class Personal extends RealmObject {

    private int persona;
    private String nombre_persona;

    public int getPersona() {
        return persona;
    }

    public String getNombre_persona() {
        return nombre_persona;
    }
}
