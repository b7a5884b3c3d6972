/*
 * Lists the BIE equipment lines of one PCI work order in list_bies, with text search, a filter
 * spinner, barcode scan, add and import buttons, and per-line edit and remove. The constructor
 * loads the lines from the local repository. If there are none, it imports them in the background
 * from the gridMtoBiesPDA server query and saves each new one. loadModel builds a new adapter from
 * the bies list on every call, so each change to that list (import, edit result, removal) is
 * followed by loadModel. Editing opens FichaBiesActivity for a result, and the owning activity
 * must pass that result to onActivityResult.
 */
package com.dorderel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import com.dorderel.app.R;
import com.dorderel.appExtintores.FichaBiesActivity;
import com.dorderel.appExtintores.adapters.LineaEquipoAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.data.pci.RepoOTPCI;
import com.dorderel.models.Aparato;
import com.dorderel.models.pci.EquipoOTPCIBI;
import com.dorderel.models.pci.IEquipo;
import com.dorderel.service.SyncData;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UIBiesHelper implements LineaEquipoAdapter.LineaEquipoInfoAdapterListener {

	/**
	 * onActivityResult matches this request code to reload after FichaBiesActivity returns.
	 */
	private static final int BIES_ACTIVITY = 556;
	/**
	 * Request code for the barcode scan; onActivityResult in this class acts only on
	 * BIES_ACTIVITY, not on this code.
	 */
	private static final int CB_BIE_REQUEST_CODE = 49375;
	
	private Activity activity;
	private String pciId;
	private List<EquipoOTPCIBI> bies;
	private boolean readOnly;
	private Aparato aparato;
	private boolean allowAdd;
	
	public UIBiesHelper(Activity activity, String pciId, Aparato aparato, boolean readOnly, boolean allowAdd) {
		this.activity = activity;
		this.pciId = pciId;
		this.aparato = aparato;
		this.readOnly = readOnly;
		this.allowAdd = allowAdd;
				
		loadBies();
		
		// A missing or empty local list triggers an import, and the import calls loadModel itself
		// when it finishes.
		if (bies == null || bies.size() == 0)
			importarLineas();
	}
	
	private void loadBies() {
		bies = DataContext.getOTPCI().getEquipoOTPCIBIByPCIId(pciId, false);		
	}
	
	public void loadModel() {
		
		if (bies == null) return;
		
		final LineaEquipoAdapter<EquipoOTPCIBI> adapter = new LineaEquipoAdapter<EquipoOTPCIBI>(activity, 
				R.layout.edit_equipo_info_row, bies, readOnly, this);
		
		ListView list = (ListView) activity.findViewById(R.id.list_bies);
		if (list != null) {
			list.setAdapter(adapter);
			list.setDividerHeight(2);
			
			// Read-only screens and screens that disallow adding hide both the add and import
			// buttons.
			if (readOnly || !allowAdd) {
				ViewUtils.setVisibility(activity, View.GONE, R.id.btnAddBies, R.id.btnImportarDatosBies);
			}
			else {
				activity.findViewById(R.id.btnAddBies).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Sends 0 as the ID extra, while selecting an existing line sends that
						// line's id.
						editBies(0);
					}
				});			
				activity.findViewById(R.id.btnImportarDatosBies).setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				        builder.setMessage("¿Desea importar los bies?")
				                .setIcon(android.R.drawable.ic_dialog_alert)
				                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				                    public void onClick(DialogInterface dialog, int id) {
				                    	importarLineas();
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
				
				});	
			}
			
			// The text box and the spinner drive the same adapter filter: typing filters with the
			// spinner position already set on the adapter, and a spinner change re-applies the
			// current text.
			final EditText filterText = (EditText) activity.findViewById(R.id.search_box_bies);
			filterText.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (adapter != null)
						adapter.getFilter().filter(s);
				}
			});	

			ImageButton btn_barcode = (ImageButton) activity.findViewById(R.id.btnBarcodeBies);
			btn_barcode.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					IntentIntegrator integrator = new IntentIntegrator(activity);
					integrator.setRequestCode(CB_BIE_REQUEST_CODE);
					integrator.initiateScan();
				}
			});

			Spinner spinner = (Spinner) activity.findViewById(R.id.bie_filtro);
			int initialSelection = spinner.getSelectedItemPosition();
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position,
						long id) {
					adapter.setFilterPos(position);			
					adapter.getFilter().filter(filterText.getText());
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// A starting position other than 0 is applied at once, so the list matches the spinner
			// without waiting for a selection event.
			if (initialSelection > 0) {
				adapter.setFilterPos(initialSelection);
				adapter.getFilter().filter(filterText.getText());
			}
		}
		
	}
	
	private void importarLineas() {
		
		new AsyncTask<Void, Void, Collection<EquipoOTPCIBI>>() {
	
			@Override
			protected Collection<EquipoOTPCIBI> doInBackground(Void... params) {
				SyncData data = new SyncData(activity);
				return data.getQuery("gridMtoBiesPDA", "PCIId", pciId, EquipoOTPCIBI.class);				
			}

			@Override
			protected void onPostExecute(Collection<EquipoOTPCIBI> result) {
				
				RepoOTPCI repoOTPCI = DataContext.getOTPCI();
				
				if (result != null) {
					if (bies == null)
						bies = new ArrayList<EquipoOTPCIBI>();
					// Each server line is matched against the current lines by unique id. Only
					// unmatched lines are saved and appended, so repeating the import adds no
					// second copy of a line already present.
					for (EquipoOTPCIBI element : result) {
						
						EquipoOTPCIBI equi = null;
						for (EquipoOTPCIBI equipo : bies) {
							if (StringUtils.isEquals(equipo.getUniqueId(), element.getUniqueId())) {
								equi = equipo;
								break;
							}	
						}
						
						if (equi == null) {
							repoOTPCI.update(element);						
							bies.add(element);
						}
					}
				}
				
				// Also called on a null result; loadModel then redraws the existing list, or
				// returns if there is none.
				loadModel();
			}
			
		}.execute();
		
	}

	private void editBies(int pos) {
		Intent intent = new Intent(activity, FichaBiesActivity.class);
		intent.putExtra("ID", pos);
		intent.putExtra("PARAM_REAONLY", readOnly);		
		intent.putExtra("PARAM_ID_PCI", pciId);	
		activity.startActivityForResult(intent, BIES_ACTIVITY);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		// Reloads on any result code, cancel included, then rebuilds the list from the repository.
		if (requestCode == BIES_ACTIVITY) {
			loadBies();
			loadModel();
		}
	}

	@Override
	public void onEquipoSelected(IEquipo equipo) {
		editBies(equipo.getId());
	}
	
	@Override
	public void onEquipoRemove(IEquipo equipo) {
		RepoOTPCI repo = DataContext.getOTPCI();
		// The line is removed from both the repository and the in-memory list, then the list is
		// redrawn.
		repo.delete(equipo);
		bies.remove(equipo);
		
		loadModel();
	}


}
