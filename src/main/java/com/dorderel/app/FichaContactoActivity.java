/*
 * Lets the user create or edit one contact linked to an equipment code, then store it. onCreate
 * takes the contact id and equipment code from saved state or from the intent extras, loads both
 * records through DataContext, and builds a new Contacto in memory when no stored one is found. It
 * then adjusts the form to the current company. loadModel copies the model into the views on each
 * onResume, and updateModel copies the views back before state is saved and before storing.
 * saveModel validates, writes the record and returns its code and id to the caller; the back key
 * does nothing.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dorderel.config.ContactosConfig;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Contacto;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FichaContactoActivity extends Activity {
    
    private final static String TAG = "FichaContactoActivity";
    
    // Parámetros
    public static final String PARAM_ID             = "PARAM_ID";
    /**
     * The same two keys are used for incoming extras, for saved instance state and for the result
     * Intent built in saveModel.
     */
    public static final String PARAM_CODIGO_APARATO = "PARAM_CODIGO_APARATO";
    
    // Modelos
    private Aparato aparato;
    /**
     * Kept apart from aparato so the code given by the caller is still known when no Aparato
     * matches it; saveModel falls back to it for the result.
     */
    private String codigoAparato;
    /**
     * Non-null from the end of onCreate onward, since a new Contacto is built when the lookup
     * fails; every later method dereferences it without a check.
     */
    private Contacto contacto;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contactos_edit);
        
        // Configura el action-bar
        final ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.contacto);
        // The home slot holds the save action, and the cancel action is added beside it; both go
        // through a confirmation dialog first.
        actionBar.setHomeAction(new SaveContactoAction());
        actionBar.addAction(new CancelContactoAction());
        
        // Contacto que llega en los parámetros
        int id = -1;
        codigoAparato = null;
        // Saved state wins over the intent, but only when it holds PARAM_ID, which
        // onSaveInstanceState always writes.
        if (savedInstanceState != null && savedInstanceState.containsKey(PARAM_ID)) {
            id = savedInstanceState.getInt(PARAM_ID);
            codigoAparato = savedInstanceState.getString(PARAM_CODIGO_APARATO);
        } else if (getIntent() != null) {
            // Trata de recuperar el id del contacto de los parámetros
            Bundle args = getIntent().getExtras();
            if (args != null) {
                // Bundle.getInt returns 0 for a missing key, so extras without PARAM_ID give id 0,
                // which passes the id >= 0 test and is looked up; id stays -1 only when there are
                // no extras at all.
                id = args.getInt(PARAM_ID);
                codigoAparato = args.getString(PARAM_CODIGO_APARATO);
            }
        }
        
        // Busca el contacto
        if (id >= 0) {
            // A null result from getById falls through to creating a new contact below.
            contacto = DataContext.getContactos().getById(id);
        }
        
        // Obtiene el aparato
        if (codigoAparato != null) {
            aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
        }
        
        // Crea el contacto si no es encontrado
        if (contacto == null) {
            // The new contact is not written here; it reaches the store only through saveModel, so
            // cancelling leaves nothing behind.
            contacto = new Contacto();
            contacto.setCodigoAparato(codigoAparato);
            contacto.setFecha(new Date());
            // saveModel resets this to null before writing, so the value set here never reaches
            // the stored record.
            contacto.setFechaTraspaso(new Date());
            if (aparato != null) {
                contacto.setCodigoCliente(aparato.getCodigoCliente());
                if (Company.isAPM()) {
                    // Only for APM is the contract code filled, taken from the aparato's
                    // getGuiasContrapeso value.
                    contacto.setCodigoContrato(aparato.getGuiasContrapeso());
                }
            }
        }
        
        // Controles a invisibles
        if (Company.isJohima()) {
            // Johima limits the floor field to 30 characters.
            ViewUtils.setMaxlength(this, R.id.piso_contacto, 30);
        }
        // Camprubi, Philbert and Alapont replace the free-text cargo field with a spinner of fixed
        // choices whose first entry is blank. loadModel and updateModel test the same three
        // companies, so a company added here must be added there as well.
        if (Company.isCamprubi()) {
            String[] cargos =  {"", "PRESIDENTE", "SECRETARIO", "PORTERO", "CONTACTO"};
            ViewUtils.setVisibility(this, R.id.cargo_contacto, View.GONE);
            ViewUtils.setVisibility(this, R.id.cargo_contacto_spinner, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.horario_contacto_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.horario_contacto, View.VISIBLE);
            ViewUtils.setSpinnerAdapter(this, R.id.cargo_contacto_spinner, cargos);
        } else if (Company.isSetel()) {
            // Setel keeps the text cargo field, relabels the second phone as mobile and shows the
            // schedule field, which loadModel and updateModel handle in their own Setel branch.
            ViewUtils.setText(this, R.id.telefono_contacto2_text, "Móvil");
            ViewUtils.setVisibility(this, R.id.horario_contacto_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.horario_contacto, View.VISIBLE);
        } else if (Company.isPhilbert()) {
            String[] cargos =  {"", "Presidente", "Secretario", "Portero", "Contacto", "Administrador", "Inquilino"};
            ViewUtils.setVisibility(this, R.id.cargo_contacto, View.GONE);
            ViewUtils.setVisibility(this, R.id.cargo_contacto_spinner, View.VISIBLE);
            // Philbert enters the name in its own field; loadModel and updateModel pick the same
            // view id for that company.
            ViewUtils.setVisibility(this, R.id.persona_contacto_philbert, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.persona_contacto, View.GONE);
            ViewUtils.setSpinnerAdapter(this, R.id.cargo_contacto_spinner, cargos);
        } else if (Company.isAlapont()) {
            ViewUtils.setVisibility(this, R.id.cargo_contacto_spinner, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.cargo_contacto, View.GONE);
            String[] cargos =  {"", 
                    "Administrador", "Contacto", "Encargado", "Portero", "Presidente", "Secretario", "Vecino"};
            ViewUtils.setSpinnerAdapter(this, R.id.cargo_contacto_spinner, cargos);
        } else if (Company.isLinde()) {
            // Linde hides the whole cargo block, and validateModel does not require a cargo for
            // Linde.
            ViewUtils.setVisibility(this, R.id.lnl_cargo_contacto, View.GONE);
        }
        
        // The mobile phone field depends on configuration rather than on the company, and
        // loadModel and updateModel only touch telefono2 when this same flag is set.
        if (ContactosConfig.contactosConfig().hasMobilePhone()) {
            ViewUtils.setVisibility(this, R.id.telefono_contacto2_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.telefono_contacto2, View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the current edits into contacto first; only the id and code go into the bundle,
        // so the field values come back through the views' own saved state.
        updateModel();
        
        // Guarda el modelo
        outState.putInt(PARAM_ID, contacto.getId());
        outState.putString(PARAM_CODIGO_APARATO, codigoAparato);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The views hold the restored edits here; copy them into the model before onResume refills the views.
        updateModel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refills the views from contacto after creation and after each return to the screen.
        loadModel();
    }

    private void doAccept() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(R.string.msg_grabar_contacto);
        alertDialog.setCancelable(false);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        // The boolean from saveModel is ignored here: on failed validation or a failed write, the
        // dialog closes, a toast is shown and the screen stays open.
        alertDialog.setPositiveButton(R.string.yes, (dialog, which) -> saveModel());
        alertDialog.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
        alertDialog.create().show();
    }
    
    private void doCancel() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(R.string.msg_cancelar_contacto);
        alertDialog.setCancelable(false);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setPositiveButton(R.string.yes, (dialog, which) -> {
            // discardModel does nothing, so confirming only closes the screen with RESULT_CANCELED
            // and writes nothing.
            discardModel();
            FichaContactoActivity.this.setResult(RESULT_CANCELED);
            FichaContactoActivity.this.finish();
        });
        alertDialog.setNegativeButton(R.string.no, (dialog, which) -> dialog.cancel());

        alertDialog.create().show();
    }

    /**
     * Carga los datos del contacto
     */
    private void loadModel() {
        // aparato is null when no code arrived or no match was found; the equipment fields then
        // keep what the layout shows.
        if (aparato != null) {
            ViewUtils.fillString(this, R.id.codigoAparato, this.aparato.getCodigoAparato());
            ViewUtils.fillString(this, R.id.infoAparato, this.aparato.getInfo(false, !Company.isGeXXI(), false));
        }
        // Datos del contacto
        if (contacto.getFecha() != null) {
            // Shows the date alone, in the device locale's default date format, without the time.
            ViewUtils.fillString(this, R.id.fecha_contacto, DateFormat.getDateInstance().format(contacto.getFecha()));
        }
        ViewUtils.fillString(this, !Company.isPhilbert() ? R.id.persona_contacto : R.id.persona_contacto_philbert, contacto.getNombre());
        ViewUtils.fillString(this, R.id.telefono_contacto, contacto.getTelefono());
        // The admin indicator is shown only when the contact has a non-empty admin code.
        ViewUtils.setVisibility(this, R.id.contacto_admin, StringUtils.isEmpty(contacto.getCodigoAdmin()) ? View.GONE : View.VISIBLE);
        if (ContactosConfig.contactosConfig().hasMobilePhone()) {
            ViewUtils.fillString(this, R.id.telefono_contacto2, contacto.getTelefono2());
        }
        ViewUtils.fillString(this, R.id.piso_contacto, contacto.getPiso());
        // The spinner companies also fill the schedule; Setel fills it just below, since it keeps
        // the text cargo field.
        if (Company.isCamprubi() || Company.isPhilbert() || Company.isAlapont()) {
            ViewUtils.setSpinnerItem(this, R.id.cargo_contacto_spinner, contacto.getCargo());
            ViewUtils.fillString(this, R.id.horario_contacto, contacto.getHorario());
        } else {
            ViewUtils.fillString(this, R.id.cargo_contacto, contacto.getCargo());
        }
        if (Company.isSetel()) {
            ViewUtils.fillString(this, R.id.horario_contacto, contacto.getHorario());
        }
        ViewUtils.fillString(this, R.id.email_contacto, contacto.getEmail());
        ViewUtils.fillBoolean(this, R.id.enviar_mail, contacto.isEnviarMail());
    }
    
    /**
     * Actualiza los campos del contacto con los de la vista
     */
    private void updateModel() {
        // Datos del contacto
        contacto.setNombre(ViewUtils.getStringView(this, !Company.isPhilbert() ? R.id.persona_contacto : R.id.persona_contacto_philbert, contacto.getNombre()));
        contacto.setTelefono(ViewUtils.getStringView(this, R.id.telefono_contacto, contacto.getTelefono()));
        if (ContactosConfig.contactosConfig().hasMobilePhone()) {
            contacto.setTelefono2(ViewUtils.getStringView(this, R.id.telefono_contacto2, contacto.getTelefono2()));
        }
        contacto.setPiso(ViewUtils.getStringView(this, R.id.piso_contacto, contacto.getPiso()));
        // This must match the company tests in onCreate and loadModel, or the cargo is read from a
        // hidden view.
        if (Company.isCamprubi() || Company.isPhilbert() || Company.isAlapont()) {
            contacto.setCargo(ViewUtils.getSpinnerView(this, R.id.cargo_contacto_spinner, contacto.getCargo()));
            contacto.setHorario(ViewUtils.getStringView(this, R.id.horario_contacto, contacto.getHorario()));
        } else {
            contacto.setCargo(ViewUtils.getStringView(this, R.id.cargo_contacto, contacto.getCargo()));
        }
        if (Company.isSetel()) {
            contacto.setHorario(ViewUtils.getStringView(this, R.id.horario_contacto, contacto.getHorario()));
        }
        contacto.setEmail(ViewUtils.getStringView(this, R.id.email_contacto, contacto.getEmail()));
        contacto.setEnviarMail(ViewUtils.getBooleanView(this, R.id.enviar_mail, contacto.isEnviarMail()));
    }
    
    /**
     * Valida el contacto y genera un mensaje de error en caso de haber problemas
     */
    private boolean validateModel() {
        List<String> messages = new ArrayList<String>();
        // Every failed check is collected before reporting, so all problems show at once; for
        // example, a Philbert contact missing both name and floor gets a two-line toast.
        if (StringUtils.isEmpty(contacto.getNombre())) {
            messages.add("Falta el nombre del contacto");
        }
        // Cargo is required for every company except Dictator and Linde.
        if (!Company.isDictator() && !Company.isLinde() && StringUtils.isEmpty(contacto.getCargo())) {
            messages.add("Falta el cargo del contacto");
        }
        if (Company.isPhilbert() && StringUtils.isEmpty(contacto.getPiso())) {
            messages.add("Falta el piso del contacto");
        }
        if (Company.isPhilbert() && StringUtils.isEmpty(contacto.getTelefono())) {
            messages.add("Falta el teléfono del contacto");
        }
        if (!messages.isEmpty()) {
            // The messages are joined with newlines into one long toast, and the caller stays on
            // the screen.
            Toast.makeText(this, String.join("\n", messages), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Guarda el modelo de los datos
     */
    private boolean saveModel() {
        // Actualiza el modelo con los datos actuales
        updateModel();
        // Validaciones
        if (!validateModel()) {
            // Returns without closing; the edits already copied into contacto stay in memory.
            return false;
        }
        // Marca el contacto para ser transferido y lo graba
        contacto.setFechaTraspaso(null);
        // Success means the update call returned a count above zero; otherwise an error toast is
        // shown and the screen stays open.
        if (DataContext.getContactos().update(contacto) > 0) {
            Intent returnData=new Intent();
            // Returns the found aparato's code if there is one, else the code the screen was
            // opened with, which may be null.
            returnData.putExtra(PARAM_CODIGO_APARATO, aparato != null ? aparato.getCodigoAparato() : codigoAparato);
            // The id is read after the update call has run.
            returnData.putExtra(PARAM_ID, contacto.getId());
            setResult(RESULT_OK, returnData);
            finish();
            return true;
        } else {
            // Toast indicando que no se ha podido grabar el contacto
            Toast.makeText(this, R.string.msg_error_grabar_contacto, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Nada que descartar: el contacto solo se graba al aceptar
     */
    private void discardModel() {
    }
    
    /**
     * Bound to the home slot in onCreate.
     */
    private class SaveContactoAction extends ActionBar.AbstractAction {
        public SaveContactoAction() {
            super(R.drawable.ic_menu_edit);
        }
        @Override
        public void performAction(View view) {
            doAccept();
        }       
    }
    
    /**
     * Added as an extra action button in onCreate.
     */
    private class CancelContactoAction extends ActionBar.AbstractAction {
        public CancelContactoAction() {
            super(R.drawable.ic_menu_close_clear_cancel);
        }
        @Override
        public void performAction(View view) {
            doCancel();
        }       
    }
    
    /**
     * Desactiva el botón atrás; se sale con las acciones de grabar o cancelar.
     */
    @Override
    public void onBackPressed() {
    }
}
