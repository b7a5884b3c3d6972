package com.dorderel.app;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import com.dorderel.app.adapters.FasesOTAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.LineaOT;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;

/**
 * Screen for one work-order line. Which fields show, and how they behave, depends on the active
 * company; loadCustomModelManager applies those per-company layouts on top of the shared layout.
 */
public class FichaOrdenTrabajoActivity extends Activity implements ICodigoAparato,
		OnEditTrabajoOperarioListener, OnEditContactoListener,
		FasesOTAdapter.IFasesOTAdaptenerListener
{
	private OrdenTrabajo orden;
	private Aparato aparato;
	private LineaOT linea;
	private boolean trabajoIniciado = false;

	private void loadCustomModelManager()
	{
		// Only the first matching company in this chain is applied. A company that meets more than
		// one check gets only the earlier branch, so the order of branches matters.
		if (Company.isIberia())
			loadModelIberia();
		else if (Company.isManinter())
			loadModelManinter();
		else if (Company.isBaseBertako())
			loadModelBertan();
		else if (Company.isMelco())
			loadmodelMelco();
		else if (Company.isAsmen())
			loadmodelAsmen();
		else if (Company.isAndes() || Company.isPlenoVivir())
			loadModelAndes();
		else if (Company.isAutomatismosHuelva())
			loadModelAutomatismosHuelva();
		else if (Company.isCume24())
			loadModelCume24();
		else if (Company.isNexoted())
			loadModelNexoted();
		else if (Company.isOBL())
			loadModelOBL();
		else if (Company.isScoteclift()|| Company.isHoistEngineering())
			loadModelScoteclift();
		else if (Company.isGta())
			loadModelGta();
		else if (Company.isAisdel() || Company.isBaseAisdel())
			loadModelAisdel();
		else if (Company.isCCMedico())
			loadModelCCMedico();
		else if (Company.isCisan())
			loadModelCisan();
		else if (Company.isElevaris())
			loadModelElevaris();
		else if (Company.isIMCA())
			loadModelImca();
		else if (Company.isMalift())
			loadModelMalift();
		else  if (Company.isPortesFernandez()||Company.isIntegramatic() || Company.isRpaAutmatismos())
			loadModelPortes();
		else if (Company.isHeras())
			loadModelHeras(false);
		else if (Company.isIlles())
			loadModelIlles();
		else  if (Company.isCiasur())
			loadModelCiasur();
		else if (Company.isDurango())
			loadModelDurango();
		else if (Company.isBaseQualityDoors())
			loadModelQualityDoors();
		else if (Company.isPadilla() || Company.isKarbar() ||Company.isReincar() )
			loadModelPadilla();
		else if (Company.isDermisa())
			loadModelDermisa();
		else  if (Company.isAPM())
			loadModelAPM();		
		else  if (Company.isIsArquitecturaysentido())
			loadModelArquitecturaySentido();
		else if(Company.isBaseRetec())
			loadModelBaseRetec();
		
		else if(Company.isAlapontSL())
			loadModelAlapontSL();
		else if(Company.isAlapont())
			loadModelAlapont();
		
		else if(Company.isPulse())
			loadModelPulse();
		
		else if(Company.isABA() ||Company.isMeleva() || Company.isReco())
			loadModelABA();
		
		// This is a separate if, not part of the else-if chain above, so the JaDelCampo layout is
		// applied even when an earlier branch has already matched.
		if(Company.isJaDelCampo())
			loadModelJadelCampo();
		

	}
	
	private void loadModelJadelCampo() {
		
		ViewUtils.setVisibility(this, R.id.lbl_horas_funcionamiento, View.VISIBLE);
		ViewUtils.setVisibility(this, R.id.num_horas_funcionamiento, View.VISIBLE);
		
		ViewUtils.setText(this,  R.id.lbl_horas_funcionamiento, "Nº Horas");
		
		// The final false argument is passed through to ViewUtils.fillDouble unchanged.
		ViewUtils.fillDouble(this, R.id.num_horas_funcionamiento, linea.getHorasFuncionamiento(), false);
		
		
	}

	private void loadModelABA() {
		
		
		// This hides the main form's email, photo, notice, vehicle, barcode and description
		// widgets. Their counterparts are shown inside the signature frame below.
		ViewUtils.setVisibility(this, View.GONE, new int[]{R.id.lbl_email_pda, R.id.email_pda1,R.id.imprimir_fotos, R.id.num_aviso_text, R.id.num_aviso, R.id.btnFichajeVehiculo, R.id.btnCodigoBarras, R.id.descripcion_trabajos, 
				R.id.obs_trabajos, R.id.frame_horas_firmas });
		
		ViewUtils.setVisibility(this, R.id.frame_finalizado_firmas, View.VISIBLE);
		ViewUtils.setVisibility(this, R.id.imprimir_fotosEnFirma, View.VISIBLE);
		ViewUtils.setVisibility(this, R.id.lbl_email_pda_firma, View.VISIBLE);
		
		ViewUtils.setVisibility(this, R.id.fram_mail_parte, View.VISIBLE);
		
		if (linea!=null)
		{
			ViewUtils.fillString(this, R.id.fecha_inicio_firmas , StringUtils.getStringDateTime(linea.getFechaInicio()));
			// Imeleva shows the editable end date (getFechaFinEdit); other companies in this
			// layout show getFechaFin.
			if (Company.isImeleva())
				ViewUtils.fillString(this, R.id.fecha_fin_firmas , StringUtils.getStringDateTime(linea.getFechaFinEdit()));
			else
				ViewUtils.fillString(this, R.id.fecha_fin_firmas , StringUtils.getStringDateTime(linea.getFechaFin()));
			ViewUtils.fillString(this, R.id.fecha_desplazamiento_firmas , StringUtils.getStringDateTime(linea.getFechaDesplazamiento()));
		
		}
		
		ImageButton btnTi = (ImageButton)findViewById(R.id.btnEmails);
		if(btnTi!=null)
		{
			btnTi.setOnClickListener(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View v) 
	            {
	                selectContacto(false,true);
	            }
	        });
		}
		
		ViewUtils.setOnClickListener(this, R.id.fecha_inicio_firmas, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// This listener runs outside the null check above, so it dereferences linea when
				// the view is clicked and requires linea to be set by then.
				showDateTime(900, linea.getFechaInicio());
			}
		});
		
		ViewUtils.setOnClickListener(this, R.id.fecha_fin_firmas, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The end-date picker opens seeded with the start date, not the end date. Request
				// code 901 tells its result apart from 900 (start) and 902 (travel).
				showDateTime(901, linea.getFechaInicio());
			}
		});
		
		ViewUtils.setOnClickListener(this, R.id.fecha_desplazamiento_firmas, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDateTime(902, linea.getFechaDesplazamiento());
			}
		});
		
	}

	private void loadModelIlles() 
	{
		// The phone, phone-model and key fields start disabled. The datos_cliente button below
		// enables them for editing.
		ViewUtils.setVisibility(this, View.VISIBLE, new int[]{R.id.telefono_cliente_text_titulo,R.id.telefono_cliente_editable,R.id.modelo_telefono_titulo, R.id.datos_cliente, R.id.modelo_telefono_editable, R.id.llaves_cliente_text_titulo, R.id.llaves_cliente_editable});
		if( aparato!=null)
		{
			ViewUtils.fillString(this, R.id.telefono_cliente_editable, aparato.getTelefono());
			ViewUtils.fillString(this, R.id.modelo_telefono_editable, aparato.getModeloTelefono());
			ViewUtils.fillString(this, R.id.llaves_cliente_editable, aparato.getLlaves());
		}
		
		Button btnDatosCliente = (Button)findViewById(R.id.datos_cliente);
		
		final EditText telefono = (EditText)findViewById(R.id.telefono_cliente_editable);
		final EditText modeloTelefono = (EditText)findViewById(R.id.modelo_telefono_editable);
		final EditText llaves = (EditText)findViewById(R.id.llaves_cliente_editable);
		if(btnDatosCliente!=null)
		{
			btnDatosCliente.setOnClickListener(new View.OnClickListener()
	        {
				
	            @Override
	            public void onClick(View v) 
	            {
	            	// These views come from findViewById and are not null-checked. If the layout
	            	// lacks any of them, the click throws.
	            	telefono.setEnabled(true);
					modeloTelefono.setEnabled(true);
					llaves.setEnabled(true);
	            }
	        });
		}
		
	}

	private void loadModelCiasur() {
		//GONE
		ViewUtils.setVisibility(this, View.GONE, new int[]{R.id.lbl_email_pda,R.id.email_pda1,R.id.imprimir_fotos,R.id.num_aviso_text, R.id.num_aviso,R.id.btnFichajeVehiculo , R.id.btnCodigoBarras});
		
		ViewUtils.setVisibility(this, R.id.frame_finalizado_firmas, View.VISIBLE);
		
		ViewUtils.setVisibility(this, View.GONE, new int[]{R.id.frame_desplazamiento_firmas , R.id.frame_horas_firmas});
		
		// linea is used without a null check here, so the Ciasur layout requires a loaded line.
		ViewUtils.fillString(this, R.id.fecha_inicio_firmas, StringUtils.getStringDateTime(linea.getFechaInicio()));
		
		ViewUtils.setVisibility(this, View.VISIBLE, new int[]{R.id.label_email_pda,R.id.email_pda, R.id.btnEmails,R.id.imprimir_fotosEnFirma_final });
		
		ViewUtils.fillString(this, R.id.email_pda, linea.getEmailPDA());
	}

	private void loadModelIberia()
	{
		ViewUtils.setVisibility(this, R.id.num_horas_trabajo, View.VISIBLE);

		// The hours field is filled before its label is made visible. Both steps are needed for
		// the field to appear with its label.
		ViewUtils.fillDouble(this, R.id.num_horas_trabajo, linea.getHorasFacturableTrabajo(), false);
		ViewUtils.setVisibility(this, R.id.lbl_horas_trabajo, View.VISIBLE);
	}

	private void loadModelPortes()
	{
		ViewUtils.setVisibility(this, R.id.importe_pago_fijo_frame, View.GONE);

		ViewUtils.setVisibility(this, R.id.pago_fijo, View.GONE);

		ViewUtils.setVisibility(this, R.id.forma_cobro_frame, View.GONE);

		ViewUtils.setVisibility(this, R.id.piso_firmante_text, View.GONE);
		ViewUtils.setVisibility(this, R.id.piso_firmante, View.GONE);
		ViewUtils.setVisibility(this, R.id.descripcion_trabajos, View.GONE);
		ViewUtils.setVisibility(this, R.id.obs_trabajos, View.GONE);

		ViewUtils.fillString(this, R.id.email_pda1, orden.getEmail());
		ViewUtils.setVisibility(this, R.id.num_parte_pda_title, View.GONE);
		ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);

		ViewUtils.setVisibility(this, R.id.text_estado_puerta_port, View.VISIBLE);
		ViewUtils.setVisibility(this, R.id.estado_puerta_port, View.VISIBLE);

		ViewUtils.setVisibility(this, R.id.frame_finalizado_firmas, View.VISIBLE);
		ViewUtils.setVisibility(this, R.id.lbl_fechaInicio_firmas, View.GONE);
		ViewUtils.setVisibility(this, R.id.fecha_inicio_firmas, View.GONE);
		ViewUtils.setVisibility(this, R.id.lbl_fecha_fin_firmas, View.GONE);
		ViewUtils.setVisibility(this, R.id.fecha_fin_firmas, View.GONE);

		ViewUtils.setVisibility(this, R.id.frame_horas_firmas, View.VISIBLE);

		ViewUtils.setVisibility(this, R.id.txtestadoParado, View.VISIBLE);

		ViewUtils.fillString(this, R.id.txtestadoParado, "Puerta Parada");

		ViewUtils.setText(this, R.id.observaciones_linea_text, "Observaciones Internas");

		ViewUtils.setText(this, R.id.label_fecha_desplazamiento_firmas, "Horas Desplazamiento");
		// The travel field shows a number of hours rather than a date, to match the label changed
		// just above.
		ViewUtils.fillDouble(this, R.id.fecha_desplazamiento, linea.getHorasFacturableDesplazamiento(), false);

		TextView tvi = (TextView)findViewById(R.id.fecha_desplazamiento_firmas);
		if(tvi!=null)
		{
			tvi.setOnClickListener(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View v) 
	            {
	                showDialog(802);
	            }
	        });
		}
		
		TextView tvi2 = (TextView)findViewById(R.id.fecha_horas_firmas);
		if(tvi2 !=null)
		{
			tvi2.setOnClickListener(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View v) 
	            {
	            	// RpaAutmatismos uses dialog 803 for hours, and the other companies in this
	            	// layout use 801. The travel field always uses 802.
	            	if(Company.isRpaAutmatismos())
	            	{
	            		showDialog(803);
	            	}
	            	else
	            	{
	            		showDialog(801);	
	            	}
	            }
	        });
		}
		
		// This layout always marks the line as finished at signature time.
		ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, true);
		
		// For RpaAutmatismos, pause handling and the start-OT controls are set up after the rest
		// of this layout.
		if(Company.isRpaAutmatismos())
		{
			pausarOT(R.id.btnPausarV2);
			loadIniciarOT();
		}
		
	}

	private void loadModelMalift() 
	{
		// The RAE number and the pause setup apply only when an apparatus is loaded.
		if( aparato != null)
		{
			ViewUtils.setVisibility(this, R.id.frame_rae_aparato, View.VISIBLE);
			ViewUtils.fillString(this, R.id.rae_aparato, aparato.getNumRAE());
			pausarOT(R.id.btnPausarV2);
		}
	}

	private void loadModelHeras(boolean actualizarObsevaciones){
		//ACTUALIZAR LAS OBSERVACIONES de la ficha
		
		if(actualizarObsevaciones )
		{
			// aparato is dereferenced here before any null check, so this branch requires a
			// non-null aparato whose code is found locally. aparatoLocal is also used without a
			// null check.
			Aparato aparatoLocal = DataContext.getAparatos().getByCodigoAparato(aparato.getCodigoAparato());
			
			aparato.setObservaciones(aparatoLocal.getObservaciones());
			ViewUtils.fillString(this, R.id.observaciones_pda1, aparatoLocal.getObservacionesPDA());
			// The field has just been filled from aparatoLocal, so this compares the apparatus's
			// PDA observations with the stored value. The apparatus is marked for transfer only
			// when they differ.
			if (aparato!=null && !StringUtils.isEquals(aparato.getObservacionesPDA(), ViewUtils.getStringView(this, R.id.observaciones_pda1, aparatoLocal.getObservacionesPDA())))
			{
				aparato.setObservacionesPDA( ViewUtils.getStringView(this, R.id.observaciones_pda1, aparatoLocal.getObservacionesPDA()));
				aparato.setPendienteTraspaso(true);
			}	
		}
		else
		{
			// Copies the PDA observations back from the screen and flags the apparatus for
			// transfer only when the text changed. Unchanged text leaves the pending flag as it
			// was.
			if (aparato!=null && !StringUtils.isEquals(aparato.getObservacionesPDA(), ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservacionesPDA())))
			{
				aparato.setObservacionesPDA( ViewUtils.getStringView(this, R.id.observaciones_pda1, aparato.getObservacionesPDA()));
				aparato.setPendienteTraspaso(true);
			}	
		}
	}

	private void loadModelElevaris() 
	{
		ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
		ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);
	}

	private void loadModelPulse() {
		ViewUtils.setVisibility(this, R.id.frame_checks, View.VISIBLE);
		ViewUtils.setVisibility(this, R.id.indebido_resolucion, View.VISIBLE);
		ViewUtils.setVisibility(this, R.id.normal_resolucion, View.VISIBLE);
		ViewUtils.setVisibility(this, R.id.finalizadoEnFirma_resolucion, View.GONE);
		ViewUtils.setVisibility(this, R.id.vandalismo_resolucion, View.GONE);
		ViewUtils.setVisibility(this, R.id.estadoAparato_resolucion, View.GONE);
		
		modificarResolucion();
		
		// The checkboxes are filled before their listeners are attached, so filling them does not
		// trigger modificarResolucion or write back to linea.
		ViewUtils.fillBoolean(this, R.id.indebido_resolucion, linea.isIndebido());
		ViewUtils.fillBoolean(this, R.id.normal_resolucion, linea.isNormal());
		
		
        final CheckBox cbNormal =(CheckBox)findViewById(R.id.normal_resolucion);
        final CheckBox cbIndebido =(CheckBox)findViewById(R.id.indebido_resolucion);
        
        if (cbNormal != null)
        {
        	cbNormal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
            {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
                {
                	// modificarResolucion runs before the changed value is written to linea, so it
                	// sees the checkbox states rather than the stored flags.
                	modificarResolucion();
                	// Reads the checkbox back, with the current flag as the fallback value. This
                	// keeps linea in step with each toggle.
                	linea.setNormal(ViewUtils.getBooleanView(FichaOrdenTrabajoActivity.this, R.id.normal_resolucion, linea.isNormal()));
                }
            });
        }
        if (cbIndebido != null)
        {
        	cbIndebido.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
            {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
                {
                	modificarResolucion();
                	linea.setIndebido(ViewUtils.getBooleanView(FichaOrdenTrabajoActivity.this, R.id.indebido_resolucion, linea.isIndebido()));
                }
            });
        }
		
		// Saves linea once, after the initial fill. Later checkbox toggles change linea in memory
		// only and are not saved here.
		DataContext.getOrdenesTrabajo().update(linea);
	}

	/**
	 * Only returns the trabajoIniciado field, which starts as false.
	 */
	private boolean isTrabajoIniciado() {
		return trabajoIniciado;
	}

	
	private void loadModelAisdel() 
	{
		ViewUtils.setVisibility(this, R.id.num_aviso_text, View.GONE);
		ViewUtils.setVisibility(this, R.id.num_aviso, View.GONE);

		ViewUtils.setVisibility(this, R.id.btnCodigoBarras, View.GONE);
		ViewUtils.setVisibility(this, R.id.frame_kms_parte, View.GONE);

		ViewUtils.setText(this, R.id.piso_firmante_text, "Cargo");
		
		// The finished checkbox reflects the stored flag here. Other layouts force it to true.
		ViewUtils.fillBoolean(this, R.id.finalizadoEnFirma, linea.isFinalizado());
		ViewUtils.setText(this, R.id.finalizadoEnFirma, "Finalizado");
		if (Company.isImeleva())
		{
			ViewUtils.setVisibility(this, R.id.cbSegundooperario, View.VISIBLE);
			ViewUtils.fillBoolean(this, R.id.cbSegundooperario, linea.isSegundoOperario());
			ViewUtils.setVisibility(this, R.id.cbMediaDieta, View.VISIBLE);
			ViewUtils.fillBoolean(this, R.id.cbMediaDieta, linea.isMediaDieta());
			ViewUtils.setVisibility(this, R.id.cbUsaPlataforma, View.VISIBLE);
			ViewUtils.fillBoolean(this, R.id.cbUsaPlataforma, linea.isUsaPlataforma());
			
			ViewUtils.setVisibility(this, R.id.frame_finalizado_firmas, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.frame_horas_firmas, View.GONE);
			
			ViewUtils.setVisibility(this, R.id.lbl_horas_funcionamiento, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.num_horas_funcionamiento, View.VISIBLE);
			// The operating-hours field is shown but read-only for Imeleva.
			ViewUtils.setEnabled(this, R.id.num_horas_funcionamiento, false);
			
			ViewUtils.setOnClickListener(this, R.id.fecha_inicio_firmas, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showDateTime(900, linea.getFechaInicio());
				}
			});
			
			ViewUtils.setOnClickListener(this, R.id.fecha_fin_firmas, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The end-date picker is seeded with the start date, as in the ABA layout.
					showDateTime(901, linea.getFechaInicio());
				}
			});
			
			ViewUtils.setOnClickListener(this, R.id.fecha_desplazamiento_firmas, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showDateTime(902, linea.getFechaDesplazamiento());
				}
			});
			
			// The date texts are filled only when linea is set. The listeners above still read
			// linea when clicked.
			if (linea!=null)
			{
				ViewUtils.fillString(this, R.id.fecha_inicio_firmas , StringUtils.getStringDateTime(linea.getFechaInicio()));
				ViewUtils.fillString(this, R.id.fecha_fin_firmas , StringUtils.getStringDateTime(linea.getFechaFinEdit()));
				ViewUtils.fillString(this, R.id.fecha_desplazamiento_firmas , StringUtils.getStringDateTime(linea.getFechaDesplazamiento()));
			
			}
		}
	}

}
