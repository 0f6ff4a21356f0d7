/*
 * One article's movements within a visit as stored in Realm: pieces returned, exchanged and set
 * aside, plus route and notes. Each piece count has its own getter and setter, so one row can
 * carry several kinds at once. In the tests a row with 4 returned pieces and no exchanges shows
 * under returns, while the exchanges sheet reports none.
 */
package com.zallalio.ventasnudito.models;

import io.realm.RealmObject;

//Movimientos (devoluciones, cambios y apartados) de los artículos en una Visita
public class VisitsMovements extends RealmObject {

    private int visita;
    private int clave_articulo;
    /**
     * May carry stray spaces; the returns sheet shows "Pan " as "Pan".
     */
    private String nombre_articulo;
    private int piezas_devolucion;
    private int piezas_cambio;
    private int piezas_apartado;
    private int ruta;
    private String observaciones;

    public String getNombre_articulo() {
        return nombre_articulo;
    }

    public int getPiezas_devolucion() {
        return piezas_devolucion;
    }

    public void setPiezas_devolucion(int piezas_devolucion) {
        this.piezas_devolucion = piezas_devolucion;
    }

    public int getPiezas_cambio() {
        return piezas_cambio;
    }

    public void setPiezas_cambio(int piezas_cambio) {
        this.piezas_cambio = piezas_cambio;
    }

    public int getPiezas_apartado() {
        return piezas_apartado;
    }

    public void setPiezas_apartado(int piezas_apartado) {
        this.piezas_apartado = piezas_apartado;
    }

    public void setRuta(int ruta) {
        this.ruta = ruta;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }
}
