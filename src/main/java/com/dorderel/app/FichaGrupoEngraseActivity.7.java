package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.dorderel.app.adapters.GastosAdapter;
import com.dorderel.app.adapters.GrupoEngrasesAdapter;
import com.dorderel.app.adapters.UserSpinAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Concepto;
import com.dorderel.models.Engrase;
import com.dorderel.models.Factura;
import com.dorderel.models.Gasto;
import com.dorderel.models.GrupoEngrase;
import com.dorderel.models.User;
import com.dorderel.service.SyncData;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FichaGrupoEngraseActivity extends Activity {

	
	private GrupoEngrase grupo;
	private GrupoEngrasesAdapter adapter;
	private User usuario;
	
	private boolean refreshLines = false;
	
	private void loadFirmas() {
		
		if(grupo == null || grupo.getCodigoOperario() == null ) return ;
		
		if (Company.isAsmon()) {
			ViewUtils.fillSpinner(this, R.id.incidencia_firma, R.array.incidencia_firma_array_asmon);
		} 
		
		// Signature files share one base per operator and group; for example operator 12 and group
		// 345 give E12_345 for the customer, E12_OP1_345 and E12_OP2_345 for the operators.
		final String signFileId = Company.getRootPath() + "/engrases/E" + grupo.getCodigoOperario();
		final String subFileId = String.valueOf(grupo.getId());
		if (DorderelApplication.isSegundoOperario() || Company.isAscel() || Company.isCamprubi()) {
			if (!Company.isAscel()) {
				ViewUtils.setVisibility(this, R.id.label_sign_operario2, View.VISIBLE); 
				ViewUtils.setVisibility(this, R.id.sign_operario2, View.VISIBLE); 
			}
			ViewUtils.setVisibility(this, R.id.label_operario2, View.VISIBLE); 
			ViewUtils.setVisibility(this, R.id.select_operario2, View.VISIBLE); 
			if(Company.isDurango()) {
				ViewUtils.setVisibility(this, R.id.label_sign_operario2, View.GONE); 
				ViewUtils.setVisibility(this, R.id.sign_operario2, View.GONE); 
			}			
			UserSpinAdapter spinAdapter = null;
			Spinner spinOperario2 = (Spinner) findViewById(R.id.select_operario2);
			
			String codigoOperario = DorderelApplication.getCodigoOperario();
			if(usuario != null) codigoOperario = usuario.getName();
			
			if(spinOperario2 != null) {
				
				// The adapter is built only once, so repeated calls after each signature keep the
				// spinner list and only reselect the second operator.
				if(spinOperario2.getAdapter() == null) {
					List<User> users = DataContext.getUsers().getAllBySameDelegacion(grupo.getCodigoOperario());
					// A "none" entry is appended so a second operator can be left unset.
					User us = new User();
					us.setName(getString(R.string.ninguno));
					users.add(us);
					//quitamos al operario principal
					for(User i : users) {
						// The main operator is removed from the choices; if no user matches, the
						// removed object is the new "none" entry instead, so that list has no
						// "none" option.
						if(i.toString().equals(codigoOperario)) {
							us = i;
							break;
						}
					}
					users.remove(us);
					
					spinAdapter = new UserSpinAdapter(this, android.R.layout.simple_spinner_item , users);
					spinOperario2.setAdapter(spinAdapter);
				}
				else {
					spinAdapter = (UserSpinAdapter)spinOperario2.getAdapter();
				}
				
				ViewUtils.setSpinnerItem(this, R.id.select_operario2, spinAdapter.getPosition(grupo.getCodigoOperario2()));

			}
		}
		
		// Once the group has an end date, the signature areas stop opening the signature screen
		// but still show existing images.
		if(grupo.getFechaFin() == null) {
			ViewUtils.setOnClickListener(this, R.id.sign_customer, new View.OnClickListener() {
				public void onClick(View v) {
					showFirma(signFileId + "_" + subFileId, 1);
				}
			});
	
			ViewUtils.setOnClickListener(this, R.id.sign_operario1, new View.OnClickListener() {
				public void onClick(View v) {
					showFirma(signFileId + "_OP1_" + subFileId, 2);
				}
			});
	
			ViewUtils.setOnClickListener(this, R.id.sign_operario2, new View.OnClickListener() {
				public void onClick(View v) {
				
					showFirma(signFileId + "_OP2_" + subFileId, 3);
				}
			});
		}
		
		ViewUtils.fillImage(this, R.id.sign_customer, signFileId + "_" + subFileId);
			
		ViewUtils.fillImage(this, R.id.sign_operario1, signFileId + "_OP1_" + subFileId);
		
		ViewUtils.fillImage(this,  R.id.sign_operario2, signFileId + "_OP2_" + subFileId);
	}

	private void showFirma(String fileId, int destId) {
		// The form is written into grupo first so the incidence read just below is the one
		// currently on screen.
		updateModel();
		// Only the customer signature (destId 1) is blocked by a signature incident; incident
		// values above zero except 4 mean the customer does not sign.
		if(destId == 1 && grupo.getIncidenciaFirma() > 0 && grupo.getIncidenciaFirma() != 4) {
			if (Company.isDuplex()) {
				Toast.makeText(this, R.string.msg_no_firma_duplex, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, R.string.msg_no_firma, Toast.LENGTH_LONG).show();
			}
			return;
		}

		// These companies, or a group that already has a finished engrase, skip the check. For
		// Iasa, Johima and Excelsior, an empty group still lets the customer sign but blocks both
		// operator signatures. Everyone else needs at least one done engrase before signing.
		if(Company.isExcel() 
				|| Company.isMagg() 
				|| Company.isBamasa() 
				|| Company.isExtinsa() 
				|| Company.isElevabal() 
				|| Company.isSerkiERP()
				|| Company.isJaDelCampo()
				|| hasEngrasesDone()) {
			//no hacemos comprobaciones
		} 
		else if(Company.isIasa() || Company.isJohima() || Company.isExcelsior()){
			if(destId != 1) {
				Toast.makeText(this, R.string.msg_error_ningun_engrase, Toast.LENGTH_LONG).show();
				return;
			}
		}
		else {
			Toast.makeText(this, R.string.msg_error_ningun_engrase, Toast.LENGTH_LONG).show();
			return ;
		}
		
		DateFormat dtFormat = DateFormat.getDateTimeInstance();
		String title = getString(R.string.mant_en_fecha) + " %s";
		title = String.format(title, dtFormat.format(new Date()));

		Intent i = new Intent(this, SignatureActivity.class);
		Bundle b = new Bundle();

		b.putString("file_id", fileId);	
		b.putString("PARAM_TITLE", title);
		if(Company.isCuestionarioFirma()) {
			b.putBoolean("CUESTIONARIO", destId == 1 ? true : false);
		}
		if(destId == 1) {
			b.putString("PARAM_SUBTITLE", DataContext.getConfig().getOrDefault().getTextoFirmaCliente());
		}
		
		i.putExtras(b);

		startActivityForResult(i, destId);
	}
	
	private void loadGastos(boolean forceLoad) {
		List<Gasto> gastos = grupo.getGastos();
		// Expenses are cached on grupo; forceLoad rereads them after GastosActivity returns with
		// request code 12.
		if(gastos == null || forceLoad) {
			gastos = DataContext.getGastos().getByIdTipoIdRel("G",grupo.getId());
			grupo.setGastos(gastos);
		}
		
		ListView lvgastos = (ListView) findViewById(R.id.list_gastos); 
		
		if(lvgastos != null) {
			lvgastos.setAdapter(new GastosAdapter(this, R.layout.gastos_row, gastos));
			// A closed group hides the add button instead of only skipping the listener, so no
			// expense can be added after it ends.
			if(grupo.getFechaFin() == null) {
				findViewById(R.id.btnAddGasto).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(FichaGrupoEngraseActivity.this, GastosActivity.class);
						i.putExtra("PARAM_TIPO", "G");
						i.putExtra("PARAM_IDREL", grupo.getId());
						FichaGrupoEngraseActivity.this.startActivityForResult(i, 12);
					}
				});
			}
			else {
				findViewById(R.id.btnAddGasto).setVisibility(View.INVISIBLE);
			}
		}
	}

	public void showDateTime(int dateType, Date date) {
		Intent intent = new Intent(this, DateTimeActivity.class);
		if(date != null) {
			intent.putExtra("PARAM_DATE", date.getTime());
		}
		this.startActivityForResult(intent, dateType);
	}

	
	@Override
	protected Dialog onCreateDialog(int id) {
		Date date;
		TimePickerDialog timePickerDialog;
		int hour, minute;
		
		switch (id) {
		// Travel and entry times fall back to the start date, and then to now, so the picker opens
		// near a sensible hour; exit and end fall back straight to now.
		case 997: // desplazamiento
			date  = grupo.getFechaDesplazamiento();
			if(date == null) {
				date = grupo.getFechaInicio();
				if(date == null)
					date = new Date();
			}

			hour = date.getHours();
			minute = date.getMinutes();
			
			timePickerDialog = new TimePickerDialog(this, timePickerListener3, hour, minute, true);

			return timePickerDialog;
			
		case 998: // entrada
			date  = grupo.getFechaEntrada();
			if(date == null) {
				date = grupo.getFechaInicio();
				if(date == null)
					date = new Date();
			}

			hour = date.getHours();
			minute = date.getMinutes();
			
			timePickerDialog = new TimePickerDialog(this, timePickerListener, hour, minute, true);

			return timePickerDialog;

			
		case 999: // salida
			date  = grupo.getFechaSalida();
			if(date == null) 
					date = new Date();

			hour = date.getHours();
			minute = date.getMinutes();
			
			timePickerDialog = new TimePickerDialog(this, timePickerListener2, hour, minute, true);

			return timePickerDialog;
		
		case 901: // fin
			date  = grupo.getFechaFin();
			if(date == null) 
					date = new Date();

			hour = date.getHours();
			minute = date.getMinutes();
			
			timePickerDialog = new TimePickerDialog(this, timePickerListener4, hour, minute, true);

			return timePickerDialog;
		
		}
		return null;
	}

	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes 1, 2 and 3 are the same values showFirma passes as destId, so the
		// signature result is matched back to the customer, first or second operator slot by
		// number alone.
		if (requestCode == 1 || requestCode == 2 || requestCode == 3) {
			// firmas: 1 cliente, 2 operario, 3 segundo operario
			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == 1) {
					grupo.setFechaFirmaCliente(new Date());
					grupo.setValSer1(data.getIntExtra("VAL1", -1));
				} else if (requestCode == 2) {
					grupo.setFechaFirmaOperario(new Date());
				} else {
					grupo.setFechaFirmaOperario2(new Date());
				}
			} else if (resultCode == 99) {
				// firma borrada
				if (requestCode == 1) {
					grupo.setFechaFirmaCliente(null);
				} else if (requestCode == 2) {
					grupo.setFechaFirmaOperario(null);
				} else {
					grupo.setFechaFirmaOperario2(null);
				}
			}
			// Reloading refreshes the three signature thumbnails from their files, which
			// SignatureActivity writes or deletes under the same file id.
			loadFirmas();
		}
		else if (requestCode == 4) {
			// Request code 4 returns before the shared code below; data can be null when the
			// picker is cancelled.
			if (resultCode == Activity.RESULT_OK && data != null) {
				addEngrase(data.getIntExtra("ID_ENGRASE", -1), null, false);
				loadEngrases();
			}
			return;
		} 
		else if (requestCode == 6) {
			if (resultCode == Activity.RESULT_OK) {
				String codigoAparato = data.getStringExtra("CodigoAparato");
				String barcode = data.getStringExtra("BARCODE");
				
				Engrase engrase = DataContext.getEngrases().getByCodigoAparato(codigoAparato);
				
				if(engrase != null) {
					// An engrase already finished cannot be added to the group again.
					if(engrase.getFechaFin() != null) {
						Toast.makeText(this, R.string.msg_error_engrase_yarealizado, Toast.LENGTH_LONG).show();
						return ;
					}
					addEngrase(engrase.getId(), (barcode != null) ? new BarcodeInfo(barcode) : null, false);
					loadEngrases();
				} 
				else {
					// No pending engrase exists for the scanned device, so the user is offered to
					// create one for the current or a past month.
					crearEngrase(codigoAparato, barcode);
				}
			}
		}
		else if (requestCode == 7) {
			if (resultCode == Activity.RESULT_OK) {
				String codigo = data.getStringExtra(ConceptosList.PARAM_CODIGO);
				String descripcion = data.getStringExtra(ConceptosList.PARAM_DESCRIPCION);
				this.grupo.setCodigoConcepto(codigo);
				this.grupo.setDescripcionConcepto(descripcion);
				loadModel();
			}
		}
		else if ((requestCode == 8) || (requestCode == 9) || (requestCode == 10) || (requestCode == 11)) {
			// conceptos 1 a 4 de la factura
			if (resultCode == Activity.RESULT_OK) {
				String codigo = data.getStringExtra(ConceptosList.PARAM_CODIGO);
				Concepto concepto = DataContext.getConceptos().getByCodigo(codigo); 
					
				// Codes 8 to 11 fill invoice concept slots 1 to 4, taking description and labour
				// price from the stored concept.
				if (codigo != null) {
					Factura factura = this.grupo.getFactura();
					if (requestCode == 8) {
						factura.setCodCon1(codigo);
						factura.setDesCon1(concepto.getDescripcion());
						factura.setImpCon1(concepto.getPrecioMO());
					} else if (requestCode == 9) {
						factura.setCodCon2(codigo);
						factura.setDesCon2(concepto.getDescripcion());
						factura.setImpCon2(concepto.getPrecioMO());
					} else if (requestCode == 10) {
						factura.setCodCon3(codigo);
						factura.setDesCon3(concepto.getDescripcion());
						factura.setImpCon3(concepto.getPrecioMO());
					} else {
						factura.setCodCon4(codigo);
						factura.setDesCon4(concepto.getDescripcion());
						factura.setImpCon4(concepto.getPrecioMO());
					}
				}
				loadModel();
			}
		}
		else if (requestCode == 12) {
			loadGastos(true);
		}
		else if (requestCode == 14) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				String cotizacion = data.getStringExtra("NUMERO PRESUPUESTO");
				grupo.setCotizacion(cotizacion);
				loadModel();
			}
		}
		else if (requestCode == 578) {
			if (resultCode == Activity.RESULT_OK) {
				String codigo = data.getStringExtra("Codigo");
				String tag = data.getStringExtra("TagReaded");
				if (codigo != null) {
					Engrase engrase = DataContext.getEngrases().getByCodigoAparato(codigo);
					if (engrase != null) {
						addEngrase(engrase.getId(), (tag != null) ? new BarcodeInfo(tag) : null, false);
						loadEngrases();
					}
					else {
						Toast.makeText(this, "El c\u00f3digo " + tag + " del aparato " + codigo
								+ " no est\u00e1 en la lista de engrases pendientes", Toast.LENGTH_LONG).show();
					}
				}
				else if (tag != null) {
					Toast.makeText(this, "El c\u00f3digo " + tag + " no corresponde a ning\u00fan aparato!", Toast.LENGTH_LONG).show();
				}
			}
		}
		else if (requestCode == 900) {
			// fecha de inicio
			if (resultCode == Activity.RESULT_OK) {
				grupo.setFechaInicio(new Date(data.getLongExtra("RESULT_DATE", 0L)));
				if (Company.isImeleva() || Company.isCORCAN()) {
					calcularNumHoras();
				}
			}
		}
		else if (requestCode == 901) {
			// fecha de fin
			if (resultCode == Activity.RESULT_OK) {
				grupo.setFechaFin(new Date(data.getLongExtra("RESULT_DATE", 0L)));
				if (Company.isImeleva() || Company.isCORCAN()) {
					calcularNumHoras();
				}
			}
		}
		else if (requestCode == 994) {
			// fecha de desplazamiento
			if (resultCode == Activity.RESULT_OK && data != null) {
				grupo.setFechaDesplazamiento(new Date(data.getLongExtra("RESULT_DATE", 0L)));
				loadModel();
			}
		}
		else if (requestCode == 995) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				grupo.setFechaInicio(new Date(data.getLongExtra("RESULT_DATE", 0L)));
				if (Company.isDurango()) {
					updateFechaInicioFromGrupo();
				}
				if (Company.isImeleva() || Company.isCORCAN()) {
					calcularNumHoras();
				}
				loadModel();
			}
		}
		else if (requestCode == 996) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				// Companies with an editable end date store the picked value apart from the real
				// end date, which stays as recorded.
				long fecha = data.getLongExtra("RESULT_DATE", 0L);
				if (Company.hasFechaFinEdit() || Company.isNexoted() || Company.isDurango()
						|| Company.isReco() || Company.isImeleva() || Company.isPuertasJurado()) {
					grupo.setFechaFinEdit(new Date(fecha));
				} else {
					grupo.setFechaFin(new Date(fecha));
				}
				if (Company.isDurango()) {
					updateFechaFinFromGrupo();
				}
				if (Company.isImeleva() || Company.isCORCAN()) {
					calcularNumHoras();
				}
				loadModel();
			}
		}
		else if(requestCode == 998 || requestCode == 999 || requestCode == 2000) {
			if(resultCode == Activity.RESULT_OK && data != null) {
				if (requestCode != 2000) {
					// 998 entrada, 999 salida
					Date date = new Date(data.getLongExtra("RESULT_DATE", 0L));
					if (requestCode == 999) {
						grupo.setFechaSalida(date);
					} else {
						grupo.setFechaEntrada(date);
					}
					loadModel();
				}
				if(Company.isAsmon() && data.getBooleanExtra("PARAM_NO_CODE_AND_TAG", false)) {
					grupo.setCheck1(true);
				}
				saveModel();
			}
		}
		else if (requestCode == IntentIntegrator.REQUEST_CODE) {
			IntentResult codigobarras = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
			BarcodeInfo bci = new BarcodeInfo(codigobarras);
			
			if(bci.isValid()) {
				Engrase engrase = DataContext.getEngrases().getByCodigoAparato(bci.getCodigoAparato());
				if(engrase != null) {
					addEngrase(engrase.getId(), bci, false);
					loadEngrases();
				
				}
			} 
			else {
				Toast.makeText(this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG).show();
			}
		}
		else if(requestCode == 5 || requestCode == 22) {
			// Returning from an engrase detail (5 or 22) reloads lines; Coinsa and Heras also
			// upload device data in the background when the result is OK.
			refreshLines = true;
			loadEngrases();
			if (Company.isMagg()) {
				saveModel();
			}
			if((Company.isCoinsa() || Company.isHeras()) && resultCode == Activity.RESULT_OK) {
				
				AsyncTask<Void,Void,Boolean> asyncTask = new AsyncTask<Void,Void,Boolean>() {
					@Override
					protected Boolean doInBackground(Void... params) {

						SyncData syncData = new SyncData(FichaGrupoEngraseActivity.this);
						syncData.sendAparatos();

						return true;
					}

					protected void onPostExecute(Boolean success) {
						return;
					}
				};

				asyncTask.execute();
			}
		}
	}
	
	
	private void crearEngrase(String codigoAparato, String barcode) {
		final String codigo = codigoAparato;
		final String codigoBarras = barcode;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.crear_engrase)
		       .setItems(Company.isAlcala() ? R.array.crear_engrase_array_alcala : R.array.crear_engrase_array, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		               // The 'which' argument contains the index position
		               // of the selected item
		        	   confirmCrearEngrase(codigo, codigoBarras, which);
		           }
		    })
		    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					
				}
			});

		AlertDialog dialog = builder.create();
		dialog.show();
		
	}
	
	private void confirmCrearEngrase(final String codigoAparato, final String codigoBarras, final int opcion) { 
		final Calendar fecha = Calendar.getInstance();
		int opcionMes = opcion;
		
		// For Alcala the fifth list option means next month: opcionMes -1 moves the date forward
		// one month instead of back.
		if(Company.isAlcala() && opcion == 4) {
			opcionMes = -1;
		}
		
		if(opcionMes != 0) {
			// The option index is the number of months back; for example option 2 in March checks
			// January of the same year.
			fecha.add(Calendar.MONTH, -opcionMes);
		}
		
		final int ejercicio = fecha.get(Calendar.YEAR);
		// Calendar months start at 0, hence the +1 for the server check.
		final int mes = fecha.get(Calendar.MONTH) + 1;
		final int opcionMesFinal = opcionMes;
		
		AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
			
			@Override
			protected Boolean doInBackground(Void... params) {
				SyncData syncData = new SyncData(FichaGrupoEngraseActivity.this);
				return syncData.checkEngraseRealizado(codigoAparato, ejercicio, mes);
			}
		
			protected void onPostExecute(Boolean success) {
				// True means the server already has that month's engrase done, so none is created.
				if(success) {
					Toast.makeText(FichaGrupoEngraseActivity.this, "", Toast.LENGTH_LONG).show();
				}
				else {
					confirmCrearEngraseAccepted(codigoAparato, codigoBarras, opcionMesFinal);
				}
			}
		};
		asyncTask.execute();
	}

	private void confirmCrearEngraseAccepted(String codigoAparato, String barcode, int opcion) {
		// The month offset is passed negated, so option 2 becomes -2 and next month (-1) becomes
		// 1.
		Engrase engrase = DataContext.getEngrases().createEngrase(codigoAparato, -opcion);
		if(engrase != null) {
			addEngrase(engrase.getId(), (barcode != null) ? new BarcodeInfo(barcode) : null, false);
			loadEngrases();
		}		
	}



	private void addEngrase(int idEngrase, BarcodeInfo barcode, boolean crearGE) {
		// A negative id is the default when the result carried no engrase id, and is ignored.
		if(idEngrase < 0) return ;
		Engrase engrase = DataContext.getEngrases().getById(idEngrase);
		if(engrase == null) return ;
		
		addEngrase(engrase, barcode);
		if(crearGE)
			addGrupoEngrase(engrase);
		
		// After adding, the user is warned when the same device has an earlier pending engrase;
		// Maquinas skips this warning.
		if(!Company.isMaquinas() && DataContext.getEngrases().existsActiveBefore(engrase)) {
			if(Company.isAlapont() || Company.isOctavio()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Advertencia");
				builder.setMessage("Existe un mto. preventivo de meses anteriores pendiente del aparato " + engrase.getCodigoAparato() 
						+ "-"
						+ DataContext.getAparatos().getByCodigoAparato(engrase.getCodigoAparato()).getNombreAparato());
				builder.setPositiveButton("Aceptar", null);
				builder.create().show();
			}
			else {
				Toast.makeText(this, String.format(getResources().getText(R.string.engrase_pendiente_ant).toString(), engrase.getCodigoAparato(), engrase.getDomicilioAparato()), Toast.LENGTH_LONG).show();
			}
		}
	}

}
