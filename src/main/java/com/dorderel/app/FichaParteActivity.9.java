package com.dorderel.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import android.widget.Spinner;
import android.widget.Toast;
import com.dorderel.app.adapters.ContactosAdapter;
import com.dorderel.app.adapters.RecordatoriosAdapter;
import com.dorderel.app.adapters.UserSpinAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Contacto;
import com.dorderel.models.Factura;
import com.dorderel.models.Material;
import com.dorderel.models.Parte;
import com.dorderel.models.Recordatorio;
import com.dorderel.models.User;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Screen for one work order (parte). It wires signatures, contacts, reminders and invoice totals,
 * and it acts as the edit listener for contacts, operator work and the device code.
 */
public class FichaParteActivity extends Activity implements
		OnEditTrabajoOperarioListener, ICodigoAparato, OnEditContactoListener {

	private Parte parte;
	private Aparato aparato;
	private User usuario;
	private EditText filterText;
	
	
	/**
	 * Recomputes the invoice totals from the form checkboxes. It does nothing once the work order
	 * has an end date, so a closed order keeps the totals it was saved with.
	 */
	private void calculaFactura() {
		if (parte.getFechaFin() != null)
			return;

		Factura factura = parte.getFactura();
		if (factura == null)
			return;

		// Each checkbox falls back to the invoice's stored flag when the view is absent. A layout
		// without these checkboxes therefore still bills according to the invoice.
		boolean facturarMaterial = ViewUtils.getBooleanView(this,
				R.id.facturar_materiales, factura.isFacturarMaterial());
		boolean facturarDesplazmiento = ViewUtils.getBooleanView(this,
				R.id.facturar_desplazamiento,
				factura.isFacturarDesplazamiento());
		boolean facturarHoras = ViewUtils.getBooleanView(this,
				R.id.facturar_mo, factura.isFacturarHoras());

		double totalMateriales = 0;
		// Writes the invoice's material discount into every material before summing. The discount
		// is applied even when material billing is off, except that then the loop is skipped
		// entirely.
		if (parte.getMateriales() != null && facturarMaterial) {
			for (Material material : parte.getMateriales()) {
				material.setDto(factura.getDtoMat());
				totalMateriales += material.getImporte();
			}
		}

		double importeManoObra = 0;
		if (facturarHoras) {
			double precio = factura.getPrecioManoObra();
			double horas = factura.getCantidadManoObra();

			// Labour cost is price times quantity. For example, 30.0 per hour times 2.5 hours
			// gives 75.0.
			importeManoObra = precio * horas;
		}

		double importeDesplazamiento = 0;
		if (facturarDesplazmiento) {
			double precio = factura.getPrecioDesplazamiento();
			double desplazamientos = factura.getCantidadDesplazamiento();

			importeDesplazamiento = precio * desplazamientos;
		}

		// The four extra concept amounts are always added, whatever the checkboxes say. With
		// materials 120, labour 75, travel 20 and concepts 10+0+0+5, the total is 230.
		double importeTotal = totalMateriales + importeManoObra
				+ importeDesplazamiento + factura.getImpCon1()
				+ factura.getImpCon2() + factura.getImpCon3()
				+ factura.getImpCon4();

		factura.setTotalMateriales(totalMateriales);
		factura.setImporteManoObra(importeManoObra);
		factura.setImporteDesplazamiento(importeDesplazamiento);
		factura.setImporteTotal(importeTotal);
	}
	
	/**
	 * Signature files are keyed as root/partes/P<operator code>_<id>. The _OP1_ and _OP2_ infixes
	 * separate the two operators' signatures from the customer's, so all three images live under
	 * the same prefix.
	 */
	private void loadFirmas() {
		String path = Company.getRootPath() + "/partes/" + "P"
				+ parte.getCodigoOperario();
		String firma = String.valueOf(parte.getId());

		if(Company.isAsmon())
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_asmon);
		View view = findViewById(R.id.sign_customer);
		if (view != null) {
			if(DorderelApplication.isSegundoOperario() || Company.isCamprubi()) {
				ViewUtils.setVisibility(this, R.id.label_sign_operario2, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.sign_operario2, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.label_operario2, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.select_operario2, View.VISIBLE);
			
				if(Company.isDurango()) {
					ViewUtils.setVisibility(this, R.id.label_sign_operario2, View.GONE);
					ViewUtils.setVisibility(this, R.id.sign_operario2, View.GONE);
				}
				
				// The second-operator spinner is only filled the first time. On later calls the
				// existing adapter is reused, so the list is not rebuilt and duplicated.
				Spinner spinner = (Spinner) findViewById(R.id.select_operario2);

				String codigoOperario = DorderelApplication.getCodigoOperario();
				if(usuario != null)
					codigoOperario = usuario.getName();

				if (spinner != null) {
					UserSpinAdapter adapter;

					if (spinner.getAdapter() == null) {
						// Candidates are the users in the same delegation as the order's operator.
						// A "none" entry is appended so that no second operator can be chosen.
						List<User> lista = DataContext.getUsers().getAllBySameDelegacion(parte.getCodigoOperario());

                        User user1 = new User();
                        user1.setName(getString(R.string.ninguno));
                        lista.add(user1);

                        //Buscamos usuario y lo eliminamos de la lista
                            for(User user : lista) {
                                // Drops the current operator from the list, so that user cannot
                                // also be picked as the second operator. If no user matches, the
                                // remove takes out the "none" entry instead.
                                if(user.toString().equals(codigoOperario)) {
                                    user1 = user;
                                }
                            }
                            lista.remove(user1);
						adapter = new UserSpinAdapter(this,
								android.R.layout.simple_spinner_item, lista);

						spinner.setAdapter(adapter);
					} else
						adapter = (UserSpinAdapter) spinner.getAdapter();

					// Preselects the stored second operator. getPosition returns -1 when the code
					// is not in the list.
					ViewUtils.setSpinnerItem(this, R.id.select_operario2,
							adapter.getPosition(parte.getCodigoOperario2()));
				}
			}


			// Signing is only allowed while the order is open, except for the listed companies,
			// which can sign closed orders too. The images below are loaded in every case.
			if (parte.getFechaFin() == null || Company.isEverest() || Company.isUtebo() || Company.isQualityLimp()) {
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The request codes 1, 2 and 3 tell the result handler whether the
						// signature was the customer's, operator 1's or operator 2's.
						showFirma(path + "_" + firma, 1);
					}
				});
				findViewById(R.id.sign_operario1).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								showFirma(path + "_OP1_" + firma, 2);
							}
						});
				findViewById(R.id.sign_operario2).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								showFirma(path + "_OP2_" + firma, 3);
							}
						});
			}
			ViewUtils.fillImage(this, R.id.sign_customer, path + "_" + firma);

			ViewUtils.fillImage(this, R.id.sign_operario1, path + "_OP1_"
					+ firma);

			ViewUtils.fillImage(this, R.id.sign_operario2, path + "_OP2_"
					+ firma);
		}
	}
	
	private void showConceptos(int id) {
		Intent xIntent = new Intent(this, ConceptosList.class);
		startActivityForResult(xIntent, id);
	}
	
	/**
	 * Loads the device's contacts. cargaLista=false only refreshes the model, without touching the
	 * list view. force=true re-queries the store even when contacts are already cached on the
	 * device.
	 */
	private void loadContactos(boolean cargaLista, boolean force) {
		if (aparato == null)
			return;

		List<Contacto> contactos = aparato.getContactos();

		if (contactos == null || force) {
			contactos = DataContext.getContactos().getByAparato(aparato,
					DorderelApplication.getConfig().isContactosPorAparato(),
					Company.isIncluirContactosAdmin());
			// For these companies the query result replaces the generic one that was just fetched,
			// so only the last matching branch's list is kept.
			if(Company.isAPM()) {
				contactos = DataContext.getContactos().getAPM(
						aparato.getCodigoCliente(), aparato.getCodigoAdmin(),
						aparato.getGuiasContrapeso());
			}
			if (Company.isCysa())
				contactos = DataContext.getContactos()
						.getByCodigoAparatoYCliente(aparato.getCodigoAparato(),
								aparato.getCodigoCliente());

			aparato.setContactos(contactos);

			if(Company.isVertitec()) {
				ViewUtils.setText(this, R.id.titulo_presidente, "CONTACTO 1");
				ViewUtils.setText(this, R.id.titulo_secretario, "CONTACTO 2");
				ViewUtils.setText(this, R.id.titulo_portero, "CONTACTO 3");
				ViewUtils.setText(this, R.id.titulo_contacto, "CONTACTO 4");
			}
		}
		
		// When no device contacts were found, these companies fall back to every contact of the
		// device's customer.
		if(Company.isAicon() || Company.isElevatex() || Company.isZaragoza() || Company.isElectricidadAragon() || Company.isEbyp() || Company.isKronolift() || Company.isDepablosERP() || Company.isDurango() || Company.isSalou()) {
			if(contactos.isEmpty()) {
				contactos = DataContext.getContactos().getByCodigoCliente(aparato.getCodigoCliente());
				aparato.setContactos(contactos);
			}
		}

		if (!cargaLista) {
			loadContactosModel();
			return;
		}

		ListView lista = (ListView) findViewById(R.id.list_contactos);
		if (lista == null)
			return;

        boolean editContactos = DorderelApplication.isModificarContactos();

		List<Contacto> listaFiltrada = contactos;
		// For APM, the spinner choice narrows the list by origin: customer contacts have no
		// contract code, while admin and contract contacts must match the device's codes. Any
		// other choice, or none, shows everything.
		if (Company.isAPM()) {
			String tiposContactos = (String) ViewUtils.getSpinnerSelectionItem(this, R.id.spTipoContacto);
			listaFiltrada = new ArrayList<>();
			if(tiposContactos != null)
				switch (tiposContactos) {
				case "Contactos cliente":
					for (Contacto contacto : contactos) {
						if (contacto.getCodigoContrato().isEmpty() &&
								StringUtils.isEquals(aparato.getCodigoCliente(), contacto.getCodigoCliente()))
							listaFiltrada.add(contacto);
					}
					break;
				case "Contactos administrador":
					for (Contacto contacto : contactos) {
						if (!contacto.getCodigoAdmin().isEmpty() && StringUtils.isEquals(aparato.getCodigoAdmin(), contacto.getCodigoAdmin()))
							listaFiltrada.add(contacto);
					}
					break;
				case "Contactos contrato":
					for (Contacto contacto : contactos) {
						// The contract code is compared against the device's guiasContrapeso
						// field, which is where this data keeps the contract reference.
						if (!contacto.getCodigoContrato().isEmpty() &&
								contacto.getCodigoContrato().equals(aparato.getGuiasContrapeso()))
							listaFiltrada.add(contacto);
					}
					break;
				default:
					listaFiltrada = contactos;
					break;
			}
			else
				listaFiltrada = contactos;

		}

		// The adapter is read-only once the order is closed or when contact editing is disabled.
		ContactosAdapter adapter = new ContactosAdapter(this,
				R.layout.contactos_row, listaFiltrada,
				parte.getFechaFin() != null || !editContactos,
				this);

		lista.setAdapter(adapter);

		// The add button is hidden for closed orders, or when editing is off, unless one of the
		// exempt companies applies. Valida and Acsa always hide it.
		if (parte.getFechaFin() != null || (!editContactos && !Company.isRamasest() && !Company.isAkasha() && !Company.isValls() && !Company.isCoinsa()) || Company.isValida() || Company.isAcsa())
			findViewById(R.id.btnAddContacto).setVisibility(View.GONE);
		else
			findViewById(R.id.btnAddContacto).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					editContacto(null);
				}
			});

        if(Company.isAcsa()) {
            final ContactosAdapter adapter1 = adapter;
            EditText et = (EditText) findViewById(R.id.search_box);
            et.setVisibility(View.VISIBLE);
            et.addTextChangedListener(new TextWatcher() {

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // When user changed the Text
                    adapter1.getFilter().filter(s);
                }

                public void afterTextChanged(Editable s) {
                }
            });
            ViewUtils.setVisibility(this, R.id.btnCall, R.id.btnEdit, View.GONE);
        }
	}
	

	/**
	 * Saves the form first, so the incidence chosen on screen is what gets checked. A customer
	 * signature is refused while a signature incidence (a value above zero) is recorded.
	 */
	private void showFirma(String sFileName, int id) {
		updateModel();
		if (id == 1
				&& parte.getIncidenciaFirma() > 0) {
			if (Company.isDuplex())
				Toast.makeText(this, R.string.msg_no_firma_duplex,
						Toast.LENGTH_LONG).show();
			else
				Toast.makeText(this, R.string.msg_no_firma, Toast.LENGTH_LONG)
						.show();
			return;
		}

		DateFormat dateFormat = DateFormat.getDateTimeInstance();
		String title = getString(R.string.resolucion_parte_trabajo) + " %s";
		title = String.format(title, dateFormat.format(new Date()));
		
		Intent xIntent = new Intent(this, SignatureActivity.class);
		Bundle q = new Bundle();
		q.putString("file_id", sFileName);
		q.putString("PARAM_TITLE", title);
		
		// The questionnaire flag is set only for the customer signature, request code 1.
		if (Company.isCuestionarioFirma())
			q.putBoolean("CUESTIONARIO", id == 1);
		
		if (id == 1)
			q.putString("PARAM_SUBTITLE", DataContext.getConfig().getOrDefault().getTextoFirmaCliente());
		
		xIntent.putExtras(q);

		startActivityForResult(xIntent, id);
	}
	
	private void loadRecordatorios() {
        // A device without a code has no reminders, so the list and the add button are just
        // disabled.
        if(Company.isAparatoIncodificado(parte.getCodigoAparato())){
            ViewUtils.setEnabled(this,R.id.list_recordatorios,false);
            ViewUtils.setEnabled(this,R.id.btnAddRecordatorio,false);
        }else {
            String filtroStatus = null;
            if (Company.isDomingo())
                filtroStatus = ViewUtils.getSpinnerView(this, R.id.select_status_recordatorio, "T");

            List<Recordatorio> recordatorios = DataContext.getRecordatorios()
                    .getByCodigoAparato(
                            parte.getCodigoAparato(),
                            DorderelApplication.getCodigoOperario(),
                            DorderelApplication.getConfig().isVerTodosRecordatorios(),
                            Company.isDomingo(), filtroStatus,
                            Company.isGeXXI());

            RecordatoriosAdapter adapter;
            ListView lista = (ListView) findViewById(R.id.list_recordatorios);
            if (lista != null) {
                View v = findViewById(R.id.btnAddRecordatorio);
                if(Company.isCamprubi())
                    adapter = new RecordatoriosAdapter(this, R.layout.recordatorios_principal_row, recordatorios, parte.getFechaFin() != null && !Company.isAscensa(), "P", parte.getId(), true);
                else
                    adapter = new RecordatoriosAdapter(this, R.layout.recordatorios_row, recordatorios, parte.getFechaFin() != null && !Company.isAscensa(), "P", parte.getId(), true);
                lista.setAdapter(adapter);
                if (parte.getFechaFin() == null && !Company.isMalift()) {
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent xIntent = new Intent(FichaParteActivity.this, FichaRecordatorioActivity.class);
                            xIntent.putExtra("CODIGO_APARATO", parte.getCodigoAparato());
                            xIntent.putExtra("PARAM_TIPO", "P");
                            xIntent.putExtra("PARAM_IDREL", parte.getId());
                            // Request code 6 is the reminder-created result. The context menu uses
                            // the long-pressed position, which is stored in the list's tag.
                            startActivityForResult(xIntent, 6);
                        }
                    });
                    lista.setLongClickable(true);
                    registerForContextMenu(lista);
                    lista.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                            ListView lista = (ListView) findViewById(R.id.list_recordatorios);
                            lista.setTag(i);
                            openContextMenu(lista);
                            return true;
                        }
                    });
                    if(Company.isAPM()) {
                        //Ponemos un textview facilitando el filtrado por tipo.
                        findViewById(R.id.frame_tipo).setVisibility(View.VISIBLE);
                        final RecordatoriosAdapter adapter1 = adapter;
                        filterText = (EditText) findViewById(R.id.search_box_recordatorios);
                        if (filterText != null) {
                            filterText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showTipos();
                                }
                            });
                        }
                        ImageButton imageButton = (ImageButton) findViewById(R.id.btndelTipo);
                        if (imageButton != null) {
                            imageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    filterText.setText("");
                                }
                            });
                        }
                        // Applies the current type text before the watcher is added, so the list
                        // is filtered by any restored text too. Clearing the text through the
                        // delete button re-filters through the watcher.
                        adapter1.getFilter().filter(filterText.getText());
                        filterText.setVisibility(View.VISIBLE);
                        filterText.addTextChangedListener(new TextWatcher() {
                            public void beforeTextChanged(CharSequence s, int start,
                                                          int count, int after) {
                                com.dorderel.utils.Log.e("","");
                            }

                            public void onTextChanged(CharSequence s, int start,
                                                      int before, int count) {
                                // When user changed the Text
                                adapter1.getFilter().filter(s);
                            }

                            public void afterTextChanged(Editable s) {
                                com.dorderel.utils.Log.e("","");
                            }
                        });
                    }
                } else {
                    v.setVisibility(View.INVISIBLE);
                }
            }
        }
	}

	/**
	 * A variant of loadRecordatorios that always lists status "T" and links reminders with type
	 * "A". It splits them into commercial and technical tabs.
	 */
	private void loadRecordatoriosElevamon() {
        if(Company.isAparatoIncodificado(parte.getCodigoAparato())){
            ViewUtils.setEnabled(this,R.id.list_recordatorios,false);
            ViewUtils.setEnabled(this,R.id.btnAddRecordatorio,false);
        }else {
            View v = findViewById(R.id.btnAddRecordatorio);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent xIntent = new Intent(FichaParteActivity.this, FichaRecordatorioActivity.class);
                    xIntent.putExtra("CODIGO_APARATO", parte.getCodigoAparato());
                    xIntent.putExtra("PARAM_TIPO", "P");
                    xIntent.putExtra("PARAM_IDREL", parte.getId());
                    startActivityForResult(xIntent, 6);
                }
            });
            final ListView lv = (ListView) findViewById(R.id.list_recordatorios);
            if (lv != null) {
                lv.setLongClickable(true);
                registerForContextMenu(lv);
                lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                        lv.setTag(i);
                        openContextMenu(lv);
                        return true;
                    }
                });
            }

            Button btnComercial = (Button) findViewById(R.id.btnComercial);
            Button btnTecnico = (Button) findViewById(R.id.btnTecnico);

            ListView lista = (ListView) findViewById(R.id.list_recordatorios);

            List<Recordatorio> recordatorios = DataContext.getRecordatorios()
                    .getByCodigoAparato(parte.getCodigoAparato(), DorderelApplication.getCodigoOperario(), DorderelApplication.getConfig().isVerTodosRecordatorios(), Company.isDomingo(), "T", Company.isGeXXI());

            RecordatoriosAdapter adapter = new RecordatoriosAdapter(this, R.layout.recordatorios_row, recordatorios, parte.getFechaFin() != null && !Company.isAscensa(), "A", parte.getId(), true);
            lista.setAdapter(adapter);

            btnComercial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.setProcedenciaFilter("C");
                    highlightButton(btnComercial, btnTecnico);
                }
            });

            btnTecnico.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.setProcedenciaFilter("T");
                    highlightButton(btnTecnico, btnComercial);
                }
            });

            //Comercial seleccionado por defecto
            adapter.setProcedenciaFilter("C");
            highlightButton(btnComercial, btnTecnico);
        }
	}

    private void highlightButton(Button activeButton, Button inactiveButton) {
        activeButton.setBackgroundColor(Color.parseColor("#2196F3"));  // azul
        activeButton.setTextColor(Color.WHITE);
        inactiveButton.setBackgroundColor(Color.LTGRAY); // gris claro
        inactiveButton.setTextColor(Color.BLACK);
    }

	/**
	 * Metodo para mostrar vista modal que lista los tipos de recordatorios existentes
	 */
	private void showTipos() {
		Intent xIntent = new Intent(this, TipoRecordatoriosList.class);
		// Request code 996 returns the chosen reminder type for the filter box.
		startActivityForResult(xIntent, 996);
	}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        if (v.getId() == R.id.list_recordatorios) {
            menu.add(0, 2, 1, R.string.mark_as_not_sended);
            if(Company.isCarrillo())
                menu.add(0, 3, 2, R.string.edit_recordatorio);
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
            case 20:
                showFotosRecordatorio();
                break;
            default:
                break;
        }

        return super.onContextItemSelected(item);
    }

    private void showFotosRecordatorio() {
        ListView lista;
        lista = (ListView) findViewById(R.id.list_recordatorios);
        if(lista.getTag() == null)
            return;
        // The tag holds the position that the last long-press saved. It is null until a row has
        // been long-pressed.
        int position = (Integer) lista.getTag();

        RecordatoriosAdapter adapter = (RecordatoriosAdapter) lista
                .getAdapter();

        Recordatorio recordatorio = adapter.getItem(position);

        Intent xIntent = new Intent().setClass(this, OnlineActivity.class);
        xIntent.putExtra("PARAM_HIDE_TITLE", true);

        if(recordatorio != null) {
            // Without a reminder the page opens with no action parameter.
            xIntent.putExtra("PARAM_ACTION", "/Mobile/FotosRecordatorio?id=" + recordatorio.getIdDorderel());
        }

        startActivity(xIntent);
    }

    /**
     * Clears the transfer date of the selected recordatorio.
     */
    private void markAsNotSended(){
        ListView lista;
        lista = (ListView) findViewById(R.id.list_recordatorios);
        if(lista.getTag() == null)
            return;
        int position = (Integer) lista.getTag();

        RecordatoriosAdapter adapter = (RecordatoriosAdapter) lista
                .getAdapter();

        Recordatorio recordatorio = adapter.getItem(position);

        if(recordatorio == null)
            return;

        // Clearing the transfer date lets the reminder be sent again. Reminders that were never
        // transferred are left untouched and show no message.
        if( recordatorio.getFechaTraspaso()!=null){
            recordatorio.setFechaTraspaso(null);
            DataContext.getRecordatorios().update(recordatorio);
            Toast.makeText(this, R.string.marked_as_not_sended, Toast.LENGTH_LONG).show();
        }
    }

}
