package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;
import com.dorderel.app.adapters.ChecklistAdapter;
import com.dorderel.app.adapters.ChecklistOTAdapter;
import com.dorderel.app.adapters.FasesOTAdapter;
import com.dorderel.app.adapters.LineasTrabajosOTAdapter;
import com.dorderel.app.adapters.TrabajosOperarioAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoChecklistOT;
import com.dorderel.models.Aparato;
import com.dorderel.models.Checklist;
import com.dorderel.models.ChecklistOT;
import com.dorderel.models.LineaOT;
import com.dorderel.models.LineaTrabajoOT;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.models.TrabajoOperario;
import com.dorderel.models.User;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FichaOrdenTrabajoActivity extends Activity implements ICodigoAparato, OnEditTrabajoOperarioListener,
        OnEditContactoListener, FasesOTAdapter.IFasesOTAdaptenerListener {

    private OrdenTrabajo orden;
    private LineaOT linea;
    private Aparato aparato;
    private List<LineaTrabajoOT> trabajos;

    private boolean isEditable;
    private boolean isVertitec;
    private boolean isBeltran;

    private void loadOperarios() {
        // Datos de los Operarios del trabajo
        List<TrabajoOperario> operarios = linea.getTrabajosOperario();
        // Operators are loaded from the database once and cached on the line, so later calls reuse
        // the same list.
        if (operarios == null) {
            operarios = DataContext.getTrabajosOperario().getByIdLineaOT(linea.getId());
            linea.setTrabajosOperario(operarios);
        }

        ListView lst = findViewById(R.id.list_operarios);
        if (lst != null) {

            TrabajosOperarioAdapter adapter = new TrabajosOperarioAdapter(this, R.layout.operarios_multiple_row, operarios,
                    !isEditable, this);
            lst.setAdapter(adapter);

            // A read-only order hides the add button instead of disabling it.
            if (isEditable) {
                findViewById(R.id.btnAddOperario).setOnClickListener(v -> editTrabajoOperario(null));
            } else {
                findViewById(R.id.btnAddOperario).setVisibility(View.INVISIBLE);
            }
        }
    }

    // region TrabajoOperarioListener
    @Override
    public void editTrabajoOperario(TrabajoOperario operario) {
        Intent i = new Intent(this, TrabajoOperarioActivity.class);

        // pasar los datos del operario
        String strFirma = null;
        if (operario != null) {
            i.putExtra("OPERARIO", operario.getCodigoOperario());
            i.putExtra("NOMBRE", operario.getNombre());
            if (operario.getFechaInicio() != null) {
                i.putExtra("INICIO", operario.getFechaInicio().getTime());
            }
            if (operario.getFechaFin() != null) {
                i.putExtra("FIN", operario.getFechaFin().getTime());
            }
            i.putExtra("TIEMPO_COMPLETO", operario.isTiempoCompleto());
            strFirma = operario.getFirma();
        }

        // Without a stored signature a file name is built from the operator code, the next
        // operator number and the line id, e.g. code 12, two operators, line 55 gives
        // ".../ots/O12_TO3_55".
        if (StringUtils.isEmpty(strFirma)) {
            // crear un nombre de la firma unico
            strFirma = Company.getRootPath() + "/ots/O" + linea.getCodigoOperario();

            strFirma += "_TO" + (linea.getTrabajosOperario() == null ? 1 : linea.getTrabajosOperario().size() + 1)
                    + "_" + linea.getId();
        }
        i.putExtra("FIRMA", strFirma);
        i.putExtra("ID_LINEA", linea.getId());
        i.putExtra("TIPO_LINEA", "R");
        // Request code 7 identifies the operator edit result in onActivityResult.
        startActivityForResult(i, 7);
    }
    // endregion

    // region Checklist
    private void loadChecklist() {
        // Checklist de la linea de Trabajo
        ListView lst = findViewById(R.id.list_checklist);
        if (lst != null) {
            // The checklist is reloaded when the line has none yet; for the listed companies it is
            // reloaded every time this runs.
            if (linea.getChecklist() == null || Company.isRycam() || Company.isPortesFernandez() ||
                    Company.isIntegramatic() || Company.isCCMedico() || Company.isRpaAutmatismos()) {
                // Each company fills the checklist from a different key: business, revision type,
                // planning type or the device's revision code. Fills that need the device are
                // skipped when aparato is null.
                if (Company.isSiyr()) {
                    DataContext.getChecklistOT().fillPorTipoOt(orden, linea, orden.getNegocio());
                } else if (Company.isElevaris()) {
                    if (aparato != null) {
                        DataContext.getChecklistDef().fillPorTipoRevisionOT(linea, aparato.getTipoRevisionOT());
                    }
                } else if ((Company.isPortesFernandez() || Company.isIntegramatic() || Company.isCCMedico()
                        || Company.isRpaAutmatismos()) && aparato != null) {
                    DataContext.getChecklistOT().fill(orden, linea, orden.getTipoPlanning());
                } else if ((Company.isMaquinas() || Company.isElcanLasso()) && aparato != null) {
                    DataContext.getChecklistOT().fill(orden, linea, aparato.getCodigoRevision());
                } else {
                    // Every other company takes the checklist stored for the OT.
                    linea.setChecklist(DataContext.getChecklistOT().getByIdOT(orden.getIdOT()));
                }
            }

            // Elevaris shows the maintenance checklist with a different adapter and its own
            // select-all handlers.
            if (lst.getAdapter() == null || Company.isRycam()) {
                if (Company.isElevaris()) {
                    loadChecklistTipoMto();
                } else {
                    ChecklistOTAdapter adapter = new ChecklistOTAdapter(this, R.layout.checklistot_row, linea.getChecklist(),
                            Company.isBeltran() || Company.isVertitec(), !isEditable);
                    lst.setAdapter(adapter);
                    lst.setOnItemClickListener((adapterView, view, i, l) -> {
                        // For Rycam, an item id of 0 opens the detail dialog; any other id just
                        // toggles the check.
                        if (Company.isRycam() && l == 0){
                            DialogChecks(i);
                        } else {
                            toogleChecklist(i);
                        }
                    });
                }
            }

            // Vertitec and Bidea hide the select-all buttons; other companies wire them only when
            // the order is editable.
            if (Company.isVertitec() || Company.isBidea()) {
                // ocultar los botones de Marcar todo
                ViewUtils.setVisibility(this, View.GONE, R.id.select_all, R.id.deselect_all);
            } else if (isEditable) {
                Button btn = findViewById(R.id.select_all);
                if (btn != null) {
                    btn.setOnClickListener(view -> toogleChecklist(true));
                }
                btn = findViewById(R.id.deselect_all);
                if (btn != null) {
                    btn.setOnClickListener(view -> toogleChecklist(false));
                }
            }
        }
    }

    private void loadChecklistTipoMto() {
        ListView lst = findViewById(R.id.list_checklist);
        ChecklistAdapter adapter = new ChecklistAdapter(this, R.layout.checklist_row,
                linea.getChecklistMto(), false, !isEditable, true, false);
        lst.setAdapter(adapter);

        Button btnCheckAll = findViewById(R.id.select_all);
        Button btnUncheckAll = findViewById(R.id.deselect_all);
        if (btnCheckAll != null) {
            btnCheckAll.setOnClickListener(view -> toggleChecklistTipoMto(true));
        }
        if (btnUncheckAll != null) {
            btnUncheckAll.setOnClickListener(view -> toggleChecklistTipoMto(false));
        }
    }

    /**
     * Sets checked and correcto together to the same value on every item; nothing is done when the
     * line has no maintenance checklist.
     */
    private void toggleChecklistTipoMto(boolean check) {
        if (linea.getChecklistMto() != null) {
            for (Checklist check2 : linea.getChecklistMto()) {
                check2.setChecked(check);
                check2.setCorrecto(check);
            }
        }
    }

    private int temp = 0;

    /**
     * Called with the position of the tapped row; -1 opens the dialog without loading a stored
     * check.
     */
    private void DialogChecks(int listId) {
        // listId = posicion en la lista de checklist de la linea
        ViewGroup viewGroup = findViewById(android.R.id.content);

        int idCheck = -1;
        if (listId != -1){
            idCheck = linea.getChecklist().get(listId).getId();
        }

        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_check, viewGroup, false);

        Spinner sSit = dialogView.findViewById(R.id.spinnerSit);
        Spinner sTipo = dialogView.findViewById(R.id.spinnerTipo);

        RepoChecklistOT checks = DataContext.getChecklistOT();
        ChecklistOT c = null;

        if (idCheck != -1) {
            c = checks.getById(idCheck);
        }

        // Captured as a local so the Guardar listener can refer to the row later; it is the list
        // position, not the record id.
        int pos = listId;
        if (c != null) {
            EditText heditText = dialogView.findViewById(R.id.horas);
            heditText.setText(c.getHoras() + "");

            EditText descedittext = dialogView.findViewById(R.id.ChDesc);
            descedittext.setText(c.getDescripcion());

            List<String> Sits = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.SituacionCheck)));
            // Selects the situation by its text; indexOf gives -1 if the stored tipo is not in the
            // array.
            sSit.setSelection(Sits.indexOf(c.getTipo()));

            // The type options depend on the situation: "mecánica" uses the mechanical list,
            // anything else the electrical one.
            if (c.getTipo().toLowerCase().equals("mecánica")) {

                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                        R.array.mecanica, android.R.layout.simple_spinner_item);

                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                sTipo.setAdapter(adapter);

                List<String> mecs = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.mecanica)));
                sTipo.setSelection(mecs.indexOf(c.getUbicacion()));

                List<String> electricaArrayCcolor = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.mecanica)));
                // Stored in a field so the situation listener, which fires after the dialog opens
                // and replaces the type adapter, can select the same ubicación again.
                temp = electricaArrayCcolor.indexOf(c.getUbicacion());
            } else {
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                        R.array.electrica, android.R.layout.simple_spinner_item);

                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                sTipo.setAdapter(adapter);

                List<String> elecs = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.electrica)));
                sTipo.setSelection(elecs.indexOf(c.getUbicacion()));

                List<String> electricaArrayCcolor = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.electrica)));
                temp = electricaArrayCcolor.indexOf(c.getUbicacion());
            }
        }

        sSit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // posicion 1 = ELECTRICA, el resto MECANICA
                int array = R.array.mecanica;

                // Position 1 of the situation spinner is the electrical list, every other position
                // the mechanical list.
                if (position == 1) {
                    array = R.array.electrica;
                }

                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(FichaOrdenTrabajoActivity.this,
                        array, android.R.layout.simple_spinner_item);

                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                sTipo.setAdapter(adapter);

                // The type spinner is rebuilt on every situation change, so this restores the
                // position saved from the stored record; temp keeps its value from the previous
                // dialog when there is no record.
                sTipo.setSelection(temp);
            }
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setView(dialogView);

        // region Boton Guardar
        int finalId = idCheck;
        alertDialog.setPositiveButton("Guardar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RepoChecklistOT checks = DataContext.getChecklistOT();
                ChecklistOT c = null;

                if (finalId != -1) {
                    c = checks.getById(finalId);
                }

                boolean edit = false;

                // No stored record means a new check, so "edit" is true only here and the check is
                // appended to the line's list instead of updating an existing row.
                if (c == null) {
                    edit = true;
                    c = new ChecklistOT();
                    c.setFechaVerificado(Calendar.getInstance().getTime());
                } else {
                    // The id read when the dialog opened is written back onto the reloaded record.
                    c.setIdDorderel(finalId);
                }

                EditText horas = dialogView.findViewById(R.id.horas);

                // parseDouble throws on an empty or non-numeric hours field.
                c.setHoras(Double.parseDouble(horas.getText().toString()));
                c.setIdOT(linea.getIdOT());

                Spinner Stipo = dialogView.findViewById(R.id.spinnerTipo);
                c.setUbicacion(Stipo.getSelectedItem().toString());

                Spinner Ssit = dialogView.findViewById(R.id.spinnerSit);
                c.setTipo(Ssit.getSelectedItem().toString());

                EditText desc = dialogView.findViewById(R.id.ChDesc);
                c.setDescripcion(desc.getText().toString());

                c.setVerificado(true);

                // actualizar la BBDD
                if (edit) {
                    linea.getChecklist().add(c);
                    checks.update(c);

                } else {
                    // For an existing check the values are copied onto the object held in the
                    // line's list, so the adapter shows them and the whole list is saved in one
                    // update.
                    linea.getChecklist().get(pos).setHoras(c.getHoras());
                    linea.getChecklist().get(pos).setUbicacion(c.getUbicacion());
                    linea.getChecklist().get(pos).setTipo(c.getTipo());
                    linea.getChecklist().get(pos).setDescripcion(c.getDescripcion());
                    linea.getChecklist().get(pos).setVerificado(true);
                    checks.update(linea.getChecklist());
                }
                //actualizar adaptador
                loadChecklist();
            }
        });
        // endregion

        alertDialog.setNegativeButton("Descartar", null);

        alertDialog.create().show();
    }

    private void toogleChecklist(int listId) {
        if (linea.getChecklist() == null) {
            return;
        }

        ChecklistOT pojo = linea.getChecklist().get(listId);
        // Checking stamps the current date; unchecking clears the date, so a date is set only
        // while the item is checked.
        pojo.setVerificado(!pojo.isVerificado());
        if (pojo.isVerificado()) {
            pojo.setFechaVerificado(new Date());
        } else {
            pojo.setFechaVerificado(null);
        }
        ListView lst = findViewById(R.id.list_checklist);
        if (lst != null) {
            ChecklistOTAdapter adapter = (ChecklistOTAdapter) lst.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    private void toogleChecklist(boolean checked) {
        if (linea.getChecklist() == null) {
            return;
        }

        for (ChecklistOT pojo : linea.getChecklist()) {
            // Only items whose state changes get a new date, so items already checked keep their
            // original verification date.
            if (pojo.isVerificado() != checked) {
                pojo.setVerificado(checked);
                if (checked) {
                    pojo.setFechaVerificado(new Date());
                } else {
                    pojo.setFechaVerificado(null);
                }
            }
        }
        ListView lst = findViewById(R.id.list_checklist);
        if (lst != null) {
            ChecklistOTAdapter adapter = (ChecklistOTAdapter) lst.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }
    // endregion

    // region Trabajos
    private void toggleTrabajos(boolean checked) {
        // marca/desmarca todos los trabajos y refresca la lista
        if (trabajos == null) {
            return;
        }

        for (LineaTrabajoOT t : trabajos) {
            // Only jobs whose finished state changes are touched; each one gets estado 1,
            // whichever way it was toggled.
            if (t.isFinalizado() != checked) {
                t.setFinalizado(checked);
                t.setEstado(1);
                t.setChecked(checked);
            }
        }
        ListView lst = findViewById(R.id.lista_trabajos);
        if (lst != null) {
            LineasTrabajosOTAdapter adapter = (LineasTrabajosOTAdapter) lst.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    // endregion

    // region Firmas
    private void showFirma(String firma, int tipo) {
        // guardar los datos antes de empezar
        updateModel();

        // Type 1 signatures are refused while the line has a signature incident.
        if (tipo == 1 && linea.getIncidenciaFirma() > 0) {
            if (Company.isDuplex()) {
                Toast.makeText(this, R.string.msg_no_firma_duplex, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, R.string.msg_no_firma, Toast.LENGTH_LONG).show();
            }
            return;
        }

        DateFormat df = DateFormat.getDateTimeInstance();
        String title = String.format("Nº de OT %s, en fecha %s", orden.getNumOT(), df.format(new Date()));

        Intent i = new Intent(this, SignatureActivity.class);

        Bundle b = new Bundle();
        // The questionnaire flag is sent only for companies that use it, and is true only for type
        // 1.
        if (Company.isCuestionarioFirma()) {
            b.putBoolean("CUESTIONARIO", tipo == 1);
        }
        b.putString("file_id", firma);
        b.putString("PARAM_TITLE", title);

        i.putExtras(b);
        // The signature type doubles as the request code, so the result tells which signature was
        // taken.
        startActivityForResult(i, tipo);
    }
    // endregion

    // region Articulos
    private void showArticulos() {
        // Asmen requires GPS to be on before items can be added.
        if (Company.isAsmen() && !ViewUtils.isGpsEnabledS(this)) {
            Toast.makeText(this, this.getText(R.string.gps_activar), Toast.LENGTH_LONG).show();
            return;
        }

        Intent i = new Intent(this, ArticulosActivity.class);

        if (Company.isExcel() || Company.isEpsilon() || Company.isTeams() || Company.isDomingo()) {
            User user = DataContext.getUsers().getByUsername(DorderelApplication.getCodigoOperario());
            if (user != null && !StringUtils.isEmpty(user.getCodigoAlmacen())) {
                i.putExtra("PARAM_CODIGO_ALMACEN", user.getCodigoAlmacen());
            }
            if (Company.isEpsilon()) {
                i.putExtra("PARAM_CODIGO_APARATO", orden.getCodigoAparato());
            }
        } else if (Company.isCatalanaGrup()) {
            i.putExtra("PARAM_SHOW_OT", true);
        }

        // When the warranty date is still in the future, the items screen opens only after the
        // warning is accepted; an unparsable date skips the warning.
        if (Company.isRamaseGa() && aparato != null && aparato.getFechaGarantia() != null) {
            Date dtGarantia = StringUtils.parseDate(aparato.getFechaGarantia(), "dd/MM/yyyy");
            if (dtGarantia != null && dtGarantia.after(new Date())) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);

                dialog.setMessage("Aparato en garantía hasta el " + aparato.getFechaGarantia())
                        .setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(getString(R.string.accept), (dialog1, which) -> startActivityForResult(i, 4));
                dialog.create().show();

                return;
            }
        }

        startActivityForResult(i, 4);
    }
    // endregion

    // region FichajeVehiculo
    private void doFichajeVehiculo() {
        Intent i = new Intent(this, FichajeVehiculoActivity.class);
        int fichajeActiveId = DataContext.getFichajesVehiculo().getActiveId();
        // An id is passed only when a clock-in is already active, so the screen edits it instead
        // of creating a new one.
        if (fichajeActiveId > 0) {
            i.putExtra("ID", fichajeActiveId);
        }
        startActivity(i);
    }
    // endregion

    // region Fichaje
    private void doFichaje() {
        Intent i = new Intent(this, FichajeActivity.class);
        int fichajeActiveId = DataContext.getFichajes().getActiveId();
        if (fichajeActiveId > 0) {
            i.putExtra("ID", fichajeActiveId);
        }
        startActivity(i);
    }
    // endregion
}
