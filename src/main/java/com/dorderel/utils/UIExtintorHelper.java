/*
 * Manages the EquipoOTPCIEX (extintor) rows linked to one PCI record on a host activity's screen.
 * It follows the same load, bind and edit cycle as the column helper. The constructor reads
 * locally stored rows for the PCI id and starts a background import when there are none. loadModel
 * binds the extintores list to a LineaEquipoAdapter and wires the add, import, search, barcode and
 * category-filter controls. Imports come from two sync queries: one keyed by the PCI id, and one
 * keyed by the aparato's code that is reached by a long press on the import button. Both queries
 * merge new rows into storage and into the shared list. The host must forward onActivityResult so
 * the list reloads after the detail screen closes.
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
import com.dorderel.appExtintores.FichaExtintorActivity;
import com.dorderel.appExtintores.adapters.LineaEquipoAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.data.pci.RepoOTPCI;
import com.dorderel.models.Aparato;
import com.dorderel.models.pci.EquipoOTPCIEX;
import com.dorderel.models.pci.IEquipo;
import com.dorderel.service.SyncData;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UIExtintorHelper implements LineaEquipoAdapter.LineaEquipoInfoAdapterListener {
	/**
	 * Public request code for the detail screen; onActivityResult handles only this value.
	 */
	public static final int EXTINTORES_ACTIVITY = 555;
	private Activity activity;
	private String pciId;
	private Aparato aparato;
	/**
	 * Shared by loadModel, both imports and removal; may be null after loading, in which case
	 * importarLineas creates an empty list before merging.
	 */
	private List<EquipoOTPCIEX> extintores;
	private boolean readOnly;
	private boolean allowAdd;

    public UIExtintorHelper(Activity activity, String pciId,
            Aparato aparato, boolean readOnly, boolean allowAdd) {
        this.activity = activity;
        this.pciId = pciId;
        this.aparato = aparato;
        this.readOnly = readOnly;
        this.allowAdd = allowAdd;
        loadExtintores();
        // The import runs asynchronously and refreshes the view itself when it finishes, so the
        // constructor does not wait for it.
        if(this.extintores == null || this.extintores.size() == 0) {
            importarLineas();
        }
    }

	private void loadExtintores() {
		extintores = DataContext.getOTPCI().getEquipoOTPCIEXByPCIId(pciId,
				false);
	}

	/**
	 * Builds a new adapter over the current list on every call; a null list or a layout without
	 * the list view leaves the screen untouched.
	 */
	public void loadModel() {
		if (extintores != null) {
			LineaEquipoAdapter adapter = new LineaEquipoAdapter(activity,
					R.layout.edit_equipo_info_row, extintores, readOnly,
					this);
			ListView listView = (ListView) activity
					.findViewById(R.id.list_extintores);
			if (listView != null) {
				listView.setAdapter(adapter);
				listView.setDividerHeight(2);

				// In read-only mode, or when adding is not allowed, both buttons are hidden and
				// get no listeners.
				if (readOnly || !allowAdd) {
                    ViewUtils.setVisibility(activity, View.GONE, R.id.btnAddExtintor, R.id.btnImportarDatos);
				}
                else {
                    activity.findViewById(R.id.btnAddExtintor)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 0 stands in for an existing row id, so the detail screen
                                    // opens for a new extintor.
                                    editExtintor(0);
                                }
                            });
                    activity.findViewById(R.id.btnImportarDatos).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage("¿Desea importar los extintores?")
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
                    // A long press offers a second import source, the installation query, while a
                    // normal tap keeps the PCI-based import.
                    activity.findViewById(R.id.btnImportarDatos).setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage("¿Desea importar los extintores desde la Instalación?")
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            importarLineasInstalacion();
                                        }
                                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            builder.create().show();
                            // Returning true consumes the long press, so the normal
                            // click does not also fire afterwards.
                            return true;
                        }
                    });
                }
				final EditText textFilter = (EditText) activity
						.findViewById(R.id.search_box_extintor);
                // The adapter is copied into a final local because the anonymous listeners below
                // can only capture final locals, and adapter is not declared final.
                final LineaEquipoAdapter adapter1 = adapter;
                textFilter.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        if (adapter1 != null) {
                            adapter1.getFilter().filter(s);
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
                ImageButton moreInfoButton = (ImageButton) activity
                        .findViewById(R.id.btnBarcode);
                moreInfoButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        IntentIntegrator integrator = new IntentIntegrator(
                                activity);
                        // No request code is set, so the scan uses IntentIntegrator's default
                        // request code, which this helper's onActivityResult does not handle.
                        integrator.initiateScan();
                    }
                });

                Spinner spinner = (Spinner) activity.findViewById(R.id.ext_filtro);

                // Read before the listener is attached so that a category already chosen (position
                // above 0) is applied to the freshly built adapter below.
                int filter = spinner.getSelectedItemPosition();

                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Stores the category position, then refilters with the current search
                        // text so text and category filters combine.
                        adapter1.setFilterPos(i);
                        adapter1.getFilter().filter(textFilter.getText());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                if (filter > 0) {
                    adapter1.setFilterPos(filter);
                    adapter1.getFilter().filter(textFilter.getText());
                }

            }
		}
	}

	/**
	 * Runs the "gridMtoExtintoresPDA" query for the PCI id in the background and merges the rows
	 * on the main thread; a null result skips both the merge and the refresh.
	 */
	private void importarLineas() {
		new AsyncTask<Void, Void, Collection<EquipoOTPCIEX>>() {
			@Override
			protected Collection<EquipoOTPCIEX> doInBackground(Void... params) {
				SyncData syncData = new SyncData(activity);
				return syncData.getQuery("gridMtoExtintoresPDA","PCIId" ,pciId, EquipoOTPCIEX.class);
			}

			@Override
			protected void onPostExecute(Collection<EquipoOTPCIEX> object) {
				if (object != null) {
					RepoOTPCI ext = DataContext.getOTPCI();
					if (extintores == null) {
						extintores = new ArrayList<EquipoOTPCIEX>();
					}
					for (EquipoOTPCIEX o : object) {
						EquipoOTPCIEX existente = null;
						for (EquipoOTPCIEX e : extintores) {
							// Duplicate rule: a fetched row with a non-empty uniqueId matches only
							// an existing row with that uniqueId, and a fetched row with no
							// uniqueId falls back to matching by codigo. For example, a fetched
							// row with no uniqueId and codigo E12 is skipped if any existing row
							// has codigo E12, while a row with uniqueId U7 and codigo E12 is added
							// unless an existing row has uniqueId U7.
							if ((StringUtils.isEquals(e.getUniqueId(), o.getUniqueId()) && !StringUtils.isEmpty(o.getUniqueId()))
									|| (StringUtils.isEquals(e.getCodigo(), o.getCodigo()) && StringUtils.isEmpty(o.getUniqueId()))) {
								existente = e;
							}
						}
						if (existente == null) {
							// New rows are stamped with this PCI id before saving, so a later
							// loadExtintores for the same id finds them.
							o.setPCIId(pciId);
							ext.update(o);
							extintores.add(o);
						}
					}
					loadModel();
				}
			}
		}.execute();
	}

    /**
     * Same merge as importarLineas, but the source is "gridExtintoresPDA" keyed by the aparato's
     * code, so rows come from the installation instead of the PCI record. aparato must be set,
     * because its code is read in the background, and each row kept is stamped with this PCI id.
     */
    private void importarLineasInstalacion() {
        new AsyncTask<Void, Void, Collection<EquipoOTPCIEX>>() {
            @Override
            protected Collection<EquipoOTPCIEX> doInBackground(Void... params) {
                SyncData syncData = new SyncData(activity);
                return syncData.getQuery("gridExtintoresPDA","AparatoId", aparato.getCodigoAparato() ,EquipoOTPCIEX.class);
            }

            @Override
            protected void onPostExecute(Collection<EquipoOTPCIEX> object) {
                if (object != null) {
                    RepoOTPCI ext = DataContext.getOTPCI();
                    for (EquipoOTPCIEX o : object) {
                        EquipoOTPCIEX existente = null;
                        for (EquipoOTPCIEX e : extintores) {
                            e.setPCIId(pciId);
                            if ((StringUtils.isEquals(e.getUniqueId(), o.getUniqueId()) && !StringUtils.isEmpty(o.getUniqueId()))
                                    || (StringUtils.isEquals(e.getCodigo(), o.getCodigo()) && StringUtils.isEmpty(o.getUniqueId()))) {
                                existente = e;
                                // Unlike importarLineas, this scan stops at the first matching
                                // row.
                                break;
                            }
                        }
                        if (existente == null) {
                            o.setPCIId(pciId);
                            ext.update(o);
                            extintores.add(o);
                        }
                    }
                    loadModel();
                }
            }
        }.execute();
    }

	/**
	 * Sends the row id, read-only flag and PCI id to the detail screen under EXTINTORES_ACTIVITY,
	 * so its return is caught by onActivityResult.
	 */
	private void editExtintor(int id) {
		Intent ii = new Intent(activity, FichaExtintorActivity.class);
		ii.putExtra("ID", id);
		ii.putExtra("PARAM_REAONLY", readOnly);
		ii.putExtra("PARAM_ID_PCI", pciId);
		activity.startActivityForResult(ii, EXTINTORES_ACTIVITY);
	}

	@Override
	public void onEquipoSelected(IEquipo extintor) {
		editExtintor(extintor.getId());

	}

	@Override
	public void onEquipoRemove(IEquipo extintor) {
		// Storage is updated first, then the same object is removed from the list before the
		// adapter is rebuilt.
		DataContext.getOTPCI().delete(extintor);
		extintores.remove(extintor);
		loadModel();
	}

	/**
	 * resultCode and intent are ignored: any return from the detail screen, saved or cancelled,
	 * reloads from storage and rebuilds the list.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case EXTINTORES_ACTIVITY:
			loadExtintores();
			loadModel();
			break;
		}
	}
}
