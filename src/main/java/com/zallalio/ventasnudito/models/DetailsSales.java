/*
 * One line of a visit's sale, stored in Realm with quantity, unit price and tax rate, read only
 * through getters.
 */
package com.zallalio.ventasnudito.models;

import io.realm.RealmObject;

//Detalle de la Venta de una Visita
public class DetailsSales extends RealmObject {

    private int visita;
    private int clave_articulo;
    private int cantidad;
    private double precio;
    /**
     * A fraction of the line amount: the tests' 10 × 100.0 at 0.16 gives 160.00 tax.
     */
    private double iva;

    public int getCantidad() {
        return cantidad;
    }

    public double getPrecio() {
        return precio;
    }

    public double getIva() {
        return iva;
    }
}
