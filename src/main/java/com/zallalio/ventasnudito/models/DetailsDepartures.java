/*
 * Realm row pairing a salida and an article with a quantity. Rows have no primary key, so
 * FunctionsApp.changeAmountDetailDeparture finds them by salida and clave_articulo and updates
 * every match.
 */
package com.zallalio.ventasnudito.models;

import io.realm.RealmObject;

//Detalle (artículos y cantidades) de una Salida, guardado de manera local
public class DetailsDepartures extends RealmObject {

    private int salida;
    private int clave_articulo;
    private String nombre_articulo;
    private int cantidad;

    /**
     * Realm needs this public no-argument constructor to create instances.
     */
    public DetailsDepartures() {
    }

    public DetailsDepartures(int salida, int claveArticulo, String nombreArticulo, int cantidad) {
        this.salida = salida;
        this.clave_articulo = claveArticulo;
        this.nombre_articulo = nombreArticulo;
        this.cantidad = cantidad;
    }

    public int getSalida() {
        return salida;
    }

    public int getClave_articulo() {
        return clave_articulo;
    }

    public String getNombre_articulo() {
        return nombre_articulo;
    }

    public int getCantidad() {
        return cantidad;
    }

    public void setCantidad(int cantidad) {
        this.cantidad = cantidad;
    }
}
