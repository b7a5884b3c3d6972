package com.dorderel.utils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.LineaAviso;
import com.dorderel.models.LineaEngrase;
import com.dorderel.models.MotivoParado;
import com.dorderel.models.Parte;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Utilidades para los partes de trabajo
 *
 */
public class ParteUtils {

	/**
	 * Validación obligatoriedad del campo 'motivo de parado' en caso de Malift
	 * 
	 * @param estadoAparato
	 * @param motivoParado
	 * @return
	 */
	public static boolean validateMotivoParadoMalift(Boolean estadoAparato, String motivoParado) {		
		//Si el aparato está PARADO, se debe informar el MOTIVO del parado
		if(estadoAparato){
			// A reason is required only when the apparatus is stopped (true). A running one passes
			// whatever the reason holds.
			if(StringUtils.isEmpty(motivoParado)) {
	       		return false;
	       	}
		}
		
		return true;
	}

	/**
	 * Validación obligatoriedad del campo 'motivo de parado' si procede
	 * 
	 * @param estadoAparato
	 * @param motivoParado
	 * @return
	 */
	public static boolean validateParadoDepartamentoMalift(Boolean estadoAparato, String motivoParado, String codigoParado) {
		//Si el aparato está PARADO...
		if(!estadoAparato){
			// A running apparatus never needs this extra reason.
			return true;
		}

		//.. y el motivo de parado corresponde a "HOTEL FUERA DE TEMPORADA", se debe especificar el motivo
		MotivoParado m = DataContext.getMotivoParadoConflictivo().getParadoByCodigo(codigoParado);
		// A code not in the catalogue, including null, is not validated here.
		if(m == null) {
			return true;
		}
		else if(m.isHotelFueraTemporada()) {
			// Only stops whose catalogue entry says isHotelFueraTemporada demand a written reason.
			if(StringUtils.isEmpty(motivoParado)) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Validación obligatoriedad de los campos 'Incidencia' y 'Materiales a mano' en función del
	 * código de incidencia devuelto por el Departamento de Repuestos
	 * 
	 * @param incidencia
	 * @param materiales
	 */
	public static boolean validateIncidenciaDepartamentoMalift(String incidencia, String materiales){
		//La incidencia se informa la primera
		if(StringUtils.isEmpty(incidencia)){
			// With no incidence, materials are not required, so an empty pair passes.
			return true;
		}
		//Los materiales se indican en función de la incidencia
		else if(StringUtils.isEmpty(materiales)){
			// An incidence without materials fails. Materials without an incidence pass.
			return false;
		}
		return true;
	}
	
	/**
	 * Carga automática del motivo del parado para el Código de Parado informado 
	 * en cada uno de los Modos (suyos)
	 * 
	 * @param activity
	 * @param aviso
	 */
	public static void loadMotivoParadoMalift(final Activity activity, final LineaAviso aviso) {
		// Takes its current reason from the notice line; the other two record arguments are null.
		loadMotivoParadoMalift(activity, aviso.getMotivoParado(), aviso, null, null);
	}
	/**
	 * Carga automática del motivo del parado para el Código de Parado informado 
	 * en cada uno de los Modos (suyos)
	 * 
	 * @param activity
	 * @param linea
	 */
	public static void loadMotivoParadoMalift(final Activity activity, final LineaEngrase linea) {
		// Takes its current reason from the greasing line; the other two record arguments are
		// null.
		loadMotivoParadoMalift(activity, linea.getMotivoParado(), null, linea, null);
	}
	/**
	 * Carga automática del motivo del parado para el Código de Parado informado 
	 * en cada uno de los Modos (suyos)
	 * 
	 * @param activity
	 * @param parte
	 */
	public static void loadMotivoParadoMalift(final Activity activity, final Parte parte) {
		// Takes its current reason from the parte; the other two record arguments are null.
		loadMotivoParadoMalift(activity, parte.getMotivoParado(), null, null, parte);
	}
	/**
	 * Carga automática del motivo del parado para el Código de Parado informado 
	 * en cada uno de los Modos (suyos)
	 * 
	 * @param activity
	 * @param motivoParado
	 * @param lineaAviso
	 * @param lineaEngrase
	 * @param lineaParte
	 */
	public static void loadMotivoParadoMalift(final Activity activity, String motivoParado, 
					final LineaAviso lineaAviso, final LineaEngrase lineaEngrase, final Parte lineaParte) {

		// Callers pass one of the three records and leave the rest null. Every write below goes to
		// each non-null record. Any failure while wiring the screen is logged and swallowed, so
		// the form still opens without the reason combo working.
		try {

			// The combo may be missing from the layout. Every use of it below is null-checked, and
			// the checkbox wiring and visibility changes still run.
			final Spinner spMotivoParado = (Spinner)activity.findViewById(R.id.motivo_parado_malift);
			
			// Unchecking does two things: it disables the reason and clears the stored code on
			// every attached record. This keeps a reason from surviving once the apparatus is no
			// longer stopped.
			ViewUtils.setOnCheckedChangeListener(activity, R.id.estadoAparato, new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					//Se activa/desactiva el campo 'Motivo de parado' en función del estado del aparato (PARADO sí/no)...
					ViewUtils.setEnabled(activity, R.id.motivo_parado_malift, isChecked);
					//.. y se limpia la selección (si procede)
					if(!isChecked) {
						if(lineaAviso != null) {
							lineaAviso.setMotivoParado(null);
						}
						if(lineaEngrase != null) {
							lineaEngrase.setMotivoParado(null);
						}
						if(lineaParte != null) {
							lineaParte.setMotivoParado(null);
						}
						if(spMotivoParado != null){
							// Position 0 is the blank option, so the combo shows no reason,
							// matching the null just stored.
							spMotivoParado.setSelection(0);
						}
					}
				}
			});
			
			//Se activa/desactiva el campo 'Motivo de parado' en función del estado del aparato (PARADO sí/no)
			ViewUtils.setEnabled(activity, R.id.motivo_parado_malift, 
					lineaAviso != null ? lineaAviso.getEstadoAparato() == 1 :
					 lineaEngrase != null ? lineaEngrase.getEstadoAparato() == 1 :
					 (lineaParte != null && lineaParte.getEstadoAparato() == 1));
			
			// All four fields are made visible whatever the state; only the enabled flag follows
			// estadoAparato.
			ViewUtils.setVisibility(activity, R.id.motivo_parado_malift, View.VISIBLE);
			ViewUtils.setVisibility(activity, R.id.txt_motivo_parado_malift, View.VISIBLE);
			ViewUtils.setVisibility(activity, R.id.txt_materiales_incidencia, View.VISIBLE);
			ViewUtils.setVisibility(activity, R.id.materiales_incidencia, View.VISIBLE);

			if(spMotivoParado != null) {
				//Opciones del combo
				final List<MotivoParado> motivosParadoEmpty = new ArrayList<MotivoParado>();
				// Index 0 is a blank MotivoParado with no code. Choosing it writes a null code,
				// and catalogue entries start at index 1. For example, the third catalogue entry
				// sits at position 3.
				motivosParadoEmpty.add(new MotivoParado()); //opción vacía
				for(MotivoParado m : DataContext.getMotivoParadoConflictivo().getAllParados()) {
					motivosParadoEmpty.add(m);
				}
				
				if (motivosParadoEmpty != null && motivosParadoEmpty.size() > 0) {
					ArrayAdapter<MotivoParado> adapter = new ArrayAdapter<MotivoParado>(activity, android.R.layout.simple_spinner_item, motivosParadoEmpty);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spMotivoParado.setAdapter(adapter);
					
					//Si existe valor, se selecciona en el combo... sino, se selecciona la opción vacía
					if(motivoParado != null) {
						//si el motivo no se encuentra en el catálogo, se selecciona la opción vacía
						MotivoParado m = DataContext.getMotivoParadoConflictivo().getParadoByCodigo(motivoParado);
						// A code missing from the catalogue, or an entry without a code, shows the
						// blank option instead of an unknown value.
						if(m == null || m.getCodigo() == null) {
							spMotivoParado.setSelection(0);
						}
						else {
							// Matching is by code, so it does not depend on the lookup returning
							// the same instances that getAllParados put in the list. If no item
							// matches, the selection is left unchanged.
							for (int i=0; i<adapter.getCount(); i++) {
								if(adapter.getItem(i).getCodigo() != null 
										&& adapter.getItem(i).getCodigo().equals(m.getCodigo())) {
									
									spMotivoParado.setSelection(i);
									break;
								}
							}
						}
					}
				}
				
				spMotivoParado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						if(lineaAviso != null) {
							// Spinner positions index straight into motivosParadoEmpty because the
							// adapter was built on this same list. Reordering or filtering one
							// without the other breaks the mapping.
							lineaAviso.setMotivoParado(motivosParadoEmpty.get(position).getCodigo());
						}
						if(lineaEngrase != null) {
							lineaEngrase.setMotivoParado(motivosParadoEmpty.get(position).getCodigo());
						}
						if(lineaParte != null) {
							lineaParte.setMotivoParado(motivosParadoEmpty.get(position).getCodigo());
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						// With nothing selected, every attached record is left without a reason
						// code.
						if(lineaAviso != null) {
							lineaAviso.setMotivoParado(null);
						}
						if(lineaEngrase != null) {
							lineaEngrase.setMotivoParado(null);
						}
						if(lineaParte != null) {
							lineaParte.setMotivoParado(null);
						}
					}
				}); 
			}
			
		}
		catch(Exception e) {
			Log.e(e.getMessage(), e);
		}
	}

	/**
	 * Carga de datos (checkboxes, etc) para actualizar Presidente, Tel. presidente, Email presidente, Tipo aparato, 
	 * Llaves, teléfono de Cabina
	 * 
	 * @param activity
	 * @param aparato
	 */
	public static void loadActualizacion(final Activity activity, final Aparato aparato) {
		// Without an apparatus, nothing is wired and the screen is left as it is.
		if(aparato == null) {
			return;
		}
		//Tipo aparato (combo)
		ViewUtils.fillSpinner(activity, R.id.tipo_aparato, 
								DataContext.getTipoAparato().getFriendlyList(DataContext.getTipoAparato().getAll()));
		
		//Aparato original (respaldo)
		final Aparato aparatoOriginal = DataContext.getAparatos().getByCodigoAparato(aparato.getCodigoAparato());
		
		//Presidente
		CheckBox cbPresidente = (CheckBox)activity.findViewById(R.id.cb_presidente);
		// Each checkbox below follows the same pattern. While checked, its field is editable and
		// shows the working value. Unchecking restores the backup from the database, both on
		// screen and in the apparatus.
		if(cbPresidente != null) {
			cbPresidente.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						checkearItem(R.id.edit_presidente, isChecked, aparato.getPresidente(), false, activity);
					}
					else {
						// This restores the copy read from the database, undoing any edit made
						// while the box was checked.
						checkearItem(R.id.edit_presidente, isChecked, aparatoOriginal.getPresidente(), false, activity);
						aparato.setPresidente(aparatoOriginal.getPresidente());
					}
				}
			});
			// This initial call syncs the field's enabled state and content with the checkbox as
			// it currently stands, since the listener only fires on later changes.
			checkearItem(R.id.edit_presidente, cbPresidente.isChecked(), aparato.getPresidente(), false, activity);
		}
		
		//Teléfono presidente
		CheckBox cbTelPresidente = (CheckBox)activity.findViewById(R.id.cb_tel_presidente);
		if(cbTelPresidente != null) {
			cbTelPresidente.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						checkearItem(R.id.edit_tel_presidente, isChecked, aparato.getTelPresidente(), false, activity);
					}
					else {
						checkearItem(R.id.edit_tel_presidente, isChecked, aparatoOriginal.getTelPresidente(), false, activity);
						aparato.setTelPresidente(aparatoOriginal.getTelPresidente());
					}
				}
			});
			checkearItem(R.id.edit_tel_presidente, cbTelPresidente.isChecked(), aparato.getTelPresidente(), false, activity);
		}
				
		//Email presidente
		CheckBox cbEmailPresidente = (CheckBox)activity.findViewById(R.id.cb_email_presidente);
		if(cbEmailPresidente != null) {
			cbEmailPresidente.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						checkearItem(R.id.edit_email_presidente, isChecked, aparato.getEmailPresidente(), false, activity);
					}
					else {
						checkearItem(R.id.edit_email_presidente, isChecked, aparatoOriginal.getEmailPresidente(), false, activity);
						aparato.setEmailPresidente(aparatoOriginal.getEmailPresidente());
					}
				}
			});
			checkearItem(R.id.edit_email_presidente, cbEmailPresidente.isChecked(), aparato.getEmailPresidente(), false, activity);
		}
		
		//Tipo aparato
		CheckBox cbTipoAparato = (CheckBox)activity.findViewById(R.id.cb_tipo_aparato);
		if(cbTipoAparato != null) {
			cbTipoAparato.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						// The type is a combo, so the last-but-one argument is true and the value
						// is selected instead of written as text.
						checkearItem(R.id.tipo_aparato, isChecked, aparato.getTipoAparato2(), true, activity);
					}
					else {
						checkearItem(R.id.tipo_aparato, isChecked, aparatoOriginal.getTipoAparato2(), true, activity);
						aparato.setTipoAparato2(aparatoOriginal.getTipoAparato2());
					}
				}
			});
			checkearItem(R.id.tipo_aparato, cbTipoAparato.isChecked(), aparato.getTipoAparato2(), true, activity);
		}
		
		//Llaves
		CheckBox cbLlaves = (CheckBox)activity.findViewById(R.id.cb_llaves);
		if(cbLlaves != null) {
			cbLlaves.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						checkearItem(R.id.edit_llaves, isChecked, aparato.getLlaves(), false, activity);
					}
					else {
						checkearItem(R.id.edit_llaves, isChecked, aparatoOriginal.getLlaves(), false, activity);
						aparato.setLlaves(aparatoOriginal.getLlaves());
					}
				}
			});
			checkearItem(R.id.edit_llaves, cbLlaves.isChecked(), aparato.getLlaves(), false, activity);
		}
		
		//Teléfono de la cabina
		CheckBox cbActualizarCabina = (CheckBox)activity.findViewById(R.id.cb_actualizar_cabina);
		if(cbActualizarCabina != null) {
			cbActualizarCabina.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						checkearItem(R.id.edit_cabina, isChecked, aparato.getTelCabina(), false, activity);
					}
					else {
						checkearItem(R.id.edit_cabina, isChecked, aparatoOriginal.getTelCabina(), false, activity);
						aparato.setTelCabina(aparatoOriginal.getTelCabina());
					}
				}
			});
			checkearItem(R.id.edit_cabina, cbActualizarCabina.isChecked(), aparato.getTelCabina(), false, activity);
		}
	}
	
	/**
	 * Guarda en el aparato los campos marcados para actualización: Presidente, Tel. presidente, Email presidente, Tipo aparato, 
	 * Llaves de parada, teléfono de Cabina
	 * 
	 * @param activity
	 * @param aparato
	 * @param finParte	si es true y hay cambios, se actualiza el aparato en la base de datos
	 */
	public static void saveActualizacion(final Activity activity, final Aparato aparato, boolean finParte) {
		if(aparato == null) {
			return;
		}
		
		//Presidente
		CheckBox cbPresidente = (CheckBox)activity.findViewById(R.id.cb_presidente);
		if(cbPresidente != null && cbPresidente.isChecked()) {
			// Only checked fields are copied into the apparatus. Unchecked fields keep the values
			// restored by the unchecking listener.
			aparato.setPresidente(ViewUtils.getStringView(activity, R.id.edit_presidente, aparato.getPresidente()));
			// The flag is only ever set here, never cleared. An apparatus already pending from
			// earlier also triggers the update below.
			aparato.setPendienteTraspaso(true);
		}
		
		//Teléfono presidente
		CheckBox cbTelPresidente = (CheckBox)activity.findViewById(R.id.cb_tel_presidente);
		if(cbTelPresidente != null && cbTelPresidente.isChecked()) {
			aparato.setTelPresidente(ViewUtils.getStringView(activity, R.id.edit_tel_presidente, aparato.getTelPresidente()));
			aparato.setPendienteTraspaso(true);
		}
		
		//Email presidente
		CheckBox cbEmailPresidente = (CheckBox)activity.findViewById(R.id.cb_email_presidente);
		if(cbEmailPresidente != null && cbEmailPresidente.isChecked()) {
			aparato.setEmailPresidente(ViewUtils.getStringView(activity, R.id.edit_email_presidente, aparato.getEmailPresidente()));
			aparato.setPendienteTraspaso(true);
		}
		
		//Tipo aparato
		CheckBox cbTipoAparato = (CheckBox)activity.findViewById(R.id.cb_tipo_aparato);
		if(cbTipoAparato != null && cbTipoAparato.isChecked()) {
			aparato.setTipoAparato2((String)ViewUtils.getSpinnerSelectionItem(activity, R.id.tipo_aparato));
			aparato.setPendienteTraspaso(true);
		}
		
		//Llaves de parada
		CheckBox cbLlaves = (CheckBox)activity.findViewById(R.id.cb_llaves);
		if(cbLlaves != null && cbLlaves.isChecked()) {
			aparato.setLlaves(ViewUtils.getStringView(activity, R.id.edit_llaves, aparato.getLlaves()));
			aparato.setPendienteTraspaso(true);
		}
		
		//Teléfono de la cabina
		CheckBox cbActualizarCabina = (CheckBox)activity.findViewById(R.id.cb_actualizar_cabina);
		if(cbActualizarCabina != null && cbActualizarCabina.isChecked()) {
			aparato.setTelCabina(ViewUtils.getStringView(activity, R.id.edit_cabina, aparato.getTelCabina()));
			aparato.setPendienteTraspaso(true);
		}
		
		// Changes reach the database only when the parte is finished. Otherwise they stay on the
		// in-memory apparatus.
		if(aparato.isPendienteTraspaso() && finParte) {
			DataContext.getAparatos().update(aparato);
		}
	}
	
	
	/**
	 * Activa/desactiva un campo y le asigna el valor indicado
	 * 
	 * @param resource	id del campo
	 * @param estado	activado o no
	 * @param value		valor a mostrar
	 * @param spinner	true si el campo es un combo
	 * @param activity
	 */
	private static void checkearItem(int resource, boolean estado, String value, boolean spinner, final Activity activity) {
		// The field is disabled while its checkbox is unchecked, so the restored original cannot
		// be edited.
		ViewUtils.setEnabled(activity, resource, estado);
		if(spinner == false) {
			ViewUtils.fillString(activity, resource, value);
		}
		else {
			ViewUtils.setSpinnerItem(activity, resource, value);
		}
	}
	
}
