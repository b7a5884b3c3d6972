/*
 * Edits one EquipoOTPCIGAGRUDIE record that belongs to a parent EquipoOTPCIGA, shown in a tabbed
 * pager built from a technical-data template. onCreate resolves the record from saved state first,
 * then from intent extras, and otherwise creates and stores a new one. loadModel copies the record
 * into the views, and updateModel copies the views back; updateModel runs before a page change, a
 * state save and a save. Saving asks for confirmation, validates, stores the record and its
 * template lines, and finishes with RESULT_OK. Cancelling deletes the record only when this screen
 * created it.
 */
package com.dorderel.appExtintores;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.R;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.PlantillaViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.LineaPlantillaDatosTecnicosParte;
import com.dorderel.models.pci.EquipoOTPCIGA;
import com.dorderel.models.pci.EquipoOTPCIGAGRUDIE;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class FichaGrupoPresionGDActivity extends Activity {
    
    /**
     * Key for the record id in both saved state and intent extras; PARAM_ID_DET carries the parent
     * equipment id the same way.
     */
    public static final String PARAM_ID = "ID";
    public static final String PARAM_ID_DET = "PARAM_ID_DET";
    /**
     * Only ever written to and read from saved state, never from the launching intent.
     */
    private static final String PARAM_ISNEW = "PARAM_ISNEW";
    public static final String PARAM_REAONLY = "PARAM_REAONLY";

    /**
     * Request codes passed to ViewUtils.fillString for the two date fields; onActivityResult
     * matches them to know which date to set.
     */
    private static final int ALTA_DATETIME_ID = 990;
    private static final int BAJA_DATETIME_ID = 991;

    /**
     * A single page, so the pager has one tab and its titles array holds one matching entry.
     */
    private static final int[] CONTENT_VIEWS = new int[] {
        R.layout.edit_grupo_abastecimiento_grudie1
    };
    private static final int[] CONTENT_TITLES = new int[] {
        R.string.general
    };

    /**
     * The record being edited; onCreate guarantees it is non-null before any view work happens.
     */
    private EquipoOTPCIGAGRUDIE linea;
    private EquipoOTPCIGA equipo;
    private PlantillaViewsAdapter viewsAdapter;
    /**
     * Template lines filled from linea; they are checked in updateModel and validateModel and
     * stored only after a successful save.
     */
    private List<LineaPlantillaDatosTecnicosParte> datos;
    /**
     * True when the record was created by this screen, possibly before a recreation; discardModel
     * uses it to decide whether to delete.
     */
    private boolean isNewLine;
    private boolean readOnly = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the intent, so after a recreation the same record and parent are
        // reloaded by id.
        if (savedInstanceState != null && savedInstanceState.containsKey(PARAM_ID)) {
            linea = DataContext.getOTPCI().getEquipoOTPCIGAGRUDIEById(savedInstanceState.getInt(PARAM_ID, -1));
            equipo = DataContext.getOTPCI().getEquipoOTPCIGAById(savedInstanceState.getInt(PARAM_ID_DET, -1));
            isNewLine = savedInstanceState.getBoolean(PARAM_ISNEW);
        }

        if (getIntent() != null) {
            Bundle extras = this.getIntent().getExtras();
            if (extras != null) {
                // readOnly always comes from the extras, because it is not saved in the instance
                // state.
                readOnly = extras.getBoolean(PARAM_REAONLY, false);
                // Extras only fill in what saved state left unset.
                if (equipo == null) {
                    equipo = DataContext.getOTPCI().getEquipoOTPCIGAById(extras.getInt(PARAM_ID_DET, -1));
                }
                if (linea == null && extras.containsKey(PARAM_ID)) {
                    linea = DataContext.getOTPCI().getEquipoOTPCIGAGRUDIEById(extras.getInt(PARAM_ID, -1));
                }
            }
        }
        
        // The OR keeps a true value restored from saved state; otherwise the flag turns true
        // exactly when no record was found.
        isNewLine |= linea == null;
        
        // Creating a record needs equipo to have been resolved, since its PCI id and id are copied
        // into the new line.
        if (linea == null) {
            linea = new EquipoOTPCIGAGRUDIE();
            linea.setId( DataContext.getConfig().getNextNumEquipo() );
            linea.setPCIId(equipo.getPCIId());
            linea.setEquipoOTPCIGrupoAbastecimientoId( equipo.getId() );
            linea.setFechaAlta( new Date() );
            linea.setUniqueId( UUID.randomUUID().toString() );
            linea.setAccion( "RA" ); // por defecto
            
            // The new record is stored at once, which is why a cancel must delete it rather than
            // simply drop it.
            DataContext.getOTPCI().update(linea);
        }

        setContentView(R.layout.simple_tabs);
        
        datos = DataContext.getPlantillasDatosTecnicos().fill("GAGD", linea, "GAGD");
        
        // The last argument is false even in read-only mode; read-only is applied separately
        // through ViewUtils.enableControls below.
        viewsAdapter = new PlantillaViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES, datos, false);
        // The views are inflated by the adapter, so the first reliable loadModel happens in this
        // callback; the call in onResume may run before the views exist.
        viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
            @Override
            public void onViewsLoaded() {
            	FichaGrupoPresionGDActivity.this.loadModel();
            }
            @Override public void onInstatiateItem(View container, int position) {}
        });
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // A limit equal to the page count keeps every page's views alive, so the
        // findViewById-based load and update reach fields on pages that are not visible.
        viewPager.setOffscreenPageLimit(viewsAdapter.getCount());
        viewPager.setAdapter(viewsAdapter);

        TabPageIndicator titleIndicator = (TabPageIndicator)findViewById(R.id.indicator);
        titleIndicator.setViewPager(viewPager);
        
        titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// se guardan, por si ha habido cambios
				updateModel();
				loadModel();
				
				// With the single page in CONTENT_VIEWS, position is always 0, so this branch does
				// not run.
				if (position > 0)
					viewsAdapter.loadPlantilla(FichaGrupoPresionGDActivity.this, position);
			}
			@Override public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override public void onPageScrollStateChanged(int arg0) {}
		});

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        // In read-only mode there is no save action and the controls are disabled, but cancel
        // stays available as the way out.
        if (!readOnly) {
            actionBar.setHomeAction( new SaveExtintorAction() );
        }else{
        	ViewUtils.enableControls(this, false);
        }
        actionBar.addAction( new CancelExtintorAction() );

        actionBar.setTitle( "Grupo Diesel" );
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the ids and the new flag are written to the bundle; on recreation the record is
        // fetched again from DataContext by id.
        updateModel();
        outState.putInt(PARAM_ID, linea.getId());
        outState.putInt(PARAM_ID_DET, equipo.getId());
        outState.putBoolean(PARAM_ISNEW, isNewLine);
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        loadModel();
    }

    @Override
    public void onBackPressed() {
        // el botón atrás no hace nada
    }

    /**
     * If validation fails inside saveModel, the dialog is already gone and the screen stays open,
     * showing the toast.
     */
    private void doAccept() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("¿Desea grabar el grupo diesel?")
            .setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton("Sí", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    saveModel();
                }
            })
            .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * On confirmation the record is discarded before finishing with RESULT_CANCELED; choosing No
     * leaves everything untouched.
     */
    private void doCancel() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("¿Desea cancelar el grupo diesel?")
            .setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton("Sí", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    discardModel();
                    FichaGrupoPresionGDActivity.this.setResult(Activity.RESULT_CANCELED);
                    FichaGrupoPresionGDActivity.this.finish();
                }
            })
            .setNegativeButton("No", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void loadModel() {
        ViewUtils.fillString(this, R.id.equ_Codigo, linea.getCodigo());
        // The trailing arguments link the date fields to the request codes that onActivityResult
        // handles.
        ViewUtils.fillString(this, R.id.equ_FechaAlta, linea.getFechaAlta(), true, ALTA_DATETIME_ID);
        ViewUtils.fillString(this, R.id.equ_FechaBaja, linea.getFechaBaja(), true, BAJA_DATETIME_ID);
        
        ViewUtils.fillString(this, R.id.equ_Ubicacion, linea.getUbicacion());
        ViewUtils.fillString(this, R.id.equ_FabricanteBomba, linea.getFabricanteBomba());
        ViewUtils.fillString(this, R.id.equ_ModeloBomba, linea.getModeloBomba());
        ViewUtils.fillString(this, R.id.equ_NumSerieBomba, linea.getNumSerieBomba());
        ViewUtils.fillDouble(this, R.id.equ_CaudalNominal, linea.getCaudalNominal(), true);
        ViewUtils.fillDouble(this, R.id.equ_PresionNominal, linea.getPresionNominal(), true);
        ViewUtils.fillString(this, R.id.equ_FabricanteMotor, linea.getFabricanteMotor());
        ViewUtils.fillString(this, R.id.equ_ModeloMotor, linea.getModeloMotor());
        ViewUtils.fillString(this, R.id.equ_NumSerieMotor, linea.getNumSerieMotor());
        ViewUtils.fillString(this, R.id.equ_Potencia, linea.getPotencia());
        ViewUtils.fillString(this, R.id.equ_TipoAspiracion, linea.getTipoAspiracion());
        ViewUtils.setSpinnerItem(this, R.id.equ_Accion, linea.getAccion());
        ViewUtils.fillBoolean(this, R.id.equ_Incidencia, linea.isIncidencia());
        ViewUtils.fillString(this, R.id.equ_Observaciones, linea.getObservaciones());
    }

    /**
     * Codigo and the two dates are not read back: the code is only displayed, and the dates change
     * only through onActivityResult.
     */
    private void updateModel() {

        linea.setUbicacion( ViewUtils.getStringView(this, R.id.equ_Ubicacion, linea.getUbicacion()) );
        linea.setFabricanteBomba( ViewUtils.getStringView(this, R.id.equ_FabricanteBomba, linea.getFabricanteBomba()) );
        linea.setModeloBomba( ViewUtils.getStringView(this, R.id.equ_ModeloBomba, linea.getModeloBomba()) );
        linea.setNumSerieBomba( ViewUtils.getStringView(this, R.id.equ_NumSerieBomba, linea.getNumSerieBomba()) );
        linea.setCaudalNominal( ViewUtils.getDoubleView(this, R.id.equ_CaudalNominal, linea.getCaudalNominal()) );
        linea.setPresionNominal( ViewUtils.getDoubleView(this, R.id.equ_PresionNominal, linea.getPresionNominal()) );
        linea.setFabricanteMotor( ViewUtils.getStringView(this, R.id.equ_FabricanteMotor, linea.getFabricanteMotor()) );
        linea.setModeloMotor( ViewUtils.getStringView(this, R.id.equ_ModeloMotor, linea.getModeloMotor()) );
        linea.setNumSerieMotor( ViewUtils.getStringView(this, R.id.equ_NumSerieMotor, linea.getNumSerieMotor()) );
        linea.setPotencia( ViewUtils.getStringView(this, R.id.equ_Potencia, linea.getPotencia()) );
        linea.setTipoAspiracion( ViewUtils.getStringView(this, R.id.equ_TipoAspiracion, linea.getTipoAspiracion()) );
        linea.setAccion( ViewUtils.getSpinnerView(this, R.id.equ_Accion, linea.getAccion()) );
        linea.setIncidencia( ViewUtils.getBooleanView(this, R.id.equ_Incidencia, linea.isIncidencia()) );
        linea.setObservaciones( ViewUtils.getStringView(this, R.id.equ_Observaciones, linea.getObservaciones()) );

        // The returned message is ignored here; only validateModel reports it.
        ViewUtils.validateChecklist(datos, linea); 
    }

    /**
     * Collects every failure before showing one toast; for example, a missing location and a
     * missing motor serial give both messages joined with no separator, and the method returns
     * false.
     */
    private boolean validateModel() {
        String mensaje = "";
        boolean invalid = false;
        
        String res;
        
        if (StringUtils.isEmpty(linea.getUbicacion())) {
            mensaje += "Falta informar la ubicación!" ;
            invalid = true;
        }
        
        if (StringUtils.isEmpty(linea.getNumSerieBomba())) {
            mensaje += "Falta informar el nº de serie de la bomba!" ;
            invalid = true;
        }
        
        if (StringUtils.isEmpty(linea.getNumSerieMotor())) {
            mensaje += "Falta informar el nº de serie del motor!" ;
            invalid = true;
        }
        
        res = ViewUtils.validateChecklist(datos, linea);
        if ( !StringUtils.isEmpty(res) ){
        	// The checklist result goes on its own line through addLine, unlike the field messages
        	// above it.
        	mensaje = StringUtils.addLine(mensaje, res);
            invalid = true;
        }
        
        if (invalid) {
            Toast toast = Toast.makeText(this, mensaje, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 50, 50);
            toast.show();
        }

        return !invalid;
    }

    /**
     * Order matters: views are flushed, then validated, then the state is set to "M" and the
     * revision date is stamped before storing.
     */
    private boolean saveModel() {
        updateModel();
        
        if ( !validateModel() )
            return false;

        linea.setEstado("M");
        linea.setFechaRevision(new Date());
        
        // The template lines are stored only when the record update reports at least one affected
        // row; on failure the screen stays open.
        if (DataContext.getOTPCI().update(linea) > 0) {
            DataContext.getPlantillasDatosTecnicos().updateLineasParte(datos);
            
            FichaGrupoPresionGDActivity.this.setResult(Activity.RESULT_OK);
            FichaGrupoPresionGDActivity.this.finish();

            return true;
        }
        else {
            Toast.makeText(this, "Error grabando el elemento", Toast.LENGTH_LONG).show();
        }
        
        return false;
    }

    /**
     * An existing record is left as stored, because cancelling writes nothing to it.
     */
    private void discardModel() {
        if (isNewLine) {
            DataContext.getOTPCI().delete(linea);
        }
    }

    /**
     * Home action of the action bar; it is only installed when the screen is editable.
     */
    private class SaveExtintorAction extends ActionBar.AbstractAction {

        public SaveExtintorAction() {
            super(R.drawable.ic_menu_edit);
        }

        @Override
        public void performAction(View view) {
            doAccept();
        }
    }

    /**
     * Always added, so even read-only screens can be closed.
     */
    private class CancelExtintorAction extends ActionBar.AbstractAction {

        public CancelExtintorAction() {
            super(R.drawable.ic_menu_close_clear_cancel);
        }

        @Override
        public void performAction(View view) {
            doCancel();
        }
    }
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the two date requests are handled; a non-OK result or a null intent leaves the
        // record unchanged.
        if (requestCode == ALTA_DATETIME_ID || requestCode == BAJA_DATETIME_ID) {
            if (resultCode == Activity.RESULT_OK && data != null)
            {
                // A result without the extra yields 0, which becomes the epoch date.
                long dateTime = data.getLongExtra("RESULT_DATE", 0L);

                Date date = new Date( dateTime );
                if (requestCode == ALTA_DATETIME_ID)
                    linea.setFechaAlta(date);

                else if (requestCode == BAJA_DATETIME_ID)
                    linea.setFechaBaja( date );

                // Refreshes the fields so the chosen date shows at once.
                loadModel();
            }
        }
    }
}
