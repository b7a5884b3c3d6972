package com.dorderel.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dorderel.app.adapters.AdapterManager;
import com.dorderel.app.adapters.ChecklistSeguridadAdapter;
import com.dorderel.app.adapters.RecordatoriosAdapter;
import com.dorderel.app.adapters.VeriftListDefAdapter;
import com.dorderel.app.adapters.VerifylistAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Checklist;
import com.dorderel.models.ChecklistSeguridad;
import com.dorderel.models.Engrase;
import com.dorderel.models.GrupoEngrase;
import com.dorderel.models.LineaEngrase;
import com.dorderel.models.Recordatorio;
import com.dorderel.models.VerifylistDef;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

/**
 * Incluye la información general de un aparato o grupo.
 */
public class FichaEngraseActivity extends Activity implements OnEditTrabajoOperarioListener, ICodigoAparato, OnEditContactoListener{
	/**
	 * Request code for the reminder-type picker. onActivityResult must match it apart from
	 * REQUEST_RECORDATORIOS, and the two values have to stay different.
	 */
	private static final int REQUEST_TIPO_RECORDATORIOS = 1000;
	private static final int REQUEST_RECORDATORIOS = 6;
	private static final int MENU_PUT_NOT_SENDED = 2;
	private static final int MENU_FOTOS = 16;
	private static final int MENU_EDIT_RECORDATORIO = 3;
	private LineaEngrase linea;
	private boolean isJohima ;
	private boolean isCamprubi;
	private boolean isMacPuarsa;
	private GrupoEngrase grupo;
	private EditText filterText;
	private Aparato aparato;
	private Engrase engrase;
	/**
	 * Selecciona/deselecciona las flag indicadas
	 * @param checked contiene true para marcarlas false para desmarcarlas
	 */
	private void toogleChecklist(boolean checked) {
		//en caso de no tener checklist definido para el aparato no hace nada
		if (linea.getChecklist() == null)
			return;
		
		List<String[]> ignoredChecklist = null;
		if (aparato != null && aparato.getTipoAparato() != null)
			ignoredChecklist = initIgnoredChecklist(aparato.getTipoAparato());
		
		for (Checklist cl : linea.getChecklist()) {
			// For Durango, the listed items are skipped only when marking. Unmarking still clears
			// every item, so an ignored item can be unmarked but never bulk-marked.
			if (Company.isDurango() && checked && ignoreChecklistCheck(cl, ignoredChecklist))
				continue;

			cl.setChecked(checked);
			// For Gopla, the correct flag does not follow the check state. Marking clears an item
			// that was already correct, and unmarking leaves it as it was.
			if (!Company.isGopla())
				cl.setCorrecto(checked);
			else
				if (cl.isCorrecto() && checked)
					cl.setCorrecto(!checked);

			// For Cidesur, unmarking sets revision to 2 instead of 0, so the layout it uses can
			// tell that state apart from a never-touched item.
			if (!Company.isCidesur())
				cl.setRevision(checked ? 1 : 0);
			else
				cl.setRevision(checked ? 1 : 2);
		}

		// The adapter is rebuilt rather than notified, so the rows show the flags just changed.
		// The layout chosen per company must match the adapter's expected row views.
		ListView lv = (ListView) findViewById(R.id.list_checklist);
		if (lv != null)
			lv.setAdapter(
					AdapterManager.getChecklistAdapter(this, 
							(Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico()) ? R.layout.checklist_row_aisdel : 
							((Company.isSiyr() || Company.isDurango())? R.layout.checklist_row_siyr :
								(Company.isGopla()?R.layout.checklist_row_gopla:
									(Company.isErsce()? R.layout.checklist_row_ersce : 
										(Company.isExcel()? R.layout.checklist_row_excel:
											(Company.isVilber() || Company.isDictator() ? R.layout.checklist_row_noaplica:
												(Company.isCidesur() || Company.isOctavio())? R.layout.checklist_row_noaplica_bien_mal:	
													((Company.isPadilla() || Company.isKarbar() || Company.isReincar())? R.layout.checklist_row_padilla: 
														((Company.isRpaAutmatismos() || Company.isServiates())? R.layout.checklist_row_rpaautomatismos: R.layout.checklist_row ))))))), linea.getChecklist(), 
							(Company.isInyman() || isMacPuarsa || Company.isCidesur() || Company.isNexoted()), (grupo.getFechaFin() != null), 
							isJohima || Company.isTeams() || Company.isAndes() || Company.isPlenoVivir(), true));
		
	}
	
	/**
	 * Si no se tiene que ignorar algún elemento de Checklist específico, se devuelve null
	 * @param codigoTipo: Código del tipo de ascensor 
	 * @return Lista de pares de cadenas donde la posición 0 indicará la descripción y la posición 1 la ubicación
	 */
	private List<String[]> initIgnoredChecklist(String codigoTipo){
		// Only Durango has ignored items. Every other company gets null, which
		// ignoreChecklistCheck treats as "ignore nothing".
		if (!Company.isDurango())
			return null;
		
		// codigoTipo must not be null. The caller checks getTipoAparato before calling.
		if (codigoTipo.equals("9001"))
			return Arrays.asList(new String[][] {
				{"Acceso(V) Inspección Visual", "En el cuarto de poleas" },
				{"Puerta(V) Inspección Visual",  "En el cuarto de poleas" },
				{"Cerradura (F) Comprobar funcionamiento",  "En el cuarto de poleas" }, 
				{"Alumbrado(F) Comprobar funcionamiento",  "En el cuarto de poleas" },
				{"Interruptor de parada(F) Comprobar funcionamiento",  "En el cuarto de poleas" },
				{"Enchufe, techo, suelo, poleas(V) Inspección Visual",  "En el cuarto de poleas" },
				{"Limpieza de los elementos propios del ascensor, e informar a la propiedad de la existencia de elementos ajenos al mismo y su obligación de retirarlos de forma inmediata.(V) Inspección Visual",  "En el cuarto de poleas" },
				{"Sistema salvavidas(F) Comprobar funcionamiento",  "En cabina" },
				{"Comprobar la válvula de seguridad de la central hidráulica(A) Accionar", "En cuarto de máquinas y de poleas" },
				{"Comprobación de la válvula paracaídas(A) Accionar", "En hueco" },
			});
		if (codigoTipo.equals("9002"))
			return Arrays.asList(new String[][] {
				{"Freno(F) Comprobar funcionamiento", "En el cuarto de máquinas o armario de maniobra" },
				{"Elementos de fijación y de actuación del limitador(V) Inspección Visual", "En el cuarto de máquinas o armario de maniobra" },
				{"Acceso(V) Inspección Visual",  "En el cuarto de poleas" },
				{"Puerta(V) Inspección Visual",  "En el cuarto de poleas" },
				{"Cerradura (F) Comprobar funcionamiento",  "En el cuarto de poleas" }, 
				{"Alumbrado(F) Comprobar funcionamiento",  "En el cuarto de poleas" },
				{"Interruptor de parada(F) Comprobar funcionamiento",  "En el cuarto de poleas" },
				{"Enchufe, techo, suelo, poleas(V) Inspección Visual",  "En el cuarto de poleas" },
				{"Limpieza de los elementos propios del ascensor, e informar a la propiedad de la existencia de elementos ajenos al mismo y su obligación de retirarlos de forma inmediata.(V) Inspección Visual",  "En el cuarto de poleas" },
				{"Sistema salvavidas(F) Comprobar funcionamiento",  "En cabina" },
				{"Contrapeso, bastidor, amarres(V) Inspección Visual",  "En hueco" },
				{"Tensión cable limitador y su amarre a cabina(F) Comprobar funcionamiento",  "En hueco" },
				{"Elementos de fijación y actuación del limitador (V) Inspección Visual",  "En hueco" },
				{"Comprobar holguras en la máquina(F) Comprobar funcionamiento", "En cuarto de máquinas y de poleas" },
				{"Comprobar el limitador de velocidad, su contacto eléctrico, polea, roldana y demás elementos(A) Accionar", "En cuarto de máquinas y de poleas" },
				{"Comprobar sistema de amarres de contrapeso(F) Comprobar funcionamiento",  "En hueco" },
				{"Revisar bastidor del contrapeso(F) Comprobar funcionamiento",  "En hueco" },
				{"Comprobación de la velocidad disparo limitador(F) Comprobar funcionamiento",  "En hueco" },
			});

		// Any other equipment type has nothing to ignore.
		return null;
	}
	
	/**
	 * Ignora (No se marca como ok) Checklist que hemos indicado expresamente para no cambiar su valor. 
	 * @param cl: Elemento checklist que hay que comprobar
	 * @param ignoredChecklist: Elementos checklist a ignorar
	 * @return True: Si se ignora un checklist y se decide no cambiar su valor.False: Si no se ignora y se puede cambiar su valor:
	 */
	private boolean ignoreChecklistCheck(Checklist cl, List<String[]> ignoredChecklist) {
		// With no ignore list, every item may be changed.
		if (ignoredChecklist == null || ignoredChecklist.isEmpty())
			return false;

		// An item with no description cannot be matched, so it is treated as ignored and keeps its
		// value.
		if (cl == null || StringUtils.isEmpty(cl.getDescripcion()))
			return true;

		// An item is ignored only when both its description and its location match the same pair.
		// A matching description in a different location is still marked.
		return ignoredChecklist.stream().anyMatch(z -> StringUtils.compareCharacters(z[0], cl.getDescripcion()) &&
				StringUtils.compareCharacters(z[1], cl.getUbicacion()));
	}
	
	/**
	 * Obtiene la información de los elementos del checklist de Seguridad
	 * @param forceLoad: Indica si se debe cargar el checklist de seguridad aun habiendo datos
	 */
	private void loadChecklistSeguridad(boolean forceLoad) {
		Button btnDownload = (Button) findViewById(R.id.descarga_checklist_seguridad);
		ListView lv = (ListView) findViewById(R.id.list_checklist_seguridad);
		if (lv == null)
			return;
		// The definitions are filled only the first time or when forced, so a plain reload keeps
		// the values already entered.
		if (linea.getChecklistSeguridad() == null || forceLoad)
			DataContext.getChecklistDefSeguridad().fill(aparato, linea);
		// The adapter is created only once. If a forced reload replaces the list with a new one,
		// an adapter built earlier is not updated here.
		if (lv.getAdapter() == null) {
			ChecklistSeguridadAdapter cla = new ChecklistSeguridadAdapter(this, R.layout.checklist_row, linea.getChecklistSeguridad(), Company.isInyman(), grupo.getFechaFin() != null);
			lv.setAdapter(cla);
		}
		// Select, deselect and download are wired only while the group is open, that is, while it
		// has no end date.
		if (grupo.getFechaFin() == null) {
			Button btnSelectAll = (Button) findViewById(R.id.select_all_seguridad);
			if (btnSelectAll != null)
				btnSelectAll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						toogleChecklistSeguridad(true);
					}
				});
			
			Button btnDeselectAll = (Button) findViewById(R.id.deselect_all_seguridad);
			if (btnDeselectAll != null)
				btnDeselectAll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						toogleChecklistSeguridad(false);
					}
				});
			
			if (btnDownload != null) {
				// The download button is shown only when the list exists but is empty. It stays
				// hidden when the list is null or already has items.
				if (linea.getChecklistSeguridad() == null || !linea.getChecklistSeguridad().isEmpty())
					btnDownload.setVisibility(View.GONE);
				else {
					btnDownload.setVisibility(View.VISIBLE);
					btnDownload.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							downloadChecklistSeguridad();
						}
					});
					
				}
			}
		}
	}
	
	private void toogleChecklistSeguridad(boolean checked) {
		if (linea.getChecklistSeguridad() == null)
			return;

		for (ChecklistSeguridad cl : linea.getChecklistSeguridad()) {
			cl.setChecked(checked);
			cl.setCorrecto(checked);
		}
		
		ListView lv = (ListView) findViewById(R.id.list_checklist_seguridad);
		if (lv != null)
			lv.setAdapter(new ChecklistSeguridadAdapter(this, R.layout.checklist_row, linea.getChecklistSeguridad(), Company.isInyman(), true));
		
	}
	
	private void loadVerifylist() {
		ListView lv = (ListView) findViewById(R.id.list_verifylist);
		if (lv == null)
			return;
		
		if (Company.isAsmon()) {
			List<VerifylistDef> verifylistDef = DataContext.getVerifylistDef().getByCodigoAparato(engrase.getCodigoAparato());
			if (lv.getAdapter() == null) {
				// Asmon shows definitions looked up by equipment code instead of the line's own
				// verify list, so this path never fills linea.
				VeriftListDefAdapter cla = new VeriftListDefAdapter(this, R.layout.verifylist_row_2, verifylistDef, (grupo.getFechaFin() != null), new SimpleDateFormat("dd/MM/yyyy"));
				lv.setAdapter(cla);
			}				
		} else {
			if (linea.getVerifylist() == null) {
				DataContext.getVerifylistDef().fill(linea);
			}
			if (lv.getAdapter() == null) {
				VerifylistAdapter cla = new VerifylistAdapter(this, R.layout.verifylist_row, linea.getVerifylist(), (grupo.getFechaFin() != null));
				lv.setAdapter(cla);
			}
		}

	}	
	
	/**
	 * Filtra los recordatorios haciendo uso del tipo seleccionado (si se tiene). Los filtros son 
	 *  - operario
	 *  - codigo aparato
	 *  - Pendientes (por defecto)
	 *  - Todos (dependiendo del flag configurado)
	 */
	private void loadRecordatorios() {
		String status = null;
		// Only Domingo filters by the status spinner, which defaults to "T". Other companies pass
		// a null status.
		if (Company.isDomingo())
			status = ViewUtils.getSpinnerView(this, R.id.select_status_recordatorio, "T");

		List<Recordatorio> recordatorios =
		DataContext
			.getRecordatorios()
			.getByCodigoAparato(engrase.getCodigoAparato(), DorderelApplication.getCodigoOperario(),
					DorderelApplication.getConfig().isVerTodosRecordatorios(),
					Company.isDomingo(),
					status, Company.isGeXXI());
		
		ListView lv = (ListView) findViewById(R.id.list_recordatorios);
		if (lv != null) {
			// The list becomes read-only once the group has an end date, except for Ascensa.
			// Reminders are tied to type "E" and the group id.
			RecordatoriosAdapter cla = new RecordatoriosAdapter(this, isCamprubi ? R.layout.recordatorios_principal_row: R.layout.recordatorios_row, recordatorios, ((grupo.getFechaFin() != null) && (!Company.isAscensa())), "E", grupo.getId(), true);
			lv.setAdapter(cla);
			// On a closed group, or for Malift, no reminders can be added and the context menu is
			// not registered.
			if (grupo.getFechaFin() == null && !Company.isMalift()) {
				findViewById(R.id.btnAddRecordatorio).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(FichaEngraseActivity.this, FichaRecordatorioActivity.class);
						intent.putExtra("CODIGO_APARATO", engrase.getCodigoAparato());
						intent.putExtra("PARAM_TIPO", "E");
						intent.putExtra("PARAM_IDREL", grupo.getId());
						startActivityForResult(intent, REQUEST_RECORDATORIOS);
					}
				});
				lv.setLongClickable(true);
				registerForContextMenu(lv);
				lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						// The tapped position is kept in the list's tag. The context-menu actions
						// read it back to find the reminder.
						lv.setTag(Integer.valueOf(arg2));
						openContextMenu(lv);
						return true;
					}
				});
				// TIPO
				if (Company.isAPM()) {
					findViewById(R.id.frame_tipo).setVisibility(View.VISIBLE);
					filterText = (EditText) findViewById(R.id.search_box_recordatorios);
					if (filterText != null) {
						filterText.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								showTipos();
							}
						});						
					}
					ImageButton btndelTipo = (ImageButton) findViewById(R.id.btndelTipo);
					if (btndelTipo != null) {
						btndelTipo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								filterText.setText("");
							}
						});
					}
					// The filter is applied at once with the current text, so the list starts
					// filtered before any typing.
					cla.getFilter().filter(filterText.getText());
					filterText.setVisibility(View.VISIBLE);
					filterText.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
							cla.getFilter().filter(s);
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
							com.dorderel.utils.Log.e("", "");
							
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							com.dorderel.utils.Log.e("", "");							}
					});
				}
			} else
				findViewById(R.id.btnAddRecordatorio).setVisibility(View.INVISIBLE);
		}
		
	}
	
	/**
	 * Carga los recordatorios del aparato y permite filtrarlos por procedencia (comercial o técnico).
	 */
	private void loadRecordatoriosElevamon() {
		// comprobar si el aparato está incodificado
		if (Company.isAparatoIncodificado(engrase.getCodigoAparato())) {
			// A reminder cannot be attached to an equipment without a code. The list and add
			// button are disabled, and no listeners are set.
			ViewUtils.setEnabled(this, R.id.list_recordatorios, false);
			ViewUtils.setEnabled(this, R.id.btnAddRecordatorio, false);
			return;
		}

		findViewById(R.id.btnAddRecordatorio).setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FichaEngraseActivity.this, FichaRecordatorioActivity.class);
				intent.putExtra("CODIGO_APARATO", engrase.getCodigoAparato());
				intent.putExtra("PARAM_TIPO", "E");
				intent.putExtra("PARAM_IDREL", grupo.getId());
				startActivityForResult(intent, REQUEST_RECORDATORIOS);
			}
		});
			
			ListView lv = (ListView) findViewById(R.id.list_recordatorios);
			if (lv != null) {
				lv.setLongClickable(true);
				registerForContextMenu(lv);
				lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						lv.setTag(Integer.valueOf(arg2));
						openContextMenu(lv);
						return true;
					}
				});
			}

		Button btnComercial = (Button) findViewById(R.id.btnComercial);
		Button btnTecnico = (Button) findViewById(R.id.btnTecnico);
		ListView list = (ListView) findViewById(R.id.list_recordatorios);
		// The status "T" is fixed here, with no spinner, unlike loadRecordatorios.
		List<Recordatorio> recordatorios = DataContext.getRecordatorios().getByCodigoAparato(engrase.getCodigoAparato(),
				DorderelApplication.getCodigoOperario(), DorderelApplication.getConfig().isVerTodosRecordatorios(),
				Company.isDomingo(), "T", Company.isGeXXI());
		// This list is tied to the line rather than the group: type "A", the line id, and the
		// line's end date control read-only mode.
		RecordatoriosAdapter adapter = new RecordatoriosAdapter(this, R.layout.recordatorios_row, recordatorios,
				((linea.getFechaFin() != null) && (!Company.isAscensa())), "A", linea.getId(), true);
		list.setAdapter(adapter);
		
		btnComercial.setOnClickListener(v -> {
			adapter.setProcedenciaFilter("C");
			highlightButton(btnComercial, btnTecnico);
		});
		
		btnTecnico.setOnClickListener(v -> {
			adapter.setProcedenciaFilter("T");
			highlightButton(btnTecnico, btnComercial);
		});
		// The list opens filtered to origin "C" (commercial), and the button highlight matches
		// that state.
		adapter.setProcedenciaFilter("C");
		highlightButton(btnComercial, btnTecnico);
	}
	
	private void highlightButton(Button toActive, Button toInactive) {
		// The active button gets a solid blue background. The inactive one is grey, so only one
		// origin ever looks selected.
		toActive.setBackgroundColor(Color.parseColor("#2196F3"));
		toActive.setTextColor(Color.WHITE);
		toInactive.setBackgroundColor(Color.LTGRAY);
		toInactive.setTextColor(Color.BLACK);
	}
	
	private void showTipos() {
		startActivityForResult(new Intent(this, TipoRecordatoriosList.class), REQUEST_TIPO_RECORDATORIOS);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		int viewId = v.getId();
		switch (viewId) {
		// Context actions exist only for the reminders list. Fotos uses the same order value as
		// the first item.
		case R.id.list_recordatorios:		
			menu.add(0, MENU_PUT_NOT_SENDED, 1, R.string.mark_as_not_sended);
			if (Company.isCarrillo())
				menu.add(0, MENU_EDIT_RECORDATORIO, 2, R.string.edit_recordatorio);
			if (Company.isSigma())
				menu.add(0, MENU_FOTOS, 1, R.string.fotos);
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_PUT_NOT_SENDED:
			markAsNotSended();
			break;
		case MENU_EDIT_RECORDATORIO:
			editaRecordatorio();
			break;
		case MENU_FOTOS:
			showFotosRecordatorio();
			break;
		}
		// The parent's result is returned even after an action has been handled here.
		return super.onContextItemSelected(item);
	}
	
	private void showFotosRecordatorio() {
		ListView lv = (ListView) findViewById(R.id.list_recordatorios);
		// The tag is null until a row has been long-pressed, so there is no reminder to show.
		if (lv.getTag() == null) 
			return;
		int idx = (Integer) lv.getTag();
		if (lv != null) {
			Recordatorio recordatorio = ((RecordatoriosAdapter) lv.getAdapter()).getItem(idx);
			// Mostrar fotos
			Intent intent = new Intent().setClass(this, OnlineActivity.class);
			intent.putExtra("PARAM_HIDE_TITLE", true);
			// The web page finds the photos by the reminder's server id, not by its local
			// position.
			intent.putExtra("PARAM_ACTION", "/Mobile/FotosRecordatorio?id=" + recordatorio.getIdDorderel());
			startActivity(intent);
		}		
	}
}
