/*
 * Opens a jTDS connection to SQL Server, rebuilding the URL from four SPClass preference strings
 * on each call. Any failure is logged and becomes null, so every caller must check for null.
 */
package com.zallalio.ventasnudito.application;

import android.content.Context;

import java.sql.Connection;
import java.sql.DriverManager;

//Clase de conexión a la BD MDS (SQL Server) por medio de jTDS
public class ConnectionClass {

    private Context context;

    public ConnectionClass(Context context) {
        this.context = context;
    }

    //Abre la conexión con los datos de conexión guardados en las preferencias; null si no se pudo conectar
    public Connection ConnectionMDS() {
        SPClass spClass = new SPClass(context);
        try {
            // Class.forName loads the jTDS driver, which registers itself with DriverManager
            // before the URL is used.
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            // loginTimeout=10 caps the login wait at ten seconds, after which the exception path
            // returns null.
            return DriverManager.getConnection("jdbc:jtds:sqlserver://" + spClass.stringGetSP("serverMDS")
                    + ";databaseName=" + spClass.stringGetSP("databaseMDS")
                    + ";user=" + spClass.stringGetSP("userMDS")
                    + ";password=" + spClass.stringGetSP("passwordMDS") + ";loginTimeout=10;");
        } catch (Exception ex) {
            new BaseApp(context).showLog("No se pudo conectar al servidor MDS: " + ex);
            return null;
        }
    }
}
