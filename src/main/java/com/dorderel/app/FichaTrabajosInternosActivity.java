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
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.service.SyncData;
import com.dorderel.service.TrackerService;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.ShowAvisosPendientesAction;
import com.dorderel.utils.ShowOTsPendientesAction;
import com.dorderel.utils.ShowPedidosAction;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.SyncTask;
import com.markupartist.android.widget.ActionBar;
import java.util.List;
import com.dorderel.models.Material;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import com.dorderel.models.CausasAviso;
import com.dorderel.models.Contacto;
import com.dorderel.models.EfectosAviso;
import com.dorderel.models.Engrase;
import com.dorderel.models.ResolucionAviso;
import com.dorderel.models.TipoAviso;
import com.google.zxing.integration.android.IntentIntegrator;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.dorderel.app.adapters.AparatosAdapter;
import com.dorderel.app.adapters.ChecklistSeguridadAdapter;
import com.dorderel.app.adapters.ComunicadosAdapter;
import com.dorderel.app.adapters.GastosAdapter;
import com.dorderel.app.adapters.MaterialesAdapter;
import com.dorderel.app.adapters.MaterialesTraspasadosAdapter;
import com.dorderel.app.adapters.TrabajosOperarioAdapter;
import com.dorderel.app.adapters.VeriftListDefAdapter;
import com.dorderel.models.ChecklistSeguridad;
import com.dorderel.models.Comunicado;
import com.dorderel.models.Empresa;
import com.dorderel.models.Factura;
import com.dorderel.models.Gasto;
import com.dorderel.models.MaterialTraspasado;
import com.dorderel.models.TrabajoOperario;
import com.dorderel.models.VerifylistDef;
import java.util.ArrayList;
import com.dorderel.utils.TPVHelper;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.GridView;
import com.dorderel.app.adapters.ContactosAdapter;
import com.dorderel.app.adapters.FotosAdapter;
import com.dorderel.app.adapters.RecordatoriosAdapter;
import com.dorderel.app.adapters.UserSpinAdapter;
import com.dorderel.models.Recordatorio;
import com.dorderel.utils.Log;
import android.app.Dialog;
import com.dorderel.models.Averia;
import com.dorderel.models.Concepto;
import com.google.zxing.integration.android.IntentResult;
import com.dorderel.models.Articulo;
import java.util.Iterator;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import com.dorderel.models.MotivoParado;
import java.util.Calendar;
import android.content.res.Configuration;
import android.view.ViewGroup;
import com.dorderel.app.adapters.LineasServiciosAdapter;
import java.util.Arrays;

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
	// ==================== Variables privadas ====================
	private LineaAviso linea;
	private Zona zonaAviso;
	private int page;
	private String numFac;
	private String motivoAviso;
	private String ope2;
	private String onlineInfo;
    // #region PROPERTIES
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
	
	/**
	 * Photos come before signatures here, matching the APM view order.
	 */
	private static final int[] CONTENT_TITLES_APM = new int[] { R.string.aviso 
			, R.string.motivo
			, R.string.recordatorio
			, R.string.contactos 
			, R.string.accion
			, R.string.resolucion
			, R.string.materiales
			, R.string.fotos
			, R.string.firmas
			};
	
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
	
	private static final int[] CONTENT_TITLES_JOHIMA = new int[] { R.string.aviso 
			, R.string.recordatorio	
			, R.string.motivo
			, R.string.accion
			, R.string.resolucion
			, R.string.firmas
			, R.string.materiales
			, R.string.contactos 
			, R.string.fotos
			};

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
	
	private Uri photoFileUri; // archivo de imagen que se crea para el directorio de fotos

    // Si se indica una incidencia en la firma, se descarta la firma del cliente
    private class IncidenciaItemSelectedListener implements
            AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {

            // Only when no signature incidence is recorded: choosing any entry other than the
            // first clears an existing customer signature date, deletes the stored signature file
            // and refreshes the signature image.
            if (FichaTrabajosInternosActivity.this.linea.getIncidenciaFirma() == 0) {
                if (pos > 0 && FichaTrabajosInternosActivity.this.linea.getFechaFirmaCliente() != null) {
                    FichaTrabajosInternosActivity.this.linea.setFechaFirmaCliente(null);

                    // The signature file path is built from the operator code and the line id, so
                    // it must match the path used when the signature was saved.
                    String fileName = Company.getRootPath()
                            + "/avisos/A"
                            + FichaTrabajosInternosActivity.this.linea
                            .getCodigoOperario()
                            + "_"
                            + String.valueOf(FichaTrabajosInternosActivity.this.linea.getId());

                    Storage.deleteFirma(fileName);

                    ViewUtils.fillImage(FichaTrabajosInternosActivity.this,
                            R.id.sign_customer, fileName);
                }
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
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


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_tabs);
		
		isAsvall = Company.isAsvall();
		isVertitec = Company.isVertitec() || Company.isBidea() || Company.isMitopu(); 
		isInapelsa = Company.isInapelsa();
		isDepablos = Company.isDepablos() || Company.isAswen();
		isRycam = Company.isRycam();
		isBeltran = Company.isBeltran();
		isAberlift = Company.isAbelift();
		isMecano = Company.isMecano();
		isIntegral = Company.isIntegral();
		isJohima = Company.isJohima();
		isSoren = Company.isSoren();
		isInyman = Company.isInyman();
		isCamprubi = Company.isCamprubi();
		isMacPuarsa = Company.isMacpuarsa();
		isGexxi = Company.isGeXXI();
		
		isPuertas = Company.isPuertas();
		isRamaseGava = Company.isRamaseGa();
		isElaluza = Company.isElevan();
		isExcelsior = Company.isExcelsior();
		isPhilbert = Company.isPhilbert();
		isMaber = Company.isMaber();
		requerirMaterialFactura = false;
		ActionBar bar = (ActionBar) findViewById(R.id.actionbar);
		bar.setTitle("Trabajo Interno");
		
		if (Company.isYelamos()){
    		DorderelApplication.isInFicha=true;
    	}

		
		if (isJohima) {
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_JOHIMA, CONTENT_TITLES_JOHIMA);
		} else if (Company.isTecvalift()) {
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES_TECVALIFT);
		} else if (Company.isValida()) {
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_VALIDA, CONTENT_TITLES);
		} else if (Company.isOnLevel()){
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_ONLEVEL, CONTENT_TITLES_ONLEVEL);
		}else	if (isPuertas) {
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_GyH, CONTENT_TITLES_GyH);
		} else if (isCamprubi) {
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_CAMPRUBI, CONTENT_TITLES_CAMPRUBI);
		} else if (isRamaseGava) {
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_RAMASE_GAVA, CONTENT_TITLES_RAMASE_GAVA);
		} else if (Company.isAsmon()) {
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_ASMON, CONTENT_TITLES_ASMON);
		} else if (isElaluza) {
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_ELALUZA, CONTENT_TITLES_ELALUZA);
		} else if (Company.isLevagalia()) {
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_LEVAGALIA, CONTENT_TITLES_LEVAGALIA);
		} else if (Company.isAPM()) {
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_APM, CONTENT_TITLES_APM);
		} else {
			viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);
		} 

		if (isVertitec) {
			viewsAdapter.addPage(this, R.layout.factura_edit, R.string.facturacion);
		} else if (DorderelApplication.isOperarioMultiple() || Company.isGyH()) {
			viewsAdapter.addPage(this, R.layout.operarios_multiple, R.string.operarios);
		}
		
		if (Company.isVilber() || Company.isOnLevel()) {
			viewsAdapter.addPage(this, R.layout.factura_edit, R.string.facturacion);
		}
		
		if (Company.isSoren()) {
			viewsAdapter.changeLayout(R.layout.avisos_edit_page4, R.layout.avisos_edit_page3_soren);	
			viewsAdapter.removePage(R.layout.avisos_edit_page3);
		}
		
		if (Company.isAlapont()) {
			// The recent-calls page is placed straight after the reason page.
			viewsAdapter.addPageAfterId(this, R.layout.avisos_ult_llamadas, R.string.ultimas_llamadas, R.layout.avisos_edit_page2);
		}

		if (Company.isCentral()
				|| Company.isIberGruas()
				|| Company.isBataller()
				|| Company.isPlamber()
				|| Company.isSiyr()
				|| Company.isGta()
				|| Company.isAlbiol()
				|| Company.isIlles()
				|| Company.isLiftsquality()
				|| Company.isSorenEnergia()
				|| Company.isIberia()
				|| Company.isHispalis()
				|| Company.isValverde()
				|| Company.isElcanLasso()
				) {
			viewsAdapter.removePage(R.layout.contactos_edit_full);			
		}
	
		
		if (DorderelApplication.getConfig().isMostrarChecklistSeguridad()) {
			// The checklist goes in at position 6; its title depends on whether the company is
			// Inyman.
			viewsAdapter.addPage(this, R.layout.checklist_seguridad, isInyman ? R.string.checklist_seguridad_inyman : R.string.checklist_seguridad, 6);
		}
		if (Company.isPhilbert()){
			viewsAdapter.removePage(R.layout.contactos_edit_full);	
			viewsAdapter.addPageAfterId(this, R.layout.contactos_edit_full, R.string.contactos, R.layout.materiales);
		}
		if (Company.isAcsa()
        || Company.isISL()
        || Company.isEC() || Company.isMaquinas()
				) {
			viewsAdapter.removePage(R.layout.contactos_edit_full);			
		}
		if (isInapelsa) {
			viewsAdapter.removePage(R.layout.avisos_edit_page3);
		}
		
		if (isMecano) {
			viewsAdapter.addPage(this, R.layout.materiales_traspasados, R.string.materiales_traspasados);
		}
		
		if (DorderelApplication.isVerTodosContactos() || Company.isEpsilon() || Company.isCysa() || Company.isRamasest() 
			|| Company.isAkasha() || Company.isValls() || Company.isAPM() || Company.isDuplex()) { 
			viewsAdapter.changeLayout(R.layout.contactos_edit_full, R.layout.contactos);
		}
		
		if (isMacPuarsa) {
			// The signatures page is removed and added again so that it ends up last.
			viewsAdapter.removePage(R.layout.avisos_edit_page7);
			viewsAdapter.addPage(this, R.layout.avisos_edit_page7, R.string.firmas);				
		}
		if (Company.hasGastos()){
			viewsAdapter.addPage(R.layout.gastos_list, "Gastos",6);
		}
		if (Company.isDictator()){
			viewsAdapter.addPage(R.layout.observaciones_libre, "Sol.Presupuesto");
		}
		if (Company.isRekalde()){
			viewsAdapter.addPageAfterId(R.layout.observaciones_libre, "Observaciones", R.layout.avisos_edit_page3);
		}
		
		if (Company.isAitana() 
				|| Company.isSesElevacion() 
				|| Company.isBadescu()
				|| Company.isElevador()
				|| Company.isAltair()
				|| Company.isTarazona()
				|| Company.isBSE()
				|| Company.isDasan()
				|| Company.isMoovintec()
				|| Company.isHerclem()
        || Company.isEMSI()
        || Company.isArtel()
        || Company.isAscel()
				){
			viewsAdapter.removePage(R.layout.recordatorios);
		}
		
		if (Company.isExtinsa()) {
			// The title is set by index 2 before pages are removed or added, so it applies to the
			// third page in the base set.
			viewsAdapter.setPageTitle(2, getString(R.string.instalacion));		
			viewsAdapter.removePage(R.layout.contactos);
			viewsAdapter.removePage(R.layout.recordatorios);
			viewsAdapter.removePage(R.layout.avisos_edit_page3);
			// Each added page is anchored on the one added before it, so the five pages come in
			// this exact order after the reason page; moving a line out of sequence would break
			// the anchor that follows it.
			viewsAdapter.addPageAfterId(R.layout.observaciones_internas, "Obs.Rev.", R.layout.avisos_edit_page2);
			viewsAdapter.addPageAfterId(R.layout.observaciones_libre, "Mat.Instal.", R.layout.observaciones_internas);
			viewsAdapter.addPageAfterId(R.layout.cliente_edit, "Cliente", R.layout.observaciones_libre);
			viewsAdapter.addPageAfterId(R.layout.admin_edit, "Administrador", R.layout.cliente_edit);
			viewsAdapter.addPageAfterId(R.layout.online_gesdoc, "Documentos", R.layout.admin_edit);
		}
		
		if (Company.verGesDoc()){
			viewsAdapter.addPage(R.layout.online_gesdoc, "Ges.Doc.", 7);
		}
		
		viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
			
			@Override
			public void onViewsLoaded() {
				// Once the views exist, the first page and then the model are loaded, since
				// loadModel fills the controls that loadPage sets up.
				loadPage(0);
				loadModel();
			}

			@Override
			public void onInstatiateItem(View item, int position) {
				// An ended line makes every page read-only as it is built, and bloqueado is set to
				// record that state.
				if (linea != null && linea.getFechaFin() != null) {
					ViewUtils.enableControls(item, false);
					bloqueado = true;
				} else if (Company.isExtinsa()){
					// For Extinsa with an open line, building any page past the second saves the
					// line.
					if(position>1 && linea!=null){
						DataContext.getAvisos().update(linea);
					}
				}
				// For Inyman and Autesa the full contacts page is always read-only.
				if( (Company.isInyman() || Company.isAutesa()) && viewsAdapter.getPageLayoutId(position)==R.layout.contactos_edit_full) {
					ViewUtils.enableControls(item, false);

				}

			}
		});
		
		pager = (ViewPager) findViewById(R.id.pager);
		// Every page is kept alive off-screen, so controls on tabs not yet visited still exist
		// when loadModel and updateModel run; a smaller limit would let the pager destroy pages
		// whose fields are then read or written.
		pager.setOffscreenPageLimit(viewsAdapter.getCount());
		pager.setAdapter(viewsAdapter);

		titleIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		titleIndicator.setViewPager(pager);
		titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The order matters: the page being left is saved into the model before the new
				// page is loaded, then the model is reloaded so that the new tab shows those
				// changes.
				loadServicios();				
				page = position;
				updateModel();
				loadPage(position);
				loadModel(); // Se recarga el Modelo para reflejar los cambios en la pestaña al pasar a la siguiente
				loadPageLayout(position);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
		});
		
		// State saved across recreation wins over the intent: the intent below only fills aviso
		// and linea when they are still null, so a rotated screen keeps the same record.
		if (savedInstanceState != null && savedInstanceState.containsKey("ID_AVISO")) {
			aviso = DataContext.getAvisos().getById(savedInstanceState.getInt("ID_AVISO"));				
			if (aviso != null) {
				linea = aviso.getLinea(savedInstanceState.getInt("ID_LINEA", 0));		
			}
			isNewAviso = savedInstanceState.getBoolean("ISNEWAVISO", isNewAviso);
			isNewLine = savedInstanceState.getBoolean("ISNEWLINE", isNewLine);
			isNewAvisoAtrapamiento = savedInstanceState.getBoolean("PARAM_ATRAPAMIENTO", isNewAvisoAtrapamiento);
			if (savedInstanceState.containsKey("PARAM_ID_CARD"))
				card = DataContext.getCards().getById(savedInstanceState.getInt("PARAM_ID_CARD"));		
			photoFileUri = savedInstanceState.getParcelable("photoFileUri");
		}		
		
		Intent intent = getIntent();
		String codigoAparato = null;
		String barcode = null;
		int estadoLectura = 0;
		boolean servicio24h = false;
		if (intent != null) {
			Bundle extras = getIntent().getExtras(); 
			if (extras != null) {
				// The intent's aviso id is used only when nothing was restored; with neither
				// present, a new aviso is built further down.
				if (aviso == null && extras.containsKey("ID_AVISO")) {
					aviso = DataContext.getAvisos().getById(extras.getInt("ID_AVISO"));
				}
				
				if (aviso != null && linea == null) {
					linea = aviso.getLinea(extras.getInt("ID_LINEA", 0));
				} 

				// The device code is read only for a brand-new aviso; an existing aviso gets its
				// device from its own stored code instead.
				if (aviso == null && extras.containsKey("CODIGO_APARATO")) {
					codigoAparato = extras.getString("CODIGO_APARATO");
					aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
				}
				
				barcode = extras.getString("BARCODE");
				isNewAvisoAtrapamiento = extras.getBoolean("PARAM_ATRAPAMIENTO");
				servicio24h = extras.getBoolean("PARAM_SERVICIO24H");
				if (extras.containsKey("PARAM_ID_CARD"))
					card = DataContext.getCards().getById(extras.getInt("PARAM_ID_CARD"));		
			}
		}
		
		// Restored flags are only ever widened here: a missing aviso or linea forces the "new"
		// state, but a flag already true from the saved state is never cleared.
		isNewAviso |= aviso == null;
		isNewLine |= linea == null;
		

		
		// A new aviso is persisted immediately, before any line exists, so the line created below
		// can be attached to a stored record.
		if (aviso == null) {
			if (aparato != null) {
				aviso = Aviso.create(aparato);
			} else {
				aviso = new Aviso();
				aviso.setFechaAviso(new Date());
				aviso.setCodigoAparato(codigoAparato);
			}
			aviso.setCodigoOperario(DorderelApplication.getCodigoOperario());
			// Without a known device, and always for Inyman, the 24-hour flag defaults to true;
			// the company rules that follow may override it.
			aviso.setServicio24Horas(aparato != null && !isInyman ? aparato.isServicio24Horas() : true);
			
			if (Company.isArcangel()) {
				aviso.setServicio24Horas(false);
			}
			if (Company.isValida()) {
				aviso.setIncidenciaAviso(true);
			}
			aviso.setFechaLectura(new Date());
			aviso.setMarcaLecturaTraspasada(true);
			aviso.setAtrapamiento(isNewAvisoAtrapamiento);
			if (isRamaseGava && isNewAviso) {
				aviso.setFechaAsignacion(new Date());
			}
			if (Company.isAsmon() && servicio24h) {
				aviso.setServicio24Horas(true);
			}
			DataContext.getAvisos().create(aviso);
		} else {
			aparato = DataContext.getAparatos().getByCodigoAparato(aviso.getCodigoAparato());
			// The first opening of an existing aviso stamps its read time once, with the transfer
			// mark false so the read can still be sent on; later openings keep the first stamp.
			if (aviso.getFechaLectura() == null) {
				aviso.setFechaLectura(new Date());
				aviso.setMarcaLecturaTraspasada(false);
				DataContext.getAvisos().update(aviso);
				
				if (Company.isAlapont() || Company.isAmsa()) {
					new AsyncTask<Void, Void, Boolean>() {

						@Override
						protected Boolean doInBackground(Void... arg0) {
							SyncData data = new SyncData(FichaTrabajosInternosActivity.this);
							data.sendAvisosReaded();					
							return true;
						}
						
						@Override
						protected void onPostExecute(Boolean result) {
						}			
					}.execute();			
				}
			}
		}
		
		if (Company.isEnier() && aparato != null) {
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					SyncData sync = new SyncData(FichaTrabajosInternosActivity.this);
					sync.syncAparato(aparato.getCodigoAparato(), aparato.getNumRAE());
					return "";
				}
				
				@Override
				protected void onPostExecute(String result) {
					Toast.makeText(FichaTrabajosInternosActivity.this, "Datos aparato actualizado", Toast.LENGTH_LONG).show();
				}
				
			}.execute();
		}
		
		// A null line means this visit starts a fresh work line: it is created, filled from the
		// device and saved, and estadoLectura is set to 1 so the reminder and warranty notices
		// below run only for new lines.
		if (linea == null) {
			if (Company.isAsmon()) {
				DataContext.getFichajes().finalizaAbiertosTipo("C");
			}
			
			linea = aviso.createLinea();
			linea.setCodigoOperario(DorderelApplication.getCodigoOperario());
			linea.setImprimirFotos(DorderelApplication.isImprimirFotosParte());
			linea.setCuestionarioId("EMAIL");
			linea.setFechaDesplazamiento(DataContext.getUsers().getFechaUltimaAccion(linea.getCodigoOperario(), Company.isYelamos()));
			
			motivoAviso = aviso.getMotivo();
			if (aparato != null) {
				linea.setEstadoAparato(aparato.getEstado());
				if (Company.isSoren() && StringUtils.isEquals(aviso.getTipoAviso(), "S")) {
					linea.setEstadoAparato(1);
				}
				
				if (Company.isIntegral() && isNewAviso) {
					linea.setEstadoAparato(1);
				}
				
				if(Company.isBosa()
						|| Company.isBosaWB()
						|| Company.isCamprubi()) {
					aviso.setFestivo(aparato.isFestivoReducido());
					aviso.setServicio24Horas(aparato.isServicio24Horas());
				}
				
				if(Company.isPhilbert()){
					aviso.setServicio24Horas(aparato.isServicio24Horas());
				}

				if (!StringUtils.isEmpty(aparato.getObservaciones())) {
					// This assignment replaces the aviso reason copied just above rather than
					// appending to it, so with device notes present the aviso's own reason is not
					// kept in motivoAviso.
					motivoAviso = "\nNotas Aparato: " + aparato.getObservaciones();				
				} 

				if (!StringUtils.isEmpty(aparato.getObservaciones()) && Company.isMacpuarsa()) {
					linea.setIncidenciaAviso(aviso.isIncidenciaAviso());
				}

				if(isGexxi){
					linea.setCodigoAveria( aviso.getCodigoAveria());
					linea.setCodigoAveria2(aviso.getCodigoAveria2());
					// The third fault code is stored in the line's fourth slot, not its third.
					linea.setCodigoAveria4(aviso.getCodigoAveria3());
				}

				if (isRamaseGava) {
					linea.setCheck1(aparato.isAtencionPreferente());
					if (aparato != null && aparato.isBoteGrasaEnCM()) {
						Toast.makeText(this, "No se ha facturado nada de reparaciones en el último año!", Toast.LENGTH_LONG).show();
					}
				}
				
				
				if (isGexxi) {
					String msg = "";
					if (aparato.getEstado() == 1) {
						msg = msg + getString(R.string.aparato_parado_gexxi);
					}
					if (!StringUtils.isEmpty(aparato.getObservaciones())) {
						if(!StringUtils.isEmpty(msg)){
							msg+="\n";
						}
						msg+=aparato.getObservaciones();
					}
					if (!StringUtils.isEmpty(msg)) {
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					}
				} else if (aparato.getEstado() == 1) {
					Toast.makeText(this, R.string.aparato_parado_aviso, Toast.LENGTH_LONG).show(); 
				}
				
				if (Company.isInyman()) {
					Date fechaGarantia = StringUtils.parseDate(aparato.getFechaGarantia(), "dd/MM/yyyy");
					Date hoy = new Date();
					if (fechaGarantia != null && fechaGarantia.getTime() > hoy.getTime()) {
						Toast.makeText(this, getString(R.string.aparato_no_alta) + " " + aparato.getFechaGarantia(), Toast.LENGTH_LONG).show();					
					}				
				}
			}				
			if (isCamprubi && aviso.getObservacionesAviso() != null && !StringUtils.isEmpty(aviso.getObservacionesAviso())) {					
				motivoAviso += "\nObservaciones aviso: " + aviso.getObservacionesAviso();
			}
			// Se copian las observaciones de la última línea del aviso, si existe
			if (Company.isExtinsa()){
				// Up to five earlier lines of the same aviso are fetched, excluding the one just
				// created; the last item in the returned list supplies the copied observations.
				List<LineaAviso> lineas = DataContext.getAvisos().getAllLinesByNumAviso(aviso.getNumAviso(), 5, linea.getId());
				if(lineas.size()>0){
					LineaAviso lan=lineas.get(lineas.size()-1);
					linea.setObservaciones(lan.getObservaciones());
					linea.setObservacionesInternas(lan.getObservacionesInternas());
				}
			}
			// The line is saved before tracking, signature cleanup and operator registration,
			// since all of those use its id.
			DataContext.getAvisos().update(linea);
			TrackerService.Track(this, "A1", linea.getId());
			// Signature files left under this line id are deleted so that a fresh line starts with
			// no signatures.
			Storage.deleteFirmas(Company.getRootPath() + "/avisos/A", linea.getCodigoOperario(), linea.getId());
			
			// Only visits to an aviso that already existed are logged as operator registrations,
			// except for Asmon, which logs every new line and also sends it straight away.
			if (!isNewAviso || Company.isAsmon()) {
				DataContext.getRegistroOperarios().create(aviso.getCodigoAparato(), linea.getCodigoOperario(), "A", aviso.getNumAviso(), linea.getId());
			}
			if (Company.isAsmon()) {
				new AsyncTask<Void, Void, Boolean>() {

					@Override
					protected Boolean doInBackground(Void... params) {
						SyncData data = new SyncData(FichaTrabajosInternosActivity.this);
						data.sendRegistroOperarios();
						return true;
					}
					
					@Override
					protected void onPostExecute(Boolean result) {
					}			
				}.execute();			
			}
			estadoLectura = 1;
		}
		
		if (Company.isDuplex() && DataContext.getTipoAviso().getAll().size() == 0) {
			new SyncTask(this, getString(R.string.sync_maestros)).lockScreen(this).execute(7);
		}
		
		// An aviso with no number has not reached the back office yet, so for these companies it
		// is handled as new even when it was loaded from storage.
		if ((Company.isLaplana() || Company.isRuiz()) && aviso != null && StringUtils.isEmpty(aviso.getNumAviso())) {
			isNewAviso = true;
		}

		// The barcode suffix becomes the clocking type, and the clocking time is the moment the
		// screen opened.
		if (barcode != null) {
			BarcodeInfo info = new BarcodeInfo(barcode);
			linea.setMarcaje(new Date());
			linea.setTipoMarcaje(info.getSufix());
		}
		
		if(aparato!=null && Company.isExtinsa()){
			clientHelper = new UIClientHelper(this, aparato.getCodigoCliente());
			adminHelper = new UIAdminHelper(this, aparato.getCodigoAdmin());
		}

		// Setup for open lines only. A line that already has an end date gets no save action, and
		// onInstatiateItem disables every page for it.
		if (linea.getFechaFin() == null)  {
			if (!Company.isAlapont()
            && !Company.isElevan()
            && !Company.isPhilbert()
            && !Company.isBidea()
            && !Company.isMitopu()
            && !Company.isSoren()
						&& !Company.isKeyLift()
						&& !Company.isBeltran()
						&& !Company.isCamprubi()
						&& !Company.isValida()
						&& !Company.isExtinsa()) {
				// For most companies a new open line starts marked as finished; the companies
				// listed leave it unfinished.
				linea.setFinalizado(true);
			}
			
			if (Company.isElevan()) {
				linea.setEngraseRealizado(true);
			}
			
			if (isVertitec) {
				if (aparato != null) {
					linea.setFirmante(StringUtils.getServicio(aparato.getServicios(), "Contacto", true));
				}
			}
			
			if (!Company.isMagg()) {
				bar.setHomeAction(new SaveAvisoAction());
			}
		}
		
		if (Company.isRac() && !StringUtils.isEmpty(aviso.getPisoContacto())) {
			linea.setPisoFirmante(aviso.getPisoContacto()); // Se firma el piso directamente
		}
		
		if (isVertitec) {
			String codigoZona = aparato != null ? aparato.getCodigoZona() : aviso.getCodigoZona();
			
			if (!StringUtils.isEmpty(codigoZona)) {
				zonaAviso = DataContext.getZonas().getByCodigo(codigoZona);
			}
			// Billing is built in edit mode only while the line has no end date.
			creaFacturacion(linea.getFechaFin() == null);
		}
		if (Company.isVilber() || Company.isOnLevel()) {
			creaFacturacion(linea.getFechaFin() == null);
		}
		
		usuario = DataContext.getUsers().getByUsername(DorderelApplication.getCodigoOperario());

		// The tab is restored only after the adapter and indicator are attached, since selecting a
		// tab earlier would have no pages to move to.
		if (savedInstanceState != null) {
			titleIndicator.setCurrentItem(savedInstanceState.getInt("tab", 0));
		}
		
		if (aparato != null && !Company.isEnier() && !Company.isExtinsa()) {			
			bar.addAction(new ShowMapAction());
		}
		
		if (Company.isQuicklift()) {
			bar.addAction(new ShowPedidosAction(this));
		}
		
		if (!Company.isPuertas() && !Company.isMaquinas() && !Company.isCentral() && !Company.isEnier() && !Company.isExtinsa()) {
			bar.addAction(new ShowAvisosPendientesAction(this));
		}
		
		if (Company.isUrbil()) {
			bar.addAction(new ShowOTsPendientesAction(this, aviso.getCodigoAparato()));
		}
		
		bar.addAction(new CancelAvisoAction());
		isCodigoBarrasActivo = DorderelApplication.isCodigoBarrasActivo();
		
		if (aparato != null && Company.isExcel() && aparato.getAsistencia22()) {
			ViewUtils.alert(this, getString(R.string.atencion), "Este aparato tiene Asistencia Ampliada hasta 22:00h.");
		}
		
		if (Company.isDepablos() && aparato != null && aparato.isAtencionPreferente()) {
			ViewUtils.alert(this, getString(R.string.atencion), "Presupuesto pendiente");
		}
		
		if (Company.isIlles() && aparato != null && aparato.isTecalamin()) {
			ViewUtils.alert(this, getString(R.string.atencion), "Este aparato tiene marcado Illes Plus");
		}

		if (Company.isEnier() && aviso.isGarantia()) {
			ViewUtils.alert(this, "Atención", "** Aparato en Garantía **");
		}
		
		// Reminder and warranty notices appear only when a new line was created, not when an
		// existing line is reopened.
		if (estadoLectura == 1) { // Nueva línea creada
			if (!StringUtils.isEmpty(aviso.getCodigoAparato())
					&& DataContext.getRecordatorios().getByCodigoAparato(
							aviso.getCodigoAparato(), 
							DorderelApplication.getCodigoOperario(), 
							DorderelApplication.getConfig().isVerTodosRecordatorios(),
							Company.isDomingo(),
							"T",
							Company.isGeXXI()
					).size() > 0) {
				// Integral and Bataller get the blocking alert only when the device also has
				// notes; Rekalde and Philbert always get it; every other company gets a toast.
				if (Company.isIntegral() || Company.isBataller() || Company.isRekalde() || Company.isPhilbert()) {
					if (Company.isRekalde() || Company.isPhilbert()) {
						ViewUtils.alert(this, getString(R.string.atencion), "El aparato tiene recordatorios pendientes");
					} else if (aparato != null && !StringUtils.isEmpty(aparato.getObservaciones())) {
						ViewUtils.alert(this, getString(R.string.atencion), "El aparato tiene recordatorios pendientes");
					}
				} else {
					Toast.makeText(this, R.string.msg_recordatorios_pendientes, Toast.LENGTH_LONG).show();
				}
			}
					
			if (isVertitec && aparato != null) {
				Date gar = StringUtils.parseDateDDMMYYY(aparato.getFechaGarantia());			
				if (gar != null && gar.getTime() >= new Date().getTime()) {
					Toast.makeText(this, R.string.aparato_garantia, Toast.LENGTH_LONG).show(); 
				}
			}
		}
			
		if ((Company.isBosa() || Company.isBosaWB()) && aparato != null && DataContext.getIncidencias().getActiveByCodigoAparato(aparato.getCodigoAparato()) != null) {
			Toast.makeText(this, R.string.incidencias_pendientes, Toast.LENGTH_LONG).show();
		}
			
		if (Company.isEuroascensores()
          || Company.isIntegral() 
          || Company.isCentral()
          || Company.isLazaro()) {
			if (aparato != null && !StringUtils.isEmpty(aparato.getObservaciones())) {
				if (Company.isIntegral()) {
					ViewUtils.alert(this, getString(R.string.atencion), "El aparato tiene observaciones.");
				} else
					ViewUtils.alert(this, getString(R.string.obs_aparato), aparato.getObservaciones());
			}
		}
			
		// The last lubrication date is fetched only for an open line when the stored device has
		// none.
		if (linea.getFechaFin() == null && aparato!=null && aparato.getFechaUltimoEngrase()==null) {
			getUltimoEngrase(aviso.getCodigoAparato());
		}
			
		if (Company.isAmsa()) {
			if (aparato != null && aparato.getObservaciones() != null && !aparato.getObservaciones().equals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Aparato con Observaciones!\nRevisar pestaña Acción.")
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});  
				AlertDialog alert = builder.create();
				alert.show();
			}
		} 
		
		if (Company.isKeyLift() && aviso.isCuslla()) {
			ViewUtils.alert(this, getString(R.string.aviso), getString(R.string.no_anadir_material_sin_presupuesto));
		} 

		if (Company.isAPM() && aparato != null && StringUtils.isEquals(aparato.getTipoContrato(), "TODO RIESGO")) {
			ViewUtils.alert(this, "ATENCIÓN", "CONTRATO A TODO RIESGO");
		}
		
		if (Company.isAPM() && aparato != null) {
			if (!StringUtils.isEmpty(aparato.getGuiasCabina())) {				
				ViewUtils.alert(this, "NOTAS Cliente", aparato.getGuiasCabina());
			}
			if (!StringUtils.isEmpty(aparato.getTipoSuspension())) {	
				ViewUtils.alert(this, "NOTAS Contrato", aparato.getTipoSuspension());
			}
		}
		if (Company.isAPM() && aparato != null && !StringUtils.isEmpty(aparato.getCodigoAdmin())) {
			admin = DataContext.getAdministradores().getByCodigo(aparato.getCodigoAdmin());			
		}
		

		if (Company.isPolo()) { 
			bar.addAction(new MaterialesInfoAction(), 2);
		}
		
		if (Company.isAsvall()) {
			bar.addAction(new InfoPresupuestosAction(), 2);
		}
		
		if (Company.isMelco() && aparato != null && !StringUtils.isEmpty(aparato.getObservaciones())) {
			ViewUtils.alert2(this, "Observaciones PDA", aparato.getObservaciones());
		}


		if ((Company.isExcel() || Company.isServipresion()) && aparato != null && !StringUtils.isEmpty(aparato.getCodigoAparato())) {
			checkRealizarEngrase(aparato.getCodigoAparato());
		}

		if (Company.isAlcala() && aparato != null && aparato.getEstado()==1){
			ViewUtils.alert(this, "Atención", "El aparato esta parado");
		}

		if (Company.isInmape() || Company.isSerkiERP() || Company.isHerco()){
			checkHorarioLaboral();
		}

		if (requerirMaterialFactura){
			// This runs only when requerirMaterialFactura is set, and aparato must then be
			// non-null; onCreate sets the flag to false at the start.
			getNumFacturas(aparato.getCodigoAparato());
		}
		
		
		if(Company.isElevan() && aparato != null){
			List<Aviso> avisos = DataContext.getAvisos().getAllActiveByCodigoAparato(aparato.getCodigoAparato());
			// The warning needs more than one active aviso and one of them matching this aviso's
			// number; with one or none nothing is shown.
			if(avisos.size()>1){
				boolean hayAviso=false;
				for(Aviso a : avisos){
					if (StringUtils.isEquals(a.getNumAviso(), aviso.getNumAviso())) {
						hayAviso=true;
					}
				}
				if(hayAviso){
					ViewUtils.alert(this, "Atención","Hay avisos sin finalizar de este aparato");
				}	
			}
				
			
		}

		if (Company.isJuber()) {
			String observaciones = null;

			// The aviso's own notes come before the device notes; the device notes are used only
			// when the aviso has none at all, not when its notes are empty.
			if (aviso.getObservacionesAviso() != null) {
				observaciones = aviso.getObservacionesAviso();
			} else if (aparato != null && aparato.getObservaciones() != null) {
				observaciones = aparato.getObservaciones();
			}

			if (observaciones != null && !observaciones.isEmpty()) {
				ViewUtils.alert(this, "Observaciones Aparato", observaciones);
			}
		}

		// A new Serki aviso starts out of 24-hour service until the server answers; the result is
		// then applied and the model reloaded so the page shows it.
		if (Company.isSerki() && isNewAviso){
			aviso.setServicio24Horas(false);
			new AsyncTask<Void, Void, Boolean>(){

				@Override
				protected Boolean doInBackground(Void... params) {

					SyncData data = new SyncData(FichaTrabajosInternosActivity.this);
					// Without a known aparato the aviso stays out of 24-hour service.
					return aparato != null && data.isAviso24hSerki(aparato.getCodigoDel());

				}

				@Override
				protected void onPostExecute(Boolean result) {
					aviso.setServicio24Horas(result);
					loadModel();
				}

			}.execute();

		}
	}

	/**
	 * Asks the server for the work calendar off the main thread; only a response of "1" turns the
	 * Inmape reading requirement on, and any other or null response leaves the flag as it was.
	 */
	private void checkHorarioLaboral() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... args) {
				return new SyncData(FichaTrabajosInternosActivity.this).checkCalendarioLaboral();
			}

			@Override
			protected void onPostExecute(String response) {
				if (StringUtils.isEquals(response, "1")) {
					requerirLecturaInmape = true;
				}
			}
		}.execute();
	}

	/**
	 * Per-company adjustments for a page. The first chain is else-if, so only the first matching
	 * branch runs; for example, with isMecano set, page 0 never reaches the Beltran branch. The
	 * independent ifs that follow always apply.
	 */
	private void loadPage(int position) {
		if (position == 0 && isMecano)
			ViewUtils.fillString(this, R.id.festivo, getString(R.string.guardia_anual));
		else if (Company.isLimarlift() && viewsAdapter.getPageLayoutId(position) == R.layout.avisos_edit_page7)
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_ot_array);
		else if (position == 0 && isBeltran) {
			ViewUtils.setVisibility(this, R.id.tipo_aviso_list_label, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.tipo_aviso_list, View.VISIBLE);
			ViewUtils.fillSpinner(this, R.id.tipo_aviso_list, R.array.tipoaviso_array_beltran,
					R.array.tipoaviso_array_beltran_values);
		} else if (isMacPuarsa && viewsAdapter.getPageLayoutId(position) == R.layout.avisos_edit_page7)
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_mp);
		else if (Company.isHidrolift() && position == 0) {
			ViewUtils.setVisibility(this, R.id.tipo_empresa_aviso_text, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.tipo_empresa_aviso, View.VISIBLE);
			ViewUtils.fillSpinner(this, R.id.tipo_empresa_aviso, R.array.tipoempresa_array_hidrolift,
					R.array.tipoempresa_array_hidrolift_values);

		} else if (Company.isKeyLift()) {
			ViewUtils.fillSpinner(this, R.id.solucion_tipo, R.array.solucion_tipo_array,
					R.array.solucion_tipo_array_values);
			ViewUtils.setSpinnerItem(this, R.id.solucion_tipo, 0);

		} else if (Company.isServipresion()) {
			ViewUtils.fillSpinner(this, R.id.solucion_tipo, R.array.spn_estado_avisos_servipresion);
			ViewUtils.setSpinnerItem(this, R.id.solucion_tipo, 0);
		} else if (Company.isEnier()) {
			ViewUtils.fillSpinner(this, R.id.motivo_finalizacion, R.array.solucion_tipo_enier_array,
					R.array.solucion_tipo_enier_array_values);
			// This selects item 0 of solucion_tipo, while the spinner filled just above is
			// motivo_finalizacion.
			ViewUtils.setSpinnerItem(this, R.id.solucion_tipo, 0);
			ViewUtils.fillSpinner(this, R.id.spPuntuacion, R.array.sp_tipo_hora_enier);
		} else if (Company.isAPM())
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_apm);
		else if (Company.isCamprubiDorderelE())
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_camprubi);
		else if (Company.isExcel()) {
			// Excel forces the line to unfinished with signature incidence 2 on every page load,
			// overwriting whatever the user set.
			linea.setFinalizado(false);
			linea.setIncidenciaFirma(2);
		}

		if (Company.isVilber() || Company.isExcel())
			ViewUtils.setVisibility(FichaTrabajosInternosActivity.this, R.id.servicio24hVIP, View.VISIBLE);
		if (Company.isAbelift())
			ViewUtils.setVisibility(FichaTrabajosInternosActivity.this, R.id.servicio, View.VISIBLE);
		if (Company.isDepablos())
			ViewUtils.setVisibility(FichaTrabajosInternosActivity.this, R.id.vandalismo, View.GONE);

		// Bataller shows the vandalism action field in place of the plain vandalism field.
		if (Company.isBataller()) {
			ViewUtils.setVisibility(this, R.id.vandalismo_aviso_accion, View.VISIBLE);
			ViewUtils.setVisibility(FichaTrabajosInternosActivity.this, R.id.vandalismo, View.GONE);
		}

		if (Company.isLezama()) {
			ViewUtils.setVisibility(FichaTrabajosInternosActivity.this, R.id.frame_estado, View.VISIBLE);
			ViewUtils.fillSpinner(this, R.id.estado_entrada, R.array.estado_entrada_lezama_array);
			ViewUtils.fillSpinner(this, R.id.estado_salida, R.array.estado_salida_lezama_array);
		}

		if (Company.isRuiz()) {
			ViewUtils.fillString(FichaTrabajosInternosActivity.this, R.id.cb_maquinas, "Cuadro Maniobra");
			ViewUtils.setVisibility(FichaTrabajosInternosActivity.this, R.id.cb_foso, View.GONE);
			ViewUtils.fillString(FichaTrabajosInternosActivity.this, R.id.cb_cabina, "Chasis Cabina");
		}

		if (Company.isExtinsa()) {
			ViewUtils.fillString(FichaTrabajosInternosActivity.this, R.id.cb_foso, "Inicio");
			ViewUtils.fillString(FichaTrabajosInternosActivity.this, R.id.cb_cabina, "Fin");
			ViewUtils.setVisibility(FichaTrabajosInternosActivity.this, R.id.panel_cb, View.VISIBLE);
			ViewUtils.setVisibility(FichaTrabajosInternosActivity.this, R.id.cb_cabina, View.VISIBLE);
			ViewUtils.setVisibility(FichaTrabajosInternosActivity.this, R.id.cb_foso, View.VISIBLE);
			ViewUtils.setVisibility(FichaTrabajosInternosActivity.this, R.id.cb_maquinas, View.GONE);
		}

		if (Company.isPortisa()) {
			ViewUtils.fillString(FichaTrabajosInternosActivity.this, R.id.cb_foso, "Puerta");
			ViewUtils.fillString(FichaTrabajosInternosActivity.this, R.id.cb_cabina, "Motor");
			ViewUtils.fillString(FichaTrabajosInternosActivity.this, R.id.cb_maquinas, "Cuadro");
			ViewUtils.setVisibility(FichaTrabajosInternosActivity.this, R.id.frame_estado, View.VISIBLE);
			ViewUtils.fillSpinner(this, R.id.estado_entrada, R.array.estado_entrada_portisa_array);
			ViewUtils.setVisibility(FichaTrabajosInternosActivity.this, R.id.estado_salida, View.GONE);
			ViewUtils.setVisibility(FichaTrabajosInternosActivity.this, R.id.txtSalir, View.GONE);
			ViewUtils.fillString(FichaTrabajosInternosActivity.this, R.id.txtLlegar, "Estado de Puerta");
			// MOSTRAR PESTAÑA REVISIÓN
			ViewUtils.setVisibility(FichaTrabajosInternosActivity.this, View.VISIBLE,
					R.id.frame_revision, R.id.frame_pendiente_hacer,
					R.id.frame_maniobra);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The model is pulled from the views and written to the database before the ids are
		// stored, so a recreated activity reloads the latest edits by id rather than from the
		// bundle.
		super.onSaveInstanceState(outState);
		updateModel();
		DataContext.getAvisos().update(linea);
		DataContext.getAvisos().update(aviso);
		outState.putInt("tab", pager.getCurrentItem());
		outState.putInt("ID_AVISO", aviso.getId());
		outState.putInt("ID_LINEA", linea.getId());
		outState.putBoolean("ISNEWAVISO", isNewAviso);
		outState.putBoolean("ISNEWLINE", isNewLine);
		outState.putBoolean("PARAM_ATRAPAMIENTO", isNewAvisoAtrapamiento);
		outState.putParcelable("photoFileUri", photoFileUri);
		// The card id is stored only when a card is attached; on restore, a missing key means no
		// card.
		if (card != null)
			outState.putInt("PARAM_ID_CARD", card.getId());
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadServicios();
		loadModel();
		loadPageLayout(page);
	}

	/**
	 * Builds and shows the save confirmation; saving happens only from the positive button, so
	 * cancelling leaves the model unsaved.
	 */
	private void doAccept() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Inyman refreshes the model from the views first because the message choice below reads
		// linea.isCheck1(), which would otherwise hold a stale value.
		if (Company.isInyman())
			updateModel();
		// A null and an empty material list are treated alike: either one selects the "no
		// materials" warning when the line is finished.
		List<Material> materiales = linea.getMateriales();
		builder
				.setMessage(
						(Company.isInmape() || Company.isSerkiERP() || Company.isHerco() || (Company.isInyman() && linea.isCheck1()))
								? R.string.msg_grabar_trabajo_interno
								: ((linea.isFinalizado() && (materiales == null || materiales.size() == 0))
										? R.string.msg_grabar_aviso_sin_materiales
										: R.string.msg_grabar_trabajo_interno))
				.setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Alandalus and Bataller route through the reminder prompt instead of
						// saving directly; Cysa adds one more confirmation before saving.
						if (Company.isAlandalus() || Company.isBataller()) {
							askForRecordatorios();
						} else {
							if (Company.isCysa())
								ConfirmSaveModel();
							else
								preSaveModel();
						}

					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	private void doCancel() {
		// A line with no end date is unfinished, so the user is asked before it is discarded; once
		// an end date exists, cancelling just closes the screen and keeps the stored data.
		if (linea.getFechaFin() == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.msg_cancelar_trabajo_interno).setCancelable(false)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Discard runs before finish() so the model is dropped while this
							// activity still holds it.
							discardModel();
							setResult(RESULT_CANCELED);
							finish();
						}
					}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

    /**
     * Copies the aviso, its linea, the aparato and the company-specific flags into the form.
     * Several listeners below call this again after changing linea (vandalismo, deleting averías),
     * so every step must be safe to repeat: fills overwrite, and listeners are set again rather
     * than stacked.
     */
    private void loadModel() {

        DateFormat fechaFormat = DateFormat.getDateTimeInstance();
        Engrase engrase = null;
        String infoZona = null;

        if (Company.isBidea() || Company.isMitopu()) {
            // Uses the current engrase for the aparato, falling back to the previous month's.
            // Either may be null, and infoZona must accept that.
            engrase = DataContext.getEngrases().getByCodigoAparato(aparato.getCodigoAparato());
            if (engrase == null)
                engrase = DataContext.getEngrases().getByCodigoAparatoMesAnterior(aparato.getCodigoAparato());
            infoZona = getInfoZona(zonaAviso, engrase);
        }


        // GeXXI shows the second id instead of the aviso number.
        ViewUtils.fillString(this, R.id.num_aviso, !Company.isGeXXI() ? aviso.getNumAviso() : aviso.getId2());
        ViewUtils.fillString(this, R.id.fechaAviso, fechaFormat.format(aviso.getFechaAviso()));

        loadServicios();
        if (Company.isServipresion()) {
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.solucion_tipo, R.id.solucion_tipo_text);
            ViewUtils.fillString(this, R.id.solucion_tipo_text, "Estado");
            ViewUtils.setSpinnerItem(this, R.id.solucion_tipo, linea.getValSer1());
        }
        if (Company.isBataller()) {
            ViewUtils.setVisibility(this, R.id.finalizadoEnFirma, View.GONE);
            ViewUtils.setVisibility(this, R.id.festivo, View.GONE);
            ViewUtils.setVisibility(this, R.id.estadoAparato, View.GONE);
        }
        if (Company.isValida()) {
            ViewUtils.setText(this, R.id.servicio24h, "Servicio Fuera de Horario");
        }
        if (Company.isEpsilon()) {
            ViewUtils.setText(this, R.id.btnAddMaterial, "Mi almacén");

        }
        if (Company.isPhilbert()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.conflictivo, R.id.atrapamiento, R.id.festivo, R.id.servicio24h);
        }
        if (Company.isKeyLift()) {
            ViewUtils.setVisibility(this, R.id.lbl_num_aviso, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
            ViewUtils.setVisibility(this, View.GONE, R.id.finalizado, R.id.finalizadoEnFirma);
            ViewUtils.setVisibility(this, View.VISIBLE,
                    R.id.solucion_tipo, R.id.solucion_tipo_text,
                    R.id.trabajos_situacion_text, R.id.trabajos_situacion);
            // codigoParametro2 holds the spinner position as text, the same value written back by
            // the listener below. Null selects position 0. A non-numeric value throws
            // NumberFormatException.
            ViewUtils.setSpinnerItem(this, R.id.solucion_tipo, linea.getCodigoParametro2() == null ? 0 : Integer.valueOf(linea.getCodigoParametro2()));
            Spinner spSolTipo = (Spinner) findViewById(R.id.solucion_tipo);
            ViewUtils.fillString(this, R.id.trabajos_situacion, linea.getCodigoParametro());
            ViewUtils.setVisibility(this, R.id.estadoAparato, View.GONE);
            if (spSolTipo != null) {
                spSolTipo.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Spinner positions 1, 2 and 3 count as finished. The checkbox,
                        // linea.finalizado and codigoParametro2 are all updated so the next load
                        // shows the same state. For example, position 2 stores "2" and marks the
                        // line finished.
                        ViewUtils.fillBoolean(FichaTrabajosInternosActivity.this, R.id.finalizado, i == 1 || i == 2 || i == 3);
                        linea.setFinalizado(i == 1 || i == 2 || i == 3);
                        linea.setCodigoParametro2(String.valueOf(i));
                    }

                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }
        }
        if (Company.isAlandalus()) {
            ViewUtils.setVisibility(this, R.id.estadoAparato, View.GONE);
        }
        if (Company.isCoyma()) {
            ViewUtils.setVisibility(this, R.id.lblNumPedido, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.numPedido, View.VISIBLE);
            ViewUtils.fillString(this, R.id.numPedido, linea.getNumPedido());
        }
        if (isRamaseGava) {
            ViewUtils.setText(this, R.id.fechaAviso_text, "Fecha Recepción");
            if (aviso.getFechaAsignacion() != null) {
                ViewUtils.fillString(this, R.id.fechaAsignacion, fechaFormat.format(aviso.getFechaAsignacion()));
            }
            ViewUtils.setFocusable(this, R.id.tipoNormal, false);
            ViewUtils.setFocusable(this, R.id.tipoParado, false);
            ViewUtils.setFocusable(this, R.id.tipoIncidencia, false);
        }

        ViewUtils.fillString(this, R.id.codigoAparato, aviso.getCodigoAparato());
        if (Company.permitirModificarObsPDAPrimeraPantalla() || Company.isHeras()) {
            if (Company.isHeras()) {
                ViewUtils.fillString(this, R.id.observaciones_pda1, aparato.getObservacionesPDA());
            } else {
                ViewUtils.fillString(this, R.id.observaciones_pda1, aparato.getObservaciones());
            }
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.observaciones_pda_chk1, R.id.observaciones_pda_text1, R.id.observaciones_pda1);
            ViewUtils.setOnCheckedChangeListener(this, R.id.observaciones_pda_chk1, new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                    ViewUtils.setEnabled(FichaTrabajosInternosActivity.this, R.id.observaciones_pda1, checked);
                    // Unticking discards edits: observaciones are reloaded from the stored aparato
                    // and the pending-transfer mark is cleared, so nothing edited here is sent.
                    if (!checked && aparato != null) {
                        Aparato tempAparato = DataContext.getAparatos().getByCodigoAparato(aparato.getCodigoAparato());
                        aparato.setObservaciones(tempAparato.getObservaciones());
                        ViewUtils.fillString(FichaTrabajosInternosActivity.this, R.id.observaciones_pda1, tempAparato.getObservaciones());
                        aparato.setPendienteTraspaso(false);
                    }
                }
            });
        }

        if (Company.isDuplex()) {
            ViewUtils.fillString(this, R.id.codigoAparato, aviso.getReferenciaAparato());
            if (!StringUtils.isEmpty(aviso.getTipoDescripcion())) {
                TipoAviso tipoAviso = DataContext.getTipoAviso().getById(aviso.getTipoDescripcion());
                if (tipoAviso != null)
                    ViewUtils.fillString(this, R.id.tipo_Aviso, tipoAviso.getDescripcion());
            }
            ViewUtils.fillString(this, R.id.tipo_aviso_text, "Tipo de Servicio");
        }

        if (Company.isZaragoza() || Company.isElectricidadAragon() || Company.isKronolift() || Company.isDepablosERP() || Company.isCentral()) {
            ViewUtils.setOnClickListener(this, R.id.fecha_inicio, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 900 identifies the start-date picker, and 901 below the
                    // end-date picker. Both open on fechaInicio.
                    showDateTime(TIME_DIALOG_FECHA_INICIO, linea.getFechaInicio());
                }
            });
        }

        if (Company.isCentral() || Company.isZaragoza() || Company.isElectricidadAragon() || Company.isKronolift() || Company.isDepablosERP()) {
            ViewUtils.setOnClickListener(this, R.id.fecha_fin, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDateTime(TIME_DIALOG_FECHA_FIN, linea.getFechaInicio());
                }
            });
        }

        String infoAparato = null;
        // For an unregistered aparato code the summary comes from the aviso itself, and the fields
        // are shown separately further down.
        if (aparato != null && !Company.isAparatoIncodificado(aviso.getCodigoAparato())) {
            infoAparato = aparato.getInfo(true, !Company.isIberGruas(), true,
                    !isVertitec && !Company.isIberGruas() && !Company.isEdelPeru() && !Company.isAndes() && !Company.isPlenoVivir()
                            && !Company.isDuplex() && !Company.isAscentec() && !Company.isIberoascensores() && !Company.isElcanLasso(),
                    Company.isBosa() || Company.isBosaWB(), infoZona, true, isGexxi, Company.isGopla());
        } else {
            infoAparato = aviso.getInfoAparato();
        }

        if (isVertitec && aparato != null) {
            // Cliente is loaded only when none was passed in, and only to add the payment method
            // line.
            if (cliente == null)
                cliente = DataContext.getClientes().getByCodigo(aparato.getCodigoCliente());
            if (cliente != null && !StringUtils.isEmpty(cliente.getCodigoRemesaRep())) {
                // infoAparato can be null here if the aviso had no info, and string concatenation
                // would then begin with "null".
                infoAparato += "\n" + getString(R.string.forma_pago) + " " + DataContext.getRemesas().getDescripcion(cliente.getCodigoRemesaRep());
            }
        }
        if (Company.isExtinsa()) {
            if (card != null && !StringUtils.isEmpty(card.getUsuarioId())) {
                infoAparato += "\nPlanifica: " + card.getUsuarioId();
            }
        }

        if (Company.isDuplex()) {
            if (aparato != null) {
                if (!StringUtils.isEmpty(aparato.getTipoContrato())) {
                    infoAparato = infoAparato + "\n" + DorderelApplication.getAppContext().getText(R.string.contrato).toString() + aparato.getTipoContrato();
                }
                if (aparato.getFechaUltimoEngrase() != null) {
                    infoAparato = infoAparato + "\n" + DorderelApplication.getAppContext().getText(R.string.ultimo_engrase).toString() + " " + StringUtils.getStringDate(aparato.getFechaUltimoEngrase());
                }
                if (!StringUtils.isEmpty(aviso.getTipoDescripcion())) {
                    infoAparato = infoAparato + "\n Tipo servicio: " + aviso.getTipoDescripcion();
                }

            }

        }
        if (Company.isEnier()) {
            if (aviso.isGarantia()) {
                infoAparato = infoAparato + "\n** GARANTÍA **";
            }
        }

        if (Company.isAsmon()) {
            ViewUtils.setText(this, R.id.servicio24h, getResources().getText(R.string.aviso_guardia).toString());
        }
        if (Company.isPhilbert()) {
            ViewUtils.setVisibility(this, R.id.observaciones_pda_first_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda_first, View.VISIBLE);
            ViewUtils.fillString(this, R.id.observaciones_pda_first, aparato.getObservaciones());
            ViewUtils.setVisibility(this, R.id.lbl_num_aviso, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
        }
        if (Company.isRekalde()) {
            ViewUtils.setVisibility(this, R.id.observaciones_libre_text, View.VISIBLE);
            ViewUtils.fillString(this, R.id.observaciones_libre, aparato.getObservaciones());
            ViewUtils.setVisibility(this, R.id.observaciones_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda_text, View.GONE);
            ViewUtils.setFocusable(this, R.id.observaciones_libre, false);
        }
        if (Company.isIberGruas()) {
            ViewUtils.setVisibility(this, View.GONE,
                    R.id.atrapamiento, R.id.conflictivo,
                    R.id.servicio24h, R.id.festivo,
                    R.id.panel_cb, R.id.piso_aviso,
                    R.id.piso_aviso_text, R.id.estadoAparato,
                    R.id.btnCodigoBarras, R.id.info_marcaje);
        }
        if (Company.isAlapont()) {
            if (aparato != null && !StringUtils.isEmpty(aparato.getTelefono())) {
                ViewUtils.setVisibility(this, View.VISIBLE, R.id.frame_info, R.id.frame_telefono_cabina);
                ViewUtils.setText(this, R.id.telefono_cabina, aparato.getTelefono());
                ViewUtils.setOnClickListener(this, R.id.btnCallCabina, callClicklistener);
            }
        }

        if (Company.isPortisa()) {
            ViewUtils.setText(this, R.id.codigoAparato_text, "Puerta");
            ViewUtils.setText(this, R.id.atrapamiento, "Urgencia");
            ViewUtils.setText(this, R.id.observaciones_pda_text, "Observaciones de la Puerta");
        }


        if (Company.isExtinsa()) {
            ViewUtils.setText(this, R.id.codigoAparato_text, "Instalación");
            ViewUtils.setVisibility(this, View.GONE,
                    R.id.atrapamiento, R.id.conflictivo, R.id.festivo,
                    R.id.lblParado, R.id.tipoAviso,
                    R.id.info_marcaje, R.id.estadoAparato);
            ViewUtils.setVisibility(this, R.id.frame_telefonos, View.VISIBLE);

            if (aparato != null) {
                ViewUtils.fillString(this, R.id.telefono_apa1, aparato.getTelefono());
                ViewUtils.fillString(this, R.id.telefono_apa2, aparato.getTipoTelefono());
                ViewUtils.setOnClickListener(this, R.id.btnCall_tel_apa1, callClicklistener);
                ViewUtils.setOnClickListener(this, R.id.btnCall_tel_apa2, callClicklistener);

                ViewUtils.fillString(this, R.id.observaciones_internas, aparato.getObservaciones());
                ViewUtils.fillString(this, R.id.observaciones_internas, aparato.getObservaciones());
                ViewUtils.setFocusable(this, R.id.observaciones_internas, false);
                ViewUtils.fillString(this, R.id.observaciones_libre, aparato.getTipoParacaidas());
                ViewUtils.setFocusable(this, R.id.observaciones_libre, false);

                ViewUtils.setTextChangedWatcherOnce(this, R.id.observaciones, saveDataTextWatcherListener);
                ViewUtils.setTextChangedWatcherOnce(this, R.id.observaciones_internas, saveDataTextWatcherListener);
            }
        }

        if (Company.isIberGruas())
            ViewUtils.setText(this, R.id.piso_label, "Cargo");
        if (Company.isISL() || Company.isArcangel()) {
            if (Company.isISL()) {
                ViewUtils.setText(this, R.id.codigoAparato_text, "Instalación");
                ViewUtils.setText(this, R.id.observaciones_pda_text, "Observaciones Instalación");
                ViewUtils.setText(this, R.id.piso_label, "Cargo");
                ViewUtils.setVisibility(this, View.GONE, R.id.atrapamiento, R.id.conflictivo,
                        R.id.servicio24h, R.id.festivo, R.id.panel_cb,
                        R.id.piso_aviso, R.id.piso_aviso_text,
                        R.id.estadoAparato, R.id.btnContactos,
                        R.id.btnCodigoBarras);
            }

            if (linea.getFechaFin() == null) {
                ViewUtils.setVisibility(this, R.id.btnPausar, View.VISIBLE);
                ViewUtils.setOnClickListener(this, R.id.btnPausar, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(FichaTrabajosInternosActivity.this);
                        dialogBuilder.setMessage("¿Desea salir y pausar el aviso?")
                                .setCancelable(false)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        updateModel();

                                        DataContext.getAvisos().update(linea);
                                        DataContext.getAvisos().update(aviso);
                                        finish();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alert = dialogBuilder.create();
                        alert.show();
                    }
                });
            }
        }
        if (isAsvall && aparato != null) {
            ViewUtils.setVisibility(this, R.id.frame_comercial, View.VISIBLE);
            if (StringUtils.isEmpty(ViewUtils.getStringView(this, R.id.comercial, null))) {
                Zona zona = DataContext.getZonas().getByCodigo(aparato.getCodigoZona());
                if (zona != null && !StringUtils.isEmpty(zona.getCodigoOperario3())) {
                    ViewUtils.fillString(this, R.id.comercial, DataContext.getUsers().getName(zona.getCodigoOperario3()));
                    ViewUtils.setOnClickListener(this, R.id.btnCallCom, callClicklistener);
                }
            }
        }

        if (Company.isEnier()) {
            ViewUtils.setText(this, R.id.tvPuntuacion, "Tipo de hora");
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.tvPuntuacion, R.id.spPuntuacion);
            ViewUtils.setSpinnerItem(this, R.id.spPuntuacion, linea.getPuntuacion());
        }

        if (isGexxi) {
            if (!StringUtils.isEmpty(aviso.getPrioridad())) {
                if (StringUtils.isEquals("N", aviso.getPrioridad())) {
                    infoAparato += "\n" + getString(R.string.tipo_prioridad) + " Normal";
                } else if (StringUtils.isEquals("M", aviso.getPrioridad())) {
                    infoAparato += "\n" + getString(R.string.tipo_prioridad) + " Media";
                } else if (StringUtils.isEquals("U", aviso.getPrioridad())) {
                    infoAparato += "\n" + getString(R.string.tipo_prioridad) + " Urgente";
                } else if (StringUtils.isEquals("R", aviso.getPrioridad())) {
                    infoAparato += "\n" + getString(R.string.tipo_prioridad) + " Rescate";
                }
            }

            ViewUtils.fillSpinner(this, R.id.estado_aviso, R.array.estados_gexxi, R.array.estados_gexxi_array);
            ViewUtils.setText(this, R.id.motivo_text, getString(R.string.motivo_gexxi));
            ViewUtils.setSpinnerItem(this, R.id.estado_aviso, linea.getEstadoAviso());
            ViewUtils.fillBoolean(this, R.id.estadoAparato_gexxi, linea.getEstadoAparato() == 1);

        }
        if (Company.isPhilbert()) {
            boolean firstTimeEntry = true;
            // Falls back to the aviso's aparato code when no aparato was loaded.
            String codAparato = aparato != null ? aparato.getCodigoAparato() : aviso.getCodigoAparato();
            List<TipoAviso> tipoAvisoList = DataContext.getTipoAviso().getByCodigoAparato(codAparato);
            for (TipoAviso tipo : tipoAvisoList) {
                // The heading is added once, before the first tipo. An empty list adds nothing.
                if (firstTimeEntry)
                    infoAparato += "\nTipo de asistencias:";
                infoAparato += "\n" + tipo.getDescripcion();
                firstTimeEntry = false;
            }
        }

        if (Company.isRac()) {
            ViewUtils.setText(this, R.id.codigoAparato_text, "Instalación");
            ViewUtils.setText(this, R.id.observaciones_pda_first_text, "Observaciones de la instalación");
            ViewUtils.setVisibility(this, R.id.piso_aviso, View.GONE);
            ViewUtils.setVisibility(this, R.id.piso_aviso_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.btnContactos, View.GONE);
            ViewUtils.setText(this, R.id.piso_label, "Matrícula");
        }
        if (Company.isInmape() || Company.isSerkiERP() || Company.isHerco()) {
            ViewUtils.fillString(this, R.id.festivo, "Plus");
        }
        if (Company.isErsce() && aviso.isRevisionEspecial()) {
            ViewUtils.setVisibility(this, R.id.frame_notas, View.VISIBLE);
            ViewUtils.fillString(this, R.id.nota_text, "Observaciones de Revisión Especial");
            ViewUtils.fillString(this, R.id.nota_interna, aviso.getObservacionesRevisionEspecial());
        }
        if (Company.isBosa() || Company.isBosaWB() || Company.isExcel()) {
            ViewUtils.setVisibility(this, R.id.frame_notas, View.VISIBLE);
            if (!Company.isExcel()) {
                ViewUtils.fillString(this, R.id.nota_interna, linea.getObservacionesAscensor());
            } else {
                ViewUtils.fillString(this, R.id.nota_text, "Notas Aparato");
                ViewUtils.setFocusable(this, R.id.nota_interna, false);
                ViewUtils.setFocusable(this, R.id.observaciones_pda, false);
                ViewUtils.setEnabled(this, R.id.observaciones_pda, true);

            }
        }

        // Online info is appended for every company except Bidea and Mitopu, which build their own
        // zone and engrase lines instead.
        if (!StringUtils.isEmpty(onlineInfo) && !Company.isBidea() && !Company.isMitopu()) {
            infoAparato += onlineInfo;
        }


        if (Company.isBidea() || Company.isMitopu()) {
            ViewUtils.setVisibility(this, R.id.modif_llaves, View.VISIBLE);
            ViewUtils.setFocusable(this, R.id.modif_llaves, false);
            ViewUtils.fillString(this, R.id.modif_llaves, "Contrato de Mantenimiento");
            // A tipoEngraseCabina of "A" marks the maintenance-contract box.
            if (aparato.getTipoEngraseCabina() != null && aparato.getTipoEngraseCabina().equals("A"))
                ViewUtils.fillBoolean(this, R.id.modif_llaves, true);
            if (aparato.getCodigoZona() != null) {
                Zona zona = DataContext.getZonas().getByCodigo(aparato.getCodigoZona());
                infoAparato = infoAparato + "\nZona: ";
                infoAparato = infoAparato + aparato.getCodigoZona();
                // zona is not checked for null before its description is read, so an unknown zone
                // code would stop loading here.
                infoAparato = infoAparato + "-" + zona.getDescripcion();

            }
            if (aparato.getFechaProximoEngrase() != null) {
                infoAparato = infoAparato + "\nPróximo Engrase: ";
                // Fixed day/month/year pattern, e.g. 05/03/2024, independent of the device locale
                // used by fechaFormat.
                DateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                infoAparato = infoAparato + format.format(aparato.getFechaProximoEngrase());
            }

        }
        // An unregistered aparato shows editable name and address fields taken from the aviso, in
        // place of the summary text.
        if (Company.isAparatoIncodificado(aviso.getCodigoAparato())) {
            ViewUtils.setVisibility(this, R.id.datos_aparato, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.infoAparato, View.GONE);

            ViewUtils.fillString(this, R.id.nombre_aparato, aviso.getNombreAparato());
            ViewUtils.fillString(this, R.id.domicilio_aparato, aviso.getDomicilioAparato());
            ViewUtils.fillString(this, R.id.poblacion_aparato, aviso.getPoblacionAparato());
            ViewUtils.fillString(this, R.id.codigo_postal_aparato, aviso.getCodigoPostalAparato());
            ViewUtils.fillString(this, R.id.referencia_aparato, aviso.getReferenciaAparato());

        } else {
            ViewUtils.fillString(this, R.id.infoAparato, infoAparato);
        }

        if (isPuertas) {
            ViewUtils.setVisibility(this, R.id.atrapamiento, View.GONE);
            ViewUtils.setVisibility(this, R.id.festivo, View.GONE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda_first, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda_first_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.estadoAparato, View.GONE);
        }

        if (Company.isMaquinas()) {
            ViewUtils.setVisibility(this, R.id.atrapamiento, View.GONE);
            ViewUtils.setVisibility(this, R.id.festivo, View.GONE);
            ViewUtils.setText(this, R.id.codigoAparato_text, "Máquina");
            ViewUtils.setVisibility(this, View.GONE,
                    R.id.cb_foso, R.id.cb_cabina);
            ViewUtils.setText(this, R.id.cb_maquinas, "Cuarto de Máquinas");
            ViewUtils.setText(this, R.id.piso_aviso_text, "Departamento");
            ViewUtils.setText(this, R.id.piso_label, "Departamento");
            ViewUtils.setText(this, R.id.observaciones_pda_text, "Observaciones Máquina");
            ViewUtils.setText(this, R.id.conflictivo, "Máquina conflictiva");
            ViewUtils.setText(this, R.id.estadoAparato, "Máquina parada");
            ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);

        }

        // These flags are filled after the label and visibility changes above, so each company's
        // relabelled checkbox still shows the aviso's value.
        ViewUtils.fillBoolean(this, R.id.atrapamiento, aviso.isAtrapamiento());
        ViewUtils.fillBoolean(this, R.id.conflictivo, aviso.isConflictivo());
        ViewUtils.fillBoolean(this, R.id.servicio24h, aviso.isServicio24Horas());

        if (aparato != null) {
            // Excel reuses isBoteGrasaEnCM for its "22h" service flag. Everyone else uses
            // isTecalamin.
            if (Company.isExcel()) {
                ViewUtils.fillBoolean(this, R.id.servicio24hVIP, aparato.isBoteGrasaEnCM());
                ViewUtils.setText(this, R.id.servicio24hVIP, "Asistencia 22h");
            } else {
                ViewUtils.fillBoolean(this, R.id.servicio24hVIP, aparato.isTecalamin());
            }
        }
        ViewUtils.fillBoolean(this, R.id.festivo, aviso.isFestivo());

        if (Company.isOnLevel()) {
            ViewUtils.fillBoolean(this, R.id.prioritario_check, aviso.isInspeccion());
            ViewUtils.setText(this, R.id.prioritario_check, "Inspección");
            ViewUtils.setVisibility(this, R.id.prioritario_check, View.VISIBLE);
            ViewUtils.setFocusable(this, R.id.prioritario_check, false);
            if (aviso.isInspeccion()) {
                CheckBox prioritario = (CheckBox) findViewById(R.id.prioritario_check);
                if (prioritario != null)
                    prioritario.setBackgroundColor(Color.BLUE);
            }
        }


        if (Company.isMaepa()) {
            ViewUtils.setVisibility(this, R.id.datos_aparato_maepa, View.VISIBLE);
        }
        if (isGexxi) {
            ViewUtils.setVisibility(this, R.id.estado_animo_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.estado_animo, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.estado_aviso, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.estado_aviso_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.estadoAparato_gexxi, View.VISIBLE);
            ViewUtils.setEnabled(this, R.id.estado_animo, false);
            ViewUtils.fillSpinner(this, R.id.estado_animo, R.array.estado_animo_array, R.array.estado_animo_array_values);
            ViewUtils.setSpinnerItem(this, R.id.estado_animo, aviso.getEstadoAnimo());
            ViewUtils.fillBoolean(this, R.id.prioritario_check, aviso.isPrioritario());
        }
        if (isPhilbert) {
            ViewUtils.setVisibility(this, R.id.estado_animo_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.estado_animo, View.VISIBLE);
            ViewUtils.setText(this, R.id.estado_animo_text, "Substitucion Piezas");
            ViewUtils.fillSpinner(this, R.id.estado_animo, R.array.situacion_piezas_array, R.array.situacion_piezas_array_values);
            ViewUtils.setSpinnerItem(this, R.id.estado_animo, aviso.getSituacion());
        }

        if (isBeltran || Company.isMagar() || Company.isDuplex() || Company.isValida()) {
            ViewUtils.setSpinnerItem(this, R.id.tipo_aviso_list, aviso.getTipoAvisoList());
            ViewUtils.setVisibility(this, R.id.observaciones_pda_chk, View.VISIBLE);
            ViewUtils.setOnCheckedChangeListener(this, R.id.observaciones_pda_chk, new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                    ViewUtils.setEnabled(FichaTrabajosInternosActivity.this, R.id.observaciones_pda, checked);
                    if (!checked && aparato != null) {
                        Aparato tempAparato = DataContext.getAparatos().getByCodigoAparato(aparato.getCodigoAparato());
                        aparato.setObservaciones(tempAparato.getObservaciones());
                        ViewUtils.fillString(FichaTrabajosInternosActivity.this, R.id.observaciones_pda, tempAparato.getObservaciones());
                        aparato.setPendienteTraspaso(false);
                    }
                }
            });
        }

        if (Company.isAlapont()) {
            ViewUtils.setVisibility(this, View.GONE, R.id.panel_cb, R.id.info_marcaje);
        }

        if (Company.isLezama()) {
            // The avería codes are used as spinner positions. A null code means position 0, and a
            // non-numeric code throws NumberFormatException.
            ViewUtils.setSpinnerItem(this, R.id.estado_entrada, Integer.parseInt((aviso.getCodigoAveria() == null ? "0" : aviso.getCodigoAveria())));
            ViewUtils.setSpinnerItem(this, R.id.estado_salida, Integer.parseInt((aviso.getCodigoAveria2() == null ? "0" : aviso.getCodigoAveria2())));
        }

        if (Company.isPortisa()) {
            // Portisa reads its entrada state from codigoAveria2, not codigoAveria.
            ViewUtils.setSpinnerItem(this, R.id.estado_entrada, Integer.parseInt((aviso.getCodigoAveria2() == null ? "0" : aviso.getCodigoAveria2())));
        }

        if (Company.isRamaseGa()) {
            ViewUtils.setEnabled(this, R.id.estadoAparato, false);
            ViewUtils.setVisibility(this, R.id.frame_kms_parte, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.resolucion_parte_text, View.VISIBLE);
            ViewUtils.setText(this, R.id.resolucion_parte_text, getResources().getText(R.string.trabajos_relizados2p).toString());
            Spinner cmbTime = (Spinner) findViewById(R.id.select_horas_required);
            if (cmbTime != null) {
                cmbTime.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        disableControlsCalidad(i);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        }

        if (Company.isVilber()) {
            ViewUtils.fillString(this, R.id.dni, linea.getDni());
            ViewUtils.setVisibility(this, R.id.frame_dni, View.VISIBLE);
            ViewUtils.setSpinnerItem(this, R.id.forma_pago, linea.getFactura().getFormaPago());
        }
        if (Company.isEpsilon()) {
            ViewUtils.setVisibility(this, R.id.frame_dni, View.VISIBLE);
        }
        if (Company.isHidrolift()) {
            // Only for aparato code "99999999" can tipo empresa be chosen, and only on a new
            // aviso. Any other code takes it from the aparato's tipoEngraseCabina, or else from
            // the aviso, and locks it.
            if (!StringUtils.isEquals(aviso.getCodigoAparato(), "99999999")) {
                ViewUtils.setEnabled(this, R.id.tipo_empresa_aviso, false);
                ViewUtils.setSpinnerItem(this, R.id.tipo_empresa_aviso, aparato != null && !StringUtils.isEmpty(aparato.getTipoEngraseCabina()) ?
                        aparato.getTipoEngraseCabina() : aviso.getTipoEmpresa());
            } else {
                if (!isNewAviso) {
                    ViewUtils.setEnabled(this, R.id.tipo_empresa_aviso, false);
                }
                ViewUtils.setSpinnerItem(this, R.id.tipo_empresa_aviso, aviso.getTipoEmpresa());
            }
        }

        if (Company.isSerki()) {
            CheckBox estadoApa = (CheckBox) findViewById(R.id.estadoAparato);
            if (estadoApa != null) {
                estadoApa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (compoundButton.isChecked()) {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(FichaTrabajosInternosActivity.this);
                            dialogBuilder.setMessage("Ha marcado el Aparato como Parado").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                            AlertDialog alert = dialogBuilder.create();
                            alert.show();
                        }
                    }
                });
            }
        }

        // The stopped-aparato warning on the tipo radio is only attached while creating a new
        // aviso.
        if (Company.isSerki() && isNewAviso) {

            RadioGroup optTipoAviso = (RadioGroup) findViewById(R.id.tipoAviso);
            if (optTipoAviso != null) {
                optTipoAviso.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        if (i == R.id.tipoParado) {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(FichaTrabajosInternosActivity.this);
                            dialogBuilder.setMessage("Ha marcado el Aparato como Parado").setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                            AlertDialog alert = dialogBuilder.create();
                            alert.show();
                        }
                    }
                });
            }
        }

        if (Company.isLaplana()) {
            ViewUtils.setVisibility(this, R.id.serv_pago, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.serv_pago, aparato.isAtencionPreferente());
            if (aparato.isAtencionPreferente()) {
                CheckBox serv_pago = (CheckBox) findViewById(R.id.serv_pago);
                if (serv_pago != null)
                    serv_pago.setTextColor(Color.RED);
            }

        }

        if (Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor() ||
                Company.isSolutionLift() || Company.isLaHulla() || Company.isSoler() || Company.isLaplana() || Company.isAPM()) {
            ViewUtils.setVisibility(this, R.id.conceptos_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.conceptos, View.VISIBLE);
            if (Company.isSoler() || Company.isAPM()) {
                ViewUtils.setText(this, R.id.conceptos_text, "Tipo Hora:");
            }
            if (Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor() || Company.isSolutionLift() || Company.isLaHulla()) {
                ViewUtils.setVisibility(this, R.id.tipoIncidencia, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.servicio24h, View.GONE);
                ViewUtils.setVisibility(this, R.id.festivo, View.GONE);
                ViewUtils.setText(this, R.id.tipoIncidencia, getString(R.string.incidencia_aviso));
            }
        }

        if (Company.isDomingo()) {
            ViewUtils.setVisibility(this, R.id.status_rec_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.select_status_recordatorio, View.VISIBLE);
            ViewUtils.fillSpinner(this, R.id.select_status_recordatorio, R.array.seleccion_status_list_recordatorios, R.array.seleccion_status_list_recordatorios_values);
            Spinner cmb = (Spinner) findViewById(R.id.select_status_recordatorio);
            if (cmb != null) {
                cmb.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        loadRecordatorios();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        }

        if (Company.isEuroascensores() && StringUtils.isEmpty(aviso.getPersonaContacto())) {
            ViewUtils.setVisibility(this, R.id.btnAsignaContacto, View.VISIBLE);
        }

        if (Company.isCamprubi()) {
            ViewUtils.setText(this, R.id.atrapamiento, getString(R.string.rescate));
            ViewUtils.setFocusable(this, R.id.atrapamiento, false);

            ViewUtils.setVisibility(this, R.id.tipoIncidencia, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.resolucion_parte_text, View.VISIBLE);
            ViewUtils.setText(this, R.id.tipoIncidencia, getString(R.string.incidencia_aviso));

            ViewUtils.setVisibility(this, R.id.panel_cb, View.GONE);
            ViewUtils.setFocusable(this, R.id.servicio24h, false);
            ViewUtils.setFocusable(this, R.id.festivo, false);
            ViewUtils.setText(this, R.id.prioritario_check, "Servicio 0h");
            ViewUtils.fillBoolean(this, R.id.prioritario_check, aparato.isBoteGrasaEnCM());

            if (Company.isCamprubiDorderelE())
                ViewUtils.setVisibility(this, R.id.prioritario_check, View.VISIBLE);
            else {
                ViewUtils.setVisibility(this, R.id.servicio24h, View.GONE);
                ViewUtils.setVisibility(this, R.id.festivo, View.GONE);
            }

            ViewUtils.setFocusable(this, R.id.conflictivo, false);

            // On an existing aviso, Camprubi locks the tipo and priority controls, even though the
            // general block below leaves its tipo radios editable.
            if (!isNewAviso) {
                ViewUtils.setFocusable(this, R.id.atrapamiento, false);
                ViewUtils.setFocusable(this, R.id.prioritario_check, false);
                ViewUtils.setFocusable(this, R.id.tipoNormal, false);
                ViewUtils.setFocusable(this, R.id.tipoParado, false);
                ViewUtils.setFocusable(this, R.id.tipoIncidencia, false);
            }

        }

        if (Company.isValida()) {
            ViewUtils.setText(this, R.id.observaciones_trabajos_text, "Observaciones Variables PDA");
            ViewUtils.setText(this, R.id.observaciones_trabajos, getString(R.string.ubicacion_llaves));

            ViewUtils.setVisibility(this, View.VISIBLE, R.id.observaciones_trabajos_text, R.id.observaciones_trabajos);
            ViewUtils.fillString(this, R.id.observaciones_trabajos, aparato.getLlavin());
            ViewUtils.setEnabled(this, R.id.observaciones_trabajos, false);
        }

        if (isJohima || Company.isPolo()) {
            ViewUtils.setText(this, R.id.observaciones_llaves_text, getString(R.string.ubicacion_llaves));
            ViewUtils.setVisibility(this, R.id.observaciones_llaves_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_llaves, View.VISIBLE);
            ViewUtils.fillString(this, R.id.observaciones_llaves, aparato.getLlavin());
            ViewUtils.setVisibility(this, R.id.modif_llaves, View.VISIBLE);
            ViewUtils.setEnabled(this, R.id.observaciones_llaves, ViewUtils.getBooleanView(this, R.id.modif_llaves, false));
            if (aparato != null) {
                ViewUtils.setOnClickListener(this, R.id.modif_llaves, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewUtils.setEnabled(FichaTrabajosInternosActivity.this, R.id.observaciones_llaves, ((CheckBox) v).isChecked());
                    }
                });
                ViewUtils.fillString(this, R.id.observaciones_llaves, aparato.getLlavin());
            }

        }

        if (Company.isExcel()) {
            ViewUtils.setVisibility(this, R.id.modif_llaves, View.VISIBLE);
            ViewUtils.setText(this, R.id.modif_llaves, getText(R.string.prioritario).toString());
            ViewUtils.setFocusable(this, R.id.modif_llaves, false);
            if (aparato != null) {
                ViewUtils.fillBoolean(this, R.id.modif_llaves, aparato.isAtencionPreferente());
            }
            ViewUtils.setVisibility(this, R.id.btnTelefonoCabina, View.VISIBLE);
            ViewUtils.setOnClickListener(this, R.id.btnTelefonoCabina, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (aparato != null && !StringUtils.isEmpty(aparato.getTelefono())) {
                        ClipboardManager clipboard = (ClipboardManager)
                                getSystemService(Context.CLIPBOARD_SERVICE);

                        ClipData clip = ClipData.newPlainText("text", aparato.getTelefono());
                        clipboard.setPrimaryClip(clip);
                        Context context = getApplicationContext();
                        CharSequence text = "¡Teléfono cabina copiado!";
                        int duration = Toast.LENGTH_SHORT;
                        Toast toast = Toast.makeText(context, text, duration);
                        toast.show();

                    }
                }
            });
        }
        if (Company.isMaepa()) {
            if (aparato != null) {
                ViewUtils.fillString(this, R.id.rae_maepa, aparato.getNumRAE());
                ViewUtils.fillString(this, R.id.telefono_cabina_maepa, aparato.getTelefono());
            }

        }

        if (Company.isAPM()) {
            ViewUtils.fillString(this, R.id.finalizadoEnFirma, getString(R.string.parte_cerrado));
        }

        if (isMecano) {
            ViewUtils.fillString(this, R.id.finalizado, getString(R.string.finalizado_aviso));
            ViewUtils.fillString(this, R.id.finalizadoEnFirma, getString(R.string.finalizado_aviso));
            ViewUtils.setVisibility(this, R.id.observaciones_llaves_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_llaves, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_trabajos_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_trabajos, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_partes_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_partes, View.VISIBLE);

        }
        if (Company.isBataller()) {
            ViewUtils.setVisibility(this, R.id.lbl_observaciones_pda2, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda2, View.VISIBLE);
            ViewUtils.fillString(this, R.id.observaciones_pda2, aparato.getObservaciones());
            ViewUtils.setVisibility(this, R.id.observaciones_pda_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda, View.GONE);
        }
        if (isSoren) {
            ViewUtils.setVisibility(this, R.id.lbl_observaciones_pda2, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda2, View.VISIBLE);
            ViewUtils.fillString(this, R.id.observaciones_pda2, aparato.getObservaciones());
            ViewUtils.setText(this, R.id.atrapamiento, "Persona Encerrada");
            ViewUtils.setText(this, R.id.finalizadoEnFirma, "Comprobado y verificado");
            ViewUtils.setText(this, R.id.finalizado, "Comprobado y verificado");
            ViewUtils.setText(this, R.id.observaciones_llaves_text, getString(R.string.ubicacion_llaves));
            ViewUtils.setVisibility(this, R.id.observaciones_llaves_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_llaves, View.VISIBLE);
            ViewUtils.fillString(this, R.id.observaciones_llaves, aparato.getLlavin());
            ViewUtils.fillBoolean(this, R.id.check1_soren, linea.isCheck1());
            ViewUtils.fillString(this, R.id.nota_interna, linea.getObservacionesInternas());

        }
        if (Company.isExcelsior()) {
            ViewUtils.setText(this, R.id.vandalismo, getString(R.string.facturable));
        }
        if (Company.isAPM()) {
            ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
        }
        if (Company.isDuplex()) {
            ViewUtils.setVisibility(this, R.id.frame_tipoAviso, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.tipo_aviso_text, View.VISIBLE);
            if (!isNewAviso)
                ViewUtils.setVisibility(this, R.id.btnTipoAviso, View.GONE);
            else
                ViewUtils.setOnClickListener(this, R.id.btnTipoAviso, searchDescripcionListener);

        }
        if (Company.isAlapont()) {
            // Alapont gets its own incidencia list, which the shared setSpinnerItem at the end
            // then positions.
            ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_Alapont);
            ViewUtils.setText(this, R.id.vandalismo, getString(R.string.fact_pda));
            CheckBox fact_pda = (CheckBox) findViewById(R.id.vandalismo);
            if (fact_pda != null) {
                ViewUtils.setText(this, R.id.text_fact, "Avería causada por averías de agentes atmosférico, vandalismo y otras incidencias");
                // The explanatory text follows the stored vandalismo flag, not the checkbox, which
                // is why each branch below sets linea and reloads.
                ViewUtils.setVisibility(this, R.id.text_fact, linea.isVandalismo() ? View.VISIBLE : View.GONE);
                fact_pda.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (compoundButton.isChecked()) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(FichaTrabajosInternosActivity.this);
                            alertDialog.setMessage("¿Está seguro de fact.pda por posible avería de agentes atmosféricos, vandalismos y otras incidencias?")
                                    .setCancelable(true)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Confirming stores the flag and reloads, so the
                                            // explanation text appears.
                                            linea.setVandalismo(true);
                                            loadModel();

                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            // Declining clears the flag and reloads, which also
                                            // redraws the checkbox as unticked.
                                            linea.setVandalismo(false);
                                            loadModel();

                                        }
                                    });
                            AlertDialog alert = alertDialog.create();
                            alert.show();
                        } else {
                            linea.setVandalismo(false);
                            loadModel();
                        }
                    }
                });
            }
        }

        // RamaseGava swaps the general observaciones for the internal-observations frame and its
        // own quality fields.
        if (isRamaseGava) {
            ViewUtils.setVisibility(this, R.id.observaciones, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_observaciones_internas, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.select_est_apa_ori_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.select_est_apa_ori, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.select_est_apa_result_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.select_est_apa_result, View.VISIBLE);

            ViewUtils.fillString(this, R.id.kms_parte, linea.getKmsParte());
            // horasCalidad is shown in the hours field, with the false flag passed to
            // ViewUtils.fillDouble.
            ViewUtils.fillDouble(this, R.id.num_horas, linea.getHorasCalidad(), false);
            ViewUtils.fillString(this, R.id.motivo_horas, linea.getObservacionesCalidad());
            ViewUtils.fillString(this, R.id.observaciones_internas, linea.getObservacionesInternas());
        }

        if (Company.isPortisa()) {
            ViewUtils.setSpinnerItem(this, R.id.sp_revision_uno, linea.getObservacionesInternas());
            ViewUtils.setSpinnerItem(this, R.id.sp_revision_dos, linea.getKmsOrigen());

            ViewUtils.fillString(this, R.id.et_pendiente_hacer, linea.getNumPedido());
            ViewUtils.fillInteger(this, R.id.num_maniobra, linea.getPuntuacion(), true);

        }

        if (isMecano || isJohima) {
            ViewUtils.setVisibility(this, R.id.btnSelDescripcion, View.VISIBLE);
            ViewUtils.setOnClickListener(this, R.id.btnSelDescripcion, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FichaTrabajosInternosActivity.this, ConceptosList.class);
                    intent.putExtra(ConceptosList.PARAM_TIPO, "D");
                    // Request code 18 returns a description concept of type "D".
                    startActivityForResult(intent, DESCRIPCIONES_ACTIVITY);

                }
            });
        }
        if (Company.isBosa() || Company.isBosaWB()) {
            if (aparato != null)
                ViewUtils.fillString(this, R.id.observaciones_pda2, aparato.getObservaciones());
            ViewUtils.setFocusable(this, R.id.servicio24h, false);
            ViewUtils.setFocusable(this, R.id.festivo, false);

            ViewUtils.setVisibility(this, R.id.lbl_observaciones_pda2, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda2, View.VISIBLE);

            ViewUtils.setVisibility(this, R.id.imprimir_fotos, View.GONE);
            ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.lbl_email_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.email_pda, View.GONE);

        }
        if (isInapelsa) {
            ViewUtils.setVisibility(this, R.id.label_fecha_desplazamiento, View.GONE);
            ViewUtils.setVisibility(this, R.id.fecha_desplazamiento, View.GONE);
            ViewUtils.setVisibility(this, R.id.label_averia, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_averia, View.GONE);
            ViewUtils.setVisibility(this, R.id.servicios_inapelsa, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.tipo_aviso_list_label, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.tipo_aviso_list, View.VISIBLE);
            ViewUtils.setSpinnerItem(this, R.id.tipo_aviso_list, aviso.getTipoAvisoList());

            if (aparato != null) {
                ViewUtils.fillBoolean(this, R.id.atencion_preferente, aparato.isAtencionPreferente());
                ViewUtils.fillBoolean(this, R.id.festivo_reducido, aparato.isFestivoReducido());
            }
            ViewUtils.setFocusable(this, R.id.servicio24h, false);
            ViewUtils.setFocusable(this, R.id.festivo, false);
            ViewUtils.setFocusable(this, R.id.atrapamiento, false);
            ViewUtils.setFocusable(this, R.id.conflictivo, false);
            ViewUtils.setFocusable(this, R.id.atencion_preferente, false);
            ViewUtils.setFocusable(this, R.id.festivo_reducido, false);
            ViewUtils.setVisibility(this, R.id.frame_desplazamiento, View.GONE);
            ViewUtils.setVisibility(this, R.id.select_familia_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.select_familia, View.GONE);

        }


        if (Company.isArcangel()) {
            // Once an aviso has a number, Arcangel cannot change its 24-hour flag.
            if (aviso.isServicio24Horas() && !StringUtils.isEmpty(aviso.getNumAviso())) {
                ViewUtils.setEnabled(this, R.id.servicio24h, false);
            }
        }

        if (isAsvall || isVertitec || Company.isSoler() || Company.isDictator()) {
            ViewUtils.setVisibility(this, R.id.frame_fechas, View.VISIBLE);
        }
        // A new aviso created as an atrapamiento keeps that flag fixed.
        if (isNewAvisoAtrapamiento) {
            ViewUtils.setFocusable(this, R.id.atrapamiento, false);
        }

        if (Company.isDictator()) {
            ViewUtils.fillString(this, R.id.observaciones_libre, linea.getObservacionesInternas());
        }

        if (Company.isYelamos()) {
            ViewUtils.setText(this, R.id.observaciones_llaves_text, getString(R.string.ubicacion_llaves));
            ViewUtils.fillString(this, R.id.observaciones_llaves, aparato.getLlavin());

            ViewUtils.setVisibility(this, View.GONE, R.id.observaciones_pda_text, R.id.observaciones_pda);
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.observaciones_llaves_text, R.id.observaciones_llaves
                    , R.id.digiCodigo, R.id.digiCodigo_text, R.id.lbl_observaciones_pda2, R.id.observaciones_pda2
                    , R.id.observaciones_oficina_text, R.id.observaciones_oficina);

            ViewUtils.setEnabled(this, R.id.observaciones_pda2, true);
            ViewUtils.setEnabled(this, R.id.digiCodigo, false);
            ViewUtils.fillString(this, R.id.observaciones_pda2, aparato.getObservaciones());
            ViewUtils.fillString(this, R.id.digiCodigo, aparato.getBastidor());
            ViewUtils.fillString(this, R.id.observaciones_oficina, aparato.getSituacionSalaMaquinas());
            ViewUtils.setText(this, R.id.servicio24h, "Guardias/24 Horas");

        }

        if (Company.isPolo()) {
            ViewUtils.setVisibility(this, R.id.servicio24h, View.GONE);
            ViewUtils.setVisibility(this, R.id.festivo, View.GONE);
        }

        if (Company.isGeXXI()) {
            ViewUtils.setVisibility(this, R.id.servicio24h, View.GONE);
            ViewUtils.setVisibility(this, R.id.prioritario_check, View.VISIBLE);
            ViewUtils.setFocusable(this, R.id.prioritario_check, false);
            ViewUtils.setText(this, R.id.btnAddRecordatorio, getText(R.string.add_recordatorio_gexxi).toString());

        }
        if (Company.isValida() && aparato != null) {
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.notas_aparato_text, R.id.notas_aparato);
            ViewUtils.fillString(this, R.id.notas_aparato, aparato.getDiametroCable());
        }
        if (Company.isCamprubiDorderelE()) {
            ViewUtils.setVisibility(this, R.id.servicios_inapelsa, View.VISIBLE);
            if (aparato != null) {
                ViewUtils.fillBoolean(this, R.id.atencion_preferente, aparato.isAtencionPreferente());
                ViewUtils.fillBoolean(this, R.id.festivo_reducido, aparato.isTecalamin());
                ViewUtils.setVisibility(this, R.id.notas_aparato_text, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.notas_aparato, View.VISIBLE);
                ViewUtils.fillString(this, R.id.notas_aparato, aparato.getLlavin());
            }
            ViewUtils.setText(this, R.id.atencion_preferente, getString(R.string.servicio_21h));
            ViewUtils.setText(this, R.id.festivo_reducido, getString(R.string.reparacion_24h));
            ViewUtils.setFocusable(this, R.id.atencion_preferente, false);
            ViewUtils.setFocusable(this, R.id.festivo_reducido, false);
            ViewUtils.setFocusable(this, R.id.conflictivo, false);
        }

        if (isInyman) {
            ViewUtils.setText(this, R.id.check1, "Anulado");
            ViewUtils.fillBoolean(this, R.id.check1, linea.isCheck1());
            ViewUtils.setVisibility(this, R.id.check1, View.VISIBLE);
            ViewUtils.setText(this, R.id.servicio24h, getString(R.string.guardias));
            ViewUtils.setText(this, R.id.lblParado, getString(R.string.no_funciona));
            ViewUtils.setVisibility(this, R.id.lbl_email_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.email_pda, View.GONE);
        }

        if (Company.isExcel()) {
            ViewUtils.setText(this, R.id.servicio24h, getString(R.string.asistencia_24h));
        }

        ViewUtils.fillString(this, R.id.persona_contacto, aviso.getPersonaContacto());
        ViewUtils.fillString(this, R.id.telefono_aviso, aviso.getTelefonoContacto());

        ViewUtils.fillString(this, R.id.piso_aviso, aviso.getPisoContacto());

        ViewUtils.fillString(this, R.id.motivo, aviso.getMotivo());
        if (isCamprubi) {
            // Camprubi replaces the aviso's motivo with the one passed in, when present.
            if (motivoAviso != null && !StringUtils.isEmpty(motivoAviso)) {
                ViewUtils.fillString(this, R.id.motivo, motivoAviso);
            }
        }

        // Tipo codes: "N" normal, "S" stopped, "I" incidencia. Any other value leaves every radio
        // unset.
        if (StringUtils.isEquals(aviso.getTipoAviso(), "N")) {
            ViewUtils.fillBoolean(this, R.id.tipoNormal, true);
        } else if (StringUtils.isEquals(aviso.getTipoAviso(), "S")) {
            ViewUtils.fillBoolean(this, R.id.tipoParado, true);
        } else if (StringUtils.isEquals(aviso.getTipoAviso(), "I")) {
            ViewUtils.fillBoolean(this, R.id.tipoIncidencia, true);
        }
        if (Company.isSoler()) {
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.frameTipoAviso2, R.id.frameTipoAviso3);
            // Soler adds the codes C, E, R and O. getTipoAviso must be non-null for Soler, since
            // equals is called on it directly.
            if (aviso.getTipoAviso().equals("C")) {
                ViewUtils.fillBoolean(this, R.id.tipoControl, true);
            } else if (aviso.getTipoAviso().equals("E")) {
                ViewUtils.fillBoolean(this, R.id.tipoEngrasador, true);
            } else if (aviso.getTipoAviso().equals("R")) {
                ViewUtils.fillBoolean(this, R.id.tipoOTR, true);
            } else if (aviso.getTipoAviso().equals("O")) {
                ViewUtils.fillBoolean(this, R.id.tipoNota, true);
            }
        }

        // On an existing aviso the contact and reason fields, and most flags, become read-only.
        // Only new avisos are edited here.
        if (!isNewAviso) {
            ViewUtils.setFocusable(this, R.id.persona_contacto, false);
            ViewUtils.setFocusable(this, R.id.telefono_aviso, false);
            ViewUtils.setFocusable(this, R.id.piso_aviso, false);
            ViewUtils.setFocusable(this, R.id.motivo, false);
            ViewUtils.setFocusable(this, R.id.cargo_aviso, false);
            if (!Company.isCamprubi()) {
                ViewUtils.setFocusable(this, R.id.tipoNormal, false);
                ViewUtils.setFocusable(this, R.id.tipoParado, false);
            }
            if (Company.isGyH() || Company.isEuroascensores() || Company.isAPM() || Company.isOnLevel() || Company.isElcanLasso())
                ViewUtils.setFocusable(this, R.id.telefono_aviso_movil, false);
            // Erşce, Bidea, Mitopu and Camprubi keep atrapamiento editable on existing avisos.
            if (!Company.isErsce() && !Company.isBidea() && !Company.isMitopu() && !Company.isCamprubi())
                ViewUtils.setFocusable(this, R.id.atrapamiento, false);
            ViewUtils.setFocusable(this, R.id.conflictivo, false);

            // These companies keep the 24-hour flag editable on existing avisos. For Bidea and
            // Mitopu it drives pricing below.
            if (!Company.isBidea() && !Company.isMitopu() && !Company.isJohima() && !Company.isArcangel() && !Company.isExtinsa()) {
                ViewUtils.setFocusable(this, R.id.servicio24h, false);
            }
            ViewUtils.setFocusable(this, R.id.festivo, false);
        }

        // fechaInicio is formatted without a null check, so every line reaching this screen must
        // have a start date.
        ViewUtils.fillString(this, R.id.fecha_inicio, fechaFormat.format(linea.getFechaInicio()));

        if (linea.getFechaFin() != null)
            ViewUtils.fillString(this, R.id.fecha_fin, fechaFormat.format(linea.getFechaFin()));

        if (linea.getFechaDesplazamiento() != null)
            ViewUtils.fillString(this, R.id.fecha_desplazamiento, fechaFormat.format(linea.getFechaDesplazamiento()));


        ViewUtils.fillString(this, R.id.num_parte_pda, linea.getNumPartePDA());
        ViewUtils.fillString(this, R.id.email_pda, linea.getEmailPDA());
        ViewUtils.fillBoolean(this, R.id.imprimir_fotos, linea.isImprimirFotos());
        if (isPhilbert) {
            ViewUtils.setVisibility(this, R.id.noEnviarSMS, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.noEnviarSMS, linea.isNoEnviarSMS());
        }

        if (Company.isElevan()) {
            ViewUtils.fillBoolean(this, R.id.imprimir_fotos, true);
            ViewUtils.fillString(this, R.id.observaciones_engrase, linea.getObservacionesAscensor());
        }

        if (Company.isGyH() || Company.isEuroascensores() || Company.isAPM() || Company.isBamasa() || Company.isOnLevel() || Company.isElcanLasso()) {
            ViewUtils.setVisibility(this, R.id.frame_telefono_movil, View.VISIBLE);
            ViewUtils.fillString(this, R.id.telefono_aviso_movil, aviso.getTelefonoContacto2());
            ViewUtils.setOnClickListener(this, R.id.btnCall3, callClicklistener);
        }
        ViewUtils.setOnClickListener(this, R.id.btnCall, callClicklistener);
        if (isVertitec) {
            if (Company.isBidea() || Company.isMitopu()) {
                ViewUtils.setEnabled(this, R.id.precio_mo, false);
                ViewUtils.setEnabled(this, R.id.precio_desplazamiento, false);
                // For Bidea and Mitopu, the 24-hour and atrapamiento flags write straight to the
                // aviso and recompute the invoice prices, which are locked against manual editing.
                ViewUtils.setOnCheckedChangeListener(this, R.id.servicio24h, new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                        aviso.setServicio24Horas(checked);
                        actualizaPreciosFacturaBidea();
                    }
                });
                ViewUtils.setOnCheckedChangeListener(this, R.id.atrapamiento, new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                        aviso.setAtrapamiento(checked);
                        actualizaPreciosFacturaBidea();
                    }
                });
            } else {
                ViewUtils.setVisibility(this, R.id.servicio24h, View.GONE);
            }
            ViewUtils.setVisibility(this, R.id.festivo, View.GONE);
            ViewUtils.setVisibility(this, R.id.tipoIncidencia, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.generar_engrase, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.frame_persona_contacto2, View.VISIBLE);
            ViewUtils.fillString(this, R.id.persona_contacto2, aviso.getPersonaContacto2());
            ViewUtils.fillString(this, R.id.telefono_aviso2, aviso.getTelefonoContacto2());
            ViewUtils.fillString(this, R.id.piso_aviso2, aviso.getPisoContacto2());
            ViewUtils.setOnClickListener(this, R.id.btnCall2, callClicklistener);
        }
        if (Company.isIngesor() || Company.isRubori()) {
            ViewUtils.setVisibility(this, R.id.generar_engrase, View.VISIBLE);
        }
        // The generar_engrase box shows engraseRealizado even where the box is hidden.
        ViewUtils.fillBoolean(this, R.id.generar_engrase, linea.isEngraseRealizado());
        if (isElaluza)
            ViewUtils.fillBoolean(this, R.id.realizar_engrase, linea.isEngraseRealizado());

        if (Company.isEnier()) {
            // Enier resolves causa and efecto from their own tables. Every other company fills the
            // first two avería slots through loadAveria.
            CausasAviso causaAviso = null;
            if (!StringUtils.isEmpty(linea.getCodigoAveria()))
                causaAviso = DataContext.getCausaAviso().getCausaAvisoByCodigo(linea.getCodigoAveria());
            if (causaAviso != null)
                ViewUtils.setText(this, R.id.codigo_averia, causaAviso.toString());
            EfectosAviso efectosAviso = null;
            if (!StringUtils.isEmpty(linea.getCodigoAveria2()))
                efectosAviso = DataContext.getEfectoAviso().getEfectoAvisoByCodigo(linea.getCodigoAveria2());
            if (efectosAviso != null)
                ViewUtils.setText(this, R.id.codigo_averia2, efectosAviso.toString());

            ViewUtils.setSpinnerItem(this, R.id.motivo_finalizacion, linea.getValSer1());
            ViewUtils.setVisibility(this, View.GONE, R.id.servicio24h, R.id.festivo);
            // The pending-completion reason is shown only while the line is not finished.
            ViewUtils.setVisibility(this, !linea.isFinalizado() ? View.VISIBLE : View.GONE, R.id.motivo_finalizacion, R.id.motivo_finalizacion_text);
            ViewUtils.fillString(this, R.id.motivo_finalizacion_text, "Motivo Pendiente Finalización");
        } else {
            loadAveria(R.id.codigo_averia, linea.getCodigoAveria());
            loadAveria(R.id.codigo_averia2, linea.getCodigoAveria2());
        }
        loadAveria(R.id.codigo_averia3, linea.getCodigoAveria3());
        loadAveria(R.id.codigo_averia4, linea.getCodigoAveria4());
        loadAveria(R.id.codigo_averia5, linea.getCodigoAveria5());
        loadAveria(R.id.codigo_averia6, linea.getCodigoAveria6());
        loadAveria(R.id.codigo_averia7, linea.getCodigoAveria7());

        if (aparato != null) {
            String obsAparato = aparato.getObservaciones();
            ViewUtils.fillString(this, R.id.observaciones_pda, obsAparato);
            if (Company.isOnLevel()) {
                ViewUtils.fillString(this, R.id.observaciones_libre, obsAparato);
                // OnLevel moves the aparato observaciones to the free field and shows
                // tipoSalaMaquinas in the PDA field.
                ViewUtils.fillString(this, R.id.observaciones_pda, aparato.getTipoSalaMaquinas());

            }
            if (Company.permitirModificarObsPDA() && !Company.isValida()) {
                ViewUtils.setEnabled(this, R.id.observaciones_pda, true);
            }
            if (isPuertas) {
                ViewUtils.fillString(this, R.id.observaciones_pda_first, obsAparato);
            }
            if (Company.isMacpuarsa()) {
                ViewUtils.fillString(this, R.id.observaciones_pda_1, obsAparato);
            }
            if (isMecano) {
                ViewUtils.fillString(this, R.id.observaciones_llaves, aparato.getTipoSalaMaquinas());
                ViewUtils.fillString(this, R.id.observaciones_trabajos, aparato.getSituacionSalaMaquinas());
                ViewUtils.fillString(this, R.id.observaciones_partes, aparato.getGrupoTractor());
            }

            if (Company.isExcel()) {
                ViewUtils.fillString(this, R.id.nota_interna, aparato.getSituacionSalaMaquinas());
                ViewUtils.setVisibility(this, R.id.frame_observaciones_internas, View.VISIBLE);
                ViewUtils.fillString(this, R.id.observaciones_internas_avisos, linea.getObservacionesInternas());
                EditText internas = (EditText) findViewById(R.id.observaciones_internas_avisos);
                if (internas != null)
                    internas.setBackgroundColor(Color.YELLOW);
            }
            if (Company.isRuiz() || Company.isIntegra()) {
                ViewUtils.setVisibility(this, R.id.frame_observaciones_internas, View.VISIBLE);
                ViewUtils.fillString(this, R.id.observaciones_internas, linea.getObservacionesInternas());
                if (Company.isIntegra()) {
                    ViewUtils.setVisibility(this, R.id.resolucion_sel_title, View.VISIBLE);
                    ViewUtils.setText(this, R.id.resolucion_sel_title, "Resolución");
                }
            }
        }

        if (Company.isExtinsa()) {
            ViewUtils.setVisibility(this, R.id.frame_observaciones, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.resolucion_sel_title, View.VISIBLE);
            ViewUtils.fillString(this, R.id.observaciones, linea.getObservacionesInternas());
        }

        if (Company.isLimarlift()) {
            ViewUtils.setVisibility(this, R.id.check1, View.VISIBLE);
            ViewUtils.setText(this, R.id.check1, getString(R.string.imp_parte_manual));
            ViewUtils.fillBoolean(this, R.id.check1, linea.isCheck1());
        }
        if (Company.isValida()) {
            ViewUtils.setVisibility(this, R.id.check1, View.VISIBLE);
            ViewUtils.setText(this, R.id.check1, "Requereix atenció");
            // && binds tighter than ||, so this reads (procedencia is "PDA") or isNewAviso. In
            // either case check1 is forced on and locked before it is shown.
            if (aviso.getProcedencia() != null && aviso.getProcedencia().equals("PDA") || isNewAviso) {
                linea.setCheck1(true);
                ViewUtils.setEnabled(this, R.id.check1, false);
            }
            ViewUtils.fillBoolean(this, R.id.check1, linea.isCheck1());
        }

        if (Company.isRuiz()) {
            ViewUtils.setVisibility(this, R.id.check1, View.VISIBLE);
            ViewUtils.setText(this, R.id.check1, "Requiere atención");
            ViewUtils.fillBoolean(this, R.id.check1, linea.isCheck1());
            ViewUtils.setVisibility(this, R.id.check2, View.VISIBLE);
            ViewUtils.setText(this, R.id.check2, getString(R.string.ajeno_al_servicio));
            ViewUtils.fillBoolean(this, R.id.check2, linea.isCheck2());
        }

        if (Company.isCoinsa()) {
            ViewUtils.setVisibility(this, R.id.tvAguaFoso, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.spAguaFoso, View.VISIBLE);
            ViewUtils.fillSpinner(this, R.id.spAguaFoso, R.array.agua_foso_keys, R.array.agua_foso_values);
            // check1 is stored as spinner position 1 (true) or 0 (false).
            ViewUtils.setSpinnerItem(this, R.id.spAguaFoso, linea.isCheck1() ? 1 : 0);
        }

        if (isAsvall) {
            ViewUtils.setVisibility(this, R.id.check1, View.VISIBLE);
            ViewUtils.setText(this, R.id.check1, getString(R.string.ticket_sello));
            ViewUtils.fillBoolean(this, R.id.check1, linea.isCheck1());
            ViewUtils.setVisibility(this, R.id.lblAutorizador, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.autoriza, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.infoAutorizador, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.autoriza, aviso.isAutoriza());
            ViewUtils.fillString(this, R.id.infoAutorizador, aviso.getInfoAutorizador());
        }
        if (isRycam) {
            ViewUtils.setVisibility(this, R.id.check1, View.VISIBLE);
            ViewUtils.setText(this, R.id.check1, getString(R.string.modificacion_realizada));
            ViewUtils.fillBoolean(this, R.id.check1, linea.isCheck1());
        }

        if (Company.isRamaseGa()) {
            ViewUtils.setVisibility(this, R.id.check1, View.VISIBLE);
            ViewUtils.setText(this, R.id.check1, "En observación");
            ViewUtils.fillBoolean(this, R.id.check1, linea.isCheck1());
            ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
        }

        if (Company.isDuplex()) {
            ViewUtils.setVisibility(this, R.id.calidad_de, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.calidad_de_text, View.VISIBLE);
            ViewUtils.fillString(this, R.id.calidad_de, getString(R.string.rut_de_firmante));
            ViewUtils.fillString(this, R.id.calidad_de_text, linea.getObservacionesCalidad());
        }
        if (Company.isBataller()) {
            ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
            ViewUtils.fillString(this, R.id.label_averia, "Tipo resolución");
            ViewUtils.fillBoolean(this, R.id.estadoAparato_gexxi, linea.getEstadoAparato() == 1);
            ViewUtils.setVisibility(this, R.id.estadoAparato_gexxi, View.VISIBLE);
        }

        if (Company.isAPM()) {
            ViewUtils.setEnabled(this, R.id.vandalismo, false);
            if (admin != null) {
                ViewUtils.setVisibility(this, View.VISIBLE, R.id.lbl_administrador, R.id.infoAdministrador);
                ViewUtils.fillString(this, R.id.infoAdministrador, admin.getInfo());
            }
            ViewUtils.fillString(this, R.id.label_averia, "Elemento Averiado");
            ViewUtils.setVisibility(this, R.id.codigo_averia, View.VISIBLE);
            ViewUtils.fillString(this, R.id.codigoAparato, aparato.getReferenciaAparato());
            // APM shows the aparato reference as a door number and relabels the state fields for
            // doors.
            ViewUtils.setText(this, R.id.codigoAparato_text, "Nº puerta");
            ViewUtils.setText(this, R.id.estadoAparato, "Puerta parada");
            ViewUtils.setText(this, R.id.conflictivo, "Puerta conflictiva");
            ViewUtils.setVisibility(this, R.id.festivo, View.GONE);
            ViewUtils.setVisibility(this, R.id.incidencia_aviso, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.panel_cb, View.GONE);
            ViewUtils.setVisibility(this, R.id.cargo_aviso_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.cargo_aviso, View.VISIBLE);
            ViewUtils.fillString(this, R.id.cargo_aviso, aviso.getPersonaContacto2());
            ViewUtils.setVisibility(this, R.id.finalizado, View.GONE);
            ViewUtils.setText(this, R.id.observaciones_pda_text, "Observaciones puerta");

            ViewUtils.setVisibility(this, R.id.label_averia2, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.frame_averia2, View.VISIBLE);
            ViewUtils.setText(this, R.id.label_averia2, "Tipo de Averia");

            ViewUtils.setVisibility(this, R.id.calidad_de, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.calidad_de_text, View.VISIBLE);
            ViewUtils.fillString(this, R.id.calidad_de_text, linea.getObservacionesCalidad());
            ViewUtils.setText(this, R.id.tipo_aviso_text, "Medio");
            ViewUtils.setVisibility(this, R.id.tipo_aviso_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.medios, View.VISIBLE);
            ViewUtils.fillSpinner(this, R.id.medios, R.array.medios_apm_array, R.array.medios_apm_array_values, false);
            // APM medio can be chosen on a new aviso. Existing avisos show the stored medio,
            // locked.
            if (!isNewAviso) {
                ViewUtils.setFocusable(this, R.id.medios, false);

                ViewUtils.setVisibility(this, R.id.tipoPuerta, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.tipoPuerta_text, View.VISIBLE);
                ViewUtils.fillString(this, R.id.tipoPuerta, aparato.getTipoAparato());
                ViewUtils.setSpinnerItem(this, R.id.medios, aviso.getMedio());
            }

            ViewUtils.setFocusable(this, R.id.tipoParado, true);
            ViewUtils.setFocusable(this, R.id.tipoNormal, true);

            ViewUtils.setVisibility(this, R.id.nota_pda_text, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.nota_pda, View.VISIBLE);
            ViewUtils.setText(this, R.id.nota_pda_text, getString(R.string.observaciones_internas_PDA));
            ViewUtils.setText(this, R.id.nota_pda, aviso.getCargoContacto2());
            ViewUtils.setFocusable(this, R.id.nota_pda, false);

            ViewUtils.setVisibility(this, R.id.spTipoContacto, View.VISIBLE);
            ViewUtils.setSpinnerAdapter(this, R.id.spTipoContacto, new String[]{"Todos los contactos", "Contactos contrato", "Contactos cliente", "Contactos administrador"});
            // Changing the contact type filter reloads the contact list.
            ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.spTipoContacto, new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    loadContactos(true, false);
                }

                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
        if (Company.isYelamos()) {
            // Yelamos keeps tipo and aparato state read-only for every aviso.
            ViewUtils.setEnabled(this, false, R.id.tipoNormal, R.id.tipoParado);
            ViewUtils.setEnabled(this, R.id.estadoAparato, false);

        }
        // Parameter codes can only be picked while the line is open. Once it is closed the picker
        // button is hidden and only the stored code and description are shown.
        if (DorderelApplication.isParametrosAvisos() || isRycam || Company.isSigmaLift()) {
            ImageButton btnParametros = (ImageButton) findViewById(R.id.btnTipoParametros);
            if (btnParametros != null) {
                if (linea.getFechaFin() == null)
                    btnParametros.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showParametros(0);
                        }
                    });
                else
                    btnParametros.setVisibility(View.GONE);
            }

            ViewUtils.fillString(this, R.id.codigo_parametro, linea.getCodigoParametro());

            if (linea.getCodigoParametro() != null)
                ViewUtils.fillString(this, R.id.descripcion_parametro, DataContext.getParametros().getDescripcion(linea.getCodigoParametro()));

            // Rycam and SigmaLift use a second parameter level, with its own picker index 1.
            if (isRycam || Company.isSigmaLift()) {
                ViewUtils.setVisibility(this, R.id.parametros2, View.VISIBLE);
                ViewUtils.fillString(this, R.id.label_codigo_parametro, getString(R.string.capitulo_averia));

                btnParametros = (ImageButton) findViewById(R.id.btnTipoParametros2);
                if (btnParametros != null) {
                    if (linea.getFechaFin() == null)
                        btnParametros.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showParametros(1);
                            }
                        });
                    else
                        btnParametros.setVisibility(View.GONE);
                }

                ViewUtils.fillString(this, R.id.codigo_parametro2, linea.getCodigoParametro2());

                if (linea.getCodigoParametro2() != null)
                    ViewUtils.fillString(this, R.id.descripcion_parametro2, DataContext.getParametros().getDescripcion(linea.getCodigoParametro2()));


            }
            if (Company.isSigmaLift()) {
                ViewUtils.fillString(this, R.id.label_codigo_parametro, "Gruppo Avviso");
                ViewUtils.fillString(this, R.id.label_codigo_parametro2, "SottoGruppo Avviso");

            }
        } else {
            ViewUtils.setVisibility(this, R.id.parametros, View.GONE);
        }


        // Both finalizado boxes show the same flag, and finalizadoListener keeps them linked
        // afterwards.
        ViewUtils.fillBoolean(this, R.id.finalizado, linea.isFinalizado());
        if (Company.isVilber()) {
            ViewUtils.setVisibility(this, R.id.calidad_de, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.calidad_de_text, View.VISIBLE);
            ViewUtils.fillString(this, R.id.calidad_de_text, linea.getObservacionesInternas());
            ViewUtils.setText(this, R.id.calidad_de, "Cargo");
        }
        ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, linea.isFinalizado());
        if (Company.isBataller())
            ViewUtils.fillBoolean(this, R.id.vandalismo_aviso_accion, linea.isVandalismo());
        else
            ViewUtils.fillBoolean(this, R.id.vandalismo, linea.isVandalismo());

        // Arcangel reuses this box for facturable. Everyone else uses incidenciaAviso.
        ViewUtils.fillBoolean(this, R.id.selecionado_facturar,
                Company.isArcangel() ? linea.isFacturable() : linea.isIncidenciaAviso());
        if (Company.isExcelsior() || Company.isDuplex() || Company.isLazaro()) {
            ViewUtils.setVisibility(this, R.id.pre_presupuesto, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.pre_presupuesto, linea.isCheck1());
        }

        if (Company.isDuplex()) {
            ViewUtils.fillString(this, R.id.pre_presupuesto, "Necesita Reparación");
        }
        if (isGexxi) {
            ViewUtils.fillString(this, R.id.observaciones_tecnico_pda, aviso.getMedio());
        }
        ViewUtils.fillString(this, R.id.resolucion, linea.getResolucion());
        // Each panel checkbox is tied to a marcaje code: HO foso, CB cabina, CM maquinas, CP
        // polea.
        showMarcaje(R.id.cb_foso, "HO");
        showMarcaje(R.id.cb_cabina, "CB");
        showMarcaje(R.id.cb_maquinas, "CM");
        showMarcaje(R.id.cb_polea, "CP");
        // Extinsa shows marcajes as the foso and cabina ticks instead of timestamp text.
        if (Company.isExtinsa()) {
            ViewUtils.fillBoolean(this, R.id.cb_foso, linea.getMarcaje() != null);
            ViewUtils.fillBoolean(this, R.id.cb_cabina, linea.getMarcaje2() != null);

        }
        if (linea.getMarcaje() != null && !Company.isExtinsa()) {
            // One line per recorded marcaje. The second and third are numbered 2 and 3, and are
            // only listed when the first exists.
            String marcaje = StringUtils.addLine(null, String.format(getString(R.string.marcaje) + " %s", fechaFormat.format(linea.getMarcaje())));
            if (linea.getMarcaje2() != null)
                marcaje = StringUtils.addLine(marcaje, String.format(getString(R.string.marcaje) + " 2 %s", fechaFormat.format(linea.getMarcaje2())));
            if (linea.getMarcaje3() != null)
                marcaje = StringUtils.addLine(marcaje, String.format(getString(R.string.marcaje) + " 3 %s", fechaFormat.format(linea.getMarcaje3())));
            ViewUtils.setText(this, R.id.info_marcaje, marcaje);
            ViewUtils.setVisibility(this, R.id.info_marcaje, View.VISIBLE);

        }
        ViewUtils.fillString(this, R.id.recordatorio, linea.getRecordatorio());
        ViewUtils.fillString(this, R.id.observaciones, linea.getObservaciones());

        if (Company.isCume24()) {
            ViewUtils.setText(this, R.id.label_averia, "Acción");
        }

        if (Company.isTecvalift()) {
            ViewUtils.setVisibility(this, R.id.info_marcaje, View.GONE);
            ViewUtils.setVisibility(this, R.id.panel_cb, View.GONE);
            ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.finalizado, View.GONE);
            ViewUtils.setVisibility(this, R.id.label_averia, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_averia, View.GONE);

            ViewUtils.setVisibility(this, R.id.parametros, View.GONE);
            ViewUtils.setVisibility(this, R.id.codigo_averia2, View.GONE);
            ViewUtils.setVisibility(this, R.id.label_averia5, View.GONE);

            ViewUtils.setVisibility(this, R.id.observaciones_pda_chk, View.VISIBLE);
            ViewUtils.setOnCheckedChangeListener(this, R.id.observaciones_pda_chk, new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                    ViewUtils.setEnabled(FichaTrabajosInternosActivity.this, R.id.observaciones_pda, checked);
                    if (!checked && aparato != null) {
                        Aparato tempAparato = DataContext.getAparatos().getByCodigoAparato(aparato.getCodigoAparato());
                        aparato.setObservaciones(tempAparato.getObservaciones());
                        ViewUtils.fillString(FichaTrabajosInternosActivity.this, R.id.observaciones_pda, tempAparato.getObservaciones());
                        aparato.setPendienteTraspaso(false);
                    }
                }
            });
            ViewUtils.setVisibility(this, R.id.frame_notas, View.VISIBLE);
            ViewUtils.setText(this, R.id.nota_text, getResources().getText(R.string.observaciones_internas).toString());
            ViewUtils.fillString(this, R.id.nota_interna, linea.getObservacionesInternas());
        }

        if (Company.isEnier()) {
            ViewUtils.setVisibility(this, R.id.frame_notas, View.VISIBLE);
            ViewUtils.setText(this, R.id.nota_text, getResources().getText(R.string.observaciones_internas).toString());
            ViewUtils.fillString(this, R.id.nota_interna, linea.getObservacionesInternas());
        }
        if (Company.isRuiz()) {
            ViewUtils.setVisibility(this, R.id.resolucion_sel_title, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.resolucion_frame, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.resolucion_sel_title2, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.resolucion_frame2, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.resolucion_sel_title3, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.resolucion_frame3, View.VISIBLE);

            ResolucionAviso resolucionAviso = null;
            if (!StringUtils.isEmpty(linea.getCodigoResolucion()))
                resolucionAviso = DataContext.getResolucionAviso().getResolucionAvisoByCodigo(linea.getCodigoResolucion());
            ResolucionAviso resolucionAviso2 = null;
            if (!StringUtils.isEmpty(linea.getCodigoResolucion2()))
                resolucionAviso2 = DataContext.getResolucionAviso().getResolucionAvisoByCodigo(linea.getCodigoResolucion2());
            ResolucionAviso resolucionAviso3 = null;
            if (!StringUtils.isEmpty(linea.getCodigoResolucion3()))
                resolucionAviso3 = DataContext.getResolucionAviso().getResolucionAvisoByCodigo(linea.getCodigoResolucion3());

            if (resolucionAviso != null)
                ViewUtils.setText(this, R.id.resolucion_des, resolucionAviso.toString());
            if (resolucionAviso2 != null)
                ViewUtils.setText(this, R.id.resolucion_des2, resolucionAviso2.toString());
            if (resolucionAviso3 != null)
                ViewUtils.setText(this, R.id.resolucion_des3, resolucionAviso3.toString());

            // Request codes 28, 31 and 32 return a resolution for slots 1, 2 and 3.
            ViewUtils.setOnClickListener(this, R.id.btnSelResolucion, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FichaTrabajosInternosActivity.this, ConceptosList.class);
                    intent.putExtra(ConceptosList.PARAM_TIPO, "RESOLUCION");
                    startActivityForResult(intent, DESCRIPCIONES_RESOLUCION_ACTIVITY);
                }
            });
            ViewUtils.setOnClickListener(this, R.id.btnSelResolucion2, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FichaTrabajosInternosActivity.this, ConceptosList.class);
                    intent.putExtra(ConceptosList.PARAM_TIPO, "RESOLUCION");
                    startActivityForResult(intent, DESCRIPCIONES_RESOLUCION_ACTIVITY2);
                }
            });
            ViewUtils.setOnClickListener(this, R.id.btnSelResolucion3, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FichaTrabajosInternosActivity.this, ConceptosList.class);
                    intent.putExtra(ConceptosList.PARAM_TIPO, "RESOLUCION");
                    startActivityForResult(intent, DESCRIPCIONES_RESOLUCION_ACTIVITY3);
                }
            });
        }
        if (Company.isRuiz()) {
            ViewUtils.setVisibility(this, R.id.label_averia, View.GONE);
            ViewUtils.setVisibility(this, R.id.frame_averia, View.GONE);
        }

        if (Company.isEnier()) {
            ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
            ViewUtils.setVisibility(this, R.id.resolucion_parte_text, View.VISIBLE);
            ViewUtils.setText(this, R.id.resolucion_parte_text, "Resolución Libre");
            ViewUtils.setVisibility(this, R.id.resolucion_sel_title, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.resolucion_frame, View.VISIBLE);
            ViewUtils.setText(this, R.id.label_averia, "Causa");
            ViewUtils.setVisibility(this, R.id.label_averia2, View.VISIBLE);
            ViewUtils.setText(this, R.id.label_averia2, "Efecto");
            ViewUtils.setVisibility(this, R.id.frame_averia2, View.VISIBLE);

            ResolucionAviso resolucionAviso = null;
            if (!StringUtils.isEmpty(linea.getCodigoResolucion()))
                resolucionAviso = DataContext.getResolucionAviso().getResolucionAvisoByCodigo(linea.getCodigoResolucion());

            if (resolucionAviso != null)
                ViewUtils.setText(this, R.id.resolucion_des, resolucionAviso.toString());

            ViewUtils.setOnClickListener(this, R.id.btnSelResolucion, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FichaTrabajosInternosActivity.this, ConceptosList.class);
                    intent.putExtra(ConceptosList.PARAM_TIPO, "RESOLUCION");
                    startActivityForResult(intent, DESCRIPCIONES_RESOLUCION_ACTIVITY);
                }
            });

        }

        if (Company.isServel()) {
            ViewUtils.setVisibility(this, R.id.observaciones_pda_text, View.GONE);
            ViewUtils.setVisibility(this, R.id.observaciones_pda, View.GONE);

            ViewUtils.setVisibility(this, R.id.lbl_administrador, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.infoAdministrador, View.VISIBLE);

            ViewUtils.setText(this, R.id.lbl_administrador, getText(R.string.observaciones).toString());
            if (aparato != null)
                ViewUtils.setText(this, R.id.infoAdministrador, aparato.getObservaciones());
        }
        // Serki reuses the VIP checkbox to show the aviso's incidencia flag.
        if (Company.isSerki()) {
            ViewUtils.setVisibility(this, R.id.servicio24hVIP, View.VISIBLE);
            ViewUtils.fillString(this, R.id.servicio24hVIP, "Incidencia");
            ViewUtils.fillBoolean(this, R.id.servicio24hVIP, aviso.isIncidenciaAviso());

        }
        if (isMacPuarsa || Company.isGeXXI()) {
            // Labels differ between MacPuarsa and GeXXI, but both use avería slots 2 and 5.
            ViewUtils.fillString(this, R.id.label_averia, isMacPuarsa ? getString(R.string.localizacion) : "Família");
            ViewUtils.setVisibility(this, R.id.frame_averia2, View.VISIBLE);
            ViewUtils.fillString(this, R.id.label_averia2, isMacPuarsa ? getString(R.string.origen) : "Subfamilia");

            ViewUtils.setVisibility(this, R.id.frame_averia5, View.VISIBLE);
            ViewUtils.fillString(this, R.id.label_averia5, isMacPuarsa ? getString(R.string.accion_aviso) : "Descripción");

            if (Company.isMacpuarsa()) {
                ViewUtils.setVisibility(this, R.id.incidencia_aviso, View.VISIBLE);
                ViewUtils.fillString(this, R.id.incidencia_aviso, getString(R.string.incidencia_asociada));
                ViewUtils.fillBoolean(this, R.id.incidencia_aviso, linea.isIncidenciaAviso());

                ViewUtils.setVisibility(this, R.id.observaciones_aparato_1_text, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.observaciones_pda_1, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.observaciones_pda_text, View.GONE);
                ViewUtils.setVisibility(this, R.id.observaciones_pda, View.GONE);

                ViewUtils.setText(this, R.id.estadoAparato, getText(R.string.aparato_parado_empresa).toString());

            }

        }
        if (Company.isAlapont()) {
            ViewUtils.setVisibility(this, R.id.frame_averia2, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.frame_observaciones, View.VISIBLE);
        } else {
            if (isBeltran || isAberlift) {
                ViewUtils.fillString(this, R.id.label_averia, getString(R.string.averias_aviso));
                ViewUtils.setVisibility(this, R.id.frame_averia2, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.frame_averia3, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.frame_averia4, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.frame_averia5, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.frame_averia6, View.VISIBLE);
                if (isAberlift) {
                    ViewUtils.fillString(this, R.id.label_averia, "Niveles");
                    ViewUtils.setVisibility(this, R.id.btndelAverias, View.VISIBLE);
                    ViewUtils.setVisibility(this, R.id.btndelAverias2, View.VISIBLE);
                    ViewUtils.setVisibility(this, R.id.btndelAverias3, View.VISIBLE);
                    ViewUtils.setVisibility(this, R.id.btndelAverias4, View.VISIBLE);
                    ViewUtils.setVisibility(this, R.id.btndelAverias5, View.VISIBLE);
                    ViewUtils.setVisibility(this, R.id.btndelAverias6, View.VISIBLE);
                }
            } else {
                if (Company.isBosa() || Company.isBosaWB()) {
                    ViewUtils.fillString(this, R.id.label_averia, getString(R.string.niv_sub_av));
                    ViewUtils.setVisibility(this, R.id.frame_averia2, View.VISIBLE);
                    ViewUtils.setVisibility(this, R.id.frame_averia3, View.VISIBLE);
                    ViewUtils.setVisibility(this, R.id.frame_observaciones, View.VISIBLE);
                } else {
                    if (Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor() ||
                            Company.isSolutionLift() || Company.isLaHulla()) {
                        if (!Company.isRamaseGa())
                            ViewUtils.setVisibility(this, R.id.frame_observaciones, View.VISIBLE);
                    } else {
                        if (isCamprubi) {
                            ViewUtils.setText(this, R.id.observaciones_parte_text, "Observaciones parte");
                            ViewUtils.setVisibility(this, R.id.frame_observaciones, View.VISIBLE);
                        }
                    }
                }
            }
        }

        if (isElaluza)
            ViewUtils.fillString(this, R.id.observaciones_edit_text, linea.getObservacionesCalidad());
        if (isPhilbert) {
            ViewUtils.fillBoolean(this, R.id.finalizado, linea.isFinalizado());
        }
        if (Company.isAbelift()) {
            ViewUtils.fillBoolean(this, R.id.servicio, aviso.isServicio());
        }

        ViewUtils.fillString(this, R.id.firmante, linea.getFirmante());
        ViewUtils.fillString(this, R.id.piso_firmante, linea.getPisoFirmante());

        if (Company.isExcelsior()) {
            ViewUtils.setVisibility(this, R.id.selecionado_facturar, View.VISIBLE);
        }

        if (Company.isArcangel()) {
            ViewUtils.setVisibility(this, R.id.selecionado_facturar, View.VISIBLE);
            ViewUtils.fillString(this, R.id.selecionado_facturar, "Facturable");
        }

        if (Company.isExcel()) {
            ViewUtils.setVisibility(this, R.id.selecionado_facturar, View.VISIBLE);
            ViewUtils.fillString(this, R.id.selecionado_facturar, "Asistencia no cubierta");
        }

        if (Company.isMaber()) {
            ViewUtils.setVisibility(this, R.id.num_horas_txt, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.num_horas, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.descripcion_taller_txt, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.descripcion_taller, View.VISIBLE);
            // Maber shows the counterweight location in the PDA observaciones field, overwriting
            // the general fill above.
            ViewUtils.fillString(this, R.id.observaciones_pda, aparato.getUbicacionContrapeso());
        }

        if (Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor() ||
                Company.isSolutionLift() || Company.isLaHulla() || Company.isSoler() || Company.isLaplana() || Company.isAPM()) {
            ViewUtils.fillString(this, R.id.concepto, linea.getDescripcionConcepto());
        }

        ViewUtils.setSpinnerItem(this, R.id.incidencia_firma, linea.getIncidenciaFirma());

        if (Company.isEpsilon()) {
            ViewUtils.setVisibility(this, R.id.estadoAparato, View.GONE);
        }
        if (Company.isElevan()) {
            ViewUtils.setVisibility(this, R.id.presupuestado, View.VISIBLE);
            ViewUtils.fillBoolean(this, R.id.presupuestado, linea.isPresupuesto());
        }
        if (Company.isRamaseGa()) {
            ViewUtils.setText(this, R.id.observaciones_parte_text, getString(R.string.obs_ascensor_aviso));
            ViewUtils.setSpinnerItem(this, R.id.select_est_apa_ori, linea.getObservaciones());
            ViewUtils.setSpinnerItem(this, R.id.select_est_apa_result, linea.getObservacionesAscensor());
        }
        // estadoAparato value 1 means stopped. Any other value leaves the box clear.
        ViewUtils.fillBoolean(this, R.id.estadoAparato, linea.getEstadoAparato() == 1);

        if (linea.getFechaEntrada() != null)
            ViewUtils.fillString(this, R.id.fecha_entrada, fechaFormat.format(linea.getFechaEntrada()));

        if (linea.getFechaSalida() != null)
            ViewUtils.fillString(this, R.id.fecha_salida, fechaFormat.format(linea.getFechaSalida()));

        if (Company.isExtinsa()) {
            // Extinsa uses the image barcode button and hides the standard one.
            ImageButton codigoBarras2Button = (ImageButton) findViewById(R.id.btnCodigoBarras2);
            ViewUtils.setVisibility(this, R.id.btnCodigoBarras, View.GONE);
            if (codigoBarras2Button != null) {
                codigoBarras2Button.setVisibility(View.VISIBLE);
                if (isCodigoBarrasActivo) {
                    // Scanning is offered only on an open line, and never for Inapelsa. Otherwise
                    // the button stays INVISIBLE, keeping its layout space, unlike the GONE used
                    // when barcodes are disabled.
                    if (linea.getFechaFin() == null && !isInapelsa) {
                        codigoBarras2Button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                IntentIntegrator integrator = new IntentIntegrator(FichaTrabajosInternosActivity.this);
                                // Con marcaje previo se usa otro código de petición
                                if (linea.getMarcaje() != null)
                                    integrator.setRequestCode(CB_END_REQUEST_CODE);

                                integrator.initiateScan();

                            }
                        });
                    } else
                        codigoBarras2Button.setVisibility(View.INVISIBLE);
                } else {
                    // Barcodes are disabled, so the marcaje summary is hidden along with the
                    // button.
                    codigoBarras2Button.setVisibility(View.GONE);
                    ViewUtils.setVisibility(this, R.id.info_marcaje, View.GONE);
                }

            }
        } else {
            Button codigoBarrasButton = (Button) findViewById(R.id.btnCodigoBarras);
            if (codigoBarrasButton != null) {
                if (isCodigoBarrasActivo) {
                    if (linea.getFechaFin() == null && !isInapelsa) {
                        codigoBarrasButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                IntentIntegrator integrator = new IntentIntegrator(FichaTrabajosInternosActivity.this);
                                // Con marcaje previo se usa otro código de petición
                                if (linea.getMarcaje() != null)
                                    integrator.setRequestCode(CB_END_REQUEST_CODE);

                                integrator.initiateScan();

                            }
                        });
                    } else
                        codigoBarrasButton.setVisibility(View.INVISIBLE);
                } else {
                    codigoBarrasButton.setVisibility(View.GONE);
                    ViewUtils.setVisibility(this, R.id.info_marcaje, View.GONE);
                }
            }
        }
        if (Company.verDatosTecnicos() || Company.verPlantillaDatosTecnicos()) {
            Button datosTecnicosButton = (Button) findViewById(R.id.btnDatosTecnicos);
            if (datosTecnicosButton != null && aparato != null) {
                datosTecnicosButton.setVisibility(View.VISIBLE);
                datosTecnicosButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Company.verPlantillaDatosTecnicos()) {
                            ViewUtils.showPlantillaDatosTecnicosActivity(FichaTrabajosInternosActivity.this, aviso.getCodigoAparato());
                        } else {
                            // Asgonza and Jarama open their own aparato sheet.
                            Class<?> cls = Company.isAsgonza() || Company.isJarama() ? FichaAparatoAsgonzaActivity.class : FichaAparatoActivity.class;
                            Intent i = new Intent(FichaTrabajosInternosActivity.this, cls);
                            Bundle bundle = new Bundle();
                            bundle.putString("CODIGO_APARATO", aviso.getCodigoAparato());
                            i.putExtras(bundle);
                            startActivity(i);
                        }
                    }
                });

            }
        }

        loadContactosModel();
        if (Company.activarModuloFacturacion()) {
            loadFacturacion();
        }

        // Listeners that edit the line are attached only while fechaFin is null. A closed line is
        // shown but cannot be changed from this screen.
        if (linea.getFechaFin() == null) {
            ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.incidencia_firma, incidenciaFirmaListener);
            CheckBox finalizado = (CheckBox) findViewById(R.id.finalizado);
            CheckBox finalizadoEnFirma = (CheckBox) findViewById(R.id.finalizadoEnFirma);
            if (finalizado != null) {
                // Each finalizado checkbox carries the other one as its tag, so the shared
                // listener can keep the two boxes in step.
                finalizado.setTag(finalizadoEnFirma);
                finalizado.setOnCheckedChangeListener(finalizadoListener);
            }
            if (finalizadoEnFirma != null) {
                finalizadoEnFirma.setTag(finalizado);
                finalizadoEnFirma.setOnCheckedChangeListener(finalizadoListener);
                if (isDepablos) {
                    finalizadoEnFirma.setVisibility(View.GONE);
                }
            }
            ViewUtils.hideKeyboard(this);
            TextView fechaEntrada = (TextView) findViewById(R.id.fecha_entrada);
            if (fechaEntrada != null) {
                fechaEntrada.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDateTime(TIME_DIALOG_INICIO_ID, linea.getFechaEntrada());
                    }
                });
            }
            TextView fechaSalida = (TextView) findViewById(R.id.fecha_salida);
            if (fechaSalida != null) {
                fechaSalida.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDateTime(TIME_DIALOG_FIN_ID, linea.getFechaSalida());
                    }
                });
            }
            TextView fechaDesplazamiento = (TextView) findViewById(R.id.fecha_desplazamiento);
            // The displacement date can be changed only when the config allows it, or for Yelamos.
            if (fechaDesplazamiento != null && (DorderelApplication.getConfig().isPermitirModificarDesplazamiento() || Company.isYelamos())) {
                fechaDesplazamiento.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(TIME_DIALOG_DESPLAZAMIENTO_ID);
                    }
                });
            }

            ImageButton averiaButton = (ImageButton) findViewById(R.id.btnAverias);
            if (averiaButton != null && !isInapelsa)
                averiaButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Enier picks causa (request 29) and efecto (request 30) from concept
                        // lists instead of the avería tree.
                        if (Company.isEnier()) {
                            Intent intent = new Intent(FichaTrabajosInternosActivity.this, ConceptosList.class);
                            intent.putExtra(ConceptosList.PARAM_TIPO, "CAUSA");
                            startActivityForResult(intent, CAUSAS_AVISO_ACTIVITY);
                        } else {
                            // showAverias arguments are request code, level and parent code. Level
                            // 0 has no parent.
                            showAverias(AVERIAS_ACTIVITY, 0, null);
                        }
                    }
                });

            ViewUtils.setOnClickListener(this, R.id.btnAverias2, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Company.isEnier()) {
                        Intent intent = new Intent(FichaTrabajosInternosActivity.this, ConceptosList.class);
                        intent.putExtra(ConceptosList.PARAM_TIPO, "EFECTO");
                        startActivityForResult(intent, EFECTOS_AVISO_ACTIVITY);
                    } else
                        showAverias(AVERIAS2_ACTIVITY, 1, linea.getCodigoAveria());
                }
            });
            if (isBeltran || Company.isBosa() || Company.isBosaWB() || isAberlift) {
                ViewUtils.setOnClickListener(this, R.id.btnAverias3, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Bosa puts its third frame at level 1 under averia 1. The others use
                        // level 2 under averia 2.
                        showAverias(AVERIAS3_ACTIVITY, (Company.isBosa() || Company.isBosaWB() ? 1 : 2),
                                (Company.isBosa() || Company.isBosaWB() ? linea.getCodigoAveria() : linea.getCodigoAveria2()));
                    }
                });
            }
            if (isBeltran || isMacPuarsa || isGexxi || isAberlift) {
                ViewUtils.setOnClickListener(this, R.id.btnAverias4, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Levels 3 to 6 each take the previous level's code as parent, with
                        // request codes 14 to 17.
                        showAverias(AVERIAS4_ACTIVITY, 3, linea.getCodigoAveria3());
                    }
                });
                ViewUtils.setOnClickListener(this, R.id.btnAverias5, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAverias(AVERIAS5_ACTIVITY, 4, linea.getCodigoAveria4());
                    }
                });
                ViewUtils.setOnClickListener(this, R.id.btnAverias6, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAverias(AVERIAS6_ACTIVITY, 5, linea.getCodigoAveria5());
                    }
                });
                ViewUtils.setOnClickListener(this, R.id.btnAverias7, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAverias(AVERIAS7_ACTIVITY, 6, linea.getCodigoAveria6());
                    }
                });
                if (Company.isAbelift()) {
                    ViewUtils.setOnClickListener(this, R.id.btndelAverias, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clearing a level also clears every deeper level, so no sub-avería is
                            // left without its parent. The reload then redraws the empty slots.
                            linea.setCodigoAveria(null);
                            linea.setCodigoAveria2(null);
                            linea.setCodigoAveria3(null);
                            linea.setCodigoAveria4(null);
                            linea.setCodigoAveria5(null);
                            linea.setCodigoAveria6(null);
                            loadModel();
                        }
                    });
                    ViewUtils.setOnClickListener(this, R.id.btndelAverias2, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            linea.setCodigoAveria2(null);
                            linea.setCodigoAveria3(null);
                            linea.setCodigoAveria4(null);
                            linea.setCodigoAveria5(null);
                            linea.setCodigoAveria6(null);
                            loadModel();
                        }
                    });
                    ViewUtils.setOnClickListener(this, R.id.btndelAverias3, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            linea.setCodigoAveria3(null);
                            linea.setCodigoAveria4(null);
                            linea.setCodigoAveria5(null);
                            linea.setCodigoAveria6(null);
                            loadModel();
                        }
                    });
                    ViewUtils.setOnClickListener(this, R.id.btndelAverias4, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            linea.setCodigoAveria4(null);
                            linea.setCodigoAveria5(null);
                            linea.setCodigoAveria6(null);
                            loadModel();
                        }
                    });
                    ViewUtils.setOnClickListener(this, R.id.btndelAverias5, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            linea.setCodigoAveria5(null);
                            linea.setCodigoAveria6(null);
                            loadModel();
                        }
                    });
                    ViewUtils.setOnClickListener(this, R.id.btndelAverias6, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            linea.setCodigoAveria6(null);
                            loadModel();
                        }
                    });
                }
            }
            activaContactos();
            // The aparato can be changed on a new line, for Asvall, or on an open Alapont line. It
            // is never shown for Inapelsa, Vertitec or Valida.
            if (isNewLine || isAsvall || (Company.isAlapont() && linea.getFechaFin() == null)) {
                ImageButton aparatosButton = (ImageButton) findViewById(R.id.btnAparatos);

                if (aparatosButton != null) {
                    if (isInapelsa || isVertitec || Company.isValida())
                        aparatosButton.setVisibility(View.GONE);
                    else
                        aparatosButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showAparatos();
                            }
                        });
                }
            }
            ImageButton contactoButton = (ImageButton) findViewById(R.id.btnContactos);
            if (contactoButton != null) {
                contactoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectContacto(false, false);
                    }
                });
            }
            Button contactoAvisoButton = (Button) findViewById(R.id.btnAsignaContacto);
            if (contactoAvisoButton != null) {
                contactoAvisoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectContacto(true, false);
                    }
                });
            }
            ImageButton emailButton = (ImageButton) findViewById(R.id.btnEmails);
            if (emailButton != null) {
                emailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectContacto(false, true);
                    }
                });
            }
            ImageButton conceptosButton = (ImageButton) findViewById(R.id.btnConceptos);
            if (conceptosButton != null) {
                conceptosButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Company.isSoler() || Company.isAPM()) {
                            Intent intent = new Intent(FichaTrabajosInternosActivity.this, ConceptosList.class);
                            intent.putExtra(ConceptosList.PARAM_TIPO, "T");
                            // Request code 20 returns a concept. Soler and APM restrict the list
                            // to type "T".
                            startActivityForResult(intent, CONCEPTOS_ACTIVITY);

                        } else
                            startActivityForResult(new Intent(FichaTrabajosInternosActivity.this, ConceptosList.class), CONCEPTOS_ACTIVITY);
                    }
                });
            }
            ViewUtils.setOnClickListener(this, R.id.btnCallPresidente, callClicklistener);
            ViewUtils.setOnClickListener(this, R.id.btnCallSecretario, callClicklistener);
            ViewUtils.setOnClickListener(this, R.id.btnCallPortero, callClicklistener);
            ViewUtils.setOnClickListener(this, R.id.btnCallContacto, callClicklistener);
            // Only a new RamaseGa aviso may edit its reception and assignment dates, through
            // request codes 1000 and 1001.
            if (Company.isRamaseGa() && isNewAviso) {
                ViewUtils.setVisibility(this, R.id.fechaAsignacion, View.VISIBLE);
                ViewUtils.setVisibility(this, R.id.fechaAsignacion_text, View.VISIBLE);
                TextView fechaAviso = (TextView) findViewById(R.id.fechaAviso);
                if (fechaAviso != null) {
                    fechaAviso.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDateTime(TIME_DIALOG_AVISO_ID, aviso.getFechaAviso());
                        }
                    });
                }
                TextView fechaAsignacion = (TextView) findViewById(R.id.fechaAsignacion);
                if (fechaAsignacion != null) {
                    fechaAsignacion.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDateTime(TIME_DIALOG_ASIGNACION_AVISO_ID, aviso.getFechaAsignacion());
                        }
                    });
                }
            }
        }


        if (Company.isMoncayo()) {
            // Moncayo shows the aviso's medio as a read-only note on existing avisos only.
            ViewUtils.setVisibility(this, isNewAviso ? View.GONE : View.VISIBLE, R.id.nota_pda_text, R.id.nota_pda);
            ViewUtils.setFocusable(this, R.id.nota_pda, false);
            ViewUtils.fillString(this, R.id.nota_pda, aviso.getMedio());
            ViewUtils.setText(this, R.id.nota_pda, aviso.getMedio());
        }

        if (Company.isBamasa()) {
            ViewUtils.setVisibility(this, View.VISIBLE, R.id.btnNavigator);
            ViewUtils.setOnClickListener(this, R.id.btnNavigator, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (aparato == null)
                        return;

                    String addres = String.format("%s,%s", aparato.getDomicilioAparato(), aparato.getPoblacionAparato());
                    double latitud = aparato.getLatitud();
                    double longitud = aparato.getLongitud();
                    // A coordinate of exactly 0.0 counts as unset, so the street address is sent
                    // instead. Otherwise "lat,lng" is used.
                    if (latitud != 0.0 && longitud != 0.0)
                        addres = latitud + "," + longitud;

                    Uri navigation = Uri.parse("google.navigation:q=" + addres);
                    Intent navigationIntent = new Intent(Intent.ACTION_VIEW, navigation);
                    // The intent is limited to the Google Maps package, since the
                    // google.navigation scheme is handled there.
                    navigationIntent.setPackage("com.google.android.apps.maps");
                    startActivity(navigationIntent);
                }
            });
        }

        if (Company.isServel()) {
            ViewUtils.fillBoolean(this, R.id.tipoParado, true);
            ViewUtils.setVisibility(this, R.id.tipo_alarma, View.VISIBLE);
            ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
            // Tipo marcaje: null means none, "V" vandalismo, "T" tormenta.
            if (linea.getTipoMarcaje() == null)
                ViewUtils.fillBoolean(this, R.id.rb_ninguno, true);
            if (linea.getTipoMarcaje() != null && linea.getTipoMarcaje().equals("V"))
                ViewUtils.fillBoolean(this, R.id.rb_vandalismo, true);
            if (linea.getTipoMarcaje() != null && linea.getTipoMarcaje().equals("T"))
                ViewUtils.fillBoolean(this, R.id.rb_tormenta, true);
        }

        if (Company.isMagg()) {
            ViewUtils.setEnabled(this, R.id.finalizado, false);
            ViewUtils.setEnabled(this, R.id.finalizadoEnFirma, false);
        }

        if (Company.isSorecar() || Company.isElcanLasso()) {
            ViewUtils.setVisibility(this, R.id.panel_cb, View.GONE);
            ViewUtils.setVisibility(this, R.id.atrapamiento, View.GONE);
            ViewUtils.setVisibility(this, R.id.conflictivo, View.GONE);
        }

        if (Company.isCamprubi() || Company.isExtinsa() || Company.isPhilbert()) {
            ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, linea.isFinalizado());
        }

        if (Company.hasCuestionarios()) {
            Button cuestionarioButton = (Button) findViewById(R.id.btnCuestionario);
            if (cuestionarioButton != null) {
                cuestionarioButton.setVisibility(View.VISIBLE);
                cuestionarioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        askCuestionario();
                    }
                });
            }

            Button cuestionarioOpeButton = (Button) findViewById(R.id.btnCuestionarioOpe);
            if (cuestionarioOpeButton != null) {
                cuestionarioOpeButton.setVisibility(View.VISIBLE);
                cuestionarioOpeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An open line without an operator questionnaire is assigned the active
                        // one of type "A" for destinatario "O". A closed line only views what it
                        // already has.
                        if (linea.getFechaFin() == null && StringUtils.isEmpty(linea.getCuestionarioOpeId())) {
                            linea.setCuestionarioOpeId(DataContext.getCuestionario().getActiveCuestionarioIdByTipo("A", "O"));
                        }
                        if (!StringUtils.isEmpty(linea.getCuestionarioOpeId())) {
                            Intent i = new Intent(FichaTrabajosInternosActivity.this, FichaCuestionarioActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("ID", linea.getId());
                            bundle.putString("CUESTIONARIOID", linea.getCuestionarioOpeId());
                            bundle.putString("TIPO", "A");
                            bundle.putString("DESTINATARIO", "O");
                            // The questionnaire is read-only once the line has an end date.
                            bundle.putBoolean("PARAM_READONLY", linea.getFechaFin() == null ? false : true);
                            i.putExtras(bundle);
                            startActivity(i);
                        } else {
                            Toast.makeText(FichaTrabajosInternosActivity.this, "No hay ningún cuestionario activo!", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }

        if (Company.isYelamos()) {
            if (!StringUtils.isEmpty(aparato.getCodigoCliente())) {
                // The contact is matched by client code and the aviso's contact name. Its phones
                // override the ones shown from the aviso.
                Contacto cont = DataContext.getContactos().getByCodigoClienteYNombre(aparato.getCodigoCliente(), aviso.getPersonaContacto());
                if (cont != null) {
                    if (!StringUtils.isEmpty(cont.getTelefono()))
                        ViewUtils.fillString(this, R.id.telefono_aviso, cont.getTelefono());

                    if (!StringUtils.isEmpty(cont.getTelefono2())) {
                        ViewUtils.setVisibility(this, R.id.frame_telefono_movil, View.VISIBLE);
                        ViewUtils.setFocusable(this, R.id.telefono_aviso_movil, false);

                        ViewUtils.fillString(this, R.id.telefono_aviso_movil, cont.getTelefono2());
                    }
                }

            }
        }

        if (Company.isSerki()) {
            ViewUtils.setEnabled(this, R.id.servicio24h, false);
        }
        // Client and admin helpers load last, so their fields take precedence over anything set
        // above.
        if (clientHelper != null) {
            clientHelper.loadModel();
        }
        if (adminHelper != null) {
            adminHelper.loadModel();
        }
    }

	private void askCuestionario() 
	{
		CharSequence[] items = new CharSequence[2];
		items[0] = getString(R.string.si);
		items[1] = getString(R.string.no);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the user must pick yes, no or the cancel button.
		builder.setCancelable(false);
		builder.setTitle(R.string.realizar_cuesionario);
		builder.setItems(items, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int item) 
			{
				if (item == 0) 
				{
					// A new active questionnaire is looked up only while the line is still open
					// and has no real questionnaire yet; the markers "NO" and "EMAIL" count as
					// "none chosen" and are overwritten here.
					if (linea.getFechaFin() == null
							&& (
									StringUtils.isEmpty(linea.getCuestionarioId()) ||
									StringUtils.isEquals(linea.getCuestionarioId(), "NO") ||
									StringUtils.isEquals(linea.getCuestionarioId(), "EMAIL")
									)
							)
					{
						linea.setCuestionarioId(DataContext.getCuestionario().getActiveCuestionarioIdByTipo("A", "C"));	
					}
					// The lookup may find no active questionnaire, leaving the id empty; in that
					// case the user gets a message instead of the questionnaire screen.
					if (!StringUtils.isEmpty(linea.getCuestionarioId()))
					{
						Intent intent = new Intent(FichaTrabajosInternosActivity.this, FichaCuestionarioActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("ID", linea.getId());
						bundle.putString("CUESTIONARIOID", linea.getCuestionarioId());
						bundle.putString("TIPO", "A");
						bundle.putString("DESTINATARIO", "C");
						// A closed line (end date set) opens the questionnaire read-only.
						bundle.putBoolean("PARAM_READONLY", linea.getFechaFin() != null);
						intent.putExtras(bundle);
						startActivity(intent);
					}
					else
					{			
						Toast.makeText(FichaTrabajosInternosActivity.this, "No hay ningún cuestionario activo!", Toast.LENGTH_LONG).show();
					}
				} 
				else if (item == 1) 
				{
					// Stores the "NO" marker so that a later "yes" on an open line can still
					// replace it with a real questionnaire id.
					linea.setCuestionarioId(("NO"));
				} 
				else 
				{
					linea.setCuestionarioId(("EMAIL"));
				}
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				dialog.cancel();
			}
		});
		
		builder.show();
	}

	private boolean showMarcaje(int resId, String value) 
	{
		// True when the value matches any of the line's three clock-in types; the matching
		// checkbox is set to that result.
		boolean ret = StringUtils.isEquals(value, linea.getTipoMarcaje()) || StringUtils.isEquals(value, linea.getTipoMarcaje2()) || StringUtils.isEquals(value, linea.getTipoMarcaje3());
		ViewUtils.fillBoolean(this, resId, ret);
		return ret;
	}

	private void loadAveria(int resId, String codigoAveria) 
	{
		// An empty code leaves the label null, so the field is filled with null.
		String label = null;

		if (!StringUtils.isEmpty(codigoAveria)) 
		{
			label = DataContext.getAverias().getDescripcion(codigoAveria);

			if (label == null) 
			{
				label = "";
			}

			// The two-character prefix is dropped only when the code is longer than two
			// characters, so "AB12" shows as "12" and "AB" stays "AB". The description lookup has
			// already used the full code.
			if (isMacPuarsa && codigoAveria.length() > 2) 
			{
				// MACPUARSA: se omiten los 2 primeros caracteres del código de la avería
				codigoAveria = codigoAveria.substring(2);
			}

			// Except for APM, the label shows "code-description"; a code with no description shows
			// as "code-".
			if (!Company.isAPM())
				label = String.format("%s-%s", codigoAveria, label);
		}

		ViewUtils.fillString(this, resId, label);
	}
	
	private void callComercialAsvall()
	{
		try
		{
			// The zone's third operator is the one called. Any failure along the chain, such as an
			// unknown zone or user, is shown as a short message instead of ending the activity.
			Zona zona = DataContext.getZonas().getByCodigo(this.aparato.getCodigoZona());
			String num = DataContext.getUsers().getByUsername(zona.getCodigoOperario3()).getTelefono();
			ViewUtils.callContact(this, num);
		}
		catch(Exception ex)
		{
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void activaContactos()
	{
		// Contact fields stay editable when contact editing is allowed; otherwise all four contact
		// groups are made read-only.
		if (DorderelApplication.isModificarContactos())
			return;

		// The layout may have no contact section; the presidente name field is used to detect it.
		if (findViewById(R.id.nombre_presidente) == null)
			return;

		ViewUtils.setFocusable(this, R.id.nombre_presidente, false);
		ViewUtils.setFocusable(this, R.id.telefono_presidente, false);
		ViewUtils.setFocusable(this, R.id.piso_presidente, false);
		ViewUtils.setFocusable(this, R.id.email_presidente, false);

		ViewUtils.setFocusable(this, R.id.nombre_secretario, false);
		ViewUtils.setFocusable(this, R.id.telefono_secretario, false);
		ViewUtils.setFocusable(this, R.id.piso_secretario, false);
		ViewUtils.setFocusable(this, R.id.email_secretario, false);

		ViewUtils.setFocusable(this, R.id.nombre_portero, false);
		ViewUtils.setFocusable(this, R.id.telefono_portero, false);
		ViewUtils.setFocusable(this, R.id.piso_portero, false);
		ViewUtils.setFocusable(this, R.id.email_portero, false);

		ViewUtils.setFocusable(this, R.id.nombre_contacto, false);
		ViewUtils.setFocusable(this, R.id.telefono_contacto, false);
		ViewUtils.setFocusable(this, R.id.piso_contacto, false);
		ViewUtils.setFocusable(this, R.id.email_contacto, false);
	}

	private void loadContactosModel() 
	{
		if (findViewById(R.id.nombre_presidente) == null)
			return;
		
		if (aparato == null)
			return;

		List<Contacto> contactos = aparato.getContactos();

		if (contactos == null)
			return;

		int nombre = 0, telefono = 0, piso = 0, email = 0;
		for (Contacto contacto : contactos) 
		{
			// Contacts whose cargo matches none of the four roles are skipped. A later contact
			// with the same role overwrites the fields of an earlier one.
			int cont = -1;
			if ("PRESIDENTE".equalsIgnoreCase(contacto.getCargo())) 
			{
				cont = R.id.nombre_presidente;
				nombre = R.id.nombre_presidente;
				telefono = R.id.telefono_presidente;
				piso = R.id.piso_presidente;
				email = R.id.email_presidente;
			} 
			else if ("SECRETARIO".equalsIgnoreCase(contacto.getCargo())) 
			{
				cont = R.id.nombre_secretario;
				nombre = R.id.nombre_secretario;
				telefono = R.id.telefono_secretario;
				piso = R.id.piso_secretario;
				email = R.id.email_secretario;
			} 
			else if ("PORTERO".equalsIgnoreCase(contacto.getCargo())) 
			{
				cont = R.id.nombre_portero;
				nombre = R.id.nombre_portero;
				telefono = R.id.telefono_portero;
				piso = R.id.piso_portero;
				email = R.id.email_portero;
			}
			else if ("CONTACTO".equalsIgnoreCase(contacto.getCargo())) 
			{
				cont = R.id.nombre_contacto;
				nombre = R.id.nombre_contacto;
				telefono = R.id.telefono_contacto;
				piso = R.id.piso_contacto;
				email = R.id.email_contacto;
			}			

			if (cont != -1) 
			{
				ViewUtils.fillString(this, nombre, contacto.getNombre());
				ViewUtils.fillString(this, telefono, contacto.getTelefono());
				ViewUtils.fillString(this, piso, contacto.getPiso());
				ViewUtils.fillString(this, email, contacto.getEmail());
			}
		}
	}

	private void loadAparatosCliente()
	{
		ViewUtils.fillBoolean(this, R.id.realizar_engrase, linea.isEngraseRealizado());
		
		ListView listView = (ListView) findViewById(R.id.list_aparatos);
		if (listView != null) 
		{
			final List<Aparato> items = DataContext.getAparatos().getByCodigoCliente(aparato.getCodigoCliente());
			// Month and year of the job's start date, built from the Date getters: getMonth() is
			// zero-based and getYear() counts from 1900, so a start in March 2024 gives "3" and
			// "2024".
			final String mesEngrase = String.valueOf(linea.getFechaInicio().getMonth() + 1);
			final String añoEngrase = String.valueOf(linea.getFechaInicio().getYear() + 1900);
			List<Aparato> finalItems = new ArrayList<Aparato>();
			
			// Filters the client's devices down to those still due for greasing in the job's
			// month.
			for (Aparato item : items) 
			{
				if (item.getFechaUltimoEngrase() != null)
				{
					String mesMant = String.valueOf(item.getFechaUltimoEngrase().getMonth() + 1);
					String añoMant = String.valueOf(item.getFechaUltimoEngrase().getYear() + 1900);
					// A device is listed only if its last greasing falls in a different month or
					// year than the job start; devices never greased (null date) are left out
					// entirely.
					if (!StringUtils.isEquals(mesEngrase, mesMant) || !StringUtils.isEquals(añoEngrase, añoMant))
						finalItems.add(item);
				}
			}
						
			listView.setAdapter(new AparatosAdapter(this, R.layout.aparato_info_row, finalItems, 0, true, linea));

			Button btnSelect = (Button) findViewById(R.id.select_all_aparatos);
			if (btnSelect != null) 
			{
				// Btn Seleccionar todos
				btnSelect.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View view) 
					{
						toogleChecklist(true, items);
					}
				});
			}

			Button btnDeselect = (Button) findViewById(R.id.deselect_all_aparatos);
			if (btnDeselect != null) 
			{
				// Btn Deseleccionar todos
				btnDeselect.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View view) 
					{
						toogleChecklist(false, items);
					}
				});
			}
		};
	}
	
	private void loadGastos(boolean recargar)
	{
		List<Gasto> items = linea.getGastos();

		// The cached list is reused unless recargar forces a fresh load from storage, for example
		// after the expense screen returns.
		if (items == null || recargar)
		{
			items = DataContext.getGastos().getByIdTipoIdRel("A", linea.getId());
			linea.setGastos(items);	
		}
		
		ListView listView = (ListView) findViewById(R.id.list_gastos);
		if (listView != null)
		{
			listView.setAdapter(new GastosAdapter(this, R.layout.gastos_row, items));
			
			// Expenses can be added only while the line is open; once closed the add button is
			// hidden but keeps its space in the layout.
			if (linea.getFechaFin() == null)
			{
				findViewById(R.id.btnAddGasto).setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						Intent intent = new Intent(FichaTrabajosInternosActivity.this, GastosActivity.class);
						intent.putExtra("PARAM_TIPO", "A");
						intent.putExtra("PARAM_IDREL", linea.getId());
						// Request code 27 identifies the expense screen when its result comes
						// back.
						startActivityForResult(intent, GASTOS_ACTIVITY);
					}
				});
			}
			else
			{
				findViewById(R.id.btnAddGasto).setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void loadVerifylist()
	{
		ListView listView = (ListView) findViewById(R.id.list_verifylist);
		if (listView != null)
		{
			if (Company.isAsmon())
			{
				List<VerifylistDef> items = DataContext.getVerifylistDef().getByCodigoAparato(aviso.getCodigoAparato());
				ListAdapter adapter = listView.getAdapter();
				// The adapter is created only once, so later calls keep the list and its edits.
				// Rows are read-only once the notice has an end date.
				if (adapter == null)
				{
					VeriftListDefAdapter adapter2 = new VeriftListDefAdapter(this, R.layout.verifylist_row_2, items, (aviso.getFechaFin() != null), new SimpleDateFormat("dd/MM/yyyy"));
					listView.setAdapter(adapter2);
				}
			}
		}			
	}

	private void loadMateriales() 
	{
		List<Material> items = linea.getMateriales();

		// Materials are loaded from storage once and then cached on the line, so edits to the
		// cached list survive reloading the view.
		if (items == null) 
		{
			items = DataContext.getMateriales().getByIdLineaAviso(linea.getId());
			linea.setMateriales(items);
		}

		ListView listView = (ListView) findViewById(R.id.list_materiales);
		if (listView != null) 
		{
			MaterialesAdapter adapter = new MaterialesAdapter(this, R.layout.materiales_row, items, linea.getFechaFin() != null, isAsvall || isVertitec || Company.isLevagalia() || Company.isVilber());
			listView.setAdapter(adapter);

			// Materials stay editable unless the line is both closed and already transferred.
			if (linea.getFechaFin() == null || linea.getFechaTraspaso() == null) 
			{
				// Btn Nuevo Material
				findViewById(R.id.btnAddMaterial).setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						showArticulos();
					}
				});
				
				if (Company.isEpsilon())
				{
					findViewById(R.id.btnAddMaterial2).setVisibility(View.VISIBLE);
					findViewById(R.id.btnAddMaterial2).setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							showArticulosEpsilon();
						}
					});
				}

				if (Company.hasAsignacionArticulos() && !Company.isAsvall())
				{
					ViewUtils.setVisibility(this, R.id.btnAsignacionesMaterial, View.VISIBLE);
					// Boton de las asignaciones de materiales al almacén
					findViewById(R.id.btnAsignacionesMaterial).setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							Intent intent = new Intent(FichaTrabajosInternosActivity.this, MaterialesAlmacenActivity.class);
							intent.putExtra("PARAM_CODIGO_APARATO", aviso.getCodigoAparato());
							intent.putExtra("PARAM_PROCEDENCIA", "A");
							intent.putExtra("PARAM_IDREL", linea.getId());
							startActivity(intent);
						}
					});
				}
			} 
			else 
			{
				findViewById(R.id.frameBtnsMateriales).setVisibility(View.GONE);
			}
		}
	}
	
	private void loadMaterialesTraspasados()
	{
		List<MaterialTraspasado> items = linea.getMaterialesTraspasados();
		if (items == null)
		{
			items = DataContext.getMaterialesTraspasados().getByNumAviso(linea.getNumAviso());
			linea.setMaterialesTraspasados(items);
		}
		
		ListView listView = (ListView) findViewById(R.id.list_materiales_traspasados);
		if (listView != null)
		{
			MaterialesTraspasadosAdapter adapter = new MaterialesTraspasadosAdapter(this, R.layout.materiales_traspasados_row, items, linea.getFechaFin() != null);
			listView.setAdapter(adapter);
		}
	}
	
	private void loadUltimasLlamadas()
	{
		// Calls are read from storage on every load; unlike the other lists they are not cached on
		// the line.
		List<Comunicado> items = DataContext.getComunicados().getByNumAviso(linea.getNumAviso());
		
		ListView listView = (ListView) findViewById(R.id.list_ult_llamadas);
		if (listView != null)
		{
			ComunicadosAdapter adapter = new ComunicadosAdapter(this, R.layout.avisos_ult_llamadas_row, items);
			listView.setAdapter(adapter);
		}
	}
	
	private void loadChecklistSeguridad()
	{
		ListView listView = (ListView) findViewById(R.id.list_checklist_seguridad);
		if (listView != null) 
		{
			// The safety checklist is filled from its definitions only the first time, for this
			// device and line.
			if (linea.getChecklistSeguridad() == null)
			{
				DataContext.getChecklistDefSeguridad().fill(aparato, linea);
			}
			
			ListAdapter adapter = listView.getAdapter();
			// An existing adapter is kept so checked states in the list are not rebuilt.
			if (adapter == null) 
			{
				adapter = new ChecklistSeguridadAdapter(this, R.layout.checklist_row, 
						linea.getChecklistSeguridad(), 
						isInyman,
						linea.getFechaFin() != null);
				listView.setAdapter(adapter);
			}
			
			if (linea.getFechaFin() == null)
			{			
				Button btnSelect = (Button) findViewById(R.id.select_all_seguridad);
				if (btnSelect != null) 
				{
					// Btn Seleccionar todos
					btnSelect.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View view)
						{
							toogleChecklistSeguridad(true);
						}
					});
				}
	
				Button btnDeselect = (Button) findViewById(R.id.deselect_all_seguridad);
				if (btnDeselect != null) 
				{
					// Btn Deseleccionar todos
					btnDeselect.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view) 
						{
							toogleChecklistSeguridad(false);
						}
					});
				}
			}
		}
	}

	private void toogleChecklistSeguridad(boolean value) 
	{
		// Nothing to toggle before the checklist has been filled.
		if (linea.getChecklistSeguridad() == null)
		{
			return;
		}

		// Sets both checked and correct on every item, then replaces the adapter so the list shows
		// the new values.
		for (ChecklistSeguridad item : linea.getChecklistSeguridad()) 
		{
			item.setChecked(value);
			item.setCorrecto(value);
		}

		ListView listView = (ListView) findViewById(R.id.list_checklist_seguridad);
		if (listView != null) 
		{
			final ListAdapter adapter = new ChecklistSeguridadAdapter(this, R.layout.checklist_row, linea.getChecklistSeguridad(), isInyman, true);			
			listView.setAdapter(adapter);
		}
	}
		
	private void loadOperarios() 
	{
		List<TrabajoOperario> operarios = linea.getTrabajosOperario();

		// Operator work entries are loaded once per line and cached on it.
		if (operarios == null) {
			operarios = DataContext.getTrabajosOperario().getByIdLineaAviso(linea.getId());
			linea.setTrabajosOperario(operarios);
		}

		final ListView listView = (ListView) findViewById(R.id.list_operarios);
		if (listView != null) {
			
			TrabajosOperarioAdapter adapter = new TrabajosOperarioAdapter(this, R.layout.operarios_multiple_row,
					operarios, linea.getFechaFin() != null, this);

			listView.setAdapter(adapter);

			if (linea.getFechaFin() == null) 
			{
				// Btn Nuevo Operario
				findViewById(R.id.btnAddOperario).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Passing null starts a new operator entry instead of editing an existing
						// one.
						editTrabajoOperario(null);
					}
				});
			} 
			else 
			{
				findViewById(R.id.btnAddOperario).setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void creaFacturacion(boolean creaNueva)
	{
		// The invoice is resolved in this order: cached on the line, then stored for the line id,
		// then a new default one only when creaNueva is true.
		Factura factura = linea.getFactura();
		if (factura == null)
		{
			factura = DataContext.getFacturas().getByIdLineaAviso(linea.getId());
			if (factura == null)
			{
				if (creaNueva)
				{
					// Defaults for a new invoice: one unit each of labour at 36.0 and travel at
					// 40.0, with material, travel and hours all invoiced and VAT at 21.0.
					factura = new Factura();
					factura.setAviso(linea);
					factura.setTipo("A"); // Aviso
					factura.setPrecioManoObra(36.0);
					factura.setPrecioDesplazamiento(40.0);
					factura.setCantidadDesplazamiento(1d);
					factura.setCantidadManoObra(1d);
					factura.setFacturarMaterial(true);
					factura.setFacturarDesplazamiento(true);
					factura.setFacturarHoras(true);
					factura.setPorIva(21.0);
				}
			}

			// The company rules below run in this order on both new and stored invoices; later
			// rules overwrite the prices and flags set by earlier ones.
			if (Company.isOnLevel()) // On Level no se factura nada
			{
				factura.setCantidadDesplazamiento(0.0);
				factura.setCantidadManoObra(0.0);
				factura.setFacturarMaterial(false);
				factura.setFacturarDesplazamiento(false);
				factura.setFacturarHoras(false);
			}
			
			if (Company.isVilber()) // Vilber: precios de MO y DESP por defecto de la EMPRESA
			{
				factura.setPrecioManoObra(0.0);
				factura.setPrecioDesplazamiento(0.0);
				final Empresa empresa = DataContext.getEmpresas().getDefault();
				if (empresa != null)
				{
					factura.setPrecioManoObra(empresa.getPrecioMO());
					factura.setPrecioDesplazamiento(empresa.getImporteDesp());
				}
			}

			if (Company.isVertitec())
			{
				// CREAMOS LA FACTURA CON EL DESPLAZAMIENTO A 0
				factura.setPrecioDesplazamiento(0.0);
				factura.setPrecioManoObra(0.0);
				factura.setFacturarHoras(false);
				factura.setFacturarDesplazamiento(false);
			}
			
			// Client data is taken from the device's client, loaded only once and kept in the
			// cliente field, and it overrides the default payment method, discounts and VAT.
			if (aparato != null)
			{
				if (Company.isBidea() || Company.isMitopu())
				{
					// A "Plus" contract makes labour and travel free and not invoiced.
					if (StringUtils.isEquals(aparato.getTipoContrato(), "Plus"))
					{
						factura.setPrecioManoObra(0.0);
						factura.setPrecioDesplazamiento(0.0);
						factura.setFacturarDesplazamiento(false);
						factura.setFacturarHoras(false);
					}
				}
				if (cliente == null) cliente = DataContext.getClientes().getByCodigo(aparato.getCodigoCliente());
				if (cliente != null) 
				{
					factura.setFormaPago(cliente.getCodigoRemesaRep());
					factura.setDtoMat(cliente.getDtoMat());
					factura.setDtoCon(cliente.getDtoRep());
					ViewUtils.setSpinnerItem(this, R.id.forma_pago, cliente.getCodigoRemesaRep(), Company.isVertitec());
					factura.setPorIva(cliente.getPorIva());
				}
			}
		}
		// The line always keeps the resolved invoice, and the billing view is reloaded from it.
		linea.setFactura(factura);		
		loadFacturacion();
	}

	/**
	 * Sets labour and travel prices from the zone's rates according to the notice type and
	 * contract, then shows them; nothing happens without a factura or a zona.
	 */
	private void actualizaPreciosFacturaBidea() {
		Factura factura = linea.getFactura();
		if (factura == null || zonaAviso == null)
			return;

		// Order matters: atrapamiento wins over 24-hour service, which wins over the
		// contract-based rates; with none of these and no aparato, the existing prices are kept.
		if (aviso.isAtrapamiento()) {
			factura.setPrecioManoObra(zonaAviso.getPrecioSalRes());
			factura.setPrecioDesplazamiento(0.0);
			// Atrapamiento bills at least one labour unit, e.g. 0.5 becomes 1.0, while larger
			// quantities are left as they are.
			if (factura.getCantidadManoObra() < 1.0)
				factura.setCantidadManoObra(1.0);
		} else if (aviso.isServicio24Horas()) {
			factura.setPrecioManoObra(zonaAviso.getPrecioDespMan());
			factura.setPrecioDesplazamiento(zonaAviso.getPrecioRescGua());
		} else if (aparato != null) {
			if (StringUtils.isEquals(aparato.getTipoContrato(), getString(R.string.sin_contrato))) {
				factura.setPrecioManoObra(zonaAviso.getPrecioHorGua());
				factura.setPrecioDesplazamiento(zonaAviso.getPrecioDespGua());
			} else {
				factura.setPrecioManoObra(zonaAviso.getPrecioHorLab());
				factura.setPrecioDesplazamiento(zonaAviso.getPrecioDespLab());
			}
		}

		// Contrato "Plus": sin cargo de mano de obra ni desplazamiento
		if (aparato != null && StringUtils.isEquals(aparato.getTipoContrato(), "Plus")) {
			factura.setPrecioManoObra(0.0);
			factura.setPrecioDesplazamiento(0.0);
		}

		// The price fields are rewritten here because loadFacturacion registers no text watchers
		// on them for Bidea and Mitopu, so these values stay as computed.
		ViewUtils.setText(this, R.id.precio_mo, String.valueOf(factura.getPrecioManoObra()));
		ViewUtils.setText(this, R.id.precio_desplazamiento, String.valueOf(factura.getPrecioDesplazamiento()));
	}

	/**
	 * Copies the screen fields back into the factura, recalculates and refreshes the totals; it
	 * must run before any payment so TPVHelper receives current amounts.
	 */
	private void updateModelFacturacion() {
		Factura factura = linea.getFactura();
		if (factura == null)
			return;
		String valorPrecioMo = ViewUtils.<String>getStringView(this, R.id.precio_mo, null);
		String valorHorasMo = ViewUtils.<String>getStringView(this, R.id.cantidad_mo, null);
		String valorPrecioDesp = ViewUtils.<String>getStringView(this, R.id.precio_desplazamiento, null);
		String valorKmsDesp = ViewUtils.<String>getStringView(this, R.id.cantidad_d, null);
		
		// A null field value leaves the stored number untouched instead of overwriting it with a
		// parsed default.
		if (valorPrecioMo != null)
			factura.setPrecioManoObra(StringUtils.toDouble(valorPrecioMo));
		if (valorHorasMo != null)
			factura.setCantidadManoObra(StringUtils.toDouble(valorHorasMo));
		if (valorPrecioDesp != null)
			factura.setPrecioDesplazamiento(StringUtils.toDouble(valorPrecioDesp));
		if (valorKmsDesp != null)
			factura.setCantidadDesplazamiento(StringUtils.toDouble(valorKmsDesp));
		// Each getter's current value is passed as the default, so a missing view keeps what the
		// factura already holds.
		factura.setFacturarMaterial(ViewUtils.<Boolean>getBooleanView(this, R.id.facturar_materiales, factura.isFacturarMaterial()));
		factura.setFacturarDesplazamiento(ViewUtils.<Boolean>getBooleanView(this, R.id.facturar_desplazamiento, factura.isFacturarDesplazamiento()));
		factura.setFacturarHoras(ViewUtils.<Boolean>getBooleanView(this, R.id.facturar_mo, factura.isFacturarHoras()));
		
		if (Company.isOnLevel()) {
			EditText descCon1 = (EditText) findViewById(R.id.desc_con1);
			EditText descCon2 = (EditText) findViewById(R.id.desc_con2);
			EditText descCon3 = (EditText) findViewById(R.id.desc_con3);
			EditText descCon4 = (EditText) findViewById(R.id.desc_con4);
						
			// Empty description fields do not clear a previously stored description.
			if (!descCon1.getText().toString().isEmpty()) factura.setDesCon1(descCon1.getText().toString());
			if (!descCon2.getText().toString().isEmpty()) factura.setDesCon2(descCon2.getText().toString());
			if (!descCon3.getText().toString().isEmpty()) factura.setDesCon3(descCon3.getText().toString());
			if (!descCon4.getText().toString().isEmpty()) factura.setDesCon4(descCon4.getText().toString());
		}

		factura.setImpCon1(ViewUtils.<Double>getDoubleView(this, R.id.imp_con1, factura.getImpCon1()));
		factura.setImpCon2(ViewUtils.<Double>getDoubleView(this, R.id.imp_con2, factura.getImpCon2()));
		factura.setImpCon3(ViewUtils.<Double>getDoubleView(this, R.id.imp_con3, factura.getImpCon3()));
		factura.setImpCon4(ViewUtils.<Double>getDoubleView(this, R.id.imp_con4, factura.getImpCon4()));
		
		// Totals are recalculated only after all inputs are copied in, so they reflect every
		// edited field.
		calculaFactura();
		
		ViewUtils.setText(this, R.id.total_materiales, String.valueOf(factura.getTotalMateriales()));
		ViewUtils.setText(this, R.id.importe_mo, String.valueOf(factura.getImporteManoObra()));
		ViewUtils.setText(this, R.id.importe_d, String.valueOf(factura.getImporteDesplazamiento()));
		ViewUtils.setText(this, R.id.importe_total, String.valueOf(factura.getImporteTotal()));
		ViewUtils.setText(this, R.id.importe_total_iva, String.valueOf(factura.getImporteTotalIva()));
		
		// Vilber has no payment-method spinner in use; its free-text observations are saved
		// instead.
		if (!Company.isVilber())
			factura.setFormaPago(ViewUtils.<String>getSpinnerView(this, R.id.forma_pago, factura.getFormaPago(), Company.isVertitec()));
		else
			factura.setObservaciones(ViewUtils.<String>getStringView(this, R.id.descFac, factura.getObservaciones()));
		factura.setSituacion(ViewUtils.<String>getSpinnerView(this, R.id.situacion_factura, factura.getSituacion()));
		factura.setPagoPorMail(ViewUtils.<Boolean>getBooleanView(this, R.id.chkPagoPorMail, factura.isPagoPorMail()));
	}

	/**
	 * Fills the invoicing section from linea's factura, adapting visibility and behaviour per
	 * company; it is called again after actions that change the factura so the screen stays in
	 * step.
	 */
	private void loadFacturacion() {
		Factura factura = linea.getFactura();
		if (factura == null)
			return;

		// Vertitec fills this spinner further down from the remesas list rather than from the
		// fixed array.
		if (!Company.isVertitec())
			ViewUtils.fillSpinner(this, R.id.forma_pago, R.array.formapago_array);

		boolean isBidea = Company.isBidea() || Company.isMitopu();
		if (isBidea) {

			ViewUtils.fillSpinner(this, R.id.situacion_factura, R.array.situacion_array_bidea, R.array.situacion_array_bidea_values, false);

			// Prices are set before the fields are filled below, so the screen shows the zone
			// rates.
			actualizaPreciosFacturaBidea();
		}
		if (Company.isVilber()) {
			ViewUtils.setText(this, R.id.forma_pago_header, "Transferencia");
			ViewUtils.setVisibility(this, R.id.lbl_tipo_contrato_factura, View.GONE);
			ViewUtils.setVisibility(this, R.id.tipo_contrato_factura, View.GONE);
			ViewUtils.setVisibility(this, R.id.lbl_situacion_factura, View.GONE);
			ViewUtils.setVisibility(this, R.id.situacion_factura, View.GONE);
			
			ViewUtils.setVisibility(this, R.id.lbl_obsFac, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.descFac, View.VISIBLE);
			// A default description is set only when none exists, so text already entered is kept
			// on reload.
			if(StringUtils.isEmpty(factura.getObservaciones()))factura.setObservaciones("Facturaci\u00f3n de aviso del aparato " + getCodigoAparato());
			ViewUtils.fillString(this,  R.id.descFac, factura.getObservaciones());
			
			ViewUtils.setVisibility(this, R.id.btnNoFacturar, View.VISIBLE);
			// Clears all three billing flags in both model and checkboxes, then reloads so the
			// totals drop to match.
			ViewUtils.setOnClickListener(this, R.id.btnNoFacturar, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					factura.setFacturarMaterial(false);
					factura.setFacturarHoras(false);
					factura.setFacturarDesplazamiento(false);
					
					ViewUtils.fillBoolean(FichaTrabajosInternosActivity.this, R.id.facturar_materiales, false);
					ViewUtils.fillBoolean(FichaTrabajosInternosActivity.this, R.id.facturar_desplazamiento, false);
					ViewUtils.fillBoolean(FichaTrabajosInternosActivity.this, R.id.facturar_mo, false);
					
					loadFacturacion();
				}
			});
			
			// Estado "1" hides both payment buttons and shows the OK label, so a completed payment
			// cannot be started again.
			if(StringUtils.isEquals("1", factura.getEstadoTPV())) {
				ViewUtils.setVisibility(this, R.id.btnTPV, View.GONE);
				ViewUtils.setVisibility(this, R.id.btnTPVBizum, View.GONE);
				ViewUtils.setVisibility(this, R.id.lbl_tpv_ok, View.VISIBLE);
			}else {
				// "-" stands in for client data when there is no aparato or no stored phone
				// number.
				String clienteId = "-", telefono = "-", clienteNombre = "-";
				
				if(aparato != null) {
					clienteId = aparato.getCodigoCliente();
					clienteNombre = aparato.getNombreCliente();
					Cliente cliente = DataContext.getClientes().getByCodigo(aparato.getCodigoCliente());
					if(cliente != null && cliente.getTelefono() != null) telefono = cliente.getTelefono();
				}
				
				final TPVHelper tpv = new TPVHelper(this, factura, "A", new TPVHelper.Callback() {
					// The reference is saved at once through the linea so it is stored even if the
					// activity is left before the payment finishes.
					public void setReferencia(String ref) {factura.setReferencia(ref); DataContext.getAvisos().update(linea);}
					// A status change reloads the section, which switches to the OK label when the
					// status is "1".
					public void setEstado(String estado) {factura.setEstadoTPV(estado); loadFacturacion();}
				}, clienteId, telefono, factura.getObservaciones(), clienteNombre, factura.getTotalMateriales(), factura.getImporteManoObra(), factura.getImporteDesplazamiento());

				ViewUtils.setVisibility(this, R.id.lbl_tpv_ok, View.GONE);
				ViewUtils.setVisibility(this, R.id.btnTPV, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.btnTPVBizum, View.VISIBLE);
				ViewUtils.setOnClickListener(this, R.id.btnTPV, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The model is synchronised first so the payment sees amounts edited on
						// screen.
						updateModelFacturacion();
						tpv.pagoTPV(false);
					}
				});
				ViewUtils.setOnClickListener(this, R.id.btnTPVBizum, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						updateModelFacturacion();
						tpv.pagoTPV(true);
					}
				});
			}
			
			ViewUtils.setVisibility(this, R.id.chkPagoPorMail, View.VISIBLE);
		}
		if (Company.isVertitec()) {
			ViewUtils.setSpinnerAdapter(this, R.id.forma_pago, DataContext.getRemesas().getListAsArray());
			ViewUtils.fillString(this, R.id.dni, linea.getDni());
			ViewUtils.setVisibility(this, R.id.frame_facturar_mo, View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_facturar_desplazamiento, View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_facturar_conceptos, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.frame_dni, View.VISIBLE);
			ViewUtils.setOnClickListener(this, R.id.btnConcepto1, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each concept button passes its own fixed code to showConceptos.
					showConceptos(CONCEPTOS1_ACTIVITY);
				}
			});
			ViewUtils.setOnClickListener(this, R.id.btnConcepto2, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showConceptos(CONCEPTOS2_ACTIVITY);
				}
			});
			ViewUtils.setOnClickListener(this, R.id.btnConcepto3, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showConceptos(CONCEPTOS3_ACTIVITY);
				}
			});
			ViewUtils.setOnClickListener(this, R.id.btnConcepto4, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showConceptos(CONCEPTOS4_ACTIVITY);
				}
			});
		}
		if (Company.isOnLevel()) {
			ViewUtils.setVisibility(this, R.id.lbl_situacion_factura, View.GONE);
			ViewUtils.setVisibility(this, R.id.situacion_factura, View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_facturar_info_horas, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.tvMateriales, View.GONE);
			ViewUtils.setVisibility(this, R.id.tvTotalMateriales, View.GONE);
			ViewUtils.setVisibility(this, R.id.total_materiales, View.GONE);
			ViewUtils.setVisibility(this, R.id.facturar_materiales, View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_facturar_mo, View.GONE);
			ViewUtils.setVisibility(this, R.id.facturar_desplazamiento, View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_facturar_conceptos, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.tvCodigo1, View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_Condepto1, View.GONE);
			ViewUtils.setVisibility(this, R.id.tvCodigo2, View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_Condepto2, View.GONE);
			ViewUtils.setVisibility(this, R.id.tvCodigo3, View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_Condepto3, View.GONE);
			ViewUtils.setVisibility(this, R.id.tvCodigo4, View.GONE);
			ViewUtils.setVisibility(this, R.id.frame_Condepto4, View.GONE);
			ViewUtils.setVisibility(this, R.id.forma_pago_header, View.GONE);
			ViewUtils.setVisibility(this, R.id.forma_pago, View.GONE);
			
		}
		
		if (aparato != null) {
			ViewUtils.setText(this, R.id.fecha_garantia, aparato.getFechaGarantia());
			ViewUtils.setText(this, R.id.tipo_contrato_factura, aparato.getTipoContrato());
		}
		
		calculaFactura();
		
		if (Company.isOnLevel()) {
			// An open job, with no end date, counts labour hours up to the current time.
			ViewUtils.fillHours(this, R.id.lbl_info_mo, linea.getFechaInicio(), (linea.getFechaFin() == null) ? new Date() : linea.getFechaFin());
			ViewUtils.fillHours(this, R.id.lbl_info_desplazamiento, linea.getFechaDesplazamiento(), linea.getFechaInicio());
		}
		
		
		ViewUtils.setText(this, R.id.total_materiales, String.valueOf(factura.getTotalMateriales()));
		ViewUtils.setText(this, R.id.precio_mo, String.valueOf(factura.getPrecioManoObra()));
		ViewUtils.setText(this, R.id.cantidad_mo, String.valueOf(factura.getCantidadManoObra()));
		ViewUtils.setText(this, R.id.importe_mo, String.valueOf(factura.getImporteManoObra()));
		ViewUtils.setText(this, R.id.precio_desplazamiento, String.valueOf(factura.getPrecioDesplazamiento()));
		ViewUtils.setText(this, R.id.cantidad_d, String.valueOf(factura.getCantidadDesplazamiento()));
		ViewUtils.setText(this, R.id.importe_d, String.valueOf(factura.getImporteDesplazamiento()));
		
		ViewUtils.fillBoolean(this, R.id.facturar_materiales, factura.isFacturarMaterial());
		ViewUtils.fillBoolean(this, R.id.facturar_desplazamiento, factura.isFacturarDesplazamiento());
		ViewUtils.fillBoolean(this, R.id.facturar_mo, factura.isFacturarHoras());
		
		ViewUtils.setText(this, R.id.importe_total, String.valueOf(factura.getImporteTotal()));
		ViewUtils.setText(this, R.id.importe_total_iva, String.valueOf(factura.getImporteTotalIva()));
		
		ViewUtils.setSpinnerItem(this, R.id.forma_pago, factura.getFormaPago(), Company.isVertitec());
		ViewUtils.setSpinnerItem(this, R.id.situacion_factura, factura.getSituacion());
		
		// Bidea and Mitopu prices come from the zone, so only other companies react to edits of
		// the price fields.
		if (!isBidea) {
			ViewUtils.setTextChangedWatcher(this, R.id.precio_mo, watcher);
			ViewUtils.setTextChangedWatcher(this, R.id.precio_desplazamiento, watcher);
		}
		ViewUtils.setTextChangedWatcher(this, R.id.cantidad_mo, watcher);
		ViewUtils.setTextChangedWatcher(this, R.id.cantidad_d, watcher);
		
		ViewUtils.fillString(this, R.id.codigo_con1, factura.getCodCon1());
		ViewUtils.fillString(this, R.id.desc_con1, factura.getDesCon1());
		ViewUtils.fillDouble(this, R.id.imp_con1, factura.getImpCon1(), true);
		ViewUtils.setTextChangedWatcher(this, R.id.imp_con1, watcher);
		
		ViewUtils.fillString(this, R.id.codigo_con2, factura.getCodCon2());
		ViewUtils.fillString(this, R.id.desc_con2, factura.getDesCon2());
		ViewUtils.fillDouble(this, R.id.imp_con2, factura.getImpCon2(), true);
		ViewUtils.setTextChangedWatcher(this, R.id.imp_con2, watcher);
		
		ViewUtils.fillString(this, R.id.codigo_con3, factura.getCodCon3());
		ViewUtils.fillString(this, R.id.desc_con3, factura.getDesCon3());
		ViewUtils.fillDouble(this, R.id.imp_con3, factura.getImpCon3(), true);
		ViewUtils.setTextChangedWatcher(this, R.id.imp_con3, watcher);
		
		ViewUtils.fillString(this, R.id.codigo_con4, factura.getCodCon4());
		ViewUtils.fillString(this, R.id.desc_con4, factura.getDesCon4());
		ViewUtils.fillDouble(this, R.id.imp_con4, factura.getImpCon4(), true);
		ViewUtils.setTextChangedWatcher(this, R.id.imp_con4, watcher);
		
		ViewUtils.fillBoolean(this, R.id.chkPagoPorMail, factura.isPagoPorMail());
		
		// When the line has an end date, the checkbox and hour-calculation listeners are not
		// registered, so those controls do not update the model.
		if (!(linea.getFechaFin() == null)) return;	
		ViewUtils.setOnClickListener(this, R.id.facturar_materiales, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateModelFacturacion();
			}
		});
		ViewUtils.setOnClickListener(this, R.id.facturar_desplazamiento, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateModelFacturacion();
			}
		});
		ViewUtils.setOnClickListener(this, R.id.facturar_mo, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateModelFacturacion();
			}
		});
		ViewUtils.setOnClickListener(this, R.id.btnCalcularHoras, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entry time, when present, takes precedence over the start time, and with no
				// exit time the current time is used.
				Date FechaInicio = linea.getFechaEntrada() != null ? linea.getFechaEntrada() : linea.getFechaInicio();
				Date FechaFin = linea.getFechaSalida() != null ? linea.getFechaSalida() : new Date();
				
				double horas = StringUtils.getNumHoras(FechaInicio, FechaFin);
				// Same one-hour minimum for atrapamiento as in the Bidea price logic.
				if ((Company.isBidea() || Company.isMitopu()) && horas < 1 && aviso.isAtrapamiento())
					horas = 1;
				Factura factura = linea.getFactura();
				if (factura != null)
					factura.setCantidadManoObra(horas);
				ViewUtils.setText(FichaTrabajosInternosActivity.this, R.id.cantidad_mo, String.valueOf(horas));
			}
		});
		ViewUtils.setOnClickListener(this, R.id.btnCalcularHorasD, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Date FechaInicio = linea.getFechaEntrada() != null ? linea.getFechaEntrada() : linea.getFechaInicio();
				Date FechaFin = linea.getFechaDesplazamiento();

				// Travel time runs from the travel start to the entry time, or to the start time
				// when there is no entry; the arguments are in reverse order to the labour
				// calculation.
				double horas = StringUtils.getNumHoras(FechaFin, FechaInicio);
				Factura factura = linea.getFactura();
				if (factura != null)
					factura.setCantidadDesplazamiento(horas);
				ViewUtils.setText(FichaTrabajosInternosActivity.this, R.id.cantidad_d, String.valueOf(horas));
			}
		});
	}

	/**
	 * Recomputes the invoice totals from the on-screen switches, falling back to the invoice flags
	 * when a switch view is absent. Does nothing once the line is closed (fechaFin set), so a
	 * finished line keeps its stored totals.
	 */
	private void calculaFactura() {
        if (linea.getFechaFin() != null) {
            return;
        }
		Factura factura = linea.getFactura();
		if (factura == null) {
			return;
		}
		boolean facturarMat = ViewUtils.getBooleanView(this, R.id.facturar_materiales, factura.isFacturarMaterial());
		boolean facturarDesp = ViewUtils.getBooleanView(this, R.id.facturar_desplazamiento, factura.isFacturarDesplazamiento());
		boolean facturarHoras = ViewUtils.getBooleanView(this, R.id.facturar_mo, factura.isFacturarHoras());
		double importeMateriales = 0d;
		if (linea.getMateriales() != null && facturarMat) {
			for (Material mat : linea.getMateriales()) {
				// The material discount is written into each material before reading its amount,
				// so getImporte reflects the invoice's current dtoMat; this mutates the line's
				// materials.
				mat.setDto(factura.getDtoMat());
				importeMateriales += mat.getImporte();
			}
		}
		double importeManoObra = 0;
		if (facturarHoras) {
			importeManoObra = factura.getPrecioManoObra() * factura.getCantidadManoObra();
		}
		double desplazamiento = 0;
		if (facturarDesp) {
			desplazamiento = factura.getPrecioDesplazamiento() * factura.getCantidadDesplazamiento();
		}
		double importeConceptos = factura.getImpCon1() + factura.getImpCon2() + factura.getImpCon3() + factura.getImpCon4();
		// Concepts total less a percentage discount, e.g. concepts 100+50+0+0 = 150 with dtoCon 10
		// gives 150 - 15 = 135. Concepts are always added, independent of the three switches.
		double dtoCon = importeConceptos;
		if (factura.getDtoCon() != 0) {
			dtoCon -= factura.getDtoCon() * importeConceptos / 100d;
		}
		// Total = materials + labour + travel + discounted concepts; e.g. materials 40, labour 30
		// x 2 = 60, travel 10 x 1 = 10, concepts 135 gives 245.
		double totalFactura = importeMateriales + importeManoObra;
		totalFactura += desplazamiento;
		totalFactura += dtoCon;
		factura.setTotalMateriales(importeMateriales);
		factura.setImporteManoObra(importeManoObra);
		factura.setImporteDesplazamiento(desplazamiento);
		factura.setImporteTotal(totalFactura);
	}

	/**
	 * Wires the three signature pads to files under the operator's avisos folder, named from the
	 * line id: "<prefix>_<id>" for the customer, "_OP1_" and "_OP2_" for the operators. The same
	 * names are used to show existing images, so both must stay in step.
	 */
	private void loadFirmas() {
		if (linea == null || linea.getCodigoOperario() == null) {
			return;
		}
		if (Company.isAsmon()) {
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_asmon);
		}
		final String prefix = Company.getRootPath() + "/avisos/A" + linea.getCodigoOperario();
		final String fileId = String.valueOf(linea.getId());
		View customer = findViewById(R.id.sign_customer);
		if (customer != null) {
			if (DorderelApplication.isSegundoOperario()) {
				ViewUtils.setVisibility(this, R.id.label_sign_operario2, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.sign_operario2, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.label_operario2, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.select_operario2, View.VISIBLE);
				Spinner sp = ((Spinner) findViewById(R.id.select_operario2));
				String codigoOperario = DorderelApplication.getCodigoOperario();
				if (usuario != null) {
					codigoOperario = usuario.getName();
				}

				if (sp != null) {
					UserSpinAdapter adapter = null;
					if (sp.getAdapter() == null) {
						List<User> listUsers = DataContext.getUsers().getAllBySameDelegacion(linea.getCodigoOperario());
						User u = new User();
						u.setName(getString(R.string.ninguno));
						listUsers.add(u);
						// The current operator is left out of the second-operator list
						for (User us : listUsers) {
							// Matches by display text (toString), so the operator is found only if
							// a user's toString equals the name or operator code; if none matches,
							// u still points at the added "ninguno" entry and that placeholder is
							// removed instead.
							if (us.toString().equals(codigoOperario)) {
								u = us;
							}
						}
						// Removes one element only; if several users share the same toString, the
						// last match is removed and the others stay in the list.
						listUsers.remove(u);
						adapter = new UserSpinAdapter(this, android.R.layout.simple_spinner_item, listUsers);
						sp.setAdapter(adapter);
					} else {
						adapter = (UserSpinAdapter) sp.getAdapter();
					}
					// The adapter is built once and reused on later calls, so the user list
					// reflects the delegation at first load; the selection is then pushed back
					// into linea so the stored second operator always matches what the spinner
					// shows, or null when nothing is selected.
					ViewUtils.setSpinnerItem(this, R.id.select_operario2, adapter.getPosition(linea.getCodigoOperario2()));
					User u = (User) ViewUtils.getSpinnerSelectionItem(this, R.id.select_operario2);
					linea.setCodigoOperario2(u == null ? null : u.getUsername());
				}
			}
			// Pads are clickable only while the line is open; a closed line still displays any
			// saved signatures.
			if (linea.getFechaFin() == null) {
				customer.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Request code 1 identifies the customer signature; showFirma checks
						// incidencia and adds customer-only extras for that code.
						showFirma(prefix + "_" + fileId, SIGNATURE_CUSTOMER_ACTIVITY);
					}
				});
				findViewById(R.id.sign_operario1).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showFirma(prefix + "_OP1_" + fileId, SIGNATURE_OPERARIO_ACTIVITY);
					}
				});
				ViewUtils.setOnClickListener(this, R.id.sign_operario2, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showFirma(prefix + "_OP2_" + fileId, SIGNATURE_OPERARIO2_ACTIVITY);
					}
				});
			}
			ViewUtils.fillImage(this, R.id.sign_customer, prefix + "_" + fileId);
			ViewUtils.fillImage(this, R.id.sign_operario1, prefix + "_OP1_" + fileId);
			ViewUtils.fillImage(this, R.id.sign_operario2, prefix + "_OP2_" + fileId);
		}
	}

	/**
	 * reload forces a fresh query even when the device already holds contacts. reloadListOnly
	 * false fills the fixed contact fields through loadContactosModel instead of the list.
	 */
	private void loadContactos(boolean reloadListOnly, boolean reload) {
		if (aparato == null) {
			return;
		}
		List<Contacto> contactos = aparato.getContactos();
		if (contactos == null || reload) {
			contactos = DataContext.getContactos().getByAparato(aparato,
					DorderelApplication.getConfig().isContactosPorAparato(), Company.isIncluirContactosAdmin());
			aparato.setContactos(contactos);
			if (isVertitec) {
				ViewUtils.setText(this, R.id.titulo_presidente, getString(R.string.contacto_may) + " 1");
				ViewUtils.setText(this, R.id.titulo_secretario, getString(R.string.contacto_may) + " 2");
				ViewUtils.setText(this, R.id.titulo_portero, getString(R.string.contacto_may) + " 3");
				ViewUtils.setText(this, R.id.titulo_contacto, getString(R.string.contacto_may) + " 4");
			}
		}
		if (!reloadListOnly) {
			loadContactosModel();
		} else {
			final ListView list = (ListView) findViewById(R.id.list_contactos);
			if (list != null) {
				boolean modificarContactos = DorderelApplication.isModificarContactos();
				List<Contacto> contactosList = contactos;
				if (Company.isAPM()) {
					String tipocontacto = (String) ViewUtils.getSpinnerSelectionItem(this, R.id.spTipoContacto);
					contactosList = new ArrayList<Contacto>();
					// Filter choices compare against literal spinner texts; changing the spinner
					// strings silently makes every choice fall through to the unfiltered list.
					// Contract contacts match on the code held in guiasContrapeso, and empty codes
					// never match.
					if (tipocontacto.equals("Contactos contrato")) {
						for (Contacto c : contactos) {
							if (!c.getCodigoContrato().isEmpty()
									&& c.getCodigoContrato().equals(aparato.getGuiasContrapeso())) {
								contactosList.add(c);
							}
						}
					} else if (tipocontacto.equals("Contactos cliente")) {
						for (Contacto c : contactos) {
							// Client contacts are those with neither a contract nor an
							// administrator code; codes are expected non-null here.
							if (c.getCodigoContrato().isEmpty() && c.getCodigoAdmin().isEmpty()) {
								contactosList.add(c);
							}
						}

					} else if (tipocontacto.equals("Contactos administrador")) {
						for (Contacto c : contactos) {
							if (!c.getCodigoAdmin().isEmpty())
								contactosList.add(c);
						}
					} else {
						contactosList = contactos;
					}

				}
				final ContactosAdapter adapter = new ContactosAdapter(this, R.layout.contactos_row, contactosList,
                        linea.getFechaFin() != null || !modificarContactos, this);
				list.setAdapter(adapter);
				if (linea.getFechaFin() == null
						&& (modificarContactos || Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isCoinsa())
						&& !Company.isValida()) {
					findViewById(R.id.btnAddContacto).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							editContacto(null);
						}
					});
				} else {
					findViewById(R.id.btnAddContacto).setVisibility(View.GONE);
				}

				if (Company.isAPM()) {
					final EditText searchBox = ((EditText) findViewById(R.id.search_box));
					searchBox.setVisibility(View.VISIBLE);
					searchBox.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							if (adapter != null) {
								adapter.getFilter().filter(s);
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {

						}
					});
				}
			}
		}
	}

	private void showFirma(String fileId, int requestCode) {
		// Pulls the current form values into linea first, so the incidencia check below sees what
		// the user just picked.
		updateModel();
		// A customer signature is refused when any incidencia is set, except incidencia 4 under
		// Extinsa, which still allows signing.
		if (requestCode == SIGNATURE_CUSTOMER_ACTIVITY && linea.getIncidenciaFirma() > 0
				&& !(linea.getIncidenciaFirma() == 4 && Company.isExtinsa())) {
			Toast.makeText(this, R.string.msg_no_firma, Toast.LENGTH_LONG).show();
			return;
		}
		DateFormat dateFormat = DateFormat.getDateTimeInstance();
		String title = linea.getNumAviso() == null ? String.format(
				getString(R.string.res_aviso) + getString(R.string.en_fecha) + " %s", dateFormat.format(new Date()))
				: String.format(getString(R.string.res_aviso) + "n\u00ba %s, " + getString(R.string.en_fecha) + " %s",
						linea.getNumAviso(), dateFormat.format(new Date()));
		Intent signatureIntent = new Intent(this, SignatureActivity.class);
		Bundle extras = new Bundle();
		extras.putString("file_id", fileId);
		extras.putString("PARAM_TITLE", title);
		if (Company.isCuestionarioFirma()) {
			extras.putBoolean("CUESTIONARIO", requestCode == SIGNATURE_CUSTOMER_ACTIVITY);
		}
		if (requestCode == SIGNATURE_CUSTOMER_ACTIVITY) {
			extras.putString("PARAM_SUBTITLE", DataContext.getConfig().getOrDefault().getTextoFirmaCliente());
		}
		signatureIntent.putExtras(extras);
		startActivityForResult(signatureIntent, requestCode);
	}

	private void showConceptos(int actionCodeRead) {
		Intent i = new Intent(this, ConceptosList.class);
		startActivityForResult(i, actionCodeRead);
	}

	private void loadRecordatorios() {
		// Unidentified devices have no reminders to list, so the list and add button are disabled
		// and no query is made.
		if (Company.isAparatoIncodificado(aviso.getCodigoAparato())) {
			ViewUtils.setEnabled(this, R.id.list_recordatorios, false);
			ViewUtils.setEnabled(this, R.id.btnAddRecordatorio, false);
			return;
		}
		String criterio = null;
		if (Company.isDomingo()) {
			criterio = ViewUtils.getSpinnerView(this, R.id.select_status_recordatorio, "T");
		}
		List<Recordatorio> rec = DataContext.getRecordatorios().getByCodigoAparato(aviso.getCodigoAparato(),
				DorderelApplication.getCodigoOperario(), DorderelApplication.getConfig().isVerTodosRecordatorios(),
				Company.isDomingo(), criterio, Company.isGeXXI());
		final ListView lv = (ListView) findViewById(R.id.list_recordatorios);
		if (lv != null) {
			final RecordatoriosAdapter adapter = new RecordatoriosAdapter(this,
					Company.isCamprubi() ? R.layout.recordatorios_principal_row : R.layout.recordatorios_row, rec,
                    linea.getFechaFin() != null && !Company.isAscensa(), "A", linea.getId(), false);
			lv.setAdapter(adapter);
			if (linea.getFechaFin() == null && (!Company.isMalift())) {
				findViewById(R.id.btnAddRecordatorio).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(FichaTrabajosInternosActivity.this, FichaRecordatorioActivity.class);
						i.putExtra("CODIGO_APARATO", aviso.getCodigoAparato());
						i.putExtra("PARAM_TIPO", "A");
						i.putExtra("PARAM_IDREL", linea.getId());
						i.putExtra("PARAM_NUMAVI", aviso.getNumAviso());
						// Result code 6 marks a new reminder created from this screen.
						startActivityForResult(i, RECORDATORIOS_ACTIVITY);
					}
				});
				lv.setLongClickable(true);
				registerForContextMenu(lv);
				lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
						// Remembers the long-pressed row in the list tag; the context menu actions
						// read it back to find the reminder.
						lv.setTag(position);
						openContextMenu(lv);
						return true;
					}
				});
				if (Company.isAPM()) {
					findViewById(R.id.frame_tipo).setVisibility(View.VISIBLE);
					filterText = (EditText) findViewById(R.id.search_box_recordatorios);
					if (filterText != null) {
						filterText.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								showTipos();

							}
						});
					}
					ImageButton del = (ImageButton) findViewById(R.id.btndelTipo);
					if (del != null) {
						del.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								filterText.setText("");

							}
						});
					}
					// Applies any filter text already present before the watcher is attached, so a
					// rebuilt adapter shows the same filtered rows.
					adapter.getFilter().filter(filterText.getText());
					filterText.setVisibility(View.VISIBLE);
					filterText.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							if (adapter != null) {
								adapter.getFilter().filter(s);
							}

						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							Log.e("", "");

						}

						@Override
						public void afterTextChanged(Editable s) {
							Log.e("", "");
						}
					});

				}
			} else {

				findViewById(R.id.btnAddRecordatorio).setVisibility(View.INVISIBLE);

			}
		}

	}

	private void showTipos() {
		Intent i = new Intent(this, TipoRecordatoriosList.class);
		startActivityForResult(i, TIPOS_ACTIVITY);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (v.getId() == R.id.list_recordatorios) {
			// Item ids 2 and 3 must match the cases in onContextItemSelected.
			menu.add(0, RECORDATORIO_MARK_AS_NOT_SENDED, 1, getString(R.string.mark_as_not_sended));
			if (Company.isCarrillo()) {
				menu.add(0, RECORDATORIO_EDIT, 2, getString(R.string.edit_recordatorio));
			}

		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case RECORDATORIO_MARK_AS_NOT_SENDED:
			markAsNotSended();
			break;
		case RECORDATORIO_EDIT:
			editaRecordatorio();
			break;
		}
		return super.onContextItemSelected(item);
	}

	private void markAsNotSended() {
		final ListView list = (ListView) findViewById(R.id.list_recordatorios);
		// No row has been long-pressed yet, so there is nothing to act on.
		if (list.getTag() == null) {
			return;
		}

		int position = (Integer) list.getTag();
		Recordatorio rec = ((RecordatoriosAdapter) list.getAdapter()).getItem(position);
		// Only reminders already sent (fechaTraspaso set) can be marked unsent; clearing the date
		// queues them for sending again.
		if (rec == null || rec.getFechaTraspaso() == null) {
			return;
		}
		rec.setFechaTraspaso(null);
		DataContext.getRecordatorios().update(rec);
		Toast.makeText(this, R.string.marked_as_not_sended, Toast.LENGTH_LONG).show();
	}

	private void editaRecordatorio() {
		final ListView list = (ListView) findViewById(R.id.list_recordatorios);
		if (list.getTag() == null) {
			return;
		}

		int position = (Integer) list.getTag();
		final Recordatorio rec = ((RecordatoriosAdapter) list.getAdapter()).getItem(position);
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				// Refreshes this reminder from the server before opening it, so the edit screen
				// loads current data; the screen opens whatever the result.
				return new SyncData(FichaTrabajosInternosActivity.this).checkRecordatorios(false, rec.getIdDorderel());
			}

			@Override
			protected void onPostExecute(Integer result) {
				Intent i = new Intent(FichaTrabajosInternosActivity.this, FichaRecordatorioActivity.class);
				i.putExtra("CODIGO_APARATO", rec.getCodigoAparato());
				i.putExtra("ID", rec.getId());
				startActivityForResult(i, RECORDATORIOS_ACTIVITY_EDIT);
			};
		}.execute();

	}

	/**
	 * Photos are loaded from storage once and cached on the line; later calls reuse the cached
	 * list.
	 */
	private void loadFotos() {
		List<Foto> fotos = linea.getFotos();
		if (fotos == null) {
			fotos = DataContext.getFotos().getByIdLineaAviso(linea.getId());
			linea.setFotos(fotos);
		}
		FotosAdapter adapter = new FotosAdapter(this, fotos, deleteFotoListener);
		GridView gv = (GridView) findViewById(R.id.fotos);
		if (gv != null) {
			gv.setAdapter(adapter);
		}
		ImageButton fotoButton = (ImageButton) findViewById(R.id.btnFoto);
		if (fotoButton != null) {
			// Adding photos is blocked only when the line is both closed and already transferred;
			// a closed but unsent line still accepts photos.
			if (linea.getFechaFin() != null && linea.getFechaTraspaso() != null) {
				fotoButton.setVisibility(View.GONE);
			} else {
				fotoButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The output URI is kept in a field so the camera result (code 100) can
						// locate the file; a null URI means no file could be created and the
						// camera is not started.
						photoFileUri = Storage.getImageFileUri("A");
						if (photoFileUri != null) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
							startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY);
						}
					}
				});
			}
		}
		ImageButton selButton = (ImageButton) findViewById(R.id.btnSelectFoto);
		if (selButton != null) {
			if (linea.getFechaFin() != null && linea.getFechaTraspaso() != null) {
				selButton.setVisibility(View.GONE);
			} else {
				selButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Company.activarSeleccionMultipleFotos()) {
							// Clearing the URI lets the result handler for code 99 tell a gallery
							// pick from a camera capture.
							photoFileUri = null;
							Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
							photoPickerIntent.setType("image/*");
							photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
							startActivityForResult(Intent.createChooser(photoPickerIntent,
									getString(R.string.seleccionar_fotos)), SELECT_IMAGE_ACTIVITY);
						} else {
							photoFileUri = null;
							Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
							photoPickerIntent.setType("image/*");
							startActivityForResult(photoPickerIntent, SELECT_IMAGE_ACTIVITY);
						}
					}
				});
			}
		}
	}

	private void showArticulos() {
		Intent intent = new Intent(FichaTrabajosInternosActivity.this,
				ArticulosActivity.class);
		// The user's warehouse code is passed only when it is non-empty, so the article list is
		// never filtered by a blank warehouse.
		if (Company.isExcel() || Company.isEpsilon()) {
			User operario = DataContext.getUsers().getByUsername(DorderelApplication.getCodigoOperario());
			if (operario != null && !StringUtils.isEmpty(operario.getCodigoAlmacen())) {
				intent.putExtra("PARAM_CODIGO_ALMACEN",
						operario.getCodigoAlmacen());
			}
		}
		if (Company.isEpsilon()) {
			intent.putExtra("PARAM_CODIGO_APARATO",aviso.getCodigoAparato());
		}
		// For RamaseGa, an aparato whose warranty date (dd/MM/yyyy) is still in the future gets a
		// non-cancelable warning first, and the article list opens only after it is accepted.
		if (Company.isRamaseGa() && aparato != null && aparato.getFechaGarantia()!=null) {
			if (StringUtils.parseDate(aparato.getFechaGarantia(), "dd/MM/yyyy").after(new Date())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Aparato en garantía hasta el " + aparato.getFechaGarantia())
						.setCancelable(false)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(
								getString(R.string.accept),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										startActivityForResult(intent, ARTICULOS_ACTIVITY);
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
				// Return here so the list is not started twice; the dialog's accept button starts
				// it instead.
				return;
			}
		}
		startActivityForResult(intent, ARTICULOS_ACTIVITY);
	}

	private void showArticulosEpsilon() {
		Intent intent = new Intent(FichaTrabajosInternosActivity.this,
				OnlineActivity.class);
		intent.putExtra("PARAM_TITLE",
				getString(R.string.pend_poner));
		intent.putExtra("PARAM_ACTION",
				"/Mobile/PendPonerAparato2?id=" +
						aviso.getCodigoAparato() +
						"&codigoOperario=" + linea.getCodigoOperario());
		intent.putExtra("PARAM_CAPTURE_URL_WITH_PATTERN",
				"/linmovart/");
		intent.putExtra("HIDE_ACTION_BAR_ACTIONS", true);
		intent.putExtra("PARAM_CLOSE_ACTION", true);
		startActivityForResult(intent, ARTICULOS_EPSILON_ACTIVITY);
	}

	private void showParametros(int nivel) {
		if (isRycam || Company.isSigmaLift()) {
			// At level 1 a chapter must already be chosen, because its code becomes CODIGO_NIVEL1
			// for the level-1 list.
			if (nivel == 1 && StringUtils.isEmpty(linea.getCodigoParametro())) {
				Toast.makeText(this, R.string.informar_capitulo, Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent(FichaTrabajosInternosActivity.this,
					ParametrosNivelList.class);
			intent.putExtra("PARAM_NIVEL", nivel);
			if (nivel == 1) {
				intent.putExtra("CODIGO_NIVEL1", linea.getCodigoParametro());
			}
			startActivityForResult(intent, PARAMETROS_NIVEL_ACTIVITY);
		} else {
			startActivityForResult(new Intent(
							FichaTrabajosInternosActivity.this,
							ParametrosList.class),
					PARAMETROS_ACTIVITY);
		}
	}

	private void showAverias(int request, int nivel, String codigoPadre) {
		// For Beltran and Aberlift the level is shifted up by one before the check below, so a
		// caller's level 0 becomes 1.
		if (Company.isBeltran() || isAberlift) {
			nivel++;
		}
		// Companies with a hierarchical fault list require the parent fault's code before a deeper
		// level can be opened.
		if (!isMacPuarsa && !isGexxi && !Company.isAPM() && !Company.isBeltran() && !isAberlift && nivel>0 && StringUtils.isEmpty(codigoPadre)) {
			Toast.makeText(this,R.string.especificar_averia_anterior,Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(this, AveriasList.class);
		// Alapont opens the fault list with no level or parent filter.
		if (!Company.isAlapont()) {
			intent.putExtra("PARAM_NIVEL", nivel);
			// MacPuarsa and Gexxi send the parent code only at level 1; APM never sends it.
			if (!Company.isAPM() && (!isMacPuarsa && !isGexxi || nivel==1)) {
				intent.putExtra("PARAM_CODIGO_PADRE", codigoPadre);
			}
		}
		startActivityForResult(intent, request);
	}

	private void showAparatos() {
		Intent intent = new Intent(FichaTrabajosInternosActivity.this,
				AparatosActivity.class);
		intent.putExtra("CREATE_ONLY",false);
		startActivityForResult(intent, APARATOS_ACTIVITY);
	}

	public void editTrabajoOperario(TrabajoOperario trabajo) {
		Intent intent = new Intent(FichaTrabajosInternosActivity.this,
				TrabajoOperarioActivity.class);
		String firma = null;
		// A null trabajo opens the editor for a new work, with only the signature path and line
		// data filled in.
		if (trabajo != null) {
			intent.putExtra("OPERARIO",
					trabajo.getCodigoOperario());
			intent.putExtra("NOMBRE",
					trabajo.getNombre());
			if (trabajo.getFechaInicio() != null) {
				intent.putExtra("INICIO",
						trabajo.getFechaInicio().getTime());
			}
			if (trabajo.getFechaFin() != null) {
				intent.putExtra("FIN", trabajo
						.getFechaFin().getTime());
			}
			intent.putExtra("TIEMPO_COMPLETO",
					trabajo.isTiempoCompleto());
			firma = trabajo.getFirma();

		}
		// Default signature path: operator, next work index and line id
		if (StringUtils.isEmpty(firma))
			firma = Company.getRootPath() + "/avisos/A"
					+ linea.getCodigoOperario() + "_TO"
					+ String.valueOf(
					linea.getTrabajosOperario() == null ? 1 : (linea
							.getTrabajosOperario().size() + 1)) + "_"
					+ String.valueOf(linea.getId());
		intent.putExtra("FIRMA", firma);
		intent.putExtra("ID_LINEA",
				linea.getId());
		intent.putExtra("TIPO_LINEA", "A");
		startActivityForResult(intent, TRABAJOS_OPERARIO_ACTIVITY);
	}

	public void showDateTime(int request, Date date) {
		Intent intent = new Intent(FichaTrabajosInternosActivity.this,
				DateTimeActivity.class);
		if (date!=null) {
			intent.putExtra("PARAM_DATE", date.getTime());
		}
		startActivityForResult(intent, request);
	}

	// The three time pickers fall back from the stored time to the line start (entry and travel
	// only) and then to the current time, in 24-hour format.
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case TIME_DIALOG_INICIO_ID:
				Date time = linea.getFechaEntrada();
				if (time == null) {
					time = linea.getFechaInicio();
				}
				if (time == null) {
					time = new Date();
				}
				int hour = time.getHours();
				int minute = time.getMinutes();
				return new TimePickerDialog(this, timePickerListener, hour,
						minute, true);
			case TIME_DIALOG_FIN_ID:
				Date time2 = linea.getFechaSalida();
				if (time2 == null) {
					time2 = new Date();
				}
				int hour2 = time2.getHours();
				int minute2 = time2.getMinutes();
				return new TimePickerDialog(this, timePickerListener2, hour2,
						minute2, true);
			case TIME_DIALOG_DESPLAZAMIENTO_ID:
				Date time3 = linea.getFechaDesplazamiento();
				if (time3 == null) {
					time3 = linea.getFechaInicio();
				}
				if (time3 == null) {
					time3 = new Date();
				}
				int hour3 = time3.getHours();
				int minute3 = time3.getMinutes();
				return new TimePickerDialog(this, timePickerListener3, hour3,
						minute3, true);
		}
		return null;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		
		switch (requestCode)
		{
			case SIGNATURE_CUSTOMER_ACTIVITY:
			case SIGNATURE_OPERARIO_ACTIVITY:
			case SIGNATURE_OPERARIO2_ACTIVITY:
				// La firma se grabó en el fichero
				if (resultCode == RESULT_OK)
				{
					// Guarda la fecha de la firma en el modelo
					if (requestCode == SIGNATURE_CUSTOMER_ACTIVITY)
					{
						linea.setFechaFirmaCliente(new Date());
						// The customer signature also carries a value rating. It is stored as -1
						// when the extra is absent.
						linea.setValSer1(intent.getIntExtra("VAL1", -1));
					}
					else if (requestCode == SIGNATURE_OPERARIO_ACTIVITY)
						linea.setFechaFirmaOperario(new Date());
					else
						linea.setFechaFirmaOperario2(new Date());
					loadFirmas();
				}
				else if (resultCode == SignatureActivity.RESULT_DELETED)
				{
					// Borra la firma del elemento
					if (requestCode == SIGNATURE_CUSTOMER_ACTIVITY)
						linea.setFechaFirmaCliente(null);
					else if (requestCode == SIGNATURE_OPERARIO_ACTIVITY)
						linea.setFechaFirmaOperario(null);
					else
						linea.setFechaFirmaOperario2(null);
					loadFirmas();
				}
				break;

			case ARTICULOS_ACTIVITY:
				// Añade un artículo a la lista de materiales
				if (resultCode == RESULT_OK)
				{
					String codigo = intent.getStringExtra("CodigoArticulo");
					String descripcion = intent.getStringExtra("DescripcionArticulo");
					String almacen = intent.getStringExtra("CodigoAlmacen");
					boolean stock = intent.getBooleanExtra("EnStock", true);
					boolean vandalismo = intent.getBooleanExtra("Vandalismo", true);
					boolean sinCargo = intent.getBooleanExtra("SinCargo", false);
					boolean provisional = intent.getBooleanExtra("Provisional", false);
					boolean tormenta = intent.getBooleanExtra("Tormenta", false);
					String lote = intent.getStringExtra("Lote");
					String maximo = intent.getStringExtra("Maximo");
					
					// Epsilon and Up add the article only when isNewMaterialSobrepasaStock returns
					// true for the code. Every other company adds it unconditionally. A quantity
					// of -1 is passed because none is returned.
					if((!Company.isEpsilon() && !Company.isUp()) 
						|| ((Company.isEpsilon() || Company.isUp()) && linea.isNewMaterialSobrepasaStock(codigo)))
					{
						addArticulo(codigo, descripcion, almacen, stock, vandalismo, sinCargo, -1, provisional, tormenta, lote, maximo);
						loadMateriales();
					}
				}
				break;
				
			case PARAMETROS_ACTIVITY:
				// Resolución de un parámetro
				if (resultCode == RESULT_OK && intent != null)
				{
					linea.setCodigoParametro(intent.getStringExtra("PARAM_CODIGO"));
					linea.setResolucion(intent.getStringExtra("PARAM_DESCRIPCION"));
					loadModel();
				}
				break;
			
			case RECORDATORIOS_ACTIVITY:
				// Añade recordatorios al aviso
				if (resultCode == RESULT_OK)
				{
					loadRecordatorios();
					if(!Company.isGeXXI())
						Toast.makeText(this, R.string.recordatorio_creado, Toast.LENGTH_LONG).show();
				}
				break;

				
			case DESCRIPCIONES_RESOLUCION_ACTIVITY:
				// Código de resolución seleccionado
				if (resultCode == RESULT_OK && intent != null)
				{
					linea.setCodigoResolucion(intent.getStringExtra(ConceptosList.PARAM_CODIGO));
					loadModel();
				}
				break;
				
			case CAUSAS_AVISO_ACTIVITY:
				if (resultCode == RESULT_OK && intent != null)
				{
					linea.setCodigoAveria(intent.getStringExtra(ConceptosList.PARAM_CODIGO));
					loadModel();
				}
				break;
				
			case EFECTOS_AVISO_ACTIVITY:
				if (resultCode == RESULT_OK && intent != null)
				{
					linea.setCodigoAveria2(intent.getStringExtra(ConceptosList.PARAM_CODIGO));
					loadModel();
				}
				break;
				
			case DESCRIPCIONES_RESOLUCION_ACTIVITY2:
				if (resultCode == RESULT_OK && intent != null)
				{
					linea.setCodigoResolucion2(intent.getStringExtra(ConceptosList.PARAM_CODIGO));
					loadModel();
				}
				break;
				
			case DESCRIPCIONES_RESOLUCION_ACTIVITY3:
				if (resultCode == RESULT_OK && intent != null)
				{
					linea.setCodigoResolucion3(intent.getStringExtra(ConceptosList.PARAM_CODIGO));
					loadModel();
				}
				break;
				
			case TRABAJOS_OPERARIO_ACTIVITY:
				// Modifica el tiempo de un operario
				if (resultCode == RESULT_OK && intent != null)
				{
					String codigoOperario = intent.getStringExtra("OPERARIO");
					String nombreOperario = intent.getStringExtra("NOMBRE");
					// A missing start time yields the epoch (0 ms). A missing end time leaves the
					// work open with a null end.
					Date inicio = new Date(intent.getLongExtra("INICIO", 0));
					Date fin = intent.hasExtra("FIN") ? new Date(intent.getLongExtra("FIN", 0)) : null;
					String firma = intent.getStringExtra("FIRMA");
					boolean tiempoCompleto = intent.getBooleanExtra("TIEMPO_COMPLETO", false);
					
					linea.addTrabajo(codigoOperario, nombreOperario, inicio, fin, firma, tiempoCompleto);
					loadOperarios();
				}
				break;
			
			case GASTOS_ACTIVITY:
				// Recarga los gastos
				loadGastos(true);
				break;

			case AVERIAS_ACTIVITY:
			case AVERIAS2_ACTIVITY:
			case AVERIAS3_ACTIVITY:
			case AVERIAS4_ACTIVITY:
			case AVERIAS5_ACTIVITY:
			case AVERIAS6_ACTIVITY: 
			case AVERIAS7_ACTIVITY: // Nuevo código de avería
				// Requests 8 and 12–17 pick fault codes at levels one to seven. Setting a level
				// clears every deeper level, so no deeper code from an earlier choice stays paired
				// with the new parent.
				if (resultCode == RESULT_OK && intent != null)
				{
					String codigo = intent.getStringExtra("PARAM_CODIGO");
					
					// Johima also takes the returned description as the resolution, but only when
					// it is not empty.
					if(isJohima && !StringUtils.isEmpty(intent.getStringExtra("PARAM_DESCRIPCION")))
						linea.setResolucion(intent.getStringExtra("PARAM_DESCRIPCION"));

					if(requestCode == AVERIAS_ACTIVITY)
					{
						linea.setCodigoAveria(codigo);
						
						// For these companies, choosing the first level also clears levels two to
						// seven. For the others, the deeper codes are kept.
						if(isBeltran || isAberlift || Company.isBosa() || Company.isBosaWB() || isMacPuarsa)
						{
							linea.setCodigoAveria2(null);
							linea.setCodigoAveria3(null);
							linea.setCodigoAveria4(null);
							linea.setCodigoAveria5(null);
							linea.setCodigoAveria6(null);
							linea.setCodigoAveria7(null);
						}
						
						// Vandalismo
						if (Company.isAlapont())
						{
							// Alapont only ever turns vandalism on, for faults of type "F". It
							// never clears an existing mark.
							Averia averia = DataContext.getAverias().getByCodigo(codigo);
							if (averia != null && StringUtils.isEquals(averia.getTipo(), "F"))
								linea.setVandalismo(true);
						}
					}
					else if(requestCode == AVERIAS2_ACTIVITY)
					{
						linea.setCodigoAveria2(codigo);
						linea.setCodigoAveria3(null);
						linea.setCodigoAveria4(null);
						linea.setCodigoAveria5(null);
						linea.setCodigoAveria6(null);
						linea.setCodigoAveria7(null);
						
						// Vandalismo
						// Códigos de vandalismo que empiecen por V_...
						if(Company.isAPM() && codigo != null)
							linea.setVandalismo(StringUtils.isEquals(StringUtils.left(codigo, 2), "V_"));
						
						if (Company.isAlapont())
						{
							Averia averia = DataContext.getAverias().getByCodigo(codigo);
							if (averia != null && StringUtils.isEquals(averia.getTipo(), "F"))
								linea.setVandalismo(true);
						}
					}
					else if(requestCode == AVERIAS3_ACTIVITY)
					{
						linea.setCodigoAveria3(codigo);
						linea.setCodigoAveria4(null);
						linea.setCodigoAveria5(null);
						linea.setCodigoAveria6(null);
						linea.setCodigoAveria7(null);
					}
					else if(requestCode == AVERIAS4_ACTIVITY)
					{
						linea.setCodigoAveria4(codigo);
						linea.setCodigoAveria5(null);
						linea.setCodigoAveria6(null);
						linea.setCodigoAveria7(null);
					}
					else if(requestCode == AVERIAS5_ACTIVITY)
					{
						linea.setCodigoAveria5(codigo);
						linea.setCodigoAveria6(null);
						linea.setCodigoAveria7(null);
					}
					else if(requestCode == AVERIAS6_ACTIVITY)
					{
						linea.setCodigoAveria6(codigo);
						linea.setCodigoAveria7(null);
					}
					else if(requestCode == AVERIAS7_ACTIVITY)
					{
						linea.setCodigoAveria7(codigo);
					}
						
				}
				break;
				
			case APARATOS_ACTIVITY:
				// Cambio de aparato
				if (resultCode == RESULT_OK && intent != null)
				{
					String nuevoAparato = intent.getStringExtra("CodigoAparato");
					String barcode = intent.getStringExtra("BARCODE");
					// The appliance is changed only when the chosen code differs from the current
					// one.
					if (!StringUtils.isEquals(nuevoAparato, aviso.getCodigoAparato()))
						changeAparato(nuevoAparato, barcode, null);
				}
				break;
				
			case OBSERVACIONES_FOTO_ACTIVITY:
				// Asignar observaciones a una foto
				if (resultCode == RESULT_OK && intent != null)
					AsignaObservacionesFoto(	intent.getIntExtra("PARAM_RESULT_ID", -1),
												intent.getStringExtra("PARAM_RESULT_OBSERVACIONES"));
				break;
				
			case PARAMETROS_NIVEL_ACTIVITY:
				// Código de parámetro según el nivel
				if (resultCode == RESULT_OK && intent != null)
				{
					String codParam = intent.getStringExtra("PARAM_CODIGO");
					
					// Level 0 sets the first parameter, and SigmaLift then clears the second one.
					// Any other level sets only the second parameter.
					if(intent.getIntExtra("PARAM_NIVEL", 0) == 0)
					{
						linea.setCodigoParametro(codParam);
						if(Company.isSigmaLift())
							linea.setCodigoParametro2(null);
					}
					else
						linea.setCodigoParametro2(codParam);
					
					
					loadModel();
				}
				break;
				
			case DESCRIPCIONES_ACTIVITY:
				// Resolución específica seleccionada
				if (resultCode == RESULT_OK && intent != null)
				{
					linea.setResolucion(intent.getStringExtra(ConceptosList.PARAM_DESCRIPCION));
					loadModel();
				}
				break;
				
			case CONTACTOS_ACTIVITY:
				if (resultCode == RESULT_OK)
					loadContactos(true, true);
				break;
				
			case CONCEPTOS_ACTIVITY:
				// Concepto seleccionado
				if (resultCode == RESULT_OK)
				{
					String codigo = intent.getStringExtra(ConceptosList.PARAM_CODIGO);
					String descripcion = intent.getStringExtra(ConceptosList.PARAM_DESCRIPCION);
					linea.setCodigoConcepto(codigo);
					linea.setDescripcionConcepto(descripcion);
					loadModel();
				}
				break;
				
			case ARTICULOS_EPSILON_ACTIVITY:
				// Selección de material en la PDA
				if (resultCode == RESULT_OK)
				{
					String[] result = StringUtils.parseEpsilonMovLink2(intent.getStringExtra("PARAM_URL_LINK"));
					if (result != null)
					{
						// The same limit is checked here for every company. The whole result
						// handler returns early after the message.
						if(!linea.isNewMaterialSobrepasaStock(result[0]))
						{
							Toast.makeText(this, "No se puede añadir mas materiales de lo permitido", Toast.LENGTH_SHORT).show();
							return;
						}
						
						// The link is split into code, description, quantity and maximum. The
						// quantity must parse as an integer, or Integer.valueOf throws.
						addArticulo(result[0],					// codigo material
									result[1],					// descripcion
									null,						// almacen
									true,						// en stock
									false,						// vandalismo
									false,						// sin cargo
									Integer.valueOf(result[2]),	// cantidad
									false, 						// provisionales
									false, 						// tormenta
									null,						// lote
									result[3]);					// maximo
						
						loadMateriales();
					}
				}
				break;
				
			case RECORDATORIOS_ACTIVITY_EDIT:
				// Recarga los recordatorios
				if (resultCode == RESULT_OK)
					loadRecordatorios();
				break;
				
			case CONCEPTOS1_ACTIVITY:
			case CONCEPTOS2_ACTIVITY:
			case CONCEPTOS3_ACTIVITY:
			case CONCEPTOS4_ACTIVITY:
				// Selección de concepto para facturar
				if (resultCode == RESULT_OK)
				{
					String codigo = intent.getStringExtra(ConceptosList.PARAM_CODIGO);
					Concepto concepto = DataContext.getConceptos().getByCodigo(codigo);
					
					// The code picks one of four invoice concept slots. Each slot takes the
					// concept's description and its labour price (getPrecioMO).
					if (codigo != null)
					{
						Factura factura = linea.getFactura();
						if (requestCode == CONCEPTOS1_ACTIVITY)
						{
							factura.setCodCon1(codigo);
							factura.setDesCon1(concepto.getDescripcion());
							factura.setImpCon1(concepto.getPrecioMO());
						}
						else if (requestCode == CONCEPTOS2_ACTIVITY)
						{
							factura.setCodCon2(codigo);
							factura.setDesCon2(concepto.getDescripcion());
							factura.setImpCon2(concepto.getPrecioMO());
						}
						else if (requestCode == CONCEPTOS3_ACTIVITY)
						{
							factura.setCodCon3(codigo);
							factura.setDesCon3(concepto.getDescripcion());
							factura.setImpCon3(concepto.getPrecioMO());
						}
						else if (requestCode == CONCEPTOS4_ACTIVITY)
						{
							factura.setCodCon4(codigo);
							factura.setDesCon4(concepto.getDescripcion());
							factura.setImpCon4(concepto.getPrecioMO());
						}
					}
					loadModel();
				}
				break;
	
			// Both scan codes share this block. The result is parsed with
			// IntentIntegrator.REQUEST_CODE instead of requestCode, so a scan returned under 49375
			// is still accepted as a ZXing result. Only 49375 records an exit time.
			case 49374:
				// Marcaje con código de barras
			case CB_END_REQUEST_CODE:
				// Marcaje de salida
				{
					boolean esDoble = false;
					IntentResult result = IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, resultCode, intent);
					BarcodeInfo barcode = new BarcodeInfo(result);

					// Obtiene el código del barcode
					if(barcode.isValid() && aviso.getCodigoAparato() != null && aviso.getCodigoAparato().equals(barcode.getCodigoAparato()))
					{
						if(Company.isExtinsa())
						{
							if(linea.getMarcaje() == null)
								linea.setMarcaje(new Date());
							else
								linea.setMarcaje2(new Date());
						}
						else
						{
							// Fecha de entrada
							if (linea.getMarcaje() == null)
							{
								linea.setMarcaje(new Date());
								linea.setTipoMarcaje(barcode.getSufix());
							}
							else
							{
								// No se puede fichar el mismo (si no es el mecánico ni Grup Extinsa)
								if(!isMecano && !Company.isExtinsa() && (StringUtils.isEquals(barcode.getSufix(), linea.getTipoMarcaje()) || StringUtils.isEquals(barcode.getSufix(), linea.getTipoMarcaje2())))
									esDoble = true;
							}
							
							// Fecha de salida
							if (requestCode == CB_END_REQUEST_CODE)
							{
								if(isMecano || Company.isOmega())
								{
									linea.setMarcaje2(new Date());
									linea.setTipoMarcaje2(barcode.getSufix());
								}
								else
								{
									// No se puede fichar el mismo (si no es el mecánico ni OMEGA)
									if(!esDoble)
									{
										// Other users fill marcaje2 first, then marcaje3. Once
										// both are set, each later exit overwrites marcaje3.
										if(linea.getMarcaje2() == null)
										{
											linea.setMarcaje2(new Date());
											linea.setTipoMarcaje2(barcode.getSufix());
										}
										else
										{
											linea.setMarcaje3(new Date());
											linea.setTipoMarcaje3(barcode.getSufix());
										}
									}
									else
										Toast.makeText(this, R.string.msg_error_cb_equals_start_and_end, Toast.LENGTH_LONG).show();
								}
							}

							// Magg saves automatically once exactly two QR punches exist, so the
							// pair is stored without a manual save.
							if(Company.isMagg() && getNumFichajesQR() == 2)
								saveModel();
						}
					}
					else if(Company.isBeltran() && StringUtils.contains(barcode.getBarcode(), "http://"))
					{
						Intent intentOnline = new Intent(this, OnlineActivity.class);
						intentOnline.putExtra("PARAM_HIDE_TITLE", true);
						intentOnline.putExtra("PARAM_URL", barcode.getBarcode());
						startActivity(intentOnline);
					}
					else if(Company.isEuroascensores())
					{
						// Euroascensores compares the scanned code with the appliance's key code
						// instead of its appliance code. The scan is rejected when no appliance is
						// loaded.
						if (aparato != null && barcode.isValid() && (StringUtils.isEquals(aparato.getLlavin(), barcode.getCodigoAparato())))
						{
							// Fecha de entrada
							if (linea.getMarcaje() == null)
							{
								linea.setMarcaje(new Date());
								linea.setTipoMarcaje(barcode.getSufix());
							}
							else
							{
								// No se puede fichar el mismo (si no es el mecánico)
								if(!isMecano)   
									esDoble = StringUtils.isEquals(barcode.getSufix(), linea.getTipoMarcaje());
							}
							
							// Fecha de salida
							if (requestCode == CB_END_REQUEST_CODE)
							{
								if(isMecano || Company.isOmega())
								{
									linea.setMarcaje2(new Date());
									linea.setTipoMarcaje2(barcode.getSufix());
								}
								else
								{
									// No se puede fichar el mismo (si no es el mecánico ni OMEGA)
									if(!esDoble)
									{
										linea.setMarcaje2(new Date());
										linea.setTipoMarcaje2(barcode.getSufix());
									}
									else
										Toast.makeText(this, R.string.msg_error_cb_equals_start_and_end, Toast.LENGTH_LONG).show();
								}
							}
						}
						else
							Toast.makeText(this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG).show();
					}
					else if((Company.isInmape() || Company.isSerkiERP() || Company.isHerco()) && barcode.isValid() && !StringUtils.isEmpty(barcode.getCodigoAparato()))
					{
						// Cambio de código de aparato
	        			changeAparato(barcode.getCodigoAparato(), barcode.getBarcode(), getString(R.string.alert_msg_aparato_no_coincide));
					}
					else
						Toast.makeText(this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG).show();
				}
				break;
				
			case CAPTURE_IMAGE_ACTIVITY:
				// Captura una imagen de la cámara de fotos 
				if (resultCode == RESULT_OK)
				{
					// The photo file was created before the camera was launched.
					if (photoFileUri != null)
					{
						String fileName = requestCode == SELECT_IMAGE_ACTIVITY ? 
											Storage.getRealPathFromURI(this,photoFileUri) : photoFileUri.getEncodedPath();
						
						Foto foto = Foto.create(linea);
						foto.setNombre(fileName);
						foto.setCodigoAparato(aviso.getCodigoAparato());
						loadFotos();
						linea.getFotos().add(foto);
						
						// Muestra las fotos
						loadFotos();
					}
				}
				else
					Toast.makeText(this, R.string.msg_error_foto, Toast.LENGTH_LONG).show();
				break;
			
			case SELECT_IMAGE_ACTIVITY:
				// Captura una imagen de la galería
				if (resultCode == RESULT_OK)
				{
					boolean photoInLocalStorage = requestCode == SELECT_IMAGE_ACTIVITY;
					
					// Para galería, además de obtener la ruta del proveedor, puede haber una serie de fotos
					if(Company.activarSeleccionMultipleFotos())
					{
						// Primero trata las fotos MÚLTIPLES
						if(intent.getClipData() != null)
						{
							ClipData multiplesFotos = intent.getClipData();
							for (int i = 0; i < multiplesFotos.getItemCount(); i++) 
							{
								ClipData.Item item = multiplesFotos.getItemAt(i);
				
								Uri content_describer = item.getUri();
								
								String f1 = Storage.getRealPathFromURI(this, content_describer);
								if(f1 != null)
									linea.getFotos().add(Foto.create(linea, f1, aviso.getCodigoAparato()));
							}
						}
						else if(intent.getData() != null)
						{
							String f2 = Storage.getRealPathFromURI(this, intent.getData());
							if(f2 != null)
								linea.getFotos().add(Foto.create(linea, f2, aviso.getCodigoAparato()));
						}
					}
					else
					{
						// In single mode, the selected URI replaces photoFileUri.
						// photoInLocalStorage is true in this case, so the path is resolved
						// through the provider.
						photoFileUri = intent.getData();
						if (photoFileUri != null)
						{
							String fileName = photoInLocalStorage ? 
												Storage.getRealPathFromURI(this,photoFileUri) : 
													photoFileUri.getEncodedPath();
							
							Foto foto = Foto.create(linea);
							foto.setNombre(fileName);
							foto.setCodigoAparato(aviso.getCodigoAparato());
							linea.getFotos().add(foto);
						}
					}
						
					// Muestra las fotos
					loadFotos();
				}
				else
					Toast.makeText(this, R.string.msg_error_foto, Toast.LENGTH_LONG).show();
				break;

			case FichaAparatoPlantillaDatosTecnicosActivity.REQUEST_CODE:
				// Asigna las observaciones, si la empresa es Octavio guarda las observaciones en "observaciones internas"
				if (resultCode == RESULT_OK && intent != null)
				{
					// Observations are stored only for Octavio, in the internal observations
					// field. Every other company just reloads the model.
					if(Company.isOctavio())
						linea.setObservacionesInternas(intent.getStringExtra("PARAM_OBSERVACIONES"));
					loadModel();
				}
				break;
				
			case 2000:
				// Código del operario o código de barras leído
				if(resultCode == RESULT_OK && intent != null)
				{
					// A returned barcode sets the entry punch first and overwrites the second
					// punch afterwards. Without a barcode, the operator code is stored instead.
					if (!StringUtils.isEmpty(intent.getStringExtra("PARAM_BARCODE")))
					{
						// Código de barras del parte
						if(linea.getMarcaje() == null)
						{
							linea.setMarcaje(new Date());
							linea.setTipoMarcaje(intent.getStringExtra("PARAM_BARCODE_SUFFIX"));
						}
						else
						{
							linea.setMarcaje2(new Date());
							linea.setTipoMarcaje2(intent.getStringExtra("PARAM_BARCODE_SUFFIX"));
						}
					}
					else if(Company.isAsmon() && !aviso.isServicio24Horas() && intent.getBooleanExtra("PARAM_NO_CODE_AND_TAG", false))
					{
						// Si el aviso no es 24H y no se ha devuelto código del operario se manda un *
						linea.setPassPda("*");
					}
					else
						linea.setPassPda(intent.getStringExtra("PARAM_CODE"));
					
					// This result is saved immediately, unlike most other cases, which only reload
					// the view.
					saveModel();
				}
				break;
				
			case TIME_DIALOG_AVISO_ID:
				if(resultCode == RESULT_OK && intent != null)
				{
					// A missing date extra gives the epoch (0 ms) instead of failing.
					Date date = new Date(intent.getLongExtra("RESULT_DATE", 0));
					aviso.setFechaAviso(date);
					loadModel();
				}
				break;
				
			// Cases 900 and 901 do not check the intent for null and do not reload the view after
			// setting the date.
			case TIME_DIALOG_FECHA_INICIO:
				if(resultCode == RESULT_OK)
				{
					Date date = new Date(intent.getLongExtra("RESULT_DATE", 0));
					linea.setFechaInicio(date);
				}
				break;
				
			case TIME_DIALOG_FECHA_FIN:
				if(resultCode == RESULT_OK)
				{
					Date date = new Date(intent.getLongExtra("RESULT_DATE", 0));
					linea.setFechaFin(date);
				}
				break;
				
			case TIME_DIALOG_INICIO_ID:
			case TIME_DIALOG_FIN_ID:
				if(resultCode == RESULT_OK && intent != null)
				{
					Date date = new Date(intent.getLongExtra("RESULT_DATE", 0));
					// Request 999 sets the exit date and request 998 sets the entry date.
					if(requestCode == TIME_DIALOG_FIN_ID)
						linea.setFechaSalida(date);
					else
						linea.setFechaEntrada(date);
					loadModel();
				}
				break;
				
			case TIME_DIALOG_ASIGNACION_AVISO_ID:
				if(resultCode == RESULT_OK && intent != null)
				{
					Date date = new Date(intent.getLongExtra("RESULT_DATE", 0));
					aviso.setFechaAsignacion(date);
					loadModel();
				}
				break;
				
			case TIPOS_ACTIVITY:
				if(resultCode == RESULT_OK && intent != null)
				{	
					String codigo = intent.getStringExtra("PARAM_CODIGO");
					String cliente = intent.getStringExtra("PARAM_DESC");
					// The search box shows the selection as "code - client", for example "C12 -
					// Name".
					ViewUtils.fillString(this, R.id.search_box_recordatorios, codigo + " - " + cliente);
				}
				break;
				
			default:
				break;
		}
	}
	
	//Saves the observations on the photo of the line with the given id
	private void AsignaObservacionesFoto(int idFoto, String observaciones){
		// Ids of zero or below never match a stored photo, so return before reloading the photos.
		if(idFoto<=0) return;
		
		loadFotos();
		if(linea.getFotos()==null) return;
		for(Foto foto:linea.getFotos()){
			if(foto.getId()==idFoto){
				foto.setObservaciones(observaciones);
				DataContext.getFotos().update(foto);
				// Only the first photo with the id is updated.
				break;
			}
		}
	}
	
	//Select Tipo Descripcion Aviso
	private void selectTipoAviso() {
		try {
			final List<TipoAviso>tipos = DataContext.getTipoAviso().getAll();
	        if (tipos == null) return;
	    	String[] list=DataContext.getTipoAviso().getFriendlyList(tipos);
	    	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	
	    	builder.setTitle("Tipo Descripción");
	    	// Duplex shows a different title; the second setTitle replaces the first.
	    	if(Company.isDuplex()) builder.setTitle("Tipo de Servicio");
	    	
	    	builder.setItems(list, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	// which indexes tipos directly, so the friendly list must keep the same order
			    	// and length as tipos.
			    	TipoAviso aviso=tipos.get(which);
			    	FichaTrabajosInternosActivity.this.aviso.setTipoDescripcion(aviso.getCodigo());
			        FichaTrabajosInternosActivity.this.aviso.setMotivo(aviso.getDescripcion());
			        loadModel();
			    }
	    	});
	    	
	    	AlertDialog dialog = builder.create();
	    	dialog.show();
		} catch (Exception e) {
			Toast.makeText(this, R.string.avisos_reasign_error, Toast.LENGTH_LONG).show();
			Log.e(FichaTrabajosInternosActivity.class.getSimpleName(), e);
		}
	}
	
	//Cambiar Aparato
	private void changeAparato(String codigo, final String barcode, String mensaje) {
		// An unknown device code does nothing: no dialog opens and the current device stays.
		final Aparato newAparato=DataContext.getAparatos().getByCodigoAparato(codigo);
		if(newAparato==null) return;
		
		String defaultMessage=getString(R.string.msg_cambiar_aparato);
		// An empty or null message falls back to the default change-device text.
		final String message=StringUtils.isEmpty(mensaje)?defaultMessage:mensaje;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
			.setCancelable(false)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					FichaTrabajosInternosActivity.this.aparato=newAparato;
					
					// Keep only the first code ever replaced, so after several changes the
					// original device code is still the one recorded as previous.
					if(FichaTrabajosInternosActivity.this.aviso.getCodigoAparatoAnterior()==null) {
						FichaTrabajosInternosActivity.this.aviso.setCodigoAparatoAnterior(FichaTrabajosInternosActivity.this.aviso.getCodigoAparato());
					}
					
					FichaTrabajosInternosActivity.this.aviso.setCodigoAparato(FichaTrabajosInternosActivity.this.aparato.getCodigoAparato());
					FichaTrabajosInternosActivity.this.aviso.setNombreAparato(FichaTrabajosInternosActivity.this.aparato.getNombreAparato());
					FichaTrabajosInternosActivity.this.aviso.setDomicilioAparato(FichaTrabajosInternosActivity.this.aparato.getDomicilioAparato());
					FichaTrabajosInternosActivity.this.aviso.setCodigoPostalAparato(FichaTrabajosInternosActivity.this.aparato.getCodigoPostalAparato());
					FichaTrabajosInternosActivity.this.aviso.setPoblacionAparato(FichaTrabajosInternosActivity.this.aparato.getPoblacionAparato());
					FichaTrabajosInternosActivity.this.aviso.setReferenciaAparato(FichaTrabajosInternosActivity.this.aparato.getReferenciaAparato());
					
					// Clear both check-ins before any new one is set: a check-in made on the old
					// device does not carry over, and without a valid barcode the line stays
					// unmarked.
					FichaTrabajosInternosActivity.this.linea.setMarcaje(null);
					FichaTrabajosInternosActivity.this.linea.setTipoMarcaje(null);
					FichaTrabajosInternosActivity.this.linea.setMarcaje2(null);
					FichaTrabajosInternosActivity.this.linea.setTipoMarcaje2(null);

					if(!StringUtils.isEmpty(barcode)) {
						BarcodeInfo info=new BarcodeInfo(barcode);
						// Only a barcode that parses as valid stamps the line with the current
						// time and the barcode suffix as check-in type; an invalid one leaves both
						// fields null.
						if(info.isValid()){
							FichaTrabajosInternosActivity.this.linea.setMarcaje(new Date());
							FichaTrabajosInternosActivity.this.linea.setTipoMarcaje(info.getSufix());
						}
					}
					// The change is written to the database only when isAsvall is set; otherwise
					// the new device lives only in the in-memory aviso and linea.
					if(FichaTrabajosInternosActivity.this.isAsvall) {
						DataContext.getAvisos().update(FichaTrabajosInternosActivity.this.aviso);
						DataContext.getAvisos().update(FichaTrabajosInternosActivity.this.linea);
					}
					loadModel();
					
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void addArticulo(String codigo, String descripcion, String observacion, boolean facturable, boolean vandalismo, boolean garantia, int cantidad, boolean sinCargo, boolean pendiente, String lote, String serie) {
		Articulo articulo=null;
		if (codigo != null) {
			articulo = DataContext.getArticulos().getById(codigo);
		}
		
		// An unknown code with a description still adds a material as a free-text article; with
		// neither, articulo stays null and is passed as null.
		if (articulo == null && descripcion != null) {
			articulo = new Articulo();
			articulo.setDescripcion(descripcion);
		}
    	
    	linea.addMaterial(articulo, observacion, facturable, vandalismo, garantia, cantidad, sinCargo, pendiente, lote, serie, null, false);
    	
    	//Refresh List
    	final ListView materiales = (ListView) findViewById(R.id.list_materiales);
		// The list may be absent from the current layout, so only refresh its adapter when found.
		if(materiales!=null) ((MaterialesAdapter)materiales.getAdapter()).notifyDataSetChanged();
		
		// Vandalism sets the line flag but never clears it, so one vandalism material marks the
		// whole line.
		if(vandalismo) linea.setVandalismo(true);
	}
	
	/**
	 * Copia los valores de las vistas de la pantalla en el aviso, la linea y el aparato.
	 */
	private void updateModel() {
		
		/**
		 * En Extinsa, con la pantalla bloqueada no se recogen cambios
		 */
		if (Company.isExtinsa() && bloqueado) {
			// Returning here skips every field, including billing and the signer, so nothing on
			// screen reaches the models.
			return;
		}
		
		String tipoAviso = aviso.getTipoAviso();
		// The three type radios are read as a cascade where the first one that changes the value
		// wins. Each later radio is consulted only while the value still equals the stored type.
		tipoAviso = ViewUtils.getBooleanView(this, R.id.tipoNormal, "N", tipoAviso, null);
		// A null result leaves the stored type of the aviso untouched.
		if (tipoAviso != null) {
            if (tipoAviso.equals(aviso.getTipoAviso())) {
                tipoAviso = ViewUtils.getBooleanView(this, R.id.tipoParado, "S", tipoAviso, null);
            }
            // This null check is repeated because the tipoParado read can also return null.
            if (tipoAviso != null && tipoAviso.equals(aviso.getTipoAviso())) {
                tipoAviso = ViewUtils.getBooleanView(this, R.id.tipoIncidencia, "I",tipoAviso, null);
            }
            aviso.setTipoAviso(tipoAviso);			
		}
		aviso.setAtrapamiento(ViewUtils.getBooleanView(this, R.id.atrapamiento, aviso.isAtrapamiento()));
		aviso.setConflictivo(ViewUtils.getBooleanView(this, R.id.conflictivo, aviso.isConflictivo()));
		aviso.setServicio24Horas(ViewUtils.getBooleanView(this, R.id.servicio24h, aviso.isServicio24Horas()));	
		// Only the label changes here. The stored flag still comes from the checkbox.
		if (isAsvall && StringUtils.isEquals("T", aviso.getServicio24Horas2())) {
			ViewUtils.setText(this, R.id.servicio24h, "Servicio TOTAL 24h");
		}
		
		if (Company.isKeyLift()) {
			linea.setCodigoParametro(ViewUtils.getStringView(this, R.id.trabajos_situacion, linea.getCodigoParametro()));
		}
		/**
		 * Numero de pedido del aviso
		 */
		if (Company.isCoyma()) {
			linea.setNumPedido(ViewUtils.getStringView(this, R.id.numPedido, linea.getNumPedido()));
		}

		// Name and address are editable only for an aparato without a code, so for coded ones the
		// stored values are kept.
		if (Company.isAparatoIncodificado(aviso.getCodigoAparato())) {
			aviso.setNombreAparato(ViewUtils.getStringView(this, R.id.nombre_aparato, aviso.getNombreAparato()));
			aviso.setDomicilioAparato(ViewUtils.getStringView(this, R.id.domicilio_aparato, aviso.getDomicilioAparato()));
			aviso.setPoblacionAparato(ViewUtils.getStringView(this, R.id.poblacion_aparato, aviso.getPoblacionAparato()));
			aviso.setCodigoPostalAparato(ViewUtils.getStringView(this, R.id.codigo_postal_aparato, aviso.getCodigoPostalAparato()));
			aviso.setReferenciaAparato(ViewUtils.getStringView(this, R.id.referencia_aparato, aviso.getReferenciaAparato()));
		}
		
		aviso.setFestivo(ViewUtils.getBooleanView(this, R.id.festivo, aviso.isFestivo()));
		
		if (Company.isMacpuarsa()) {
			linea.setIncidenciaAviso(ViewUtils.getBooleanView(this, R.id.incidencia_aviso, linea.isIncidenciaAviso()));
		}
		
		if (isInapelsa || isBeltran) {
			aviso.setTipoAvisoList(ViewUtils.getSpinnerView(this, R.id.tipo_aviso_list, aviso.getTipoAvisoList()));
		}
		if (Company.isHidrolift()) {
			aviso.setTipoEmpresa(ViewUtils.getSpinnerView(this, R.id.tipo_empresa_aviso, aviso.getTipoEmpresa()));
		}

		if (isRamaseGava) {
			linea.setKmsParte(ViewUtils.getStringView(this, R.id.kms_parte, linea.getKmsParte()));
			linea.setObservacionesAscensor(ViewUtils.getSpinnerView(this, R.id.select_est_apa_result, linea.getObservacionesAscensor()));
			linea.setHorasCalidad(ViewUtils.getDoubleView(this, R.id.num_horas, linea.getHorasCalidad()));
			linea.setObservacionesCalidad(ViewUtils.getStringView(this, R.id.motivo_horas, linea.getObservacionesCalidad()));
		}
		if (Company.isBosa() || Company.isBosaWB()) {
			linea.setObservacionesAscensor(ViewUtils.getStringView(this, R.id.nota_interna, linea.getObservacionesAscensor()));
		}

		if (Company.isErsce()) { //nota interna revision especial
			aviso.setObservacionesRevisionEspecial(ViewUtils.getStringView(this, R.id.nota_interna, aviso.getObservacionesRevisionEspecial()));
		}

		if (Company.isVilber()) {
			// A forma de pago is always read with an empty default, discarding the previous value
			// when the spinner has no selection.
			linea.getFactura().setFormaPago(ViewUtils.getSpinnerView(this, R.id.forma_pago,""));
		}

		linea.setDni(ViewUtils.getStringView(this, R.id.dni,linea.getDni()));

		if (isMaber) {
			linea.setHorasCalidad(ViewUtils.getDoubleView(this, R.id.num_horas,linea.getHorasCalidad()));
			linea.setObservacionesCalidad(ViewUtils.getStringView(this, R.id.descripcion_taller,linea.getObservacionesCalidad()));
		}

		if (isElaluza) {
			linea.setObservacionesCalidad(ViewUtils.getStringView(this, R.id.observaciones_edit_text, linea.getObservacionesCalidad()));
			linea.setObservacionesAscensor(ViewUtils.getStringView(this, R.id.observaciones_engrase, linea.getObservacionesAscensor()));
			linea.setPresupuesto(ViewUtils.getBooleanView(this, R.id.presupuestado,linea.isPresupuesto()));
		}
		linea.setEmailPDA(ViewUtils.getStringView(this, R.id.email_pda, linea.getEmailPDA()));
		linea.setImprimirFotos(ViewUtils.getBooleanView(this, R.id.imprimir_fotos, linea.isImprimirFotos()));
		linea.setEngraseRealizado(ViewUtils.getBooleanView(this, R.id.generar_engrase, linea.isEngraseRealizado())); //Generar Engrase

		/**
		 *  Elaluza marca si hay que hacer o no el engrase
		 **/

		if (isElaluza) {
			linea.setEngraseRealizado(ViewUtils.getBooleanView(this, R.id.realizar_engrase, linea.isEngraseRealizado()));
		}

		// This parses as (!isNewAviso && isBataller) || !isBataller. Bataller therefore picks up
		// contact edits only on existing avisos, and every other company always does.
		if (!isNewAviso && Company.isBataller() || !Company.isBataller()) {
			aviso.setPersonaContacto(ViewUtils.getStringView(this, R.id.persona_contacto, aviso.getPersonaContacto()));
			aviso.setTelefonoContacto(ViewUtils.getStringView(this, R.id.telefono_aviso, aviso.getTelefonoContacto()));
			aviso.setPisoContacto(ViewUtils.getStringView(this, R.id.piso_aviso, aviso.getPisoContacto()));
		}

		if (Company.isEnier()) { //Listado de puntuaciones
			linea.setPuntuacion(ViewUtils.getSpinnerSelectionView(this, R.id.spPuntuacion, linea.getPuntuacion()));
		}

		if (isVertitec) {
			aviso.setPersonaContacto2(ViewUtils.getStringView(this, R.id.persona_contacto2, aviso.getPersonaContacto2()));
			aviso.setTelefonoContacto2(ViewUtils.getStringView(this, R.id.telefono_aviso2, aviso.getTelefonoContacto2()));
			aviso.setPisoContacto2(ViewUtils.getStringView(this, R.id.piso_aviso2, aviso.getPisoContacto2()));
		}

		/** telefono movil del aviso **/
		if (Company.isGyH() || Company.isEuroascensores() || Company.isAPM() || Company.isOnLevel()) {
			aviso.setTelefonoContacto2(ViewUtils.getStringView(this, R.id.telefono_aviso_movil, aviso.getTelefonoContacto2()));
		}

		if (Company.isRamasest() || Company.isAkasha() || Company.isValls()||
			Company.isSoler() || Company.isLaplana() || Company.isAPM()) {
			linea.setDescripcionConcepto(ViewUtils.getStringView(this, R.id.concepto, linea.getDescripcionConcepto()));
		}

		if (Company.isErsce()){

			/** Avisa si el aparato tiene custodia de llaves **/

			TextView cuslla = (TextView)findViewById(R.id.cuslla);

			if (aviso.isCuslla()){
				cuslla.setVisibility(View.VISIBLE);
				cuslla.setText(" Aparato con Custodia de Llaves");
			}
		}

		if (isNewAviso) { //motivo del aviso solo en avisos nuevos
			aviso.setMotivo(ViewUtils.getStringView(this, R.id.motivo, aviso.getMotivo()));
		}
		// Finalizado is read here and may be overwritten later: by Gexxi from the aviso state, and
		// again by Rac, Camprubi and Extinsa. The Enier block below depends on the value at that
		// point.
		linea.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizadoEnFirma, linea.isFinalizado()));
		
		if (Company.isAbelift()) {
			aviso.setServicio(ViewUtils.getBooleanView(this, R.id.servicio, aviso.isServicio()));
		}

		if (isPhilbert) {
			linea.setNoEnviarSMS(ViewUtils.getBooleanView(this, R.id.noEnviarSMS, linea.isNoEnviarSMS()));
		}

		if (Company.isRac()) {
			linea.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizadoEnFirma, linea.isFinalizado()));
		}
		linea.setResolucion(ViewUtils.getStringView(this, R.id.resolucion, linea.getResolucion()));
		linea.setRecordatorio(ViewUtils.getStringView(this, R.id.recordatorio, linea.getRecordatorio()));
		// The state is stored as 1 or 0. Any stored value other than 1 shows as unchecked and is
		// written back as 0.
		linea.setEstadoAparato(ViewUtils.getBooleanView(this, R.id.estadoAparato, linea.getEstadoAparato() == 1) ? 1 : 0);

		if (Company.isBataller()) {
			// For Bataller the value read just above from estadoAparato is replaced by the one
			// from this view.
			linea.setEstadoAparato(ViewUtils.getBooleanView(this, R.id.estadoAparato_gexxi, linea.getEstadoAparato() == 1) ? 1 : 0);
		}
		if(Company.isRamaseGa()) {
			linea.setObservaciones(ViewUtils.getSpinnerView(this, R.id.select_est_apa_ori, linea.getObservaciones()));
		} else {
			linea.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones, linea.getObservaciones()));
			if (Company.isSoren()) { //campo Nota Interna
				linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.nota_interna, linea.getObservacionesInternas()));
			}
		}

		/* Observaciones Internas */
		if (Company.isTecvalift() || Company.isEnier()) {
			linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.nota_interna, linea.getObservacionesInternas()));
		}

		if (Company.isCoinsa()) {
			// Coinsa stores the spinner position as the flag: position 1 means true and any other
			// position means false.
			linea.setCheck1(ViewUtils.getSpinnerSelectionView(this, R.id.spAguaFoso, linea.isCheck1() ? 1 : 0) == 1);
		} else {
			// Check1 is written by several blocks (Duplex, Excelsior, Lazaro, Soren, Valida,
			// Ruiz). The last one that runs wins, so reordering these changes the result.
			linea.setCheck1(ViewUtils.getBooleanView(this, R.id.check1, linea.isCheck1()));
		}

		if (Company.isRuiz()) {
			linea.setCheck2(ViewUtils.getBooleanView(this, R.id.check2, linea.isCheck2()));
		}

		if (Company.isDuplex()) { //check de presupuesto
			linea.setCheck1(ViewUtils.getBooleanView(this, R.id.pre_presupuesto, linea.isCheck1()));
		}
		/**
		 * Excelsior tiene un check de presupuesto y otro de trabajar
		 */
		if (Company.isExcelsior()) {
			linea.setCheck1(ViewUtils.getBooleanView(this, R.id.pre_presupuesto, linea.isCheck1()));
			// The Excelsior field selecionado_facturar is kept in incidenciaAviso, which Macpuarsa
			// uses for its own checkbox.
			linea.setIncidenciaAviso(ViewUtils.getBooleanView(this, R.id.selecionado_facturar, linea.isIncidenciaAviso()));  //Ahora es trabajar
		}

		if (Company.isLazaro()) {
			linea.setCheck1(ViewUtils.getBooleanView(this, R.id.pre_presupuesto, linea.isCheck1()));
		}


		if (Company.isRuiz() || Company.isExcel()) {
			linea.setIncidenciaAviso(ViewUtils.getBooleanView(this, R.id.selecionado_facturar, linea.isIncidenciaAviso()));
		}

		if (Company.isArcangel()) {
			// Arcangel stores the same view in facturable instead of incidenciaAviso.
			linea.setFacturable(ViewUtils.getBooleanView(this, R.id.selecionado_facturar, linea.isFacturable()));
		}

		linea.setNumPartePDA(ViewUtils.getStringView(this, R.id.num_parte_pda, linea.getNumPartePDA()));
		if (Company.isBataller()) {
			linea.setVandalismo(ViewUtils.getBooleanView(this, R.id.vandalismo_aviso_accion, linea.isVandalismo()));
		} else {
			linea.setVandalismo(ViewUtils.getBooleanView(this, R.id.vandalismo, linea.isVandalismo()));
		}

		if (Company.isRuiz() || Company.isIntegra()) {
			linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones_internas, linea.getObservacionesInternas()));
		}

		if (Company.isExtinsa()) {
			// For Extinsa the internal notes are read from the general observaciones view, the
			// same one that fills observaciones.
			linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones, linea.getObservacionesInternas()));
		}
		if (Company.isExcel()) {
			linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones_internas_avisos, linea.getObservacionesInternas()));
		}

		if (Company.isDictator()) {
			linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.observaciones_libre, linea.getObservacionesInternas()));

		}

		// Soren and OnLevel are excluded because they take the aparato notes from other views.
		if (aparato != null && !isSoren && !Company.isOnLevel()) {
			// The view is compared first so pendienteTraspaso is only raised when the text
			// actually changed. It is not reset when the text is unchanged.
			if (!StringUtils.isEquals(aparato.getObservaciones(), ViewUtils.getStringView(this, R.id.observaciones_pda, aparato.getObservaciones()))) {
				aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_pda, aparato.getObservaciones()));
				aparato.setPendienteTraspaso(true);
			}
		}

		if (Company.isValida() || Company.isElevamon()) {//observaciones servicio en las observaciones del aparato
			if (aparato != null) {
				if (!StringUtils.isEquals(aparato.getObservaciones(), ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservaciones()))) {
					aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservaciones()));
					aparato.setPendienteTraspaso(true);
				}
			}
		}

		if (aparato != null && Company.isOnLevel()) {
			if (!StringUtils.isEquals(aparato.getObservaciones(), ViewUtils.getStringView(this, R.id.observaciones_libre, aparato.getObservaciones()))) {
				aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_libre, aparato.getObservaciones()));
				aparato.setPendienteTraspaso(true);				
			}
		}

		// RAE number and cab phone are each flagged for transfer only when their own text changed.
		if (aparato != null && Company.isMaepa()) { //numero RAE editable en cada servicio
			if (!StringUtils.isEquals(aparato.getNumRAE(), ViewUtils.getStringView(this, R.id.rae_maepa, aparato.getNumRAE()))) {
				aparato.setNumRAE(ViewUtils.getStringView(this, R.id.rae_maepa, aparato.getNumRAE()));
				aparato.setPendienteTraspaso(true);
			}
		}
		
		if (aparato != null && Company.isMaepa()) { //telefono de cabina
			if (!StringUtils.isEquals(aparato.getTelefono(), ViewUtils.getStringView(this, R.id.telefono_cabina_maepa, aparato.getTelefono()))) {
				aparato.setTelefono(ViewUtils.getStringView(this, R.id.telefono_cabina_maepa, aparato.getTelefono()));
				aparato.setPendienteTraspaso(true);
			}
		}

			// The firmante must be read before the Sello and contact defaults below, which only
			// apply when it is empty.
			linea.setFirmante(ViewUtils.getStringView(this, R.id.firmante, linea.getFirmante()));

		linea.setPisoFirmante(ViewUtils.getStringView(this, R.id.piso_firmante, linea.getPisoFirmante()));
		linea.setIncidenciaFirma(ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma, linea.getIncidenciaFirma()));//Cargamos lo seleccionado en el spinner

		/**
		 * Cuando se cumplimenta el check y no se ha cumplimentado el firmante
		 * se coloca "Sello"
		 */
		if (isAsvall && linea.isCheck1() && StringUtils.isEmpty(linea.getFirmante())) {
			linea.setFirmante("Sello");
		}

		// For Beltran the signer name and the floor are defaulted independently. For Johima both
		// are copied only when the name is empty, even if a floor was typed.
		if (isBeltran && StringUtils.isEmpty(linea.getFirmante())) {
			linea.setFirmante(aviso.getPersonaContacto());
		} else if (isJohima && StringUtils.isEmpty(linea.getFirmante())) {
			// En JOHIMA el firmante y su piso se toman del contacto del aviso
			linea.setFirmante(aviso.getPersonaContacto());
			linea.setPisoFirmante(aviso.getPisoContacto());
		}
		if (isBeltran && StringUtils.isEmpty(linea.getPisoFirmante())) {
			linea.setPisoFirmante(aviso.getPisoContacto());
		}

		/**
		 * solo se actualiza esta info para johima y polo
		 */
		if (isJohima || Company.isPolo()) {
			if (aparato != null) {
				aparato.setTecalamin(ViewUtils.getBooleanView(this, R.id.modif_llaves, aparato.isTecalamin()));
				// The llavin is read only when the flag that was just updated is set. Clearing the
				// flag keeps the previous llavin.
				if (aparato.isTecalamin()) {
					aparato.setLlavin(ViewUtils.getStringView(this, R.id.observaciones_llaves, aparato.getLlavin()));
				}
			}
		}

		if(Company.isEnier()){//el motivo de finalización se recoge de un spinner
			if(linea.isFinalizado()){
				// A finished line on Enier always stores 0 and ignores the spinner.
				linea.setValSer1(0);
			}else{
				linea.setValSer1(ViewUtils.getSpinnerSelectionView(this, R.id.motivo_finalizacion, linea.getValSer1()));
			}
		}
        if(Company.isServipresion()){
            // Servipresion keeps the solution type in valSer1, the field Enier uses for the finish
            // reason.
            linea.setValSer1(ViewUtils.getSpinnerSelectionView(this, R.id.solucion_tipo, linea.getValSer1()));
        }

        if (isSoren) {
			linea.setCheck1(ViewUtils.getBooleanView(this, R.id.check1_soren, linea.isCheck1()));
		}
		
		if (Company.isValida() || Company.isRuiz()) {
			linea.setCheck1(ViewUtils.getBooleanView(this, R.id.check1b, linea.isCheck1()));
		}									

		if (isSoren) { //campo libre en el que apuntar las observaciones de las llaves
			if (aparato != null) {
				// Soren writes the llavin without raising pendienteTraspaso, unlike Valida below.
				aparato.setLlavin(ViewUtils.getStringView(this, R.id.observaciones_llaves, aparato.getLlavin()));
			}
		}

		/**
		 * observaciones llaves del aparato
		 */
		if (Company.isValida()) {
			if (aparato != null) {
				if (!StringUtils.isEquals(aparato.getLlavin(), ViewUtils.getStringView(this, R.id.observaciones_llaves, aparato.getLlavin()))) {
					aparato.setLlavin(ViewUtils.getStringView(this, R.id.observaciones_llaves, aparato.getLlavin()));
					aparato.setPendienteTraspaso(true);
				}
			}
		}	
		
		// The contact block is only present in some layouts. The presence of the presidente name
		// field is taken to mean all four contact groups exist.
		if (findViewById(R.id.nombre_presidente) != null) {
			updateContact("PRESIDENTE", R.id.nombre_presidente, R.id.piso_presidente,
						  R.id.telefono_presidente, R.id.email_presidente);
			updateContact("SECRETARIO", R.id.nombre_secretario, R.id.piso_secretario,
						  R.id.telefono_secretario, R.id.email_secretario);
			updateContact("PORTERO", R.id.nombre_portero, R.id.piso_portero, R.id.telefono_portero, 
						  R.id.email_portero);
			updateContact("CONTACTO", R.id.nombre_contacto, R.id.piso_contacto, R.id.telefono_contacto, 
					      R.id.email_contacto);
		}	
		
		if (isGexxi) {
			linea.setEstadoAviso(ViewUtils.getSpinnerView(this, R.id.estado_aviso, linea.getEstadoAviso())); //Estado del aviso
			// The aviso state mirrors the line state. Only PT and EP keep the line open, and any
			// other state, including null, marks it finished and overrides the earlier
			// finalizadoEnFirma reads.
			aviso.setEstado(linea.getEstadoAviso()); //actualizamos el estado del aviso al cambiar el estado de la linea	
			if (StringUtils.isEquals("PT", aviso.getEstado()) || 
				StringUtils.isEquals("EP", aviso.getEstado())) {
				linea.setFinalizado(false);
			} else {
				linea.setFinalizado(true);
			}
			// Both fields come from the same view with an empty default, so they always end up
			// equal for Gexxi.
			linea.setObservacionesAscensor(ViewUtils.getStringView(this, R.id.observaciones_tecnico_pda,""));
			aviso.setMedio(ViewUtils.getStringView(this, R.id.observaciones_tecnico_pda,""));
		}

		if (Company.isVilber()){
			// The previous internal notes are discarded. An empty or absent view stores an empty
			// string.
			linea.setObservacionesInternas(ViewUtils.getStringView(this, R.id.calidad_de_text,""));
		}

		if (Company.isDuplex()){ /** Observaciones de calidad **/
			linea.setObservacionesCalidad(ViewUtils.getStringView(this, R.id.calidad_de_text,""));
		}


		if (Company.isAPM()){ /** Observaciones de calidad **/
			linea.setObservacionesCalidad(ViewUtils.getStringView(this, R.id.calidad_de_text,""));

			if (isNewAviso) { //Se inicializan algunos campos para los avisos nuevos
				// On new APM avisos the medium defaults to 0001 when the spinner gives nothing.
				aviso.setMedio(ViewUtils.getSpinnerView(this, R.id.medios, "0001"));
				aviso.setPersonaContacto2(ViewUtils.getStringView(this, R.id.cargo_aviso, ""));
			}
		}

		if (Company.isYelamos()) {
			aparato.setLlavin(ViewUtils.getStringView(this, R.id.observaciones_llaves, aparato.getLlavin()));
			aparato.setBastidor(ViewUtils.getStringView(this, R.id.digiCodigo, aparato.getDiametroCable()));
			aparato.setObservaciones(ViewUtils.getStringView(this, R.id.observaciones_pda2, aparato.getObservaciones()));


		}


		/** Guardamos el estado a la entrada y el estado a la salida de Lezama */
		/** Guardamos el estado a la entrada de Portisa */
		if (Company.isLezama()) {
			// A null code is treated as 0. A stored code that is not an integer makes
			// Integer.parseInt throw NumberFormatException.
			aviso.setCodigoAveria(String.valueOf(ViewUtils.getSpinnerSelectionView(this, R.id.estado_entrada, Integer.parseInt(aviso.getCodigoAveria() == null ? "0" : aviso.getCodigoAveria()))));
			aviso.setCodigoAveria2(String.valueOf(ViewUtils.getSpinnerSelectionView(this, R.id.estado_salida, Integer.parseInt(aviso.getCodigoAveria2() == null ? "0" : aviso.getCodigoAveria2()))));
		}

		if (Company.isPortisa()) {
			// Portisa keeps its entry state in codigoAveria2, the field Lezama uses for the exit
			// state.
			aviso.setCodigoAveria2(String.valueOf(ViewUtils.getSpinnerSelectionView(this, R.id.estado_entrada, Integer.parseInt(aviso.getCodigoAveria2() == null ? "0" : aviso.getCodigoAveria2()))));
			linea.setObservacionesInternas(ViewUtils.getSpinnerView(this, R.id.sp_revision_uno, linea.getObservacionesInternas()));
			linea.setKmsOrigen(ViewUtils.getSpinnerView(this, R.id.sp_revision_dos, linea.getKmsOrigen()));
			// The pending-work text is stored in numPedido, which Coyma uses for the order number.
			linea.setNumPedido(ViewUtils.getStringView(this, R.id.et_pendiente_hacer, linea.getNumPedido()));//Campo aux para poner los trabajos por hacer
			linea.setPuntuacion(ViewUtils.getIntView(this, R.id.num_maniobra, linea.getPuntuacion()));

		}

		User spinnerSelectionItem = (User) ViewUtils.getSpinnerSelectionItem(this, R.id.select_operario2); //operario ayudante
		// With no helper selected the second operator becomes null.
		linea.setCodigoOperario2(spinnerSelectionItem != null ? spinnerSelectionItem.getUsername() : null);

		if (Company.isCamprubi() || Company.isExtinsa()) {
			linea.setFinalizado(ViewUtils.getBooleanView(this, R.id.finalizadoEnFirma, linea.isFinalizado()));
		}
		
		// Billing fields are collected after all the line fields above are set.
		updateModelFacturacion();

		/** Recogemos el tipo de alarma marcado **/
		if (Company.isServel()) {
			RadioGroup tipoAlarma = (RadioGroup) findViewById(R.id.tipo_alarma);
			if (tipoAlarma != null) {
				// The listener is installed on every call and replaces the previous one. It only
				// affects tipoMarcaje on later radio changes, not on this call.
				tipoAlarma.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (linea != null) {
							switch (checkedId) {
							case R.id.rb_ninguno:
								// Ninguno clears the mark to null, not to an empty string.
								linea.setTipoMarcaje(null);
								break;
							case R.id.rb_tormenta:
								linea.setTipoMarcaje("T");
								break;
							case R.id.rb_vandalismo:
								linea.setTipoMarcaje("V");
								break;
							default:
								break;
							}
						}
					}
				});
			}
		}

		/** Philbert marca no enviar SMS al marcar el estado del aparato */
		if (Company.isPhilbert()) {
			// Checking the state box forces noEnviarSMS on, but unchecking it leaves that box as
			// it is. The value saved above reflects the box before this listener exists.
			ViewUtils.setOnCheckedChangeListener(this, R.id.estadoAparato, new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					if (b) {
						ViewUtils.fillBoolean(FichaTrabajosInternosActivity.this, R.id.noEnviarSMS,true);
					}

				}
			});
		}

		// The billing description is read last, after updateModelFacturacion.
		linea.setObservacionesFacturacion(ViewUtils.getStringView(this, R.id.descFac,linea.getObservacionesFacturacion())); //Enviamos la descFac
	}
	
	private void updateContact(String cargo, int viewNombre, int viewPiso, int viewTelefono, int viewEmail) {
		if (null == aparato || null == aparato.getContactos())
			return ;

		Contacto contacto = null;
		// Only the first contact whose cargo matches, ignoring case, is updated.
		for (Contacto c : this.aparato.getContactos()) {
			if (cargo.equalsIgnoreCase(c.getCargo())) {
				contacto = c;
				break;
			}
		}

		String nombre = ViewUtils.getStringView(this, viewNombre, null);
		String piso = ViewUtils.getStringView(this, viewPiso, null);
		String telefono = ViewUtils.getStringView(this, viewTelefono, null);
		String email = ViewUtils.getStringView(this, viewEmail, null);

		if (null == contacto) {
			// A new contact is created only if name, floor or phone has a value; an email alone is
			// not enough.
			if (StringUtils.isEmpty(nombre)
				&& StringUtils.isEmpty(piso)
				&& StringUtils.isEmpty(telefono))
				return ;
			
			contacto = new Contacto();
			contacto.setFecha(new Date());
			contacto.setCodigoCliente(aparato.getCodigoCliente());
			contacto.setCodigoAparato(aparato.getCodigoAparato());
			contacto.setCargo(cargo);
			contacto.setEmail(email);
			aparato.getContactos().add(contacto) ;
		}

		// Nothing changes when all four fields already match, so an unchanged contact keeps its
		// transfer date.
		if (StringUtils.isEquals(nombre, contacto.getNombre())
			&& StringUtils.isEquals(piso, contacto.getPiso())
			&& StringUtils.isEquals(telefono, contacto.getTelefono())
			&& StringUtils.isEquals(email, contacto.getEmail())
			)
			return ;

		contacto.setNombre(nombre);
		contacto.setPiso(piso);
		contacto.setTelefono(telefono);
		contacto.setEmail(email);
		// Clearing the transfer date marks the contact as changed so it is sent again.
		contacto.setFechaTraspaso(null);
	}

	private void selectContacto(final boolean isAsignarContacto, final boolean emails) {
		try {

			if (null == aparato)
				return ;

			// The form is written back to the model first so contacts edited on screen are in
			// aparato before the list is read.
			updateModel();
			
			List<Contacto> contactos = aparato.getContactos();
			if (contactos == null || contactos.size() == 0) {
				contactos = DataContext.getContactos()
						.getByAparato(aparato, DorderelApplication.getConfig().isContactosPorAparato(), Company.isIncluirContactosAdmin());
				// The aviso's contact person is added as an extra nameless-cargo entry so it can
				// be picked too.
				if (Company.isAcsa() && !StringUtils.isEmpty(aviso.getPersonaContacto())) {
					final Contacto c = new Contacto();
					c.setNombre(aviso.getPersonaContacto());
					contactos.add(c);
				}
				aparato.setContactos(contactos);
			}

			if (contactos == null || contactos.size() == 0) {
				Toast.makeText(this, R.string.msg_info_no_hay_contactos, Toast.LENGTH_LONG).show();
				return;
			}

			final String[] items = StringUtils.getContactosFriendlyList(contactos, emails);

			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.select_contacto);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (!emails) {
						// The index maps into aparato.getContactos(), which is the same list the
						// dialog items were built from, so both must stay in the same order and
						// size.
						Contacto contacto = aparato.getContactos().get(which);
						if (!isAsignarContacto) {
							linea.setFirmante(contacto.getNombre());
							linea.setPisoFirmante(contacto.getPiso());
						} else {
							aviso.setPersonaContacto(contacto.getNombre());
							aviso.setTelefonoContacto(contacto.getTelefono());
							aviso.setPisoContacto(contacto.getPiso());
						}
					} else {
						linea.setEmailPDA(items[which]);
					}
					loadModel();
				}
			});
			builder.create().show();

		} catch (Exception e) {
			Log.e("FichaTrabajosInternosActivity", e);
		}
	}
	
	private void getUltimoEngrase(final String aparatoId) {
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {				
				return new SyncData(FichaTrabajosInternosActivity.this).checkUltimoEngraseRealizado(params[0]);
			}
			
			@Override
			protected void onPostExecute(String result) {
				// Empty replies and replies of 200 characters or more are ignored, and the screen
				// is reloaded only for accepted ones.
				if (!StringUtils.isEmpty(result) && result.length() < 200) {
					onlineInfo = result;
					loadModel();
				}
			}
    		
    	}.execute(aparatoId);
	}

	private void getNumFacturas(final String aviso) {
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {				
				return new SyncData(FichaTrabajosInternosActivity.this).checkNumFacturas(params[0]);
			}
			
			@Override
			protected void onPostExecute(String result) {
				// Same filter as the grease check, but the screen is not reloaded here, so numFac
				// only shows on the next loadModel.
				if (!StringUtils.isEmpty(result) && result.length() < 200) {
					numFac = result;
				}
			}
    		
    	}.execute(aviso);
	}

    private boolean validateModel() {
        boolean validation = true;
        String errors = "";
        String errorFotos = "";
        int incidencia = linea.getIncidenciaFirma();
        boolean sinAcceso = incidencia == 2;
        // This local shadows the field, so every later use of isInyman in this method sees the
        // narrowed value. It is true only while the line is unfinished or check1 is set.
        boolean isInyman = this.isInyman && (!linea.isFinalizado() || linea.isCheck1());

        // Incidencia values of 3 and above skip every signer check in this block. Values below 3
        // are handled as 0 = conforme, 1 = incidencia and 2 = sin acceso.
        if (incidencia < 3) {
            boolean requerirFirmante = DorderelApplication.isPedirFirmante(incidencia);
            boolean firmanteEmpty = StringUtils.isEmpty(linea.getFirmante());
            boolean isConforme = incidencia == 0;
            boolean isIncidencia = incidencia == 1;
            // && binds tighter than ||, so the company clause asks for the piso only on incidencia
            // 1. The DorderelApplication setting applies to every incidencia below 3.
            boolean requerirPiso = DorderelApplication.isPedirPiso(incidencia) || (Company.isBidea() || Company.isMitopu()) && isIncidencia;

            if (Company.isSorecar() || Company.isElcanLasso()) {
                requerirPiso = false;
                requerirFirmante = false;
                // Forcing the local isInyman to true skips the firmante, piso and client-signature
                // checks below. It also skips the resolucion check further down for these two
                // companies.
                isInyman = true;
            }

            if (requerirFirmante && firmanteEmpty && isConforme && !isInyman) {
                errors += getResources().getText(R.string.msg_req_firmante) + "\n";
                validation = false;
            }
            boolean pisoEmpty = StringUtils.isEmpty(linea.getPisoFirmante());
            if (requerirPiso && pisoEmpty && (isConforme || isIncidencia) && !isInyman) {
                errors += getResources().getText(R.string.msg_req_piso) + "\n";
                validation = false;
            }
            if (linea.getFechaFirmaCliente() == null && isConforme && !isInyman) {
                errors += getResources().getText(R.string.msg_req_sinfirma_cliente) + "\n";
                validation = false;
            }
            // Any incidencia other than 0 must not carry a client signature date. A signature left
            // over from an earlier conforme choice therefore blocks the save.
            if (!isConforme && linea.getFechaFirmaCliente() != null) {
                errors += getResources().getText(R.string.msg_val_sinfirma_ausente) + "\n";
                validation = false;
            }
            if (isIncidencia && StringUtils.isEmpty(linea.getNumPartePDA()) && Company.isAlapont()) {
                errors += getString(R.string.informar_ausente) + "\n";
                validation = false;
            }
        }
        Factura factura;
        List<Material> materiales = linea.getMateriales();
        // numFac is only read when the material requirement is on. It must be non-null whenever
        // requerirMaterialFactura is true, or contains() throws.
        if ((materiales == null || materiales.size() == 0) && requerirMaterialFactura && numFac.contains("SINFACTURAS")) {
            errors += "Debe introducir un material obligatoriamente antes de guardar. El aparato no ha facturado fuera del Mantenimiento ni del Teléfono en los últimos 3 meses.\n";
            validation = false;
        }
        if (linea.isFinalizado()) {
            // Only a null list is rejected here. An empty list passes this check.
            if (linea.getMateriales() == null && Company.isCasado()) {
                errors += "Falta especificar los materiales!\n";
                validation = false;
            }
        }
        // Sin acceso (incidencia 2) exempts the operator signature, as do the listed company
        // flags.
        if (linea.getFechaFirmaOperario() == null && !sinAcceso && !isBeltran && !isJohima && !Company.isSorecar() && !Company.isElcanLasso()) {
            errors += getResources().getText(R.string.msg_req_sinfirma_operario) + "\n";
            validation = false;
        }
        if (Company.isEpsilon() && linea.getMateriales() != null && linea.getMateriales().size() > 0 && hasMaterialesSinConfirmar()) {
            errors += "No se han validado todos los materiales\n";
            validation = false;
        }
        if (Company.isKeyLift()) {
            if (ViewUtils.getSpinnerView(this, R.id.solucion_tipo, "0").equals("0")) {
                errors += getResources().getText(R.string.situacion_tipo_error) + "\n";
                validation = false;
            }
        }
        if ((Company.isSorecar() || Company.isElcanLasso()) && StringUtils.isEmpty(aviso.getMotivo()) && isNewAviso) {
            errors += "Debe especificar el motivo del aviso!\n";
            validation = false;
        }
        if (StringUtils.isEmpty(aviso.getTipoDescripcion()) && Company.isDuplex() && isNewAviso) {
            errors += "Debe especificar el tipo de aviso!\n";
            validation = false;
        }

        if ((Company.isSorecar() || Company.isElcanLasso()) && StringUtils.isEmpty(aviso.getTelefonoContacto()) && isNewAviso) {
            errors += "Debe especificar el Teléfono!\n";
            validation = false;
        }
        if ((Company.isSorecar() || Company.isElcanLasso()) && StringUtils.isEmpty(aviso.getPersonaContacto()) && isNewAviso) {
            errors += "Debe especificar la persona de contacto!\n";
            validation = false;
        }
        if (Company.isDuplex()) {
            if (StringUtils.isEmpty(linea.getObservacionesCalidad())) {
                errors += getString(R.string.msg_especificar_rut_firmante) + "\n";
                validation = false;
            }
        }
        //Si es INYMAN y se ha marcado el check1 solo se comprueban ciertos campos
        if (Company.isInyman() && linea.isCheck1()) {
            if (!validation)
                Toast.makeText(this, errors, Toast.LENGTH_LONG).show();
            return validation;
        }
        if (Company.isEnier() && !linea.isFinalizado() && linea.getValSer1() == 0) {
            errors += "Debe especificar el motivo de no finalización!\n";
            validation = false;
        }
        // Only getFechaInicio is dereferenced without a null check. When a travel date is present,
        // the start date must be set too.
        if (!isInapelsa && linea.getFechaDesplazamiento() != null && linea.getFechaDesplazamiento().getTime() > linea.getFechaInicio().getTime()) {
            errors += getResources().getText(R.string.msg_invalid_fecha_desplazamiento) + "\n";
            validation = false;
        }

        if (Company.isEnier()) {
            int tipoHora = ViewUtils.getSpinnerSelectionView(this, R.id.spPuntuacion, linea.getPuntuacion());
            if (tipoHora == 0) {
                errors += "Debe especificar un tipo de hora\n";
                validation = false;
            }
        }
        if (Company.isExcelsior()) {
            if (linea.getFechaDesplazamiento() != null && aviso.getFechaAsignacion() != null && !isNewAviso) {
                // after() is strict, so a travel date equal to the assignment date also fails.
                if (!linea.getFechaDesplazamiento().after(aviso.getFechaAsignacion())) {
                    errors += getText(R.string.fecha_desplazamiento_superior_asignacion) + "\n";
                    validation = false;
                }
            }
        }
        /*Comprobación de que se han especificado las observaciones en caso de revision especial
         */
        if (Company.isErsce() && aviso.isRevisionEspecial() && StringUtils.isEmpty(aviso.getObservacionesRevisionEspecial())) {
            errors += "Debe especificar las Observaciones de Revisión Especial\n";
            validation = false;
        }
        if (Company.isYelamos() && linea.getFechaDesplazamiento() == null) {
            errors += getResources().getText(R.string.msg_req_fecha_desplazamiento) + "\n";
            validation = false;
        }
        if (StringUtils.isEmpty(linea.getResolucion()) && !isInyman && !Company.isGeXXI() && !Company.isSorecar() && !Company.isElcanLasso()) {
            errors += getResources().getText(R.string.msg_req_resolucion) + "\n";
            validation = false;
        }
        // An empty list is required here, so a null materials list does not trigger this message.
        // StringUtils.contains is case-sensitive on these prefixes.
        if (Company.isAlcala() && linea.getMateriales() != null && linea.getMateriales().size() == 0 &&
                (StringUtils.contains(linea.getResolucion(), "Substit") || StringUtils.contains(linea.getResolucion(), "Suminis"))) {
            errors += "Debe indicar los materiales\n";
            validation = false;
        }
        if (Company.isMacpuarsa()) {
            if (StringUtils.isEmpty(linea.getCodigoAveria())) {
                errors += getResources().getText(R.string.msg_req_averia_loc_mp) + "\n";
                validation = false;
            }
            if (StringUtils.isEmpty(linea.getCodigoAveria2())) {
                errors += getResources().getText(R.string.msg_req_averia_org_mp) + "\n";
                validation = false;
            }
            if (StringUtils.isEmpty(linea.getCodigoAveria5())) {
                errors += getResources().getText(R.string.msg_req_averia_acc_mp) + "\n";
                validation = false;
            }
        }
        // Both operator-2 checks run independently, so one line can add both messages.
        if (!StringUtils.isEmpty(linea.getCodigoOperario2())) {
            //Si el op2 se ha informado debe errar tanto si es igual al op1 como si no se ha firmado en su parte
            if (StringUtils.isEquals(linea.getCodigoOperario(), linea.getCodigoOperario2())) {
                errors += getString(R.string.op2_igual_op1) + "\n";
                validation = false;
            }
            if (linea.getFechaFirmaOperario2() == null) {
                errors += getString(R.string.falta_firma_op2) + "\n";
                validation = false;
            }
        }
        if (Company.isDomingo() && linea.getMateriales() != null && linea.getMateriales().size() > 0) {
            if (linea.getFotos() == null || linea.getFotos().size() == 0) {
                errors += "Debe realizar almenos una foto ya que se han indicado materiales\n";
                validation = false;
            }
        }
        if (Company.isBeltran() || Company.isAPM()) {
            if (StringUtils.isEmpty(linea.getCodigoAveria())) {
                if (Company.isAPM())
                    errors += "Debe especificar el Elemento Averiado\n";
                else
                    errors += "Debe especificar el nivel de averia 1\n";
                validation = false;
            }

        }
        if (Company.isBeltran() || Company.isAbelift() || isAberlift) {
            // Each level is required only when the previous level is filled and the averias table
            // has child rows under that code. For example, level 2 is required when codigo1 has
            // children. The chain stops at the first empty level that has no children.
            if (!StringUtils.isEmpty(linea.getCodigoAveria()) && StringUtils.isEmpty(linea.getCodigoAveria2()) && DataContext.getAverias().getAllCount(2, linea.getCodigoAveria()) > 0) {
                errors += "Debe especificar la avería de nivel 2\n";
                validation = false;
            }
            if (!StringUtils.isEmpty(linea.getCodigoAveria2()) && StringUtils.isEmpty(linea.getCodigoAveria3()) && DataContext.getAverias().getAllCount(3, linea.getCodigoAveria2()) > 0) {
                errors += "Debe especificar la avería de nivel 3\n";
                validation = false;
            }
            if (!StringUtils.isEmpty(linea.getCodigoAveria3()) && StringUtils.isEmpty(linea.getCodigoAveria4()) && DataContext.getAverias().getAllCount(4, linea.getCodigoAveria3()) > 0) {
                errors += "Debe especificar la avería de nivel 4\n";
                validation = false;
            }
            if (!StringUtils.isEmpty(linea.getCodigoAveria4()) && StringUtils.isEmpty(linea.getCodigoAveria5()) && DataContext.getAverias().getAllCount(5, linea.getCodigoAveria4()) > 0) {
                errors += "Debe especificar la avería de nivel 5\n";
                validation = false;
            }
            if (!StringUtils.isEmpty(linea.getCodigoAveria5()) && StringUtils.isEmpty(linea.getCodigoAveria6()) && DataContext.getAverias().getAllCount(6, linea.getCodigoAveria5()) > 0) {
                errors += "Debe especificar la avería de nivel 6\n";
                validation = false;
            }
            if (!StringUtils.isEmpty(linea.getCodigoAveria6()) && StringUtils.isEmpty(linea.getCodigoAveria7()) && DataContext.getAverias().getAllCount(7, linea.getCodigoAveria6()) > 0) {
                errors += "Debe especificar la avería de nivel 7\n";
                validation = false;
            }
        }
        if (Company.isAPM()) {
            if (StringUtils.isEmpty(linea.getCodigoAveria2())) {
                errors += "Debe especificar el Tipo de Avería\n";
                validation = false;
            }

        }
        if (Company.isAlapont()) {
            //Comprobar que resolucion y observaciones tienen al menos 20 caracteres
            if (StringUtils.length(ViewUtils.getStringView(this, R.id.resolucion, linea.getResolucion())) < 20) {
                errors += "El campo resolución debe tener como mínimo 20 caractares\n";
                validation = false;
            }
            if (StringUtils.length(ViewUtils.getStringView(this, R.id.observaciones, linea.getObservaciones())) < 20) {
                errors += "El campo observación debe tener como mínimo 20 caractares\n";
                validation = false;
            }
            // Incidencia 4 needs three photos: two plus the receipt. The else branch needs two
            // photos, except for incidencia 2 and 5.
            if (incidencia == 4) {//Con incidencia 4 se deben realizar dos fotos + comprobante
                if (linea.getFotos() == null || linea.getFotos().size() < 3) {
                    errorFotos = "Debe realizar dos fotos y una foto comprobante\n";
                    validation = false;
                }
            } else {
                //Se requieren al menos dos fotos salvo con incidencia 2 o 5
                if ((linea.getFotos() == null || linea.getFotos().size() < 2) && linea.getIncidenciaFirma() != 2 && linea.getIncidenciaFirma() != 5) {
                    errorFotos = "Debe realizar dos fotos como mínimo\n";
                    validation = false;
                }
            }
            // errorFotos holds at most one message, so the two photo rules never both add text.
            errors += errorFotos;
        }

        if (Company.isAlapont() && (incidencia == 2 || incidencia == 4)) {
            if (StringUtils.isEmpty(linea.getNumPartePDA())) {
                errors += getString(R.string.numero_parte_interno_required) + "\n";
                validation = false;
            }
        }
        if (Company.isExcel() && incidencia == 2) {
            errors += "Debe marcar una opción diferente a Sin Acceso\n";
            validation = false;
        }
        if (Company.isServipresion() && linea.getValSer1() == 0) {
            errors += "El estado no puede estar vacío\n";
            validation = false;
        }
        // A device whose type contains "ascensor" or "elevador" needs all three tag readings.
        // Other devices need only the first reading. Both cases are skipped when sin acceso.
        if (Company.isVilber() && !sinAcceso && aparato != null &&
                (StringUtils.contains(aparato.getTipoAparato(), "ascensor") || StringUtils.contains(aparato.getTipoAparato(), "elevador"))) {
            if (linea.getTipoMarcaje() == null || linea.getTipoMarcaje2() == null || linea.getTipoMarcaje3() == null) {
                errors += "Se deben realizar las lecturas de todas las etiquetas de cuarto de máquinas, cabina y foso!";
                validation = false;
            }
        } else if (Company.isVilber() && !sinAcceso) {
            if (linea.getTipoMarcaje() == null) {
                errors += "Debe realizar la lectura de la etiqueta QR!";
                validation = false;
            }
        } else if (!Company.isDepablos() && !Company.isAsvall() && !sinAcceso &&
                (linea.getTipoMarcaje() != null || !DorderelApplication.isMarcajeAvisos()) &&
                linea.getTipoMarcaje2() == null) {
            // The result of this call is not used, so this branch adds no error.
            DorderelApplication.isFinalizarAvisosPorCB();
        }
        if (isDepablos) {
            if (linea.getTipoMarcaje() == null && linea.getTipoMarcaje2() == null && linea.getTipoMarcaje3() == null) {
                errors += getString(R.string.realizar_fichaje) + "\n";
                validation = false;
            }
        }
        if (Company.isAlapont() && !StringUtils.isEmpty(linea.getEmailPDA()) && !StringUtils.contains(linea.getEmailPDA(), "@")) {
            errors += getResources().getText(R.string.msg_error_formato_mail) + "\n";
            validation = false;
        }
        if (Company.isSoler() && (linea.getFechaEntrada() == null || linea.getFechaSalida() == null)) {
            errors += getResources().getText(R.string.msg_error_fechas_missing) + "\n";
            validation = false;
        }
        if (Company.isSoler() && linea.getFechaEntrada() != null && linea.getFechaSalida() != null &&
                linea.getFechaEntrada().getTime() > linea.getFechaSalida().getTime()) {
            errors += getResources().getText(R.string.msg_error_fechas_format) + "\n";
            validation = false;
        }

        if (Company.isVertitec()) {
            factura = linea.getFactura();
            if (factura == null || StringUtils.isEmpty(factura.getSituacion())) {
                errors += "Debe indicar la situación de la factura\n";
                validation = false;
            }
        }
        if (Company.isRamaseGa()) {
            if (isHorasRequired) {
                if (StringUtils.isEmpty(linea.getObservacionesCalidad())) {
                    errors += getResources().getText(R.string.msg_error_hor_cal_mot_required) + "\n";
                    validation = false;
                }
                if (linea.getHorasCalidad() == 0) {
                    errors += getResources().getText(R.string.msg_error_hor_cal_hor_required) + "\n";
                    validation = false;
                }
            } else if (positionHoras < 2) {
                errors += getResources().getText(R.string.msg_error_hor_cal_not_selected) + "\n";
                validation = false;
            }
            if (StringUtils.isEmpty(linea.getObservaciones())) {
                errors += getResources().getText(R.string.msg_error_est_asc) + "\n";
                validation = false;
            }
            if (StringUtils.isEmpty(linea.getObservacionesAscensor())) {
                errors += getResources().getText(R.string.msg_error_est_asc_result) + "\n";
                validation = false;
            }
            // The kilometres field is needed only when no travel date is recorded.
            if (linea.getFechaDesplazamiento() == null && StringUtils.isEmpty(linea.getKmsParte())) {
                errors += getResources().getText(R.string.msg_error_kms) + "\n";
                validation = false;
            }
        }
        if (Company.isVilber() && linea.getFactura() != null && linea.getFactura().isPagoPorMail() && StringUtils.isEmpty(linea.getEmailPDA())) {
            errors += "Debe informar el mail del cliente\n";
            validation = false;
        }
        if ((Company.isBidea() || Company.isMitopu()) && aviso.isAtrapamiento()) {
            factura = linea.getFactura();
            // A null factura skips this check. A labour quantity such as 0.5 is rejected.
            if (factura != null && factura.getCantidadManoObra() < 1) {
                errors += "En rescates el nº de horas de mano de obra no debe ser inferior a 1 hora\n";
                validation = false;
            }
        }
        if (Company.isVilber()) {
            // getFactura() is dereferenced without a null check here, unlike the earlier email
            // check. This company's flow must always have a factura.
            if (linea.getFactura().getFormaPago() == null || linea.getFactura().getFormaPago().trim().length() == 0) {
                errors += "\nDebe especificar un tipo de transferencia\n";
                validation = false;
            }
        }

        // All failures are shown together in one long toast, separated by newlines.
        if (!validation)
            Toast.makeText(this, errors, Toast.LENGTH_LONG).show();

        return validation;
    }

    /**
     * Returns true as soon as any material is not marked provisional. A null or empty list returns
     * false.
     */
    private boolean hasMaterialesSinConfirmar() {
        if (linea.getMateriales() != null && linea.getMateriales().size() > 0)
            for (Material material : linea.getMateriales()) {
                if (!material.isProvisional()) {
                    return true;
                }
            }
        return false;
    }

    private void preSaveModel() {
        // The warning flag has three sources: atrapamiento (except one company), priority or
        // 24-hour service for three companies, or the date-based rule in Company.noPromptCode.
        boolean promptWarning = (!Company.isAsmon() && aviso.isAtrapamiento()) ||
                ((Company.isAsmon() || Company.isDaber() || Company.isServel()) && (aviso.isPrioritario() || aviso.isServicio24Horas())) ||
                Company.noPromptCode(linea.getFechaInicio());
        // This reads as (requires end reading and not the Ruiz flag) or (the Ruiz flag and
        // finalizado). Otherwise the code prompt is skipped and the save happens directly.
        if (Company.isRequerirLecturaFin() && !Company.isRuiz() || Company.isRuiz() && linea.isFinalizado()) {
            // The model is refreshed from the views before validating, so validation sees the
            // current screen values.
            updateModel();
            updateModelFacturacion();
            if (validateModel()) {
                // After validation, saving continues through the promptCode callback, not through
                // this method.
                final boolean warning = promptWarning;
                if (Company.isDaber()) {
                    final boolean guardia = promptWarning;
                    ViewUtils.prompt(this, "Atención", "¿Es un aviso de guardia?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Answering yes always forces the warning on. Answering no keeps the
                            // computed value.
                            ViewUtils.promptCode(FichaTrabajosInternosActivity.this, aviso.getCodigoAparato(), "A", "S", true);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            ViewUtils.promptCode(FichaTrabajosInternosActivity.this, aviso.getCodigoAparato(), "A", "S", guardia);
                        }
                    });
                } else {
                    ViewUtils.promptCode(this, aviso.getCodigoAparato(), "A", "S", warning);
                }
            }
        } else {
            saveModel();
        }
    }

    private boolean saveModel() {
        updateModel();
        updateModelFacturacion();
        // Prices are zeroed before validation runs, so the change remains on the materials even if
        // the save is then rejected.
        if (Company.isVilber()) {
            if (linea.getMateriales() != null && !ViewUtils.getBooleanView(this, R.id.facturar_materiales, linea.getFactura().isFacturarMaterial())) {
                for (Material material : linea.getMateriales()) {
                    material.setPrecio(0.0);
                }
            }
        }
        if (!validateModel()) {
            // When validation fails with exactly two QR readings, the second reading is cleared,
            // so the next attempt has to scan it again.
            if (Company.isMagg() && getNumFichajesQR() == 2) {
                linea.setMarcaje2(null);
                linea.setTipoMarcaje2(null);
            }
            return false;
        }
        // A missing concept code opens the concept picker and stops here. Saving has to be
        // triggered again after a concept is chosen.
        if (Company.isSoren() && StringUtils.isEmpty(linea.getCodigoConcepto())) {
            getCodigoConcepto();
            return false;
        }
        // A finalised line with no materials asks for confirmation. Only the positive button
        // continues with saveModelInit, and the method returns false in the meantime.
        if (Company.isAlcala() && linea.isFinalizado() &&
                (linea.getMateriales() == null || linea.getMateriales().size() == 0)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("¿Seguro que no debe indicar materiales?").
                    setCancelable(false).
                    setIcon(android.R.drawable.ic_dialog_alert).
                    setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            saveModelInit();
                        }
                    }).
                    setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            return false;
        }
        // The result is true only when saveModelInit succeeds synchronously. Dialog-driven paths
        // return false even if they save later.
        return saveModelInit();
    }


	
	private boolean saveModelInit(){
		boolean res = false;
		
		//Crea checklist con valores por defecto si no existe !!!
		if (linea.getChecklistSeguridad() == null && DorderelApplication.getConfig().isMostrarChecklistSeguridad()){
			DataContext.getChecklistDefSeguridad().fill(aparato, linea);
		}	
		//Verifica si se ha realizado fichaje
		if (((isAsvall && linea.getIncidenciaFirma() != 2 && linea.getIncidenciaFirma() != 5) || 
			isMecano || Company.isAmsa() || 
			(isInyman && !linea.isCheck1()) || Company.isMar() ||
			Company.isIntegral())
			&& linea.getMarcaje() == null || 
			(Company.isInmape() || Company.isSerkiERP() || Company.isHerco()) && getNumFichajesQR() == 0 &&  
			!StringUtils.isEquals(aparato.getTipoContrato(), "SIN CONTRATO")){
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.atencion);
			builder.setMessage(getString(R.string.faltan_fichajes) + "\n\n" + getString(R.string.pedir_contraseña));
			
			final EditText input = new EditText(FichaTrabajosInternosActivity.this);
			input.setTransformationMethod(PasswordTransformationMethod.getInstance());			
			builder.setView(input);

			builder.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					String pass = input.getText().toString();
					if (Company.isMecano() && checkPasswordMecano(pass) || !Company.isMecano() && checkPassword(pass)){ 
						dialog.cancel();
						saveModel0();
					}
					else
						Toast.makeText(FichaTrabajosInternosActivity.this, "Código inválido!",
								Toast.LENGTH_LONG).show();
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.show();			
		}else if (isInapelsa && StringUtils.isEmpty(linea.getCodigoOperario2())){

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setMessage("No se ha especificado el segundo operario, ¿Desea continuar?")
	    		   .setCancelable(false)
	    		   .setIcon(android.R.drawable.ic_dialog_alert)
	    		   .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
	    			   public void onClick(DialogInterface dialog, int which) {					
	    				   dialog.cancel();
	    				   saveModel0();
	    			   }
	    		   })
	    		   .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	    			   public void onClick(DialogInterface dialog, int which) {
	    				   dialog.cancel();
	    			   }
	    		   });
	    	AlertDialog alert = builder.create();
	    	alert.show();
		}else if ((Company.isAlapont() || Company.isBataller()) && linea.getEstadoAparato() == 1) {

			String msg = (Company.isAlapont())?
					"El aparato esta parado, ¿Desea continuar?":
					"Va a dejar parado este aparato, ¿Esta seguro?";

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setMessage(msg)
	    		   .setCancelable(false)
	    		   .setIcon(android.R.drawable.ic_dialog_alert)
	    		   .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
	    			   public void onClick(DialogInterface dialog, int which) {					
	    				   dialog.cancel();
	    				   saveModel0();
	    			   }
	    		   })
	    		   .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	    			   public void onClick(DialogInterface dialog, int which) {
	    				   dialog.cancel();
	    			   }
	    		   });
	    	AlertDialog alert = builder.create();
	    	alert.show();
		}else if (Company.isBeltran() && linea.isFinalizado()){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final String items[] = new String[]{"Apagado Luces"};
			final ArrayList<Integer> seleccionados = new ArrayList<Integer>();

			builder.setTitle("¿Ha realizado las siguientes acciones?")
				.setCancelable(false)
				.setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						if(isChecked)
							seleccionados.add(which);
						else if(seleccionados.contains(which))
							seleccionados.remove(Integer.valueOf(which));
					}
				})
				.setPositiveButton(R.string.si, null)
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

	    	final AlertDialog alert = builder.create();
			alert.show();
			alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						if(seleccionados.size() == items.length){
							alert.cancel();
							saveModel1();
						}else{
							ViewUtils.toast(FichaTrabajosInternosActivity.this, "Debe marcar validar todas las opciones!");
						}
					}
			});
		}
		else{
			res = saveModel0();		
		}		
		return res;
	}
	

	private boolean saveModel0() {
		boolean res = false;
		
		if ((!linea.isFinalizado() && linea.getIncidenciaFirma() != 2 || 
			Company.isAlapont() || Company.isOmegaCanarias() || Company.isNorthrop())			
			&& linea.getEstadoAparato() != 1){
						
			int msg = (Company.isAlapont())? R.string.msg_aviso_nofinalizado_2 : R.string.msg_aviso_nofinalizado;
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setMessage(msg)
	    		   .setCancelable(false)
	    		   .setIcon(android.R.drawable.ic_dialog_alert)
	    		   .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
	    			   public void onClick(DialogInterface dialog, int which) {					
	    				   dialog.cancel();
	    				   if (Company.isAlapont()){
	    					   //Pone trabajo finalizado para que grabe estado del aparato
	    					   linea.setFinalizado(true);
	    				   }
	    				   saveModel1();
	    			   }
	    		   })
	    		   .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	    			   public void onClick(DialogInterface dialog, int which) {
	    				   dialog.cancel();
	    				   if (Company.isAlapont()){
	    					   //Pone trabajo sin finalizar para que grabe estado del aparato
	    					   linea.setFinalizado(false);
	    					   saveModel1();
	    				   }
	    			   }
	    		   });
	    	AlertDialog alert = builder.create();
	    	alert.show();			
		}
		else
			res = saveModel1();
		
		return res;
	}

	private boolean saveModel1() {
		boolean res = false;

		if (isDepablos || (isSoren && linea.getEstadoAparato() == 1) || (isInyman && linea.isCheck1())){

			String msg = isSoren ? "¿Está seguro que el aparato está parado?" :
					isDepablos ? getString(R.string.accion_magnetotermico) :
					isInyman ? "Va a anular el aviso.¿Está usted seguro?" : null;

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setMessage(msg)
	    		   .setCancelable(false)
	    		   .setIcon(android.R.drawable.ic_dialog_alert)
	    		   .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
	    			   public void onClick(DialogInterface dialog, int which) {
	    				   dialog.cancel();
	    				   if (isDepablos)
	    					   linea.setCheck1(true);
	    				   else if (isInyman)
	    					   linea.setFinalizado(true);
	    				   saveModel2();
	    			   }
	    		   })
	    		   .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	    			   public void onClick(DialogInterface dialog, int which) {
	    				   dialog.cancel();
	    				   if (isDepablos){
	    					   linea.setCheck1(false);
	    					   saveModel2();
	    				   }
	    			   }
	    		   });
	    	AlertDialog alert = builder.create();
	    	alert.show();
		}
		else if (Company.hasHistoricoParadoAndConflictivo() && linea.getEstadoAparato() == 1){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			TextView lblMotivo = new TextView(this);
			lblMotivo.setText("Motivo");
			final Spinner spMotivoParado = new Spinner(this);
			List allParados = DataContext.getMotivoParadoConflictivo().getAllParados();
			if (allParados.size() > 0){
				spMotivoParado.setAdapter(new ArrayAdapter(getApplicationContext(),
						android.R.layout.simple_spinner_dropdown_item, allParados));
				TextView lblObservaciones = new TextView(this);
				lblObservaciones.setText(R.string.observaciones);
				final EditText observaciones = new EditText(this);
				observaciones.setMinLines(5);
				observaciones.setGravity(Gravity.TOP | Gravity.LEFT);
				layout.addView(lblMotivo);
				layout.addView(spMotivoParado);
				layout.addView(lblObservaciones);
				layout.addView(observaciones);
				builder.setView(layout);

		    	builder.setMessage("Motivo Parado")
		    		   .setCancelable(false)
		    		   .setIcon(android.R.drawable.ic_dialog_alert)
		    		   .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
		    			   public void onClick(DialogInterface dialog, int which) {
		    				   dialog.cancel();
		    				   MotivoParado motivo = DataContext.getMotivoParadoConflictivo()
		    						   .getParadoByDescripcion(spMotivoParado.getSelectedItem().toString());
		    				   linea.setMotivoParado(motivo.getCodigo());
		    				   linea.setObservacionesParado(observaciones.getText().toString());
		    				   saveModel2();
		    			   }
		    		   })
		    		   .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		    			   public void onClick(DialogInterface dialog, int which) {
		    				   dialog.cancel();
		    			   }
		    		   });
		    	AlertDialog alert = builder.create();
		    	alert.show();
			}
			else{
				Toast.makeText(this, "No hay datos en Motivo Parado, sincronizar Maestros", Toast.LENGTH_SHORT).show();
			}
		}
		else
			res = saveModel2();

		return res;
	}

	private boolean saveModel2() {
		boolean res = false;
		
		if (((Company.isZaragoza() || Company.isElectricidadAragon() || Company.isKronolift() || Company.isDepablosERP() || Company.isCentral()) && linea.getFechaFin() == null) ||
			!Company.isZaragoza() && !Company.isElectricidadAragon() && !Company.isCentral())
			linea.setFechaFin( new Date());

		if (Company.isAsmon() && StringUtils.isEquals(linea.getPassPda(), "*")){
			linea.setFechaFin(linea.getFechaInicio());
		}
		if (linea.getFechaEntrada() == null)
			linea.setFechaEntrada(linea.getFechaInicio());
		if (linea.getFechaSalida() == null)
			linea.setFechaSalida(linea.getFechaFin());

		if (linea.getIncidenciaFirma() == 2)
			linea.setFinalizado(false);
		if (isDepablos && linea.getIncidenciaFirma() == 1){
			linea.setFinalizado(false);
		}
			
		if (linea.isFinalizado()){
			aviso.setFechaFin(linea.getFechaFin());
			if (Company.isBosa() || Company.isBosaWB()){
				//Asigna el num parte a partir de la fecha fin
				String numParte = StringUtils.getKeyFromDate(linea.getFechaFin());
				linea.setNumPartePDA(numParte);
			}			
		}
		if (Company.isAlcala() && aviso.getFechaFin() == null){
			aviso.setFechaFin(new Date());
		}
		DataContext.getRegistroOperarios().finaliza("A", linea.getId());
		
		if (isAsvall){
			// Asigana número de parte
			String numParte = DataContext.getUsers().getNextNumParteAviso(linea.getCodigoOperario());
			linea.setNumPartePDA(numParte);
		}
				
		if (DataContext.getAvisos().update(linea) > 0){
			DataContext.getAvisos().update(aviso);
			
			// Actualiza stock de materiales asociados
			DataContext.getStock().ActualizaStockMateriales("aviso_id", linea.getId(), true);
						
			if (aparato != null){
				if (aparato.isPendienteTraspaso())
					DataContext.getAparatos().update(aparato);
				
				DataContext.getContactos().update(aparato.getContactos());
				
				//Guarda el estado del aparato
				DataContext.getAparatos().updateEstado(aparato.getCodigoAparato(), linea.getEstadoAparato());
				
				if (isIntegral && aparato.isAtencionPreferente() != linea.isCheck1())
					//Guarda el estado de atención preferente
					DataContext.getAparatos().updateField(aparato.getCodigoAparato(), "atencionPreferente", linea.getEstadoAparato());
			}			
				
			// Actualiza materiales traspasados asociados
			DataContext.getMaterialesTraspasados().update(linea.getMaterialesTraspasados());
			//Si tiene gasos, los marca para enviar
			if (Company.hasGastos()){
				DataContext.getGastos().markToSend("A", linea.getId());
			}
			TrackerService.Track(this, "A2", linea.getId());
			
			Intent intent = new Intent();
			intent.putExtra("RESULT_ID", linea.getId());
			intent.putExtra("CODIGO_APARATO", aviso.getCodigoAparato());
			setResult(Activity.RESULT_OK, intent);
			finish();
			res = true;
		}
		else{
			Toast.makeText(this, R.string.msg_error_grabar_aviso, Toast.LENGTH_LONG).show();
		}
		
		return res;
	}
	
	private void doMapView() {
		if (aparato == null) return;
		Intent intent = new Intent(this, MapViewActivity.class);
		intent.putExtra("codigoAparato", aparato.getCodigoAparato());
		startActivity(intent);
	}
	
	private void discardModel(){
		DataContext.getRecordatorios().undo("A", linea.getId());
		DataContext.getRegistroOperarios().finaliza("A", linea.getId());
		if (isNewAviso)
			DataContext.getAvisos().delete(aviso);
		else if (isNewLine){
			DataContext.getAvisos().deleteLinea(linea);
			//Elimina Gastos
			if (Company.hasGastos()){
				DataContext.getGastos().deleteByTipoIdRel("A", linea.getId());
			}
		}
	}

	

	private void verifyCallContact(final int resource){ 

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.atencion);
		builder.setMessage(getString(R.string.llamar_contacto));
		builder.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ViewUtils.callContact(FichaTrabajosInternosActivity.this, resource);
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.show();
	}
	
	
	private boolean checkPassword(String pass){
		
		Calendar c = Calendar.getInstance();
		int operario = Integer.parseInt(linea.getCodigoOperario());
		String pwd = Integer.toString(c.get(Calendar.DAY_OF_MONTH) * (c.get(Calendar.MONTH)+1) * operario);
		String pwdTl = pwd + aviso.getCodigoAparato() +"A";
		
		if (!StringUtils.isEmpty(pwd) && (StringUtils.isEquals(pass, pwd) || StringUtils.isEquals(pass, pwdTl) || StringUtils.isEquals(pass, StringUtils.left(StringUtils.getSHA256(pwdTl),4)) )){		
			linea.setPassPda(pass);
			return true;
		}
		else 
			return false;
		
	}

	
	private void askForRecordatorios(){
		try{
			ListView list = (ListView) findViewById(R.id.list_recordatorios);
			if (list == null) return;			


			RecordatoriosAdapter adapter = (RecordatoriosAdapter) list.getAdapter();
			boolean pendiente = false;
			if (adapter != null && adapter.getItems() != null)
				for (Recordatorio recordatorio : adapter.getItems()) {
					if (recordatorio.getFechaFin() == null)
						pendiente = true;
				}
		
			if (pendiente){
				String msg;
				if(Company.isBataller()){
					 msg = "Hay algún recordatorio pendiente, ¿desea continuar?";
				}else{
					msg = "Existen recordatorios pendientes sin finalizar. ¿Desea continuar?";
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setMessage(msg)
						.setCancelable(false)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Guarda aviso
								saveModel();
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

				AlertDialog alert = builder.create();
				alert.show();
			}
			else{
				saveModel();
			}
		}
		catch (Exception e) {
			saveModel();
		}		
		
	}
	
	private void ConfirmSaveModel(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(R.string.msg_confirm_grabar_aviso)
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Guarda aviso
						saveModel();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();		
	}


	private void disableControlsCalidad(int pos){

		boolean enabled = pos == 1;
		if (enabled){
			ViewUtils.setEnabled(this, R.id.num_horas, true);
			ViewUtils.setEnabled(this, R.id.motivo_horas, true);			
		}else{
			ViewUtils.setEnabled(this, R.id.num_horas, false);
			ViewUtils.setEnabled(this, R.id.motivo_horas, false);
			linea.setObservacionesCalidad(null);
			linea.setHorasCalidad(0.0);
		}
		
		isHorasRequired = pos == 1;
		positionHoras = pos;
		loadModel();
	}


	private String getInfoZona(Zona zona, Engrase engrase){
		
		DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
		String fechaEngrase = null,
				fechaRevision = null,
				descZona = (zona != null)? zona.getDescripcion() : null;
				
		if (engrase != null){
			fechaEngrase = (engrase.getFechaEngraseAnterior() != null)? df.format(engrase.getFechaEngraseAnterior()) : null;
			fechaRevision = (engrase.getFechaRevision() != null)? df.format(engrase.getFechaRevision()) : null;
		}
		StringBuilder sb = new StringBuilder();
		
		if (!StringUtils.isEmpty(fechaEngrase)){
			sb.append("\n" + getString(R.string.ultimo_engrase) + " ");
			sb.append(fechaEngrase);
		}else{
			sb.append(onlineInfo);
		}
			
		if (!StringUtils.isEmpty(fechaRevision)){
			sb.append("\n" + getString(R.string.proximo_engrase) + " ");
			sb.append(fechaRevision);
		}
		if (!StringUtils.isEmpty(descZona)){
			sb.append("\n" + getString(R.string.zona) + " ");
			sb.append(descZona);
		}

		return (StringUtils.isEquals(sb.toString(), "null")) ? null : sb.toString();
	}

    // #endregion

    // #region ActionBar

    private class SaveAvisoAction extends ActionBar.AbstractAction {

        public SaveAvisoAction() {
            super(R.drawable.ic_menu_edit);
        }

        @Override
        public void performAction(View view) {
            FichaTrabajosInternosActivity.this.doAccept();
        }
    }

    private class CancelAvisoAction extends ActionBar.AbstractAction {

        public CancelAvisoAction() {
            super(R.drawable.ic_menu_close_clear_cancel);
        }

        @Override
        public void performAction(View view) {
            FichaTrabajosInternosActivity.this.doCancel();
        }

    }

    private class ShowMapAction extends ActionBar.AbstractAction {

        public ShowMapAction() {
            super(R.drawable.ic_menu_mylocation);
        }

        @Override
        public void performAction(View view) {
            FichaTrabajosInternosActivity.this.doMapView();
        }
    }

    private class MaterialesInfoAction extends ActionBar.AbstractAction {

        public MaterialesInfoAction() {
            super(R.drawable.ic_menu_notifications);
        }

        @Override
        public void performAction(View view) {
            loadMaterialesInfo();
        }
    }

    private class InfoPresupuestosAction extends ActionBar.AbstractAction {

        public InfoPresupuestosAction() {
            super(R.drawable.ic_menu_notifications);
        }

        @Override
        public void performAction(View view) {
            loadPresupuestoInfo();
        }
    }

    // #endregion

    private void loadPageLayout(int position) {
        // The loader is chosen by the layout resource of the page at this position, so every page
        // that needs data must have a branch here.
        final int layoutId = viewsAdapter.getPageLayoutId(position);

        if (layoutId == R.layout.contactos_edit_full) {
            this.loadContactos(false, false);
        } else if (layoutId == R.layout.contactos) {
            this.loadContactos(true, false);
        } else if (layoutId == R.layout.materiales) {
            this.loadMateriales();
        } else if (layoutId == R.layout.avisos_edit_page7) {
            this.loadFirmas();
        } else if (layoutId == R.layout.recordatorios) {
            this.loadRecordatorios();
        } else if (layoutId == R.layout.fotos_list) {
            this.loadFotos();
        } else if (layoutId == R.layout.operarios_multiple) {
            this.loadOperarios();
        } else if (layoutId == R.layout.materiales_traspasados) {
            this.loadMaterialesTraspasados();
        } else if (layoutId == R.layout.checklist_seguridad) {
            this.loadChecklistSeguridad();
        } else if (layoutId == R.layout.verifylist) {
            this.loadVerifylist();
        } else if (layoutId == R.layout.avisos_engrase_edit_page1) {
            this.loadAparatosCliente();
        } else if (layoutId == R.layout.gastos_list) {
            this.loadGastos(false);
        } else if (layoutId == R.layout.avisos_edit_page1) {
            this.loadServicios();
        } else if (layoutId == R.layout.avisos_ult_llamadas) {
            this.loadUltimasLlamadas();
        } else if (layoutId == R.layout.online_gesdoc) {
            ViewUtils.loadGesDoc(this, aparato);
        }
    }

    @Override
    public String getCodigoAparato() {
        return aviso.getCodigoAparato();
    }

    @Override
    public void editContacto(Contacto contacto) {
        Intent i = new Intent(this, FichaContactoActivity.class);
        if (contacto != null)
            i.putExtra("PARAM_ID", contacto.getId());

        i.putExtra("PARAM_CODIGO_APARATO", aviso.getCodigoAparato());

        // Request code 19 is the one this screen's result handling matches for the contact editor.
        this.startActivityForResult(i, CONTACTOS_ACTIVITY);
    }

    private void toogleChecklist(boolean add, List<Aparato> lista) {
        // Adding skips codes already on the line so no code appears twice; removing is applied to
        // every code in the list.
        for (Aparato aparato : lista) {
            if (add) {
                if (!linea.containsAparato(aparato.getCodigoAparato()))
                    linea.addAparato(aparato.getCodigoAparato());
            } else
                linea.removeAparato(aparato.getCodigoAparato());
        }

        // The device list is refreshed only when it is currently on screen.
        ListView lv = (ListView) findViewById(R.id.list_aparatos);
        if (lv != null)
            ((AparatosAdapter) lv.getAdapter()).notifyDataSetChanged();
    }

    private void getCodigoConcepto() {
        new AsyncTask<Date, Void, String>() {

            // The current date passed to execute is what the concept code is looked up for; the
            // lookup runs off the UI thread.
            protected String doInBackground(Date... params) {
                return new SyncData(FichaTrabajosInternosActivity.this)
                        .getCodigoConcepto(params[0]);
            }

            protected void onPostExecute(String result) {
                // Solo se asigna el codigo de concepto si no supera los 10 caracteres
                if (StringUtils.length(result) <= 10)
                    linea.setCodigoConcepto(result);

                saveModelInit();
            }
        }.execute(new Date());
    }

    private int getNumFichajesQR() {
        // Each of the three QR scans that is set adds one, so the result ranges from 0 to 3.
        int qrScaned = (linea.getMarcaje() != null ? 1 : 0);
        qrScaned += (linea.getMarcaje2() != null ? 1 : 0);
        qrScaned += (linea.getMarcaje3() != null ? 1 : 0);

        return qrScaned;
    }

    private void loadMaterialesInfo() {
        Intent i = new Intent().setClass(this, OnlineActivity.class);

        // The materials URL and title are set only for Polo; the screen is opened with hidden
        // action bar actions either way.
        if (Company.isPolo()) {
            i.putExtra("PARAM_URL", DorderelApplication.getServiceUrl()
                    + "/Mobile/MaterialesAparato?codigoaparato="
                    + aviso.getCodigoAparato());

            i.putExtra("PARAM_TITLE", "Consultar Materiales");
        }

        i.putExtra("HIDE_ACTION_BAR_ACTIONS", true);

        this.startActivity(i);
    }

    private void loadPresupuestoInfo() {
        Intent i = new Intent().setClass(this, OnlineActivity.class);

        // The quotes URL and title are set only for Asvall; the screen is opened either way.
        if (Company.isAsvall()) {
            i.putExtra("PARAM_URL", DorderelApplication.getServiceUrl()
                    + "/Mobile/SolicitudPresupuestos?codigoAparato="
                    + aviso.getCodigoAparato());

            i.putExtra("PARAM_TITLE", "Consulta Presupuestos Realizados");
        }

        i.putExtra("HIDE_ACTION_BAR_ACTIONS", true);

        this.startActivity(i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // For Yelamos the application-wide flag is cleared when this screen is destroyed.
        if (Company.isYelamos()) {
            DorderelApplication.isInFicha = false;
        }
    }

    private void checkRealizarEngrase(final String codigoAparato) {
        new AsyncTask<Void, Void, Integer>() {

            protected Integer doInBackground(Void... params) {
                Calendar calendar = Calendar.getInstance();
                // Calendar.MONTH starts at 0, so 1 is added to get the month numbered 1-12 that
                // checkEngrases is passed.
                String anno = String.valueOf(calendar.get(Calendar.YEAR));
                String mes = String.valueOf(calendar.get(Calendar.MONTH) + 1);

                return new SyncData(FichaTrabajosInternosActivity.this)
                        .checkEngrases(false, codigoAparato, anno, mes);
            }

            @Override
            protected void onPostExecute(Integer result) {
                // The warning is shown only when the check returns a count above zero.
                if (result > 0)
                    ViewUtils.alert(FichaTrabajosInternosActivity.this,
                            getResources().getString(R.string.alerta),
                            FichaTrabajosInternosActivity.this.getResources()
                                    .getString(
                                            R.string.alerta_realizar_engrase_fuera_de_preventivos));
            }

        }.execute();
    }

    @Override
    public void onBackPressed() {
        // El boton atras no hace nada en esta pantalla
    }

    private boolean checkPasswordMecano(String password) {
        int MINUTES_IN_HOUR = 60;
        int MINUTES_IN_DAY = 24;

        try {
            if (StringUtils.isEmpty(password))
                return false;

            Calendar calendar = Calendar.getInstance();
            // A non-numeric operator code or password throws NumberFormatException, which is
            // caught below and counts as a failed check.
            int codigomecano = Integer.parseInt(linea.getCodigoOperario());
            Integer.toString((calendar
                    .get(Calendar.DAY_OF_MONTH) * (calendar.get(Calendar.MONTH) + 1))
                    * codigomecano);

            // The password is read as the current day of month times the month number (1-12) times
            // the numeric operator code, plus a minutes-of-day offset; e.g. day 5, month 3,
            // operator 12 gives a base of 180, so password 1050 leaves 870 minutes, i.e. 14:30
            // today.
            int diff = (Integer.parseInt(password) - (calendar
                    .get(Calendar.DAY_OF_MONTH) * (calendar.get(Calendar.MONTH) + 1))
                    * codigomecano);

            int horas = diff / MINUTES_IN_HOUR;
            int minutos = diff % MINUTES_IN_HOUR;

            Calendar pwTime = Calendar.getInstance();
            pwTime.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), horas, minutos, 0);

            // Accepted only when the decoded hour and minute are non-negative, the hour is at most
            // 24, and that time is still ahead of now, so a password stops working once its
            // encoded time has passed.
            if (!(horas > MINUTES_IN_DAY || horas < 0 || minutos < 0)
                    && calendar.getTime().before(pwTime.getTime())) {

                // Only an accepted password is stored on the line; every rejected or unparsable
                // one returns false and leaves the line unchanged.
                linea.setPassPda(password);
                return true;
            }
        } catch (NumberFormatException nfe) {
            return false;
        }

        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change the safety checklist adapter is rebuilt with the same data
        // so its rows are recreated for the new configuration; nothing happens when there is no
        // checklist.
        if (linea.getChecklistSeguridad() == null)
            return;

        ListView lv = (ListView) findViewById(R.id.list_checklist_seguridad);
        if (lv != null)
            lv.setAdapter(new ChecklistSeguridadAdapter(
                    this, R.layout.checklist_row,
                    linea.getChecklistSeguridad(), isInyman, true));
    }

    private void loadServicios() {
        // This list is shown only for Camprubi and never for the Camprubi DorderelE variant.
        if (!Company.isCamprubi() || Company.isCamprubiDorderelE())
            return;

        ListView lv = ((ListView) findViewById(R.id.lista_servicios_camprubi));
        if (lv == null)
            return;

        lv.setVisibility(View.VISIBLE);

        if (aparato != null && aparato.getServicios() != null) {
            ViewUtils.setVisibility(this, R.id.lbl_servicios, View.VISIBLE);

            // The services are held as one comma-separated string, and each piece becomes one row.
            String[] array = aparato.getServicios().split(",");

            List<String> listaString = new ArrayList<String>(Arrays.asList(array));
            LineasServiciosAdapter lsAdapter = new LineasServiciosAdapter(this,
                    android.R.layout.simple_list_item_1, listaString);

            // On the first load the ListView has not been laid out yet, so its width is not yet
            // usable and the height is left as the layout gives it; later loads measure every row
            // to size the list to its content.
            if (!primeraCarga) {
                // Calcular la altura total de los elementos para ajustar el ListView
                int availableWidth = lv.getWidth();
                int totalHeight = 0;
                int i;
                int n = 0;
                int views = View.MeasureSpec.makeMeasureSpec(availableWidth,
                        View.MeasureSpec.AT_MOST);

                for (i = 0; i < lsAdapter.getCount(); i++) {
                    View view = lsAdapter.getView(i, null, lv);
                    view.measure(views, View.MeasureSpec.UNSPECIFIED);
                    totalHeight += view.getMeasuredHeight();
                    n++;
                }

                ViewGroup.LayoutParams params = lv.getLayoutParams();
                // The row heights are summed and one divider is added between each pair of rows;
                // e.g. three rows of 40 with a divider of 1 give 40*3 + 1*2 = 122.
                params.height = totalHeight
                        + (lv.getDividerHeight() * (n - 1));
                lv.setLayoutParams(params);

            }

            primeraCarga = false;
            lv.requestLayout();
            lv.setAdapter(lsAdapter);
        }
    }
}
