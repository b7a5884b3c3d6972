package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Contacto;
import com.dorderel.models.Parte;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import java.util.Date;
import java.util.List;

public class FichaParteActivity extends Activity implements OnEditTrabajoOperarioListener, ICodigoAparato, OnEditContactoListener {
    private Parte parte;
    private Aparato aparato;

    /**
     * The RAE number is read only when an aparato exists and the company is Malift; a changed
     * value flags the aparato as pending transfer. The estado, departamento and materiales fields
     * are always read, so parte must not be null here.
     */
    private void updateModelMalift(){
        if(aparato != null) {
            if (Company.isMalift()) {
                String rae = ViewUtils.getStringView(this, R.id.rae_aparato, aparato.getNumRAE());
                if (!StringUtils.isEquals(aparato.getNumRAE(), rae)) {
                    aparato.setNumRAE(rae);
                    aparato.setPendienteTraspaso(true);
                }
            }
        }
        parte.setEstado(ViewUtils.getSpinnerView(this, R.id.estado_ot, parte.getEstado()));
        parte.setCodigoDepartamento(ViewUtils.getSpinnerView(this, R.id.departamento, parte.getCodigoDepartamento()));
        parte.setMaterialesIncidencia(ViewUtils.getStringView(this, R.id.materiales_incidencia, parte.getMaterialesIncidencia()));
    }

    /**
     * Each equipment field is copied from its view only when the view is not empty and differs
     * from the stored value, so blanking a field never clears existing data. Any copied change
     * flags the aparato as pending transfer.
     */
    private void updateModelModificacion(){
        if(aparato == null) return;
        String m = ViewUtils.getStringView(this, R.id.edt_nombre_equipo, aparato.getNombreAparato());
        if(!StringUtils.isEmpty(m) && !StringUtils.isEquals(ViewUtils.getStringView(this, R.id.edt_nombre_equipo, aparato.getNombreAparato()), aparato.getNombreAparato())) {
            aparato.setNombreAparato(ViewUtils.getStringView(this, R.id.edt_nombre_equipo, aparato.getNombreAparato()));
            aparato.setPendienteTraspaso(true);
        }
        m = ViewUtils.getStringView(this, R.id.edt_direccion_equipo, aparato.getDomicilioAparato());
        if(!StringUtils.isEmpty(m) && !StringUtils.isEquals(ViewUtils.getStringView(this, R.id.edt_direccion_equipo, aparato.getDomicilioAparato()), aparato.getDomicilioAparato())) {
            aparato.setDomicilioAparato(ViewUtils.getStringView(this, R.id.edt_direccion_equipo, aparato.getDomicilioAparato()));
            aparato.setPendienteTraspaso(true);
        }
        m = ViewUtils.getStringView(this, R.id.edt_cp_equipo, aparato.getCodigoPostalAparato());
        if(!StringUtils.isEmpty(m) && !StringUtils.isEquals(ViewUtils.getStringView(this, R.id.edt_cp_equipo, aparato.getCodigoPostalAparato()), aparato.getCodigoPostalAparato())) {
            aparato.setCodigoPostalAparato(ViewUtils.getStringView(this, R.id.edt_cp_equipo, aparato.getCodigoPostalAparato()));
            aparato.setPendienteTraspaso(true);
        }
        m = ViewUtils.getStringView(this, R.id.edt_poblacion_equipo, aparato.getPoblacionAparato());
        if(!StringUtils.isEmpty(m) && !StringUtils.isEquals(ViewUtils.getStringView(this, R.id.edt_poblacion_equipo, aparato.getPoblacionAparato()), aparato.getPoblacionAparato())) {
            aparato.setPoblacionAparato(ViewUtils.getStringView(this, R.id.edt_poblacion_equipo, aparato.getPoblacionAparato()));
            aparato.setPendienteTraspaso(true);
        }
        m = ViewUtils.getStringView(this, R.id.edt_ubicacion, aparato.getLocalizacion());
        if(!StringUtils.isEmpty(m) &&  !StringUtils.isEquals(ViewUtils.getStringView(this, R.id.edt_ubicacion, aparato.getLocalizacion()), aparato.getLocalizacion())) {
            aparato.setLocalizacion(ViewUtils.getStringView(this, R.id.edt_ubicacion, aparato.getLocalizacion()));
            aparato.setPendienteTraspaso(true);
        }
    }

    /**
     * Does nothing when parte is null, unlike the other company-specific update methods.
     */
    private void updateModelAndes(){
        if(parte != null) {
            parte.setIncidenciaFirma(ViewUtils.getSpinnerSelectionView(this,
                    R.id.incidencia_firma, parte.getIncidenciaFirma()));
            Log.i("FichaParteActivity", "updateModelAndes: incidenciaFirma" + parte.getIncidenciaFirma());
        }
    }

    private void updateModelJaca(){
        parte.setPresupuesto(ViewUtils.getBooleanView(this, R.id.presupuesto, parte.isPresupuesto()));
    }

    /**
     * Expects both aparato and parte to be non-null.
     */
    private void updateModelYelamos(){
        aparato.setLlavin(ViewUtils.getStringView(this, R.id.observaciones_llaves, aparato.getLlavin()));
        aparato.setBastidor(ViewUtils.getStringView(this, R.id.digiCodigo, aparato.getDiametroCable()));
        parte.setCotizacion(ViewUtils.getStringView(this, R.id.cotizacion, parte.getCotizacion()));
    }

    private void updateModelAisdel(){
        parte.setHorasFuncionamiento(ViewUtils.getDoubleView(this, R.id.num_horas_funcionamiento, parte.getHorasFuncionamiento()));
        parte.setNoFacturarDesplazamiento(ViewUtils.getBooleanView(this, R.id.cbNoFacturarDesplazamiento, parte.isNoFacturarDesplazamiento()));
        parte.setNoFacturarKm(ViewUtils.getBooleanView(this, R.id.cbNoFacturarKm, parte.isNoFacturarKm()));
        // The three extra checkboxes are read only for Imeleva; for other companies those parte
        // values stay as they were.
        if(Company.isImeleva()){
            parte.setSegundoOperario(ViewUtils.getBooleanView(this, R.id.cbSegundooperario, parte.isSegundoOperario()));
            parte.setMediaDieta(ViewUtils.getBooleanView(this, R.id.cbMediaDieta, parte.isMediaDieta()));
            parte.setUsaPlataforma(ViewUtils.getBooleanView(this, R.id.cbUsaPlataforma, parte.isUsaPlataforma()));
        }
    }


    private void updateModelCCMedico(){
        parte.setHorasFuncionamiento(ViewUtils.getDoubleView(this, R.id.num_horas_funcionamiento, parte.getHorasFuncionamiento()));
        parte.setNoFacturarDesplazamiento(ViewUtils.getBooleanView(this, R.id.cbNoFacturarDesplazamiento, parte.isNoFacturarDesplazamiento()));
    }

    private void updateModelRetec(){
        parte.setPersonaContacto(ViewUtils.getStringView(this, R.id.persona_contacto, parte.getPersonaContacto()));
        parte.setTelefonoContacto(ViewUtils.getStringView(this, R.id.telefono_contacto, parte.getTelefonoContacto()));
    }

    private void updateModelMelco(){
        parte.setIncidenciaFirma(ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma, parte.getIncidenciaFirma()));
    }

    /**
     * Syncs the form fields for one contact role into the aparato's contact list, matching an
     * existing contact by cargo, ignoring case; only the first match is used.
     */
    private void updateContact(String cargo, int contacto, int piso, int telefono, int email){
        if(aparato == null || aparato.getContactos() == null) return;
        Contacto c = null;
        for(Contacto cont : aparato.getContactos()){
            if(cargo.equalsIgnoreCase(cont.getCargo())){
                c = cont;
                break;
            }
        }
        String nombre = ViewUtils.getStringView(this, contacto,null);
        String p = ViewUtils.getStringView(this, piso,null);
        String tel = ViewUtils.getStringView(this, telefono,null);
        String mail = ViewUtils.getStringView(this, email,null);
        // No contact with this cargo yet: one is created only if name, floor or phone has text, so
        // an email alone never creates a contact.
        if(c == null){
            if(StringUtils.isEmpty(nombre) && StringUtils.isEmpty(p) && StringUtils.isEmpty(tel)) return;
            c = new Contacto();
            c.setFecha(new Date());
            c.setCodigoCliente(aparato.getCodigoCliente());
            c.setCodigoAparato(aparato.getCodigoAparato());
            c.setCargo(cargo);
            c.setEmail(mail);
            aparato.getContactos().add(c);
        }
        // Nothing is touched when all four values already match, so an unchanged contact keeps its
        // transfer date.
        if(StringUtils.isEquals(nombre, c.getNombre()) &&
                StringUtils.isEquals(p, c.getPiso()) &&
                StringUtils.isEquals(tel, c.getTelefono()) &&
                StringUtils.isEquals(mail, c.getEmail())) return;
        c.setNombre(nombre);
        c.setPiso(p);
        c.setTelefono(tel);
        c.setEmail(mail);
        // Clearing the transfer date marks the contact as changed so it is sent again.
        c.setFechaTraspaso(null);
    }

    /**
     * Shows a picker of the aparato's contacts; any exception is logged and the dialog is simply
     * not shown.
     */
    private void selectContacto(boolean email){
        try {
            if (aparato == null) return;
            List<Contacto> list = aparato.getContactos();
            if (list == null || list.isEmpty()) {
                // Contacts are looked up only when the aparato carries none: first by aparato,
                // then by client code when that finds nothing and the client code is not empty.
                // The result, even null or empty, is stored back on the aparato.
                list = DataContext.getContactos().getByAparato(aparato, DorderelApplication.getConfig().isContactosPorAparato(), Company.isIncluirContactosAdmin());
                if ((list == null || list.isEmpty()) && !StringUtils.isEmpty(aparato.getCodigoCliente())) {
                    list = DataContext.getContactos().getByCodigoCliente(aparato.getCodigoCliente());
                }
                aparato.setContactos(list);
            }
            if (list == null || list.isEmpty()) {
                Toast.makeText(this, R.string.msg_info_no_hay_contactos, Toast.LENGTH_LONG).show();
                return;
            }
            final String[] items = StringUtils.getContactosFriendlyList(list, email);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.select_contacto);
            // Selecting a contact moves the chosen name, floor and cargo into the parte, or with
            // email set, the chosen list text into the email field; loadModel then redraws the
            // form from the updated model.
            builder.setItems(items, (dialog, item) -> {
                if (!email) {
                    // The item index is applied to aparato.getContactos(), so it relies on items
                    // having been built from that same list in the same order; on the fallback
                    // path list was stored into aparato just before.
                    Contacto contacto = aparato.getContactos().get(item);
                    parte.setFirmante(contacto.getNombre());
                    parte.setPisoFirmante(contacto.getPiso());
                    parte.setObservacionesCalidad(contacto.getCargo());
                } else {
                    parte.setEmailPDA(items[item]);
                }
                loadModel();
            });
            AlertDialog dlg = builder.create();
            dlg.show();
        }catch(Exception ex){
            com.dorderel.utils.Log.e("FichaParteActivity", ex);
        }
    }
}
