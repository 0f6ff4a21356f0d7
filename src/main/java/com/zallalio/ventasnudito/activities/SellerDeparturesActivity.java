package com.zallalio.ventasnudito.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.ventasnudito.R;
import com.zallalio.ventasnudito.adapters.AdapterDepartures;
import com.zallalio.ventasnudito.application.BaseApp;
import com.zallalio.ventasnudito.application.ConnectionClass;
import com.zallalio.ventasnudito.application.FunctionsApp;
import com.zallalio.ventasnudito.application.SPClass;
import com.zallalio.ventasnudito.classes.MyDividerItemDecoration;
import com.zallalio.ventasnudito.models.Articles;
import com.zallalio.ventasnudito.models.Departures;
import com.zallalio.ventasnudito.models.DetailsDepartures;
import com.zallalio.ventasnudito.models.Personal;

import io.realm.Realm;
import io.realm.RealmResults;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class SellerDeparturesActivity extends AppCompatActivity {

    BaseApp baseApp = new BaseApp(this); //Inicializar Objeto
    FunctionsApp functionsApp = new FunctionsApp(this); //Inicializar Objeto Clase Funciones
    SPClass spClass = new SPClass(this); //Inicializar Objeto Shared Preference

    private Realm realm; //Inicializar Objeto Realm
    private RealmResults<Personal> listPersonal; //Inicializar Objeto Lista Local de Personal
    ArrayList<Departures> departuresList = new ArrayList<>(); //Inicializar Objeto Lista General de Salidas
    RecyclerView recyclerDepartures; //Inicializar Objeto RecyclerView
    Spinner spinnerPersonal; //Inicializar Objeto Spinner
    ImageButton imgBtnSearch; //ImageButton para refrescar lista


    int valuePersonal; //Variable para almacenar Vendedor seleccionado

    private ProgressDialog dialog; //Objeto Dialog (Loader)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sellers_departures);
        setTitle("Autorizar Rutas");    //Editar Titulo del ActionBar
        //Btn 'Back hacia la AppActivity' en el ActionBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Realm.init(this);
        realm = Realm.getDefaultInstance();  //Crear Instancia de  la BD Local
        //Asignar los IDs de los componentes del layout ('activity_sellers_departures.xml') a las variables respectivas
        spinnerPersonal = findViewById(R.id.spinnerPersonal);
        imgBtnSearch = findViewById(R.id.imgBtnSearch);


        dialog = new ProgressDialog(this);

        //Asigna Escucha a la Lista de Vendedores en el Spinner de Selector de Personal
        spinnerPersonal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                //Obtiene el id de la posición seleccionada enviada por parametro
                valuePersonal = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // No hacer nada si no se toma ninguna seleccion del Spinner
            }
        });

        //Obtiene todos los Objetos de Personal de la bd local y los asigna a la variable anteriormente creada
        listPersonal = realm.where(Personal.class).findAll();
        // Previene el uso en caso de no tener una bd local con datos de Personal
        if (listPersonal.size() == 0) {
            // finish() only schedules closing, so onCreate returns here: one notice is enough.
            finish();
            baseApp.showToast("Primero sincroniza los datos antes de usar esta sección.");
            return;
        }
        populateSpinnerPersonal(); //Carga lista de Personal en el Spinner de Selector de Vendedores

        //Listener para reconsultar las salidas del vendedor seleccionado
        imgBtnSearch.setOnClickListener(v -> {
            backgroundProcess("searchDepartures", "bar", "Buscando...");
        });
    }
    //Funcion para Popular el Spinner de Lista General de Personal en los Widget Spinner
    public void populateSpinnerPersonal() {
        try {
            List<String> listsPersonalArray = new ArrayList<>();
            listPersonal = realm.where(Personal.class).findAll();

            // With no personal the screen closes and the spinner is disabled, so valuePersonal
            // stays 0.
            if (listPersonal.size() == 0) {
                //Si no hay Objetos Personal muestra el aviso de sin resultados
                baseApp.showToast("No se encontró personal para cargar.");
                finish();
                spinnerPersonal.setEnabled(false);
            } else {
                //Si hay Objetos Personal carga sus nombres en el Spinner
                for (int i = 0; i < listPersonal.size(); i++) {
                    // Names are trimmed for display only. The position still maps to the Personal
                    // at the same index.
                    listsPersonalArray.add(listPersonal.get(i).getNombre_persona().trim());
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listsPersonalArray);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerPersonal.setAdapter(adapter);
                spinnerPersonal.setEnabled(true);
            }
        } catch (Exception ex) {
            baseApp.showAlert("Error", "No se pudo cargar el personal por este error: " + ex);
        }
    }

    //Función para Obtener Salidas de Departures de la BD MDS
    public void searchDepartures() {
        // Runs on the search thread, so it opens and closes its own instance of the local DB.
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmResults<Personal> personal = realm.where(Personal.class).findAll();
            // valuePersonal is a spinner position. It points to the right Personal only because
            // the spinner was filled from the same findAll() in the same order.
            if (personal.get(valuePersonal) != null) {
                //Inicializa Obj. de Conexión, Comando y ResultSet
                try {
                    ConnectionClass connectionClass = new ConnectionClass(getApplicationContext());
                    // Without a connection the method returns with no message, and the list on
                    // screen keeps its earlier content.
                    if (connectionClass.ConnectionMDS() == null) {
                        return;
                    }
                    PreparedStatement loComando;
                    ResultSet Datos;
                    int Res = 0;

                    //Llamar Procedimiento Almacenado
                    loComando = baseApp.execute_SP(
                            "EXECUTE Nudito.dbo.Consulta_Salidas_Vendedor "
                                    + "?");

                    try {
                        //Guarda variable con el id del vendedor en las preferencias
                        spClass.intSetSP("nSeller", personal.get(valuePersonal).getPersona());
                        //Setea los parametros en el comando
                        loComando.setInt(1, personal.get(valuePersonal).getPersona());

                        //Parametro de ejecucion sin campos de formulario
                        boolean isResultSet = loComando.execute();

                        //Limpiar lista departures
                        if (departuresList != null) {
                            departuresList.clear();
                        }
                        //Limpiar Tabla DetailsDepartures Local (BD de Realm)
                        realm.beginTransaction();
                        realm.delete(DetailsDepartures.class);
                        realm.commitTransaction();

                        // Indice del resultado actual del SP (empieza en 0)
                        int i = 0;
                        // Each pass handles one result of the procedure. The index i counts update
                        // counts as well as result sets, so 0 is the total, 1 the departure
                        // headers and 2 the detail lines only while no count comes before them.
                        // The loop ends when there is no result set and getUpdateCount() returns
                        // -1.
                        while (true) {
                            if (isResultSet) {
                                if (i == 0) {
                                    Datos = loComando.getResultSet();
                                    while (Datos.next()) {
                                        int total = Datos.getInt("total");
                                        // A total of 0 only shows a notice. The later results are
                                        // still read and shown, even when they are empty.
                                        if (total == 0) {
                                            baseApp.showToast("No hay Salidas registradas para este Vendedor.");
                                        }
                                    }
                                    Datos.close();
                                }

                                if (i == 1) {
                                    Datos = loComando.getResultSet();
                                    while (Datos.next()) {
                                        // Obtención de datos del ResultSet
                                        Departures departures = new Departures();

                                        departures.setSalida(Datos.getInt("salida"));
                                        departures.setVendedor(Datos.getString("vendedor"));
                                        departures.setRegistrado_por(Datos.getString("registrado_por"));
                                        departures.setFecha_registro(Datos.getString("fecha_registro"));
                                        departures.setEstado_actual(Datos.getString("estado_actual"));
                                        departures.setLista(Datos.getInt("lista"));
                                        departures.setNombre_lista(Datos.getString("nombre_lista"));

                                        departuresList.add(departures);
                                    }
                                    Datos.close();
                                }

                                if (i == 2) {
                                    Datos = loComando.getResultSet();
                                    while (Datos.next()) {
                                        // Each detail row is committed in its own transaction. An
                                        // exception after beginTransaction leaves that transaction
                                        // open.
                                        realm.beginTransaction();

                                        // Obtención de datos del ResultSet
                                        int salida = Datos.getInt("salida");
                                        int claveArticulo = Datos.getInt("clave_articulo");
                                        String nombreArticulo = Datos.getString("nombre_articulo");
                                        int cantidad = Datos.getInt("cantidad");


                                        // Creación de objeto DetailsDepartures
                                        DetailsDepartures detailsDepartures = new DetailsDepartures(salida, claveArticulo, nombreArticulo, cantidad);

                                        // Guardar en la base de datos Realm Local
                                        realm.copyToRealm(detailsDepartures);

                                        realm.commitTransaction();
                                    }
                                    Datos.close();
                                }
                            } else {
                                // -1 together with a false result-set flag is the JDBC signal that
                                // the procedure has no more results.
                                Res = loComando.getUpdateCount();
                                if (Res == -1) {
                                    break;
                                }else {
                                    baseApp.showLog("Result {} is just a count: {}" + i + ", " + Res);
                                }
                            }
                            i++;
                            isResultSet = loComando.getMoreResults();
                        }

                        //Guardar detalles de las salidas despues de la busqueda del SP
                        for(Departures d : departuresList){
                            // The article list is read again for each departure, and Realm sees
                            // the rows committed in the earlier passes.
                            RealmResults<Articles> articles = realm.where(Articles.class).findAll();
                            for (Articles a : articles) {
                                RealmResults<DetailsDepartures> detailsDepartures = realm.where(DetailsDepartures.class).equalTo("salida", d.getSalida()).equalTo("clave_articulo", a.getClave_articulo()).findAll();
                                if (detailsDepartures.size() == 0) {
                                    realm.beginTransaction();

                                    int salida = d.getSalida();
                                    int claveArticulo = a.getClave_articulo();
                                    String nombreArticulo = a.getNombre_articulo();
                                    int cantidad = 0;

                                    // Creación de objeto DetailsDepartures
                                    DetailsDepartures emptyDetailsDepartures = new DetailsDepartures(salida, claveArticulo, nombreArticulo, cantidad);

                                    // Guardar en la base de datos Realm Local
                                    realm.copyToRealm(emptyDetailsDepartures);

                                    realm.commitTransaction();
                                    baseApp.showLog("Detalle agregado");
                                }
                            }
                        }
                        runOnUiThread(this::showDepartures); //Llamar al método que enviará a cargar el RecyclerView en la UI

                    } catch (Exception ex) {
                        baseApp.showToast("Error al buscar las Salidas de un Vendedor");
                        baseApp.showAlert("Error", "Reporta el error: " + ex);
                    } finally {
                        loComando.close(); //Cerrar el comando y sus resultados en el servidor
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    baseApp.showToast("Ocurrió el error inesperado" + ex);
                }
            } else {
                baseApp.showToast("Ocurrió un error al buscar las Salidas de un Vendedor");
            }
        } catch (Exception e) {
            baseApp.showToast("Ocurrió un error: " + e);
        }
    }

    //Funcion para Imprimir RecyclerView con los datos de las Salidas
    public void showDepartures() {
        realm.close(); //Cerrar la instancia anterior antes de crear otra
        realm = Realm.getDefaultInstance();  //Crear Instancia de  la BD Local
        //Asignar id del RecyclerView para cargar los cardviews con el adaptador
        recyclerDepartures = findViewById(R.id.recyclerDepartures);

        //Invocar clase GridLayout Manager para asignar el numero de columnas deseadas
        GridLayoutManager mGridLayoutManagerDetails = new GridLayoutManager(this, 1);
        // One column gives a single vertical list of cards.
        recyclerDepartures.setLayoutManager(mGridLayoutManagerDetails); //Asigna el numero de columnas a la vista
        recyclerDepartures.setItemAnimator(new DefaultItemAnimator()); //Asigna animador de ventanas (cards)
        // The divider is added on the first search only; later searches keep that one.
        if (recyclerDepartures.getItemDecorationCount() == 0)
            recyclerDepartures.addItemDecoration(new MyDividerItemDecoration(this, DividerItemDecoration.VERTICAL, 0));
        //Invocar Clase Adaptador para pasar parametros at cardview desde la vista..
        // The cards get a copy, since the next search refills departuresList on its own thread.
        AdapterDepartures adapterDepartures = new AdapterDepartures(this, new ArrayList<>(departuresList));
        recyclerDepartures.setAdapter(adapterDepartures);
    }

    //Función de carga o ejecución en segundo plano
    public void backgroundProcess(final String process, String typeLoad, String title) {
        // Only "bar" is handled. Any other typeLoad shows nothing and runs nothing.
        switch (typeLoad) {
            case "bar":
                dialog.setTitle(title);
                dialog.setMessage("Espera unos momentos...");
                dialog.setCancelable(false);
                dialog.show();
                // After 1000 ms the task starts on its own thread, so the server calls leave the UI
                // thread free while the dialog is shown; screen updates go back to the UI thread.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> new Thread(() -> {
                    try {
                        //Verificar conexión al servidor
                        if (baseApp.verifyServerConnection()) {
                            if (BaseApp.isOnline(SellerDeparturesActivity.this)) {
                                //Eejcuta dependiendo del 'process' enviado
                                switch (process) {
                                    case "searchDepartures": {
                                        searchDepartures();
                                        break;
                                    }
                                    default:
                                        return;
                                }
                            } else {
                                if (process.equals("checkConnnection")) {
                                    baseApp.showToast("Conéctate a Internet o revisa la conexión al Servidor");
                                    finish();
                                } else {
                                    baseApp.showAlertDialog("error", "Error", "Prende tu señal de datos o conéctate a una red WIFI " +
                                            "para poder descargar los datos", true);
                                }
                            }

                        } else {
                            if (process.equals("checkConnnection")) {
                                baseApp.showToast("Conéctate a Internet o revisa la conexión al Servidor");
                                finish();
                            } else {
                                baseApp.showAlertDialog("error", "Error", "No hay conexión al Servidor, reconfigura" +
                                        " los datos de conexión e inténtalo de nuevo.", true);
                            }
                        }
                    } catch (Exception ex) {
                        baseApp.showAlert("Error", "Ocurrió un error, reporta el siguiente error al Dpto de Sistemas: " + ex);
                    }
                    // The dialog is dismissed after the switch and its error handling, whichever
                    // branch ran.
                    dialog.dismiss(); //Inhabilitar objeto dialog
                }).start(), 1000);
        }
    }

    //Función para habilitar botón de regreso a la AppActivity (flecha hacia la izquierda)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        // The home arrow closes this activity, and the item is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        //Obtiene el id del vendedor guardado de manera local
        int nPosition = 0; //Obtener posición actual
        // 0 means no seller has been searched yet, so the screen opens without an automatic
        // search. A saved id from an earlier visit triggers one, including on first start after
        // onCreate.
        int nSeller = spClass.intGetSP("nSeller");

        if (nSeller != 0) {
            listPersonal = realm.where(Personal.class).findAll();
            if (listPersonal.size() > 0) {
                // If the saved seller is no longer in the list, nPosition stays 0 and the first
                // person is selected and searched.
                for (int x = 0; x < listPersonal.size(); x++) {
                    if (listPersonal.get(x).getPersona() == nSeller)
                        nPosition = x;
                }
            }
            // The spinner is rebuilt before selecting, so the position refers to the current local
            // personal list.
            populateSpinnerPersonal(); //Rellena el Spinner con los datos del personal si existen
            // Selecting the item fires the spinner listener, which updates valuePersonal before
            // the delayed search reads it.
            spinnerPersonal.setSelection(nPosition); //Vuelve a seleccionar la opción guardada anteriormente
            backgroundProcess("searchDepartures", "bar", "Buscando Salidas...");
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        realm.close(); //Cerrar la instancia de la BD Local
        super.onDestroy();
    }
}
