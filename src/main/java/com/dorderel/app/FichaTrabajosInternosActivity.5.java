package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dorderel.app.adapters.AparatosAdapter;
import com.dorderel.app.adapters.ChecklistSeguridadAdapter;
import com.dorderel.app.adapters.ComunicadosAdapter;
import com.dorderel.app.adapters.GastosAdapter;
import com.dorderel.app.adapters.MaterialesAdapter;
import com.dorderel.app.adapters.MaterialesTraspasadosAdapter;
import com.dorderel.app.adapters.TrabajosOperarioAdapter;
import com.dorderel.app.adapters.VeriftListDefAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Aviso;
import com.dorderel.models.ChecklistSeguridad;
import com.dorderel.models.Cliente;
import com.dorderel.models.Comunicado;
import com.dorderel.models.Contacto;
import com.dorderel.models.Empresa;
import com.dorderel.models.Factura;
import com.dorderel.models.Gasto;
import com.dorderel.models.LineaAviso;
import com.dorderel.models.Material;
import com.dorderel.models.MaterialTraspasado;
import com.dorderel.models.TrabajoOperario;
import com.dorderel.models.VerifylistDef;
import com.dorderel.models.Zona;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FichaTrabajosInternosActivity extends Activity 
	implements OnEditTrabajoOperarioListener,
		ICodigoAparato, OnEditContactoListener
{
	private LineaAviso linea;
	private Aviso aviso;
	private Aparato aparato;
	private Cliente cliente;

	private boolean isMacPuarsa, isAsvall, isInyman, isVertitec;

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
						startActivityForResult(intent, 27);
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
}
