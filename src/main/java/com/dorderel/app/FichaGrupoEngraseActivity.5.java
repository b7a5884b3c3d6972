package com.dorderel.app;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;
import com.dorderel.app.adapters.GrupoEngrasesAdapter;
import com.dorderel.config.GPSConfig;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoEngrases;
import com.dorderel.models.Aparato;
import com.dorderel.models.Empresa;
import com.dorderel.models.Engrase;
import com.dorderel.models.Factura;
import com.dorderel.models.GrupoEngrase;
import com.dorderel.service.SyncData;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import java.util.List;

public class FichaGrupoEngraseActivity extends Activity {

	private GrupoEngrase grupo;
	private GrupoEngrasesAdapter adapter;
	private boolean refreshLines = false;
	private boolean isCodigoBarrasActivo = false;


	private void loadEngrases(){
		List<Engrase> lista = grupo.getEngrases();
		// Engrases are read from the repository only once per group; after that the list cached on
		// grupo is reused.
		if(lista == null){
			lista = DataContext.getEngrases().getByIdGrupoEngrase(grupo.getId());
			grupo.setEngrases(lista);
		}

		// Lines are reloaded only when refreshLines is set, then the flag is cleared so later
		// reloads reuse the lines already attached to each engrase.
		if(refreshLines){
			RepoEngrases repoEngrases = DataContext.getEngrases();
			for(Engrase engrase : lista){
				engrase.setLineas(repoEngrases.getLineasByIdGrupoIdEngrase(grupo.getId(), engrase.getId()));
				if(Company.isBaseRetec()){
					// For Retec the pause state is copied from the stored engrase, since the
					// cached object in the list may hold an older value.
					Engrase engraseHelper = repoEngrases.getById(engrase.getId());
					if(engraseHelper != null){
						boolean pausado = engraseHelper.isPausado();
						engrase.setPausado(pausado);
					}
				}
			}
			refreshLines = false;
		}

		ListView lv = findViewById(R.id.list_engrases);
		if(lv != null){
			adapter = new GrupoEngrasesAdapter(this,
					Company.isAPM() || Company.isMaquinas()
							? R.layout.grupo_engrase_row_generic
							: R.layout.grupo_engrase_row,
					lista, grupo.getFechaFin() != null,
					grupo.getId());
			lv.setAdapter(adapter);
			registerForContextMenu(lv);

			Button btnSelect = findViewById(R.id.btnSelect);
			if(btnSelect != null){
				// Botón del lector de códigos de barras, sólo si viene activado
				ImageButton btnLeerCodigoBarras = findViewById(R.id.btnBarcode);
				ImageButton btnSelectAparato = findViewById(R.id.btnSelectAparato);

				// Si el grupo está terminado ocultamos los botones de selección
				if(grupo.getFechaFin() == null){
					btnSelect.setOnClickListener(v -> {
						Intent intent = new Intent(FichaGrupoEngraseActivity.this, Company.isMaquinas() ? EngrasesAparatoList.class : EngrasesList.class);
						intent.putExtra("LIST_TYPE", 1);
						intent.putExtra("SELECT_ACTION", 1);

						// Pasamos el cliente para las empresas que lo requieran.
						if(Company.isPadilla() || Company.isKarbar() || Company.isReincar()){
							// Only the first engrase of the group is used to find the client, so a
							// group with no engrases would fail here.
							Aparato aparato = DataContext.getAparatos().getByCodigoAparato(grupo.getEngrases().get(0).getCodigoAparato());
							if(aparato != null){
								intent.putExtra("PARAM_CLIENTE", aparato.getCodigoCliente());
							}
						}
						startActivityForResult(intent, 4);
					});

					if(isCodigoBarrasActivo){
						// Ebyp reads NFC through NFCReaderActivity with request code 578 instead
						// of the barcode scan, even though the scanner integrator is still created
						// first.
						btnLeerCodigoBarras.setOnClickListener(v -> {
							IntentIntegrator integrator = new IntentIntegrator(FichaGrupoEngraseActivity.this);
							if(Company.isEbyp()){
								Intent intentNfc = new Intent(FichaGrupoEngraseActivity.this, NFCReaderActivity.class);
								startActivityForResult(intentNfc, 578);
							}else
								integrator.initiateScan();
						});
					}else
						btnLeerCodigoBarras.setVisibility(View.GONE);

					// Para gexxi ocultamos el botón de aparatos
					if(!Company.isGeXXI()){
						btnSelectAparato.setOnClickListener(v -> {
							Intent intent = new Intent(FichaGrupoEngraseActivity.this, AparatosActivity.class);
							intent.putExtra("CREATE_ONLY", false);
							startActivityForResult(intent, 6);
						});
					}else
						btnSelectAparato.setVisibility(View.GONE);
				}else{
					btnSelect.setVisibility(View.GONE);
					btnLeerCodigoBarras.setVisibility(View.GONE);
					btnSelectAparato.setVisibility(View.GONE);
				}
			}

			lv.setOnItemClickListener((parent, view, position, id) -> {
				// Magg y Ja del Campo validan el modelo antes de abrir el engrase
				if(Company.isMagg() || Company.isJaDelCampo()){
					if(validateModel()){
						Engrase engrase = adapter.getItem(position);
						if(engrase != null){
							Intent intent = new Intent(FichaGrupoEngraseActivity.this, FichaEngraseActivity.class);
							intent.putExtra("ID_ENGRASE", engrase.getId());
							intent.putExtra("ID_GRUPO", grupo.getId());
							if(Company.isAsvall())
								intent.putExtra("INCIDENCIA_FIRMA", grupo.getIncidenciaFirma());
							startActivityForResult(intent, 5);
						}
					}
				}else{
					Engrase engrase = adapter.getItem(position);
					if(engrase != null){
						Aparato aparato = DataContext.getAparatos().getByCodigoAparato(engrase.getCodigoAparato());
						// For Rycam a missing aparato only shows a toast; the engrase still opens.
						if(aparato == null && Company.isRycam()){
							ViewUtils.toast(FichaGrupoEngraseActivity.this, "No se encuentra el aparato");
						}
						Intent i = new Intent(FichaGrupoEngraseActivity.this, FichaEngraseActivity.class);
						i.putExtra("ID_ENGRASE", engrase.getId());
						i.putExtra("ID_GRUPO", grupo.getId());
						if(Company.isAsvall() || Company.isAlapont())
							i.putExtra("INCIDENCIA_FIRMA", grupo.getIncidenciaFirma());
						if(Company.isTsi()){
							// For TSI, a required GPS that is switched off stops the click before
							// the connection check runs.
							if(GPSConfig.isRequerirGpsOnEdit() && !ViewUtils.checkGpsEnabled(FichaGrupoEngraseActivity.this))
								return;
							// The connection check runs off the UI thread, and the engrase is
							// opened from onPostExecute only when a connection is found.
							AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
								@Override
								protected Boolean doInBackground(Void... params) {
									SyncData sync = new SyncData(FichaGrupoEngraseActivity.this);
									return sync.hasConnection();
								}

								@Override
								protected void onPostExecute(Boolean result) {
									if(result)
										startActivityForResult(i, 5);
									else
										Toast.makeText(FichaGrupoEngraseActivity.this,
												"No tienes conexión a Internet", Toast.LENGTH_LONG)
												.show();
								}
							};

							task.execute();
						}else
							startActivityForResult(i, 5);
					}
				}
			});
		}
		if(Company.isDurango()){
			showAvisoEngrases();
		}
	}

	/**
	 * The invoice is looked for on the group first, then in the repository; a new one with default
	 * prices is built only when lanzarNotificacion is true. Company adjustments are applied only
	 * when the group had no invoice attached.
	 */
	private void creaFacturacion(boolean lanzarNotificacion){
		Factura factura = grupo.getFactura();
		if(factura == null){
			factura = DataContext.getFacturas().getByIdGrupoEngrase(grupo.getId());
			if(factura == null && lanzarNotificacion){
				factura = new Factura();
				factura.setGrupoEngrase(grupo);
				factura.setTipo("E");
				factura.setPrecioManoObra(36.0);
				factura.setPrecioDesplazamiento(40.0);
				factura.setCantidadDesplazamiento(1.0);
				factura.setCantidadManoObra(1.0);
				factura.setFacturarMaterial(true);
				factura.setFacturarDesplazamiento(true);
				factura.setFacturarHoras(true);
				factura.setFacturarMto(true);
				// Defaults give one unit of labour at 36 and one trip at 40, with 21 percent VAT.
				factura.setPorIva(21.0);
			}

			if(Company.isOnLevel()){
				if(factura != null){
					// OnLevel keeps the default prices but sets the quantities to zero and turns
					// off material, trip and hours billing.
					factura.setCantidadDesplazamiento(0.0);
					factura.setCantidadManoObra(0.0);
					factura.setFacturarMaterial(false);
					factura.setFacturarDesplazamiento(false);
					factura.setFacturarHoras(false);
				}
			}

			if(Company.isBidea() || Company.isMitopu() || Company.isVertitec()){
				if(factura != null){
					factura.setPrecioDesplazamiento(0d);
					factura.setPrecioManoObra(0d);
					factura.setFacturarHoras(false);
					factura.setFacturarDesplazamiento(false);
				}
			}

			// Los precios se toman de la empresa por defecto, si la hay
			if(Company.isVilber()){
				if(factura != null){
					// Prices are cleared first so that, with no default empresa, Vilber invoices
					// end up at zero rather than at the default rates.
					factura.setPrecioManoObra(0d);
					factura.setPrecioDesplazamiento(0d);
					Empresa empresa = DataContext.getEmpresas().getDefault();
					if(empresa != null){
						factura.setPrecioManoObra(empresa.getPrecioMO());
						factura.setPrecioDesplazamiento(empresa.getImporteDesp());
					}
				}
			}
		}
		// This may store null when no invoice exists and none was created.
		grupo.setFactura(factura);

		loadFacturacion();
	}

}
