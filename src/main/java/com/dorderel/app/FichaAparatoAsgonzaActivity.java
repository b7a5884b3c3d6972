/*
 * Edits one apparatus record (building and lift type, model, people, load, stops, speed, cables,
 * phone line and more) for a code taken from the launching intent or the saved state. On create it
 * fills the spinners from array resources, then a background task pushes pending technical records
 * and syncs the one for this code, and only after that reads the record from DataContext and
 * copies it into the views with loadModel. updateModel copies the views back into that same record
 * object, and saveModel chains updateModel, validateModel and a store that marks the record
 * pending transfer. Picker dialogs for installer, maneuver and phone model write into the record
 * and redraw the views. The back key does nothing, so the user leaves through the action bar's
 * save or cancel actions.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dorderel.data.DataContext;
import com.dorderel.models.AparatoTecAsgonza;
import com.dorderel.service.SyncData;
import com.dorderel.utils.Log;
import com.dorderel.utils.OnSyncTaskEvent;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.SyncTask;
import com.dorderel.utils.UIHelper;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FichaAparatoAsgonzaActivity extends Activity {

    private static final String TAG = "FichaAparatoAsgonzaActivity";
    /**
     * Shows the loading dialog while the initial sync runs and hides it in onPostExecute.
     */
    protected UIHelper helper;

    /**
     * Same key for the intent extra and for the saved instance state, so both places carry the
     * code under one name.
     */
    public final static String PARAM_CODIGO_APARATO = "CODIGO_APARATO";
    /**
     * Code of the record being edited; null when neither bundle holds the key.
     */
    private String codigoAparato;
    /**
     * The record being edited; null until the sync task finishes, and loadModel, updateModel and
     * validateModel all return early while it is null.
     */
    private AparatoTecAsgonza aparato;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aparatos_edit_datostecnicos_asgonza);

        final ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("Aparato");
        actionBar.setHomeAction(new SaveAparatoAction());

        actionBar.addAction(new CancelAparatoAction());


        // Restores the code after the activity is recreated; only the code is kept in the bundle,
        // the record itself is read again after the sync below.
        if (savedInstanceState != null)
        {
            codigoAparato = savedInstanceState.getString(PARAM_CODIGO_APARATO);
        }

        // Read after the saved state, so when both carry the key the intent's value wins; extras
        // without the key give null from getString and overwrite the restored code.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            codigoAparato = extras.getString(PARAM_CODIGO_APARATO);
        }

        //Inicializar los spinners
        ViewUtils.fillSpinner(this,R.id.tipoAscensor, R.array.tipoAparato_asgonza_array);
        ViewUtils.fillSpinner(this,R.id.modeloAscensor, R.array.modeloAparato_asgonza_array);
        ViewUtils.fillSpinner(this, R.id.personas, R.array.personas_array);
        ViewUtils.fillSpinner(this,R.id.carga, R.array.carga_aszonza_array);
        ViewUtils.fillSpinner(this, R.id.paradas, R.array.paradas_array);
        ViewUtils.fillSpinner(this, R.id.velocidad, R.array.velocidad_array);
        ViewUtils.fillSpinner(this, R.id.cables, R.array.cables_array);
        ViewUtils.fillSpinner(this, R.id.diametro, R.array.diametro_array);
        ViewUtils.fillSpinner(this, R.id.cerradura, R.array.cerradura_array);
        ViewUtils.fillSpinner(this, R.id.estado_telefono, R.array.estado_telefono_asgonza_array);
        ViewUtils.fillSpinner(this, R.id.tipo_telefono, R.array.tipo_telefono_asgonza_array);
        ViewUtils.fillSpinner(this, R.id.tipoEdificio, R.array.tipoEdificio_asgonza_array);

        // A new phone state is copied into the record and the views are redrawn at once, so
        // loadModel shows or hides the 81.22 checkbox to match; while the record is null both
        // calls do nothing.
        final Spinner spinEstadoTelefono = (Spinner)findViewById(R.id.estado_telefono);
        spinEstadoTelefono.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id){
                updateModel();
                loadModel();
            }
            public void onNothingSelected(AdapterView<?> parent){
            }
        });

        helper = new UIHelper(this);
        // Stays up until onPostExecute, covering both the send and the sync.
        helper.showLoadingDialog("Cargando datos ...");

        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // Runs off the UI thread: pending local technical records are sent first, then
                // this code's record is fetched; the returned count is not used by onPostExecute.
                SyncData sync = new SyncData(FichaAparatoAsgonzaActivity.this);
                sync.sendDatosTecnicosAsgonza();
                return sync.syncDatosTecnicosAsgonza(codigoAparato);
            }

            @Override
            protected void onPostExecute(Integer result) {
                helper.dismissLoadingDialog();
                // Read whatever the sync returned; if no record exists for the code, aparato stays
                // null and the views keep their spinner defaults.
                aparato = DataContext.getDatosTecnicos().getByCodigoAparatoAsgonza(codigoAparato);
                loadModel();
            }
        };
        task.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start this runs before the sync task finishes, so loadModel returns at once; on
        // later resumes it redraws the views from the record.
        loadModel();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Copies the screen into the record and stores it without validating and without setting
        // the pending flag, so edits survive recreation; the bundle only gets the code.
        super.onSaveInstanceState(outState);
        updateModel();
        DataContext.getDatosTecnicos().update(aparato);
        outState.putString(PARAM_CODIGO_APARATO,codigoAparato);
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Asks for confirmation in a dialog that back or an outside touch cannot dismiss; on "Sí" with
     * failed validation the dialog closes, the error toast shows and the screen stays open.
     */
    private void doAccept() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("¿Desea grabar los datos técnicos?")
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (saveModel()) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Finishes without storing and without calling setResult, so the caller gets Android's default
     * RESULT_CANCELED.
     */
    private void doCancel()
    {
        finish();
    }

    /**
     * Copies every record field into its view; spinners are matched by item text, and the phone
     * state also decides whether the 81.22 checkbox is shown.
     */
    private void loadModel()
    {
        if (aparato == null) return;

        ViewUtils.fillString(this,R.id.codigoAparato, aparato.getCodigoAparato());
        ViewUtils.fillString(this,R.id.infoAparato, aparato.getInfo());
        ViewUtils.setSpinnerItem(this,R.id.tipoEdificio, aparato.getTipoEdificioText());
        ViewUtils.setSpinnerItem(this,R.id.tipoAscensor, aparato.getTipoAparatoText());
        ViewUtils.setSpinnerItem(this,R.id.modeloAscensor, aparato.getModeloText());
        ViewUtils.setSpinnerItem(this,R.id.personas, aparato.getNumPersonas());
        ViewUtils.setSpinnerItem(this,R.id.carga, aparato.getCarga());
        ViewUtils.setSpinnerItem(this,R.id.paradas, aparato.getNumParadas());
        ViewUtils.setSpinnerItem(this,R.id.velocidad, aparato.getVelocidad());
        ViewUtils.setSpinnerItem(this,R.id.cables, aparato.getNumCables());
        ViewUtils.setSpinnerItem(this,R.id.diametro, aparato.getDiametroCable());
        ViewUtils.setSpinnerItem(this,R.id.cerradura, aparato.getCerraduraSM());
        ViewUtils.setSpinnerItem(this,R.id.estado_telefono, aparato.getEstadoTelefono());
        ViewUtils.setSpinnerItem(this,R.id.tipo_telefono, aparato.getTipoTelefono());
        ViewUtils.fillString(this,R.id.ano_instalacion, aparato.getAnoInstalacion());
        //La opción de la norma 81.22 solo se muestra
        //si el teléfono funciona o no se ha informado
        String estadoTelefono = aparato.getEstadoTelefono();
        // An empty state or "Funciona" shows the checkbox; any other state, such as "Sin línea",
        // hides it.
        if (StringUtils.isEmpty(estadoTelefono) || StringUtils.isEquals(estadoTelefono, "Funciona"))
        {
            ViewUtils.setVisibility(this,R.id.cumplir_81_22, View.VISIBLE);
        }
        else
        {
            ViewUtils.setVisibility(this,R.id.cumplir_81_22, View.GONE);
        }
        // Filled even while hidden, so the stored value survives a round trip through updateModel.
        ViewUtils.fillBoolean(this,R.id.cumplir_81_22, aparato.isNorma8182());
        ViewUtils.fillBoolean(this,R.id.echotestqr, aparato.isEchoTestQR());
        ViewUtils.fillBoolean(this,R.id.echotest, aparato.isEchoTest());
        ViewUtils.fillString(this,R.id.telefono, aparato.getTelefono());
        ViewUtils.fillString(this,R.id.llavin, aparato.getLlavin());
        ViewUtils.fillBoolean(this,R.id.salaMaquinas, aparato.isSalaMaquinas());
        ViewUtils.fillString(this,R.id.observaciones, aparato.getObservaciones());
        ViewUtils.fillString(this,R.id.observacionesPDA, aparato.getObservacionesPDA());
        ViewUtils.fillString(this,R.id.instalador, aparato.getInstalador());
        ViewUtils.fillString(this,R.id.maniobra, aparato.getManiobra());
        ViewUtils.fillString(this,R.id.modelo_telefono, aparato.getModeloTelefono());
        ViewUtils.fillString(this, R.id.potenciaMotor, aparato.getPotenciaMotor());
        // The int is turned into text to match a spinner item; updateModel parses the chosen item
        // back to an int.
        ViewUtils.setSpinnerItem(this,R.id.numeroViviendas, String.valueOf(aparato.getNumViviendas()));

        // Listeners are set again on every load; setOnClickListener replaces the earlier one, so
        // repeated loads do not stack handlers. A null check lets layouts without the button pass.
        final Button btnInstalador = (Button)findViewById(R.id.btnInstalador);
        if (btnInstalador != null)
        {
            btnInstalador.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mostrarInstaldores();
                }
            });
        }

        final Button btnManiobra = (Button)findViewById(R.id.btnManiobra);
        if (btnManiobra != null)
        {
            btnManiobra.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mostrarManiobras();
                }
            });
        }

        final Button btnTelefono = (Button)findViewById(R.id.btnTelefono);
        if (btnTelefono != null)
        {
            btnTelefono.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mostrarTelefonos();
                }
            });
        }

        // Only when Company.isJarama() returns true is the email button shown and wired.
        if(Company.isJarama()){
            loadModelJara();
        }


    }

    /**
     * Makes the send-mail button visible and on click asks for an address, then stores the record,
     * runs a forced sync and sends the record's code with the address through syncCorreoEC.
     */
    public void loadModelJara(){
        ViewUtils.setVisibility(this,R.id.sendmail,View.VISIBLE);
        final Button btnEnviarCorreo =(Button)findViewById(R.id.sendmail);
        if (btnEnviarCorreo != null)
        {
            btnEnviarCorreo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //Código para enviar correo

                    final EditText input = new EditText(v.getContext());
                    input.setHint("Escribe tu correo aquí");

                    AlertDialog.Builder builderSendMail = new AlertDialog.Builder(v.getContext());
                    builderSendMail.setTitle("Enviar correo");
                    builderSendMail.setMessage("Ingrese el correo a enviar:");
                    builderSendMail.setView(input);
                    builderSendMail.setPositiveButton("Enviar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Trimmed before checking; an empty address and a missing record both
                            // end in the same "Debe ingresar un correo." toast.
                            final String correo = input.getText().toString().trim();
                            if(!correo.isEmpty() && aparato != null) {
                                if (android.util.Patterns.EMAIL_ADDRESS.matcher(correo).matches()) {
                                    // Stores the record (validated and marked pending) so the
                                    // forced sync below carries the latest data.
                                    saveModel();

                                    // The email request is only started from onFinish, after the
                                    // sync task has completed.
                                    new SyncTask(FichaAparatoAsgonzaActivity.this,R.string.force_sync, new OnSyncTaskEvent() {
                                        @Override
                                        public void onFinish() {
                                            // The network call gets its own single thread because
                                            // onFinish gives no background thread for it; results
                                            // go back through runOnUiThread since toasts must be
                                            // shown on the UI thread.
                                            ExecutorService executor = Executors.newSingleThreadExecutor();
                                            executor.execute(() -> {
                                                try {
                                                    SyncData sync = new SyncData(FichaAparatoAsgonzaActivity.this);
                                                    // aparato is read when the thread runs, not when the
                                                    // dialog was confirmed.
                                                    String responseBody = sync.syncCorreoEC(aparato.getCodigoAparato(), correo);

                                                    runOnUiThread(() -> {
                                                        // Any non-null, non-empty body counts as sent; null
                                                        // or "" gives the empty-response toast.
                                                        if (responseBody != null && !responseBody.isEmpty()) {
                                                            Toast.makeText(FichaAparatoAsgonzaActivity.this,
                                                                    "Correo enviado", Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            Toast.makeText(FichaAparatoAsgonzaActivity.this,
                                                                    "Respuesta vacía del servidor", Toast.LENGTH_LONG).show();
                                                        }
                                                    });

                                                } catch (Exception e) {
                                                    // Any exception, network or parsing, is reported
                                                    // with its message instead of ending the thread
                                                    // silently.
                                                    runOnUiThread(() -> Toast.makeText(FichaAparatoAsgonzaActivity.this,
                                                            "Error enviando correo: " + e.getMessage(), Toast.LENGTH_LONG).show());
                                                }
                                            });
                                        }
                                    }).execute(5);

                                }else {
                                    Toast.makeText(FichaAparatoAsgonzaActivity.this, "Ingrese un correo válido", Toast.LENGTH_SHORT).show();
                                }
                            } else{
                                Toast.makeText(v.getContext(), "Debe ingresar un correo.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    builderSendMail.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builderSendMail.show();
                }
            });
        }
    }


    /**
     * Each setter takes the view's value with the record's current value passed as the second
     * argument, so the record holds what the screen shows.
     */
    private void updateModel()
    {
        if (aparato == null) return;

        aparato.setInstalador(ViewUtils.getStringView(this,R.id.instalador, aparato.getInstalador()));
        aparato.setTipoEdificioText(ViewUtils.getSpinnerView(this,R.id.tipoEdificio, aparato.getTipoEdificioText()));
        aparato.setTipoAparatoText(ViewUtils.getSpinnerView(this,R.id.tipoAscensor, aparato.getTipoAparatoText()));
        aparato.setModeloText(ViewUtils.getSpinnerView(this,R.id.modeloAscensor, aparato.getModeloText()));
        aparato.setNumPersonas(ViewUtils.getSpinnerView(this,R.id.personas, aparato.getNumPersonas()));
        aparato.setCarga(ViewUtils.getSpinnerView(this,R.id.carga, aparato.getCarga()));
        aparato.setNumParadas(ViewUtils.getSpinnerView(this,R.id.paradas, aparato.getNumParadas()));
        aparato.setVelocidad(ViewUtils.getSpinnerView(this,R.id.velocidad, aparato.getVelocidad()));
        aparato.setNumCables(ViewUtils.getSpinnerView(this,R.id.cables, aparato.getNumCables()));
        aparato.setDiametroCable(ViewUtils.getSpinnerView(this,R.id.diametro, aparato.getDiametroCable()));
        aparato.setCerraduraSM(ViewUtils.getSpinnerView(this,R.id.cerradura, aparato.getCerraduraSM()));
        aparato.setEstadoTelefono(ViewUtils.getSpinnerView(this,R.id.estado_telefono, aparato.getEstadoTelefono()));
        aparato.setTipoTelefono(ViewUtils.getSpinnerView(this,R.id.tipo_telefono, aparato.getTipoTelefono()));
        aparato.setNorma8182(ViewUtils.getBooleanView(this,R.id.cumplir_81_22, aparato.isNorma8182()));
        aparato.setEchoTestQR(ViewUtils.getBooleanView(this,R.id.echotestqr, aparato.isEchoTestQR()));
        aparato.setEchoTest(ViewUtils.getBooleanView(this,R.id.echotest, aparato.isEchoTest()));
        aparato.setManiobra(ViewUtils.getStringView(this,R.id.maniobra, aparato.getManiobra()));
        aparato.setAnoInstalacion(ViewUtils.getStringView(this,R.id.ano_instalacion, aparato.getAnoInstalacion()));
        aparato.setTelefono(ViewUtils.getStringView(this,R.id.telefono, aparato.getTelefono()));
        aparato.setLlavin(ViewUtils.getStringView(this,R.id.llavin, aparato.getLlavin()));
        aparato.setSalaMaquinas(ViewUtils.getBooleanView(this,R.id.salaMaquinas, aparato.isSalaMaquinas()));
        aparato.setPotenciaMotor(ViewUtils.getStringView(this, R.id.potenciaMotor, aparato.getPotenciaMotor()));
        // The number of dwellings is the value of the item chosen on the spinner, as loadModel sets
        // it; with no item chosen the stored number stays.
        String numViviendas = ViewUtils.getSpinnerView(this, R.id.numeroViviendas, null);
        // The chosen item must be numeric text: "12" becomes 12.
        aparato.setNumViviendas(numViviendas != null ? Integer.parseInt(numViviendas) : aparato.getNumViviendas());
        aparato.setObservaciones(ViewUtils.getStringView(this,R.id.observaciones, aparato.getObservaciones()));
        aparato.setObservacionesPDA(ViewUtils.getStringView(this,R.id.observacionesPDA, aparato.getObservacionesPDA()));
    }

    /**
     * Checks every rule before returning, collecting each missing field into one message, so the
     * user sees all gaps at once rather than one per save.
     */
    private boolean validateModel()
    {
        if (aparato == null) return false;

        boolean ok = true;
        String errores = "";

        if (StringUtils.isEmpty(aparato.getInstalador()))
        {
            errores += "Falta informar el instalador!\n";
            ok = false;
        }

        if (StringUtils.isEmpty(aparato.getTipoAparato()))
        {
            errores += "Falta informar el tipo de aparato!\n";
            ok = false;
        }

        if (StringUtils.isEmpty(aparato.getModelo()))
        {
            errores += "Falta informar el modelo del aparato!\n";
            ok = false;
        }

        if (StringUtils.isEmpty(aparato.getNumParadas()))
        {
            errores += "Falta informar el nº de paradas!\n";
            ok = false;
        }

        if (StringUtils.isEmpty(aparato.getEstadoTelefono()))
        {
            errores += "Falta informar el estado del teléfono!\n";
            ok = false;
        }

        if (StringUtils.isEmpty(aparato.getTipoTelefono()))
        {
            errores += "Falta informar el tipo de teléfono!\n";
            ok = false;
        }

        // No phone number is required when the state is "Sin línea" or "Sin teléfono" or the type
        // is "No Tiene Teléfono".
        boolean noTieneTelefono = StringUtils.isEquals(aparato.getEstadoTelefono(), "Sin línea") || StringUtils.isEquals(aparato.getEstadoTelefono(), "Sin teléfono") || StringUtils.isEquals(aparato.getTipoTelefono(), "No Tiene Teléfono");
        // Otherwise the number needs at least 9 characters: "91234567" (8) fails, "912345678" (9)
        // passes.
        if (!noTieneTelefono && (StringUtils.isEmpty(aparato.getTelefono()) || StringUtils.length(aparato.getTelefono())<9))
        {
            errores += "Falta informar el teléfono!\n";
            ok = false;
        }

        if (StringUtils.isEmpty(aparato.getAnoInstalacion()))
        {
            errores += "Falta informar el año de instalación!\n";
            ok = false;
        }

        if (StringUtils.isEmpty(aparato.getPotenciaMotor()))
        {
            errores += "Falta informar la potencia del motor!\n";
            ok = false;
        }

        if (!ok)
        {
            // One long toast lists every missing field, one per line.
            Toast.makeText(this, errores, Toast.LENGTH_LONG).show();
        }


        return ok;
    }

    /**
     * Returns true only when the record passed validation and was stored; a false return leaves
     * the record unstored but already updated in memory.
     */
    private boolean saveModel() {
        // The screen must be copied first so validation checks what the user sees, not the last
        // stored values.
        updateModel();
        boolean ok = validateModel();
        if (!ok) return false;

        if (aparato != null)
        {
            // Marks the record for the next send of pending technical records, such as the one in
            // onCreate's task.
            aparato.setPendienteTraspaso(true);
        }
        DataContext.getDatosTecnicos().update(aparato);
        return true;
    }

    /**
     * Offers the level 0 parameters as installers; an empty list ends with a hint to sync the
     * master data.
     */
    private void mostrarInstaldores()
    {
        try
        {
            List filtro = DataContext.getParametros().getParametrosNivel(0,null);
            if (filtro.isEmpty())
            {
                Toast.makeText(this, "No existen instaladores!\nPruebe de sincronizar los maestros", Toast.LENGTH_LONG).show();
                return;
            }


            final String[] items = StringUtils.ListToSingleArray(filtro);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Seleccione un instalador");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    final String selectedItem = items[which];
                    if (aparato != null)
                    {
                        // Choosing the same installer changes nothing; a new one clears the
                        // maneuver, because the maneuver list in mostrarManiobras depends on the
                        // installer.
                        if (!StringUtils.isEquals(selectedItem,aparato.getInstalador()))
                        {
                            aparato.setInstalador(selectedItem);
                            aparato.setManiobra(null);
                            loadModel();
                        }
                    }
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
        catch(Exception e)
        {
            // Any exception while building the list or dialog is logged and no dialog appears.
            Log.e(TAG,e);
        }
    }

    /**
     * Offers the level 1 parameters filtered by the record's installer, so an installer has to be
     * chosen first.
     */
    private void mostrarManiobras()
    {
        try
        {
            String instalador = "";
            if (aparato != null)
            {
                instalador = aparato.getInstalador();
            }
            // Also covers a null record, since instalador then stays "".
            if (StringUtils.isEmpty(instalador))
            {
                Toast.makeText(this, "Debe seleccionar un instalador!", Toast.LENGTH_LONG).show();
                return;
            }

            List filtro = DataContext.getParametros().getParametros(1, instalador);
            if (filtro.isEmpty())
            {
                Toast.makeText(this, "No existen maniobras!", Toast.LENGTH_LONG).show();
                return;
            }


            final String[] items = StringUtils.ListToSingleArray(filtro);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Seleccione una maniobra");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    aparato.setManiobra(items[which]);
                    loadModel();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
        catch(Exception e)
        {
            Log.e(TAG,e);
        }
    }

    /**
     * Offers the level 3 parameters as phone models and stores the chosen one in the record.
     */
    private void mostrarTelefonos()
    {
        try
        {
            List filtro = DataContext.getParametros().getParametrosNivel(3,null);
            if (filtro.isEmpty())
            {
                Toast.makeText(this, "No existen modelos!\nPruebe de sincronizar los conceptos", Toast.LENGTH_LONG).show();
                return;
            }


            final String[] items = StringUtils.ListToSingleArray(filtro);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Seleccione un modelo");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    if (aparato != null)
                    {
                        aparato.setModeloTelefono(items[which]);
                    }
                    // Redraws even when the record is null; loadModel then returns at once.
                    loadModel();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
        catch(Exception e)
        {
            Log.e(TAG,e);
        }
    }

    /**
     * Home action with the edit icon; saving goes through doAccept's confirmation dialog.
     */
    private class SaveAparatoAction extends ActionBar.AbstractAction {
        public SaveAparatoAction() {
            super(R.drawable.ic_menu_edit);
        }

        @Override
        public void performAction(View view) {
            doAccept();
        }
    }

    /**
     * Extra action with the close icon; leaves through doCancel without storing.
     */
    private class CancelAparatoAction extends ActionBar.AbstractAction {
        public CancelAparatoAction() {
            super(R.drawable.ic_menu_close_clear_cancel);
        }

        @Override
        public void performAction(View view) {
            doCancel();
        }
    }

}
