package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.dorderel.app.adapters.RecordatoriosAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Aviso;
import com.dorderel.models.Engrase;
import com.dorderel.models.LineaAviso;
import com.dorderel.models.MotivoParado;
import com.dorderel.models.Recordatorio;
import com.dorderel.models.Zona;
import com.dorderel.service.TrackerService;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FichaTrabajosInternosActivity extends Activity implements OnEditTrabajoOperarioListener, ICodigoAparato, OnEditContactoListener {

	private Aparato aparato = null;
		
	private Aviso aviso;
	private LineaAviso linea;
	private boolean isNewLine = false; 
	private boolean isNewAviso = false; 
		

	private boolean isSoren;
	private boolean isBeltran;
	private boolean isInyman;
	private boolean isAsvall;
	private boolean isIntegral;
	private boolean isMecano;
	private boolean isInapelsa;
	private boolean isDepablos;
	private boolean isHorasRequired;
	
	private String onlineInfo;
	private int positionHoras;


	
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

}
