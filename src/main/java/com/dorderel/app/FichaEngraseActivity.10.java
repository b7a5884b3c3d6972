package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.dorderel.app.adapters.AdapterManager;
import com.dorderel.app.adapters.ChecklistAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Checklist;
import com.dorderel.models.Engrase;
import com.dorderel.models.GrupoEngrase;
import com.dorderel.models.LineaEngrase;
import com.dorderel.models.TipoPlanning;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.Log;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.OnSyncTaskEvent;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.SyncTask;
import com.dorderel.utils.ViewUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FichaEngraseActivity extends Activity implements OnEditTrabajoOperarioListener, ICodigoAparato, OnEditContactoListener {

    private boolean filtrarChecklist;

    private boolean isAlapont;
    private boolean isAsvall;
    private boolean isCamprubi;
    private boolean isJohima;
    private boolean isMacPuarsa;
    private boolean isPolo;
    private boolean isSoren;
    private boolean isVertitec;

    private Aparato aparato;

    private LineaEngrase linea;
    private GrupoEngrase grupo;
    private Engrase engrase;

    private ArrayAdapter<CharSequence> checkListAdapter;
    private ArrayAdapter<CharSequence> subUbicacionAdapter;

    private void loadChecklist(boolean force) {
        Button downloadCheckListBtn = findViewById(R.id.descarga_checklist);

        ListView lv = findViewById(R.id.list_checklist);
        if (lv != null) {
            // The checklist is rebuilt when it is missing, empty, or a reload is forced; otherwise
            // the stored items, including their answers, are kept.
            if (linea.getChecklist() == null || linea.getChecklist().isEmpty() || force) {
                fillChecklist();
            }

            // The adapter is only replaced on the first load or a forced load, so ordinary reloads
            // keep the current list view and its scroll state.
            if ((lv.getAdapter() == null || force)) {
                // Row layout depends on the company
                int viewList;
                // Each company group uses its own row layout; anything unmatched falls back to the
                // default row.
                if (Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico()) {
                    viewList = R.layout.checklist_row_aisdel;
                } else if (Company.isSiyr() || Company.isPrim() || Company.isDurango()) {
                    viewList = R.layout.checklist_row_siyr;
                } else if (Company.isGopla()) {
                    viewList = R.layout.checklist_row_gopla;
                } else if (Company.isErsce() || Company.isPortisa()) {
                    viewList = R.layout.checklist_row_ersce;
                } else if (Company.isVilber() || Company.isDictator() || Company.isElcanLasso()) {
                    viewList = R.layout.checklist_row_noaplica;
                } else if (Company.isCidesur() || Company.isOctavio()) {
                    viewList = R.layout.checklist_row_noaplica_bien_mal;
                } else if (Company.isPadilla() || Company.isKarbar() || Company.isReincar()) {
                    viewList = R.layout.checklist_row_padilla;
                } else if (Company.isExcel()) {
                    viewList = R.layout.checklist_row_excel;
                } else if (Company.isCamprubi()) {
                    viewList = R.layout.checklist_row_camprubi;
                } else if (Company.isHerclem()) {
                    viewList = R.layout.checklist_row_herclem;
                } else if (Company.isRpaAutmatismos() || Company.isServiates()) {
                    viewList = R.layout.checklist_row_rpaautomatismos;
                } else {
                    viewList = R.layout.checklist_row;
                }

                boolean valorNexoEd = Company.isInyman() || isMacPuarsa || Company.isCidesur() || Company.isNexoted();
                boolean imprimir = isJohima || Company.isTeams() || Company.isAndes() || Company.isPlenoVivir();

                // Sorts the stored list in place before it is handed to the adapter, so the order
                // persists on the line. A null location on any item would make the comparator
                // throw.
                if (Company.isDurango() && linea.getChecklist() != null) {
                    Collections.sort(linea.getChecklist(), Comparator.comparing(Checklist::getUbicacion));
                }

                ListAdapter listAdapter;
                // With the newer list, duplicates are removed before display; the stored checklist
                // itself is unchanged.
                if (Company.hasNewChecklistList()) {
                    // The fourth flag is true once the group has an end date, which the adapter
                    // receives as the finished state.
                    listAdapter = AdapterManager.getChecklistAdapter(this, viewList, linea.getChecklistWithNoDuplicates(), valorNexoEd, grupo.getFechaFin() != null, imprimir, false);
                } else {
                    listAdapter = AdapterManager.getChecklistAdapter(this, viewList, linea.getChecklist(), valorNexoEd, grupo.getFechaFin() != null, imprimir, false);
                }

                lv.setAdapter(listAdapter);
            }
            // Select and deselect controls are only wired while the group is still open; on a
            // finished group they keep their layout defaults.
            if (grupo.getFechaFin() == null) {
                boolean ocultarSeleccion = isPolo || Company.isVertitec() || Company.isElcanLasso() || isCamprubi;

                Button selectAll = findViewById(R.id.select_all);
                if (selectAll != null) {
                    if (ocultarSeleccion) {
                        selectAll.setVisibility(View.GONE);
                    } else {
                        selectAll.setOnClickListener(v -> {
                            toogleChecklist(true);
                        });
                    }
                }
                Button deselectAll = findViewById(R.id.deselect_all);
                if (deselectAll != null) {
                    if (ocultarSeleccion) {
                        deselectAll.setVisibility(View.GONE);
                    } else {
                        // Deselecting asks for confirmation because it clears every answer;
                        // selecting all does not ask.
                        deselectAll.setOnClickListener(v -> {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(R.string.desmarcar_checklist)
                                    .setCancelable(false)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton("Sí", (dialog, id) -> toogleChecklist(false))
                                    .setNegativeButton("No", (dialog, id) -> dialog.cancel());

                            // Create the AlertDialog object and show it
                            builder.create().show();
                        });
                    }
                }
            }

            if (downloadCheckListBtn != null) {
                // The download button appears when the checklist exists but is empty, and always
                // for these companies. A null checklist does not show it unless the company
                // matches.
                if ((linea.getChecklist() != null && linea.getChecklist().isEmpty()) || Company.isAPM() || Company.isAisdel() || Company.isBaseAisdel()) {
                    downloadCheckListBtn.setVisibility(View.VISIBLE);
                    downloadCheckListBtn.setOnClickListener(v -> downloadChecklist());
                } else {
                    downloadCheckListBtn.setVisibility(View.GONE);
                }
            }

            // Alapont uses its own three-spinner filter instead of the generic location filter
            // below, which is excluded for it.
            if (Company.isAlapont() && filtrarChecklist) {
                filtroAlapont();
            }

            if (Company.isCORCAN()) {
                if (aparato.getTipoAparato() == null) {
                    ViewUtils.setVisibility(FichaEngraseActivity.this, R.id.frame_tipo_planning, 1);
                    List<TipoPlanning> tiposPlannings = DataContext.getTiposPlanning().getAll();
                    List<String> planiningdataList = new ArrayList<>();
                    // Empty first entry so the spinner starts with no type chosen and the first
                    // selection callback does nothing.
                    planiningdataList.add("");
                    for (TipoPlanning t : tiposPlannings) {
                        planiningdataList.add(t.getCodigo() + " -- " + t.getDescripcion());
                    }
                    ViewUtils.fillSpinner(this, R.id.select_tipo_planning, planiningdataList);
                }

                Spinner activ = findViewById(R.id.select_tipo_planning);
                activ.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String selected = (String) parent.getItemAtPosition(position);
                        if (selected != null && !selected.isEmpty()) {
                            // Only the code before " -- " is stored, matching the "code --
                            // description" format built above; the leading empty entry is skipped
                            // by the isEmpty check so no blank type is saved.
                            selected = selected.split(" -- ")[0];
                            aparato.setTipoAparato(selected);
                            aparato.setPendienteTraspaso(true);
                            DataContext.getAparatos().update(aparato);
                            // Clearing the checklist and reloading with force makes the list
                            // rebuild for the new device type. loadChecklist then runs this CORCAN
                            // block again and attaches a fresh listener to the same spinner.
                            linea.setChecklist(null);
                            loadChecklist(true);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
            if (Company.isJaDelCampo()) {
                Spinner spinner = findViewById(R.id.select_subUbicacion_checklist);
                if (spinner != null) {
                    spinner.setVisibility(View.VISIBLE);

                    // The sub-location spinner is built once per activity instance; later loads
                    // reuse the adapter and listener.
                    if (subUbicacionAdapter == null) {
                        // Falls back to the grease record's type when there is no device loaded.
                        String tipoAparato = aparato != null ? aparato.getTipoAparato() : engrase.getTipoAparato();
                        List ubicaciones = DataContext.getChecklistDef().getSubUbicaciones(linea.getFechaInicio(), getString(R.string.todos), tipoAparato, Company.isCamprubi(), null);

                        subUbicacionAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, ubicaciones);
                        subUbicacionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(subUbicacionAdapter);

                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                ListView lv = findViewById(R.id.list_checklist);
                                if (lv != null) {
                                    CharSequence item = subUbicacionAdapter.getItem(position);
                                    if (item != null) {
                                        // Assumes the list adapter set above is a
                                        // ChecklistAdapter; a different adapter type here would
                                        // throw ClassCastException on the first selection.
                                        ChecklistAdapter adapter = (ChecklistAdapter) lv.getAdapter();
                                        adapter.getFilter().filter(item.toString());
                                    }
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    }
                }
            }
            if (filtrarChecklist && !Company.isAlapont()) {
                Spinner spinner = findViewById(R.id.select_ubicacion_checklist);
                if (spinner != null) {
                    spinner.setVisibility(View.VISIBLE);

                    // The location spinner is also built only once. Its listener captures the
                    // device type resolved at that moment, so a later type change does not reach
                    // it.
                    if (checkListAdapter == null) {
                        String tipoAparato = aparato != null ? aparato.getTipoAparato() : engrase.getTipoAparato();
                        // In selection mode 3 checklist definitions are keyed by revision code:
                        // the one on the grease record first, then the device's when that is
                        // empty.
                        if (DorderelApplication.getModoSeleccionChecklist() == 3) {
                            tipoAparato = engrase.getCodigoRevision();
                            if (StringUtils.isEmpty(tipoAparato) && aparato != null) {
                                tipoAparato = aparato.getCodigoRevision();
                            }
                        }
                        List ubicaciones = DataContext.getChecklistDef().getUbicaciones(linea.getFechaInicio(), getString(R.string.todos), tipoAparato, Company.isCamprubi());

                        checkListAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, ubicaciones);
                        checkListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(checkListAdapter);

                        String finalTipoAparato = tipoAparato;
                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                ListView lv = findViewById(R.id.list_checklist);
                                if (lv != null) {
                                    CharSequence item = checkListAdapter.getItem(position);
                                    if (item != null) {
                                        // Picking a location refills the sub-location spinner with
                                        // only the entries under it, then filters the list by the
                                        // location text.
                                        List<String> ubicaciones = DataContext.getChecklistDef().getSubUbicaciones(linea.getFechaInicio(), getString(R.string.todos), finalTipoAparato, Company.isCamprubi(), item.toString());
                                        ViewUtils.fillSpinner(FichaEngraseActivity.this, R.id.select_subUbicacion_checklist, ubicaciones);

                                        ChecklistAdapter adapter = (ChecklistAdapter) lv.getAdapter();
                                        adapter.getFilter().filter(item.toString());
                                    }
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });

                        // For Soren, a non-blank module on the record fixes the location and the
                        // spinner is disabled so it cannot be changed.
                        if (Company.isSoren() && engrase.getModulo() != null && !engrase.getModulo().trim().isEmpty() && !ubicaciones.isEmpty()) {
                            ViewUtils.setSpinnerItem(FichaEngraseActivity.this, R.id.select_ubicacion_checklist, engrase.getModulo());
                            ViewUtils.setEnabled(FichaEngraseActivity.this, R.id.select_ubicacion_checklist, false);
                        }
                        // For Asvall, devices of type "P" hide the location spinner, so no
                        // location filter is applied.
                        if (Company.isAsvall() && aparato != null && StringUtils.isEquals(aparato.getTipoAparato(), "P")) {
                            ViewUtils.setVisibility(this, R.id.select_ubicacion_checklist, View.GONE);
                        }
                    }
                }
            }
        }
    }

    private void filtroAlapont() {
        Spinner spinUbic = findViewById(R.id.select_ubicacion_checklist);
        Spinner spinAccion = findViewById(R.id.select_accion_checklist);
        Spinner spinPeriodo = findViewById(R.id.select_periodo_checklist);
        if (spinUbic != null) {
            spinUbic.setVisibility(View.VISIBLE);
            // The adapter null check means the filter is built once; the action and period
            // spinners are assumed present whenever the location spinner exists.
            if (checkListAdapter == null) {
                String tipoAparato = aparato != null ? aparato.getTipoAparato() : engrase.getTipoAparato();
                if (DorderelApplication.getModoSeleccionChecklist() == 3) {
                    tipoAparato = engrase.getCodigoRevision();
                    if (StringUtils.isEmpty(tipoAparato) && aparato != null) {
                        tipoAparato = aparato.getCodigoRevision();
                    }
                }
                List ubicaciones = DataContext.getChecklistDef().getUbicaciones(linea.getFechaInicio(), getString(R.string.todos), tipoAparato, Company.isCamprubi());
                List<CharSequence> accionesAlapont = new ArrayList<>();
                accionesAlapont.add("Todos");
                accionesAlapont.add("VISUAL");
                accionesAlapont.add("FUNCIONALES");
                accionesAlapont.add("CUMPLIMENTACIÓN");
                accionesAlapont.add("ACTUACIÓN");

                List<CharSequence> periodoAlapont = new ArrayList<>();
                periodoAlapont.add("Todos");
                periodoAlapont.add("MENSUAL");
                periodoAlapont.add("TRIMESTRAL");
                periodoAlapont.add("SEMESTRAL");
                periodoAlapont.add("ANUAL");

                checkListAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, ubicaciones);
                checkListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                ArrayAdapter<CharSequence> accionAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, accionesAlapont);
                accionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                ArrayAdapter<CharSequence> periodoAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, periodoAlapont);
                periodoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spinUbic.setAdapter(checkListAdapter);
                spinAccion.setAdapter(accionAdapter);
                spinPeriodo.setAdapter(periodoAdapter);

                // All three spinners share one listener so any change reapplies the combined
                // filter.
                spinUbic.setOnItemSelectedListener(checklistItemSelected);
                spinAccion.setOnItemSelectedListener(checklistItemSelected);
                spinPeriodo.setOnItemSelectedListener(checklistItemSelected);
            }
        }
    }

    private void filtroAisdel() {
        Spinner spinUbic = findViewById(R.id.select_ubicacion_checklist);
        if (spinUbic != null) {
            if (checkListAdapter == null) {
                String tipoAparato = aparato != null ? aparato.getTipoAparato() : engrase.getTipoAparato();
                // The location lookup flag is true only for Aisdel companies here, unlike the
                // Camprubi flag used by the other filters.
                List<String> ubicacionesList = DataContext.getChecklistDef().getUbicaciones(linea.getFechaInicio(), getString(R.string.todos), tipoAparato, Company.isAisdel() || Company.isBaseAisdel());
                List<CharSequence> ubicaciones = new ArrayList<>();
                ubicaciones.add(getString(R.string.todos));
                // Spinner shows only the text after the first dot
                for (String ubicacion : ubicacionesList) {
                    // Locations without a dot are left out of the spinner entirely, not shown with
                    // their full text.
                    int index = ubicacion.indexOf('.');
                    if (index != -1) {
                        ubicaciones.add(ubicacion.substring(index + 1));
                    }
                }

                checkListAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, ubicaciones);
                checkListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinUbic.setAdapter(checkListAdapter);
                spinUbic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String ubicacion = ubicacionesList.get(position);
                        actualizarAdapterPorSeleccion(ubicacion, tipoAparato);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        }
    }

    private void actualizarAdapterPorSeleccion(String ubicacion, String tipoAparato) {
        ListView lv = findViewById(R.id.list_checklist);
        if (lv != null) {
            // Builds fresh, unanswered checklist items from the definition descriptions for the
            // chosen location, replacing the list shown; the line's stored checklist is not
            // touched.
            List<String> descpUbicaciones = DataContext.getChecklistDef().getDescipcionUbicaciones(linea.getFechaInicio(), tipoAparato, ubicacion);
            List<Checklist> checklists = new ArrayList<>();
            for (String descripcion : descpUbicaciones) {
                Checklist c = new Checklist();
                c.setDescripcion(descripcion);
                checklists.add(c);
            }
            // Same flags as the main list, with the Aisdel companies added to the value flag since
            // this view only serves them.
            boolean valorNexoEd = Company.isInyman() || isMacPuarsa || Company.isCidesur() || Company.isNexoted() || Company.isAisdel() || Company.isBaseAisdel();
            lv.setAdapter(AdapterManager.getChecklistAdapter(this, R.layout.checklist_row_aisdel, checklists, valorNexoEd, grupo.getFechaFin() != null, isJohima || Company.isTeams() || Company.isAndes() || Company.isPlenoVivir(), false));
        }
    }

    private void downloadChecklist() {
        // APM deletes the stored checklist for this line before downloading, so the fresh download
        // replaces it instead of adding to it.
        if (Company.isAPM()) {
            DataContext.getChecklist().deleteByIdEngrase(linea.getId());
            linea.setChecklist(null);
        }
        try {
            SyncTask sync = new SyncTask(this, R.string.sync_checklist, new OnSyncTaskEvent() {

                @Override
                public void onFinish() {
                    loadChecklist(true);
                }
            });
            sync.setTag(engrase);
            // The sync type number selects the checklist download; the grease record set as tag
            // tells the task which job to fetch.
            sync.execute(17);
        } catch (Exception e) {
            Log.e("FichaEngraseActivity", e);
        }
    }

    private void downloadChecklistSeguridad() {
        try {
            SyncTask sync = new SyncTask(this, R.string.sync_checklist_seguridad, new OnSyncTaskEvent() {

                @Override
                public void onFinish() {
                    loadChecklistSeguridad(true);
                }
            });
            sync.setTag(engrase);
            // Same pattern as the checklist download, with a different sync type and reload target
            // for the safety checklist.
            sync.execute(23);
        } catch (Exception e) {
            Log.e("FichaEngraseActivity", e);
        }
    }

}
