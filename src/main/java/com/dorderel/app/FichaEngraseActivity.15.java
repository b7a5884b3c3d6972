package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.ListView;
import com.dorderel.app.adapters.MaterialesAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Articulo;
import com.dorderel.models.Checklist;
import com.dorderel.models.Contacto;
import com.dorderel.models.Engrase;
import com.dorderel.models.EquipoMedicion;
import com.dorderel.models.Foto;
import com.dorderel.models.LineaEngrase;
import com.dorderel.service.SyncData;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class FichaEngraseActivity extends Activity implements OnEditTrabajoOperarioListener, ICodigoAparato,
        OnEditContactoListener {

    private Engrase engrase;
    private LineaEngrase linea;
    private Aparato aparato;

    private String onlineInfo;

    private void SeleccionaCheclist(String desc) {
        // The checklist is filled lazily; if it is still null after filling there is nothing to
        // mark.
        if (linea.getChecklist() == null) fillChecklist();
        if (linea.getChecklist() == null) return;
        for (Checklist chk : linea.getChecklist()) {
            // Matching is by substring, so every item whose description contains desc is marked
            // both checked and correct.
            if (chk.getDescripcion().contains(desc)) {
                chk.setChecked(true);
                chk.setCorrecto(true);
            }
        }
    }

    private void AsignaObservacionesFoto(int fotoId, String obs) {
        // Ids of zero or below are treated as no photo and ignored.
        if (fotoId <= 0) return;
        loadFotos();
        // The check runs after loadFotos so that lists filled by the load are seen before giving
        // up.
        if (linea.getFotos() == null && linea.getFotos2() == null) return;
        List<Foto> fotos = new ArrayList<>();
        if (linea.getFotos() != null) fotos.addAll(linea.getFotos());
        // The second photo list is searched only under this company flag; otherwise a match in
        // fotos2 is never found.
        if (Company.isMagar() && linea.getFotos2() != null) fotos.addAll(linea.getFotos2());
        for (final Foto foto : fotos) {
            if (foto.getId() == fotoId) {
                foto.setObservaciones(obs);
                // For these two company flags the save happens only inside the dialog buttons,
                // because the print flag is set from the user's answer before updating.
                if (Company.isBaseRetec() || Company.isAlapontSL()) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Quieres marcar la Foto para Imprimir?")
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    foto.setImprimir(true);
                                    DataContext.getFotos().update(foto);
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    foto.setImprimir(false);
                                    DataContext.getFotos().update(foto);
                                    dialog.cancel();
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
                // All other companies save the observation straight away with the print flag
                // untouched.
                if (!Company.isBaseRetec() && !Company.isAlapontSL()) {
                    DataContext.getFotos().update(foto);
                }
                // Only the first photo with the matching id is changed.
                break;
            }
        }
    }

    private void addArticulo(String barras, String referencia, String codigoBarras, boolean facturable, boolean vandalismo,
                             boolean incluir, int cantidad, boolean urgente, boolean sinCargo,
                             String num, String ubicacion, String grupo) {
        // Delegates with a price of 0.0.
        addArticulo(barras, referencia, codigoBarras, facturable, vandalismo, incluir, cantidad, urgente, sinCargo,
                num, ubicacion, grupo, 0.0);
    }

    private void addArticulo(String barras, String referencia, String codigoBarras, boolean facturable, boolean vandalismo,
                             boolean incluir, int cantidad, boolean urgente, boolean sinCargo,
                             String num, String ubicacion, String grupo, double precio) {
        // The article is looked up by barcode first; when none is found and a reference is given,
        // a loose article is built from the reference. With neither, a null article is passed on.
        Articulo articulo = null;
        if (barras != null) articulo = DataContext.getArticulos().getById(barras);
        if (articulo == null && referencia != null) {
            articulo = new Articulo();
            articulo.setDescripcion(referencia);
            // The price is kept only when the company works with priced articles.
            if (Company.hasArticulosConImporte()) articulo.setPrecio(precio);
        }
        linea.addMaterial(articulo, codigoBarras, facturable, vandalismo, incluir, cantidad, urgente, sinCargo,
                num, ubicacion, grupo);
        // The materials list may be absent from the current layout, so the adapter is refreshed
        // only when the view exists.
        ListView lvwMateriales = (ListView) findViewById(R.id.list_materiales);
        if (lvwMateriales != null) {
            MaterialesAdapter adapterMateriales = (MaterialesAdapter) lvwMateriales.getAdapter();
            adapterMateriales.notifyDataSetChanged();
        }
        // Vandalism is only ever switched on here, never back off, so one vandal item flags the
        // whole line.
        if (vandalismo) linea.setVandalismo(true);
    }

    private void addEquipo(EquipoMedicion equipo) {
        // Null equipment is ignored.
        if (equipo != null) linea.addEquipoMedicion(equipo);
    }

    private void addArticulo2(final String barras, final String referencia, final String codigoBarras, boolean facturable, final boolean vandalismo,
                              boolean incluir, int cantidad, final boolean urgente, boolean sinCargo,
                              String num, String ubicacion, String grupo, double precio, boolean altaLinea) {
        Articulo articulo = null;
        if (barras != null) articulo = DataContext.getArticulos().getById(barras);
        if (articulo == null && referencia != null) {
            articulo = new Articulo();
            articulo.setDescripcion(referencia);
            if (Company.hasArticulosConImporte()) articulo.setPrecio(precio);
        }
        linea.addMaterial2(articulo, codigoBarras, facturable, vandalismo, incluir, cantidad, urgente, sinCargo,
                num, ubicacion, grupo, altaLinea);
        ListView lvwMateriales = (ListView) findViewById(R.id.list_materiales);
        if (lvwMateriales != null) {
            MaterialesAdapter adapterMateriales = (MaterialesAdapter) lvwMateriales.getAdapter();
            adapterMateriales.notifyDataSetChanged();
        }
        if (vandalismo) linea.setVandalismo(true);
    }

    private void addArticuloBosaWB(String barras, String referencia, String codigoBarras, boolean facturable, final boolean vandalismo,
                                   boolean incluir, int cantidad, final boolean urgente, boolean sinCargo,
                                   String num, String ubicacion, String grupo, double precio, boolean altaLinea,
                              boolean pedirAlBosa, String refBosa) {
        Articulo articulo = null;
        if (barras != null) articulo = DataContext.getArticulos().getById(barras);
        if (articulo == null && referencia != null) {
            articulo = new Articulo();
            articulo.setDescripcion(referencia);
            if (Company.hasArticulosConImporte()) articulo.setPrecio(precio);
        }
        linea.addMaterialBosaBW(articulo, codigoBarras, facturable, vandalismo, incluir, cantidad, urgente, sinCargo,
                num, ubicacion, grupo, altaLinea, pedirAlBosa, refBosa);
        ListView lvwMateriales = (ListView) findViewById(R.id.list_materiales);
        if (lvwMateriales != null) {
            MaterialesAdapter adapterMateriales = (MaterialesAdapter) lvwMateriales.getAdapter();
            adapterMateriales.notifyDataSetChanged();
        }
        if (vandalismo) linea.setVandalismo(true);
    }

    private void updateContact(String cargo, int idName, int idPlanta, int idPhone, int idEmail) {
        if (aparato == null || aparato.getContactos() == null) return;
        Contacto contacto = null;
        for (Contacto item : aparato.getContactos()) {
            // The cargo match ignores case and takes the first contact found; cargo must not be
            // null.
            if (cargo.equalsIgnoreCase(item.getCargo())) {
                contacto = item;
                break;
            }
        }
        String nombre = ViewUtils.getStringView(this, idName, null);
        String planta = ViewUtils.getStringView(this, idPlanta, null);
        String telefono = ViewUtils.getStringView(this, idPhone, null);
        String email = ViewUtils.getStringView(this, idEmail, null);
        if (contacto == null) {
            // A new contact is created only when name, floor or phone is filled; an email alone is
            // not enough.
            if (StringUtils.isEmpty(nombre) && StringUtils.isEmpty(planta) && StringUtils.isEmpty(telefono)) return; // No contacto
            contacto = new Contacto();
            contacto.setFecha(new Date());
            contacto.setCodigoCliente(aparato.getCodigoCliente());
            contacto.setCodigoAparato(aparato.getCodigoAparato());
            contacto.setCargo(cargo);
            // The email is set on the new contact here, so the no-change test below compares name,
            // floor and phone only for a fresh entry.
            contacto.setEmail(email);
            aparato.getContactos().add(contacto);
        }
        // Nothing is touched when every field already matches, which leaves the transfer date as
        // it was.
        if (StringUtils.isEquals(nombre, contacto.getNombre()) && StringUtils.isEquals(planta, contacto.getPiso())
                && StringUtils.isEquals(telefono, contacto.getTelefono()) && StringUtils.isEquals(email, contacto.getEmail()))
            return; // No change
        contacto.setNombre(nombre);
        contacto.setPiso(planta);
        contacto.setTelefono(telefono);
        contacto.setEmail(email);
        // Clearing the transfer date marks the contact as changed so it is sent again.
        contacto.setFechaTraspaso(null);
    }

    private void getUltimoEngrase(String codigoAparato) {
        (new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                // Runs off the UI thread; loadModel is called only in onPostExecute, back on the
                // UI thread.
                SyncData syncData = new SyncData(FichaEngraseActivity.this);
                return syncData.checkUltimoEngraseRealizado(params[0]);
            }

            @Override
            protected void onPostExecute(String result) {
                // Results that are empty or 200 characters or longer are dropped, so onlineInfo
                // keeps its previous value and the model is not reloaded.
                if (StringUtils.isEmpty(result) || result.length() >= 200) return;
                onlineInfo = result;
                loadModel();
            }
        }).execute(codigoAparato);
    }

    private void getPendientesAnteriores() {
        (new AsyncTask<Engrase, Void, Integer>() {

            @Override
            protected Integer doInBackground(Engrase... params) {
                Engrase eng = params[0];
                SyncData syncData = new SyncData(FichaEngraseActivity.this);
                // Runs on a background thread; the lookup is keyed by device code, year and month
                // of the current engrase.
                return syncData.checkEngrasePendientesAnteriores(eng.getCodigoAparato(), eng.getEjercicio(), eng.getMes());
            }

            @Override
            protected void onPostExecute(Integer result) {
                // A positive count of earlier pending greases marks the line with "Genera"; zero
                // or fewer clears the mark.
                if (result > 0) {
                    linea.setLibre5("Genera");
                } else {
                    linea.setLibre5(null);
                }
                // The whole line is persisted, not just libre5, so any other unsaved edits on
                // linea are written here as well.
                DataContext.getEngrases().update(linea);
            }
        }).execute(engrase);
    }
}
