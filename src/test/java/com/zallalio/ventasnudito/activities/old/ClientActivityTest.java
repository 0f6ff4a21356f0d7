/*
 * Tests the client visit screen. Setup stores one client (5) on list 3, an open visit 7 with an
 * unpaid sale, three classifications, one order line, one sale line and one return, plus
 * preferences that mark a visit in progress. The helpers open the screen, read texts, long-press a
 * tile to get its sheet, confirm a button's yes dialog, take the next started intent, and pay the
 * sale through its sheet and confirmation. visit() queries the visit row again after each change.
 * The tests cover display and timer, classification, tile navigation, totals, paying, movement
 * sheets, finishing, cancelling, back presses, hidden options and shaking.
 */
package com.zallalio.ventasnudito.activities.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.ventasnudito.R;
import com.zallalio.ventasnudito.TestData;
import com.zallalio.ventasnudito.activities.ArticlesOrdersActivity;
import com.zallalio.ventasnudito.activities.DetailsOrderActivity;
import com.zallalio.ventasnudito.activities.DetailsSaleActivity;
import com.zallalio.ventasnudito.activities.InventoryActivity;
import com.zallalio.ventasnudito.activities.ListClientsActivity;
import com.zallalio.ventasnudito.activities.MainActivity;
import com.zallalio.ventasnudito.activities.OthersActivity;
import com.zallalio.ventasnudito.activities.SalesActivity;
import com.zallalio.ventasnudito.application.BaseApp;
import com.zallalio.ventasnudito.models.DetailsOrders;
import com.zallalio.ventasnudito.models.DetailsSales;
import com.zallalio.ventasnudito.models.ListClients;
import com.zallalio.ventasnudito.models.VisitsClasifications;
import com.zallalio.ventasnudito.models.VisitsClients;
import com.zallalio.ventasnudito.models.VisitsMovements;
import com.zallalio.ventasnudito.services.ShakeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ClientActivityTest {

    /**
     * Preferences that describe the visit in progress; finishing, cancelling and forced finish
     * must each remove all of them.
     */
    private static final String[] VISIT_KEYS = {"inVisit", "nClient", "nList", "nVisit", "sPaymentMethod"};
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestData.clear();
        // Name padded with spaces and phone blank, to check trimming and the "no registrado" text;
        // no last purchase date is set.
        TestData.save(new ListClients(), "cliente", 5, "user_id", 1, "nombre_cliente", " Tienda Sol ",
                "nombre_comercial", "Abarrotes Sol", "domicilio", "Juárez 10", "colonia", "Centro", "ciudad", "León",
                "telefono", " ", "saldo_actual", 1500.5, "limite_credito", 3000.0);
        // The start date is today in the app's own format, so the elapsed time starts near zero.
        // estado_ventas true means the sale is still unpaid, and position 1 preselects "Sin
        // venta".
        TestData.save(new VisitsClients(), "id", 7, "cliente", 5, "user_id", 1,
                "fecha_visita_inicio", new BaseApp(context).getCurrentDateFormated(), "estado_ventas", true,
                "position_clasificacion_visita", 1);
        // Keys 21 to 23 sit at positions 0 to 2.
        TestData.save(new VisitsClasifications(), "clasificacion", 21, "nombre_clasificacion", "Con venta", "position", 0);
        TestData.save(new VisitsClasifications(), "clasificacion", 22, "nombre_clasificacion", "Sin venta", "position", 1);
        TestData.save(new VisitsClasifications(), "clasificacion", 23, "nombre_clasificacion", "Cerrado", "position", 2);
        // Order: 2 × 50.0 = 100.00 subtotal, 16.00 tax at 0.16, 116.00 total.
        TestData.save(new DetailsOrders(), "visita", 7, "cantidad", 2, "precio", 50.0, "iva", 0.16);
        // Sale: 10 × 100.0 = 1,000.00, tax 160.00, total 1,160.00, shown on the tile and in the
        // payment prompt.
        TestData.save(new DetailsSales(), "visita", 7, "cantidad", 10, "precio", 100.0, "iva", 0.16);
        // The name's trailing space checks trimming in the returns sheet; only the return count is
        // set.
        TestData.save(new VisitsMovements(), "visita", 7, "clave_articulo", 10, "nombre_articulo", "Pan ", "piezas_devolucion", 4);
        // inVisit 1 marks a visit in progress, and sPaymentMethod "Crédito" makes the finished
        // visit es_credito.
        TestData.preferences().edit().putInt("user", 1).putInt("nClient", 5).putInt("nList", 3).putInt("nVisit", 7)
                .putInt("idRoute", 9).putInt("inVisit", 1).putString("sPaymentMethod", "Crédito").commit();
    }

    private static ClientActivity open() {
        return Robolectric.buildActivity(ClientActivity.class).setup().get();
    }

    private static String text(Object parent, int id) {
        // Reads from an activity or a dialog; any other parent fails the cast.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((Dialog) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static Dialog longPress(ClientActivity activity, int tile) {
        // Idling the looper lets the posted work run before the newest dialog is read.
        activity.findViewById(tile).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void confirm(ClientActivity activity, int button) {
        activity.findViewById(button).performClick();
        // Presses yes on the confirmation the button opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
    }

    private static Intent nextStarted(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static VisitsClients visit() {
        // Queries again on each call, so assertions see the writes the screen made.
        return Realm.getDefaultInstance().where(VisitsClients.class).equalTo("id", 7).findAll().get(0);
    }

    private static void paySale(ClientActivity activity) {
        // Opens the sale sheet, presses pay and accepts the positive button of the confirmation.
        // Idling then lets the payment's Realm write and screen refresh run.
        longPress(activity, R.id.layoutViewSale).findViewById(R.id.btnPaySale).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertVisitKeysCleared() {
        for (String key : VISIT_KEYS) {
            // Uses the key as the message, so a failure names the preference that remained.
            assertFalse(key, TestData.preferences().contains(key));
        }
    }

    private static void pressBack(ClientActivity activity, int times) {
        for (int i = 0; i < times; i++) {
            // One onBackPressed call per press drives the screen's press counter.
            activity.onBackPressed();
        }
    }

    @Test
    public void openShowsTheClientAndTheElapsedVisitTimeEachSecond() {
        // The controller is kept so the screen can be destroyed later in the test.
        ActivityController<ClientActivity> controller = Robolectric.buildActivity(ClientActivity.class).setup();
        ClientActivity activity = controller.get();

        assertEquals("Tienda Sol", text(activity, R.id.txtClientName));
        assertEquals("Abarrotes Sol", text(activity, R.id.txtBussinessName));
        assertEquals("Dirección: Juárez 10 Centro, León", text(activity, R.id.txtDirection));
        assertEquals("Teléfono: no registrado", text(activity, R.id.txtPhone));
        // Amounts use comma thousands and two decimals: 1500.5 becomes 1,500.50.
        assertEquals("Saldo Actual: $ 1,500.50", text(activity, R.id.txtCurrentBalance));
        assertEquals("Límite de Crédito: $ 3,000.00", text(activity, R.id.txtLimitCredit));
        assertEquals("Última compra: nunca", text(activity, R.id.txtLastBuy));
        // The sale total: 1,000.00 plus 160.00 tax.
        assertEquals("Importe Venta: $ 1,160.00", text(activity, R.id.txtImportSale));
        // Only a few seconds can have passed since the visit started in this test.
        assertTrue(text(activity, R.id.txtVisitTime).matches("Tiempo transcurrido: 00:00:0\\d"));
        ((TextView) activity.findViewById(R.id.txtVisitTime)).setText("");
        // After the text is cleared, one second of looper time refills it, which shows the refresh
        // repeats.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(activity, R.id.txtVisitTime).matches("Tiempo transcurrido: 00:00:0\\d"));

        // Once the screen is destroyed the refresh stops.
        controller.pause().stop().destroy();
        ((TextView) activity.findViewById(R.id.txtVisitTime)).setText("");
        // Two seconds pass and the cleared text stays empty, so no refresh was left pending after
        // destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", text(activity, R.id.txtVisitTime));
    }

    @Test
    public void openForAClientWithNoLocalDataShowsANoticeAndCloses() {
        // No stored client has key 99.
        TestData.preferences().edit().putInt("nClient", 99).commit();
        ClientActivity activity = open();

        assertEquals("No existe información de este cliente, por favor, vuelve a cargar los Datos", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theClassificationSpinnerShowsTheSavedOneAndSavesAChoice() throws Exception {
        Spinner spinner = open().findViewById(R.id.spinnerClasification);
        // All 3 classifications, with position 1 preselected from the visit.
        assertEquals(3, spinner.getCount());
        assertEquals(1, spinner.getSelectedItemPosition());

        // Choosing position 2 ("Cerrado") must store key 23 and position 2 on visit 7.
        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(23, TestData.value(visit(), "clasificacion_visita"));
        assertEquals(2, visit().getPosition_clasificacion_visita());
    }

    @Test
    public void aChoiceWithNoVisitRowSavesNothingAndKeepsTheScreen() {
        // Visit key 0 matches no row, so the choice must be ignored and the stored position 1
        // kept.
        TestData.preferences().edit().putInt("nVisit", 0).commit();
        Spinner spinner = open().findViewById(R.id.spinnerClasification);

        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, visit().getPosition_clasificacion_visita());
    }

    @Test
    public void theTilesOpenTheirScreensAndAPaidSaleIsRefused() {
        ClientActivity activity = open();
        // Short clicks: the order tile opens ArticlesOrdersActivity, the sale tile SalesActivity,
        // and the three movement tiles OthersActivity.
        activity.findViewById(R.id.layoutViewOrder).performClick();
        nextStarted(activity, ArticlesOrdersActivity.class);
        activity.findViewById(R.id.layoutViewSale).performClick();
        nextStarted(activity, SalesActivity.class);
        for (int tile : new int[]{R.id.layoutViewDevolutions, R.id.layoutViewChanges, R.id.layoutViewSeparated}) {
            activity.findViewById(tile).performClick();
            nextStarted(activity, OthersActivity.class);
        }

        // Once the sale is paid, the sale tile refuses with a toast and starts nothing, as the
        // null next intent shows.
        paySale(activity);
        activity.findViewById(R.id.layoutViewSale).performClick();
        assertEquals("No puedes hacer movimientos de Venta, la cuenta ha sido dada por pagada.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theOrderSheetShowsTheOrderTotalsWithoutASaleAndOpensItsDetails() {
        // Removes the sale line so the order alone drives the sheet's totals.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(DetailsSales.class);
        realm.commitTransaction();
        ClientActivity activity = open();

        Dialog sheet = longPress(activity, R.id.layoutViewOrder);
        assertEquals("$ 100.00", text(sheet, R.id.txtSubTotalValue));
        assertEquals("$ 16.00", text(sheet, R.id.txtIVAValue));
        assertEquals("$ 116.00", text(sheet, R.id.txtTotalValue));
        sheet.findViewById(R.id.btnViewOrder).performClick();
        // The visit key reaches the details screen as the nVisit extra; 0 here would mean it was
        // missing.
        assertEquals(7, nextStarted(activity, DetailsOrderActivity.class).getIntExtra("nVisit", 0));
    }

    @Test
    public void theSaleSheetShowsTheSaleTotalsAndOpensItsDetails() {
        ClientActivity activity = open();

        Dialog sheet = longPress(activity, R.id.layoutViewSale);
        assertEquals("$ 1,000.00", text(sheet, R.id.txtSubTotalValue));
        assertEquals("$ 160.00", text(sheet, R.id.txtIVAValue));
        assertEquals("$ 1,160.00", text(sheet, R.id.txtTotalValue));
        // The sale is unpaid, so the pay button shows and the paid notice is hidden.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.btnPaySale).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.txtViewInfoPayed).getVisibility());
        sheet.findViewById(R.id.btnViewSale).performClick();
        assertEquals(7, nextStarted(activity, DetailsSaleActivity.class).getIntExtra("nVisit", 0));
    }

    @Test
    public void payingTheSaleAsksWithItsTotalAndMarksItPaid() {
        ClientActivity activity = open();
        longPress(activity, R.id.layoutViewSale).findViewById(R.id.btnPaySale).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The prompt ends with the sale total, 1,160.00, with no space after $.
        assertTrue(text(dialog, android.R.id.message).endsWith("Es un total de $1,160.00"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Paying sets estado_ventas to false.
        assertFalse(visit().isEstado_ventas());
        // A new sheet now hides the pay button and shows the paid notice.
        Dialog sheet = longPress(activity, R.id.layoutViewSale);
        assertEquals(View.GONE, sheet.findViewById(R.id.btnPaySale).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.txtViewInfoPayed).getVisibility());
    }

    @Test
    public void theMovementSheetsListTheArticlesOfTheirKindOrSayThereAreNone() {
        ClientActivity activity = open();

        // The returns sheet lists the single movement: 4 returned pieces, name trimmed, count
        // followed by "pzas".
        Dialog sheet = longPress(activity, R.id.layoutViewDevolutions);
        assertEquals("Devoluciones", text(sheet, R.id.txtViewTitle));
        RecyclerView recycler = sheet.findViewById(R.id.recyclerMovementsArticles);
        assertEquals(1, recycler.getAdapter().getItemCount());
        assertEquals("Pan", ((TextView) recycler.getChildAt(0).findViewById(R.id.txtArticle)).getText().toString());
        assertEquals("4 pzas", ((TextView) recycler.getChildAt(0).findViewById(R.id.txtPieces)).getText().toString());

        // No exchanges were recorded, so the sheet shows a no-data title and hides the list.
        sheet = longPress(activity, R.id.layoutViewChanges);
        assertEquals("No hay cambios", text(sheet, R.id.txtViewTitleWithoutData));
        assertEquals(View.GONE, sheet.findViewById(R.id.recyclerMovementsArticles).getVisibility());
    }

    @Test
    public void finishingIsRefusedWhileTheSaleIsUnpaidThenClosesTheVisit() throws Exception {
        ClientActivity activity = open();
        // Finishing an unpaid visit is refused: the sale sheet opens again with its pay button and
        // visitada stays false.
        confirm(activity, R.id.btnEndVisit);
        assertEquals("No puedes terminar la Visita hasta saldar la cuenta de la Venta", ShadowToast.getTextOfLatestToast());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnPaySale));
        assertFalse((Boolean) TestData.value(visit(), "visitada"));

        // After paying, the same confirmation closes the visit.
        paySale(activity);
        confirm(activity, R.id.btnEndVisit);

        assertTrue((Boolean) TestData.value(visit(), "visitada"));
        assertNotNull(TestData.value(visit(), "fecha_visita_fin"));
        // No classification was chosen, so the preselected position 1 stores key 22.
        assertEquals(22, TestData.value(visit(), "clasificacion_visita"));
        // Follows from sPaymentMethod "Crédito".
        assertTrue((Boolean) TestData.value(visit(), "es_credito"));
        assertVisitKeysCleared();
        // Returns to the client list, carrying list 3 from the preferences.
        assertEquals(3, nextStarted(activity, ListClientsActivity.class).getIntExtra("nList", 0));
    }

    @Test
    public void cancellingDeletesTheVisitWithItsOrdersSalesAndMovements() {
        ClientActivity activity = open();
        // Cancelling deletes visit 7 and every order, sale and movement row with visita 7.
        confirm(activity, R.id.btnCancelVisit);

        Realm realm = Realm.getDefaultInstance();
        assertEquals(0, realm.where(VisitsClients.class).equalTo("id", 7).findAll().size());
        assertEquals(0, realm.where(DetailsOrders.class).equalTo("visita", 7).findAll().size());
        assertEquals(0, realm.where(DetailsSales.class).equalTo("visita", 7).findAll().size());
        assertEquals(0, realm.where(VisitsMovements.class).equalTo("visita", 7).findAll().size());
        assertVisitKeysCleared();
        nextStarted(activity, ListClientsActivity.class);
    }

    @Test
    public void backIsRefusedAndTheFifteenthPressOffersAForcedFinish() {
        ClientActivity activity = open();
        // The first press is refused with a toast and the screen stays.
        pressBack(activity, 1);
        assertEquals("Te encuentras en una Visita, no puedes regresar hasta darla por terminada", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // After 6 presses the toast counts down 9 more, so 15 presses in all reveal the hidden
        // options.
        pressBack(activity, 5);
        assertEquals("Faltan 9 backs para mostrar las configuraciones ocultas", ShadowToast.getTextOfLatestToast());
        // Press 15 shows the hidden options dialog, whose positive button forces the visit to
        // finish.
        pressBack(activity, 9);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Unlike cancelling, a forced finish deletes only the visit row; the order line survives.
        Realm realm = Realm.getDefaultInstance();
        assertEquals(0, realm.where(VisitsClients.class).findAll().size());
        assertEquals(1, realm.where(DetailsOrders.class).findAll().size());
        assertVisitKeysCleared();
        nextStarted(activity, MainActivity.class);
    }

    @Test
    public void theHiddenOptionsCanDeleteAllLocalData() {
        ClientActivity activity = open();
        // Fifteen presses reach the hidden options.
        pressBack(activity, 15);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button deletes all local data: every Realm row and every preference.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, Realm.getDefaultInstance().where(ListClients.class).findAll().size());
        assertTrue(TestData.preferences().getAll().isEmpty());
        nextStarted(activity, MainActivity.class);
    }

    @Test
    public void aShakeVibratesAndOpensTheInventoryAndTheShakeServiceRuns() {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Adds an accelerometer so the screen's shake listener has a sensor to register on.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ClientActivity activity = open();
        // Opening the screen also starts ShakeService.
        assertEquals(ShakeService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // 30 on each axis, a reading strong enough to count as a shake here.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{30f, 30f, 30f}).build());

        // The shake makes the device vibrate and opens the inventory screen.
        assertTrue(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        nextStarted(activity, InventoryActivity.class);
    }
}
