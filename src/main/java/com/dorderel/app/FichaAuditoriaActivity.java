package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.adapters.LineaActaAdapter;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Auditoria;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.text.DateFormat;
import java.util.Date;

public class FichaAuditoriaActivity extends Activity {
    
    /**
     * Log tag for this screen.
     */
    private final static String TAG = "FichaAuditoriaActivity";
    
    // Parámetros
    public static final String PARAM_ID             = "ID";
    /**
     * Key for the equipment code, used only when no audit id resolves to a record.
     */
    public static final String PARAM_CODIGO_APARATO = "CODIGO_APARATO";
    /**
     * Key under which the new-record flag survives recreation, so cancelling still deletes a
     * record created before the restart.
     */
    private static final String PARAM_IS_NEW        = "PARAM_IS_NEW";
    
    // Resultados de subactividades
    public static final int CODIGO_PUNTO_GET = 4;
    
    /**
     * Request codes for sub-activities.
     */
    private static final int SIGNATURE_CUSTOMER_ACTIVITY = 1;
    private static final int SIGNATURE_OPERARIO_ACTIVITY = 2;
    private static final int SIGNATURE_OPERARIO2_ACTIVITY = 3;
    private static final int CAPTURE_IMAGE_ACTIVITY  = 100;
    private static final int SELECT_IMAGE_ACTIVITY   = 99;
    private static final int RECORDATORIOS_ACTIVITY  = 6;
    private static final int TRABAJOS_OPERARIO_ACTIVITY  = 7;
    private static final int OBSERVACIONES_FOTO_ACTIVITY  = 8;
    private static final int CONTACTOS_ACTIVITY = 5;
    
    // Define el layout manager del ViewPager
    private static final int[] CONTENT_VIEWS = {
            R.layout.auditorias_edit_page1, // Edición auditoria
            R.layout.avisos_edit_page6 // Observaciones
    };
    
    private static final int[] CONTENT_TITLES = {
            R.string.Auditoria, R.string.observaciones
    };
    
    private static final int[] CONTENT_TITLES_ASMON = {
            R.string.IIM, R.string.observaciones
    };
    
    // Views
    private ViewsAdapter viewsAdapter;
    private ViewPager pager;
    private TabPageIndicator titleIndicator;
    
    /**
     * Adapter for the record lines.
     */
    private LineaActaAdapter actaAdapter;
    
    // Modelos
    private Aparato aparato;
    private Auditoria auditoria;
    
    // Fotos
    private Uri photoFileUri;
    
    // Estado de los campos
    private boolean isNew = false; // Auditoria nuevo o actualizado
    /**
     * Finished state of the audit.
     */
    private boolean finalizada; // Auditoria finalizado o no
    /**
     * Whether the contacts tab is shown; true only for Polo.
     */
    private boolean verContactos; // Ver pestaña de contactos
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_tabs);
        
        // Configura el action-bar
        final ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("Auditoria");
        // The Asmon build shows the record as IIM instead of Auditoria.
        if (Company.isAsmon()) {
            actionBar.setTitle("IIM");
        }
        actionBar.addAction(new ShowAvisosPendientesAction(this));
        actionBar.addAction(new CancelAuditoriaAction());
        
        // Crea el view-pager
        if (Company.isAsmon()) {
            // Asmon uses its own tab titles over the same two layouts.
            viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES_ASMON);
        } else {
            viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);
        }
        
        // Los contactos solo se ven en Polo
        if (!Company.isPolo()) {
            verContactos = false;
        } else {
            verContactos = true;
        }
        
        // Pages load the record only once the adapter has built them, since the fields do not
        // exist earlier.
        viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
            public void onViewsLoaded() {
                // Carga el registro cuando se ha cargado la vista de las pestañas
                loadModel();
            }

            public void onInstatiateItem(View view, int position) {
                // Desactiva la entrada de datos si la auditoria está finalizado
                if (auditoria != null && auditoria.getA_FECHA() != null) {
                    ViewUtils.enableControls(view, false);
                }
            }
        });
        
        // Instala y asocia el view-pager al control de pestañas
        pager = (ViewPager) findViewById(R.id.pager);
        // Keep every page alive so updateModel and loadModel can reach the fields of all tabs by
        // id, not only the visible one.
        pager.setOffscreenPageLimit(viewsAdapter.getCount());
        pager.setAdapter(viewsAdapter);
        
        titleIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        titleIndicator.setViewPager(pager);
        titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Copy the edits into the model before reloading, or the refill would overwrite what
            // was typed.
            @Override
            public void onPageSelected(int position) {
                // Actualiza los datos en la vista anterior
                updateModel();
                // Carga los datos en la nueva vista
                loadModel();
            }
        });
        
        // Auditoria que llega en los parámetros
        if (savedInstanceState != null && savedInstanceState.containsKey(PARAM_ID)) {
            // NOTE: Si estamos recuperando una instancia, buscamos en el flag isNew
            auditoria = DataContext.getAuditorias().getById(savedInstanceState.getInt(PARAM_ID));
            // The saved flag wins over the default; OR-ing below can only turn it on, never off.
            isNew = savedInstanceState.getBoolean(PARAM_IS_NEW, isNew);
        }
        
        // Trata de recuperar el modelo desde los parámetros
        if (getIntent() != null) {
            Bundle args = getIntent().getExtras();
            if (args != null) {
                // Saved state takes precedence: the intent id is used only if nothing was
                // restored.
                if (auditoria == null && args.containsKey(PARAM_ID)) {
                    auditoria = DataContext.getAuditorias().getById(args.getInt(PARAM_ID));
                }
                // Sin auditoria, se toma el aparato indicado
                if (auditoria == null && args.containsKey(PARAM_CODIGO_APARATO)) {
                    aparato = DataContext.getAparatos().getByCodigoAparato(args.getString(PARAM_CODIGO_APARATO));
                }
            }
        }
        
        // Control de modificación del registro
        isNew |= (auditoria == null);
        
        // Crea el registro si no es encontrado
        if (auditoria == null) {
            // No record was found, so a new one is created from the equipment; at this point
            // aparato must be non-null.
            auditoria = new Auditoria();
            // Pone valores de los campos clave
            auditoria.setA_CODOPE(DorderelApplication.getCodigoOperario());
            auditoria.setA_CODAPA(aparato.getCodigoAparato());
            // Set explicitly because updateModel unboxes this value and would throw on null.
            auditoria.setA_ASCSUC(Boolean.FALSE);
            // Persist at once so the record has an id for onSaveInstanceState; this is why isNew
            // decides deletion on cancel.
            DataContext.getAuditorias().update(auditoria);
        } else {
            // Rebuild the equipment from the stored code of an existing audit.
            aparato = DataContext.getAparatos().getByCodigoAparato(auditoria.getA_CODAPA());
        }
        
        // Only unfinished audits get the save button; finished ones can only be closed.
        if (auditoria.getA_FECHA() == null) {
            // Habilita el botón de home de grabado de los datos
            actionBar.setHomeAction(new SaveAuditoriaAction());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Store the edits in the database before saving the id, since only the id goes into the
        // bundle.
        updateModel();
        DataContext.getAuditorias().update(auditoria);
        // Guarda el modelo
        outState.putInt(PARAM_ID, auditoria.getId());
        // Control de modificación del registro
        outState.putBoolean(PARAM_IS_NEW, isNew);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to the screen, refilling the fields from the
        // model.
        loadModel();
    }

    private void doAccept() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage("¿Desea grabar la auditoria?");
        // The dialog must be answered; back or outside touches do not dismiss it.
        alertDialog.setCancelable(false);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                saveModel();
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        
        AlertDialog alert = alertDialog.create();
        alert.show();
    }
    
    /**
     * Entry point that flushes the field values into the model without saving.
     */
    public void preSaveModel() {
        updateModel();
    }
    
    private void doCancel() {
        // Solo muestra la advertencia si la auditoria no está finalizada
        if (auditoria.getA_FECHA() == null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage("¿Desea cancelar la auditoria?");
            alertDialog.setCancelable(false);
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    discardModel();
                    FichaAuditoriaActivity.this.setResult(RESULT_CANCELED);
                    FichaAuditoriaActivity.this.finish();
                }
            });
            alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            
            AlertDialog alert = alertDialog.create();
            alert.show();
        } else {
            // A finished audit closes without asking, as nothing can be lost.
            FichaAuditoriaActivity.this.setResult(RESULT_CANCELED);
            FichaAuditoriaActivity.this.finish();
        }
    }

    /**
     * Carga los campos del registro actual
     */
    private void loadModel() {
        // Fecha y hora
        @SuppressWarnings("unused")
        DateFormat dateFormatter = DateFormat.getDateTimeInstance();
        
        // Datos de solicitud
        ViewUtils.fillString(this, R.id.codigoAparato, auditoria.getA_CODAPA());
        if (aparato != null) {
            // The Ge XXI build suppresses one part of the equipment information.
            ViewUtils.fillString(this, R.id.infoAparato, aparato.getInfo(true, true, true, true, false, null, false, !Company.isGeXXI(), false));
            ViewUtils.fillString(this, R.id.observaciones_pda, aparato.getObservaciones());
        }
        
        // Observaciones
        ViewUtils.fillString(this, R.id.observaciones, auditoria.getA_OBS());
        
        // Datos del resultado
        ViewUtils.setSpinnerItem(this, R.id.resultado, auditoria.getA_RESUL());
        // Reads the dirty-lift flag; it is never null here because new records set it to false.
        ViewUtils.fillBoolean(this, R.id.asc_sucio, auditoria.getA_ASCSUC());

        ViewUtils.hideKeyboard(this);
    }
    
    /**
     * Actualiza el modelo con los datos actuales
     */
    private void updateModel() {
        
        // Observaciones
        auditoria.setA_OBS(ViewUtils.getStringView(this, R.id.observaciones, auditoria.getA_OBS()));
        
        // Resultado
        auditoria.setA_RESUL(ViewUtils.getSpinnerView(this, R.id.resultado, auditoria.getA_RESUL()));
        
        // Campo suelto ASC sucio
        auditoria.setA_ASCSUC(ViewUtils.getBooleanView(this, R.id.asc_sucio, auditoria.getA_ASCSUC().booleanValue()));
    }

    /**
     * Guarda el modelo de los datos
     */
    private void saveModel() {
        // Actualiza el modelo con los datos actuales
        updateModel();
        
        // Validaciones
        if (!validateModel()) {
            // A failed validation leaves the screen open with the edits kept in the model.
            return;
        }
            
        // Marca la fecha de finalización
        auditoria.setA_FECHA(new Date());
        
        // Marca la auditoria para ser transferida
        auditoria.setFechaTraspaso(null);
        
        // Graba los datos
        DataContext.getAuditorias().update(auditoria);
        
        // Cierra la actividad
        setResult(Activity.RESULT_OK);
        // A finish date and a cleared transfer date mark the audit as finished and pending upload.
        finish();
    }

    /**
     * Descarta la auditoria si es nueva
     */
    private void discardModel() {
        // Borra la auditoria de la base-datos si es nueva
        if (isNew) {
            // Only records created by this screen are deleted; existing audits stay as stored.
            DataContext.getAuditorias().delete(auditoria);
        }
    }

    /**
     * Validación de los datos; de momento siempre es válida
     */
    private boolean validateModel() {
        // No rule yet, so saveModel always proceeds.
        return true;
    }
    
    /**
     * Home action that asks before finishing the audit.
     */
    private class SaveAuditoriaAction extends ActionBar.AbstractAction {
        public SaveAuditoriaAction() {
            super(R.drawable.ic_menu_edit);
        }
        @Override
        public void performAction(View view) {
            doAccept();
        }       
    }
    
    /**
     * Action that leaves the screen, discarding a new record.
     */
    private class CancelAuditoriaAction extends ActionBar.AbstractAction {
        public CancelAuditoriaAction() {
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
