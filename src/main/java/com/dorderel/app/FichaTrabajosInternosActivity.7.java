package com.dorderel.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;
import com.dorderel.app.adapters.ContactosAdapter;
import com.dorderel.app.adapters.FotosAdapter;
import com.dorderel.app.adapters.RecordatoriosAdapter;
import com.dorderel.app.adapters.UserSpinAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Aviso;
import com.dorderel.models.Contacto;
import com.dorderel.models.Factura;
import com.dorderel.models.Foto;
import com.dorderel.models.LineaAviso;
import com.dorderel.models.Material;
import com.dorderel.models.Recordatorio;
import com.dorderel.models.User;
import com.dorderel.service.SyncData;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.Log;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.Storage;
import com.dorderel.utils.ViewUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FichaTrabajosInternosActivity extends Activity implements OnEditTrabajoOperarioListener, ICodigoAparato,
		OnEditContactoListener {
    private Aparato aparato;

	private LineaAviso linea;

	private Aviso aviso;

	private boolean isCamprubi, isVertitec;

	private EditText filterText = null;

	private Uri photoFileUri = null;

	private User usuario;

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
						showFirma(prefix + "_" + fileId, 1);
					}
				});
				findViewById(R.id.sign_operario1).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showFirma(prefix + "_OP1_" + fileId, 2);
					}
				});
				ViewUtils.setOnClickListener(this, R.id.sign_operario2, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showFirma(prefix + "_OP2_" + fileId, 3);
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
		if (requestCode == 1 && linea.getIncidenciaFirma() > 0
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
			extras.putBoolean("CUESTIONARIO", requestCode == 1);
		}
		if (requestCode == 1) {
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
						startActivityForResult(i, 6);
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
		startActivityForResult(i, 1002);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (v.getId() == R.id.list_recordatorios) {
			// Item ids 2 and 3 must match the cases in onContextItemSelected.
			menu.add(0, 2, 1, getString(R.string.mark_as_not_sended));
			if (Company.isCarrillo()) {
				menu.add(0, 3, 2, getString(R.string.edit_recordatorio));
			}

		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			markAsNotSended();
			break;
		case 3:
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
				startActivityForResult(i, 22);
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
							startActivityForResult(intent, 100);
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
									getString(R.string.seleccionar_fotos)), 99);
						} else {
							photoFileUri = null;
							Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
							photoPickerIntent.setType("image/*");
							startActivityForResult(photoPickerIntent, 99);
						}
					}
				});
			}
		}
	}

}
