/*
 * Manages the list of EquipoOTPCICS rows linked to one PCI record on a host activity's screen. The
 * constructor reads the rows stored locally for the PCI id. When there are none, it starts a
 * background import from the sync service. loadModel binds the shared columnas list to a
 * LineaEquipoAdapter and wires the add, import, text-filter, barcode and category-filter controls.
 * Row taps and the add button open FichaColumnaSecaActivity for a result, so the host must forward
 * onActivityResult here for the list to reload after editing.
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
import com.dorderel.appExtintores.FichaColumnaSecaActivity;
import com.dorderel.appExtintores.adapters.LineaEquipoAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.data.pci.RepoOTPCI;
import com.dorderel.models.Aparato;
import com.dorderel.models.pci.EquipoOTPCICS;
import com.dorderel.models.pci.IEquipo;
import com.dorderel.service.SyncData;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UIColumnasSecasHelper implements LineaEquipoAdapter.LineaEquipoInfoAdapterListener {
	/**
	 * Request code for the detail screen; onActivityResult reacts only to this value.
	 */
	private static final int COLUMNAS_SECAS_ACTIVITY = 557;
	private Activity activity;
	private String pciId;
	private Aparato aparato;
	/**
	 * Shared by loadModel, the import and removal; it may be null when the repository returns
	 * nothing, and loadModel then shows nothing.
	 */
	private List<EquipoOTPCICS> columnas;
    private boolean readOnly;
    private boolean allowAdd;

	/**
	 * Request code handed to the barcode scanner so its result can be told apart from the detail
	 * screen's COLUMNAS_SECAS_ACTIVITY when it returns to the host activity.
	 */
	private final static int CB_CS_REQUEST_CODE = 0xC0E0;

	public UIColumnasSecasHelper(Activity activity, String pciId,
			Aparato aparato, boolean readOnly, boolean allowAdd) {
		this.activity = activity;
		this.pciId = pciId;
		this.aparato = aparato;
        this.readOnly = readOnly;
        this.allowAdd = allowAdd;
		loadColumnas();
        // The import is asynchronous, so the constructor returns before it ends; its onPostExecute
        // calls loadModel itself once the merge is done.
        if(this.columnas == null || this.columnas.size() == 0) {
            importarLineas();
        }
	}

	private void loadColumnas() {
		columnas = DataContext.getOTPCI().getEquipoOTPCICSByPCIId(pciId, false);
	}

    /**
     * Builds a fresh adapter over the current columnas list on every call, which makes it the
     * single refresh point after loads, imports and removals; nothing is wired if the list view is
     * missing from the layout.
     */
    public void loadModel() {
        if(columnas == null) {
            return;
        }

        final LineaEquipoAdapter adapter = new LineaEquipoAdapter(activity,
                R.layout.edit_equipo_info_row, columnas, readOnly, this);
        ListView listView = (ListView) activity
                .findViewById(R.id.list_columnas);
        if (listView != null) {
            listView.setAdapter(adapter);
            listView.setDividerHeight(2);

            // In read-only mode, or when adding is not allowed, the add and import buttons are
            // hidden rather than given listeners.
            if (readOnly || !allowAdd) {
                ViewUtils.setVisibility(activity, View.GONE, R.id.btnAddColumnas, R.id.btnImportarDatosColumnas);
            } else {
                activity.findViewById(R.id.btnAddColumnas)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passes 0 instead of an existing row id, so the detail screen is
                                // opened for a new column.
                                editColumna(0);
                            }
                        });
                activity.findViewById(R.id.btnImportarDatosColumnas).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage("¿Desea importar las columnas?")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        importarLineas();
                                    }
                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        builder.create().show();
                    }
                });
            }
            final EditText filterText = (EditText) activity
                    .findViewById(R.id.search_box_columnas);
            filterText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    if (adapter != null) {
                        adapter.getFilter().filter(s);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Lector de barcodes
            ImageButton moreInfoButton = (ImageButton) activity.findViewById(R.id.btnBarcodeColumnas);
            moreInfoButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    IntentIntegrator integrator = new IntentIntegrator(activity);
                    integrator.setRequestCode(CB_CS_REQUEST_CODE);
                    integrator.initiateScan();
                }
            });

            Spinner spinner = (Spinner) activity.findViewById(R.id.columnas_filtro);

            // The spinner position is read before the listener is attached, so a category already
            // selected (position above 0) is applied to the new adapter straight after wiring.
            int filter = spinner.getSelectedItemPosition();

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Stores the category position in the adapter, then refilters with the current
                    // search text so both filters apply together.
                    adapter.setFilterPos(i);
                    adapter.getFilter().filter(filterText.getText());
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            if (filter > 0) {
                adapter.setFilterPos(filter);
                adapter.getFilter().filter(filterText.getText());
            }

        }
	}

	/**
	 * Runs the "gridMtoColumnasPDA" query for this PCI id off the main thread, then merges on the
	 * main thread: each fetched row whose uniqueId matches no row in columnas is saved through the
	 * repository and appended. Matches are skipped, so repeated imports add no duplicates; for
	 * example, fetched ids A and B with A already present save only B. loadModel runs afterwards
	 * even when the fetch returned null.
	 */
	private void importarLineas() {
		new AsyncTask<Void, Void, Collection<EquipoOTPCICS>>() {
			@Override
			protected Collection<EquipoOTPCICS> doInBackground(Void... params) {
				SyncData syncData = new SyncData(activity);
				return syncData.getQuery("gridMtoColumnasPDA","PCIId" ,pciId, EquipoOTPCICS.class);
			}

			@Override
			protected void onPostExecute(Collection<EquipoOTPCICS> object) {
				RepoOTPCI ext = DataContext.getOTPCI();
				if (object != null) {
					if (columnas == null) {
						columnas = new ArrayList<EquipoOTPCICS>();
					}
					for (EquipoOTPCICS o : object) {
						EquipoOTPCICS existente = null;
						for (EquipoOTPCICS e : columnas) {
							// Matching is by uniqueId only; the scan does not stop at the first
							// hit, but only whether any match exists decides the outcome.
							if (StringUtils.isEquals(e.getUniqueId(), o.getUniqueId()))
                                existente = e;
						}
						if (existente == null) {
							ext.update(o);
							columnas.add(o);
						}
					}
				}
				loadModel();
			}
		}.execute();
	}

	/**
	 * Sends the row id, read-only flag and PCI id to the detail screen; its return arrives through
	 * onActivityResult with COLUMNAS_SECAS_ACTIVITY.
	 */
	private void editColumna(int id) {
		Intent ii = new Intent(activity, FichaColumnaSecaActivity.class);
		ii.putExtra("ID", id);
		ii.putExtra("PARAM_REAONLY", readOnly);
		ii.putExtra("PARAM_ID_PCI", pciId);
		activity.startActivityForResult(ii, COLUMNAS_SECAS_ACTIVITY);
	}

	@Override
	public void onEquipoSelected(IEquipo extintor) {
		editColumna(extintor.getId());

	}

	@Override
	public void onEquipoRemove(IEquipo extintor) {
		// The row is deleted from storage first, then the same object is dropped from the
		// in-memory list so the rebuilt adapter no longer shows it.
		DataContext.getOTPCI().delete(extintor);
		columnas.remove(extintor);
        loadModel();
    }

	/**
	 * resultCode and intent are ignored: any return from the detail screen, saved or cancelled,
	 * reloads the rows from storage and rebuilds the list.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case COLUMNAS_SECAS_ACTIVITY:
			loadColumnas();
            loadModel();
			break;
		}
	}
}
