/*
 * A visit classification as stored in Realm: its key, a label and a spinner position.
 */
package com.zallalio.ventasnudito.models;

import io.realm.RealmObject;

//Clasificaciones de Visitas
public class VisitsClasifications extends RealmObject {

    private int clasificacion;
    private String nombre_clasificacion;
    /**
     * A visit stores this position beside the classification key, so the client screen can
     * reselect it.
     */
    private int position;

    public int getClasificacion() {
        return clasificacion;
    }

    public String getNombre_clasificacion() {
        return nombre_clasificacion;
    }

    public int getPosition() {
        return position;
    }
}
