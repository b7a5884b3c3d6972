package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.viewpager.widget.ViewPager;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Administrador;
import com.dorderel.models.Aparato;
import com.dorderel.models.Aviso;
import com.dorderel.models.Card;
import com.dorderel.models.Cliente;
import com.dorderel.models.Foto;
import com.dorderel.models.LineaAviso;
import com.dorderel.models.User;
import com.dorderel.models.Zona;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.Storage;
import com.dorderel.utils.UIAdminHelper;
import com.dorderel.utils.UIClientHelper;
import com.dorderel.utils.ViewUtils;
import com.viewpagerindicator.TabPageIndicator;
import java.util.Date;

/**
 * Editing screen for an internal job (trabajo interno) on an Aviso and its LineaAviso. Pages are
 * built from parallel layout/title arrays, and edits write back to the linea model.
 */
public class FichaTrabajosInternosActivity extends Activity
		implements OnEditTrabajoOperarioListener, ICodigoAparato,
		OnEditContactoListener {

	private static final String TAG = "FichaTrabajosInternosActivity";
	
	public static final String PARAM_ID_AVISO = "ID_AVISO";
	public static final String PARAM_ID_CARD = "PARAM_ID_CARD";
	public static final String PARAM_ID_LINEA_AVISO = "ID_LINEA";
	public static final String PARAM_CODIGO_APARATO = "CODIGO_APARATO";
	public static final String PARAM_BARCODE = "BARCODE";
	public static final String PARAM_ATRAPAMIENTO = "PARAM_ATRAPAMIENTO";
	public static final String PARAM_SERVICIO24H= "PARAM_SERVICIO24H";
	public static final String RESULT_ID = "RESULT_ID";
	private static final String PARAM_IS_NEW_AVISO = "ISNEWAVISO";
	private static final String PARAM_IS_NEW_LINE = "ISNEWLINE";
	
	//INTERFAZ
	private UIAdminHelper adminHelper;
	private UIClientHelper clientHelper;
	private boolean bloqueado;
	private ViewsAdapter viewsAdapter;
	private ViewPager pager;
	private TabPageIndicator titleIndicator;
	private Administrador admin;
	private User usuario;
	private Cliente cliente;
	private Card card;
	private Aviso aviso;	
	private LineaAviso linea;
	private Zona zonaAviso;
	private int page;
	private String numFac;
	private String motivoAviso;
	private String ope2;
	private String onlineInfo;
	private Aparato aparato;
	private boolean requerirMaterialFactura = false;
	private boolean requerirLecturaInmape = false;
	
	private boolean isNewAviso;
	private boolean isNewLine;
	
	private boolean isSoren;
	private boolean isInapelsa;
	private boolean isInyman;
	private boolean isAberlift;
	private boolean isBeltran;
	private boolean isPhilbert;
	private boolean isVertitec;
	private boolean isGexxi;
	private boolean isRycam;
	private boolean isMacPuarsa;
	private boolean isAsvall;
	private boolean isJohima;
	private boolean isPuertas;
	private boolean isMaber;
	private boolean isElaluza;
	private boolean isMecano;
	private boolean isRamaseGava;
	private boolean isExcelsior;
	private boolean isDepablos;

    private boolean isCamprubi;
    private boolean isCodigoBarrasActivo;
    private boolean isIntegral;
	private boolean isHorasRequired;
	private boolean isNewAvisoAtrapamiento;
		
	/**
	 * Default page set. CONTENT_VIEWS and CONTENT_TITLES are parallel arrays: index N of one is
	 * the layout for the tab titled by index N of the other. Both must keep the same length and
	 * order, 8 entries each here.
	 */
	private static final int CONTENT_VIEWS[] = { 
										R.layout.avisos_edit_page1,
										R.layout.avisos_edit_page2,
										R.layout.recordatorios,	
										R.layout.contactos_edit_full,	
										R.layout.avisos_edit_page4,
										R.layout.materiales,
										R.layout.avisos_edit_page7,										
										R.layout.fotos_list		};
	
	private static final int CONTENT_TITLES[] = { 	R.string.trabajo_interno,
													R.string.motivo,
													R.string.recordatorio,
													R.string.contactos,
													R.string.resolucion,
													R.string.materiales,
													R.string.firmas,
													R.string.fotos							};
	
	
	/**
	 * Variant with a validation first page and an extra Tiempos page (avisos_edit_page3), giving 9
	 * layouts. There is no matching titles array, so whatever pairs it with titles must supply
	 * exactly 9.
	 */
	private static final int CONTENT_VIEWS_VALIDA[] = { 
									R.layout.avisos_edit_page1_valida,
									R.layout.avisos_edit_page2, // Horas
									R.layout.recordatorios, // Recordatorios
									R.layout.contactos_edit_full, // Portal
									R.layout.avisos_edit_page3, // Tiempos
									R.layout.avisos_edit_page4, // Reparacion
									R.layout.materiales, // Material
									R.layout.avisos_edit_page7,	// firmas						
									R.layout.fotos_list }; // Fotos
									
	
	/**
	 * 10 layouts, paired one-to-one with CONTENT_TITLES_ONLEVEL. The Observaciones page sits at
	 * index 3, so every later index is shifted by one compared with the default set.
	 */
	private static final int CONTENT_VIEWS_ONLEVEL[] = { 
		R.layout.avisos_edit_page1, 
		R.layout.avisos_edit_page2, // Horas
		R.layout.recordatorios, // Recordatorios
		R.layout.observaciones_libre, // Observaciones
		R.layout.contactos_edit_full, // Portal
		R.layout.avisos_edit_page3, // Tiempos
		R.layout.avisos_edit_page4, // Reparacion
		R.layout.materiales, // Material
		R.layout.avisos_edit_page7,	// firmas						
		R.layout.fotos_list }; // Fotos
	
	private static final int CONTENT_TITLES_ONLEVEL[] = {	R.string.aviso,
											R.string.motivo,
											R.string.recordatorio,
											R.string.observaciones,
											R.string.contactos,
											R.string.accion,
											R.string.resolucion,
											R.string.materiales,
											R.string.firmas,
											R.string.fotos						};
		
	/**
	 * 9 titles with no same-named layout array. Here observaciones comes after contactos, so the
	 * layouts it is paired with must follow the same order.
	 */
	private static final int CONTENT_TITLES_TECVALIFT[] = {	R.string.aviso,
		R.string.motivo,
		R.string.recordatorio,
		R.string.contactos,
		R.string.observaciones,
		R.string.resolucion,
		R.string.materiales,
		R.string.firmas,
		R.string.fotos						};
	
	/**
	 * 10 layouts, paired with CONTENT_TITLES_RAMASE_GAVA. The calidad page sits at index 6,
	 * between Reparacion and Material.
	 */
	private static final int CONTENT_VIEWS_RAMASE_GAVA[] = { 
		R.layout.avisos_edit_page1, 
		R.layout.avisos_edit_page2, // Horas
		R.layout.recordatorios, // Recordatorios
		R.layout.contactos_edit_full, // Portal
		R.layout.avisos_edit_page3, // Tiempos
		R.layout.avisos_edit_page4, // Reparacion
		R.layout.avisos_edit_page_calidad, // Horas calidad
		R.layout.materiales, // Material
		R.layout.avisos_edit_page7,	// firmas						
		R.layout.fotos_list }; // Fotos
	
	private static final int CONTENT_TITLES_RAMASE_GAVA[] = {	R.string.aviso,
		R.string.motivo,
		R.string.recordatorio,
		R.string.contactos,		
		R.string.accion,
		R.string.resolucion,
		R.string.horas_calidad,
		R.string.materiales,
		R.string.firmas,
		R.string.fotos						};

    private static final int CONTENT_VIEWS_CAMPRUBI[] = {
            R.layout.avisos_edit_page1, // aviso
            R.layout.avisos_edit_page2, // Horas
            R.layout.recordatorios, // Recordatorios
            R.layout.contactos_edit_full, // Portal
            R.layout.avisos_edit_page4, // Reparacion
            R.layout.materiales, // Material
            R.layout.avisos_edit_page7,	// firmas
            R.layout.fotos_list };// Fotos

    private static final int CONTENT_TITLES_CAMPRUBI[] = {	R.string.aviso,
            R.string.motivo,
            R.string.recordatorio,
            R.string.contactos,
            R.string.resolucion,
            R.string.materiales,
            R.string.firmas,
            R.string.fotos};

	/**
	 * In this set Fotos comes before firmas. The titles array below follows the same order, so the
	 * two must be edited together.
	 */
	private static final int CONTENT_VIEWS_APM[] = { 
		R.layout.avisos_edit_page1, 
		R.layout.avisos_edit_page2, // Horas
		R.layout.recordatorios, // Recordatorios
		R.layout.contactos_edit_full, // Portal
		R.layout.avisos_edit_page3, // Tiempos
		R.layout.avisos_edit_page4, // Reparacion
		R.layout.materiales, // Material
		R.layout.fotos_list,	// Fotos
		R.layout.avisos_edit_page7}; // firmas
	
	private static final int CONTENT_TITLES_APM[] = {	R.string.aviso,
		R.string.motivo,
		R.string.recordatorio,
		R.string.contactos,		
		R.string.accion,
		R.string.resolucion,
		R.string.materiales,
		R.string.fotos,
		R.string.firmas};
	
	/**
	 * Order differs from the default: recordatorios is second and contactos is near the end.
	 * CONTENT_TITLES_JOHIMA mirrors this order index by index.
	 */
	private static final int CONTENT_VIEWS_JOHIMA[] = {	
		R.layout.avisos_edit_page1, // aviso
		R.layout.recordatorios, // Recordatorios						
		R.layout.avisos_edit_page2,
		R.layout.avisos_edit_page3,
		R.layout.avisos_edit_page4,
		R.layout.avisos_edit_page7,
		R.layout.materiales, // Material        						
		R.layout.contactos_edit_full, // Portal
		R.layout.fotos_list }; // Fotos
	
	private static final int CONTENT_TITLES_JOHIMA[] = 	{ 	R.string.aviso,
		R.string.recordatorio,
        R.string.motivo,
        R.string.accion,
        R.string.resolucion,
        R.string.firmas,
        R.string.materiales,
        R.string.contactos,
		R.string.fotos							};

	/**
	 * Reduced set of 6 pages with no recordatorios, contactos or tiempos page. Paired with
	 * CONTENT_TITLES_GyH.
	 */
	private static final int CONTENT_VIEWS_GyH[] = {	
		R.layout.avisos_edit_page1, // aviso
		R.layout.avisos_edit_page2,												
		R.layout.avisos_edit_page4,
		R.layout.materiales, // Material							
		R.layout.avisos_edit_page7,	
		R.layout.fotos_list }; // Fotos
	
	private static final int CONTENT_TITLES_GyH[] = 	{ 	R.string.aviso,
		R.string.motivo,
        R.string.resolucion,
        R.string.materiales,
        R.string.firmas,
		R.string.fotos							};
	
	/**
	 * Ten pages, ending with the verification list at index 9. Paired with CONTENT_TITLES_ASMON.
	 */
	private static final int CONTENT_VIEWS_ASMON[] = {
		R.layout.avisos_edit_page1,
		R.layout.avisos_edit_page2, // Horas
		R.layout.recordatorios, // Recordatorios
		R.layout.contactos_edit_full, // Portal
		R.layout.avisos_edit_page3, // Tiempos						
		R.layout.avisos_edit_page4, // Accion realizada	
		R.layout.materiales, // Material
		R.layout.avisos_edit_page7, // firmas
		R.layout.fotos_list, // Fotos						
		R.layout.verifylist} ; // Lista de verificacion
	
	private static final int CONTENT_TITLES_ASMON[] = {
		R.string.aviso,
		R.string.motivo,
		R.string.recordatorio,
		R.string.contactos,						
		R.string.accion,
		R.string.resolucion,
		R.string.materiales,
		R.string.firmas,
		R.string.fotos,
		R.string.verifylist_2}; // Lista de verificacion
	
	/**
	 * Eleven pages, with observaciones and engrase inserted before firmas. Paired with
	 * CONTENT_TITLES_ELALUZA.
	 */
	private static final int CONTENT_VIEWS_ELALUZA[] = {
		R.layout.avisos_edit_page1, 
		R.layout.avisos_edit_page2, // Horas
		R.layout.recordatorios, // Recordatorios
		R.layout.contactos_edit_full, // Portal
		R.layout.avisos_edit_page3, // Tiempos
		R.layout.avisos_edit_page4, // Reparacion
		R.layout.materiales, // Material
		R.layout.observaciones_edit, // Observaciones de interes
		R.layout.avisos_engrase_edit_page1,// Localizacion reengrasado
		R.layout.avisos_edit_page7, // Firmas
		R.layout.fotos_list}; // Fotos
	
	private static final int CONTENT_TITLES_ELALUZA[] = {
		R.string.aviso,
		R.string.motivo,
		R.string.recordatorio,
		R.string.contactos,
		R.string.accion,
		R.string.resolucion,
		R.string.materiales,
		R.string.observaciones_interes,
		R.string.info_engrase,
		R.string.firmas,
		R.string.fotos};
	
	/**
	 * Recordatorios is first here, before the general page. Any code that assumes page 0 is the
	 * aviso page does not hold for this set.
	 */
	private static final int CONTENT_VIEWS_LEVAGALIA	[] = { 							 
		R.layout.recordatorios, // Recordatorios
		R.layout.avisos_edit_page1, // general
		R.layout.avisos_edit_page2,
		R.layout.contactos_edit_full, // Portal
		R.layout.avisos_edit_page3,
		R.layout.avisos_edit_page4,
		R.layout.materiales,
		R.layout.avisos_edit_page7,	// Firmas					
		R.layout.fotos_list };	// Fotos
	
	private static final int CONTENT_TITLES_LEVAGALIA[] = {
		R.string.recordatorio,
		R.string.aviso,
		R.string.motivo,
		R.string.contactos,
		R.string.accion,
		R.string.resolucion,
		R.string.materiales,
		R.string.firmas,
		R.string.fotos};

	/**
	 * Request codes for startActivityForResult. Several values collide, for example
	 * SIGNATURE_OPERARIO2_ACTIVITY and RECORDATORIO_EDIT are both 3, so a result handler must tell
	 * them apart by context as well as by code.
	 */
	private static final int AVERIAS_ACTIVITY = 8;
	private static final int AVERIAS2_ACTIVITY = 12;
	private static final int AVERIAS3_ACTIVITY = 13;
	private static final int AVERIAS4_ACTIVITY = 14;
	private static final int AVERIAS5_ACTIVITY = 15;
	private static final int AVERIAS6_ACTIVITY = 16;
	private static final int AVERIAS7_ACTIVITY = 17;
	private static final int TRABAJOS_OPERARIO_ACTIVITY = 7;
	private static final int ARTICULOS_ACTIVITY = 4;
	private static final int ARTICULOS_EPSILON_ACTIVITY = 21;
	private static final int RECORDATORIOS_ACTIVITY = 6;
	private static final int RECORDATORIOS_ACTIVITY_EDIT = 22;
	private static final int RECORDATORIO_EDIT = 3;
	private static final int PARAMETROS_ACTIVITY = 5;
	/**
	 * Fixed request code, much larger than the rest, kept apart from the small sequential codes.
	 */
	private static final int CB_END_REQUEST_CODE = 49375;
	private static final int CAPTURE_IMAGE_ACTIVITY = 100;	
	private static final int SELECT_IMAGE_ACTIVITY = 99;
	private static final int APARATOS_ACTIVITY = 9;
	private static final int OBSERVACIONES_FOTO_ACTIVITY = 10;
	private static final int PARAMETROS_NIVEL_ACTIVITY = 11;
	private static final int SIGNATURE_CUSTOMER_ACTIVITY = 1;
	private static final int SIGNATURE_OPERARIO_ACTIVITY = 2;
	private static final int SIGNATURE_OPERARIO2_ACTIVITY = 3;
	/**
	 * Shares the value 2 with SIGNATURE_OPERARIO_ACTIVITY.
	 */
	private static final int RECORDATORIO_MARK_AS_NOT_SENDED = 2;
    private static final int CONTACTOS_ACTIVITY = 19;
	private static final int DESCRIPCIONES_ACTIVITY = 18;
	private static final int CONCEPTOS_ACTIVITY = 20;
	private static final int CONCEPTOS1_ACTIVITY = 23;
	private static final int CONCEPTOS2_ACTIVITY = 24;
	private static final int CONCEPTOS3_ACTIVITY = 25;	
	private static final int CONCEPTOS4_ACTIVITY = 26;
	private static final int GASTOS_ACTIVITY = 27;	
	private static final int DESCRIPCIONES_RESOLUCION_ACTIVITY = 28;
	private static final int DESCRIPCIONES_RESOLUCION_ACTIVITY2 = 31;
	private static final int DESCRIPCIONES_RESOLUCION_ACTIVITY3 = 32;
	private static final int CAUSAS_AVISO_ACTIVITY = 29;
	private static final int EFECTOS_AVISO_ACTIVITY = 30;
	/**
	 * Dialog ids 900–1001 live in their own range, but TIPOS_ACTIVITY = 1002 sits right next to
	 * them.
	 */
	private static final int TIME_DIALOG_ASIGNACION_AVISO_ID = 1001;
	private static final int TIPOS_ACTIVITY = 1002;

	private int positionHoras;

    private static final int TIME_DIALOG_AVISO_ID = 1000;
	private static final int TIME_DIALOG_FIN_ID = 999;
	private static final int TIME_DIALOG_INICIO_ID = 998;
	private static final int TIME_DIALOG_DESPLAZAMIENTO_ID = 997;

    private static final int TIME_DIALOG_FECHA_INICIO = 900;
    private static final int TIME_DIALOG_FECHA_FIN = 901;

	private EditText filterText;
	/**
	 * Boxed Boolean, starts as true.
	 */
	private Boolean primeraCarga = true;
	
	private Uri photoFileUri;

	// Si se indica una incidencia en la firma, se descarta la firma del cliente
	private class IncidenciaItemSelectedListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			if (linea.getIncidenciaFirma() == 0 && pos>0 && linea.getFechaFirmaCliente()!=null)
			{
				// Clearing the date, deleting the stored signature file and refreshing the image
				// keep the model, the disk and the UI in agreement.
				linea.setFechaFirmaCliente(null);
				
				// Signature file path: <root>/avisos/A<codigoOperario>_<lineaId>. Example:
				// operator 12, line 345 gives <root>/avisos/A12_345.
				String filename  =  Company.getRootPath() + "/avisos/A" + linea.getCodigoOperario() + "_" + String.valueOf(linea.getId());
				Storage.deleteFirma(filename);
				ViewUtils.fillImage(FichaTrabajosInternosActivity.this, R.id.sign_customer, filename);
			}							
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
		
	}
	
	private IncidenciaItemSelectedListener incidenciaFirmaListener = new IncidenciaItemSelectedListener();
	
	/**
	 * Keeps a paired CheckBox stored in the view's tag in step with this one.
	 */
	CompoundButton.OnCheckedChangeListener finalizadoListener = new CompoundButton.OnCheckedChangeListener() {
		
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			CheckBox checkBox =  (CheckBox)buttonView.getTag();
			if (checkBox != null)
			{
				// The listener is detached before setChecked and reattached afterwards, so that
				// mirroring the state does not call this method again in a loop.
				checkBox.setOnCheckedChangeListener(null);
				checkBox.setChecked(isChecked);
				checkBox.setOnCheckedChangeListener(this);
			}
			
			// Marking the job finished also resets the equipment state to 0, both on screen and in
			// the model.
			if (Company.isBeltran() && isChecked)
			{
				ViewUtils.fillBoolean(FichaTrabajosInternosActivity.this, R.id.estadoAparato, false);
                linea.setEstadoAparato(0);
			}
			
			if (Company.isEnier()) {
                // The model is saved from the UI first and then reloaded, so that values derived
                // from the finished flag are redrawn.
                updateModel();
                loadModel();
            }
        }
    };

	TextWatcher watcher = new TextWatcher() {		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {			
		}		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {			
		}		
		@Override
		public void afterTextChanged(Editable str) {
			// Runs after every keystroke, so the billing fields in the model stay current on every
			// edit.
			updateModelFacturacion();
		}
	};
	    
	private View.OnClickListener callClicklistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(v.getId() == R.id.btnCall){
				verifyCallContact(R.id.telefono_aviso);
			}
			else if(v.getId() == R.id.btnCall2){
				verifyCallContact(R.id.telefono_aviso2);
			}
			else if(v.getId() == R.id.btnCallPresidente){
				verifyCallContact(R.id.telefono_presidente);
			}
			else if(v.getId() == R.id.btnCallSecretario){
				verifyCallContact(R.id.telefono_secretario);
			}
			else if(v.getId() == R.id.btnCallPortero){
				verifyCallContact(R.id.telefono_portero);
			}
			else if(v.getId() == R.id.btnCallContacto){
				verifyCallContact(R.id.telefono_contacto);
			}
			else if(v.getId() == R.id.btnCall3){
				verifyCallContact(R.id.telefono_aviso_movil);
			}
			else if (v.getId()==R.id.btnCallCom) {				
				callComercialAsvall();	
			}
			else if(v.getId() == R.id.btnCall_tel_apa1){
				verifyCallContact(R.id.telefono_apa1);
			}
			else if(v.getId() == R.id.btnCall_tel_apa2){
				verifyCallContact(R.id.telefono_apa2);
			}
			else if(v.getId() == R.id.btnCallCabina){
				verifyCallContact(R.id.telefono_cabina);			
			}
		}
	};

	/**
	 * A long press on a photo opens an options menu. Views with no Foto in their tag are ignored
	 * and the event is not consumed.
	 */
	private View.OnLongClickListener deleteFotoListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View view) {
			if (view.getTag() == null)
				return false;
			
			final Foto foto = (Foto)view.getTag();

			AlertDialog.Builder builder;
			AlertDialog alertDialog;
		            
            builder = new AlertDialog.Builder(FichaTrabajosInternosActivity.this);
            builder.setTitle(R.string.opciones_foto)
            	.setItems(linea.getFechaFin() == null ? R.array.opciones_foto_array : R.array.opciones_foto_2_array, new DialogInterface.OnClickListener() {
	    			@Override
	    			public void onClick(DialogInterface dialog, int which) {
	    	            // The name is inverted: this is true when the job has no end date, in
	    	            // other words while it is still open. The menu indices below depend on
	    	            // which options array was shown. An open job gets obs/view/delete (0/1/2).
	    	            // A finished job gets view/mark-not-sent (0/1).
	    	            boolean isFinalizado = linea.getFechaFin() == null;
	    	            if (which == 0 && isFinalizado)
	    	            {
	    	            	Intent i = new Intent(FichaTrabajosInternosActivity.this, FichaObservacionesActivity.class);
	    	            	i.putExtra("PARAM_TITLE", getString(R.string.obs_foto));
	    	            	i.putExtra("PARAM_ID", foto.getId());
	    	            	i.putExtra("PARAM_OBSERVACIONES", foto.getObservaciones());
	    	            	startActivityForResult(i, OBSERVACIONES_FOTO_ACTIVITY);
	    	            }
	    	            else if ((which == 1 && isFinalizado) || which == 0 && !isFinalizado)
	    	            	ViewUtils.openImageWithDefaultViewer(FichaTrabajosInternosActivity.this, foto.getNombre());
	    	            else if (which == 2 && isFinalizado)
	    	            {
	    	            	// The photo is removed from the in-memory list in every case. It is
	    	            	// deleted from storage only if it was persisted, that is, if its id is
	    	            	// greater than 0.
	    	            	linea.getFotos().remove(foto);
	    	            	if (foto.getId() > 0)
	    	            		DataContext.getFotos().delete(foto);
	    	            	loadFotos();
	    	            }
	    	            else if(which == 1 && !isFinalizado)
		            	{
		            		// Flags the photo so it is sent again, without changing it locally.
		            		DataContext.getFotos().markAsNotSended("id", foto.getId());
		            	} 
	    			}
	    			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	    				@Override
	    				public void onClick(DialogInterface dialog, int id) {
	    					dialog.cancel();
	    				}
	    			});
            
            alertDialog = builder.create();
            alertDialog.show();
            return true;
		}
	};
	private View.OnClickListener searchDescripcionListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			// Mostramos el popup
			selectTipoAviso();
		}
	};
	
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
			// Deprecated Date fields are used to combine today's date with the picked hour and
			// minute. Example: picking 09:30 gives today at 09:30 local time, so any earlier day
			// is lost.
			Date currentDate = new Date();
			linea.setFechaEntrada(new Date(currentDate.getYear(),currentDate.getMonth(), currentDate.getDate(), hourOfDay, minutes));
			loadModel();
		}
	};

	/**
	 * Same as above, but sets the exit time.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener2 = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
			Date currentDate = new Date();
			linea.setFechaSalida(new Date(currentDate.getYear(),currentDate.getMonth(), currentDate.getDate(), hourOfDay, minutes));
			loadModel();
		}
	};

	/**
	 * Same as above, but sets the travel time.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener3 = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
			Date currentDate = new Date();
			linea.setFechaDesplazamiento(new Date(currentDate.getYear(),currentDate.getMonth(), currentDate.getDate(), hourOfDay, minutes));
			loadModel();
		}
	};
	
	private TextWatcher saveDataTextWatcherListener = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {		
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {			
		}
		
		// Every text change saves the whole line to the database, not just the field that changed.
		@Override
		public void afterTextChanged(Editable str) {
			updateModel();
			DataContext.getAvisos().update(linea);			
		}
	};
}
