/*
 * One client on a seller's visit list as stored in Realm: contact data, current balance, credit
 * limit and last purchase date. The class has getters only, so rows get their values from Realm
 * copies, such as the reflective writes in the tests.
 */
package com.zallalio.ventasnudito.models;

import io.realm.RealmObject;

//Clientes de la lista de visitas, sincronizados del servidor
public class ListClients extends RealmObject {

    private int cliente;
    /**
     * Links the client to a seller's list; the tests set it equal to the "user" preference.
     */
    private int user_id;
    private String nombre_cliente;
    private String nombre_comercial;
    private String domicilio;
    private String colonia;
    private String ciudad;
    /**
     * The client screen shows a value of one space as "no registrado", so a blank phone counts as
     * missing.
     */
    private String telefono;
    private double saldo_actual;
    private double limite_credito;
    /**
     * Kept as text; when it is null the client screen shows "nunca".
     */
    private String fecha_ultima_compra;

    public String getNombre_cliente() {
        return nombre_cliente;
    }

    public String getNombre_comercial() {
        return nombre_comercial;
    }

    public String getDomicilio() {
        return domicilio;
    }

    public String getColonia() {
        return colonia;
    }

    public String getCiudad() {
        return ciudad;
    }

    public String getTelefono() {
        return telefono;
    }

    public double getSaldo_actual() {
        return saldo_actual;
    }

    public double getLimite_credito() {
        return limite_credito;
    }

    public String getFecha_ultima_compra() {
        return fecha_ultima_compra;
    }
}
