/*
 * Plain object, not a RealmObject, filled through its setters and read by AdapterDepartures to
 * label each card. Its salida number is what links a card to the locally stored DetailsDepartures
 * rows.
 */
package com.zallalio.ventasnudito.models;

//Salida de un Vendedor, obtenida del servidor MDS (no se guarda de manera local)
public class Departures {

    private int salida;
    private String vendedor;
    private String registrado_por;
    /**
     * Kept as text and shown as received, without parsing or reformatting.
     */
    private String fecha_registro;
    private String estado_actual;
    private int lista;
    private String nombre_lista;

    /**
     * The tapped card passes this value to the Realm query on DetailsDepartures.salida.
     */
    public int getSalida() {
        return salida;
    }

    public void setSalida(int salida) {
        this.salida = salida;
    }

    public String getVendedor() {
        return vendedor;
    }

    public void setVendedor(String vendedor) {
        this.vendedor = vendedor;
    }

    public String getRegistrado_por() {
        return registrado_por;
    }

    public void setRegistrado_por(String registrado_por) {
        this.registrado_por = registrado_por;
    }

    public String getFecha_registro() {
        return fecha_registro;
    }

    public void setFecha_registro(String fecha_registro) {
        this.fecha_registro = fecha_registro;
    }

    public String getEstado_actual() {
        return estado_actual;
    }

    public void setEstado_actual(String estado_actual) {
        this.estado_actual = estado_actual;
    }

    public void setLista(int lista) {
        this.lista = lista;
    }

    public String getNombre_lista() {
        return nombre_lista;
    }

    public void setNombre_lista(String nombre_lista) {
        this.nombre_lista = nombre_lista;
    }
}
