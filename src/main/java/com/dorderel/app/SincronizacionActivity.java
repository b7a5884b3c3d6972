/*
 * Drives the synchronization and maintenance screen. onCreate looks up the buttons, wires them to
 * dialogs, other activities or SyncTask runs, then hides groups of them according to Company
 * flags. Purging passes through an optional password prompt, an option list whose chosen index is
 * kept in opcion, and a confirmation dialog before purgar or purgarFotos deletes records or stored
 * files older than three months, or everything. Warehouse assignment is password-gated: it
 * launches AlmacenesList for a result, saves the returned code for the current operator and
 * refreshes the label through actualizaAlmacen.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dorderel.data.DataContext;
import com.dorderel.models.Almacen;
import com.dorderel.printing.BluetoothDiscovery;
import com.dorderel.printing.DeviceListActivity;
import com.dorderel.printing.PrintTicketTest;
import com.dorderel.service.SyncData;
import com.dorderel.utils.ICallback;
import com.dorderel.utils.ShowConfiguracionAction;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.SyncTask;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

import java.util.Calendar;
import java.util.Date;

public class SincronizacionActivity extends Activity {
    /**
     * Request code shared by startActivityForResult in showAlmacen and the matching case in
     * onActivityResult; changing it on only one side would make the returned warehouse code be
     * ignored.
     */
    private static final int ALMACENES_ACTIVITY = 1;

    /**
     * Compared against the typed text in showAlmacen, which may overwrite it for one Company flag;
     * once overwritten, the new value stays for the rest of this activity instance.
     */
    private String passwordAlmacen = "91739173";
    private Button bdButton;
    private Button forzarButton;
    private Button gpsButton;
    private Button purgarButton;
    private ProgressBar mProgress;

    /**
     * Index of the item picked in a purge option list, reset to -1 each time a list opens. It
     * carries the choice from the list dialog to the confirmation dialog, where index 0 means keep
     * the last three months and any other index means purge everything.
     */
    private int opcion = -1;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sincronizacion);

        final ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.sincronizacion);
        actionBar.setHomeAction(new ActionBar.IntentAction(this, MainActivity.createIntent(this), R.drawable.ic_menu_home));
        actionBar.addAction(new ShowConfiguracionAction(this));

        this.bdButton = (Button) findViewById(R.id.btnDb);
        Button bdTodoButton = (Button) findViewById(R.id.btnDbTodo);
        forzarButton = (Button) findViewById(R.id.btnSync);
        gpsButton = (Button) findViewById(R.id.btnGps);
        purgarButton = (Button) findViewById(R.id.btnPurgar);
        Button btnImpresora = (Button) findViewById(R.id.btnImpresora);
        Button btnTestImpresora = (Button) findViewById(R.id.btnTestImpresora);
        Button btnAsignarAlmacen = (Button) findViewById(R.id.btnAsignarAlmacen);
        this.mProgress = (ProgressBar) findViewById(R.id.progress_bar);
        Button btnWifi = (Button) findViewById(R.id.btnWifi);
        Button btnPurgarFotos = (Button) findViewById(R.id.btnPurgarFotos);
        Button btnIdentifier = (Button) findViewById(R.id.btnIdentifier);
        Button btnWriteNFC = (Button) findViewById(R.id.btnWriteNFC);

        // The warehouse label is filled before the visibility rules run, so the lookup, and any
        // background warehouse sync it starts, happens even when a later block hides R.id.almacen.
        actualizaAlmacen();

        if (Company.allowWriteNFCTags()) {
            btnWriteNFC.setVisibility(View.VISIBLE);
            // The listener is attached only inside this branch, so without the flag the button has
            // neither visibility nor a click handler from this code.
            btnWriteNFC.setOnClickListener(view -> {
                Intent intent = new Intent(this, NFCReaderActivity.class);
                intent.putExtra("WriteTagMode", true);
                startActivity(intent);
            });
        }

        // Build.VERSION_CODES.Q is API level 29; below it the button keeps its layout visibility
        // even though its click listener is attached further down.
        if (Company.validateIMEI() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            btnIdentifier.setVisibility(View.VISIBLE);
        }

        this.bdButton.setOnClickListener(view -> startActivity(new Intent(this, SincronizacionDataActivity.class)));

        if (Company.isRekalde()) {
            bdTodoButton.setVisibility(View.VISIBLE);
        }

        // SyncTask receives the dialog title through its constructor and a numeric parameter
        // through execute; this button passes 22, while forzarButton below passes 5.
        bdTodoButton.setOnClickListener(view -> new SyncTask(SincronizacionActivity.this, R.string.sincronizar_todo).execute(22));

        this.forzarButton.setOnClickListener(view -> new SyncTask(SincronizacionActivity.this, "Sincronizando...").execute(5));

        this.gpsButton.setOnClickListener(view -> showGps());

        this.purgarButton.setOnClickListener(view -> showPurgar());

        btnIdentifier.setOnClickListener(view -> enviarIdentificador());

        btnPurgarFotos.setOnClickListener(view -> showPurgarFotos());

        btnImpresora.setOnClickListener(view -> startActivity(new Intent(this, DeviceListActivity.class)));

        btnTestImpresora.setOnClickListener(view -> printerTest());

        btnAsignarAlmacen.setOnClickListener(view -> showAlmacen());

        btnWifi.setOnClickListener(view -> showWifi());

        // The blocks from here on run in order, and apart from the photo-purge button in this
        // first branch they only set GONE, so a button hidden by any matching flag stays hidden no
        // matter what later blocks check.
        if (Company.isAlapont()) {
            Button btnPurgarFotosLayout = (Button) findViewById(R.id.btnPurgarFotos);
            btnPurgarFotosLayout.setVisibility(View.VISIBLE);
        } else if (Company.isPrim() || Company.isDermisa()) {
            btnAsignarAlmacen.setVisibility(View.GONE);
            gpsButton.setVisibility(View.GONE);
            btnImpresora.setVisibility(View.GONE);
            btnTestImpresora.setVisibility(View.GONE);
            btnWifi.setVisibility(View.GONE);
        }

        // For these flags only the sync buttons, the identifier, photo-purge and NFC buttons keep
        // their visibility; the purge, warehouse, GPS, printer and Wi-Fi controls and the
        // warehouse label are removed.
        if (Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico() || Company.isBaseRetec() || Company.isAlapontSL() || Company.isEbyp() || Company.isEverest() ||
                Company.isUtebo() || Company.isJuber() || Company.isIberGruas() || Company.isQualityLimp() || Company.isSorenEnergia() || Company.isGta() || Company.isIsArquitecturaysentido() ||
                Company.isPadilla() || Company.isKarbar() || Company.isReincar() || Company.isManinter()) {
            purgarButton.setVisibility(View.GONE);
            btnAsignarAlmacen.setVisibility(View.GONE);
            gpsButton.setVisibility(View.GONE);
            ViewUtils.setVisibility(this, R.id.almacen, View.GONE);
            btnImpresora.setVisibility(View.GONE);
            btnTestImpresora.setVisibility(View.GONE);
            btnWifi.setVisibility(View.GONE);
        }
        if (Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico() || Company.isJuber() || Company.isIberGruas() || Company.isSorenEnergia() || Company.isGta() ||
                Company.isIsArquitecturaysentido() || Company.isBaseRetec() || Company.isAlapontSL() || Company.isPadilla() || Company.isKarbar() || Company.isReincar() || Company.isManinter()) {
            ViewUtils.setVisibility(this, R.id.btnGps, View.GONE);
        }
        if (Company.isPhilbert()) {
            ViewUtils.setVisibility(this, R.id.btnAdministradores, View.GONE);
        }

        if (Company.isEnier()) {
            gpsButton.setVisibility(View.GONE);
            btnAsignarAlmacen.setVisibility(View.GONE);
            ViewUtils.setVisibility(this, R.id.almacen, View.GONE);
            btnImpresora.setVisibility(View.GONE);
            btnTestImpresora.setVisibility(View.GONE);
            btnWifi.setVisibility(View.GONE);
        }

        if (Company.isZaragoza() || Company.isElectricidadAragon() || Company.isKronolift() || Company.isDepablosERP()) {
            gpsButton.setVisibility(View.GONE);
            purgarButton.setVisibility(View.GONE);
            btnAsignarAlmacen.setVisibility(View.GONE);
            ViewUtils.setVisibility(this, R.id.almacen, View.GONE);
            btnImpresora.setVisibility(View.GONE);
            btnTestImpresora.setVisibility(View.GONE);
            btnWifi.setVisibility(View.GONE);
        }
    }

    /**
     * MapViewActivity receives view_type set to 1 as its only extra.
     */
    private void showGps() {
        Intent intent = new Intent(this, MapViewActivity.class);
        intent.putExtra("view_type", 1);
        startActivity(intent);
    }

    private void showPrinter() {
        Intent serverIntent = new Intent(this, BluetoothDiscovery.class);
        startActivity(serverIntent);
    }

    private void showPurgar() {
        // The purge password comes from the stored configuration; an empty value skips the prompt
        // and opens the option list directly.
        String password = DataContext.getConfig().getOrDefault().getPasswordPurgarDatos();

        if (StringUtils.isEmpty(password)) {
            showPurgar2();
        } else {
            final EditText input = new EditText(this);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.atencion);
            builder.setMessage(R.string.password);
            builder.setView(input);

            // A wrong entry just closes the dialog with no message, so the user must tap the purge
            // button again to retry.
            builder.setPositiveButton(R.string.Aceptar, (dialog, id) -> {
                String value = input.getText().toString();
                if (StringUtils.isEquals(password, value)) {
                    showPurgar2();
                }
            });

            builder.setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
            builder.show();
        }
    }

    private void showPurgar2() {
        // Reset before showing the list so a cancelled dialog never leaves the previous selection
        // in place.
        opcion = -1;
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setTitle(R.string.purgar).setItems(R.array.purgar_array, (dialog, i) -> {
            // i is the index position of the selected item
            opcion = i;
            // setItems dismisses the list on selection, so the confirmation dialog opened here
            // replaces it rather than stacking over it.
            confirmPurge();
        })
                .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());

        // 3. Get the AlertDialog from create()
        builder.create().show();
    }

    private void showPurgarFotos() {
        opcion = -1;
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setTitle(R.string.purgarFotos).setItems(R.array.purgar_array, (dialog, i) -> {
            // i is the index position of the selected item
            opcion = i;
            // Same option array as the data purge, so the same index rule applies: 0 keeps the
            // last three months of files, anything else removes all.
            confirmPurgeFotos();
        })
                .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());


        // 3. Get the AlertDialog from create()
        builder.create().show();
    }

    private void confirmPurgeFotos() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.purgar).setMessage("¿Seguro que desea continuar?").setCancelable(true).setPositiveButton(R.string.Aceptar, (dialog, id) -> {
            dialog.cancel();
            // opcion != 0 turns the index into the all flag: picking item 0 gives false and a
            // three-month cutoff, picking item 1 gives true and no cutoff.
            purgarFotos(opcion != 0);
        }).setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel());
        builder.create().show();
    }

    private void confirmPurge() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.purgar).setMessage("¿Seguro que desea continuar?").setCancelable(true).setPositiveButton(R.string.Aceptar, (dialog, id) -> {
            dialog.cancel();
            // Same index-to-flag conversion as the photo purge, applied to the database purge.
            purgar(opcion != 0);
        }).setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel());
        builder.create().show();
    }

    /**
     * Swaps the four main action buttons for the progress bar and back; the printer, Wi-Fi,
     * warehouse and other buttons keep their visibility throughout.
     */
    private void showProgress(boolean isRun) {
        int botVisibility = isRun ? View.GONE : View.VISIBLE;
        int porVisibility = isRun ? View.VISIBLE : View.GONE;

        this.bdButton.setVisibility(botVisibility);
        this.forzarButton.setVisibility(botVisibility);
        this.gpsButton.setVisibility(botVisibility);
        this.purgarButton.setVisibility(botVisibility);
        this.mProgress.setVisibility(porVisibility);
    }

    private void purgarFotos(boolean all) {
        this.showProgress(true);

        // Stays null when all is true, so Storage.purgeStorage receives no cutoff; otherwise the
        // cutoff is the current moment moved back three calendar months by Calendar.add.
        Date minDateCreated = null;
        if (!all) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MONTH, -3);
            minDateCreated = cal.getTime();
        }

        Storage.purgeStorage(minDateCreated);

        this.showProgress(false);
    }

    private void purgar(boolean all) {
        this.showProgress(true);

        // Same cutoff rule as purgarFotos: null for a full purge, otherwise now minus three
        // calendar months.
        Date minDateCreated = null;
        if (!all) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MONTH, -3);//Eliminar todo lo mayor de 3 meses
            minDateCreated = cal.getTime();
        }

        // Every repository receives the same cutoff so the tables stay consistent with each other,
        // and stored files are purged last with that cutoff as well.
        DataContext.getAvisos().deleteOlderThan(minDateCreated);
        DataContext.getEngrases().deleteOlderThan(minDateCreated);
        DataContext.getOrdenesTrabajo().deleteOlderThan(minDateCreated);
        DataContext.getRecordatorios().deleteOlderThan(minDateCreated);
        DataContext.getFichajes().deleteOlderThan(minDateCreated);
        DataContext.getFichajesVehiculo().deleteOlderThan(minDateCreated);
        DataContext.getPartes().deleteOlderThan(minDateCreated);
        DataContext.getIncidencias().deleteOlderThan(minDateCreated);
        Storage.purgeStorage(minDateCreated);

        this.showProgress(false);
    }

    private void showWifi() {
        SharedPreferences prefs;
        // Reads the same private preferences file and sync_* keys that hold the synchronization
        // settings; nothing here writes to them.
        prefs = getSharedPreferences("DorderelAppSharedPrefs", Context.MODE_PRIVATE);

        String url = prefs.getString("sync_url", null);
        try {
            // Local
            String url2 = prefs.getString("sync_url2", null);
            String wifis = prefs.getString("sync_wifis", null);

            // The mobile-data URL in sync_url is reported whenever either the local URL or the
            // internal Wi-Fi list is missing, without checking the current connection.
            if (StringUtils.isEmpty(url2) || StringUtils.isEmpty(wifis)) {
                Toast.makeText(this, "Usando url 3G: " + url, Toast.LENGTH_LONG).show();
            } else {
                WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiMgr != null) {
                    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                    if (wifiInfo != null && wifiInfo.getSSID() != null) {
                        String wifi = wifiInfo.getSSID();

                        // Both sides are wrapped in commas so only whole entries match: an SSID
                        // reported as "Oficina" with quotes becomes ",oficina,", which matches a
                        // list "Oficina,Taller" turned into ",oficina,taller,", while an SSID
                        // "ofi" becomes ",ofi," and does not match.
                        wifi = "," + wifi.toLowerCase().trim().replace("\"", "") + ",";
                        wifis = "," + wifis.toLowerCase().trim() + ",";

                        if (wifis.contains(wifi)) {
                            Toast.makeText(this, "Conectado a " + wifi + " - Url: " + url2, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(this, "Conectado a " + wifi + ", pero no está en la lista de wifis internas: " + wifis, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, "Imposible obtener conexión del wifi", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "Imposible obtener wifis", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            // Any failure while reading preferences or Wi-Fi state is shown as a toast with the
            // exception message instead of closing the screen.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void showAlmacen() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.atencion);
        builder.setMessage(R.string.password);

        final EditText input = new EditText(this);
        // Masks the typed characters, unlike the purge password prompt.
        input.setTransformationMethod(PasswordTransformationMethod.getInstance());

        builder.setView(input);
        // Changes the shared field, so the replaced password is also used by later calls while
        // this activity lives.
        if (Company.isDomingo()) {
            passwordAlmacen = "12344321";
        }

        builder.setPositiveButton(R.string.Aceptar, (dialog, id) -> {
            String value = input.getText().toString();
            // Only a matching entry opens the warehouse list for a result; a mismatch closes the
            // dialog silently.
            if (StringUtils.isEquals(passwordAlmacen, value)) {
                Intent i = new Intent(this, AlmacenesList.class);
                this.startActivityForResult(i, ALMACENES_ACTIVITY);
            }
        });

        builder.setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case ALMACENES_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    // The chosen code arrives in the PARAM_CODIGO extra; an empty code is ignored,
                    // otherwise it is saved for the current operator before the label is
                    // refreshed.
                    String codigo = data.getStringExtra("PARAM_CODIGO");

                    if (!StringUtils.isEmpty(codigo)) {
                        DataContext.getUsers().setCodigoAlmacen(DorderelApplication.getCodigoOperario(), codigo);
                        this.actualizaAlmacen();
                        Toast.makeText(this, "Recuerde de actualizar los Stocks!!", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    private void actualizaAlmacen() {
        // The label ends up as one of three texts: this default when the operator has no code,
        // "code - description" when the warehouse is found locally, or "code - Almacén no
        // encontrado" when it is not.
        String almacen = "Sin almacén asignado";
        String codigoAlmacen = DataContext.getUsers().getCodigoAlmacen(DorderelApplication.getCodigoOperario());

        if (!StringUtils.isEmpty(codigoAlmacen)) {
            Almacen alm = DataContext.getAlmacenes().getByCodigo(codigoAlmacen);

            if (alm == null) {
                // When the warehouse is missing locally, a warehouse sync is scheduled through
                // ViewUtils.executeAsync and the lookup below runs again straight away.
                ViewUtils.executeAsync(new ICallback() {
                    @Override
                    public void call() {
                        new SyncData(SincronizacionActivity.this).syncAlmacenes();
                    }
                });
            }

            // Second lookup after scheduling the sync; its result alone decides which of the two
            // labelled formats is shown.
            alm = DataContext.getAlmacenes().getByCodigo(codigoAlmacen);
            if (alm != null) {
                almacen = String.format("%s - %s", codigoAlmacen, alm.getDescripcion());
            } else {
                almacen = String.format("%s - Almacén no encontrado", codigoAlmacen);
            }
        }

        ViewUtils.fillString(this, R.id.almacen, almacen);
    }

    private void printerTest() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be dismissed by tapping outside; any exception thrown while building
        // or printing the test ticket is shown as a toast instead of propagating.
        builder.setMessage(R.string.msg_imprimir_ticket).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.yes, (dialog, i) -> {
            try {
                PrintTicketTest printer = new PrintTicketTest();
                printer.print();
            } catch (Exception e) {
                Toast.makeText(SincronizacionActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }).setNegativeButton(R.string.cancel, (dialog, i) -> dialog.cancel());

        builder.create().show();
    }

    private void enviarIdentificador() {
        if (DorderelApplication.getCodigoOperario() != null) {
            // The mailto URI has an empty address, so the user picks the recipient in the mail
            // app; the subject carries the operator code and the body carries the value from
            // DorderelApplication.getIMEI. Nothing is sent when no operator code is set.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Identificador telefono operario: " + DorderelApplication.getCodigoOperario());
            intent.putExtra(Intent.EXTRA_TEXT, DorderelApplication.getIMEI());
            startActivity(Intent.createChooser(intent, "Send email..."));
        }
    }
}
