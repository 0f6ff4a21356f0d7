/*
 * Shared helpers around one Context: user messages, server reachability, US-locale number and date
 * formatting, the visit-in-progress flag and a full local wipe. Message methods post to the
 * Activity's UI thread, so worker threads may call them. Server checks go through ConnectionClass;
 * stored dates use DATE_FORMAT, so getCurrentDateFormated output parses back through convertDate.
 */
package com.zallalio.ventasnudito.application;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import io.realm.Realm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

//Clase con las funciones generales de la app (avisos, fechas, formatos y conexión)
public class BaseApp {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"; //Formato de fechas guardadas

    /**
     * For showToast, showAlert and showAlertDialog this must be an Activity, or the cast throws
     * ClassCastException; the other methods accept any Context.
     */
    private Context context;

    public BaseApp(Context context) {
        this.context = context;
    }

    //Los avisos se muestran en el hilo de la UI, también cuando los pide el hilo de una búsqueda
    public void showToast(String text) {
        ((Activity) context).runOnUiThread(() -> Toast.makeText(context, text, Toast.LENGTH_LONG).show());
    }

    public void showAlert(String title, String text) {
        ((Activity) context).runOnUiThread(() -> new AlertDialog.Builder(context).setTitle(title).setMessage(text).setPositiveButton("Aceptar", null).show());
    }

    //Alerta con icono según el tipo ("error" o informativa)
    public void showAlertDialog(String type, String title, String text, boolean cancelable) {
        ((Activity) context).runOnUiThread(() -> new AlertDialog.Builder(context)
                .setIcon(type.equals("error") ? android.R.drawable.ic_dialog_alert : android.R.drawable.ic_dialog_info)
                .setTitle(title)
                .setMessage(text)
                .setCancelable(cancelable)
                .setPositiveButton("Aceptar", null)
                .show());
    }

    public void showLog(String text) {
        Log.d("VentasNudito", text);
    }

    //Verifica si hay una red activa y conectada
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network getActiveNetworkInfo returns null, which yields false before
        // isConnected is reached.
        return networkInfo != null && networkInfo.isConnected();
    }

    //Verifica que se pueda abrir una conexión al servidor MDS
    public boolean verifyServerConnection() {
        // try-with-resources closes the test connection at once; a null from ConnectionMDS skips
        // the close and reports false, and an SQLException from close also maps to false.
        try (Connection connection = new ConnectionClass(context).ConnectionMDS()) {
            return connection != null;
        } catch (SQLException ex) {
            return false;
        }
    }

    //Prepara el comando (Procedimiento Almacenado) en una conexión al servidor MDS
    public PreparedStatement execute_SP(String sql) throws SQLException {
        // The Connection opened here is reachable only through the returned statement's
        // getConnection, so closing both falls to the caller.
        return new ConnectionClass(context).ConnectionMDS().prepareStatement(sql);
    }

    //Número con dos decimales y separador de miles, ej. 1,234.50
    public String formattedNumber(double number) {
        // Locale.US fixes comma grouping and a dot decimal on any device language, so 1234567.8
        // becomes "1,234,567.80" and 0 becomes "0.00".
        return new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(number);
    }

    public Date convertDate(String date) throws ParseException {
        // Parses in the device's default time zone; text not matching DATE_FORMAT throws
        // ParseException to the caller.
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
    }

    //Fecha sin la hora, ej. 15/12/2026
    public String convertDateStringWOTime(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date);
    }

    public String getCurrentDateFormated() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    //Tiempo transcurrido desde la fecha, ej. "00:05:12" o "3 días 02:15:09"
    public String dateFormat(Date date) {
        // Integer division drops milliseconds; for 273309 seconds, days is 3, hours 14109/3600 =
        // 3, minutes 3309/60 = 55, seconds 9, giving "3 días 03:55:09".
        long seconds = (new Date().getTime() - date.getTime()) / 1000;
        long days = seconds / 86400;
        String time = String.format(Locale.US, "%02d:%02d:%02d", seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60);
        return days > 0 ? days + (days == 1 ? " día " : " días ") + time : time;
    }

    //Verifica si hay una Visita en curso
    public boolean returnInSession() {
        // A missing key reads as 0, so no stored visit means not in session.
        return new SPClass(context).intGetSP("inVisit") != 0;
    }

    //Borra todos los datos locales (BD de Realm y preferencias)
    public void deleteData() {
        Realm realm = Realm.getDefaultInstance();
        // Realm allows deletes only inside a write transaction, and deleteAll empties every model
        // type at once.
        realm.beginTransaction();
        realm.deleteAll();
        realm.commitTransaction();
        context.getSharedPreferences(SPClass.PREFERENCES, Context.MODE_PRIVATE).edit().clear().apply();
    }

    //Pinta la barra de estado en un tono más oscuro del color
    public void darkenStatusBar(Activity activity, int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the HSV value is cut to 80%, keeping hue and saturation; a value of 1.0 becomes
        // 0.8.
        hsv[2] *= 0.8f;
        activity.getWindow().setStatusBarColor(Color.HSVToColor(hsv));
    }
}
