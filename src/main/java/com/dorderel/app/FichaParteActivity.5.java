package com.dorderel.app;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.dorderel.appExtintores.LineasPuertaActivity;
import com.dorderel.config.DorderelConfig;
import com.dorderel.data.DataContext;
import com.dorderel.models.Administrador;
import com.dorderel.models.Aparato;
import com.dorderel.models.Articulo;
import com.dorderel.models.Contacto;
import com.dorderel.models.Parte;
import com.dorderel.models.Recordatorio;
import com.dorderel.models.TipoAviso;
import com.dorderel.models.User;
import com.dorderel.models.Zona;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.UIAdminHelper;
import com.dorderel.utils.UIClientHelper;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Field initialisers and loadModel read the per-company flags, so which widgets show and what they
 * mean depends on which company build is active.
 */
@SuppressWarnings("deprecation")
public class FichaParteActivity extends Activity implements OnEditTrabajoOperarioListener, ICodigoAparato, OnEditContactoListener{
		
	private Parte parte;
	
	private User usuario;

	private int idRecordatorio;

	private Administrador admin;
	
	private boolean isAlapont, isPolo, isInyman, isMecano, isVertitec, isJohima, isDepablos, isPuertas, isSoren, verDatosTecnicos;

	private Aparato aparato;
	
	/**
	 * Worked out once per activity instance at construction. loadModel only reads it.
	 */
	private final boolean allowModificarFechasFirmas = Company.isCORCAN() ||
			Company.isABA() || Company.isDurango() || Company.isMeleva() || Company.isReco() || Company.isInel() || Company.isExcelsior() || Company.isPuertasJurado();
			
	private UIClientHelper clientHelper;
	private UIAdminHelper adminHelper;

	
	/**
	 * Fills every widget from parte and aparato, then shows, hides or relabels widgets per
	 * company. This method is called again from the vandalismo checkbox handlers, so each run
	 * registers its listeners again and must leave the screen the same whatever the previous state
	 * was.
	 */
	private void loadModel()
	{
		// The date-time format uses the device's default locale. Every date on this screen goes
		// through this one format, so they all look alike.
		DateFormat adf = DateFormat.getDateTimeInstance();
		
		if (!DorderelConfig.dorderelConfig().hasPartesInternos())
		{
			ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
			ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
		}
		
		if (DorderelConfig.dorderelConfig().showTabObservacionesInternas()){
			ViewUtils.fillString(this, R.id.observaciones_libre, parte.getObservacionesInternas());			
		}
			
		
		// The status strip is coloured only when an aparato was loaded. Color "1" gives red, "2"
		// green, "3" amber, and any other value, including null, gives yellow.
		if (Company.isOnLevel() && aparato != null){
			TextView textView = (TextView) findViewById(R.id.estado);
			if (textView != null){
				textView.setVisibility(View.VISIBLE);
				if (Objects.equals(aparato.getColor(), "1")){
					textView.setBackgroundColor(Color.rgb(249, 0, 11));
				}else 	if (Objects.equals(aparato.getColor(), "2")){
					textView.setBackgroundColor(Color.rgb(52, 255, 21));
				}else 	if (Objects.equals(aparato.getColor(), "3")){
					textView.setBackgroundColor(Color.rgb(255, 191, 0));
				}else{
					textView.setBackgroundColor(Color.rgb(255, 252, 22));
				}
			}
		}
		
		// This fill comes first on purpose. The Duplex branch below overwrites the same field with
		// the reference, so swapping the order would show the code instead of the reference.
		ViewUtils.fillString(this, R.id.codigoAparato, parte.getCodigoAparato());
		
		if (Company.isDuplex()){
			ViewUtils.fillString(this, R.id.codigoAparato, parte.getReferenciaAparato());
		}
		else if (Company.isHispalis()){
			ViewUtils.setVisibility(this, R.id.lbl_num_ot_desde_parte, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.num_ot_desde_parte_layout, View.VISIBLE);
			ViewUtils.fillString(this, R.id.num_ot_desde_parte, parte.getNumeroOT());
			
			ViewUtils.setOnClickListener(this, R.id.btn_add_material_from_ot, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The OT number is read from the label view rather than the num_ot_desde_parte
					// field, so an empty label blocks the add.
					String codigoOt = ViewUtils.getStringView(FichaParteActivity.this, R.id.lbl_num_ot_desde_parte, null);
					if (StringUtils.isEmpty(codigoOt)){
						ViewUtils.toast(FichaParteActivity.this,"Rellenar Nº de OT para añadir artículo");
					} else {
						// The material line is a bare Articulo with only a description, "OT 1234"
						// when the OT is 1234. It goes into the operario's own warehouse.
						Articulo articulo = new Articulo();
						articulo.setDescripcion("OT " + codigoOt);
						
						parte.addMaterial( articulo, usuario.getCodigoAlmacen(), 
								false, false, false, -1, false, false, null, null, null, false);
						
						ViewUtils.toast(FichaParteActivity.this,"Articulo añadido");
					}
				}
			});
			
		}
		else if (Company.isMaepa()){
			ViewUtils.setVisibility(this, R.id.datos_aparato_maepa, View.VISIBLE);
		}
		else if (Company.isSerki()){
			ViewUtils.setOnClickListener(this, R.id.btnCesion, cesionClicklistener);
			
			ViewUtils.setVisibility(this, R.id.btnCesion, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.cesion, View.VISIBLE);
			ViewUtils.fillBoolean(this, R.id.cesion, parte.isCesion());
		}
		else if (Company.isLaplana() || Company.isMagar()){
			ViewUtils.setVisibility(this, R.id.tv_campana, View.GONE);
		}else if(Company.isJansana()){
			// The value 0 is View.VISIBLE.
			ViewUtils.setVisibility(this, R.id.panel_cb_parte, 0);
		}
		
		// A coded apparatus shows the summary block built from aparato. An uncoded one shows the
		// free-text name and address fields kept on the parte instead.
		if (!Company.isAparatoIncodificado(parte.getCodigoAparato())) {
			if (aparato != null) {
			
				// The fourth flag turns off one section of the summary for the companies listed.
				// Every other argument is a per-company option passed straight to Aparato.getInfo.
				StringBuilder sb = new StringBuilder( aparato.getInfo(true, true, true, 
						!isVertitec && !Company.isEdelPeru() && !Company.isAndes() && !Company.isPlenoVivir()
						&& !Company.isDuplex() && !Company.isAscentec() && !Company.isIberoascensores(), 
						Company.isBosa() || Company.isBosaWB(), null,
						true, Company.isGeXXI(), Company.isGopla() )  ); 
				
				if (isVertitec && aparato.getTipoEngraseContrapesos() != null) {
					sb.append("\n");
					sb.append( getString( R.string.forma_pago )).append(" ");
					sb.append( aparato.getTipoEngraseContrapesos() );
					
					ViewUtils.fillString(this, R.id.festivo, getString(R.string.avisos_24));
					ViewUtils.setVisibility(this, R.id.festivo, VISIBLE);
				}
				if( Company.isPhilbert() ){
					String codigoAparato = aparato.getCodigoAparato();
					
					// The "Tipo de asistencias" heading is written once, before the first aviso
					// only. With no avisos, no heading appears at all.
					boolean primero = true;
					for( TipoAviso aviso : DataContext.getTipoAviso().getByCodigoAparato(codigoAparato) ) {
						if( primero )
							sb.append( "\nTipo de asistencias:" );
						
						sb.append( "\n" ).append( aviso.getDescripcion() );
						primero = false;
					}
					
					if( aparato.getFechaUltimoEngrase() != null )	{
						sb.append( "\n" ).append( DorderelApplication.getAppContext().getText( R.string.ultimo_engrase ) );
						sb.append( " " ).append( StringUtils.getStringDate( aparato.getFechaUltimoEngrase() ) );
					}
				}else{
					if (Company.isDuplex()){
						if (aparato != null){
							if (!StringUtils.isEmpty(aparato.getTipoContrato())){
								sb.append( "\n" ).append( DorderelApplication.getAppContext().getText( R.string.contrato ) );
								sb.append( aparato.getTipoContrato());
							}
							if( aparato.getFechaUltimoEngrase() != null )	{
								sb.append( "\n" ).append( DorderelApplication.getAppContext().getText( R.string.ultimo_engrase ) );
								sb.append( " " ).append( StringUtils.getStringDate( aparato.getFechaUltimoEngrase() ) );
							}
						}
					}
				}
				ViewUtils.fillString(this, R.id.infoAparato, sb.toString());
			}else if (Company.isBaseQualityDoors()){
				// Without a coded aparato, only a parte linked to a card (cardId > 0) shows the
				// name, town and address lines.
				if (parte.getCardId() > 0){
					String text=null; 
					text = StringUtils.addLine(text,parte.getNombreAparato());
					text = StringUtils.addLine(text,parte.getDomicilioAparato());
					text = StringUtils.addLine(text,parte.getPoblacionAparato());
					ViewUtils.fillString(this, R.id.infoAparato, text);
				}
			}
		}else{
			// Here 0 means VISIBLE and 8 means GONE. The structured address panel replaces the
			// summary text.
			ViewUtils.setVisibility(this, R.id.datos_aparato, 0);
			ViewUtils.setVisibility(this, R.id.infoAparato, 8);
			ViewUtils.fillString(this, R.id.nombre_aparato, parte.getNombreAparato());
			ViewUtils.fillString(this, R.id.domicilio_aparato, parte.getDomicilioAparato());
			ViewUtils.fillString(this, R.id.poblacion_aparato, parte.getPoblacionAparato());
			ViewUtils.fillString(this, R.id.codigo_postal_aparato, parte.getCodigoPostalAparato());
			ViewUtils.fillString(this, R.id.referencia_aparato, parte.getReferenciaAparato());
		}
		
		if (Company.isExtinsa()){
			ViewUtils.fillString(this, R.id.cb_foso, "Inicio");
			ViewUtils.fillString(this, R.id.cb_cabina, "Fin");
			ViewUtils.setVisibility(this, R.id.panel_cb, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.cb_cabina, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.cb_foso, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.cb_maquinas, View.GONE);
		}
		
		if (Company.isAisdel() || Company.isBaseAisdel()){
			ViewUtils.setVisibility(this, R.id.cbNoFacturarDesplazamiento, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.cbNoFacturarKm, View.VISIBLE);
			
			ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
			
		}

		if (Company.isVilber()){
			ViewUtils.setVisibility(this, R.id.servicio24hVIP, View.VISIBLE);
		}
		else if (Company.isAsvall() && aparato != null){
			ViewUtils.setVisibility(this, R.id.frame_comercial, View.VISIBLE);
			
			// The comercial name is filled only while the field is empty, so a later loadModel run
			// leaves a shown name in place. The call button is wired only when the zone names
			// operario 3.
			if (StringUtils.isEmpty(ViewUtils.getStringView(this, R.id.comercial, null))) {
				Zona comZona = DataContext.getZonas().getByCodigo(aparato.getCodigoZona());
				if (comZona!=null && !StringUtils.isEmpty(comZona.getCodigoOperario3())){
					ViewUtils.fillString(this, R.id.comercial, DataContext.getUsers().getName(comZona.getCodigoOperario3()));
					ViewUtils.setOnClickListener(this, R.id.btnCallCom, callClicklistener);
				}
			}	
		}
		else if (Company.isErsce()){
			ViewUtils.setOnClickListener(this, R.id.btnFotosAparato, FotosAparatosClicklistener);
			ViewUtils.setVisibility(this, R.id.btnFotosAparato, View.VISIBLE);
		}
		else if (Company.isLazaro()){
			ViewUtils.setVisibility(this, R.id.pre_presupuesto, View.VISIBLE);
			ViewUtils.fillBoolean(this, R.id.pre_presupuesto, parte.isCheck1());
		}
		else if (Company.isAcsa()){
			// Contact details come from the reminder that opened this parte. An idRecordatorio of
			// 0 or less means there is no reminder, so the panel stays hidden.
			if (idRecordatorio > 0) {
								
				Recordatorio recordatorio = DataContext.getRecordatorios().getById(idRecordatorio);
				
				if (recordatorio != null){
					
					ViewUtils.setVisibility(this, R.id.persona_contacto_text, View.VISIBLE);
					ViewUtils.setVisibility(this, R.id.persona_contacto, View.VISIBLE);
					
					ViewUtils.setVisibility(this, R.id.telefono_contacto_text, View.VISIBLE);
					ViewUtils.setVisibility(this, R.id.frame_telefono_contacto, View.VISIBLE);
					
					ViewUtils.setVisibility(this, R.id.piso_contacto_text, View.VISIBLE);
					ViewUtils.setVisibility(this, R.id.piso_contacto, View.VISIBLE);
					
					ViewUtils.fillString(this, R.id.persona_contacto, recordatorio.getPersonaContacto());
					ViewUtils.fillString(this, R.id.telefono_contacto, recordatorio.getTelefonoContacto());
					ViewUtils.fillString(this, R.id.piso_contacto, recordatorio.getPisoContacto());		
				}				
			}				
		}
		else if (Company.isCamprubi()){
			if (aparato != null){
				
				ViewUtils.setVisibility(this, R.id.notas_aparato, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.notas_aparato_text, View.VISIBLE);
				
				ViewUtils.fillString(this, R.id.notas_aparato, aparato.getLlavin());			
				
			}				
		}
		else if (Company.isRpaAutmatismos()){
			EditText presupuestoObsEditText = (EditText) findViewById(R.id.presupuesto_obs);
			CheckBox chkPresupuesto = (CheckBox) findViewById(R.id.checkPresupuesto);
			if (presupuestoObsEditText != null && chkPresupuesto != null){
				// The checkbox is only ever set here, never cleared. Enabling the notes field
				// follows the parte flag. The listener keeps the notes field and parte.presupuesto
				// in step with the checkbox.
				if (parte.isPresupuesto()) chkPresupuesto.setChecked(true);
				
				ViewUtils.setEnabled(this, R.id.presupuesto_obs, parte.isPresupuesto());
				ViewUtils.fillString(this, R.id.presupuesto_obs, parte.getPresupuestoObs());
				ViewUtils.setOnCheckedChangeListener(this, R.id.checkPresupuesto, (buttonView, checked) -> {
					ViewUtils.setEnabled(this, R.id.presupuesto_obs, checked);
					parte.setPresupuesto(checked);
				});				
			}				
		}
		else if (Company.isValida()){
			if (aparato != null){
				
				ViewUtils.setVisibility(this, R.id.notas_aparato_text, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.notas_aparato, View.VISIBLE);
				
				ViewUtils.fillString(this, R.id.notas_aparato, aparato.getDiametroCable());			
				
			}				
		}
		else if (Company.isZaragoza() || Company.isElectricidadAragon() || Company.isEbyp() || Company.isKronolift() || Company.isDepablosERP() || Company.isOctavio() || Company.isElevabal() || Company.isDurango() || Company.isImeleva()){
			// Request codes 900 and 901 tell start-date picks from end-date picks when the result
			// comes back. For the end date, companies that edit a separate end date open the
			// picker on fechaFinEdit instead of fechaFin.
			ViewUtils.setOnClickListener(this, R.id.fecha_inicio, v ->{
				showDateTime(900, parte.getFechaInicio());
			});		
			ViewUtils.setOnClickListener(this, R.id.fecha_fin, v ->{
				showDateTime(901, 
						Company.hasFechaFinEdit() ||  Company.isDurango() || Company.isImeleva()
						|| Company.isPuertasJurado()? 
								parte.getFechaFinEdit() : parte.getFechaFin());
			});
		}
		else if (Company.isCondal()){
			loadModelCondal();
		}else if (Company.isExtinsa()){
			ViewUtils.setText(this, R.id.codigoAparato_text, getString(R.string.instalacion));
			ViewUtils.setVisibility(this, View.GONE, R.id.atrapamiento,R.id.conflictivo,R.id.festivo,R.id.lblParado, 
									R.id.tipoAviso,R.id.info_marcaje, R.id.estadoAparato);
			

			ViewUtils.setVisibility(this, R.id.frame_telefonos, View.VISIBLE);
			if (aparato != null){
				ViewUtils.fillString(this, R.id.telefono_apa1, aparato.getTelefono());
				ViewUtils.fillString(this, R.id.telefono_apa2, aparato.getTipoTelefono());
				
				ViewUtils.setOnClickListener(this, R.id.btnCall_tel_apa1, callClicklistener);
				ViewUtils.setOnClickListener(this, R.id.btnCall_tel_apa2, callClicklistener);
				
				// observaciones_internas and observaciones_libre show apparatus data here as
				// read-only fields.
				ViewUtils.fillString(this, R.id.observaciones_internas, aparato.getObservaciones());
				ViewUtils.fillString(this, R.id.observaciones_internas, aparato.getObservaciones());
				ViewUtils.setFocusable(this, R.id.observaciones_internas, false);
				
				ViewUtils.fillString(this, R.id.observaciones_libre, aparato.getTipoParacaidas());
				ViewUtils.setFocusable(this, R.id.observaciones_libre, false);
				
				// The door selector appears only for an apparatus of engrase type "P". The field
				// shows "code-description" of the chosen concept, or is cleared when there is
				// none.
				if (StringUtils.isEquals(aparato.getTipoEngraseCabina(), "P")){
					ViewUtils.fillString(this, R.id.tipoPuerta_text, "Puerta");
					ViewUtils.setVisibility(this, R.id.tipoPuerta, View.VISIBLE);
					ViewUtils.setVisibility(this, R.id.tipoPuerta_text, View.VISIBLE);
					ViewUtils.setVisibility(this, R.id.btnTipoPuerta, View.VISIBLE);
					ViewUtils.setOnClickListener(this, R.id.btnTipoPuerta, new View.OnClickListener() {						
						@Override
						public void onClick(View arg0) {
							LineasPuertaActivity.showPuertas(FichaParteActivity.this, aparato.getCodigoAparato());									
						}
					});
					
					if (!StringUtils.isEmpty(parte.getCodigoConcepto())){
						String text = String.format("%s-%s", parte.getCodigoConcepto(), parte.getDescripcionConcepto());
						ViewUtils.fillString(this, R.id.tipoPuerta, text);
					}else {
						ViewUtils.fillString(this, R.id.tipoPuerta, null);
					}
				}
			}
			// For this company the foso and cabina boxes were relabelled "Inicio" and "Fin" above.
			// They show whether the first and second marking have been recorded.
			ViewUtils.fillBoolean(this, R.id.cb_foso, parte.getMarcaje()!=null);
			ViewUtils.fillBoolean(this, R.id.cb_cabina, parte.getMarcaje2()!=null);
			
			
		}

		if (Company.isBaseRetec() || Company.isAlapontSL()){
			ViewUtils.setVisibility(this, R.id.servicio24h, View.GONE);
			ViewUtils.setVisibility(this, R.id.imprimir_fotos, View.GONE);
			ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
			ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
			ViewUtils.setVisibility(this, R.id.btnCodigoBarras, View.GONE);
			if (!Company.isAlapontSL()) ViewUtils.setText(this, R.id.codigoAparato_text, "Puerta");
		}
	
		if (Company.isJaDelCampo()){
			ViewUtils.setVisibility(this, R.id.recurso_preventivo, View.VISIBLE);
			ViewUtils.fillBoolean(this, R.id.recurso_preventivo, parte.isRecursoPreventivo());
		}

		if (Company.isEbyp() || Company.isLevelMurcia()){
			ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
			ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
		}

		if (Company.isCORCAN()){
			ViewUtils.setVisibility(this, R.id.tipo_elevador, VISIBLE);
		}
		
		if (Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico()) {
			ViewUtils.setVisibility(this, R.id.servicio24h, View.GONE);
			ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
			ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
		}
		
		if (Company.isOmegaTarraco()){
			ViewUtils.setVisibility(this, R.id.frame_tipoAviso, VISIBLE);
			ViewUtils.setVisibility(this, R.id.tipo_aviso_text, VISIBLE);
			if (!StringUtils.isEmpty(parte.getTipoDescripcion())){
				TipoAviso ta = DataContext.getTipoAviso().getById(parte.getTipoDescripcion());
				if (ta != null){
					ViewUtils.fillString(this, R.id.tipo_Aviso, ta.getDescripcion());
				}
			} 
			
			ViewUtils.setOnClickListener(this, R.id.btnTipoAviso, searchDescripcionListener) ;
		}
		
		if (Company.isEverest() || Company.isUtebo() || Company.isQualityLimp()){
			ViewUtils.setText(this, R.id.codigoAparato_text, getString(R.string.instalacion));
			ViewUtils.setVisibility(this, R.id.servicio24h, View.GONE);
			ViewUtils.setVisibility(this, R.id.btnCodigoBarras, View.GONE);
			ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
			ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
			ViewUtils.setVisibility(this, R.id.imprimir_fotos, View.GONE);
			ViewUtils.setText(this, R.id.observaciones_pda_text, getString(R.string.observaciones_instalacion));
			
			ViewUtils.setVisibility(this, R.id.tv_desplazamiento, View.GONE);
			ViewUtils.setVisibility(this, R.id.fecha_desplazamiento, View.GONE);		
			ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);				
			ViewUtils.setVisibility(this, R.id.finalizadoEnFirma, View.GONE);
			ViewUtils.setVisibility(this, R.id.estadoAparato, View.GONE);
			
			ViewUtils.setVisibility(this, R.id.tvPuntuacion, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.spPuntuacion, View.VISIBLE);	
			
			ViewUtils.setText(this, R.id.tv_EnvEma, getString(R.string.email));
			// The spPuntuacion spinner stores the parte's puntuacion. Enier reuses the same
			// spinner further down, labelled as hour type.
			ViewUtils.setSpinnerItem(this,R.id.spPuntuacion,parte.getPuntuacion());
		}
		if( Company.isBataller()){
			
			ViewUtils.setVisibility(this, R.id.finalizado, View.GONE);
			ViewUtils.setVisibility(this, R.id.resolucion_parte_text, View.VISIBLE);
			ViewUtils.setText(this, R.id.resolucion_parte_text, "Motivo/Observaciones");
			
			ViewUtils.fillBoolean(this, R.id.finalizado_engrase_accion, parte.isFinalizado());
			// An estadoAparato of 1 means stopped. Any other value leaves the box unchecked.
			ViewUtils.fillBoolean(this, R.id.estadoAparato_engrase_accion, parte.getEstadoAparato() == 1);
			ViewUtils.fillBoolean(this, R.id.vandalismo_engrase_accion, parte.isVandalismo());
			
			ViewUtils.setVisibility(this,R.id.vandalismo, View.GONE);				
			ViewUtils.setVisibility(this,R.id.finalizadoEnFirma, View.GONE);
			ViewUtils.setVisibility(this, R.id.estadoAparato, View.GONE);
			
		}else if (Company.isElevabal()){
			ViewUtils.setText(this, R.id.vandalismo, "Uso inadecuado");
		}else if (Company.isAlandalus()){
			ViewUtils.setVisibility(this, R.id.estadoAparato, View.GONE);
		}else if (Company.isQualityLimp()){
			ViewUtils.setVisibility(this, R.id.firmante, View.GONE);
			ViewUtils.setVisibility(this, R.id.btnContactos, View.GONE);
			ViewUtils.setVisibility(this, R.id.sign_operario1, View.GONE);
			ViewUtils.setVisibility(this, R.id.sign_customer, View.GONE);
			ViewUtils.setVisibility(this, R.id.linearLayout1, View.GONE);
			ViewUtils.setVisibility(this, R.id.firmante_text, View.GONE);
		}
		else if (Company.isArcangel() || Company.isGtc()){
			ViewUtils.setVisibility(this, R.id.selecionado_facturar, View.VISIBLE);
			ViewUtils.fillString(this, R.id.selecionado_facturar,"Facturable");
			ViewUtils.fillBoolean(this, R.id.selecionado_facturar, parte.isFacturable());
		}
		else if (Company.isMaepa() && aparato !=null){
			ViewUtils.fillString(this, R.id.rae_maepa, aparato.getNumRAE());
			ViewUtils.fillString(this, R.id.telefono_cabina_maepa, aparato.getTelefono());
		}else if (Company.isEnier()){
			ViewUtils.setText(this, R.id.tvPuntuacion, "Tipo de hora");
			ViewUtils.setVisibility(this, R.id.tvPuntuacion, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.spPuntuacion, View.VISIBLE);
			ViewUtils.setSpinnerItem(this, R.id.spPuntuacion, parte.getPuntuacion() );	
		}else if (Company.isAltair()){
			ViewUtils.setVisibility(this, R.id.finalizadoEnFirma, View.GONE);
			ViewUtils.setVisibility(this, R.id.finalizado, View.GONE);
		}else if ( Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico()){
			ViewUtils.setText(this, R.id.piso_label, "Cargo");
		}else if (Company.isIberGruas()) {
			ViewUtils.setText(this, R.id.piso_label, "Cargo");
		}else if (Company.isSarek()){
			ViewUtils.setText(this, R.id.piso_label, "DNI");
		}
		
		if (Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico()){
			ViewUtils.setText(this, R.id.estadoAparato, "Grúa Parada");
		}
			
		if (Company.isISL()){
			ViewUtils.setText(this, R.id.codigoAparato_text, "Instalación");
			ViewUtils.setText(this, R.id.observaciones_pda_text, "Observaciones Instalación");
			ViewUtils.setText(this, R.id.piso_label, "Cargo");
			ViewUtils.setVisibility(this, R.id.servicio24h, View.GONE);
			ViewUtils.setVisibility(this, R.id.estadoAparato, View.GONE);
			ViewUtils.setVisibility(this, R.id.btnContactos, View.GONE);
			ViewUtils.setVisibility(this, R.id.btnCodigoBarras, View.GONE);
		}else if (Company.isValida()){
			ViewUtils.setText(this, R.id.servicio24h, "Servicio Fuera de Horario");
		}
		else if (Company.isExcel()){
			ViewUtils.setText(this, R.id.servicio24h, getString(R.string.asistencia_24h));
			ViewUtils.setVisibility(this, R.id.btnTelefonoCabina, VISIBLE);
			ViewUtils.setOnClickListener(this, R.id.btnTelefonoCabina, v -> {
				if (aparato != null && !StringUtils.isEmpty(aparato.getTelefono())){
		            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
		            ClipData clip = ClipData.newPlainText("text", aparato.getTelefono());  
		            clipboard.setPrimaryClip(clip);               
		            Toast.makeText(getApplicationContext(), "¡Teléfono cabina copiado!", Toast.LENGTH_SHORT).show();
		        }
			});
		}

		if ( Company.isPuertas()){
			ViewUtils.setText(this, R.id.codigoAparato_text, "Nº puerta");
			ViewUtils.setText(this, R.id.observaciones_pda_text, "Observaciones puerta");
			ViewUtils.setText(this, R.id.estadoAparato, "Puerta parada");
			ViewUtils.setText(this, R.id.conflictivo, "Puerta conflictiva");
			
			ViewUtils.setText(this, R.id.piso_label, "Piso o Cargo");
			
			if (Company.isOctavio()){
				ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
				ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
				
				ViewUtils.setVisibility(this, R.id.num_parte_pda_title, View.GONE);
				ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
				ViewUtils.setVisibility(this, R.id.frame_fechas, View.VISIBLE);
			}
		}
		// Central, Bataller and Ciasur always hide the aviso number. Every other company may get
		// the company-specific extras in this branch.
		if (!Company.isCentral() && !Company.isBataller() && !Company.isCiasur()){
			if( Company.isEnier()){
				ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
				ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
				ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
				ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
			}
			else if (Company.isServel()){
				
				ViewUtils.fillBoolean(this, R.id.tipoParado, true); 
				ViewUtils.setVisibility(this, R.id.tipo_alarma, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE); 
					
				// A null marking type selects "ninguno", "V" selects vandalismo and "T" selects
				// tormenta. Any other value selects no radio button.
				if( parte.getTipoMarcaje() == null )
					ViewUtils.fillBoolean(this, R.id.rb_ninguno, true);
				
				if( parte.getTipoMarcaje() != null && parte.getTipoMarcaje().equals("V") ) {					 
					ViewUtils.fillBoolean(this, R.id.rb_vandalismo, true);
				}
				if( parte.getTipoMarcaje() != null && parte.getTipoMarcaje().equals("T") ){
					ViewUtils.fillBoolean(this, R.id.rb_tormenta, true);
				}
			}
			else if (Company.isBeltran()){
				if (parte.getNumParteDorderel() != null){
					ViewUtils.setVisibility(this, R.id.num_parte_text, View.VISIBLE);
					ViewUtils.setVisibility(this, R.id.num_parte, View.VISIBLE);
					ViewUtils.fillString(this, R.id.num_parte, parte.getNumParteDorderel());
				}
			}
		}
		else{
			ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
			ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
			
			if (Company.isCiasur()){
				ViewUtils.setVisibility(this, R.id.imprimir_fotos, View.GONE);
				ViewUtils.setVisibility(this, R.id.imprimir_fotos_firmas, View.VISIBLE);
			}
			else if (Company.isBataller()){
				ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
				ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
			}
		}

		ViewUtils.fillString(this, R.id.num_aviso, parte.getNumAviso());
		ViewUtils.fillString(this, R.id.email_pda, parte.getEmailPDA());

		ViewUtils.fillBoolean(this, R.id.imprimir_fotos, parte.isImprimirFotos());
		// For Elevan this overrides the parte value, so the box always starts ticked.
		if (Company.isElevan()){
			ViewUtils.fillBoolean(this, R.id.imprimir_fotos, true);
		}
		if( parte.getFechaInicio() != null )
			ViewUtils.fillString(this, R.id.fecha_inicio, adf.format(parte.getFechaInicio()));
		
		if( parte.getFechaFin() != null )
			ViewUtils.fillString(this, R.id.fecha_fin, adf.format(parte.getFechaFin()));
		
		if( parte.getFechaDesplazamiento() != null )
			ViewUtils.fillString(this, R.id.fecha_desplazamiento, adf.format(parte.getFechaDesplazamiento()));
		
		// This runs after the fechaFin fill above, so an edited end date, when present, replaces
		// the real one in the same field.
		if (parte.getFechaFinEdit() != null)
			ViewUtils.fillString(this, R.id.fecha_fin, adf.format(parte.getFechaFinEdit()));
		
		if( parte.getFechaFin() != null && (Company.isEverest() || Company.isUtebo() || Company.isQualityLimp()))
			ViewUtils.fillString(this, R.id.fecha_finFichaje, adf.format(parte.getFechaFin()));
			
		ViewUtils.fillString(this, R.id.num_parte_pda, parte.getNumPartePDA());
		
		ViewUtils.fillBoolean(this, R.id.vandalismo, parte.isVandalismo());
		
		if (Company.isAPM()){
			ViewUtils.fillString(this, R.id.finalizadoEnFirma, getString(R.string.parte_cerrado));
			ViewUtils.fillString(this, R.id.finalizado, getString(R.string.parte_cerrado));
		}
		
		if( aparato != null )
		{
			ViewUtils.fillBoolean(this, R.id.servicio24h, aparato.isServicio24Horas());
			ViewUtils.fillBoolean(this, R.id.servicio24hVIP, aparato.isTecalamin());
			
			// Johima always shows the 24h box unticked, whatever the apparatus says.
			if (isJohima) {
				ViewUtils.fillBoolean(this, R.id.servicio24h, false);
			}
			
			ViewUtils.fillBoolean(this, R.id.festivo, aparato.isFestivoReducido());	
			
			if( Company.isCoinsa() && aparato != null ){
				ViewUtils.setVisibility( this, R.id.servicio24h, VISIBLE );
				ViewUtils.setVisibility( this, R.id.festivo, VISIBLE );
				
				ViewUtils.fillBoolean( this, R.id.servicio24h, aparato.isServicio24Horas() );
				ViewUtils.fillBoolean( this, R.id.festivo, aparato.isFestivoNormal() );
				
				ViewUtils.setVisibility( this, R.id.servicioSt24h, VISIBLE );
				ViewUtils.fillBoolean( this, R.id.servicioSt24h, aparato.isSt24h() );
			}
			
			// aparato is already known to be non-null inside this block.
			String observaciones = ( aparato != null ) ? aparato.getObservaciones() : null;
			
			if( Company.isSoren() ){
				ViewUtils.setText( this, R.id.finalizadoEnFirma, "Comprobado y verificado" );
				ViewUtils.setText( this, R.id.finalizado, "Comprobado y verificado" );
				
				ViewUtils.setVisibility( this, R.id.servicio24h, GONE );
				ViewUtils.setVisibility( this, R.id.imprimir_fotos, GONE );
				
				ViewUtils.setText( this, R.id.observaciones_llaves_text, getString( R.string.ubicacion_llaves ) );
				
				ViewUtils.setVisibility( this, R.id.observaciones_llaves_text, VISIBLE );
				ViewUtils.setVisibility( this, R.id.observaciones_llaves, VISIBLE );
				ViewUtils.fillString( this, R.id.observaciones_llaves, aparato.getLlavin() );
			}
			
			ViewUtils.fillString(this, R.id.observaciones_pda, observaciones);
			if (Company.isTecvalift()) {
				ViewUtils.fillString(this, R.id.observaciones2, observaciones);
				ViewUtils.setText(this, R.id.observaciones2_text, "Observaciones del Aparato");	
				
				ViewUtils.setVisibility(this, R.id.btnCodigoBarras, GONE);

			}
			

			// The PDA observations become editable only for companies allowed to change them.
			// Otherwise the layout's default enabled state stays.
			if (Company.permitirModificarObsPDA() || Company.permitirModificarObsPDAPrimeraPantalla()
					|| Company.isHeras()) {
				ViewUtils.setEnabled(this, R.id.observaciones_pda, true);				
			}
			
			if( isMecano ) {
				ViewUtils.fillString(this, R.id.observaciones_llaves, aparato.getTipoSalaMaquinas());
				ViewUtils.fillString(this, R.id.observaciones_trabajos, aparato.getSituacionSalaMaquinas());
				ViewUtils.fillString(this, R.id.observaciones_partes, aparato.getGrupoTractor());
				ViewUtils.fillString(this, R.id.llaves, aparato.getGuiasCabina());
			}
		}

		if (isPolo || Company.isGeXXI())
			ViewUtils.setVisibility(this, R.id.servicio24h, View.GONE);
		
		if (Company.isGeXXI()){
			ViewUtils.setText(this, R.id.btnAddRecordatorio, getText(R.string.add_recordatorio_gexxi).toString());
		}
		
		if (Company.isExcelsior()){
			ViewUtils.setText(this, R.id.vandalismo, getString(R.string.facturable));
		}else if (Company.isAlapont()){
			ViewUtils.setText(this, R.id.vandalismo, getString(R.string.fact_pda));
			
			if (aparato != null && !StringUtils.isEmpty(aparato.getTelefono())){
				ViewUtils.setVisibility(this, View.VISIBLE, R.id.frame_info, R.id.frame_telefono_cabina);
				ViewUtils.setText(this, R.id.telefono_cabina, aparato.getTelefono());
				ViewUtils.setOnClickListener(this, R.id.btnCallCabina, callClicklistener);
			}
			
			
			CheckBox vandalismo = (CheckBox) findViewById(R.id.vandalismo);
			if (vandalismo != null){
				
				ViewUtils.setText(this, R.id.text_fact, "Avería causada por averías de agentes atmosférico, vandalismo y otras incidencias");
				ViewUtils.setVisibility(this, R.id.text_fact, parte.isVandalismo() ? View.VISIBLE : View.GONE);
				
				vandalismo.setOnCheckedChangeListener((compoundButton, b) -> {
					if (compoundButton.isChecked()){
							AlertDialog.Builder adb = new AlertDialog.Builder(FichaParteActivity.this);
						    adb.setMessage("¿Está seguro de fact.pda por posible avería de agentes atmosféricos, vandalismos y otras incidencias?").setCancelable(true)
						    .setIcon(android.R.drawable.ic_dialog_alert)
						    .setPositiveButton(R.string.yes, (dialog, id) -> {
								parte.setVandalismo(true);
								loadModel();
						    	
						    })
						    .setNegativeButton(R.string.cancel, (dialog, id) -> {
								dialog.cancel();
								parte.setVandalismo(false);
								loadModel();
						    });
						 
						    AlertDialog alert = adb.create();
						    alert.show();
						    
						    
					}else {
						parte.setVandalismo(false);
						loadModel();
					}
				
				});
			}
		}
		else if (Company.isTecvalift() ){
			ViewUtils.setVisibility(this, R.id.observaciones_pda, View.GONE);
			ViewUtils.setVisibility(this, R.id.observaciones_pda_text, View.GONE);
		}else if (Company.isBosa() || Company.isBosaWB()){
			ViewUtils.setVisibility(this, R.id.frame_notas, View.VISIBLE);		
		}
		
		if (isPuertas){
			ViewUtils.setVisibility(this, R.id.estadoAparato, View.GONE);
		}
		
		if (Company.isMaquinas()){
			ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
			ViewUtils.setVisibility(this, R.id.servicio24h, View.GONE);
			ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
			ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
			ViewUtils.setVisibility(this, R.id.imprimir_fotos, View.GONE);
			
			ViewUtils.setText(this, R.id.piso_label, "Departamento");
			ViewUtils.setText(this, R.id.estadoAparato, "Máquina parada");
			ViewUtils.setText(this, R.id.codigoAparato_text, "Máquina");
			ViewUtils.setText(this, R.id.observaciones_pda_text, "Observaciones de la Máquina");
			
			ViewUtils.setVisibility(this, R.id.frame_fechas, View.VISIBLE);		
		}
		
		if (aparato != null){
			
			// Serki and Coinsa show the PDA-specific observations. Every other company shows the
			// general observations.
			String txt = !Company.isSerki() && !Company.isCoinsa() ? aparato.getObservaciones() : aparato.getObservacionesPDA();
			ViewUtils.fillString(this, R.id.observaciones_pda1, txt);
		}
		
		// Companies outside this list get a checkbox that unlocks observaciones_pda1 in the else
		// branch.
		if( !Company.isBeltran() && !Company.isMagar() && !Company.isValida() && !Company.isElevamon() 
				&& !Company.permitirModificarObsPDAPrimeraPantalla() && !Company.isHeras()){
			if( Company.isCoinsa() ){
				ViewUtils.setEnabled(this, R.id.observaciones_pda1, true);

				// Coinsa refills the field that was filled just above, this time always with the
				// PDA observations.
				ViewUtils.fillString( this, R.id.observaciones_pda1, aparato.getObservacionesPDA() );	
			}
			else if( Company.isAcsa() ){
				ViewUtils.fillString( this, R.id.observaciones_pda1, aparato.getObservacionesPDA() );
			}
			else	 if( Company.isTecvalift() && findViewById(R.id.observaciones_pda_chk) != null ) {
				ViewUtils.setVisibility(this, R.id.finalizado, View.GONE);
				
				ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
				ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
				
				CheckBox cbActivarEdicion = (CheckBox) findViewById(R.id.observaciones_pda_chk);
				
				// Only the state the checkbox has right now is applied. After that, the listener
				// controls whether observaciones2 is editable.
				if( cbActivarEdicion.isChecked() ) {
					ViewUtils.setEnabled(this, R.id.observaciones, true);
				} else {
					ViewUtils.setEnabled(this, R.id.observaciones2, false);
				}
				
				ViewUtils.setVisibility(this, R.id.observaciones_pda_chk, VISIBLE);
				ViewUtils.setOnCheckedChangeListener(this, R.id.observaciones_pda_chk, (buttonView, checked) -> {
					ViewUtils.setEnabled(this, R.id.observaciones2, checked);
					
					// Unticking throws away local edits. The observations are reloaded from the
					// stored apparatus and the pending-transfer flag is cleared, so the edited
					// text is never sent.
					if( !checked && aparato != null )  {
						Aparato aparatoDB = DataContext.getAparatos().getByCodigoAparato(aparato.getCodigoAparato());
						
						aparato.setObservaciones(aparatoDB.getObservaciones());
						
						ViewUtils.fillString(this, R.id.observaciones2, aparatoDB.getObservaciones());
						
						aparato.setPendienteTraspaso(false);
					}
				});
			}
		} else {

			if( Company.isMagar() )
				ViewUtils.setEnabled( this, R.id.observaciones_pda1, true );
			
			if (Company.isHeras() || Company.isSigma())
				ViewUtils.fillString(this, R.id.observaciones_pda1, aparato != null ? aparato.getObservacionesPDA() : null );
			else
				ViewUtils.fillString(this, R.id.observaciones_pda1, aparato != null ? aparato.getObservaciones() :  null);
		
			ViewUtils.setVisibility(this, R.id.observaciones_pda_chk1, VISIBLE);
			
			if (Company.isHeras() || Company.isSigma())
				ViewUtils.setText(this,  R.id.observaciones_pda_chk1, "Observaciones Aparato");
			
			// Unticking restores both observation fields from the stored apparatus and clears
			// pendienteTraspaso, so no local edit is kept for sync.
			ViewUtils.setOnCheckedChangeListener(this, R.id.observaciones_pda_chk1, (buttonView, checked) -> {
				ViewUtils.setEnabled(this, R.id.observaciones_pda1, checked);
				if( !checked && aparato != null )  {
					Aparato aparatoDB = DataContext.getAparatos().getByCodigoAparato(aparato.getCodigoAparato());
					aparato.setObservaciones(aparatoDB.getObservaciones());
					aparato.setObservacionesPDA(aparatoDB.getObservacionesPDA());
					
					if (Company.isHeras() || Company.isSigma())
						ViewUtils.fillString(this, R.id.observaciones_pda1, aparatoDB.getObservacionesPDA());
					else
						ViewUtils.fillString(this, R.id.observaciones_pda1, aparatoDB.getObservaciones());
					
					aparato.setPendienteTraspaso(false);
				}
			});
		}
		
		if( isMecano) {
			ViewUtils.fillString(this, R.id.finalizado, getString(R.string.finalizado));
			ViewUtils.fillString(this, R.id.finalizadoEnFirma, getString(R.string.finalizado));
			
			ViewUtils.setVisibility(this, R.id.observaciones_llaves_text, VISIBLE);
			ViewUtils.setVisibility(this, R.id.observaciones_llaves, VISIBLE);
			ViewUtils.setVisibility(this, R.id.observaciones_trabajos_text, VISIBLE);
			ViewUtils.setVisibility(this, R.id.observaciones_trabajos, VISIBLE);
			ViewUtils.setVisibility(this, R.id.observaciones_partes_text, VISIBLE);
			ViewUtils.setVisibility(this, R.id.observaciones_partes, VISIBLE);
			ViewUtils.setVisibility(this, R.id.llaves_text, VISIBLE);
			ViewUtils.setVisibility(this, R.id.llaves, VISIBLE);
		}
		
		if( isMecano || isJohima ) {
			ViewUtils.setVisibility(this, R.id.btnSelDescripcion, VISIBLE);
			
			ViewUtils.setOnClickListener(this, R.id.btnSelDescripcion, v -> {
				Intent intent = new Intent( FichaParteActivity.this, ConceptosList.class);
				intent.putExtra(ConceptosList.PARAM_TIPO, "D");
				// Request code 9 returns a concept of type "D", used as the description.
				startActivityForResult( intent, 9);
			});			
			
		}
		
		if (Company.isExcel()){
			// Each code field is loaded with its own type letter: "M" for motivo, "O" for origen
			// and "R" for resolución.
			loadResolucion(R.id.codigo_motivo, parte.getCodigoAveria3(), "M");
			loadResolucion(R.id.codigo_origen, parte.getCodigoAveria4(), "O");
			loadResolucion(R.id.codigo_resolucion, parte.getCodigoAveria2(), "R");
		}
		
		if (Company.isDomingo()){
			ViewUtils.setVisibility(this, R.id.status_rec_text, View.VISIBLE);			
			ViewUtils.setVisibility(this, R.id.select_status_recordatorio, View.VISIBLE);
			ViewUtils.fillSpinner(this, R.id.select_status_recordatorio, R.array.seleccion_status_list_recordatorios, R.array.seleccion_status_list_recordatorios_values);
		
			
			Spinner recordatoriosSp = (Spinner) findViewById(R.id.select_status_recordatorio);
			if (recordatoriosSp != null) {
				// Every spinner selection, including the first automatic one, reloads the reminder
				// list with the new status filter.
				recordatoriosSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				    @Override
				    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				    	loadRecordatorios();
				    }

				    @Override
				    public void onNothingSelected(AdapterView<?> parentView) {

				    }
				});
			}
			
			
		}else{
			if (Company.isSigma()){
				ViewUtils.setFocusable(this, R.id.observaciones_libre, false);
			}else if (Company.isBosa() || Company.isBosaWB()){
				ViewUtils.setVisibility(this, R.id.imprimir_fotos, View.GONE);				
				ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
				ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
				
				ViewUtils.setVisibility(this, R.id.lbl_email_pda, View.GONE);
				ViewUtils.setVisibility(this, R.id.email_pda, View.GONE);
			}else{
				if (isInyman){
					ViewUtils.setVisibility(this, R.id.lbl_email_pda, View.GONE);
					ViewUtils.setVisibility(this, R.id.email_pda, View.GONE);
					
				}
			}
		}
		
		if (isJohima || Company.isPolo()){
			
			ViewUtils.setText(this, R.id.observaciones_llaves_text, getString( R.string.ubicacion_llaves ));
			ViewUtils.setVisibility(this, R.id.observaciones_llaves_text, VISIBLE);
			ViewUtils.setVisibility(this, R.id.observaciones_llaves, VISIBLE);
			
			ViewUtils.setVisibility(this, R.id.modif_llaves, VISIBLE);
			
			// The keys field starts editable only if "modify keys" is already ticked. Clicking the
			// box toggles it afterwards.
			ViewUtils.setEnabled(this, R.id.observaciones_llaves,  ViewUtils.getBooleanView(this, R.id.modif_llaves ,false));
			
			if (aparato!= null){
				ViewUtils.setOnClickListener(this, R.id.modif_llaves, v -> {
					CheckBox checkbox= (CheckBox)v;
					
					ViewUtils.setEnabled(this, R.id.observaciones_llaves, checkbox.isChecked());						
				});
				ViewUtils.fillString(this, R.id.observaciones_llaves,aparato.getLlavin());
			}
		}
		
		if (Company.isDepablos() || Company.isAPM()){
			ViewUtils.setVisibility(this, R.id.vandalismo, View.GONE);
		}
		
		// Both "finalizado" boxes show the same parte flag. The listener set up further down keeps
		// them in step.
		ViewUtils.fillBoolean(this, R.id.finalizado, parte.isFinalizado());
		ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, parte.isFinalizado());
		
		if 	(!Company.isTecvalift()){
			ViewUtils.fillString(this, R.id.observaciones2, parte.getObservaciones());
		}
		
		ViewUtils.fillString(this, R.id.resolucion, parte.getResolucion());
		
		if (parte.getMarcaje() != null){
			ViewUtils.setVisibility(this, R.id.info_marcaje, View.VISIBLE);
			ViewUtils.fillString(this, R.id.info_marcaje, String.format("%s %s", adf.format(parte.getMarcaje()), parte.getTipoMarcaje()));
			
		}else{
			ViewUtils.setVisibility(this, R.id.info_marcaje, View.GONE);
		}
		
		if (Company.isElcanLasso() ){
			ViewUtils.setVisibility(this, R.id.frame_horas_maquina, VISIBLE);
			ViewUtils.setText(this, R.id.num_horas_maquina, String.valueOf( parte.getHorasMaquina()) );
			
		}else if (Company.isMagg() || Company.isAso()){
			if (parte.getMarcaje2() != null){
				ViewUtils.setVisibility(this, R.id.info_marcaje2, View.VISIBLE);
				ViewUtils.fillString(this, R.id.info_marcaje2, String.format("%s %s", adf.format(parte.getMarcaje2()), parte.getTipoMarcaje2()));
			}else{
				ViewUtils.setVisibility(this, R.id.info_marcaje2, View.GONE);
			}
		}
		else if (Company.isBidea()){
			ViewUtils.setBackgroundColor(this, R.id.observaciones_pda1, Color.WHITE);
			ViewUtils.setTextColor(this, R.id.observaciones_pda1, Color.BLACK);
		}
		
		// Turns on date and signature editing for the companies listed in
		// allowModificarFechasFirmas.
		if (allowModificarFechasFirmas) {
			enableModificarFechasFirma();					
		}
		
		ViewUtils.fillString(this, R.id.firmante, parte.getFirmante());
		ViewUtils.fillString(this, R.id.piso_firmante, parte.getPisoFirmante());	
		
		// Camprubi swaps in its own incidence list only for a parte that is already closed, before
		// the stored item is selected below.
		if (Company.isCamprubiDorderelE() && parte.getFechaFin() != null){			
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_camprubi);
		}
		
		ViewUtils.setSpinnerItem( this, R.id.incidencia_firma, parte.getIncidenciaFirma() );
		
		if( Company.isEpsilon() ) {
			ViewUtils.setVisibility(this, R.id.estadoAparato, View.GONE);
			ViewUtils.setText(this, R.id.btnAddMaterial, "Mi almacén");
		}
		
		ViewUtils.fillBoolean(this, R.id.estadoAparato, parte.getEstadoAparato() == 1);
		
		if( parte.getFechaEntrada() != null )
			ViewUtils.fillString(this, R.id.fecha_entrada, adf.format(parte.getFechaEntrada()));
		
		if( parte.getFechaSalida() != null )
			ViewUtils.fillString(this, R.id.fecha_salida, adf.format(parte.getFechaSalida()));
		
		if( Company.isCoinsa() ) {
			
			ViewUtils.setVisibility( this, R.id.tvAguaFoso, VISIBLE );
			ViewUtils.setVisibility( this, R.id.spAguaFoso, VISIBLE );
			
			ViewUtils.fillSpinner(this, R.id.spAguaFoso, R.array.agua_foso_keys, R.array.agua_foso_values );
			// The spinner position stands for check1: 1 when true, 0 when false.
			ViewUtils.setSpinnerItem( this, R.id.spAguaFoso, parte.isCheck1() ? 1 : 0 );
		}
		else if (Company.isElevan()){
			ViewUtils.setVisibility( this, R.id.presupuestado, VISIBLE );
			ViewUtils.fillBoolean(this, R.id.presupuestado, parte.isPresupuesto());
		}
		else if (Company.isLimarlift()){
			ViewUtils.setVisibility(this, R.id.check1, VISIBLE);
			ViewUtils.setText(this, R.id.check1, getString(R.string.imp_parte_manual));
			ViewUtils.fillBoolean(this, R.id.check1, parte.isCheck1());
		}
		else if( Company.isAPM() ) {
			ViewUtils.setText(this, R.id.check1b, "Golpe"); 
			ViewUtils.fillBoolean(this, R.id.check1b, parte.isCheck1());
			
			ViewUtils.setVisibility( this, R.id.check1b, View.VISIBLE );
			
			if( admin!=null ) {
				ViewUtils.setVisibility(this, VISIBLE, R.id.lbl_administrador, R.id.infoAdministrador);				
				ViewUtils.fillString(this, R.id.infoAdministrador, admin.getInfo());
			}
			
			ViewUtils.setVisibility( this, R.id.calidad_de, VISIBLE );
			
			ViewUtils.setVisibility( this, R.id.calidad_de_text, View.VISIBLE );
			ViewUtils.fillString( this, R.id.calidad_de_text, parte.getObservacionesCalidad() );
			
			ViewUtils.setVisibility( this, R.id.spTipoContacto, VISIBLE );
			// The order of these entries is the index that loadContactos reads through the spinner
			// selection.
			ViewUtils.setSpinnerAdapter( this, R.id.spTipoContacto, new String[]{"Todos los contactos","Contactos contrato","Contactos cliente","Contactos administrador"} );
			ViewUtils.setSpinnerOnItemSelectedListener(this, R.id.spTipoContacto, new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
				
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					loadContactos( true, false );
				}
			});			
		}
		else if( Company.isPlamber() || Company.isSolver() || Company.isABA() ) {
			ViewUtils.setVisibility( this, R.id.enviarPorEmail, VISIBLE );
			ViewUtils.fillBoolean( this, R.id.enviarPorEmail, parte.isEnviarPorEmail() );
		}else if (Company.isTeide()){
			ViewUtils.setVisibility( this, R.id.enviarPorEmail, VISIBLE );
			
			ViewUtils.setText(this, R.id.enviarPorEmail, "Incidencia");
			
		}
		else if ( Company.isValida() ){
			ViewUtils.setText(this, R.id.check1b, "Requereix atenció"); 
			ViewUtils.fillBoolean(this, R.id.check1b, parte.isCheck1());
			
			ViewUtils.setVisibility( this, R.id.check1b, View.VISIBLE );
			
		}else if ( Company.isRuiz() ){
			ViewUtils.setText(this, R.id.check1b, "Requiere atención"); 
			ViewUtils.fillBoolean(this, R.id.check1b, parte.isCheck1());
			
			ViewUtils.setVisibility( this, R.id.check1b, View.VISIBLE );
			
		}else if( Company.isDuplex() ) {
			
			ViewUtils.setVisibility( this, R.id.calidad_de, VISIBLE );
			
			ViewUtils.setVisibility( this, R.id.calidad_de_text, View.VISIBLE );
			ViewUtils.fillString( this, R.id.calidad_de_text, parte.getObservacionesCalidad() );
			
			ViewUtils.fillString(this, R.id.calidad_de, getString(R.string.rut_de_firmante) );
			
		}
		
		if( Company.isRamasest() || Company.isAkasha() || Company.isValls() || Company.isXipdor()
			|| Company.isSolutionLift() || Company.isLaHulla() || Company.isSoler() || Company.isLaplana()
			|| Company.isAPM() || Company.isOctavio()
			)
		{
			ViewUtils.setVisibility( this, R.id.conceptos_text, View.VISIBLE );
			ViewUtils.setVisibility( this, R.id.conceptos, View.VISIBLE );
			
			if (Company.isSoler() || Company.isAPM()){
				ViewUtils.setText(this, R.id.conceptos_text, "Tipo Hora:");
			}
			
			ViewUtils.fillString( this, R.id.concepto, parte.getDescripcionConcepto() );
			
			ViewUtils.fillDouble( this, R.id.num_horas, parte.getHorasCalidad(),false);
			ViewUtils.fillString( this, R.id.motivo_horas, parte.getObservacionesCalidad() );
		}
		
		if( Company.isBosa() || Company.isBosaWB() ) {
			ViewUtils.fillString( this, R.id.nota_interna, parte.getObservacionesCalidad() );
		} else {
			if( Company.isSoren() )
			 ViewUtils.fillString( this, R.id.nota_interna, parte.getObservacionesInternas() );
			else if (Company.isMaber()){
				ViewUtils.setVisibility(this, R.id.num_horas_txt, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.num_horas, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.descripcion_taller_txt, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.descripcion_taller, View.VISIBLE);
				
			}else if (Company.isRamaseGa()){
				ViewUtils.setVisibility(this, R.id.estadoAparato, View.GONE);				
				ViewUtils.setVisibility(this, R.id.frame_kms_parte, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.lbl_num_parte_pda, View.GONE);
				ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
				
				ViewUtils.setVisibility(this, R.id.check1, VISIBLE);
				ViewUtils.setText(this, R.id.check1, "En observación");
				ViewUtils.fillBoolean(this, R.id.check1, parte.isCheck1());
				ViewUtils.fillString(this, R.id.kms_parte, parte.getKmsParte());
				
				ViewUtils.fillString(this, R.id.observaciones_internas, parte.getObservacionesInternas());
			}
		}
		
		if ( Company.isExcel() || Company.isIntegra() || Company.isBeltran() || Company.isSigma() || Company.isAscentec() || Company.isSenkel() || Company.isKronolift() ){
			ViewUtils.setVisibility(this, R.id.frame_observaciones_internas, View.VISIBLE);
			ViewUtils.fillString(this, R.id.observaciones_internas, parte.getObservacionesInternas());
			
			if (Company.isIntegra()){
				ViewUtils.setVisibility(this, R.id.resolucion_sel_title, View.VISIBLE);
				ViewUtils.setText(this, R.id.resolucion_sel_title, "Resolución");				
			}
			
		}
		
		if (Company.isRuiz()){
			ViewUtils.setVisibility(this, R.id.frame_observaciones_internas, View.VISIBLE);
			ViewUtils.fillString(this, R.id.observaciones_internas_avisos, parte.getObservacionesInternas());		
		}
		
		if (Company.isSigma()){
			ViewUtils.fillString(this, R.id.observaciones_libre, aparato.getObservaciones());
			// For Sigma this line reads aparato without a null check, so it expects the apparatus
			// to be loaded.
			pausarParte(R.id.btnPausar);
		}
			
		if( Company.isVilber() )	{
			ViewUtils.fillString( this, R.id.dni, parte.getDni() );
			ViewUtils.setVisibility( this, R.id.frame_dni, VISIBLE );
		}
		if (Company.isEpsilon() ){
			ViewUtils.setVisibility( this, R.id.frame_dni, VISIBLE );
		}
		
		if (Company.isElevan()){
			ViewUtils.fillString( this, R.id.observaciones_edit_text, parte.getObservacionesCalidad() );			
		}
		
		if (Company.isSigmaLift()){
			ViewUtils.setVisibility( this, R.id.check1, VISIBLE );
			
			ViewUtils.setVisibility( this, R.id.CheckEnAlmacen, VISIBLE );
			ViewUtils.setVisibility( this, R.id.CheckEnProveedor, VISIBLE );
			
			ViewUtils.fillBoolean( this, R.id.CheckEnAlmacen, parte.getEnAlmacen() );
			ViewUtils.fillBoolean( this, R.id.CheckEnProveedor, parte.getEnProveedor() );
			
			ViewUtils.setText(this, R.id.check1, "Revisione annuale");
			ViewUtils.fillBoolean(this, R.id.check1, parte.isCheck1());
			
			ViewUtils.setOnCheckedChangeListener( this, R.id.check1, (buttonView, checked) -> {
				// The annual-review box shows the operario questionnaire button only while it is
				// ticked.
				ViewUtils.setVisibility( this, R.id.btnCuestionarioOpe, checked ? 0 : View.GONE );
			});
		}

		if (Company.isExtinsa()){
			ImageButton btnCodigoBarras2 = (ImageButton) findViewById(R.id.btnCodigoBarras2);
			ViewUtils.setVisibility(this, R.id.btnCodigoBarras, View.GONE );
			
			if (btnCodigoBarras2 != null) {
				btnCodigoBarras2.setVisibility(View.VISIBLE);
				
				// Scanning and the incidence listener are set up only while the parte has no end
				// date. Once it is closed, the barcode button is hidden but keeps its space.
				if( parte.getFechaFin() == null ) {
					ViewUtils.setSpinnerOnItemSelectedListener( this, R.id.incidencia_firma, incidenciaFirmaListener );
					
					btnCodigoBarras2.setOnClickListener(v -> {
						final IntentIntegrator integrator = new IntentIntegrator(FichaParteActivity.this);
						
						// Request code 49375 is handed to IntentIntegrator as the scan's request
						// code. Magg and Aso use it once a first marking exists, so the result
						// counts as the second marking.
						if( ( Company.isMagg() || Company.isAso() ) && parte.getMarcaje() != null )
							integrator.setRequestCode(49375);
						
						integrator.initiateScan();
					});
				}
				else{
					// This hides btnCodigoBarras, not btnCodigoBarras2, and assumes that view
					// exists in the layout.
					findViewById(R.id.btnCodigoBarras).setVisibility(View.INVISIBLE);
				}
			}
		}
		else{
			Button btnCodigoBarras = (Button) findViewById(R.id.btnCodigoBarras);			
			if (btnCodigoBarras != null) {
				if( parte.getFechaFin() == null ) {
					ViewUtils.setSpinnerOnItemSelectedListener( this, R.id.incidencia_firma, incidenciaFirmaListener );
					
					btnCodigoBarras.setOnClickListener(viewButton -> {
						final IntentIntegrator integrator = new IntentIntegrator(FichaParteActivity.this);
						
						if( ( Company.isMagg() || Company.isAso() ) && parte.getMarcaje() != null )
							integrator.setRequestCode(49375);
						
						integrator.initiateScan();
					});
				}
				else{
					findViewById(R.id.btnCodigoBarras).setVisibility(View.INVISIBLE);
				}
			}
		}
		
		if (Company.isDurango()) {
			ViewUtils.setVisibility(this, R.id.tipo_parte_layout, 0);
			
			if(!StringUtils.isEmpty(parte.getTipoParte())){
				ViewUtils.setSpinnerItem(this, R.id.tipo_parte_spinner, parte.getTipoParte());
			}
			
		}
		
		Button btnFechaFin = (Button) findViewById( R.id.btnFechaFin );		
		if( btnFechaFin != null ) {
			btnFechaFin.setOnClickListener(view -> {
				// An end scan needs a start date. If an end date already exists, the operario must
				// confirm before it is scanned again.
				if( parte.getFechaInicio() != null ) {
					if( parte.getFechaFin() != null ) {
						AlertDialog.Builder adb = new AlertDialog.Builder( FichaParteActivity.this );
					    adb.setMessage(R.string.nueva_fecha_fin)
					        .setCancelable(false)
					        .setIcon(android.R.drawable.ic_dialog_alert)
					        .setPositiveButton(R.string.si,(dialog, id) -> {
							   	dialog.cancel();
							   	
						    	IntentIntegrator integrator = new IntentIntegrator( FichaParteActivity.this);
						    	integrator.setRequestCode(49375);
						    	integrator.initiateScan();
					       })
					       .setNegativeButton(R.string.no,(dialog, id) -> {
							   	dialog.cancel();
					       });
					    
					    AlertDialog alert = adb.create();
					    
					    alert.show();
					    
					}
					else {
				    	IntentIntegrator integrator = new IntentIntegrator( FichaParteActivity.this );
				    	integrator.setRequestCode(49375);
				    	integrator.initiateScan();
					}
				}
				else {
					Toast.makeText(FichaParteActivity.this, R.string.falta_fecha_inicio, Toast.LENGTH_SHORT).show();	
				}
			});
		}
		
		Button btnFechaFin2 = (Button) findViewById( R.id.btnFechaFin2 );	
		if( btnFechaFin2 != null ) {
			btnFechaFin2.setOnClickListener ( view ->{
				
				if( parte.getFechaInicio() != null ) {
					// Stamps the current time as the end date only once. A second press only shows
					// a toast.
					if( parte.getFechaFin() == null ) {
						DateFormat adf2 = DateFormat.getDateTimeInstance();
						parte.setFechaFin( new Date() );
						ViewUtils.fillString(FichaParteActivity.this, R.id.fecha_finFichaje, adf2.format(parte.getFechaFin()));
					}
					else
						Toast.makeText(FichaParteActivity.this, "Ya hay Fecha Fin", Toast.LENGTH_SHORT).show();
				}
				else
					Toast.makeText(FichaParteActivity.this, R.string.falta_fecha_inicio, Toast.LENGTH_SHORT).show();
						
			});
		}
		
		Button btnFechaInicio = (Button) findViewById( R.id.btnFechaInicio );	
		if( btnFechaInicio != null ) {
			btnFechaInicio.setOnClickListener(view -> {
				// A new start scan first clears the old start date, and only after the operario
				// confirms.
				if( parte.getFechaInicio() != null ) {
					AlertDialog.Builder adb = new AlertDialog.Builder( FichaParteActivity.this );
				    adb.setMessage("Ya hay Fecha Inicio, desea continuar?")
				        .setCancelable(false)
				        .setIcon(android.R.drawable.ic_dialog_alert)
				        .setPositiveButton(R.string.yes,(dialog, id) -> {
				        	parte.setFechaInicio( null );
				    	    	
					    	IntentIntegrator integrator = new IntentIntegrator(FichaParteActivity.this);
					    	integrator.setRequestCode(49375);
					    	integrator.initiateScan();
				       })
				       .setNegativeButton(R.string.cancel,(dialog, id) -> {
							dialog.cancel();
				       });
				    AlertDialog alert = adb.create();
				    alert.show();

				}
				else {
			    	IntentIntegrator integrator = new IntentIntegrator(FichaParteActivity.this);
			    	integrator.setRequestCode(49375);
			    	integrator.initiateScan();
				}
				
			});
		}
		
		
		Button btnFechaInicio2 = (Button) findViewById( R.id.btnFechaInicio2 );	
		if( btnFechaInicio2 != null ) {
			btnFechaInicio2.setOnClickListener ( view -> {
				// Stamps the current time as the start date only once. Later presses do not
				// overwrite it.
				if( parte.getFechaInicio() == null ) {
					DateFormat adf2 = DateFormat.getDateTimeInstance();
					parte.setFechaInicio( new Date() );
					ViewUtils.fillString(FichaParteActivity.this, R.id.fecha_inicio_Fichaje, adf2.format(parte.getFechaInicio()));
				}
				else
					Toast.makeText(FichaParteActivity.this, "Ya hay Fecha Inicio", Toast.LENGTH_SHORT).show();
							
			});
		}

		if( verDatosTecnicos || Company.verPlantillaDatosTecnicos() || Company.isLazaro() ){
			
			Button btnDatosTecnicos = (Button) findViewById(R.id.btnDatosTecnicos);
			if( btnDatosTecnicos != null && aparato != null) {
				// Malift keeps the button hidden but still gets the click handler.
				if( !Company.isMalift() )
					btnDatosTecnicos.setVisibility(View.VISIBLE);
				
				btnDatosTecnicos.setOnClickListener(v -> {
					// The template view takes priority over Lazaro, and Lazaro over the plain
					// apparatus record.
					if( Company.verPlantillaDatosTecnicos() ) {
						ViewUtils.showPlantillaDatosTecnicosActivity(FichaParteActivity.this, parte.getCodigoAparato());
					} else if( Company.isLazaro() ) {
						
						Intent i = new Intent(FichaParteActivity.this, FichaAparatoLazaroActivity.class);

						Bundle bundle = new Bundle();
						bundle.putString("CODIGO_APARATO", parte.getCodigoAparato());
						bundle.putString("TIP_APARATO", aparato.getTipoAparato() );
						bundle.putString("MOD_APARATO", aparato.getTipoAparato2() );
						bundle.putString("TIP_BTN", "generico" );
						i.putExtras(bundle);
						
						startActivity(i);
					} else {
						Intent i = new Intent(FichaParteActivity.this, 
								Company.isAsgonza() || Company.isJarama() ? FichaAparatoAsgonzaActivity.class : FichaAparatoActivity.class);
						
						Bundle bundle = new Bundle();
						bundle.putString("CODIGO_APARATO", parte.getCodigoAparato());
						i.putExtras(bundle);
						
						startActivity(i);
					}
					
				});
			}
		}
		
		if( Company.isLazaro() ) {
			Button btnDatosTecnicos2 = (Button) findViewById(R.id.btnDatosTecnicosEspecificos);
			if( btnDatosTecnicos2 != null && aparato != null) {
				// The specific data button appears only for apparatus types AE1, AE2, AH1 and AH2.
				// This compare needs a non-null tipoAparato.
				if (aparato.getTipoAparato().equals("AE1") || aparato.getTipoAparato().equals("AE2")
						|| aparato.getTipoAparato().equals("AH1") || aparato.getTipoAparato().equals("AH2")){
					btnDatosTecnicos2.setVisibility(View.VISIBLE);
					
					btnDatosTecnicos2.setOnClickListener(v -> {
						
						Intent i = new Intent(FichaParteActivity.this, FichaAparatoLazaroActivity.class);
	
						Bundle bundle = new Bundle();
						bundle.putString("CODIGO_APARATO", parte.getCodigoAparato());
						bundle.putString("TIP_APARATO", aparato.getTipoAparato() );
						bundle.putString("MOD_APARATO", aparato.getTipoAparato2() );
						bundle.putString("TIP_BTN", "especifico" );
						i.putExtras(bundle);
						
						startActivity(i);
						
					});
				}
				else
					btnDatosTecnicos2.setVisibility(View.GONE);
			}			
		}
		
		ImageButton btnConceptos = (ImageButton) findViewById(R.id.btnConceptos);		
		if (btnConceptos != null) {
			btnConceptos.setOnClickListener(v -> {
				if (Company.isAPM()){
					Intent intent = new Intent( FichaParteActivity.this, ConceptosList.class);
					intent.putExtra(ConceptosList.PARAM_TIPO, "T");
					// Request code 11 returns a concept. APM limits the list to type "T".
					startActivityForResult( intent, 11);
				}
				else {
					startActivityForResult( new Intent( FichaParteActivity.this, ConceptosList.class), 11);
				}
			});				
		}

		if (Company.isAsvall() || isVertitec || Company.isLimarlift() || Company.isSoler()
				|| Company.isDictator()){
			ViewUtils.setVisibility(this, R.id.frame_fechas, View.VISIBLE);
		}
		
		loadContactosModel();
		
		if (Company.isDictator() || Company.isSerki()){
			ViewUtils.fillString(this, R.id.observaciones_libre, parte.getObservacionesInternas());
		}
		
		if( Company.activarModuloFacturacion() ){
			loadFacturacion();
		}
					
		// All edit handlers below are attached only while the parte is still open, that is, while
		// it has no end date. A closed parte loads read-only.
		if (parte.getFechaFin() == null) {
			
			CheckBox checkFinalizado = (CheckBox) findViewById(R.id.finalizado);
			CheckBox checkFinalizadoFirma = (CheckBox) findViewById(R.id.finalizadoEnFirma);

			if (checkFinalizado != null) {
				
				// Each finalizado box carries the other one as its tag, so the shared listener can
				// mirror a change onto the other box.
				checkFinalizado.setTag(checkFinalizadoFirma);
				checkFinalizado.setOnCheckedChangeListener(finalizadoListener);				
			}

			if (checkFinalizadoFirma != null) {
				checkFinalizadoFirma.setTag(checkFinalizado);
				checkFinalizadoFirma.setOnCheckedChangeListener(finalizadoListener);
				
				if (isDepablos ){
					checkFinalizadoFirma.setVisibility(View.GONE);					
				}					
			}
		
			TextView view = (TextView) findViewById(R.id.fecha_entrada);
			if( view != null ) {
				view.setOnClickListener(v -> {
					// Request codes 997, 998 and 999 pick the travel, entry and exit dates when
					// the result comes back.
					showDateTime(998, parte.getFechaEntrada());
				});
			}
			
			view = (TextView) findViewById(R.id.fecha_salida);
			if( view != null ) {
				view.setOnClickListener(v -> {
					showDateTime(999, parte.getFechaSalida());
				});
			}
			
			view = (TextView) findViewById(R.id.fecha_desplazamiento);
			if( view != null && (DorderelApplication.getConfig().isPermitirModificarDesplazamiento() || Company.isYelamos() || Company.isOctavio())) {
				view.setOnClickListener(v -> {
					showDateTime(997, parte.getFechaDesplazamiento());
				});
			}
			
			
			// Cume24 uses the shared picker with codes 993 to 995. For the travel date this
			// replaces the click handler set just above.
			if (Company.isCume24()) {
				view = (TextView) findViewById(R.id.fecha_inicio);
				if( view != null ) {
					view.setOnClickListener(clickedView -> {
						ViewUtils.showDateTime( this, parte.getFechaInicio(), 994 );
					});
				}
				view = (TextView) findViewById(R.id.fecha_fin);
				if( view != null ) {
					view.setOnClickListener(clickedView -> {
						ViewUtils.showDateTime( this, parte.getFechaFin(), 995 );
					});						
				}
				view = (TextView) findViewById(R.id.fecha_desplazamiento);
				if( view != null ) {
					view.setOnClickListener(clickedView -> {
						ViewUtils.showDateTime( this, parte.getFechaDesplazamiento(), 993 );
					});
				}
			}

			ImageButton btnContactos = (ImageButton) findViewById(R.id.btnContactos);
			if (btnContactos != null) {
				btnContactos.setOnClickListener(v -> {
					selectContacto(false);
				});
			}
			
			ImageButton btnEmails =	 (ImageButton) findViewById(R.id.btnEmails);
			if (btnEmails != null) {
				btnEmails.setOnClickListener(v -> {
					selectContacto(true);
				});
			}
			
			activaContactos();
			
			ViewUtils.setOnClickListener(this, R.id.btnCallPresidente, callClicklistener);
			ViewUtils.setOnClickListener(this, R.id.btnCallSecretario, callClicklistener);
			ViewUtils.setOnClickListener(this, R.id.btnCallPortero, callClicklistener);
			ViewUtils.setOnClickListener(this, R.id.btnCallContacto, callClicklistener);
			ViewUtils.setOnClickListener(this, R.id.btnNavigator, navigatorClicklistener);
			if(Company.isEbyp()){
				ViewUtils.setVisibility(this, R.id.btnNavigator, View.GONE);
			}
			
			if (Company.hasCuestionarios()){
				Button btnCuestionario = (Button) findViewById( R.id.btnCuestionario );				
				if( btnCuestionario != null ) {
					btnCuestionario.setVisibility(View.VISIBLE);
					btnCuestionario.setOnClickListener(view2 -> {
						askCuestionario();
					});
				}
				
				Button btnCuestionarioOpe = (Button) findViewById( R.id.btnCuestionarioOpe );				
				if( btnCuestionarioOpe != null ) {
					btnCuestionarioOpe.setVisibility(View.VISIBLE);
					btnCuestionarioOpe.setOnClickListener(view2 -> {
						// A questionnaire is assigned only to an open parte that has none yet.
						// Once the parte is closed it opens read-only.
						if( parte.getFechaFin() == null && StringUtils.isEmpty( parte.getCuestionarioOpeId()))
							parte.setCuestionarioOpeId( DataContext.getCuestionario().getActiveCuestionarioIdByTipo("P", "O") );
						
						if( !StringUtils.isEmpty( parte.getCuestionarioOpeId() ) ) {
							Intent intent = new Intent( FichaParteActivity.this, FichaCuestionarioActivity.class);
							
							Bundle bundle = new Bundle();
							bundle.putInt( "ID", parte.getId() );
							bundle.putString( "CUESTIONARIOID", parte.getCuestionarioOpeId() );
							bundle.putString( "TIPO", "P" );
							bundle.putString( "DESTINATARIO", "O" );
							bundle.putBoolean( "PARAM_READONLY", parte.getFechaFin() != null );
							intent.putExtras(bundle);
							startActivity(intent);
						}
						else {
							Toast.makeText(FichaParteActivity.this, R.string.msg_sincuestionario, Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}
	
		if( Company.isExcel() ) {
			// All three lists share request code 23. The PARAM_TIPO value ("O", "M" or "R") tells
			// which field the result belongs to.
			ViewUtils.setVisibility( this, VISIBLE, R.id.label_origen, R.id.frame_origen, 
												    R.id.label_resolucion, R.id.frame_resolucion,
												    R.id.label_motivo, R.id.frame_motivo );
			ImageButton btnOrigen = (ImageButton) findViewById( R.id.btnOrigen );
			if( btnOrigen != null ) {
				btnOrigen.setOnClickListener(v -> {
					Intent intent = new Intent( FichaParteActivity.this, ResolucionAvisoList.class);
					intent.putExtra(ResolucionAvisoList.PARAM_TIPO, "O" );
					startActivityForResult( intent, 23 );
				});				
			}
			
			ImageButton btnMotivo = (ImageButton) findViewById( R.id.btnMotivo );
			if( btnMotivo != null ) {
				btnMotivo.setOnClickListener(v -> {
					Intent intent = new Intent( FichaParteActivity.this, ResolucionAvisoList.class);
					intent.putExtra(ResolucionAvisoList.PARAM_TIPO, "M" );
					startActivityForResult( intent, 23 );
				});				
			}
			
			ImageButton btnResolucion = (ImageButton) findViewById( R.id.btnResolucion );
			if( btnResolucion != null ) {
				btnResolucion.setOnClickListener(v -> {
					Intent intent = new Intent( FichaParteActivity.this, ResolucionAvisoList.class);
					intent.putExtra(ResolucionAvisoList.PARAM_TIPO, "R" );
					startActivityForResult( intent, 23 );
				});				
			}

		}
		
		if( Company.isMarenostrum() ) {
			ViewUtils.setVisibility(this, GONE, R.id.frame_secretario, R.id.frame_portero, R.id.frame_contacto, 
					R.id.email_presidente, R.id.email_text);
			
			if( aparato != null ) {
				ViewUtils.fillString(this,R.id.nombre_presidente, aparato.getPresidente());
				ViewUtils.fillString(this,R.id.telefono_presidente, aparato.getTelPresidente());
				ViewUtils.fillString(this, R.id.piso_presidente, aparato.getPisoPresidente());				
			}	
		}
		
		if (Company.isHeras()) {
			ViewUtils.setText(this, R.id.observaciones_pda_chk1, "Observaciones Aparato");
		}
		
		
		if ((Company.isEverest()||Company.isUtebo()||Company.isQualityLimp())&&(parte.getFechaInicio() != null)) {
			ViewUtils.fillString(this, R.id.fecha_inicio_Fichaje, adf.format(parte.getFechaInicio()));
		}
		
		if (Company.isAitana() || Company.isSesElevacion() || Company.isBadescu()|| Company.isElevador() || Company.isTarazona()
				|| Company.isBSE() || Company.isDasan() || Company.isMoovintec() || Company.isHerclem() || Company.isEMSI()
				|| Company.isArtel() || Company.isAscel() ) {
			ViewUtils.setVisibility(this,R.id.notas_aparato2,VISIBLE);
			ViewUtils.setVisibility(this,R.id.notas_aparato_text2,VISIBLE);
			if (aparato !=null) {
				ViewUtils.fillString(this, R.id.notas_aparato2, aparato.getUbicacionContrapeso());
				
			}
		}
		if (Company.isAndes() || Company.isPlenoVivir()) {
			ViewUtils.setText(this, R.id.num_aviso, getString(R.string.num_aviso_andes));
		}
		
		// The client and admin helpers run after the generic fill, so their values win.
		if ( clientHelper != null ){
			clientHelper.loadModel();
		}
		
		if (adminHelper != null){
			adminHelper.loadModel();
		}
		
		if (Company.isEverest()||Company.isUtebo()){
			ViewUtils.setText(this,R.id.num_parte_text,"Nº Planning");
			ViewUtils.setText(this,R.id.num_parte,parte.getNumPartePDA());
			ViewUtils.setText(this, R.id.tipo_incidencia, parte.getMotivoParado());
			ViewUtils.setText(this, R.id.descripcion_incidencia, parte.getObservacionesParado());
			
			ViewUtils.setVisibility(this,View.VISIBLE,R.id.num_parte_text,R.id.num_parte,R.id.puntucion,R.id.incidenciaEverest);
			ViewUtils.setEnabled(this, R.id.descripcion_incidencia, !StringUtils.isEmpty(parte.getMotivoParado()));
			
			ViewUtils.setOnClickListener(this, R.id.btnTipoIncidencias, v ->{
					Intent i = new Intent( FichaParteActivity.this, TipoOnlineList.class);
					i.putExtra("PARAM_TITLE", "Tipos Incidencia");
					i.putExtra("PARAM_QUUERY_ID", "pdaTiposIncidencia" );
					// Request code 22 returns the chosen incidence type from the online list.
					startActivityForResult(i,22);
			});
		}
		if (Company.isSoler() || Company.isSetel()){
			ViewUtils.setVisibility(this, R.id.panel_aparato_parado, 8);
		}

		if( Company.isCORCAN() ) {
			ViewUtils.setSpinnerItem(this, R.id.tipo_elevador, parte.getCodigoDepartamento());
			
			ViewUtils.setVisibility(this, R.id.tipo_elevador_firma, VISIBLE);
		}
		
		
		// The company-specific loaders run after all the generic setup so they can override any
		// widget set above. At most one from this chain runs.
		if (Company.isBaseRetec()){ 
			loadModelRetec();
		}else if (Company.isAlapontSL()){ 
			loadModelAlapontSL();
		}else if (Company.isAlapont()){ 
			loadModelAlapont();
		}else if (Company.isErsce()){ 
			loadModelErsce();
		}else if (Company.isLevelMurcia() || Company.isLinde()){ 
			loadModelLevelMurcia();
		}else if (Company.isRamaseGa()){ 
			loadModelRamaseGava();
		}else if (Company.isPadilla() || Company.isKarbar() || Company.isReincar()){ 
			loadModelPadilla();
		}else if (Company.isMelco()){ 
			loadModelMelco();
		}else if (Company.isAsmen()){ 
			loadModelAsmen();	
		}else if (Company.isJansana()){ 
			loadModelJansana();	
		}else if (Company.isAutomatismosHuelva()){ 
			loadModelAutomatismosHuelva();			
		}else if (Company.isNexoted()){ 
			loadModelNexoted();			
		}else if (Company.isScoteclift() || Company.isHoistEngineering()){ 
			loadModelScoteclift();		
		}else if (Company.isAisdel() || Company.isBaseAisdel()){ 
			loadModelAisdel();	
		}else if (Company.isCCMedico()){ 
			loadModelCCMedico();	
		}else if (Company.isYelamos()){ 
			loadModelYelamos();	
		}else if (Company.isJaca()){ 
			loadModelJaca();	
		}else if (Company.isElevaris()){ 
			loadModelElevaris();	
		}else if (Company.isAndes() || Company.isPlenoVivir() ){ 
			loadModelAndes();	
		}else if (Company.isMaberCat() ){
			loadModelMabercat();
		}else if (Company.isIMCA() ){
			loadModelImca();
		}else if (Company.isPulse() ){
			loadModelPulse();
		}else if (Company.isMalift() ){
			loadModelMalift();
		}else if (Company.isQualityLimp() ){
			loadModelQualityLimp();
		}else if (Company.isAL2Gruas() ){
			loadModelAl2Gruas();
		}else if (Company.isABA() ||  Company.isMeleva() || Company.isReco() ){
			loadModelABA();
		}else if (Company.isEbyp() ){
			loadModelEbyp();
		}
		// JaDelCampo is outside the chain, so it runs in addition to any loader above.
		if(Company.isJaDelCampo()){
			loadModelJadelCampo();
		}
		
		
		// Ocultar Teclado
		ViewUtils.hideKeyboard( this );

		// This branch runs after everything else, so its contact fields are the final ones.
		if (Company.isRpaAutmatismos()){
			// recogemos los datos de contacto por código de cliente
			List<Contacto> contactos = DataContext.getContactos().getByCodigoCliente(parte.getCodigoCliente());
			
			// This local variable hides the aparato field. It is looked up again from the parte's
			// code.
			Aparato aparato = DataContext.getAparatos().getByCodigoAparato(parte.getCodigoAparato());
			
			// If the parte's client has no contacts, the apparatus owner's contacts are tried
			// instead.
			if (aparato != null && (contactos == null || contactos.isEmpty())) {
				contactos = DataContext.getContactos().getByCodigoCliente( aparato.getCodigoCliente());
			}			
			
			if (contactos != null) {
				// Each contact overwrites the parte's name and phone. The loop stops at the first
				// contact that has both, otherwise the last contact's values remain.
				for (Contacto contacto : contactos) {
					parte.setPersonaContacto(contacto.getNombre());
					parte.setTelefonoContacto(contacto.getTelefono());
					if (parte.getPersonaContacto() != null && parte.getTelefonoContacto() != null) {
						break;
					}
				}
				
			}
			
			ViewUtils.setVisibility(this, R.id.frame_telefonos, View.GONE);
			ViewUtils.setVisibility(this, R.id.subframetel2, View.GONE);
			
			ViewUtils.setVisibility(this, R.id.persona_contacto, View.VISIBLE);
			
			if( parte.getTelefonoContacto() != null)
				ViewUtils.fillString(this, R.id.telefono_contacto, parte.getTelefonoContacto() );
			if( parte.getPersonaContacto() != null)
				ViewUtils.fillString(this, R.id.persona_contacto, parte.getPersonaContacto());
			
			ViewUtils.setOnClickListener(this, R.id.btnCallContacto, callClicklistener);
		}
		
		// Hides the technical data button even after an earlier branch made it visible.
		if (Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isLevelMurcia()) {
			ViewUtils.setVisibility(this, R.id.btnDatosTecnicos, View.GONE);
		}
	}
	
	
	
	private final IncidenciaItemSelectedListener incidenciaFirmaListener = new IncidenciaItemSelectedListener();
	
	private final View.OnClickListener searchDescripcionListener = v -> selectTipoAviso();
	
}
