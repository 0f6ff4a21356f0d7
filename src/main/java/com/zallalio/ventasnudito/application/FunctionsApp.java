/*
 * Local-data and navigation helpers over the default Realm and SPClass. The change methods query
 * matching rows first, then overwrite them inside one write transaction; the read methods count or
 * sum rows filtered by visita and feed each other, so payablePendingVisit and getIsCredit both
 * rest on countDetailsSaleVisit. The go methods build explicit Intents, add extras where the
 * target needs a visit or list, and funnel through goActivity, which adapts the start to the kind
 * of Context held.
 */
package com.zallalio.ventasnudito.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zallalio.ventasnudito.activities.ArticlesOrdersActivity;
import com.zallalio.ventasnudito.activities.DetailsOrderActivity;
import com.zallalio.ventasnudito.activities.DetailsSaleActivity;
import com.zallalio.ventasnudito.activities.InventoryActivity;
import com.zallalio.ventasnudito.activities.ListClientsActivity;
import com.zallalio.ventasnudito.activities.MainActivity;
import com.zallalio.ventasnudito.activities.OthersActivity;
import com.zallalio.ventasnudito.activities.SalesActivity;
import com.zallalio.ventasnudito.models.DetailsDepartures;
import com.zallalio.ventasnudito.models.DetailsOrders;
import com.zallalio.ventasnudito.models.DetailsSales;
import com.zallalio.ventasnudito.models.VisitsClients;
import com.zallalio.ventasnudito.models.VisitsMovements;

import io.realm.Realm;
import io.realm.RealmResults;

//Clase con las funciones de datos locales (Realm) y de navegación entre pantallas
public class FunctionsApp {

    private Context context;

    public FunctionsApp(Context context) {
        this.context = context;
    }

    //Guarda la cantidad de un artículo en el detalle de una Salida
    public void changeAmountDetailDeparture(int salida, int claveArticulo, int cantidad) {
        // Every row matching both salida and clave_articulo receives the same cantidad; with no
        // match the transaction commits nothing and no row is created.
        Realm realm = Realm.getDefaultInstance();
        RealmResults<DetailsDepartures> details = realm.where(DetailsDepartures.class)
                .equalTo("salida", salida).equalTo("clave_articulo", claveArticulo).findAll();
        // The query runs outside the transaction, but the setters need it open, since managed
        // Realm objects may change only inside a write transaction.
        realm.beginTransaction();
        for (DetailsDepartures detail : details) {
            detail.setCantidad(cantidad);
        }
        realm.commitTransaction();
    }

    //Estado de la Venta de la Visita (true: la venta sigue abierta)
    public boolean getStatusSalesVisit(int visit) {
        RealmResults<VisitsClients> visits = Realm.getDefaultInstance().where(VisitsClients.class).equalTo("id", visit).findAll();
        // With several rows sharing the id only the first counts; with none the answer is false.
        return visits.size() > 0 && visits.get(0).isEstado_ventas();
    }

    //Cuenta los detalles de la Visita según el tipo: 1 Pedido, 2 Venta
    public int countDetailsSaleVisit(int visit, int type) {
        Realm realm = Realm.getDefaultInstance();
        // Any type other than 1, not only 2, counts sale details.
        if (type == 1) {
            return realm.where(DetailsOrders.class).equalTo("visita", visit).findAll().size();
        }
        return realm.where(DetailsSales.class).equalTo("visita", visit).findAll().size();
    }

    //Totales del Pedido de la Visita: "subTotal", "totalIVA" o "totalImport"
    public double getTotalOrder(int visit, String what) {
        double subTotal = 0, totalIVA = 0;
        for (DetailsOrders detail : Realm.getDefaultInstance().where(DetailsOrders.class).equalTo("visita", visit).findAll()) {
            // iva acts as a fraction: cantidad 3, precio 10.0 and iva 0.16 add 30.0 to subTotal
            // and 4.8 to totalIVA, so totalImport is 34.8.
            subTotal += detail.getCantidad() * detail.getPrecio();
            totalIVA += detail.getCantidad() * detail.getPrecio() * detail.getIva();
        }
        return getTotal(what, subTotal, totalIVA);
    }

    //Totales de la Venta de la Visita: "subTotal", "totalIVA" o "totalImport"
    public double getTotalSale(int visit, String what) {
        double subTotal = 0, totalIVA = 0;
        for (DetailsSales detail : Realm.getDefaultInstance().where(DetailsSales.class).equalTo("visita", visit).findAll()) {
            subTotal += detail.getCantidad() * detail.getPrecio();
            totalIVA += detail.getCantidad() * detail.getPrecio() * detail.getIva();
        }
        return getTotal(what, subTotal, totalIVA);
    }

    /**
     * An unrecognized what, including a typo, falls through to subTotal plus totalIVA; a null one
     * throws NullPointerException.
     */
    private double getTotal(String what, double subTotal, double totalIVA) {
        switch (what) {
            case "subTotal":
                return subTotal;
            case "totalIVA":
                return totalIVA;
            default:
                return subTotal + totalIVA;
        }
    }

    //La Visita tiene Venta y aún no se ha dado por pagada
    public boolean payablePendingVisit(int visit) {
        // The && short-circuits, so the visit status is queried only when the visit has sale
        // details.
        return countDetailsSaleVisit(visit, 2) > 0 && getStatusSalesVisit(visit);
    }

    //La Venta de la Visita es a crédito, según la forma de pago guardada
    public boolean getIsCredit(int visit) {
        // Matches the exact accented text "Crédito"; an unset preference never equals it, so the
        // result is false.
        return countDetailsSaleVisit(visit, 2) > 0 && new SPClass(context).stringGetSP("sPaymentMethod").equals("Crédito");
    }

    //Guarda las piezas de devolución, cambio y apartado de un artículo en la Visita
    public void changeMovementsArticle(int route, int visit, int claveArticulo, int devolucion, int cambio, int apartado, String text) {
        // Route and observations are overwritten along with the three counters on every matching
        // row; no row is created when none matches.
        Realm realm = Realm.getDefaultInstance();
        RealmResults<VisitsMovements> movements = realm.where(VisitsMovements.class)
                .equalTo("visita", visit).equalTo("clave_articulo", claveArticulo).findAll();
        realm.beginTransaction();
        for (VisitsMovements movement : movements) {
            movement.setRuta(route);
            movement.setPiezas_devolucion(devolucion);
            movement.setPiezas_cambio(cambio);
            movement.setPiezas_apartado(apartado);
            movement.setObservaciones(text);
        }
        realm.commitTransaction();
    }

    public void goArticlesOrdersActivity() {
        goActivity(new Intent(context, ArticlesOrdersActivity.class));
    }

    public void goSalesActivity() {
        goActivity(new Intent(context, SalesActivity.class));
    }

    public void goOthersActivity() {
        goActivity(new Intent(context, OthersActivity.class));
    }

    public void goInventoryActivity() {
        goActivity(new Intent(context, InventoryActivity.class));
    }

    public void goDetailsOrderActivity(int visit) {
        // The receiving screen must read the visit under the key "nVisit".
        goActivity(new Intent(context, DetailsOrderActivity.class).putExtra("nVisit", visit));
    }

    public void goDetailsSaleActivity(int visit) {
        goActivity(new Intent(context, DetailsSaleActivity.class).putExtra("nVisit", visit));
    }

    public void goListClientsActivity(int list, boolean finished) {
        // Extras travel under "nList" and "finished", keys the receiving screen must match.
        goActivity(new Intent(context, ListClientsActivity.class).putExtra("nList", list).putExtra("finished", finished));
    }

    public void goMainActivity() {
        goActivity(new Intent(context, MainActivity.class));
    }

    private void goActivity(Intent intent) {
        //Desde el servicio (sin Activity) la pantalla se abre en una tarea nueva
        if (!(context instanceof Activity)) {
            // startActivity from a non-Activity Context throws unless FLAG_ACTIVITY_NEW_TASK is
            // set; from an Activity the screen joins the current task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
