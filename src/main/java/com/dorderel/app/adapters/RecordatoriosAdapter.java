/*
 * Shows reminder records as checkbox rows, with company checks deciding each row's labels, colours
 * and whether its checkbox can be toggled. getView draws rows from subItems, the list currently
 * shown, while items keeps the full list passed in; the inner Filter and setProcedenciaFilter both
 * rebuild subItems from items and then call notifyDataSetChanged. Checking a row opens a
 * confirmation dialog whose yes button stamps an end date and observations and saves through
 * DataContext; unchecking clears the end date and saves at once. The programaticallyChecked flag,
 * shared by the dialog's cancel button and onCheckedChanged, separates the uncheck that cancel
 * performs from one made by the user.
 */
package com.dorderel.app.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.models.Recordatorio;
import com.dorderel.models.TipoRecordatorio;
import com.dorderel.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Built with the second constructor, the adapter is its own checkbox listener, so toggles reach
 * onCheckedChanged below; with the first, they go to the caller's listener instead.
 */
public class RecordatoriosAdapter extends ArrayAdapter<Recordatorio>
    implements CompoundButton.OnCheckedChangeListener {
  /**
   * Layout id that getView inflates for each new row.
   */
  private final int resource;
  /**
   * Seeds the disabled flag in getView; a disabled row never gets the check listener attached, so
   * toggling it saves nothing.
   */
  private final boolean readOnly;
  private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
  /**
   * Set by the dialog's cancel button just before it unchecks the box; onCheckedChanged reads it
   * to keep observations on that uncheck, then resets it.
   */
  boolean programaticallyChecked = false;
  /**
   * The list getCount, getItem and getView read; it starts as the same object as items and is
   * replaced by filtering.
   */
  private List<Recordatorio> subItems;
  /**
   * Full list, never reassigned; applyFilters copies it rather than editing it.
   */
  private final List<Recordatorio> items;
  private Filter filter;
  /**
   * Set only by the second constructor: tipo and idRel are written onto a reminder when it is
   * finished and cleared when it is unchecked, and with the first constructor tipo stays null so
   * neither happens.
   */
  private String tipo;
  private int idRel;
  /**
   * False unless the second constructor sets it; getView locks checkboxes for two company flags
   * when it is false.
   */
  private boolean isParte;
  /**
   * Null means no procedencia filtering; setProcedenciaFilter turns an empty string into null.
   */
  private String procedenciaFilter = null;
  /**
   * Last constraint published by the Filter, reapplied by setProcedenciaFilter so a procedencia
   * change keeps the current text match.
   */
  private CharSequence textFilter = null;

  /**
   * One listener shared by all rows; each row's tag holds its reminder. Returning false leaves the
   * long click unconsumed.
   */
  private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
    @Override
    public boolean onLongClick(View v) {
      if (v.getTag() != null) {
        recordatorioSelectedListener.onRecordatorioSelected((Recordatorio)v.getTag());
      }
      return false;
    }
  };

  public interface RecordatoriosAdapterListener {
    void onRecordatorioSelected(Recordatorio recordatorio);
  }

  private RecordatoriosAdapterListener recordatorioSelectedListener;

  /**
   * Checks go to the caller's evento listener, so none of this adapter's dialog or save logic
   * runs; tipo stays null, idRel 0 and isParte false.
   */
  public RecordatoriosAdapter(Context context, int resource, List<Recordatorio> items,
                              CompoundButton.OnCheckedChangeListener evento, boolean readOnly) {
    super(context, resource, items);
    this.resource = resource;
    this.onCheckedChangeListener = evento;
    this.readOnly = readOnly;
    this.items = items;
    subItems = items;
  }

  public RecordatoriosAdapter(Context context, int resource, List<Recordatorio> items,
                              boolean readOnly, String tipo, int idRel, boolean isParte) {
    super(context, resource, items);
    this.resource = resource;
    this.onCheckedChangeListener = this;

    this.readOnly = readOnly;
    this.tipo = tipo;
    this.idRel = idRel;
    this.isParte = isParte;
    this.items = items;
    subItems = items;
  }

  /**
   * Counts the filtered list; any exception, such as a null subItems, reports zero rows.
   */
  @Override
  public int getCount() {
    try {
      return subItems.size();
    } catch (Exception e) {
      return 0;
    }
  }

  /**
   * Positions index subItems, so they refer to the filtered rows, not to items.
   */
  @Override
  public Recordatorio getItem(int position) {
    return subItems.get(position);
  }

  public void setSelectedListener(RecordatoriosAdapterListener recordatorioSelectedListener) {
    this.recordatorioSelectedListener = recordatorioSelectedListener;
  }

  /**
   * Created lazily and reused, so every filter call shares the same instance.
   */
  @Override
  public Filter getFilter() {
    if (filter == null) {
      filter = new Recordatorios();
    }
    return filter;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Recordatorio recordatorio = getItem(position);
    View row = convertView;
    // A recycled row still holds the text, colours, visibility and listener of the reminder it
    // showed before, so anything set only in some branches below can carry over.
    if (row == null) {
      LayoutInflater inflater = (LayoutInflater)getContext()
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      row = inflater.inflate(resource, null);
    }

    if (recordatorio == null) {
      return row;
    }

    // The condition groups as (not readOnly and one flag and situacion "N") or (budget reminder
    // and another flag), because && binds tighter than ||, so the budget case disables the row
    // even when readOnly is false.
    boolean disabled = readOnly;
    String situacion = recordatorio.getSituacion();
    if (!disabled && Company.isEpsilon() && StringUtils.isEquals(situacion, "N") ||
        recordatorio.isPresupuesto() && Company.isCamprubi()) {
      disabled = true; // Bloquear cambiar de estado
    }
    CheckBox checkbox = row.findViewById(R.id.item);

    TextView operarioOrigen = row.findViewById(R.id.operario_origen);
    TextView fecha = row.findViewById(R.id.fecha);
    TextView operarioDestino = row.findViewById(R.id.operario_destino);
    TextView tipoRecordatorio = row.findViewById(R.id.tipo_recordatorio);
    TextView txt_tipo_recordatorio = row.findViewById(R.id.txt_tipo_recordatorio);
    TextView txt_tipo_recordatorio2 = row.findViewById(R.id.txt_tipo_recordatorio2);
    TextView txt_tipo_recordatorio3 = row.findViewById(R.id.txt_tipo_recordatorio3);

    // These fields are filled only when the layout has an origin-operator view; fecha and the
    // destination view are then used without null checks.
    if (operarioOrigen != null) {
      // An unknown operator code gives a null name and an empty label instead of the prefix.
      String detalle = DataContext.getUsers().getName(recordatorio.getCodigoOperario());
      if(detalle != null) detalle = "Operario origen: " + detalle;
      else detalle = "";
      operarioOrigen.setText(detalle);

      if (Company.isMoncayo()) {
        String usuarioDestino = DataContext.getUsers()
            .getName(recordatorio.getCodigoOperarioDestino());
        operarioDestino
            .setText(usuarioDestino != null ? "Operario destino: " + usuarioDestino : "");

      } else {
        operarioDestino.setText(DataContext.getUsers()
            .getName(recordatorio.getCodigoOperarioDestino()) != null ? "Operario destino: "
            + DataContext.getUsers().getName(recordatorio.getCodigoOperarioDestino()) : "");
      }

      // Two company flags show the recurso text as the creation date; the rest show fecha as
      // day/month/four-digit year, or clear the field when it is null.
      if (Company.isAPM() || Company.isPhilbert()) {
        if (recordatorio.getRecurso() != null) {
          fecha.setText(String.format("Fecha creación: %s", recordatorio.getRecurso()));
        } else {
          fecha.setText(null);
        }
      } else {
        if (recordatorio.getFecha() != null) {
          fecha.setText(DateFormat.format("dd/MM/yyyy", recordatorio.getFecha()));
        } else {
          fecha.setText(null);
        }
      }
    }

    // Codes "0001" and "0002" pick one of two string resources; any other code leaves the view's
    // text as it was.
    if (Company.isOndo() && recordatorio.getCodigoTipo() != null && txt_tipo_recordatorio2 != null) {
      if (StringUtils.isEquals(recordatorio.getCodigoTipo(), "0001")) {
        txt_tipo_recordatorio2.setText(R.string.Tipo1_recordatorios_Ondo);
      } else if (StringUtils.isEquals(recordatorio.getCodigoTipo(), "0002")) {
        txt_tipo_recordatorio2.setText(R.string.Tipo2_recordatorios_Ondo);
      }
    }

    String recordatorioStr = recordatorio.getRecordatorio();

    // Appends a state label for situacion R, P, A or D; any other value adds nothing.
    if (Company.isBeltran() && recordatorioStr != null) { // TEXTO RECORDATORIO
      if (StringUtils.isEquals(situacion, "R")) {
        recordatorioStr += " (Recepcionada)";
      } else if (StringUtils.isEquals(situacion, "P")) {
        recordatorioStr += " (Presupuestada)";
      } else if (StringUtils.isEquals(situacion, "A")) {
        recordatorioStr += " (Aceptado Presupuesto)";
      } else if (StringUtils.isEquals(situacion, "D")) {
        recordatorioStr += " (Rechazada)";
      }
    }

    if (Company.isAcsa() && recordatorio.getPersonaContacto() != null) { // TEXTO RECORDATORIO
      recordatorioStr = String.format("%s CONTACTO: %s", recordatorioStr, recordatorio.getPersonaContacto());
    }

    if (Company.isRekalde() && recordatorio.getFecha() != null) {
      recordatorioStr += " (" + DateFormat.format("dd/MM/yyyy", recordatorio.getFecha()) + ")";
    }

    String msg = recordatorioStr;
    if (Company.isJohima()) {
      msg += "\nCreado por: " + DataContext.getUsers().getName(recordatorio.getCodigoOperario());
    }
    // The listener is removed before setChecked so restoring a recycled row's state neither opens
    // the dialog nor saves; it is attached again near the end only when the row is not disabled.
    checkbox.setOnCheckedChangeListener(null);
    // A reminder counts as done exactly when it has an end date.
    checkbox.setChecked(recordatorio.getFechaFin() != null);
    checkbox.setText(msg);
    // onCheckedChanged reads this tag to find the reminder the checkbox belongs to.
    checkbox.setTag(recordatorio);
    // Later company branches may override this enabled state, so the final state depends on the
    // order of the checks below; Aso re-enables at the end unless disableRecordatorio locks it.
    checkbox.setEnabled(!disableRecordatorio(recordatorio) && !disabled);

    // With the first constructor isParte is always false, so under these two flags its checkboxes
    // are always locked here.
    if ((Company.isAcsa() || Company.isEpsilon()) && !isParte) {
      checkbox.setEnabled(false);
    }

    // Only the first matching company branch in this chain runs.
    if (Company.isElevamon()) { // Recordatorios con procedencia
      String procedencia = "";
      if (recordatorio.getProcedencia() != null) {
        if (recordatorio.getProcedencia().equals("C")) {
          procedencia = "Comercial";
        } else if (recordatorio.getProcedencia().equals("T")) {
          procedencia = "Técnico";
        }
      }

      // Procedencia "C" reads as Comercial and "T" as Técnico; null or any other code leaves the
      // label empty after the prefix.
      txt_tipo_recordatorio2.setText(String.format("Tipo Recordatorio: %s", procedencia));

    } else if (Company.isAlapont() || Company.isAPM()) {
      if (txt_tipo_recordatorio != null) {
        TipoRecordatorio tipoRecordatorio1 = DataContext.getTipoRecordatorios()
            .getByCodigo(recordatorio.getCodigoTipo());
        if (tipoRecordatorio1 != null) {
          txt_tipo_recordatorio.setVisibility(View.VISIBLE);
          txt_tipo_recordatorio.setText(tipoRecordatorio1.getDescripcion());
          if (Company.isAlapont()) {
            // Selectability of the type replaces the earlier enabled state, and a reminder with no
            // known type is locked.
            checkbox.setEnabled(tipoRecordatorio1.isSeleccionable());
          } else {
            if (Company.isAPM()) {
              txt_tipo_recordatorio.setTextColor(Color.BLUE);
            }
          }
        } else {
          txt_tipo_recordatorio.setVisibility(View.GONE);
          if (Company.isAlapont()) {
            checkbox.setEnabled(false);
          }
        }
      }

    } else if (Company.isCamprubi()) {
      // The type panel is shown and coloured by kind: red for a budget, yellow for a wait, black
      // otherwise; the checkbox is enabled only for the normal kind.
      LinearLayout tipoRecordatorioL = row.findViewById(R.id.tipoRecordatorio);
      tipoRecordatorioL.setVisibility(View.VISIBLE);

      if (fecha != null) {
        fecha.setVisibility(View.GONE);
      }

      if (txt_tipo_recordatorio2 != null) {
        txt_tipo_recordatorio2.setVisibility(View.GONE);
      }

      checkbox.setEnabled(!recordatorio.isPresupuesto() && !recordatorio.isEsperar());
      if (recordatorio.isPresupuesto()) {
        tipoRecordatorioL.setBackgroundColor(Color.RED);
        if (txt_tipo_recordatorio != null) {
          txt_tipo_recordatorio.setText("Tipo Recordatorio: Presupuesto");
        }
      } else if (recordatorio.isEsperar()) {
        tipoRecordatorioL.setBackgroundColor(Color.YELLOW);
        if (txt_tipo_recordatorio != null) {
          txt_tipo_recordatorio.setText("Tipo Recordatorio: Espera");
        }
      } else {
        tipoRecordatorioL.setBackgroundColor(Color.BLACK);
        if (txt_tipo_recordatorio != null) {
          txt_tipo_recordatorio.setText("Tipo Recordatorio: Normal");
        }
      }

    } else if (Company.isInyman() || Company.isValida()) {
      // Inyman/Valida -> Recordatorios con tipo de recordatorio

      if (txt_tipo_recordatorio2 == null && txt_tipo_recordatorio != null) {
        // Falls back to the first type label when the layout lacks the second.
        txt_tipo_recordatorio2 = txt_tipo_recordatorio;
      }
      if (txt_tipo_recordatorio2 != null) {
        TipoRecordatorio tipoRecordatorio1 = DataContext.getTipoRecordatorios()
            .getByCodigo(recordatorio.getCodigoTipo());
        if (tipoRecordatorio1 != null) {
          txt_tipo_recordatorio2.setVisibility(View.VISIBLE);
          // Shows code and description joined by a hyphen, for example code "0003" with
          // description "Revisión" as "0003-Revisión".
          txt_tipo_recordatorio2
              .setText(String.format("%s-%s", recordatorio.getCodigoTipo(), tipoRecordatorio1.getDescripcion()));

        } else {
          txt_tipo_recordatorio2.setVisibility(View.GONE);
        }
      }
    }

    // The check listener is reattached only for rows not disabled; for the flag used in
    // disableRecordatorio, enabled is then recomputed from that method alone, undoing the company
    // overrides above.
    if (!disabled) {
      checkbox.setOnCheckedChangeListener(onCheckedChangeListener);
      if (Company.isAso()) {
        checkbox.setEnabled(!disableRecordatorio(recordatorio));
      }
    }

    // Priority reminders are drawn red, or green under one flag; all others white.
    if (recordatorio.isPrioritario()) {
      checkbox.setTextColor(Company.isCamprubi() ? Color.GREEN : Color.RED);

    } else {
      checkbox.setTextColor(Color.parseColor("#FFFFFF"));
    }

    if (Company.isAPM()) {
      row.setBackgroundColor(Color.TRANSPARENT);
    }
    // Long click is wired only after a selection listener is set and only on rows whose layout has
    // a recrow view.
    if (recordatorioSelectedListener != null) {
      View recrowView = row.findViewById(R.id.recrow);
      if (recrowView != null) {
        recrowView.setTag(recordatorio);
        recrowView.setOnLongClickListener(longClickListener);
      }
    }

    if (Company.isGomezHidalgo()) {
      // The box already matches getFechaFin from the earlier setChecked, so this call changes
      // nothing and fires no listener.
      if(recordatorio.getFechaFin() != null) checkbox.setChecked(true);
    }

    // This last colour rule replaces the priority colour for one flag: red when urgent, light grey
    // otherwise.
    if (Company.isElite()) {
      if(recordatorio.isUrgente()) {
        checkbox.setTextColor(Color.RED);
      } else {
        checkbox.setTextColor(Color.LTGRAY);
      }
    } else if(Company.isAsmen()){
      if(tipoRecordatorio != null){
        TipoRecordatorio tipoRecordatorio1 = DataContext.getTipoRecordatorios()
                .getByCodigo(recordatorio.getCodigoTipo());
        if(tipoRecordatorio1 != null){
          tipoRecordatorio.setText(tipoRecordatorio1.getDescripcion());
          tipoRecordatorio.setVisibility(View.VISIBLE);
        }
      }
      if(txt_tipo_recordatorio != null){
        txt_tipo_recordatorio.setText(recordatorio.getObservaciones());
        txt_tipo_recordatorio.setVisibility(View.VISIBLE);
      }
      if(txt_tipo_recordatorio2 != null){
        String otNum = recordatorio.getOtNum();
        if(otNum != null){
          txt_tipo_recordatorio2.setText(String.format("Nª OT: %s", otNum));
          txt_tipo_recordatorio2.setVisibility(View.VISIBLE);
          checkbox.setEnabled(false);
        }
      }
      if(txt_tipo_recordatorio3 != null){
        String presNum = recordatorio.getPresNum();
        if(presNum != null){
          txt_tipo_recordatorio3.setText(String.format("Nª presupuesto: %s", presNum));
          txt_tipo_recordatorio3.setVisibility(View.VISIBLE);
          checkbox.setEnabled(false);
        }
      }
    }
    return row;
  }

  /**
   * True only under one company flag, for a priority reminder whose marcaje is not from today.
   */
  private boolean disableRecordatorio(Recordatorio recordatorio) {
    return Company.isAso() && recordatorio.isPrioritario() && !recordatorio.isMarcajeFromToday();
  }

  /**
   * Unchecking saves at once; checking opens a dialog that saves only on yes. Only called when the
   * second constructor made this adapter the listener.
   */
  @Override
  public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    Recordatorio recordatorio = (Recordatorio)compoundButton.getTag();

    final CheckBox checkBox = (CheckBox)compoundButton;

    if (recordatorio == null) {
      return;
    }
    // Under one flag an uncheck skips this branch and falls through to the dialog path below.
    if (!isChecked && !Company.isAPM()) {
      // A user uncheck wipes observations, except under two flags; an uncheck caused by the
      // dialog's cancel button keeps them.
      if (!Company.isTeide() && !Company.isAsmen() && !programaticallyChecked) {
        recordatorio.setObservaciones(null);
      }
      programaticallyChecked = false;
      recordatorio.setFechaFin(null);
      // Links are cleared only when this adapter carries a tipo, mirroring the positive button
      // that sets them.
      if (tipo != null) {
        recordatorio.setTipo(null);
        recordatorio.setIdRel(0);
      }
      // The stored row may hold an id dorderel assigned after this object was loaded; copying it back
      // stops the update from overwriting it with a stale value.
      Recordatorio almacenado = DataContext.getRecordatorios().getById(recordatorio.getId());
      if (almacenado != null && almacenado.getIdDorderel() != recordatorio.getIdDorderel()) {
        // Conservar el id dorderel almacenado
        recordatorio.setIdDorderel(almacenado.getIdDorderel());
      }
      DataContext.getRecordatorios().update(recordatorio);

    } else {

      // Under this flag the dialog opens only while the reminder has no end date, so checking an
      // already finished reminder does nothing.
      if (Company.isGomezHidalgo()) {
        if(recordatorio.getFechaFin() == null) {

          // Clears a flag left by an earlier cancel before the dialog is built.
          if (programaticallyChecked) {
            programaticallyChecked = false;
            if (!Company.isAso() && !Company.isGomezHidalgo()) {
              return;
            }
          }

          final Context finalcontext = getContext();
          AlertDialog.Builder builder = new AlertDialog.Builder(finalcontext);

          LinearLayout ll = new LinearLayout(finalcontext);
          ll.setOrientation(LinearLayout.VERTICAL);
          TextView label = new TextView(finalcontext);
          label.setText(R.string.observaciones);
          final EditText observaciones = new EditText(finalcontext);
          observaciones.setText(recordatorio.getObservaciones());
          observaciones.setMinLines(5);
          observaciones.setGravity(Gravity.TOP | Gravity.LEFT);
          // Under one flag the observations field is left out, and the yes button then does not
          // save observations.
          if (!Company.isAlapont()) {
            ll.addView(label);
            ll.addView(observaciones);
          }
          builder.setView(ll);

          // Not cancelable, so only the yes or cancel button closes the dialog.
          builder.setMessage(Company.isGeXXI() ?
                  R.string.msg_finalizar_recordatorio_gexxi : R.string.msg_finalizar_recordatorio)
                  .setCancelable(false)
                  .setIcon(android.R.drawable.ic_dialog_alert)
                  .setPositiveButton(R.string.yes, (dialog, which) -> {
                    // The stored id is re-read first, then links or fechaTraspaso are set, and the
                    // end date is stamped with the current time before saving.
                    final String obsStr = observaciones.getText().toString();

                    Recordatorio almacenado = DataContext.getRecordatorios().getById(recordatorio.getId());
                    if (almacenado != null && almacenado.getIdDorderel() != recordatorio.getIdDorderel()) {
                      recordatorio.setIdDorderel(almacenado.getIdDorderel());
                    }
                    // With a tipo the reminder is linked to idRel; otherwise fechaTraspaso is
                    // cleared, and three flags clear it in any case.
                    if (tipo != null) {
                      recordatorio.setTipo(tipo);
                      recordatorio.setIdRel(idRel);
                    } else {
                      recordatorio.setFechaTraspaso(null);
                    }
                    if (Company.isOmicron() || Company.isEpsilon() || Company.isAPM()) {
                      recordatorio.setFechaTraspaso(null);
                    }
                    if (!Company.isAlapont()) {
                      recordatorio.setObservaciones(obsStr);
                    }
                    recordatorio.setFechaFin(new Date());

                    DataContext.getRecordatorios().update(recordatorio);
                  })
                  .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    // The flag is set before setChecked(false) so the uncheck callback this fires
                    // keeps observations; that callback saves, then this handler saves again with
                    // a null end date and redraws the list.
                    programaticallyChecked = true;
                    checkBox.setChecked(false);
                    recordatorio.setFechaFin(null);
                    DataContext.getRecordatorios().update(recordatorio);
                    notifyDataSetChanged();
                    dialog.cancel();
                  });
          builder.create().show();
        }
      } else {
        // The dialog opens on every check here, whether or not the reminder already has an end
        // date.
        if (programaticallyChecked) {
          programaticallyChecked = false;
        }

        final Context finalContext1 = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(finalContext1);

        LinearLayout ll = new LinearLayout(finalContext1);
        ll.setOrientation(LinearLayout.VERTICAL);
        TextView label = new TextView(finalContext1);
        label.setText(R.string.observaciones);
        final EditText observaciones = new EditText(finalContext1);
        observaciones.setText(recordatorio.getObservaciones());
        observaciones.setMinLines(5);
        observaciones.setGravity(Gravity.TOP | Gravity.LEFT);
        if (!Company.isAlapont()) {
          ll.addView(label);
          ll.addView(observaciones);
        }
        builder.setView(ll);

        builder.setMessage(Company.isGeXXI() ?
                R.string.msg_finalizar_recordatorio_gexxi : R.string.msg_finalizar_recordatorio)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                  // Same save sequence as the positive button of the dialog above.
                  final String obsStr = observaciones.getText().toString();

                  Recordatorio almacenado = DataContext.getRecordatorios().getById(recordatorio.getId());
                  if (almacenado != null && almacenado.getIdDorderel() != recordatorio.getIdDorderel()) {
                    recordatorio.setIdDorderel(almacenado.getIdDorderel());
                  }
                  if (tipo != null) {
                    recordatorio.setTipo(tipo);
                    recordatorio.setIdRel(idRel);
                  } else {
                    recordatorio.setFechaTraspaso(null);
                  }
                  if (Company.isOmicron() || Company.isEpsilon() || Company.isAPM()) {
                    recordatorio.setFechaTraspaso(null);
                  }
                  if (!Company.isAlapont()) {
                    recordatorio.setObservaciones(obsStr);
                  }
                  recordatorio.setFechaFin(new Date());

                  DataContext.getRecordatorios().update(recordatorio);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                  // Same cancel sequence as above: flag, uncheck, clear the end date, save,
                  // redraw.
                  programaticallyChecked = true;
                  checkBox.setChecked(false);
                  recordatorio.setFechaFin(null);
                  DataContext.getRecordatorios().update(recordatorio);
                  notifyDataSetChanged();
                  dialog.cancel();
                });
        builder.create().show();
      }
    }
  }

  /**
   * Returns the full list, not the filtered rows getCount reports.
   */
  public List<Recordatorio> getItems() {
    return items;
  }

  /**
   * performFiltering runs off the UI thread and publishResults on it, as Android's Filter does.
   */
  private class Recordatorios extends Filter {

    @Override
    protected FilterResults performFiltering(CharSequence filterString) {
      FilterResults results = new FilterResults();
      ArrayList<Recordatorio> subItems = new ArrayList<>();

      // Text filtering first applies procedencia through applyFilters(null). Under the inverted
      // rule typed "0001" matches code "0001" or code "1", while typed "00" matches neither.
      if (filterString != null && !filterString.toString().isEmpty()) {
        for (Recordatorio recordatorio : applyFilters(null)) {
          // Matching is inverted: an item passes when its codigo tipo is a substring of the typed
          // text, so "0001,0002" matches both types. Items with a null codigo tipo are dropped,
          // as in applyFilters.
          if (recordatorio.getCodigoTipo() != null
              && filterString.toString().toLowerCase().contains(recordatorio.getCodigoTipo().toLowerCase())) {
            subItems.add(recordatorio);
          }
        }

        results.values = subItems;
        results.count = subItems.size();
      } else {
        // Without a procedencia filter the unfiltered result hands back the live items list
        // itself, not a copy, so later changes to items show through subItems.
        synchronized (items) {
          List<Recordatorio> base = procedenciaFilter == null ? items : applyFilters(null);
          results.values = base;
          results.count = base.size();
        }
      }

      return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
      // Kept so setProcedenciaFilter can reapply the same text.
      textFilter = constraint;
      // Replaces the shown list; getView and getCount read it from the next redraw.
      subItems = (List<Recordatorio>) results.values;
      notifyDataSetChanged();
    }
  }

  private List<Recordatorio> applyFilters(CharSequence constraint) {
    // Works on a copy, so removals never touch items.
    List<Recordatorio> resultados = new ArrayList<>(items);

    // Filtrar por procedencia si corresponde
    if (procedenciaFilter != null) {
      Iterator<Recordatorio> iterator = resultados.iterator();
      while (iterator.hasNext()) {
        Recordatorio recordatorio = iterator.next();
        String procedencia = recordatorio.getProcedencia();
        // Case-insensitive match; with a filter set, reminders with no procedencia are always
        // removed.
        if (procedencia == null || !procedenciaFilter.equalsIgnoreCase(procedencia)) {
          iterator.remove();
        }
      }
    }

    // Filtrar por búsqueda de texto si corresponde
    if (constraint != null && constraint.length() > 0) {
      Iterator<Recordatorio> iterator = resultados.iterator();
      String search = constraint.toString().toLowerCase();
      while (iterator.hasNext()) {
        Recordatorio recordatorio = iterator.next();
        String codigoTipo = recordatorio.getCodigoTipo();
        // Same inverted substring rule as the Filter; null codigo tipo is skipped.
        if (codigoTipo == null || !search.contains(codigoTipo.toLowerCase())) {
          iterator.remove();
        }
      }
    }

    return resultados;
  }

  /**
   * Unlike the Filter, this filters at once on the calling thread, combining the new procedencia
   * with the last published text.
   */
  public void setProcedenciaFilter(String procedencia) {
    // Guardar nuevo filtro y aplicarlo
    this.procedenciaFilter = (procedencia == null || procedencia.isEmpty()) ? null : procedencia;
    // Siempre partir de 'items'
    List<Recordatorio> resultados = applyFilters(textFilter);
    // subItems becomes a new list, so later changes to items are not shown until filtering runs
    // again.
    this.subItems = resultados;
    notifyDataSetChanged();
  }
}
