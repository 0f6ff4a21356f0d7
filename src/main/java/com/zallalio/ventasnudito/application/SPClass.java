/*
 * Reads and writes go to one private SharedPreferences file named by PREFERENCES, fetched anew
 * from the stored Context on each call.
 */
package com.zallalio.ventasnudito.application;

import android.content.Context;
import android.content.SharedPreferences;

//Clase para leer y guardar las preferencias de la app (Shared Preferences)
public class SPClass {

    /**
     * Package-private so BaseApp.deleteData can clear this same file.
     */
    static final String PREFERENCES = "VentasNudito"; //Nombre del archivo de preferencias

    private Context context;

    public SPClass(Context context) {
        this.context = context;
    }

    //Las preferencias se abren en cada llamada: el objeto se crea antes de que la Activity tenga contexto
    private SharedPreferences getSP() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    //Obtiene un entero guardado (0 si no existe)
    public int intGetSP(String key) {
        return getSP().getInt(key, 0);
    }

    public void intSetSP(String key, int value) {
        // apply updates memory at once and writes to disk in the background, so a following read
        // already sees the value.
        getSP().edit().putInt(key, value).apply();
    }

    //Obtiene un texto guardado (vacío si no existe)
    public String stringGetSP(String key) {
        return getSP().getString(key, "");
    }

    public void deleteSP(String key) {
        getSP().edit().remove(key).apply();
    }
}
