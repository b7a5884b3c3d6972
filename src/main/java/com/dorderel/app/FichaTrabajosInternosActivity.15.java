package com.dorderel.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorderel.app.adapters.AparatosAdapter;
import com.dorderel.app.adapters.ChecklistSeguridadAdapter;
import com.dorderel.app.adapters.LineasServiciosAdapter;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.models.Aparato;
import com.dorderel.models.Aviso;
import com.dorderel.models.Contacto;
import com.dorderel.models.LineaAviso;
import com.dorderel.service.SyncData;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FichaTrabajosInternosActivity extends Activity
        implements
        OnEditTrabajoOperarioListener, ICodigoAparato, OnEditContactoListener {

    // #region PROPERTIES
    private Aparato aparato;
    private Aviso aviso;
    private boolean isInyman;
    private LineaAviso linea;
    private ViewsAdapter viewsAdapter;
    private Boolean primeraCarga = true;
    // #endregion

    // #region ActionBar

    private class SaveAvisoAction extends ActionBar.AbstractAction {

        public SaveAvisoAction() {
            super(R.drawable.ic_menu_edit);
        }

        @Override
        public void performAction(View view) {
            FichaTrabajosInternosActivity.this.doAccept();
        }
    }

    private class CancelAvisoAction extends ActionBar.AbstractAction {

        public CancelAvisoAction() {
            super(R.drawable.ic_menu_close_clear_cancel);
        }

        @Override
        public void performAction(View view) {
            FichaTrabajosInternosActivity.this.doCancel();
        }

    }

    private class ShowMapAction extends ActionBar.AbstractAction {

        public ShowMapAction() {
            super(R.drawable.ic_menu_mylocation);
        }

        @Override
        public void performAction(View view) {
            FichaTrabajosInternosActivity.this.doMapView();
        }
    }

    private class MaterialesInfoAction extends ActionBar.AbstractAction {

        public MaterialesInfoAction() {
            super(R.drawable.ic_menu_notifications);
        }

        @Override
        public void performAction(View view) {
            loadMaterialesInfo();
        }
    }

    private class InfoPresupuestosAction extends ActionBar.AbstractAction {

        public InfoPresupuestosAction() {
            super(R.drawable.ic_menu_notifications);
        }

        @Override
        public void performAction(View view) {
            loadPresupuestoInfo();
        }
    }

    // #endregion

    private void loadPageLayout(int position) {
        // The loader is chosen by the layout resource of the page at this position, so every page
        // that needs data must have a branch here.
        final int layoutId = viewsAdapter.getPageLayoutId(position);

        if (layoutId == R.layout.contactos_edit_full) {
            this.loadContactos(false, false);
        } else if (layoutId == R.layout.contactos) {
            this.loadContactos(true, false);
        } else if (layoutId == R.layout.materiales) {
            this.loadMateriales();
        } else if (layoutId == R.layout.avisos_edit_page7) {
            this.loadFirmas();
        } else if (layoutId == R.layout.recordatorios) {
            this.loadRecordatorios();
        } else if (layoutId == R.layout.fotos_list) {
            this.loadFotos();
        } else if (layoutId == R.layout.operarios_multiple) {
            this.loadOperarios();
        } else if (layoutId == R.layout.materiales_traspasados) {
            this.loadMaterialesTraspasados();
        } else if (layoutId == R.layout.checklist_seguridad) {
            this.loadChecklistSeguridad();
        } else if (layoutId == R.layout.verifylist) {
            this.loadVerifylist();
        } else if (layoutId == R.layout.avisos_engrase_edit_page1) {
            this.loadAparatosCliente();
        } else if (layoutId == R.layout.gastos_list) {
            this.loadGastos(false);
        } else if (layoutId == R.layout.avisos_edit_page1) {
            this.loadServicios();
        } else if (layoutId == R.layout.avisos_ult_llamadas) {
            this.loadUltimasLlamadas();
        } else if (layoutId == R.layout.online_gesdoc) {
            ViewUtils.loadGesDoc(this, aparato);
        }
    }

    @Override
    public String getCodigoAparato() {
        return aviso.getCodigoAparato();
    }

    @Override
    public void editContacto(Contacto contacto) {
        Intent i = new Intent(this, FichaContactoActivity.class);
        if (contacto != null)
            i.putExtra("PARAM_ID", contacto.getId());

        i.putExtra("PARAM_CODIGO_APARATO", aviso.getCodigoAparato());

        // Request code 19 is the one this screen's result handling matches for the contact editor.
        this.startActivityForResult(i, 19);
    }

    private void toogleChecklist(boolean add, List<Aparato> lista) {
        // Adding skips codes already on the line so no code appears twice; removing is applied to
        // every code in the list.
        for (Aparato aparato : lista) {
            if (add) {
                if (!linea.containsAparato(aparato.getCodigoAparato()))
                    linea.addAparato(aparato.getCodigoAparato());
            } else
                linea.removeAparato(aparato.getCodigoAparato());
        }

        // The device list is refreshed only when it is currently on screen.
        ListView lv = (ListView) findViewById(R.id.list_aparatos);
        if (lv != null)
            ((AparatosAdapter) lv.getAdapter()).notifyDataSetChanged();
    }

    private class IncidenciaItemSelectedListener implements
            AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {

            // Only when no signature incidence is recorded: choosing any entry other than the
            // first clears an existing customer signature date, deletes the stored signature file
            // and refreshes the signature image.
            if (FichaTrabajosInternosActivity.this.linea.getIncidenciaFirma() == 0) {
                if (pos > 0 && FichaTrabajosInternosActivity.this.linea.getFechaFirmaCliente() != null) {
                    FichaTrabajosInternosActivity.this.linea.setFechaFirmaCliente(null);

                    // The signature file path is built from the operator code and the line id, so
                    // it must match the path used when the signature was saved.
                    String fileName = Company.getRootPath()
                            + "/avisos/A"
                            + FichaTrabajosInternosActivity.this.linea
                            .getCodigoOperario()
                            + "_"
                            + String.valueOf(FichaTrabajosInternosActivity.this.linea.getId());

                    Storage.deleteFirma(fileName);

                    ViewUtils.fillImage(FichaTrabajosInternosActivity.this,
                            R.id.sign_customer, fileName);
                }
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }

    private void getCodigoConcepto() {
        new AsyncTask<Date, Void, String>() {

            // The current date passed to execute is what the concept code is looked up for; the
            // lookup runs off the UI thread.
            protected String doInBackground(Date... params) {
                return new SyncData(FichaTrabajosInternosActivity.this)
                        .getCodigoConcepto(params[0]);
            }

            protected void onPostExecute(String result) {
                // Solo se asigna el codigo de concepto si no supera los 10 caracteres
                if (StringUtils.length(result) <= 10)
                    linea.setCodigoConcepto(result);

                saveModelInit();
            }
        }.execute(new Date());
    }

    private int getNumFichajesQR() {
        // Each of the three QR scans that is set adds one, so the result ranges from 0 to 3.
        int qrScaned = (linea.getMarcaje() != null ? 1 : 0);
        qrScaned += (linea.getMarcaje2() != null ? 1 : 0);
        qrScaned += (linea.getMarcaje3() != null ? 1 : 0);

        return qrScaned;
    }

    private void loadMaterialesInfo() {
        Intent i = new Intent().setClass(this, OnlineActivity.class);

        // The materials URL and title are set only for Polo; the screen is opened with hidden
        // action bar actions either way.
        if (Company.isPolo()) {
            i.putExtra("PARAM_URL", DorderelApplication.getServiceUrl()
                    + "/Mobile/MaterialesAparato?codigoaparato="
                    + aviso.getCodigoAparato());

            i.putExtra("PARAM_TITLE", "Consultar Materiales");
        }

        i.putExtra("HIDE_ACTION_BAR_ACTIONS", true);

        this.startActivity(i);
    }

    private void loadPresupuestoInfo() {
        Intent i = new Intent().setClass(this, OnlineActivity.class);

        // The quotes URL and title are set only for Asvall; the screen is opened either way.
        if (Company.isAsvall()) {
            i.putExtra("PARAM_URL", DorderelApplication.getServiceUrl()
                    + "/Mobile/SolicitudPresupuestos?codigoAparato="
                    + aviso.getCodigoAparato());

            i.putExtra("PARAM_TITLE", "Consulta Presupuestos Realizados");
        }

        i.putExtra("HIDE_ACTION_BAR_ACTIONS", true);

        this.startActivity(i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // For Yelamos the application-wide flag is cleared when this screen is destroyed.
        if (Company.isYelamos()) {
            DorderelApplication.isInFicha = false;
        }
    }

    private void checkRealizarEngrase(final String codigoAparato) {
        new AsyncTask<Void, Void, Integer>() {

            protected Integer doInBackground(Void... params) {
                Calendar calendar = Calendar.getInstance();
                // Calendar.MONTH starts at 0, so 1 is added to get the month numbered 1-12 that
                // checkEngrases is passed.
                String anno = String.valueOf(calendar.get(Calendar.YEAR));
                String mes = String.valueOf(calendar.get(Calendar.MONTH) + 1);

                return new SyncData(FichaTrabajosInternosActivity.this)
                        .checkEngrases(false, codigoAparato, anno, mes);
            }

            @Override
            protected void onPostExecute(Integer result) {
                // The warning is shown only when the check returns a count above zero.
                if (result > 0)
                    ViewUtils.alert(FichaTrabajosInternosActivity.this,
                            getResources().getString(R.string.alerta),
                            FichaTrabajosInternosActivity.this.getResources()
                                    .getString(
                                            R.string.alerta_realizar_engrase_fuera_de_preventivos));
            }

        }.execute();
    }

    @Override
    public void onBackPressed() {
        // El boton atras no hace nada en esta pantalla
    }

    private boolean checkPasswordMecano(String password) {
        int MINUTES_IN_HOUR = 60;
        int MINUTES_IN_DAY = 24;

        try {
            if (StringUtils.isEmpty(password))
                return false;

            Calendar calendar = Calendar.getInstance();
            // A non-numeric operator code or password throws NumberFormatException, which is
            // caught below and counts as a failed check.
            int codigomecano = Integer.parseInt(linea.getCodigoOperario());
            Integer.toString((calendar
                    .get(Calendar.DAY_OF_MONTH) * (calendar.get(Calendar.MONTH) + 1))
                    * codigomecano);

            // The password is read as the current day of month times the month number (1-12) times
            // the numeric operator code, plus a minutes-of-day offset; e.g. day 5, month 3,
            // operator 12 gives a base of 180, so password 1050 leaves 870 minutes, i.e. 14:30
            // today.
            int diff = (Integer.parseInt(password) - (calendar
                    .get(Calendar.DAY_OF_MONTH) * (calendar.get(Calendar.MONTH) + 1))
                    * codigomecano);

            int horas = diff / MINUTES_IN_HOUR;
            int minutos = diff % MINUTES_IN_HOUR;

            Calendar pwTime = Calendar.getInstance();
            pwTime.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), horas, minutos, 0);

            // Accepted only when the decoded hour and minute are non-negative, the hour is at most
            // 24, and that time is still ahead of now, so a password stops working once its
            // encoded time has passed.
            if (!(horas > MINUTES_IN_DAY || horas < 0 || minutos < 0)
                    && calendar.getTime().before(pwTime.getTime())) {

                // Only an accepted password is stored on the line; every rejected or unparsable
                // one returns false and leaves the line unchanged.
                linea.setPassPda(password);
                return true;
            }
        } catch (NumberFormatException nfe) {
            return false;
        }

        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change the safety checklist adapter is rebuilt with the same data
        // so its rows are recreated for the new configuration; nothing happens when there is no
        // checklist.
        if (linea.getChecklistSeguridad() == null)
            return;

        ListView lv = (ListView) findViewById(R.id.list_checklist_seguridad);
        if (lv != null)
            lv.setAdapter(new ChecklistSeguridadAdapter(
                    this, R.layout.checklist_row,
                    linea.getChecklistSeguridad(), isInyman, true));
    }

    private void loadServicios() {
        // This list is shown only for Camprubi and never for the Camprubi DorderelE variant.
        if (!Company.isCamprubi() || Company.isCamprubiDorderelE())
            return;

        ListView lv = ((ListView) findViewById(R.id.lista_servicios_camprubi));
        if (lv == null)
            return;

        lv.setVisibility(View.VISIBLE);

        if (aparato != null && aparato.getServicios() != null) {
            ViewUtils.setVisibility(this, R.id.lbl_servicios, View.VISIBLE);

            // The services are held as one comma-separated string, and each piece becomes one row.
            String[] array = aparato.getServicios().split(",");

            List<String> listaString = new ArrayList<String>(Arrays.asList(array));
            LineasServiciosAdapter lsAdapter = new LineasServiciosAdapter(this,
                    android.R.layout.simple_list_item_1, listaString);

            // On the first load the ListView has not been laid out yet, so its width is not yet
            // usable and the height is left as the layout gives it; later loads measure every row
            // to size the list to its content.
            if (!primeraCarga) {
                // Calcular la altura total de los elementos para ajustar el ListView
                int availableWidth = (int) lv.getWidth();
                int totalHeight = 0;
                int i;
                int n = 0;
                int views = View.MeasureSpec.makeMeasureSpec(availableWidth,
                        View.MeasureSpec.AT_MOST);

                for (i = 0; i < lsAdapter.getCount(); i++) {
                    View view = lsAdapter.getView(i, null, lv);
                    view.measure(views, View.MeasureSpec.UNSPECIFIED);
                    totalHeight += view.getMeasuredHeight();
                    n++;
                }

                ViewGroup.LayoutParams params = lv.getLayoutParams();
                // The row heights are summed and one divider is added between each pair of rows;
                // e.g. three rows of 40 with a divider of 1 give 40*3 + 1*2 = 122.
                params.height = totalHeight
                        + (lv.getDividerHeight() * (n - 1));
                lv.setLayoutParams(params);

            }

            primeraCarga = false;
            lv.requestLayout();
            lv.setAdapter(lsAdapter);
        }
    }
}
