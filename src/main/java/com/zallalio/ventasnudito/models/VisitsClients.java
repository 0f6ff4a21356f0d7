/*
 * One visit to a client as stored in Realm, keyed by id. It holds start and end timestamps as
 * strings, the chosen classification as both key and spinner position, and flags for visited, sale
 * still open and credit. The client screen updates the row in place through these setters:
 * choosing a classification sets key and position together, paying turns estado_ventas false, and
 * finishing sets visitada, the end date, the classification and es_credito.
 */
package com.zallalio.ventasnudito.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

//Visitas a Clientes
public class VisitsClients extends RealmObject {

    /**
     * Realm allows one row per id, so copying a second visit with the same id fails; the screen
     * finds, updates and deletes the visit by this key.
     */
    @PrimaryKey
    private int id;
    private int cliente;
    private int user_id;
    private String fecha_visita_inicio;
    private String fecha_visita_fin;
    private boolean visitada;
    private int clasificacion_visita;
    /**
     * Set together with clasificacion_visita: choosing position 2 stores key 23 in the tests, and
     * the stored 1 preselects "Sin venta".
     */
    private int position_clasificacion_visita;
    private boolean estado_ventas;
    private boolean es_credito;

    public String getFecha_visita_inicio() {
        return fecha_visita_inicio;
    }

    public void setFecha_visita_fin(String fecha_visita_fin) {
        this.fecha_visita_fin = fecha_visita_fin;
    }

    public void setVisitada(boolean visitada) {
        this.visitada = visitada;
    }

    public void setClasificacion_visita(int clasificacion_visita) {
        this.clasificacion_visita = clasificacion_visita;
    }

    public int getPosition_clasificacion_visita() {
        return position_clasificacion_visita;
    }

    public void setPosition_clasificacion_visita(int position_clasificacion_visita) {
        this.position_clasificacion_visita = position_clasificacion_visita;
    }

    public boolean isEstado_ventas() {
        return estado_ventas;
    }

    public void setEstado_ventas(boolean estado_ventas) {
        this.estado_ventas = estado_ventas;
    }

    public void setEs_credito(boolean es_credito) {
        this.es_credito = es_credito;
    }
}
