package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import com.dorderel.app.adapters.GrupoEngrasesAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Engrase;
import com.dorderel.models.GrupoEngrase;
import com.dorderel.utils.Storage;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import java.util.Calendar;
import java.util.Date;

public class FichaGrupoEngraseActivity extends Activity {

    private GrupoEngrase grupo;
    private GrupoEngrasesAdapter adapter;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Menu ids 15 and 16 must match the ids used where the context menu is built.
        if (item.getItemId() == 15) {
            // info.id is taken as an adapter position, so the list's item ids must equal their
            // positions.
            modificarObservaciones(((int) info.id));
            return true;
        } else if (item.getItemId() == 16) {
            showInMap(((int) info.id), true);
            return true;
        }
        return super.onContextItemSelected(item);
    }

    private Engrase getEngraseByPosition(int position) {
        return adapter.getItem(position);
    }

    private void calcularNumHoras() {
        Date fechaInicial = grupo.getFechaInicio();
        Date fechaFinal = grupo.getFechaFinEdit();
        if (fechaInicial != null && fechaFinal != null) {
            Calendar fechaInicioCal = Calendar.getInstance();
            fechaInicioCal.setTime(fechaInicial);
            Calendar fechaFinCal = Calendar.getInstance();
            fechaFinCal.setTime(fechaFinal);
            long diffTime = fechaFinal.getTime() - fechaInicial.getTime();
            long diffMinutes = diffTime / (60 * 1000);
            // Minutes are truncated toward zero, and any leftover seconds are dropped. A negative
            // span (end before start) gives negative hours and minutes.
            long hours = diffMinutes / 60;
            long minutes = diffMinutes % 60;
            // Hours and minutes stored as a decimal of the form H.MM
            String result = String.format("%d.%02d", hours, minutes);
            double value = Double.parseDouble(result);
            grupo.setHorasFuncionamiento(value);
            ViewUtils.fillDouble(this, R.id.num_horas_funcionamiento, value, false);
        }
    }

    private void modificarObservaciones(int position) {
        final Engrase engrase = getEngraseByPosition(position);
        final Aparato aparato = DataContext.getAparatos().getByCodigoAparato(engrase.getCodigoAparato());
        if (aparato == null) return;
        final String observaciones = aparato.getObservaciones();
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.observaciones_aparato);
        final EditText input = new EditText(this);
        input.setText(observaciones);
        alert.setView(input);
        alert.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int whichButton) {
                final String value = input.getText().toString();
                // The store is only written when the text actually changed. If the text is
                // unchanged, Aceptar still closes the dialog through the builder's default
                // behaviour.
                if (!value.equals(observaciones)) {
                    aparato.setObservaciones(value);
                    // Flags the aparato so the changed observations are picked up for transfer.
                    aparato.setPendienteTraspaso(true);
                    DataContext.getAparatos().update(aparato);
                    dialog.cancel();
                }
            }
        });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int whichButton) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    private void showInMap(int position, boolean useGoogleMaps) {
        Engrase engrase = getEngraseByPosition(position);
        String codigoAparato = engrase.getCodigoAparato();
        Aparato aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
        String address = String.format("%s,%s", engrase.getDomicilioAparato(), engrase.getCodigoPostalAparato());

        // The address built by String.format is never null. This return is therefore only taken
        // when both parts are missing, and even then the address is the text "null,null".
        if (codigoAparato == null && address == null)  return;

        Intent mapIntent;
        if (useGoogleMaps) {
            if (aparato != null) {
                double lat = aparato.getLatitud();
                double lng = aparato.getLongitud();
                // A zero in either coordinate is treated as unset. Any location on the equator or
                // the prime meridian therefore falls back to the street address.
                if (!(lat == 0 || lng == 0)) {
                    address = lat + "," + lng;
                }
            }
            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + address);
            mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Setting the package sends the intent straight to the Maps app. If that app is not
            // installed, startActivity throws instead of showing a chooser.
            mapIntent.setPackage("com.google.android.apps.maps");
        } else {
            mapIntent = new Intent(this, MapViewActivity.class);
            mapIntent.putExtra("view_type", 0);
            mapIntent.putExtra("codigoAparato", codigoAparato);
            mapIntent.putExtra("address", address);
        }

        startActivity(mapIntent);
    }

    private class IncidenciaItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Choosing any entry other than the first clears an existing customer signature. This
            // only happens when the incidence code is 0 and a signature date is set. The stored
            // image is deleted and the view is refreshed from the same path.
            if (grupo.getIncidenciaFirma() == 0 && position > 0 && grupo.getFechaFirmaCliente() != null) {
                grupo.setFechaFirmaCliente(null);
                // The path is built from root/engrases/E<operario>_<id>. It must match the path
                // used when the signature was saved.
                String path = String.format("%s/engrases/E%s_%s", Company.getRootPath(), grupo.getCodigoOperario(), grupo.getId());
                Storage.deleteFirma(path);
                ViewUtils.fillImage(FichaGrupoEngraseActivity.this, R.id.sign_customer, path);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    private class SaveEngraseAction extends ActionBar.AbstractAction {

        public SaveEngraseAction() {
            super(R.drawable.ic_menu_edit);
        }

        @Override
        public void performAction(View view) {
            doAccept();
        }
    }

    private class CancelEngraseAction extends ActionBar.AbstractAction {

        public CancelEngraseAction() {
            super(R.drawable.ic_menu_close_clear_cancel);
        }

        @Override
        public void performAction(View view) {
            doCancel();
        }
    }

    private void configPausarEngrase() {
        // The pause option is only offered while the group has no end date.
        if (grupo.getFechaFin() == null) {
            ViewUtils.setVisibility(this, R.id.btnPausarV2, View.VISIBLE);
            ViewUtils.setOnClickListener(this, R.id.btnPausarV2, v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("¿Desea salir y pausar los Mantenimientos?")
                  .setCancelable(false)
                  .setIcon(android.R.drawable.ic_dialog_alert)
                  .setPositiveButton(R.string.yes, (dialog, id) -> {
                                  if (grupo.getEngrases() != null) {
                                      // Each engrase is marked paused and saved one at a time
                                      // before the screen closes. A failure partway through leaves
                                      // only some of them paused.
                                      grupo.getEngrases().forEach(engrase -> {
                                          engrase.setPausado(true);
                                          DataContext.getEngrases().update(engrase);
                                      });
                                  }
                                  finish();
                  })
                  .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.cancel());
                AlertDialog alert = builder.create();
                alert.show();

            });
        }
    }


    private void showAvisoEngrases() {
        if (grupo == null || grupo.getEngrases() == null || grupo.getEngrases().isEmpty()) return;

        boolean show = false;
        Calendar cal = Calendar.getInstance();
        for (Engrase engrase : grupo.getEngrases()) {
            // Calendar.MONTH is zero-based, hence the +1 to compare with getMes. Only the month is
            // compared, so an engrase from December viewed in January raises no warning.
            if (engrase.getMes() < cal.get(Calendar.MONTH) + 1) {
                show = true;
                break;
            }
        }
        if (show) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // "Sí" just closes the warning, while "No" closes the whole screen.
            builder.setMessage("Este mantenimiento es de un mes anterior al actual, ¿desea continuar?")
              .setCancelable(false)
              .setIcon(android.R.drawable.ic_dialog_alert)
              .setPositiveButton(R.string.yes, (dialog, id) -> dialog.cancel())
              .setNegativeButton(R.string.no, (dialog, id) -> finish());
            AlertDialog alert = builder.create();
            alert.show();

        }
    }

    private void updateFechaInicioFromGrupo() {
        // When the group has its own lineas, only those are updated and the lineas inside each
        // engrase are left alone. Null entries are skipped only in the nested case.
        if (grupo.getLineas() != null)
            grupo.getLineas().forEach(engrase -> engrase.setFechaInicio(grupo.getFechaInicio()));
        else if (grupo.getEngrases() != null) {
            grupo.getEngrases().forEach(engrase -> {
                if (engrase.getLineas() != null) {
                    engrase.getLineas().forEach(linea -> {
                        if (linea != null)
                            linea.setFechaInicio(grupo.getFechaInicio());
                    });
                }
            });
        }
    }

    private void updateFechaFinFromGrupo() {
        // This follows the same rule as updateFechaInicioFromGrupo, but the end date comes from
        // getFechaFinEdit rather than getFechaFin.
        if (grupo.getLineas() != null)
            grupo.getLineas().forEach(engrase -> engrase.setFechaFin(grupo.getFechaFinEdit()));
        else if (grupo.getEngrases() != null) {
            grupo.getEngrases().forEach(engrase -> {
                if (engrase.getLineas() != null) {
                    engrase.getLineas().forEach(linea -> {
                        if (linea != null)
                            linea.setFechaFin(grupo.getFechaFinEdit());
                    });
                }
            });
        }
    }

}
