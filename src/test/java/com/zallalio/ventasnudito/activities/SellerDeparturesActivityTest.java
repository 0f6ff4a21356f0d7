/*
 * Tests the seller departures screen against a local MdsServer SQL database. Each test starts with
 * three synced sellers and two articles in Realm, preferences that point at the local server, and
 * a server with one departure of one line for each of the first two sellers. search() opens the
 * screen, picks a seller and presses search, and awaitSearch() then waits out the loader while the
 * query runs off the main thread. Results are checked in the card list, in the stored
 * DetailsDepartures rows and in the remembered seller preference.
 */
package com.zallalio.ventasnudito.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.ventasnudito.R;
import com.zallalio.ventasnudito.TestData;
import com.zallalio.ventasnudito.adapters.AdapterDetailsDepartures;
import com.zallalio.ventasnudito.application.ConnectionClass;
import com.zallalio.ventasnudito.application.SPClass;
import com.zallalio.ventasnudito.models.Articles;
import com.zallalio.ventasnudito.models.DetailsDepartures;
import com.zallalio.ventasnudito.models.Personal;

import org.h2.api.Trigger;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;
import mds.MdsServer;

import java.sql.Connection;
import java.sql.Statement;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SellerDeparturesActivityTest {

    /**
     * Used to open server connections and to reach preferences and system services.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Wipes Realm first so rows from an earlier test don't change the counts below.
        TestData.clear();
        // Names carry extra spaces so the spinner's trimming can be checked.
        TestData.save(new Personal(), "persona", 1, "nombre_persona", "  Ana  ");
        TestData.save(new Personal(), "persona", 2, "nombre_persona", " Beto ");
        TestData.save(new Personal(), "persona", 3, "nombre_persona", "Carla");
        // Two articles, so a departure's lines can be widened to every article, with 0 for the
        // article it lacks.
        TestData.save(new Articles(), "clave_articulo", 10, "nombre_articulo", "Pan");
        TestData.save(new Articles(), "clave_articulo", 11, "nombre_articulo", "Leche");
        // Must come before any connection, since the unreachable-server test shows the connection
        // is built from these preferences.
        pointServerAt("localhost");
        // The database server has to run before the seeding connection below.
        MdsServer.start();
        try (Connection connection = new ConnectionClass(context).ConnectionMDS(); Statement statement = connection.createStatement()) {
            // Departure 100 belongs to seller 1 (Ana) and 200 to seller 2 (Beto); seller 3 (Carla)
            // has none.
            statement.execute("INSERT INTO Salidas VALUES (100, 1, 'Ana', 'Admin', '2026-12-15', 'Registrada', 4, 'Mayoreo')");
            statement.execute("INSERT INTO Salidas VALUES (200, 2, 'Beto', 'Admin', '2026-12-15', 'Registrada', 4, 'Mayoreo')");
            // Each line holds departure, article key, name and amount: 5 of Pan on 100 and 3 of
            // Leche on 200.
            statement.execute("INSERT INTO DetallesSalidas VALUES (100, 10, 'Pan', 5)");
            statement.execute("INSERT INTO DetallesSalidas VALUES (200, 11, 'Leche', 3)");
        }
    }

    private void pointServerAt(String server) {
        // commit() writes at once, so the screen sees the new server before it connects.
        TestData.preferences().edit().putString("serverMDS", server).putString("databaseMDS", "Nudito").commit();
    }

    private SellerDeparturesActivity search(int position) throws InterruptedException {
        // setup() runs the full start of the lifecycle, which fills the spinner from Realm.
        SellerDeparturesActivity activity = Robolectric.buildActivity(SellerDeparturesActivity.class).setup().get();
        // Positions follow the Realm order of the sellers: 0 Ana, 1 Beto, 2 Carla.
        activity.spinnerPersonal.setSelection(position);
        activity.imgBtnSearch.performClick();
        awaitSearch();
        return activity;
    }

    /** The loader's second passes, then the search runs on its own thread until it hands the screen back. */
    private static void awaitSearch() throws InterruptedException {
        // Moves the main looper's clock forward one second so the delayed search can start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Takes the first ProgressDialog shown; get() throws if the screen never showed one.
        Dialog loader = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
        // Polls up to 500 × 10 ms, about 5 s, idling the main looper each time so the result the
        // search posts back can run and dismiss the loader.
        for (int i = 0; i < 500 && loader.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Notes the thread that asks the server for the departures. */
    public static class QueryThread implements Trigger {
        /**
         * volatile, so a write from the querying thread is seen by the test thread.
         */
        static volatile Thread thread;

        @Override
        public void fire(Connection connection, Object[] oldRow, Object[] newRow) {
            // Records the thread that ran the SELECT on Salidas, to compare with the main looper's
            // thread.
            thread = Thread.currentThread();
        }
    }

    /**
     * Reads the label of a laid-out card by child index; with only a few cards this equals the
     * adapter position.
     */
    private static String card(SellerDeparturesActivity activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.recyclerDepartures);
        return ((TextView) recycler.getChildAt(position).findViewById(R.id.txtDeparture)).getText().toString();
    }

    private static int amount(int salida, int claveArticulo) {
        // Throws if no line exists for that departure and article; only the first match is read.
        return Realm.getDefaultInstance().where(DetailsDepartures.class).equalTo("salida", salida)
                .equalTo("clave_articulo", claveArticulo).findAll().get(0).getCantidad();
    }

    private static String alertMessage() {
        // The newest dialog shown; android.R.id.message is where an AlertDialog puts its text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void openListsTheSyncedSellersTrimmed() {
        SellerDeparturesActivity activity = Robolectric.buildActivity(SellerDeparturesActivity.class).setup().get();

        // All 3 stored sellers are listed, with the spaces around their names removed.
        assertEquals(3, activity.spinnerPersonal.getCount());
        assertEquals("Ana", activity.spinnerPersonal.getItemAtPosition(0));
        assertEquals("Beto", activity.spinnerPersonal.getItemAtPosition(1));
    }

    @Test
    public void openWithNoSyncedSellersShowsOneNoticeAndCloses() {
        // Removes the sellers stored by setUp, leaving nothing to list.
        TestData.clear();
        SellerDeparturesActivity activity = Robolectric.buildActivity(SellerDeparturesActivity.class).setup().get();

        // Exactly one toast, so the notice isn't shown again while the screen closes.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Primero sincroniza los datos antes de usar esta sección.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchShowsTheSellersDeparturesAndStoresTheirLinesWithEveryArticle() throws Exception {
        try (Connection connection = new ConnectionClass(context).ConnectionMDS(); Statement statement = connection.createStatement()) {
            // Makes the server call QueryThread whenever the departures table is read.
            statement.execute("CREATE TRIGGER QueryThread BEFORE SELECT ON Salidas CALL \"" + QueryThread.class.getName() + "\"");
        }
        // Reset, because the static field may still hold a thread from an earlier test.
        QueryThread.thread = null;
        SellerDeparturesActivity activity = search(0);

        // The server is asked off the main thread, which stays free while the loader shows.
        assertTrue(QueryThread.thread != null && QueryThread.thread != Looper.getMainLooper().getThread());

        // Only departure 100 belongs to seller 1.
        assertEquals(1, activity.recyclerDepartures.getAdapter().getItemCount());
        assertEquals("Salida: 100", card(activity, 0));
        // The seller's key is remembered, not the spinner position: position 0 stores key 1.
        assertEquals(1, new SPClass(context).intGetSP("nSeller"));
        // Both articles get a stored line for departure 100, giving 2 rows though the server had
        // one line for it.
        assertEquals(2, Realm.getDefaultInstance().where(DetailsDepartures.class).findAll().size());
        assertEquals(5, amount(100, 10));
        // Leche was not on departure 100, so its stored line starts at 0.
        assertEquals(0, amount(100, 11));
    }

    @Test
    public void searchForASellerWithNoDeparturesSaysSo() throws InterruptedException {
        // Position 2 is Carla, who has no departures on the server.
        search(2);

        assertEquals("No hay Salidas registradas para este Vendedor.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchWithTheServerUnreachableOrOfflineShowsAnAlert() throws InterruptedException {
        // With the server on port 1 the connection fails, and the search must report it in an
        // alert.
        pointServerAt("localhost:1");
        SellerDeparturesActivity activity = search(0);
        assertEquals("No hay conexión al Servidor, reconfigura los datos de conexión e inténtalo de nuevo.", alertMessage());

        // Restores a reachable server but removes the active network, so only the offline check
        // can fail.
        pointServerAt("localhost");
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        // Uses the same screen again; a second search must show its own alert.
        activity.imgBtnSearch.performClick();
        awaitSearch();
        assertEquals("Prende tu señal de datos o conéctate a una red WIFI para poder descargar los datos", alertMessage());
    }

    @Test
    public void reopenSelectsAndSearchesTheRememberedSeller() throws InterruptedException {
        // Remembers seller key 2; on opening, the screen maps it to a spinner position and starts
        // the search by itself.
        new SPClass(context).intSetSP("nSeller", 2);
        SellerDeparturesActivity activity = Robolectric.buildActivity(SellerDeparturesActivity.class).setup().get();
        awaitSearch();

        // Key 2 is Beto at position 1, whose departure is 200.
        assertEquals(1, activity.spinnerPersonal.getSelectedItemPosition());
        assertEquals("Salida: 200", card(activity, 0));
    }

    @Test
    public void aCardListsItsLinesAndEachAmountEditIsSaved() throws InterruptedException {
        SellerDeparturesActivity activity = search(0);
        // Clicking the first card opens a dialog listing its lines.
        activity.recyclerDepartures.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView lines = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerDetailsDepartures);
        // Both articles, as stored for departure 100.
        assertEquals(2, lines.getAdapter().getItemCount());
        EditText amount = lines.getChildAt(0).findViewById(R.id.editTxtAmount);
        assertEquals("5", amount.getText().toString());
        // Each change to the text is written to Realm at once, with no save step.
        amount.setText("7");
        assertEquals(7, amount(100, 10));
        // Empty text stores 0.
        amount.setText("");
        assertEquals(0, amount(100, 10));
        // Ten digits are cut to the first nine, 123456789, on screen and in storage, which keeps
        // the value within int range.
        amount.setText("1234567890");
        assertEquals(123456789, amount(100, 10));

        // A newer lines list leaves this one's amounts as they are, on screen and stored.
        new AdapterDetailsDepartures(activity, List.of(new DetailsDepartures(200, 11, "Leche", 3)));
        ((AdapterDetailsDepartures) lines.getAdapter()).onBindViewHolder(
                (AdapterDetailsDepartures.ArticlesViewHolder) lines.getChildViewHolder(lines.getChildAt(0)), 0);
        // After the rebind the field still shows the last edit, and the stored amount matches it.
        assertEquals("123456789", amount.getText().toString());
        assertEquals(123456789, amount(100, 10));
    }

    @Test
    public void theHomeArrowClosesTheScreen() {
        SellerDeparturesActivity activity = Robolectric.buildActivity(SellerDeparturesActivity.class).setup().get();

        // Acts like the action bar's up arrow, found by its menu id.
        shadowOf(activity).clickMenuItem(android.R.id.home);

        assertTrue(activity.isFinishing());
    }
}
