/*
 * Android screen for a visit in progress to one client. It reads the user, client, list, visit and
 * route ids from shared preferences or the launching intent. It loads the client row and the
 * client's open visit from Realm and refreshes the elapsed visit time once a second. The visit
 * classification picked in a spinner is written back to the visit record, and long presses open
 * bottom sheets with order, sale and movement summaries. The visit can be finished, cancelled or
 * force-ended; each of these paths rewrites or deletes Realm data, clears the visit preference
 * keys and moves to another screen. A single Realm instance is shared by every method:
 * getClientInfo replaces the one opened in onCreate, and onDestroy closes it.
 */
package com.zallalio.ventasnudito.activities.old;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zallalio.ventasnudito.R;
import com.zallalio.ventasnudito.adapters.AdapterMovementsArticles;
import com.zallalio.ventasnudito.application.BaseApp;
import com.zallalio.ventasnudito.application.FunctionsApp;
import com.zallalio.ventasnudito.application.SPClass;
import com.zallalio.ventasnudito.classes.MyDividerItemDecoration;
import com.zallalio.ventasnudito.classes.ShakeDetector;
import com.zallalio.ventasnudito.models.Articles;
import com.zallalio.ventasnudito.models.DetailsOrders;
import com.zallalio.ventasnudito.models.DetailsSales;
import com.zallalio.ventasnudito.models.ListClients;
import com.zallalio.ventasnudito.models.VisitsClasifications;
import com.zallalio.ventasnudito.models.VisitsClients;
import com.zallalio.ventasnudito.models.VisitsMovements;
import com.zallalio.ventasnudito.services.ShakeService;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class ClientActivity extends AppCompatActivity {

    //Variable Class
    private Realm realm;

    //Variables
    int nUser, nClient, nList , nVisit, idRoute;

    //Variables
    TextView txtClientName, txtBussinessName, txtDirection, txtPhone, txtLastBuy, txtVisitTime;
    TextView txtCurrentBalance, txtLimitCredit, txtImportSale;
    TextView txtMessageNotDetails;
    Spinner spinnerClasifications;
    LinearLayout layoutViewOrder, layoutViewSale, layoutViewDevolutions, layoutViewChanges, layoutViewSeparated;
    Button btnEndVisit, btnCancelVisit;

    /**
     * Last classification picked in the spinner; it is rewritten on each selection and read only
     * inside that listener.
     */
    VisitsClasifications visitsClasifications;

    //Realm Objects
    RealmResults<ListClients> clients;
    /**
     * Open visits of the current client, newest start first. getClientInfo fills it and
     * updateTimeInVist reads it on every timer tick.
     */
    RealmResults<VisitsClients> visitsClient;
    RealmResults<VisitsClasifications> listClasifications;
    /**
     * Visit record being edited; the spinner listener, paySale and finishVisit each reload it by
     * nVisit before writing to it.
     */
    VisitsClients visits;

    //Variables for receive notification Shake service
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    /**
     * Accelerometer listener that opens the inventory screen on a shake; it is registered in
     * onResume and unregistered in onPause.
     */
    private ShakeDetector mShakeDetector;

    //Variables for Notification
    private NotificationManagerCompat notificationManager;
    final String NOTIFICATION_CHANNEL_ID = "com.zallalio.ventasnudito";
    final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

    //BottomSheetDialog
    BottomSheetDialog menuBottomSheetSale;

    //Classes
    BaseApp baseApp = new BaseApp(this);
    FunctionsApp functionsapp = new FunctionsApp(this);
    /**
     * Preference store holding the visit context; the finish, cancel and forced-finish paths each
     * delete the same five keys from it.
     */
    SPClass spClass = new SPClass(this);

    //Ints
    int countBacks = 0;
    /**
     * Back presses needed to open the hidden options dialog; with 15, presses 5 through 14 show a
     * countdown and the 15th opens askDeleteData.
     */
    int backToDeleteData = 15;
    /**
     * Presses still missing, recomputed on each back press; after the 6th press it is 15 - 6 = 9.
     */
    int missingBacks;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client);
        getSupportActionBar().hide();

        // The default Realm instance opened here serves only until getClientInfo closes it and
        // takes a new one.
        Realm.init(this);
        realm = Realm.getDefaultInstance();

        notificationManager = NotificationManagerCompat.from(this);

        // The user id filters both the client query and the visit query in getClientInfo.
        nUser = spClass.intGetSP("user");

        // Any extras bundle wins, even one without an nClient key, because getInt then yields 0;
        // without extras, the saved nClient lets the screen reopen on the same client.
        if(null != getIntent().getExtras()){
            nClient = getIntent().getExtras().getInt("nClient");
        } else if(spClass.intGetSP("nClient") != 0) {
            nClient = spClass.intGetSP("nClient");
        } else nClient = 0;

        // An unset nList or nVisit stays 0; finishVisitForzed treats nVisit 0 as no visit to
        // delete.
        if(spClass.intGetSP("nList") != 0){
            nList = spClass.intGetSP("nList");
        } else nList = 0;

        if(spClass.intGetSP("nVisit") != 0){
            nVisit = spClass.intGetSP("nVisit");
        } else nVisit = 0;

        // The route id is used only when cancelVisit resets article movements.
        idRoute = spClass.intGetSP("idRoute");

        txtClientName = this.findViewById(R.id.txtClientName);
        txtBussinessName = this.findViewById(R.id.txtBussinessName);
        txtDirection = this.findViewById(R.id.txtDirection);
        txtPhone = this.findViewById(R.id.txtPhone);
        txtCurrentBalance = this.findViewById(R.id.txtCurrentBalance);
        txtLimitCredit = this.findViewById(R.id.txtLimitCredit);
        txtLastBuy = this.findViewById(R.id.txtLastBuy);
        txtImportSale = this.findViewById(R.id.txtImportSale);
        txtVisitTime = this.findViewById(R.id.txtVisitTime);
        txtMessageNotDetails = this.findViewById(R.id.txtMessageNotDetails);

        spinnerClasifications = this.findViewById(R.id.spinnerClasification);
        layoutViewOrder = this.findViewById(R.id.layoutViewOrder);
        layoutViewSale = this.findViewById(R.id.layoutViewSale);
        layoutViewDevolutions = this.findViewById(R.id.layoutViewDevolutions);
        layoutViewChanges = this.findViewById(R.id.layoutViewChanges);
        layoutViewSeparated = this.findViewById(R.id.layoutViewSeparated);
        btnEndVisit = this.findViewById(R.id.btnEndVisit);
        btnCancelVisit = this.findViewById(R.id.btnCancelVisit);

        // Short taps open the working screens; the devolutions, changes and separated tiles all
        // open the same screen.
        layoutViewOrder.setOnClickListener(v -> functionsapp.goArticlesOrdersActivity());

        // Sale entry depends on getStatusSalesVisit for the current visit; when it is false, a
        // toast says the account was marked paid.
        layoutViewSale.setOnClickListener(v -> {
            if(functionsapp.getStatusSalesVisit(nVisit)) {
                functionsapp.goSalesActivity();
            } else {
                baseApp.showToast("No puedes hacer movimientos de Venta, la cuenta ha sido dada por pagada.");
            }
        });

        layoutViewDevolutions.setOnClickListener(v -> functionsapp.goOthersActivity());

        layoutViewChanges.setOnClickListener(v -> functionsapp.goOthersActivity());

        layoutViewSeparated.setOnClickListener(v -> functionsapp.goOthersActivity());

        // Long presses open summary sheets with a short haptic pulse: a 50 ms one-shot effect on
        // API 26 and later, and the duration-only vibrate call below that.
        layoutViewOrder.setOnLongClickListener(v -> {
            showMenuBottomOrder();
            Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vib.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vib.vibrate(50);
            }
            return false;
        });

        layoutViewSale.setOnLongClickListener(v -> {
            showMenuBottomSale();
            Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vib.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vib.vibrate(50);
            }
            return false;
        });

        // The three movement tiles share one sheet; the string passed selects which piece-count
        // field filters the visit's movements.
        layoutViewDevolutions.setOnLongClickListener(v -> {
            showMenuBottomDetailsArticles("devolutions");
            Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vib.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vib.vibrate(50);
            }
            return false;
        });

        layoutViewChanges.setOnLongClickListener(v -> {
            showMenuBottomDetailsArticles("changes");
            Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vib.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vib.vibrate(50);
            }
            return false;
        });

        layoutViewSeparated.setOnLongClickListener(v -> {
            showMenuBottomDetailsArticles("separated");
            Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vib.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vib.vibrate(50);
            }
            return false;
        });

        // Both visit buttons first ask for confirmation in a bottom sheet; finishVisit or
        // cancelVisit run only on "yes".
        btnEndVisit.setOnClickListener(v -> showMenuBottomFinishVisit());

        btnCancelVisit.setOnClickListener(v -> showMenuBottomCancelVisit());

        // The header is filled before the timer is posted, so visitsClient is already set at the
        // first tick; this call may also finish the activity or end the visit.
        getClientInfo();

        // The runnable re-posts itself after each run, so the elapsed visit time refreshes once a
        // second on the main thread until the screen is destroyed.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) return;
                updateTimeInVist();
                handler.postDelayed(this, 1000);
            }
        }, 1000);

        // The spinner gets its entries and its saved selection before the selection listener below
        // is attached.
        populateVisitsClasifications();

        spinnerClasifications.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int clasificationPositionReal, clasificationValue;
                // Both lists are queried again on each selection. The spinner position indexes the
                // unsorted classification results, which is the same query order
                // populateVisitsClasifications used to build the entries.
                final RealmResults<VisitsClients> realmVisitsClients = realm.where(VisitsClients.class)
                        .equalTo("id", nVisit).findAll();
                final RealmResults<VisitsClasifications> realmVisitsClasifications = realm.where(VisitsClasifications.class).findAll();

                visitsClasifications = realmVisitsClasifications.get(position);
                clasificationPositionReal = visitsClasifications.getPosition();
                clasificationValue = visitsClasifications.getClasificacion();

                // Only the first visit with this id is updated; with none there is nothing to save.
                if (realmVisitsClients.size() == 0) return;
                visits = realmVisitsClients.get(0);

                // Both the classification value and its position field are written;
                // populateVisitsClasifications later uses the position as the spinner index to
                // restore.
                realm.beginTransaction();
                visits.setClasificacion_visita(clasificationValue);
                visits.setPosition_clasificacion_visita(clasificationPositionReal);
                realm.insertOrUpdate(visits);
                realm.commitTransaction();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //ShakeService

        Intent intent = new Intent(this, ShakeService.class);
        // ShakeService is started each time this screen is created, separately from the local
        // ShakeDetector set up below.
        startService(intent);

        // ShakeDetector initialization
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mShakeDetector = new ShakeDetector();
        // A shake plays a 250 ms pulse, five times the long-press pulse, and then opens the
        // inventory screen.
        mShakeDetector.setOnShakeListener(count -> {
            Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vib.vibrate(VibrationEffect.createOneShot(250, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vib.vibrate(250);
            }
            functionsapp.goInventoryActivity();
        });

        baseApp.darkenStatusBar(this, Color.WHITE);
    }



    /**
     * Loads the client row and the client's open visit, then fills the header views. When the
     * client is missing, a toast is shown and the screen finishes. Any exception, including a null
     * text field in the client row, is reported in an alert and does not end the screen.
     */
    public void getClientInfo(){
        try {
            // The instance opened in onCreate is closed before taking another; onDestroy closes this one.
            realm.close();
            realm = Realm.getDefaultInstance();
            // Clients are matched by client number and user; with several matches, the first in
            // descending name order is shown.
            clients = realm.where(ListClients.class).equalTo("cliente", nClient).sort("nombre_cliente", Sort.DESCENDING).equalTo("user_id", nUser).findAll();
            // Only visits not yet marked visited count as open. The newest start date comes first,
            // and that visit is the one timed.
            visitsClient = realm.where(VisitsClients.class).equalTo("cliente", nClient).sort("fecha_visita_inicio", Sort.DESCENDING)
                    .equalTo("visitada", false).equalTo("user_id", nUser).notEqualTo("visitada", true).findAll();

            int countClients = clients.size();

            if(countClients == 0){
                baseApp.showToast("No existe información de este cliente, por favor, vuelve a cargar los Datos");
                finish();
            } else {

                txtClientName.setText(clients.get(0).getNombre_cliente().trim());
                txtBussinessName.setText(clients.get(0).getNombre_comercial().trim());
                txtDirection.setText("Dirección: " + clients.get(0).getDomicilio().trim() + " " + clients.get(0).getColonia().trim() + ", " + clients.get(0).getCiudad().trim());

                // An empty phone after trimming is shown as "no registrado".
                if(clients.get(0).getTelefono().trim().equals("")) {
                    txtPhone.setText("Teléfono: no registrado");
                } else {
                    txtPhone.setText("Teléfono: " + clients.get(0).getTelefono().trim());
                }

                txtCurrentBalance.setText("Saldo Actual: $ " + baseApp.formattedNumber(clients.get(0).getSaldo_actual()));
                txtLimitCredit.setText("Límite de Crédito: $ " + baseApp.formattedNumber(clients.get(0).getLimite_credito()));

                // A null last-purchase date shows "nunca". Otherwise the converted date is shown
                // without time, followed in parentheses by dateFormat of the same date.
                if(clients.get(0).getFecha_ultima_compra() != null){
                    txtLastBuy.setText("Última compra: " + baseApp.convertDateStringWOTime(
                            baseApp.convertDate(clients.get(0).getFecha_ultima_compra().trim()))
                            + " (" + baseApp.dateFormat(baseApp.convertDate(clients.get(0).getFecha_ultima_compra().trim())) + ")");
                } else {
                    txtLastBuy.setText("Última compra: nunca");
                }

                // The sale amount shown comes from the visit's sale totals, not from the client
                // row.
                txtImportSale.setText("Importe Venta: $ " + baseApp.formattedNumber(functionsapp.getTotalSale(nVisit, "totalImport")));

                // An open visit with an empty start date cannot be timed, so it is finished at
                // once and the user is told it ended unexpectedly.
                if(visitsClient.size() > 0){
                    if(!visitsClient.get(0).getFecha_visita_inicio().equals("")){
                        txtVisitTime.setText("Tiempo transcurrido: " + baseApp.dateFormat(baseApp.convertDate(visitsClient.get(0).getFecha_visita_inicio().trim())));
                    } else {
                        finishVisit();
                        baseApp.showToast("La visita se terminó por un error inesperado");
                    }
                }
            }
        } catch (Exception ex){
            baseApp.showAlert("Error","Ocurrió un error al mostrar la información del Cliente, reporta el siguiente error al dpto de Sistemas: " + ex);
        }
    }

    /**
     * Shows the visit's order subtotal, tax and total in a sheet, with a button to the order
     * detail screen; any failure shows a generic toast.
     */
    public void showMenuBottomOrder(){
        try {
            BottomSheetDialog menuBottomSheet = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
            menuBottomSheet.setContentView(R.layout.bottom_sheet_order);
            menuBottomSheet.setCancelable(true);
            menuBottomSheet.show();

            Button btnViewOrder = menuBottomSheet.findViewById(R.id.btnViewOrder);
            TextView txtSubTotalValue = menuBottomSheet.findViewById(R.id.txtSubTotalValue);
            TextView txtIVAValue = menuBottomSheet.findViewById(R.id.txtIVAValue);
            TextView txtTotalValue = menuBottomSheet.findViewById(R.id.txtTotalValue);

            // Totals are only computed when the visit has order details; otherwise zeros
            // are shown.
            if(functionsapp.countDetailsSaleVisit(nVisit, 1) > 0){
                txtSubTotalValue.setText("$ " + baseApp.formattedNumber(functionsapp.getTotalOrder(nVisit, "subTotal")));
                txtIVAValue.setText("$ " + baseApp.formattedNumber(functionsapp.getTotalOrder(nVisit, "totalIVA")));
                txtTotalValue.setText("$ " + baseApp.formattedNumber(functionsapp.getTotalOrder(nVisit, "totalImport")));
            } else {
                txtSubTotalValue.setText("$ 0.00");
                txtIVAValue.setText("$ 0.00");
                txtTotalValue.setText("$ 0.00");
            }

            // The detail screen is opened for the current visit id.
            btnViewOrder.setOnClickListener(v -> functionsapp.goDetailsOrderActivity(nVisit));

        } catch (Exception e) {
            baseApp.showToast("Ocurrió un error");
        }
    }

    /**
     * The sheet is kept in a field so paySale can dismiss it after marking the sale paid.
     */
    public void showMenuBottomSale(){
        try {
            menuBottomSheetSale = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
            menuBottomSheetSale.setContentView(R.layout.bottom_sheet_sale);
            menuBottomSheetSale.setCancelable(true);
            menuBottomSheetSale.show();

            Button btnViewSale = menuBottomSheetSale.findViewById(R.id.btnViewSale);
            Button btnPaySale = menuBottomSheetSale.findViewById(R.id.btnPaySale);
            TextView txtSubTotalValue = menuBottomSheetSale.findViewById(R.id.txtSubTotalValue);
            TextView txtIVAValue = menuBottomSheetSale.findViewById(R.id.txtIVAValue);
            TextView txtTotalValue = menuBottomSheetSale.findViewById(R.id.txtTotalValue);
            TextView txtViewInfoPayed = menuBottomSheetSale.findViewById(R.id.txtViewInfoPayed);

            // countDetailsSaleVisit is called with 2 here and with 1 in the order sheet. The
            // pay-button visibility set in these branches is replaced by the status check below,
            // so only the totals depend on this count.
            if(functionsapp.countDetailsSaleVisit(nVisit, 2) > 0){
                txtSubTotalValue.setText("$ " + baseApp.formattedNumber(functionsapp.getTotalSale(nVisit, "subTotal")));
                txtIVAValue.setText("$ " + baseApp.formattedNumber(functionsapp.getTotalSale(nVisit, "totalIVA")));
                txtTotalValue.setText("$ " + baseApp.formattedNumber(functionsapp.getTotalSale(nVisit, "totalImport")));

                btnPaySale.setVisibility(View.VISIBLE);
            } else {
                txtSubTotalValue.setText("$ 0.00");
                txtIVAValue.setText("$ 0.00");
                txtTotalValue.setText("$ 0.00");

                btnPaySale.setVisibility(View.GONE);
            }

            // When getStatusSalesVisit is true the pay button shows; otherwise it is hidden and
            // the paid notice is shown instead.
            if(functionsapp.getStatusSalesVisit(nVisit)){
                btnPaySale.setVisibility(View.VISIBLE);
                txtViewInfoPayed.setVisibility(View.GONE);
            } else {
                btnPaySale.setVisibility(View.GONE);
                txtViewInfoPayed.setVisibility(View.VISIBLE);
            }

            btnPaySale.setOnClickListener(v -> askPaySale());

            btnViewSale.setOnClickListener(v -> functionsapp.goDetailsSaleActivity(nVisit));

        } catch (Exception e){
            baseApp.showToast("Ocurrió un error");
        }
    }

    /**
     * Confirmation sheet for ending the visit; "yes" runs finishVisit and then closes the sheet.
     */
    public void showMenuBottomFinishVisit(){
        BottomSheetDialog menuBottomSheet = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        menuBottomSheet.setContentView(R.layout.bottom_sheet_confirm);
        menuBottomSheet.setCancelable(true);
        menuBottomSheet.show();

        TextView txtViewTitle = menuBottomSheet.findViewById(R.id.txtViewInfo);
        TextView btnYes = menuBottomSheet.findViewById(R.id.btnYes);
        TextView btnNo = menuBottomSheet.findViewById(R.id.btnNo);

        txtViewTitle.setText("¿Deseas terminar la visita?");

        btnYes.setOnClickListener(v -> {
            finishVisit();
            menuBottomSheet.dismiss();
        });

        btnNo.setOnClickListener(v -> menuBottomSheet.dismiss());
    }

    /**
     * Same confirmation layout as the finish sheet, with a warning that cancelling erases the
     * captured details.
     */
    public void showMenuBottomCancelVisit(){
        BottomSheetDialog menuBottomSheet = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        menuBottomSheet.setContentView(R.layout.bottom_sheet_confirm);
        menuBottomSheet.setCancelable(true);
        menuBottomSheet.show();

        TextView txtViewTitle = menuBottomSheet.findViewById(R.id.txtViewInfo);
        TextView btnYes = menuBottomSheet.findViewById(R.id.btnYes);
        TextView btnNo = menuBottomSheet.findViewById(R.id.btnNo);

        txtViewTitle.setText("¿Deseas cancelar la visita? Al cancelarla se borrarán todos los detalles y la información capturada.");

        btnYes.setOnClickListener(v -> {
            cancelVisit();
            menuBottomSheet.dismiss();
        });

        btnNo.setOnClickListener(v -> menuBottomSheet.dismiss());
    }

    /**
     * Lists the visit's movements of one kind. The type comes from the long-press handlers as
     * "devolutions", "changes" or "separated", and each picks the field whose piece count must be
     * non-zero, plus the title texts.
     */
    public void showMenuBottomDetailsArticles(String type){
        String textTitle="", textTitleWithoutData=null;
        RealmResults<VisitsMovements> listMovements = null;

        BottomSheetDialog menuBottomSheet = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        menuBottomSheet.setContentView(R.layout.bottom_sheet_movements_articles);
        menuBottomSheet.setCancelable(true);
        menuBottomSheet.show();

        TextView txtViewTitle = menuBottomSheet.findViewById(R.id.txtViewTitle);
        TextView txtViewTitleWithoutData = menuBottomSheet.findViewById(R.id.txtViewTitleWithoutData);
        RecyclerView recyclerMovementsArticles = menuBottomSheet.findViewById(R.id.recyclerMovementsArticles);

        // A one-column grid lays the movements out as a vertical list.
        final GridLayoutManager mGridLayoutManagerDetails = new GridLayoutManager(this, 1);
        recyclerMovementsArticles.setLayoutManager(mGridLayoutManagerDetails);
        recyclerMovementsArticles.setItemAnimator(new DefaultItemAnimator());
        recyclerMovementsArticles.addItemDecoration(new MyDividerItemDecoration(this, DividerItemDecoration.VERTICAL, 0));

        switch (type) {
            case "devolutions":
                textTitle = "Devoluciones";
                textTitleWithoutData = "No hay devoluciones";
                listMovements = realm.where(VisitsMovements.class).equalTo("visita", nVisit).notEqualTo("piezas_devolucion", 0).findAll();
                break;
            case "changes":
                textTitle = "Cambios";
                textTitleWithoutData = "No hay cambios";
                listMovements = realm.where(VisitsMovements.class).equalTo("visita", nVisit).notEqualTo("piezas_cambio", 0).findAll();
                break;
            case "separated":
                textTitle = "Apartados";
                textTitleWithoutData = "No hay apartados";
                listMovements = realm.where(VisitsMovements.class).equalTo("visita", nVisit).notEqualTo("piezas_apartado", 0).findAll();
                break;
        }

        txtViewTitle.setText(textTitle);

        // With no matching movements, the no-data text replaces the recycler; otherwise the
        // adapter gets the same type string.
        if(listMovements.size() > 0){
            AdapterMovementsArticles adapterMovementsArticles = new AdapterMovementsArticles(this, listMovements, type);
            recyclerMovementsArticles.setItemAnimator(new DefaultItemAnimator());
            recyclerMovementsArticles.setAdapter(adapterMovementsArticles);
            txtViewTitleWithoutData.setVisibility(View.GONE);
            recyclerMovementsArticles.setVisibility(View.VISIBLE);
        } else {
            txtViewTitleWithoutData.setText(textTitleWithoutData);
            txtViewTitleWithoutData.setVisibility(View.VISIBLE);
            recyclerMovementsArticles.setVisibility(View.GONE);
        }
    }

    /**
     * The confirmation quotes the current sale total; only "Sí" calls paySale, and "No" just
     * closes the dialog.
     */
    public void askPaySale(){
        try {
            new AlertDialog.Builder(this)
                    .setMessage("¿Deseas dar por pagada la venta? Una vez dada por pagada, no podrás hacer más movimientos de Venta. Es un total de $" + baseApp.formattedNumber(functionsapp.getTotalSale(nVisit , "totalImport")))
                    .setCancelable(true)
                    .setPositiveButton("Sí", (dialog, id) -> paySale())
                    .setNegativeButton("No", null)
                    .show();
        } catch (Exception ex) {
            baseApp.showToast("Ocurrió un error: " + ex);
        }
    }

    /**
     * Sets estado_ventas to false on the visit in one transaction. When no visit has this id,
     * get(0) throws before the transaction begins, so the error toast appears and nothing is
     * written.
     */
    public void paySale(){
        try {
            visits = realm.where(VisitsClients.class).equalTo("id", nVisit).findAll().get(0);

            realm.beginTransaction();
            visits.setEstado_ventas(false);
            realm.insertOrUpdate(visits);
            realm.commitTransaction();

            baseApp.showToast("Venta dada por pagada");

            // paySale is reached only from the sale sheet's button, so the stored sheet is the one
            // on screen.
            menuBottomSheetSale.dismiss();
        } catch (Exception ex){
            baseApp.showToast("Ocurrió el error: " + ex);
        }
    }


    /**
     * Runs once a second from the handler in onCreate and redraws the elapsed time from the newest
     * open visit's start; an error shows as a toast on that tick.
     */
    public void updateTimeInVist(){
        try {
            if(visitsClient.size() > 0){
                txtVisitTime.setText("Tiempo transcurrido: " + baseApp.dateFormat(baseApp.convertDate(visitsClient.get(0).getFecha_visita_inicio().trim())));
            }

        } catch (Exception ex){
            baseApp.showToast("Ocurrió un error al mostrar el tiempo transcurrido en la Visita, reporta el siguiente error al Dpto de Sistemas: " + ex);
        }

    }

    /**
     * Fills the spinner with classification names and restores the visit's saved choice; any
     * failure is reported in an alert.
     */
    public void populateVisitsClasifications(){
        try {
            List<String> listClasificationsArray = new ArrayList<>();

            listClasifications = realm.where(VisitsClasifications.class).findAll();

            // With no classifications, the spinner gets no adapter and is disabled.
            if(listClasifications.size() == 0){
                baseApp.showToast("No se encontraron Clasificaciones de Visitas para cargar.");
                spinnerClasifications.setEnabled(false);
            } else {
                // Entry i holds the trimmed name of result i, which keeps spinner positions
                // aligned with query order.
                for (int i=0; i<listClasifications.size(); i++) {
                    listClasificationsArray.add(listClasifications.get(i).getNombre_clasificacion().trim());
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                        android.R.layout.simple_spinner_item, listClasificationsArray);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerClasifications.setAdapter(adapter);
                spinnerClasifications.setEnabled(true);

                final RealmResults<VisitsClients> realmVisitsClients = realm.where(VisitsClients.class)
                        .equalTo("id", nVisit).findAll();

                // The saved position_clasificacion_visita is used directly as the spinner index;
                // finishVisit likewise matches the selected index against each classification's
                // position field.
                if(realmVisitsClients.size() > 0)
                    spinnerClasifications.setSelection(realmVisitsClients.get(0).getPosition_clasificacion_visita());
            }
        } catch (Exception ex){
            baseApp.showAlert("Error", "No se pudieron cargar las Clasificaciones de Visitas por este error: " + ex);
        }
    }

    /**
     * Ends the visit unless a sale payment is pending, in which case the sale sheet opens and
     * nothing is written. The classification saved is the one whose position field equals the
     * spinner's selected index; for example, index 2 picks the classification with position 2.
     * With no classifications, or when that lookup throws, 1 is used.
     */
    public void finishVisit(){
        try{
            int clasification;

            final RealmResults<VisitsClients> realmVisitsClients = realm.where(VisitsClients.class)
                    .equalTo("id", nVisit).findAll();

            if(realm.where(VisitsClasifications.class).findAll().size() > 0){
                try{
                    final RealmResults<VisitsClasifications> realmVisitsClasifications = realm.where(VisitsClasifications.class)
                            .equalTo("position", spinnerClasifications.getSelectedItemPosition()).findAll();
                    clasification = realmVisitsClasifications.get(0).getClasificacion();
                } catch (Exception ex){
                    clasification = 1;
                    baseApp.showLog("Ocurrió el error: " + ex);
                }
            } else clasification = 1;

            // A pending payment leaves the visit open and sends the user to the sale sheet to
            // settle it.
            if(functionsapp.payablePendingVisit(nVisit)){
                baseApp.showToast("No puedes terminar la Visita hasta saldar la cuenta de la Venta");
                showMenuBottomSale();
            } else {
                // When no visit has this id, get(0) throws before the transaction begins, so
                // nothing is saved and the alert below is shown.
                visits = realmVisitsClients.get(0);

                realm.beginTransaction();
                // The credit flag comes from getIsCredit for this visit, and the end time is the
                // current formatted date.
                visits.setEs_credito(functionsapp.getIsCredit(nVisit));
                visits.setVisitada(true);
                visits.setFecha_visita_fin(baseApp.getCurrentDateFormated());
                visits.setClasificacion_visita(clasification);
                realm.insertOrUpdate(visits);
                realm.commitTransaction();

                // Once these keys are cleared, onCreate no longer falls back to this client or
                // visit.
                spClass.deleteSP("inVisit");
                spClass.deleteSP("nClient");
                spClass.deleteSP("nList");
                spClass.deleteSP("nVisit");
                spClass.deleteSP("sPaymentMethod");

                // The client list is opened with true here, while cancelVisit passes false.
                functionsapp.goListClientsActivity(nList, true);
                baseApp.showToast("Visita dada por terminada");

                // Notification id 1 is cancelled through the platform manager, on API 23 and later
                // only.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        notificationManager.cancel(1);
                    }
                }
            }
        } catch(Exception ex){
            baseApp.showAlert("Error","Ocurrió un error al intentar finalizar la visita, reporta el siguiente error al Dpto de Sistemas: " + ex);
        }
    }

    /**
     * Discards the visit. Every article first gets its movement counts for this route and visit
     * reset to zero through changeMovementsArticle. Then the visit, its order details, sale
     * details and movements are deleted in one transaction, the visit keys are cleared, and the
     * client list opens.
     */
    public void cancelVisit(){
        try{
            final RealmResults<VisitsClients> realmVisitsClients = realm.where(VisitsClients.class)
                    .equalTo("id", nVisit).findAll();

            final RealmResults<DetailsOrders> newDetailsOrders = realm.where(DetailsOrders.class)
                    .equalTo("visita", nVisit).findAll();

            final RealmResults<DetailsSales> newDetailsSales = realm.where(DetailsSales.class)
                    .equalTo("visita", nVisit).findAll();

            final RealmResults<VisitsMovements> newVisitMovements = realm.where(VisitsMovements.class)
                    .equalTo("visita", nVisit).findAll();

            final RealmResults<Articles> listArticles = realm.where(Articles.class).findAll();

            // The resets run before and outside the delete transaction, so a reset that throws
            // skips all the deletions and shows the alert.
            for (Articles articles : listArticles) {
                functionsapp.changeMovementsArticle(idRoute, nVisit, articles.getClave_articulo(), 0, 0, 0, "");
            }

            realm.beginTransaction();
            realmVisitsClients.deleteAllFromRealm();
            newDetailsOrders.deleteAllFromRealm();
            newDetailsSales.deleteAllFromRealm();
            newVisitMovements.deleteAllFromRealm();
            realm.commitTransaction();

            spClass.deleteSP("inVisit");
            spClass.deleteSP("nClient");
            spClass.deleteSP("nList");
            spClass.deleteSP("nVisit");
            spClass.deleteSP("sPaymentMethod");

            functionsapp.goListClientsActivity(nList, false);
            baseApp.showToast("Visita cancelada");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(1);
                }
            }
        } catch(Exception ex){
            baseApp.showAlert("Error","Ocurrió un error al intentar finalizar la visita, reporta el siguiente error al Dpto de Sistemas: " + ex);
        }
    }

    /**
     * Recovery path from the hidden menu: it deletes only the visit row, leaving details and
     * movements, then clears the visit keys and opens the main screen. With nVisit 0 the delete is
     * skipped.
     */
    public void finishVisitForzed() {
        try {
            if (nVisit != 0) {
                realm.beginTransaction();
                RealmResults<VisitsClients> results = realm.where(VisitsClients.class).equalTo("id", nVisit).findAll();
                results.deleteAllFromRealm();
                realm.commitTransaction();
            }
            spClass.deleteSP("inVisit");
            spClass.deleteSP("nClient");
            spClass.deleteSP("nList");
            spClass.deleteSP("nVisit");
            spClass.deleteSP("sPaymentMethod");

            functionsapp.goMainActivity();

            baseApp.showToast("Visita finalizada de manera exitosa.");
        } catch (Exception e) {
            // Any failure, in the delete or in the navigation, shows one toast.
            baseApp.showToast("No se pudo terminar la Visita de manera forzada");
        }
    }

    /**
     * Offers either the forced finish, or baseApp.deleteData followed by the main screen. The
     * counter is reset as soon as the dialog is shown, so the next countdown starts from zero.
     */
    public void askDeleteData(){
        new AlertDialog.Builder(this)
                .setMessage("Elige una opción o haz para back para cancelar")
                .setCancelable(true)
                .setPositiveButton("Terminar visita de manera forzada", (dialog, id) -> {
                    finishVisitForzed();
                })
                .setNegativeButton("Borrar todo", (dialog, id) -> {
                    baseApp.deleteData();
                    functionsapp.goMainActivity();
                })
                .show();
        countBacks = 0;
    }

    /**
     * Back is refused while returnInSession reports a visit in progress; otherwise the screen
     * finishes. Every press, refused or not, advances the hidden-menu counter: the 5th press shows
     * 10 remaining, and the 15th opens askDeleteData.
     */
    @Override
    public void onBackPressed() {
        if (baseApp.returnInSession()){
            baseApp.showToast("Te encuentras en una Visita, no puedes regresar hasta darla por terminada");
        } else {
            finish();
        }

        countBacks += 1;

        missingBacks = backToDeleteData - countBacks;

        if(countBacks > 4 && countBacks < backToDeleteData){
            baseApp.showToast("Faltan " + missingBacks + " backs para mostrar las configuraciones ocultas");
        } else if(countBacks >= backToDeleteData){
            askDeleteData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shake detection runs at UI sensor rate only while the screen is in front; onPause
        // removes the same listener.
        mSensorManager.registerListener(mShakeDetector, mAccelerometer,    SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onPause() {
        mSensorManager.unregisterListener(mShakeDetector);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Closes the Realm instance this screen holds; the timer runnable stops by itself once
        // isDestroyed is true.
        realm.close();
        super.onDestroy();
    }
}
